/*
 * Stand-in for the network printer (a Lenovo M7208W kind of laser MFP), a device that can't be had
 * here. It runs on 127.0.0.1 only and holds one printer's state in memory:
 *   - an SNMP v2c responder (UDP): system, host-resources and printer MIB values, the vendor status
 *     code and the toner level that com.eg.android.NetSearch.SNMP asks for;
 *   - the raw print port (TCP): each connection is one job, kept as a file job-<n>.prn;
 *   - a control port (TCP) for the stand-in libsockcmd (stubs/native/sockcmd.c): one request per
 *     connection, a line "Name<TAB>arg<TAB>arg...", answered by a line "ret<TAB>key=value<TAB>..."
 *     (args and values %-encoded for '%', TAB, LF, CR and '='); a scan answer is followed by the
 *     JPEG bytes (key "jpeg" gives their length).
 * Copy and scan move the status code the way a printer does: copy 0x60 scanning, (ID card or
 * N-up: 0x61 place the next page, until pressStart()) 0x60, 0x62 printing, back to ready 0.
 *
 * Start: java -cp <classes and deps> stubs.printer.StandInPrinter, or new StandInPrinter(...).start()
 * in a test. Ports come from the system properties the app reads: vop.snmp.port (default 16161),
 * vop.raw.port (default 19100), vop.sockcmd.port (default 19300); jobs go to vop.printer.jobs
 * (default <tmp>/standin-printer-jobs). Point the app at it with -Dvop.snmp.host=127.0.0.1 and the
 * same port properties.
 */
package stubs.printer;

import org.snmp4j.PDU;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.asn1.BEROutputStream;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class StandInPrinter {
	public static final int ERR_OK = 0;
	public static final int ERR_SCANDATA_COMPLETE_WITH_ERROR = 11;
	public static final int ERR_PRINTSET_PASSWORD_WRONG = 37;
	public static final int ERR_INVALID_PARAMTER = 38;
	public static final int ERR_CHECKNET_AIO_BUSY = 8;

	public static final int STATUS_READY = 0x00;
	public static final int STATUS_COPY_SCANNING = 0x60;
	public static final int STATUS_COPY_NEXT_PAGE = 0x61;
	public static final int STATUS_COPY_PRINTING = 0x62;

	private final int snmpPort;
	private final int rawPort;
	private final int controlPort;
	private final File jobDir;

	private DatagramSocket snmpSocket;
	private ServerSocket rawServer;
	private ServerSocket controlServer;
	private volatile boolean running;
	private volatile boolean answering = true;
	private volatile String refused;

	// printer state
	private volatile String makeModel = "Lenovo M7208W";
	private volatile int status = STATUS_READY;
	private volatile int tonerLevel = 80;
	private volatile int scanProgress;
	private volatile boolean scanCancel;
	private volatile boolean startPressed;
	private int jobCount;
	private final Map<String, String> settings = new LinkedHashMap<String, String>();
	private final List<String[]> apList = new ArrayList<String[]>();
	private String password = "888888";
	private int totalCount = 1234;
	private final List<String> log = new ArrayList<String>();

	public StandInPrinter() {
		this(Integer.getInteger("vop.snmp.port", 16161), Integer.getInteger("vop.raw.port", 19100),
				Integer.getInteger("vop.sockcmd.port", 19300),
				new File(System.getProperty("vop.printer.jobs",
						new File(System.getProperty("java.io.tmpdir"), "standin-printer-jobs").getPath())));
	}

	public StandInPrinter(int snmpPort, int rawPort, int controlPort, File jobDir) {
		this.snmpPort = snmpPort;
		this.rawPort = rawPort;
		this.controlPort = controlPort;
		this.jobDir = jobDir;
		// Wi-Fi
		settings.put("wifi.enable", "1");
		settings.put("wifi.ssid", "HomeNet");
		settings.put("wifi.encryption", "3");
		settings.put("wifi.password", "homepass1");
		settings.put("wifi.wepKey", "1");
		apList.add(new String[] { "HomeNet", "3" });
		apList.add(new String[] { "Office-2G", "4" });
		apList.add(new String[] { "Guest", "0" });
		// Wi-Fi Direct hotspot
		settings.put("p2p.status", "6");
		settings.put("p2p.ssid", "DIRECT-M7208W");
		settings.put("p2p.password", "12345678");
		// IPv4
		settings.put("net.addressMode", "0");
		settings.put("net.ip", "127.0.0.1");
		settings.put("net.mask", "255.0.0.0");
		settings.put("net.gateway", "127.0.0.1");
		settings.put("net.manualDns", "0");
		settings.put("net.dns", "127.0.0.1");
		// user settings
		settings.put("user.coolingMode", "0");
		settings.put("user.imageDensity", "0");
		settings.put("user.leadingEdge", "1");
		settings.put("user.lowHumidityMode", "0");
		settings.put("user.plateControlMode", "0");
		settings.put("user.sideToSide", "1");
		settings.put("powerSave", "5");
		settings.put("serial", "SN-STANDIN-0001");
		settings.put("serial2", "PR-STANDIN-0001");
		settings.put("tonerResets", "0");
		settings.put("drumResets", "0");
		settings.put("fuserErrorRemoved", "0");
	}

	private static StandInPrinter shared;

	/** The one stand-in printer of this JVM (tests and the start command), on the configured ports. */
	public static synchronized StandInPrinter shared() throws IOException {
		if (shared == null) {
			shared = new StandInPrinter();
			shared.start();
		}
		return shared;
	}

	public static void main(String[] args) throws Exception {
		StandInPrinter p = new StandInPrinter();
		p.start();
		System.out.println("stand-in printer on 127.0.0.1: snmp " + p.snmpPort + "/udp, raw "
				+ p.rawPort + "/tcp, control " + p.controlPort + "/tcp, jobs in " + p.jobDir);
		Thread.currentThread().join();
	}

	public synchronized void start() throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		jobDir.mkdirs();
		snmpSocket = new DatagramSocket(new InetSocketAddress(lo, snmpPort));
		rawServer = new ServerSocket();
		rawServer.setReuseAddress(true);
		rawServer.bind(new InetSocketAddress(lo, rawPort));
		controlServer = new ServerSocket();
		controlServer.setReuseAddress(true);
		controlServer.bind(new InetSocketAddress(lo, controlPort));
		running = true;
		daemon("standin-snmp", new Runnable() {
			public void run() {
				serveSnmp();
			}
		});
		daemon("standin-raw", new Runnable() {
			public void run() {
				serveRaw();
			}
		});
		daemon("standin-control", new Runnable() {
			public void run() {
				serveControl();
			}
		});
	}

	public synchronized void stop() {
		running = false;
		if (snmpSocket != null)
			snmpSocket.close();
		closeQuietly(rawServer);
		closeQuietly(controlServer);
	}

	// ---- state seen by tests ----

	public void setMakeModel(String makeModel) {
		this.makeModel = makeModel;
	}

	public void setStatus(int code) {
		status = code;
	}

	public int getStatus() {
		return status;
	}

	public void setTonerLevel(int level) {
		tonerLevel = level;
	}

	/** false: the printer stops answering SNMP (as if switched off). */
	public void setAnswering(boolean answering) {
		this.answering = answering;
	}

	/** The printer refuses that control command (invalid parameter) until set back to null. */
	public void setRefused(String command) {
		refused = command;
	}

	/** The user presses Start on the printer after placing the next page (copy). */
	public void pressStart() {
		startPressed = true;
	}

	public synchronized String getSetting(String key) {
		return settings.get(key);
	}

	public synchronized String getPassword() {
		return password;
	}

	/** Sets a stored setting (keys as getSetting), e.g. to put the state back after a test. */
	public synchronized void setSetting(String key, String value) {
		settings.put(key, value);
	}

	public synchronized void setPassword(String password) {
		this.password = password;
	}

	/** The jobs received on the raw port, oldest first. */
	public synchronized List<File> getJobs() {
		List<File> jobs = new ArrayList<File>();
		for (int i = 1; i <= jobCount; i++)
			jobs.add(new File(jobDir, "job-" + i + ".prn"));
		return jobs;
	}

	/** The control commands received, in order ("Name arg arg"). */
	public synchronized List<String> getLog() {
		return new ArrayList<String>(log);
	}

	// ---- SNMP ----

	private static final String OID_SYS = "1.3.6.1.2.1.1.";
	private static final String OID_STATUS = "1.3.6.1.4.1.19046.11.1.1.0";

	private Variable snmpValue(String oid) {
		if (oid.equals(OID_SYS + "1.0"))
			return new OctetString(makeModel + " (stand-in printer)");
		if (oid.equals(OID_SYS + "5.0"))
			return new OctetString(makeModel.replace(' ', '-'));
		if (oid.equals(OID_SYS + "6.0"))
			return new OctetString("loopback");
		if (oid.equals("1.3.6.1.2.1.25.3.2.1.3.1"))
			return new OctetString(makeModel);
		if (oid.equals("1.3.6.1.4.1.2699.1.2.1.2.1.1.3.1"))
			return new OctetString("MFG:Lenovo;CMD:GDI;MDL:" + makeModel.replace("Lenovo ", "")
					+ ";CLS:PRINTER;DES:" + makeModel + ";");
		if (oid.equals("1.3.6.1.2.1.25.3.2.1.5.1"))
			return new Integer32(status >= 0xBC ? 3 : 2); // warning(3) on errors, else running(2)
		if (oid.equals("1.3.6.1.2.1.25.3.5.1.1.1"))
			return new Integer32(status == STATUS_READY ? 3 : 4); // idle(3) or printing(4)
		if (oid.equals("1.3.6.1.2.1.25.3.5.1.2.1"))
			return new OctetString(new byte[] { 0 });
		if (oid.equals("1.3.6.1.2.1.43.10.2.1.2.1.1"))
			return new Integer32(4); // electrophotographicLaser
		if (oid.equals("1.3.6.1.2.1.43.10.2.1.6.1.1"))
			return new Integer32(1); // one colorant: mono
		if (oid.equals("1.3.6.1.2.1.43.11.1.1.8.1.1"))
			return new Integer32(100);
		if (oid.equals("1.3.6.1.2.1.43.11.1.1.9.1.1"))
			return new Integer32(tonerLevel);
		if (oid.equals("1.3.6.1.2.1.43.13.4.1.9.1.1"))
			return new Integer32(5); // simplex
		if (oid.equals("1.3.6.1.2.1.43.14.1.1.2.1.1"))
			return new Integer32(11); // chPort9100
		if (oid.equals("1.3.6.1.2.1.43.14.1.1.6.1.1"))
			return new Integer32(3); // printDataAccepted
		if (oid.equals("1.3.6.1.2.1.43.14.1.1.9.1.1"))
			return new OctetString("Port=" + rawPort);
		if (oid.equals("1.3.6.1.2.1.43.15.1.1.2.1.1"))
			return new Integer32(2); // unknown: not PCL (a GDI printer)
		if (oid.equals(OID_STATUS))
			return new Integer32(status);
		// An OID not listed always gives the v2c noSuchObject value, even in the reply to a
		// request whose version field says SNMPv1, where the protocol has no such value and an
		// agent reports the noSuchName error instead.
		return Null.noSuchObject;
	}

	private void serveSnmp() {
		byte[] buf = new byte[65535];
		while (running) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				snmpSocket.receive(p);
				if (!answering)
					continue;
				BERInputStream in = new BERInputStream(ByteBuffer.wrap(p.getData(), 0, p.getLength()));
				BER.MutableByte type = new BER.MutableByte();
				BER.decodeHeader(in, type);
				Integer32 version = new Integer32();
				version.decodeBER(in);
				OctetString community = new OctetString();
				community.decodeBER(in);
				PDU req = new PDU();
				req.decodeBER(in);
				PDU resp = new PDU();
				resp.setType(PDU.RESPONSE);
				resp.setRequestID(req.getRequestID());
				// Each binding is answered with the value at exactly its own OID, whatever the
				// request type. A GETNEXT or GETBULK request, which under SNMP returns the objects
				// that come next in OID order, therefore gets the same OIDs back, each with its
				// value or noSuchObject, so a walk cannot move past its first OID.
				for (VariableBinding vb : req.getVariableBindings())
					resp.add(new VariableBinding(vb.getOid(), snmpValue(vb.getOid().toDottedString())));
				int length = version.getBERLength() + community.getBERLength() + resp.getBERLength();
				ByteBuffer out = ByteBuffer.allocate(length + 8);
				BEROutputStream os = new BEROutputStream(out);
				BER.encodeHeader(os, BER.SEQUENCE, length);
				version.encodeBER(os);
				community.encodeBER(os);
				resp.encodeBER(os);
				snmpSocket.send(new DatagramPacket(out.array(), out.position(), p.getSocketAddress()));
			} catch (IOException e) {
				if (!running)
					return;
			}
		}
	}

	// ---- raw print port ----

	private void serveRaw() {
		while (running) {
			try {
				final Socket s = rawServer.accept();
				daemon("standin-raw-job", new Runnable() {
					public void run() {
						receiveJob(s);
					}
				});
			} catch (IOException e) {
				if (!running)
					return;
			}
		}
	}

	private void receiveJob(Socket s) {
		File file;
		synchronized (this) {
			jobCount++;
			file = new File(jobDir, "job-" + jobCount + ".part");
		}
		try {
			InputStream in = s.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[16384];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			out.close();
		} catch (IOException e) {
			// keep what arrived
		} finally {
			closeQuietly(s);
		}
		String name = file.getName().replace(".part", ".prn");
		file.renameTo(new File(jobDir, name));
		synchronized (this) {
			totalCount++;
		}
	}

	// ---- control port (stand-in libsockcmd) ----

	private void serveControl() {
		while (running) {
			try {
				final Socket s = controlServer.accept();
				daemon("standin-control-req", new Runnable() {
					public void run() {
						answer(s);
					}
				});
			} catch (IOException e) {
				if (!running)
					return;
			}
		}
	}

	private void answer(Socket s) {
		try {
			InputStream in = s.getInputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) >= 0 && c != '\n')
				line.write(c);
			String[] parts = line.toString("UTF-8").split("\t", -1);
			String[] args = new String[parts.length - 1];
			for (int i = 1; i < parts.length; i++)
				args[i - 1] = decode(parts[i]);
			Reply reply = command(parts[0], args);
			StringBuilder sb = new StringBuilder().append(reply.ret);
			for (Map.Entry<String, String> e : reply.values.entrySet())
				sb.append('\t').append(e.getKey()).append('=').append(encode(e.getValue()));
			if (reply.data != null)
				sb.append("\tjpeg=").append(reply.data.length);
			sb.append('\n');
			OutputStream out = s.getOutputStream();
			out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			if (reply.data != null)
				out.write(reply.data);
			out.flush();
		} catch (IOException e) {
			// client went away
		} finally {
			closeQuietly(s);
		}
	}

	static class Reply {
		int ret;
		Map<String, String> values = new LinkedHashMap<String, String>();
		byte[] data;

		Reply(int ret) {
			this.ret = ret;
		}

		Reply put(String key, Object value) {
			values.put(key, String.valueOf(value));
			return this;
		}
	}

	private Reply command(String name, String[] args) {
		synchronized (this) {
			StringBuilder entry = new StringBuilder(name);
			for (String arg : args)
				entry.append(' ').append(arg);
			log.add(entry.toString());
		}
		if (name.equals(refused))
			return new Reply(ERR_INVALID_PARAMTER);
		if (name.equals("FlatbedScanCmd"))
			return scan(args);
		if (name.equals("GetScanProgress"))
			return new Reply(scanProgress);
		if (name.equals("CancelScan")) {
			scanCancel = true;
			return new Reply(ERR_OK);
		}
		if (name.equals("NetCopyCmd"))
			return copy(args);
		synchronized (this) {
			return setting(name, args);
		}
	}

	/** Settings read and written; called with the lock held. */
	private Reply setting(String name, String[] args) {
		Map<String, String> s = settings;
		if (name.equals("PreGetPrinterAPList")) {
			Reply r = new Reply(ERR_OK).put("GetPrinterAPNumber", apList.size());
			for (int i = 0; i < apList.size(); i++) {
				r.put("GetPrinterSpecificAPSSID." + (i + 1), apList.get(i)[0]);
				r.put("GetPrinterSpecificAPEncrption." + (i + 1), apList.get(i)[1]);
			}
			return r;
		}
		if (name.equals("PreGetPrinterWiFiSetting"))
			return new Reply(ERR_OK).put("GetPrinterWiFiSettingSSID", s.get("wifi.ssid"))
					.put("GetPrinterWiFiSettingEncrption", s.get("wifi.encryption"))
					.put("GetPrinterWiFiSettingPassword", s.get("wifi.password"))
					.put("GetPrinterWiFiSettingWEPKeyID", s.get("wifi.wepKey"));
		if (name.equals("SetPrinterWiFi")) {
			// ip, enable, ssid, password, encryption, wepKeyID
			s.put("wifi.enable", args[1]);
			s.put("wifi.ssid", args[2]);
			s.put("wifi.password", args[3]);
			s.put("wifi.encryption", args[4]);
			s.put("wifi.wepKey", args[5]);
			return new Reply(ERR_OK);
		}
		if (name.equals("PreGetPrinterP2PWiFiSetting"))
			return new Reply(ERR_OK).put("GetPrinterP2PWiFiSettingStatus", s.get("p2p.status"))
					.put("GetPrinterP2PWiFiSettingSSID", s.get("p2p.ssid"))
					.put("GetPrinterP2PWiFiSettingPassword", s.get("p2p.password"));
		if (name.equals("P2PSetPrinterWiFi")) {
			// ip, status, ssid, password
			if (args[3].length() < 8)
				return new Reply(46); // ERR_WIFI_P2P_PASSWORD_LEN
			s.put("p2p.status", args[1]);
			s.put("p2p.ssid", args[2]);
			s.put("p2p.password", args[3]);
			return new Reply(ERR_OK);
		}
		if (name.equals("PreGetPrinterNetConfigure"))
			return new Reply(ERR_OK).put("GetPrinterNetConfigureIPAddressMode", s.get("net.addressMode"))
					.put("GetPrinterNetConfigureIPAddress", s.get("net.ip"))
					.put("GetPrinterNetConfigureSubnetMask", s.get("net.mask"))
					.put("GetPrinterNetConfigureGatewayAddress", s.get("net.gateway"))
					.put("GetPrinterNetConfigureUseManualDNS", s.get("net.manualDns"))
					.put("GetPrinterNetConfigureDNSAddress", s.get("net.dns"));
		if (name.equals("PrinterNetConfigureSet")) {
			// ip, ipMode, addressMode, ipAddr, mask, gateway, manualDNS, dns
			s.put("net.addressMode", args[2]);
			s.put("net.ip", args[3]);
			s.put("net.mask", args[4]);
			s.put("net.gateway", args[5]);
			s.put("net.manualDns", args[6]);
			s.put("net.dns", args[7]);
			return new Reply(ERR_OK);
		}
		if (name.equals("PreGetPrinterUserConfigure"))
			return new Reply(ERR_OK).put("GetPrinterUserConfigureCoolingMode", s.get("user.coolingMode"))
					.put("GetPrinterUserConfigureImageDensity", s.get("user.imageDensity"))
					.put("GetPrinterUserConfigureLeadingEdge", s.get("user.leadingEdge"))
					.put("GetPrinterUserConfigureLowHumidityMode", s.get("user.lowHumidityMode"))
					.put("GetPrinterUserConfigurePlateControllMode", s.get("user.plateControlMode"))
					.put("GetPrinterUserConfigureSideToSide", s.get("user.sideToSide"));
		if (name.equals("PrinterUserConfigureSet")) {
			// ip, coolingMode, imageDensity, leadingEdge, lowHumidityMode, plateControlMode, sideToSide
			s.put("user.coolingMode", args[1]);
			s.put("user.imageDensity", args[2]);
			s.put("user.leadingEdge", args[3]);
			s.put("user.lowHumidityMode", args[4]);
			s.put("user.plateControlMode", args[5]);
			s.put("user.sideToSide", args[6]);
			return new Reply(ERR_OK);
		}
		if (name.equals("PreGetPowerSaveValue"))
			return new Reply(ERR_OK).put("GetPowerSaveValue", s.get("powerSave"));
		if (name.equals("PowerSaveSet")) {
			s.put("powerSave", args[1]);
			return new Reply(ERR_OK);
		}
		if (name.equals("PrinterPasswordCheck"))
			return new Reply(password.equals(args[1]) ? ERR_OK : ERR_PRINTSET_PASSWORD_WRONG);
		if (name.equals("PrinterPasswordSet")) {
			if (args[1].length() == 0)
				return new Reply(ERR_INVALID_PARAMTER);
			password = args[1];
			return new Reply(ERR_OK);
		}
		if (name.equals("PreGetPrinterUserCenter"))
			return new Reply(ERR_OK).put("GetSerialNo4AIO", s.get("serial"))
					.put("Get2ndSerialNo", s.get("serial2"))
					.put("GetPrinterTotalCount", totalCount);
		if (name.equals("TonerReset")) {
			s.put("tonerResets", String.valueOf(Integer.parseInt(s.get("tonerResets")) + 1));
			tonerLevel = 100;
			return new Reply(ERR_OK);
		}
		if (name.equals("DrumReset")) {
			s.put("drumResets", String.valueOf(Integer.parseInt(s.get("drumResets")) + 1));
			return new Reply(ERR_OK);
		}
		if (name.equals("PrinterFuserErrorRemove")) {
			s.put("fuserErrorRemoved", String.valueOf(Integer.parseInt(s.get("fuserErrorRemoved")) + 1));
			if (status >= 0xCD && status <= 0xEF)
				status = STATUS_READY;
			return new Reply(ERR_OK);
		}
		return new Reply(ERR_INVALID_PARAMTER);
	}

	/**
	 * ip, copyCount, srcPaperSize, dstPaperSize, mediaType, copyMode, quality, savedResource
	 * (0 1-up, 1 2-up, 2 4-up, 3 9-up, 4 ID card), layout, density. Answers at once; the status
	 * then moves on its own thread.
	 */
	private Reply copy(String[] args) {
		if (status != STATUS_READY && status != 0x02)
			return new Reply(ERR_CHECKNET_AIO_BUSY);
		final int copies = Integer.parseInt(args[1]);
		final int nup = Integer.parseInt(args[7]);
		status = STATUS_COPY_SCANNING;
		startPressed = false;
		daemon("standin-copy", new Runnable() {
			public void run() {
				sleep(2500);
				int pages = nup == 4 ? 2 : (nup == 1 ? 2 : (nup == 2 ? 4 : (nup == 3 ? 9 : 1)));
				for (int page = 2; page <= pages; page++) {
					status = STATUS_COPY_NEXT_PAGE;
					while (!startPressed && running)
						sleep(100);
					startPressed = false;
					status = STATUS_COPY_SCANNING;
					sleep(1500);
				}
				status = STATUS_COPY_PRINTING;
				sleep(1500L * copies);
				synchronized (StandInPrinter.this) {
					totalCount += copies;
				}
				status = STATUS_READY;
			}
		});
		return new Reply(ERR_OK);
	}

	/**
	 * ip, jpgName, pngName, contrast, brightness, resolution, docType, paperSize, colorMode,
	 * format. Runs about two seconds with progress, then answers with a JPEG page.
	 */
	private Reply scan(String[] args) {
		scanCancel = false;
		scanProgress = 0;
		for (int p = 1; p <= 100; p += 11) {
			if (scanCancel) {
				// a scan cancelled on the printer ends normally, without a page
				scanProgress = 0;
				return new Reply(ERR_OK);
			}
			scanProgress = p;
			sleep(250);
		}
		scanProgress = 100;
		int dpi = new int[] { 75, 100, 150, 200, 300, 400, 600, 1200 }[Math.max(0, Math.min(7, Integer.parseInt(args[5])))];
		int w = 827 * dpi / 100 / 4, h = 1169 * dpi / 100 / 4;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.DARK_GRAY);
		g.fillRect(w / 10, h / 10, w * 8 / 10, h / 20);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", jpeg);
		} catch (IOException e) {
			return new Reply(ERR_SCANDATA_COMPLETE_WITH_ERROR);
		}
		Reply r = new Reply(ERR_OK);
		r.data = jpeg.toByteArray();
		return r;
	}

	// ---- helpers ----

	static String encode(String s) {
		StringBuilder sb = new StringBuilder();
		for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
			if (b == '%' || b == '\t' || b == '\n' || b == '\r' || b == '=')
				sb.append(String.format("%%%02X", b & 0xff));
			else
				sb.append((char) (b & 0xff));
		}
		return new String(sb.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '%' && i + 2 < b.length) {
				out.write(Integer.parseInt(new String(b, i + 1, 2, StandardCharsets.US_ASCII), 16));
				i += 2;
			} else {
				out.write(b[i]);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private static void closeQuietly(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
			// closing anyway
		}
	}
}
