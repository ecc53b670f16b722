package com.eg.android.NetSearch;

import android.util.Log;

import org.snmp4j.PDU;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.asn1.BEROutputStream;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SNMP (v2c, community "public") client over UDP for network printers: discovery by broadcast and
 * the system, host-resources and printer MIB values of one printer. snmp4j does the BER codec.
 * Every query opens its own socket, so one instance may serve several threads.
 *
 * Settings (system properties):
 *   vop.snmp.host        address the discovery asks (default 255.255.255.255, the broadcast)
 *   vop.snmp.port        SNMP port of the printers (default 161)
 *   vop.snmp.timeout     wait for one answer in ms (default 1000)
 *   vop.snmp.searchTime  how long discovery collects answers in ms (default 3000)
 */
public class SNMP {
	private static final String TAG = "SNMP";
	private static final String COMMUNITY = "public";

	public static final String OID_SYS_DESCR = "1.3.6.1.2.1.1.1.0";
	public static final String OID_SYS_NAME = "1.3.6.1.2.1.1.5.0";
	public static final String OID_SYS_LOCATION = "1.3.6.1.2.1.1.6.0";
	/** hrDeviceDescr of the printer device: the make and model. */
	public static final String OID_MAKE_MODEL = "1.3.6.1.2.1.25.3.2.1.3.1";
	public static final String OID_DEVICE_STATUS = "1.3.6.1.2.1.25.3.2.1.5.1";
	public static final String OID_PRINTER_STATUS = "1.3.6.1.2.1.25.3.5.1.1.1";
	public static final String OID_ERROR_STATE = "1.3.6.1.2.1.25.3.5.1.2.1";
	/** ppmPrinterIEEE1284DeviceId (PWG Printer Port Monitor MIB). */
	public static final String OID_DEVICE_ID = "1.3.6.1.4.1.2699.1.2.1.2.1.1.3.1";
	public static final String OID_MARKER_TECH = "1.3.6.1.2.1.43.10.2.1.2.1.1";
	public static final String OID_MARKER_COLORANTS = "1.3.6.1.2.1.43.10.2.1.6.1.1";
	public static final String OID_SUPPLY_MAX = "1.3.6.1.2.1.43.11.1.1.8.1.1";
	public static final String OID_SUPPLY_LEVEL = "1.3.6.1.2.1.43.11.1.1.9.1.1";
	/** prtMediaPathType: 3 long edge and 4 short edge duplex. */
	public static final String OID_MEDIA_PATH_TYPE = "1.3.6.1.2.1.43.13.4.1.9.1.1";
	public static final String OID_CHANNEL_TYPE = "1.3.6.1.2.1.43.14.1.1.2.1.1";
	public static final String OID_CHANNEL_INFO = "1.3.6.1.2.1.43.14.1.1.9.1.1";
	public static final String OID_CHANNEL_STATE = "1.3.6.1.2.1.43.14.1.1.6.1.1";
	/** prtInterpreterLangFamily: 3 is PCL. */
	public static final String OID_LANG_FAMILY = "1.3.6.1.2.1.43.15.1.1.2.1.1";
	/** The vendor's status code of the printer (0 ready, 2 sleep, copy and error codes). */
	public static final String OID_VENDOR_STATUS = "1.3.6.1.4.1.19046.11.1.1.0";

	/** GetPrinterState's answer when no printer answers. */
	public static final int STATE_NO_ANSWER = 0xFFFF;

	private static final AtomicInteger sRequestId = new AtomicInteger(1);

	private final List<EGPRINTERINFO> mFound = new ArrayList<EGPRINTERINFO>();
	private volatile DatagramSocket mSearchSocket;
	private volatile boolean mSearchCanceled;

	public SNMP() {
	}

	public class EGPRINTERINFO {
		public String ip;
		public String sysName;
		public String sysDescrition;
		public String MakeModel;
		public String deviceId;
		public String location;

		public EGPRINTERINFO(String ip, String sysName, String sysDescrition,
				String makeModel, String deviceId, String location) {
			this.ip = ip;
			this.sysName = sysName;
			this.sysDescrition = sysDescrition;
			this.MakeModel = makeModel;
			this.deviceId = deviceId;
			this.location = location;
		}
	}

	public class EGPRINTERSTS {
		/** hrDeviceStatus, hrPrinterStatus and hrPrinterDetectedErrorState's first byte; -1 if unknown. */
		public int deviceStatus = -1;
		public int printerStatus = -1;
		public int errorState = -1;
	}

	public class EGPort9100Info {
		public int port;
		public boolean isEnabled;
	}

	private static String host() {
		return System.getProperty("vop.snmp.host", "255.255.255.255");
	}

	private static int port() {
		return Integer.getInteger("vop.snmp.port", 161);
	}

	private static int timeout() {
		return Integer.getInteger("vop.snmp.timeout", 1000);
	}

	private static int searchTime() {
		return Integer.getInteger("vop.snmp.searchTime", 3000);
	}

	/**
	 * Asks every printer on the network (the address of vop.snmp.host) for its system and device
	 * values and keeps each printer that answers. Returns the number found.
	 */
	public int FindNetPrinter() {
		List<EGPRINTERINFO> found = new ArrayList<EGPRINTERINFO>();
		mSearchCanceled = false;
		String[] oids = { OID_SYS_NAME, OID_SYS_DESCR, OID_MAKE_MODEL,
				OID_DEVICE_ID, OID_SYS_LOCATION };
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			mSearchSocket = socket;
			int id = sRequestId.incrementAndGet();
			byte[] req = encode(id, oids);
			socket.send(new DatagramPacket(req, req.length, InetAddress.getByName(host()), port()));
			long end = System.currentTimeMillis() + searchTime();
			byte[] buf = new byte[65535];
			while (!mSearchCanceled) {
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					break;
				socket.setSoTimeout((int) left);
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(p);
				} catch (SocketTimeoutException e) {
					break;
				}
				PDU pdu = decode(p.getData(), p.getLength());
				if (pdu == null || pdu.getRequestID().getValue() != id)
					continue;
				String ip = p.getAddress().getHostAddress();
				boolean known = false;
				for (EGPRINTERINFO info : found) {
					if (info.ip.equals(ip))
						known = true;
				}
				if (known)
					continue;
				found.add(new EGPRINTERINFO(ip, text(pdu, 0), text(pdu, 1), text(pdu, 2),
						text(pdu, 3), text(pdu, 4)));
			}
		} catch (Exception e) {
			if (!mSearchCanceled)
				Log.w(TAG, "FindNetPrinter: " + e);
		} finally {
			mSearchSocket = null;
			if (socket != null)
				socket.close();
		}
		synchronized (mFound) {
			mFound.clear();
			mFound.addAll(found);
			return mFound.size();
		}
	}

	/** The i-th printer of the latest FindNetPrinter, or null. */
	public EGPRINTERINFO GetPrinterInfo(int i) {
		synchronized (mFound) {
			if (i < 0 || i >= mFound.size())
				return null;
			return mFound.get(i);
		}
	}

	public void SearchCancel() {
		mSearchCanceled = true;
		DatagramSocket socket = mSearchSocket;
		if (socket != null)
			socket.close();
	}

	public String GetSystemName(String ip) {
		return getString(ip, OID_SYS_NAME);
	}

	public String GetSystemDescription(String ip) {
		return getString(ip, OID_SYS_DESCR);
	}

	public String GetMakeModel(String ip) {
		return getString(ip, OID_MAKE_MODEL);
	}

	public String GetDeviceID(String ip) {
		return getString(ip, OID_DEVICE_ID);
	}

	public String GetDeviceLocation(String ip) {
		return getString(ip, OID_SYS_LOCATION);
	}

	public EGPRINTERSTS GetPrinterStatus(String ip) {
		PDU pdu = get(ip, OID_DEVICE_STATUS, OID_PRINTER_STATUS, OID_ERROR_STATE);
		if (pdu == null)
			return null;
		EGPRINTERSTS sts = new EGPRINTERSTS();
		sts.deviceStatus = number(pdu, 0, -1);
		sts.printerStatus = number(pdu, 1, -1);
		Variable err = value(pdu, 2);
		if (err instanceof OctetString && ((OctetString) err).length() > 0)
			sts.errorState = ((OctetString) err).get(0) & 0xff;
		return sts;
	}

	/** Bit 0 set when the printer's interpreter is PCL. */
	public int isPCLSupported(String ip) {
		return getInt(ip, OID_LANG_FAMILY, 0) == 3 ? 1 : 0;
	}

	/** prtMarkerMarkTech (3..5 laser kinds, 12..14 ink kinds), 0 if unknown. */
	public int GetMarkerTechSupported(String ip) {
		return getInt(ip, OID_MARKER_TECH, 0);
	}

	/** 1 when the marker has more than one colorant. */
	public int isColorSupported(String ip) {
		return getInt(ip, OID_MARKER_COLORANTS, 1) > 1 ? 1 : 0;
	}

	/** 1 when the media path can print both sides. */
	public int isDuplexSupported(String ip) {
		int type = getInt(ip, OID_MEDIA_PATH_TYPE, 0);
		return (type == 3 || type == 4) ? 1 : 0;
	}

	/** The raw (port 9100 kind) channel: its port from the channel information and its state. */
	public EGPort9100Info get9100PortInfo(String ip) {
		PDU pdu = get(ip, OID_CHANNEL_INFO, OID_CHANNEL_STATE);
		if (pdu == null)
			return null;
		EGPort9100Info info = new EGPort9100Info();
		info.port = 9100;
		String text = text(pdu, 0);
		if (text != null) {
			for (String part : text.split("[\n;]")) {
				part = part.trim();
				if (part.startsWith("Port=")) {
					try {
						info.port = Integer.parseInt(part.substring(5).trim());
					} catch (NumberFormatException e) {
						// keep 9100
					}
				}
			}
		}
		// prtChannelState 3 is printDataAccepted
		info.isEnabled = number(pdu, 1, 3) == 3;
		return info;
	}

	/**
	 * Emulator from an IEEE 1284 device ID ("MFG:..;CMD:..;MDL:..;"), in Printer's numbering:
	 * 13 a Lenovo GDI printer, 1 PCL laser, 3 ESC/P-R, 0 unknown.
	 */
	public int GetPrinterEmulator(String deviceId, String makeModel) {
		String mfg = field(deviceId, "MFG", "MANUFACTURER");
		String cmd = field(deviceId, "CMD", "COMMAND SET");
		if (cmd == null)
			return 0;
		String upper = cmd.toUpperCase();
		boolean lenovo = (mfg != null && mfg.toLowerCase().contains("lenovo"))
				|| (makeModel != null && makeModel.toLowerCase().contains("lenovo"));
		if (upper.contains("GDI") && lenovo)
			return 13;
		if (upper.contains("PCL"))
			return 1;
		if (upper.contains("ESCPR"))
			return 3;
		return 0;
	}

	/** 1 when the device ID lists PDF among its command sets. */
	public int SupportPDFDirect(String deviceId) {
		String cmd = field(deviceId, "CMD", "COMMAND SET");
		return (cmd != null && cmd.toUpperCase().contains("PDF")) ? 1 : 0;
	}

	/** The vendor status code, or 0xFFFF when the printer does not answer. */
	public int GetPrinterState(String ip) {
		return getInt(ip, OID_VENDOR_STATUS, STATE_NO_ANSWER);
	}

	/** Toner left in percent of the supply's capacity; -1 when unknown or no answer. */
	public int GetTonerLevel(String ip) {
		PDU pdu = get(ip, OID_SUPPLY_MAX, OID_SUPPLY_LEVEL);
		if (pdu == null)
			return -1;
		int max = number(pdu, 0, -1);
		int level = number(pdu, 1, -1);
		if (max <= 0 || level < 0)
			return -1;
		return level * 100 / max;
	}

	private static String field(String deviceId, String shortKey, String longKey) {
		if (deviceId == null)
			return null;
		for (String part : deviceId.split(";")) {
			int colon = part.indexOf(':');
			if (colon < 0)
				continue;
			String key = part.substring(0, colon).trim();
			if (key.equalsIgnoreCase(shortKey) || key.equalsIgnoreCase(longKey))
				return part.substring(colon + 1).trim();
		}
		return null;
	}

	private String getString(String ip, String oid) {
		PDU pdu = get(ip, oid);
		return pdu == null ? null : text(pdu, 0);
	}

	private int getInt(String ip, String oid, int def) {
		PDU pdu = get(ip, oid);
		return pdu == null ? def : number(pdu, 0, def);
	}

	private static Variable value(PDU pdu, int i) {
		if (i >= pdu.size())
			return null;
		Variable v = pdu.get(i).getVariable();
		if (v == null || v.isException() || v instanceof Null)
			return null;
		return v;
	}

	private static String text(PDU pdu, int i) {
		Variable v = value(pdu, i);
		if (v == null)
			return null;
		if (v instanceof OctetString)
			return new String(((OctetString) v).getValue(), java.nio.charset.StandardCharsets.UTF_8);
		return v.toString();
	}

	private static int number(PDU pdu, int i, int def) {
		Variable v = value(pdu, i);
		if (v == null)
			return def;
		try {
			return v.toInt();
		} catch (UnsupportedOperationException e) {
			return def;
		}
	}

	/** One GET to ip at the SNMP port; null when nothing (or an error) answers in time. */
	private PDU get(String ip, String... oids) {
		if (ip == null || ip.length() == 0)
			return null;
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(timeout());
			int id = sRequestId.incrementAndGet();
			byte[] req = encode(id, oids);
			socket.send(new DatagramPacket(req, req.length, InetAddress.getByName(ip), port()));
			byte[] buf = new byte[65535];
			long end = System.currentTimeMillis() + timeout();
			while (true) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				PDU pdu = decode(p.getData(), p.getLength());
				if (pdu != null && pdu.getRequestID().getValue() == id) {
					return pdu.getErrorStatus() == PDU.noError ? pdu : null;
				}
				int left = (int) (end - System.currentTimeMillis());
				if (left <= 0)
					return null;
				socket.setSoTimeout(left);
			}
		} catch (SocketTimeoutException e) {
			return null;
		} catch (Exception e) {
			Log.w(TAG, "get " + ip + ": " + e);
			return null;
		} finally {
			if (socket != null)
				socket.close();
		}
	}

	/** An SNMP v2c GetRequest message holding the given OIDs. */
	public static byte[] encode(int requestId, String... oids) throws java.io.IOException {
		PDU pdu = new PDU();
		pdu.setType(PDU.GET);
		pdu.setRequestID(new Integer32(requestId));
		for (String oid : oids)
			pdu.add(new VariableBinding(new OID(oid)));
		return encodeMessage(COMMUNITY, pdu);
	}

	/** Wraps a PDU as an SNMP v2c message (version, community, PDU). */
	public static byte[] encodeMessage(String community, PDU pdu) throws java.io.IOException {
		Integer32 version = new Integer32(1);
		OctetString comm = new OctetString(community);
		int length = version.getBERLength() + comm.getBERLength() + pdu.getBERLength();
		ByteBuffer buf = ByteBuffer.allocate(length + BER.getBERLengthOfLength(length) + 1);
		BEROutputStream out = new BEROutputStream(buf);
		BER.encodeHeader(out, BER.SEQUENCE, length);
		version.encodeBER(out);
		comm.encodeBER(out);
		pdu.encodeBER(out);
		byte[] bytes = new byte[buf.position()];
		System.arraycopy(buf.array(), 0, bytes, 0, bytes.length);
		return bytes;
	}

	/** The PDU of an SNMP v1/v2c message, or null if it cannot be read. */
	public static PDU decode(byte[] data, int length) {
		try {
			BERInputStream in = new BERInputStream(ByteBuffer.wrap(data, 0, length));
			BER.MutableByte type = new BER.MutableByte();
			BER.decodeHeader(in, type);
			Integer32 version = new Integer32();
			version.decodeBER(in);
			OctetString comm = new OctetString();
			comm.decodeBER(in);
			PDU pdu = new PDU();
			pdu.decodeBER(in);
			return pdu;
		} catch (Exception e) {
			return null;
		}
	}
}
