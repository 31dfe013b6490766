/*
 * Receives Binder calls under the "DCAS.ModuleService" descriptor, turns the flat int layouts of
 * start-descrambling, stop-descrambling and CA-info requests into typed arguments, and passes them
 * on to a CASModuleInfoService listener. A descrambling request becomes a new type-1 session plus
 * a list holding one CAServiceComponentService with the PIDs, stream types, stream path and tuner
 * id. A query's answer goes back through the module-manager proxy fetched at construction, not
 * through the Binder reply. The parcel has no field tags, so every readInt must stay in the
 * sender's exact order.
 */
package org.ixnelix.dcas.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CASModulelistenService extends Binder implements
		ICASModulelistenService {
	private String TAG = "CASModulelistenService";
	/**
	 * Gets every decoded descrambling call and query; set once by the constructor.
	 */
	private CASModuleInfoService listener;
	private byte[] msgbyte = null;
	/**
	 * Sink for query results, taken from the CASModuleServerProxy singleton when the object is
	 * built.
	 */
	private ICASModuleManagerService casModuleproxy = null;

	public CASModulelistenService(CASModuleInfoService listener) {
		// Registering the descriptor makes queryLocalInterface on this binder return this object,
		// which asInterface depends on.
		this.attachInterface(this, "DCAS.ModuleService");
		this.listener = listener;
		casModuleproxy = CASModuleServerProxy.getInstance();
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	/**
	 * Masking with 0xFF keeps a negative byte from sign-extending, so (byte)0xFF gives "ff" and
	 * not "ffffffff". One-digit values get a leading zero, so {0x0A, (byte)0xFF} becomes "0AFF".
	 */
	public static String byte2HexStr(byte[] b) {
		if (b == null)
			return "";
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			stmp = (Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1)
				hs = hs + "0" + stmp; // 为单位的前面添0
			else
				hs = hs + stmp;
		}
		return hs.toUpperCase();
	}

	/**
	 * Big-endian split: 0x01020304 gives {1, 2, 3, 4}.
	 */
	public static byte[] intToByteArray(int i) {
		byte[] result = new byte[4];
		result[0] = (byte) ((i >> 24) & 0xFF);
		result[1] = (byte) ((i >> 16) & 0xFF);
		result[2] = (byte) ((i >> 8) & 0xFF);
		result[3] = (byte) (i & 0xFF);
		return result;
	}

	/**
	 * Only resolves an object in the same process; for a remote binder queryLocalInterface yields
	 * null, so the result is null and no proxy is made.
	 */
	public static ICASModulelistenService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface("DCAS.ModuleService");
		if (iin != null && iin instanceof ICASModulelistenService) {
			return (ICASModulelistenService) iin;
		}
		return null;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {

		switch (code) {

		// Layout read in order: casid, ecmpid, emmpid, 8 private-data ints, 6 channel ints, 8
		// stream-path ints, 8 PIDs, 8 stream types, description length, nil endpoint, tuner id.
		case 51: {
			Log.d(TAG, "TRANSACTION_startDescrambling =51");
			int casid = data.readInt();
			int ecmpid = data.readInt();
			int emmpid = data.readInt();
			Log.d(TAG, "TRANSACTION_startDescrambling casid =" + casid
					+ " ecmpid=" + ecmpid + " emmpid=" + emmpid);
			int tempb[] = new int[8];
			byte[] private_data = new byte[8 * 4];
			int channel_num, nid, operatortype, program_num, service_id, cessionId, tunerId;
			for (int k = 0; k < 8; k++) {
				tempb[k] = data.readInt();
				// Each int is stored low byte first, so 0x11223344 becomes 44 33 22 11; the array
				// is only logged here.
				private_data[k * 4 + 3] = (byte) ((tempb[k] >> 24) & 0xFF);
				private_data[k * 4 + 2] = (byte) ((tempb[k] >> 16) & 0xFF);
				private_data[k * 4 + 1] = (byte) ((tempb[k] >> 8) & 0xFF);
				private_data[k * 4 + 0] = (byte) (tempb[k] & 0xFF);
			}
			Log.d(TAG, "TRANSACTION_startDescrambling private_data:"
					+ Arrays.toString(private_data));

			channel_num = data.readInt();
			nid = data.readInt();
			operatortype = data.readInt();
			program_num = data.readInt();
			service_id = data.readInt();
			cessionId = data.readInt();
			Log.d(TAG, "TRANSACTION_startDescrambling channel_num ="
					+ channel_num + " nid=" + nid + " operatortype="
					+ operatortype + " program_num=" + program_num
					+ "cessionId =" + cessionId + " service_id=" + service_id);

			for (int k = 0; k < 8; k++) {
				tempb[k] = data.readInt();
			}
			// Only the first three stream-path ints are kept and slot 3 is forced to 0; the other
			// five values read are only logged.
			int streamPath[] = new int[4];
			for (int k = 0; k < 3; k++) {
				streamPath[k] = tempb[k];
			}
			streamPath[3] = 0;
			Log.d(TAG, "TRANSACTION_startDescrambling streamPath[1~8]:"
					+ Arrays.toString(tempb));
			int pidcount = 0;
			for (int k = 0; k < 8; k++) {
				tempb[k] = data.readInt();
				// Only PIDs from 1 to 8190 count; 0 and anything from 8191 up are dropped.
				if ((0 < tempb[k]) && (tempb[k] < 8191)) {
					pidcount += 1;
				}
			}
			int es_pid[] = new int[pidcount];
			int kk = 0;
			for (int k = 0; k < pidcount; k++) {
				// kk is shared across the outer loop, and the kk++ before break steps past the
				// slot just taken, so each search resumes after the last kept PID. Example: raw
				// {0x100, 0, 0x101, 8191, 0, 0, 0, 0} gives es_pid {0x100, 0x101}.
				for (; kk < 8; kk++) {
					if ((0 < tempb[kk]) && (tempb[kk] < 8191)) {
						es_pid[k] = tempb[kk];
						kk++;
						break;
					}
				}
			}
			Log.d(TAG, "TRANSACTION_startDescrambling es_pid[1~8]:"
					+ Arrays.toString(tempb));
			// es_type is compacted like es_pid, so each type stays with its PID.
			int[] es_type = new int[8];
			for (int k = 0, kt = 0; k < 8; k++) {
				int type = data.readInt();
				if ((0 < tempb[k]) && (tempb[k] < 8191)) {
					es_type[kt++] = type;
				}
			}
			Log.d(TAG, "TRANSACTION_startDescrambling es_type[1~8]:"
					+ Arrays.toString(es_type));
			// These two values are read only to move past their slots; skipping them would make
			// tunerId pick up the wrong int.
			int description_len = data.readInt();
			int nil_endpoint = data.readInt();
			tunerId = data.readInt();
			startDescrambling(casid, ecmpid, es_type, es_pid, service_id,
					streamPath, tunerId);
			return true;
		}
		// Same layout and decoding as code 51; only the listener call differs.
		case 52: {
			Log.d(TAG, "TRANSACTION_stopDescrambling =52");
			int casid = data.readInt();
			int ecmpid = data.readInt();
			int emmpid = data.readInt();
			Log.d(TAG, "TRANSACTION_stopDescrambling casid =" + casid
					+ " ecmpid=" + ecmpid + " emmpid=" + emmpid);
			int tempb[] = new int[8];
			byte[] private_data = new byte[8 * 4];
			int channel_num, nid, operatortype, program_num, service_id, cessionId, tunerId;
			for (int k = 0; k < 8; k++) {
				tempb[k] = data.readInt();
				private_data[k * 4 + 3] = (byte) ((tempb[k] >> 24) & 0xFF);
				private_data[k * 4 + 2] = (byte) ((tempb[k] >> 16) & 0xFF);
				private_data[k * 4 + 1] = (byte) ((tempb[k] >> 8) & 0xFF);
				private_data[k * 4 + 0] = (byte) (tempb[k] & 0xFF);
			}
			Log.d(TAG, "TRANSACTION_stopDescrambling private_data:"
					+ Arrays.toString(private_data));

			channel_num = data.readInt();
			nid = data.readInt();
			operatortype = data.readInt();
			program_num = data.readInt();
			service_id = data.readInt();
			cessionId = data.readInt();
			Log.d(TAG, "TRANSACTION_stopDescrambling channel_num ="
					+ channel_num + " nid=" + nid + " operatortype="
					+ operatortype + " program_num=" + program_num
					+ "cessionId =" + cessionId + " service_id=" + service_id);

			for (int k = 0; k < 8; k++) {
				tempb[k] = data.readInt();
			}
			int streamPath[] = new int[4];
			for (int k = 0; k < 3; k++) {
				streamPath[k] = tempb[k];
			}
			streamPath[3] = 0;
			Log.d(TAG, "TRANSACTION_stopDescrambling streamPath[1~8]:"
					+ Arrays.toString(tempb));
			int pidcount = 0;
			for (int k = 0; k < 8; k++) {
				tempb[k] = data.readInt();
				if ((0 < tempb[k]) && (tempb[k] < 8191)) {
					pidcount += 1;
				}
			}
			int es_pid[] = new int[pidcount];
			int kk = 0;
			for (int k = 0; k < pidcount; k++) {
				for (; kk < 8; kk++) {
					if ((0 < tempb[kk]) && (tempb[kk] < 8191)) {
						es_pid[k] = tempb[kk];
						kk++;
						break;
					}
				}
			}

			Log.d(TAG, "TRANSACTION_stopDescrambling es_pid[1~8]:"
					+ Arrays.toString(tempb));
			int[] es_type = new int[8];
			for (int k = 0, kt = 0; k < 8; k++) {
				int type = data.readInt();
				if ((0 < tempb[k]) && (tempb[k] < 8191)) {
					es_type[kt++] = type;
				}
			}
			Log.d(TAG, "TRANSACTION_stopDescrambling es_type[1~8]:"
					+ Arrays.toString(es_type));
			int description_len = data.readInt();
			int nil_endpoint = data.readInt();
			tunerId = data.readInt();
			stopDescrambling(casid, ecmpid, es_type, es_pid, service_id,
					streamPath, tunerId);
			return true;
		}
		case 1006: {
			System.out.println("TRANSACTION_QueryCAInfo =1006");

			int casid = data.readInt();
			int querytype = data.readInt();
			int dataInlen = data.readInt();

			byte[] dataArry = null;
			String dataIn = null;
			// A length of zero, a negative length or a length larger than the unread data leaves
			// dataIn null; the query still goes ahead.
			if (dataInlen > 0 && dataInlen <= data.dataAvail()) {
				try {
					dataArry = new byte[dataInlen];
					for (int i = 0; i < dataInlen; i++) {
						dataArry[i] = data.readByte();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If a read throws partway, the array is still encoded with zeros in the slots not
				// filled.
				dataIn = HexUtil.encodeHexStr(dataArry);
			}

			System.out.println(" [TRANSACTION_QueryCAInfo] casId=" + casid
					+ " querytype=" + querytype + " dataIn=" + dataIn);
			QueryCAInfo(casid, querytype, dataIn);

			// True is returned without writing to reply; the answer goes out later through
			// QueryCAInfo.
			return true;
		}

		default:
			break;
		}
		// Codes not handled above end here. Nothing is written to reply.
		return super.onTransact(code, data, reply, flags);
	}

	/**
	 * The list handed to the listener is empty here; the descriptor and stream arguments are built
	 * or received but not passed on.
	 */
	public void startDescrambling(int casId, int pid, int[] streamTypes,
			int[] streamPic, int serviceId) throws RemoteException {
		ICASSessionImpl session = new CASSessionService();
		try {
			session.setType(1);
			Log.d(TAG, "[startDescrambling]session.setType=1");
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		System.out.println("[startDescrambling]CADescriptorservice.casId="
				+ casId + " pid=" + pid);
		ICADescriptor des = new CADescriptorservice(casId, pid, null);
		Log.d(TAG, "[startDescrambling]1");
		List<IBinder> csci = new ArrayList<IBinder>();
		Log.d(TAG, "[startDescrambling]2");
		int tunerid = -1;
		int[] streampaths = null;

		Log.d(TAG, "[startDescrambling]3");
		try {
			Log.d(TAG, "startDescrambling...");
			System.out.println("startDescrambling...");
			listener.startDescrambling(session, csci);

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startDescrambling(int casId, int pid, int[] streamTypes,
			int[] streamPic, int serviceId, int[] streamPath, int tunerid)
			throws RemoteException {
		// A new session is made on each call; a failing setType is only logged and the call goes
		// on.
		ICASSessionImpl session = new CASSessionService();
		try {
			session.setType(1);
			Log.d(TAG, "[startDescrambling]session.setType=1");
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		System.out.println("[startDescrambling]CADescriptorservice.casId="
				+ casId + " pid=" + pid);
		// The descriptor carries no private data; only the CA system id and ECM PID come from the
		// request.
		ICADescriptor des = new CADescriptorservice(casId, pid, null);

		List<IBinder> csci = new ArrayList<IBinder>();
		System.out.println("[startDescrambling]CADescriptorservice before");
		csci.add(new CAServiceComponentService(new DescramblerContextService(),
				des, streamTypes, streamPic, serviceId, streamPath, tunerid));
		System.out.println("[startDescrambling]CADescriptorservice after");
		try {
			Log.d(TAG, "startDescrambling...");
			listener.startDescrambling(session, csci);

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stopDescrambling(int casId, int pid, int[] streamTypes,
			int[] streamPic, int serviceId, int[] streamPath, int tunerid)
			throws RemoteException {
		ICASSessionImpl session = new CASSessionService();
		try {
			session.setType(1);
			Log.d(TAG, "[stopDescrambling]session.setType=1");
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		ICADescriptor des = new CADescriptorservice(casId, pid, null);
		List<IBinder> csci = new ArrayList<IBinder>();
		csci.add(new CAServiceComponentService(new DescramblerContextService(),
				des, streamTypes, streamPic, serviceId, streamPath, tunerid));
		try {
			Log.d(TAG, "[stopDescrambling]stopDescrambling...");
			listener.stopDescrambling(session, csci);

		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only creates a session and sets its type; nothing reaches the listener.
	 */
	public void stopDescrambling(int casId, int pid) throws RemoteException {
		ICASSessionImpl session = new CASSessionService();
		try {
			session.setType(1);
			Log.d(TAG, "[stopDescrambling]session.setType=1");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateDescrambling(int oldcasId, int oldpid, int newcasId,
			int newpid) throws RemoteException {
	}

	@Override
	public void QueryCAInfo(int casId, int querytype, String dataIn)
			throws RemoteException {
		Log.d(TAG, "[QueryCAInfo] enter dataIn =" + dataIn + "querytype = "
				+ querytype);
		String msgstr = null;
		String acsiistr = null;
		if (dataIn != null) {

			// The hex string from onTransact is turned back into text before the listener sees it;
			// a null dataIn passes null through.
			acsiistr = HexUtil.toStringHex(dataIn);
			Log.d(TAG, "[QueryCAInfo]- acsiistr = " + acsiistr);
		}

		try {
			// If the listener throws, msgstr stays null and an empty message is still sent below.
			msgstr = listener.getCAInfo(querytype, acsiistr);
			Log.d(TAG, "[QueryCAInfo]- msgstr = " + msgstr);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// String.getBytes uses the platform default charset; no answer goes as an empty message.
		// Each call has its own msg, so concurrent queries keep their own results.
		byte[] b = msgstr == null ? null : msgstr.getBytes();
		org.welronia.net.cas.controller.Msgdata msg = new org.welronia.net.cas.controller.Msgdata(b);
		casModuleproxy.LoadQueryCAResultInfo(msg);
	}
}
