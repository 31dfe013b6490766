/*
 * Holds key bytes and an encrypted flag and lets them cross Binder as a Parcelable. writeToParcel
 * writes the array and then the flag, and CREATOR reads them back in the same order.
 */
package org.welronia.net.cas.controller;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * A key of the key ladder: its value and whether the value is encrypted.
 * </p>
 */
public class Key implements Parcelable {

	/**
	 * The array is stored and returned by reference, not copied, so later changes the caller makes
	 * to it show in the key.
	 */
	private byte[] keyValue;
	private boolean encrypted;

	public Key(byte[] keyValue, boolean encrypted) {
		this.keyValue = keyValue;
		this.encrypted = encrypted;
	}

	public byte[] getKeyValue() {
		return keyValue;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(keyValue);
		// The flag travels as 1 or 0; reading treats any nonzero value as true.
		dest.writeInt(encrypted ? 1 : 0);
	}

	public static final Creator<Key> CREATOR = new Creator<Key>() {
		public Key createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the array is read before the flag, which
			// matches the write order.
			return new Key(in.createByteArray(), in.readInt() != 0);
		}

		public Key[] newArray(int size) {
			return new Key[size];
		}
	};
}
