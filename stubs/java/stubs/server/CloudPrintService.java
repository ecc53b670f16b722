/*
 * Plain stand-in for the cloud print server at https://mobile.printcloud.example:8005/wan (the
 * server that passes jobs on to cloud printers; HttpGetThread, CloudPrintRequest, JobHistoryActivity,
 * PrinterService, ScanAndSetWifiActivity, StartActivity, UserCenterFragment). Calls under any base
 * path: getprinterinfo, getjobinfo, doprintjobfile, doprintjobUrl, doprintjobpreview, getpreviewsts,
 * getpreviewfile, getjobhistory, canceljob, updateqrcodestr, with the JSON fields the app reads.
 * It holds one cloud printer (qrcodestr PRINTER_ID) and keeps every job it is sent, so history and
 * cancel reflect them; no printer takes the jobs, so they stay "New" until a test moves them with
 * setJobStatus. Preview jobs have one placeholder page (a blank A4-shaped PNG).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class CloudPrintService {

	public static final String BASE_URL = "https://mobile.printcloud.example:8005/wan";
	public static final String PRINTER_ID = "abc-cloud-0001";

	private static final class Printer {
		String id;
		String name;
		String model;
		String tonerId;
		int totalPrint;
		int inkLevel;
	}

	private static final class Job {
		String id;
		Printer printer;
		String deviceId;
		String fileName;
		String jobInfo;
		boolean preview;
		int pageCount;
		String status;
		String message;
		String updatedAt;
	}

	private static final Map<String, Printer> printers = new LinkedHashMap<String, Printer>();
	private static final Map<String, Job> jobs = new LinkedHashMap<String, Job>();
	private static int nextJob = 100001;
	private static final Random random = new Random();
	private static byte[] previewPage;

	static {
		addPrinter(PRINTER_ID, "ABC M7400 Cloud", "ABC M7400");
	}

	private CloudPrintService() {
	}

	/** Adds a cloud printer the server knows, ready, with toner at 80%. */
	public static synchronized void addPrinter(String qrcodestr, String name, String model) {
		Printer p = new Printer();
		p.id = qrcodestr;
		p.name = name;
		p.model = model;
		p.tonerId = "T-" + qrcodestr;
		p.totalPrint = 0;
		p.inkLevel = 80;
		printers.put(qrcodestr, p);
	}

	/** The ids (qrcodestr) of the printers held, after any QR code refresh. */
	public static synchronized List<String> printerIds() {
		return new ArrayList<String>(printers.keySet());
	}

	/** Moves a job on, as its printer would: New, Downloaded, Printing, Completed, Failed, Aborted. */
	public static synchronized void setJobStatus(String jobId, String status, String message) {
		Job j = jobs.get(jobId);
		if (j == null) {
			throw new IllegalArgumentException("no job " + jobId);
		}
		j.status = status;
		j.message = message;
		j.updatedAt = now();
		if (status.equals("Completed")) {
			j.printer.totalPrint += Math.max(1, j.pageCount);
		}
	}

	/** Every job held, oldest first, as the fields the server sends back. */
	public static synchronized List<Map<String, Object>> jobs() {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Job j : jobs.values()) {
			Map<String, Object> m = jobInfo(j);
			m.put("printer", j.printer.id);
			m.put("deviceid", j.deviceId);
			m.put("preview", j.preview);
			m.put("job_info", j.jobInfo);
			r.add(Collections.unmodifiableMap(m));
		}
		return r;
	}

	static void handle(HttpExchange ex) throws IOException {
		String name = StubServer.lastSegment(ex);
		if (name.equals("getpreviewfile")) {
			previewFile(ex);
			return;
		}
		Map<String, Object> reply;
		if (name.equals("doprintjobfile") || name.equals("doprintjobUrl") || name.equals("doprintjobpreview")) {
			Map<String, StubServer.Part> parts = StubServer.multipart(ex);
			synchronized (CloudPrintService.class) {
				reply = submit(name, parts);
			}
		} else {
			Map<String, String> q = StubServer.query(ex);
			synchronized (CloudPrintService.class) {
				switch (name) {
					case "getprinterinfo":
						reply = printerInfo(q.get("id"));
						break;
					case "getjobinfo":
						reply = jobInfoReply(q.get("jobid"));
						break;
					case "getpreviewsts":
						reply = previewStatus(q.get("jobid"));
						break;
					case "getjobhistory":
						reply = history(q.get("deviceid"), q.get("page"));
						break;
					case "canceljob":
						reply = cancel(q.get("jobid"));
						break;
					case "updateqrcodestr":
						reply = updateQrcode(q.get("id"));
						break;
					default:
						reply = null;
				}
			}
		}
		if (reply == null) {
			StubServer.send(ex, 404, "text/plain", "not found");
		} else {
			StubServer.sendJson(ex, reply);
		}
	}

	private static Map<String, Object> printerInfo(String id) {
		Printer p = id == null ? null : printers.get(id);
		if (p == null) {
			return fail("Printer not found");
		}
		return StubServer.obj("name", p.name, "model", p.model, "qrcodestr", p.id, "status", "Ready",
				"message", "None", "tonerid", p.tonerId, "totalprint", p.totalPrint, "inklevel", p.inkLevel);
	}

	private static Map<String, Object> submit(String call, Map<String, StubServer.Part> parts) {
		String preview = text(parts, "preview");
		if (call.equals("doprintjobpreview")) {
			// prints a URL job that was previewed before
			Job j = jobs.get(text(parts, "jobid"));
			if (j == null || !j.preview) {
				return fail("Job not found");
			}
			j.preview = "1".equals(preview);
			j.jobInfo = text(parts, "job_info");
			j.status = "New";
			j.message = "None";
			j.updatedAt = now();
			return created(j);
		}
		Printer p = printers.get(text(parts, "id"));
		if (p == null) {
			return fail("Printer not found");
		}
		Job j = new Job();
		j.printer = p;
		j.deviceId = text(parts, "deviceid");
		j.preview = "1".equals(preview);
		j.jobInfo = text(parts, "job_info");
		if (call.equals("doprintjobUrl")) {
			j.fileName = text(parts, "url");
			if (j.fileName == null || j.fileName.isEmpty()) {
				return fail("No url");
			}
		} else {
			StubServer.Part file = parts.get("fileToUpload[]");
			if (file == null || file.data.length == 0) {
				return fail("No file");
			}
			j.fileName = text(parts, "filename");
			if (j.fileName == null || j.fileName.isEmpty()) {
				j.fileName = file.filename;
			}
		}
		j.pageCount = 1;
		j.id = String.valueOf(nextJob++);
		j.status = "New";
		j.message = "None";
		j.updatedAt = now();
		jobs.put(j.id, j);
		return created(j);
	}

	private static Map<String, Object> created(Job j) {
		return StubServer.obj("status", "success", "message", "Job is created", "jobid", j.id);
	}

	private static Map<String, Object> jobInfoReply(String jobId) {
		Job j = jobId == null ? null : jobs.get(jobId);
		return j == null ? fail("Job not found") : jobInfo(j);
	}

	private static Map<String, Object> jobInfo(Job j) {
		return StubServer.obj("jobid", j.id, "file_name", j.fileName, "status", j.status, "message", j.message,
				"updated_at", j.updatedAt);
	}

	private static Map<String, Object> previewStatus(String jobId) {
		Job j = jobId == null ? null : jobs.get(jobId);
		if (j == null || !j.preview) {
			return fail("Job not found");
		}
		return StubServer.obj("status", "success", "message", "File is ready", "pagecount", String.valueOf(j.pageCount));
	}

	private static Map<String, Object> history(String deviceId, String page) {
		if (deviceId == null || deviceId.isEmpty()) {
			return fail("deviceid is required");
		}
		int pageNo = 1;
		try {
			pageNo = Math.max(1, Integer.parseInt(page));
		} catch (NumberFormatException e) {
			// page 1
		}
		List<Job> mine = new ArrayList<Job>();
		for (Job j : jobs.values()) {
			if (!j.preview && deviceId.equals(j.deviceId)) {
				mine.add(0, j);
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (int i = (pageNo - 1) * 20; i < mine.size() && list.size() < 20; i++) {
			list.add(jobInfo(mine.get(i)));
		}
		return StubServer.obj("joblist", list);
	}

	private static Map<String, Object> cancel(String jobId) {
		Job j = jobId == null ? null : jobs.get(jobId);
		if (j == null) {
			return fail("Job not found");
		}
		if (j.status.equals("New") || j.status.equals("Downloaded")) {
			j.status = "Aborted";
			j.message = "Cancelled";
			j.updatedAt = now();
			return StubServer.obj("status", "success", "message", "Job is cancelled");
		}
		return fail(j.status.equals("Printing") ? "Job is printing" : "Job is " + j.status);
	}

	private static Map<String, Object> updateQrcode(String id) {
		Printer p = id == null ? null : printers.remove(id);
		String inner;
		if (p == null) {
			inner = StubServer.GSON.toJson(StubServer.obj("status", "failed", "message", "Printer not found"));
		} else {
			// a new code of lower-case letters, digits and '-', as the app accepts; the old one stops working
			p.id = "abc-" + Long.toString(Math.abs(random.nextLong()) % 2176782336L, 36) + "-" + (printers.size() + 1);
			printers.put(p.id, p);
			inner = StubServer.GSON.toJson(StubServer.obj("status", "ok", "qrcodestr", p.id));
		}
		return StubServer.obj("updateqrcodestr_resp", inner);
	}

	private static void previewFile(HttpExchange ex) throws IOException {
		Map<String, String> q = StubServer.query(ex);
		Job j;
		synchronized (CloudPrintService.class) {
			j = q.get("jobid") == null ? null : jobs.get(q.get("jobid"));
		}
		int page = -1;
		try {
			page = Integer.parseInt(q.get("pageno"));
		} catch (NumberFormatException e) {
			// stays out of range
		}
		if (j == null || page < 0 || page >= j.pageCount) {
			StubServer.send(ex, 404, "text/plain", "no such page");
			return;
		}
		StubServer.send(ex, 200, "image/png", previewPage());
	}

	/** A white 210x297 page with a grey frame, encoded as an 8-bit grey PNG. */
	static synchronized byte[] previewPage() throws IOException {
		if (previewPage != null) {
			return previewPage;
		}
		int w = 210;
		int h = 297;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0); // no filter
			for (int x = 0; x < w; x++) {
				boolean frame = x < 10 || x >= w - 10 || y < 10 || y >= h - 10;
				boolean line = !frame && x >= 25 && x < w - 25 && y >= 30 && y < h - 30 && (y - 30) % 12 < 3;
				raw.write(frame ? 0xC0 : line ? 0x80 : 0xFF);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw.toByteArray());
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream di = new DataOutputStream(ihdr);
		di.writeInt(w);
		di.writeInt(h);
		di.write(new byte[] { 8, 0, 0, 0, 0 }); // 8-bit greyscale
		chunk(png, "IHDR", ihdr.toByteArray());
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		previewPage = png.toByteArray();
		return previewPage;
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		DataOutputStream out = new DataOutputStream(png);
		out.writeInt(data.length);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}

	private static String text(Map<String, StubServer.Part> parts, String name) {
		StubServer.Part p = parts.get(name);
		return p == null ? null : p.text();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	private static Map<String, Object> fail(String message) {
		return StubServer.obj("status", "fail", "message", message);
	}
}
