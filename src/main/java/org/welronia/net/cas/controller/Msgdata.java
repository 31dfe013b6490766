package org.welronia.net.cas.controller;

import android.os.Parcel;
import android.os.Parcelable;

public class Msgdata implements Parcelable

{

	private byte[] datavalue;

	public Msgdata(byte[] value)

	{

		datavalue = value;

	}

	public byte[] getMsgdataValue()

	{

		return datavalue;

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null or empty array is written as length 0 with no payload. Because createFromParcel
		// maps 0 to null, both come back as null.
		if(datavalue==null || datavalue.length==0){
			System.out.println("writeToParceldatavalue == null");
			dest.writeInt(0);
			return;
		}
		// length prefix read by createFromParcel before readByteArray
		dest.writeInt(datavalue.length);
		dest.writeByteArray(datavalue);

		
	}

	public static final Creator<Msgdata> CREATOR = new Creator<Msgdata>() {

		public Msgdata createFromParcel(Parcel _reply) {

			byte[] tmp = null;
			// The prefix read here is the explicit writeInt. writeByteArray then adds its own
			// length ahead of the bytes, and readByteArray consumes that.
			int len = _reply.readInt();

			// A length that is zero, negative or larger than the bytes left in the parcel yields a
			// null payload instead of an oversized allocation.
			if (len > 0 && len <= _reply.dataAvail()) {

				tmp = new byte[len];
				_reply.readByteArray(tmp);
				return new Msgdata(tmp);

			} else {
				tmp = null;
				return new Msgdata(tmp);
			}
		}


		public Msgdata[] newArray(int size) {

			return new Msgdata[size];

		}

	};

}
