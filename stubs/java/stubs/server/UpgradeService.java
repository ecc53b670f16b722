/*
 * Stand-in for the app version service at https://api.upgrade-host.example (UpgradeUtils,
 * DownloadApk), a working replacement: it holds the released versions of app 11 and answers
 * getAppVersion from them, newest first, each naming the APK it serves under /download/.
 * It starts holding one version: the system property stub.upgrade.version, else 1.0.0 (the app's
 * own, so no upgrade is offered). Tests set others with setVersion/addVersion, or make it answer
 * HTTP 500 with setFailing.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class UpgradeService {

	static final int APP_ID = 11;
	private static final String HOST = "https://api.upgrade-host.example";

	private static final class Release {
		int recId;
		String version;
		int versionCode;
		String brief;
		String time;
	}

	private static final List<Release> releases = new ArrayList<Release>();
	private static int nextRecId = 1;
	private static volatile boolean failing;

	static {
		addVersion(System.getProperty("stub.upgrade.version", "1.0.0"), 1, "");
	}

	private UpgradeService() {
	}

	/** Forgets every version held, then holds the one given. */
	public static synchronized void setVersion(String version, int versionCode, String brief) {
		releases.clear();
		addVersion(version, versionCode, brief);
	}

	public static synchronized void addVersion(String version, int versionCode, String brief) {
		Release r = new Release();
		r.recId = nextRecId++;
		r.version = version;
		r.versionCode = versionCode;
		r.brief = brief;
		r.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		releases.add(r);
	}

	/** true: getAppVersion answers HTTP 500, as a server that is down. */
	public static void setFailing(boolean fail) {
		failing = fail;
	}

	/** The download address the service names for a version. */
	public static String apkUrl(String version) {
		return HOST + "/download/vop-" + version + ".apk";
	}

	static void handle(HttpExchange ex) throws IOException {
		String name = StubServer.lastSegment(ex);
		if (name.equals("getAppVersion") && failing) {
			StubServer.send(ex, 500, "text/plain", "server error");
		} else if (name.equals("getAppVersion")) {
			getAppVersion(ex);
		} else if (name.startsWith("vop-") && name.endsWith(".apk")) {
			apk(ex, name.substring(4, name.length() - 4));
		} else {
			StubServer.send(ex, 404, "text/plain", "not found");
		}
	}

	private static synchronized void getAppVersion(HttpExchange ex) throws IOException {
		String appId = StubServer.query(ex).get("AppID");
		List<Object> data = new ArrayList<Object>();
		if (String.valueOf(APP_ID).equals(appId)) {
			List<Release> sorted = new ArrayList<Release>(releases);
			sorted.sort((a, b) -> Integer.compare(b.versionCode, a.versionCode) != 0
					? Integer.compare(b.versionCode, a.versionCode) : b.recId - a.recId);
			for (Release r : sorted) {
				data.add(StubServer.obj("RecID", r.recId, "AppID", APP_ID, "Version", r.version,
						"VersionCode", r.versionCode, "Brief", r.brief, "URL", apkUrl(r.version),
						"UpdateTime", r.time, "Status", 1));
			}
		}
		Map<String, Object> reply = StubServer.obj("Status", "1", "Message", data.isEmpty() ? "No version" : "",
				"Data", data);
		StubServer.sendJson(ex, reply);
	}

	private static void apk(HttpExchange ex, String version) throws IOException {
		boolean held = false;
		synchronized (UpgradeService.class) {
			for (Release r : releases) {
				held |= r.version.equals(version);
			}
		}
		if (!held) {
			StubServer.send(ex, 404, "text/plain", "no such version");
			return;
		}
		// A placeholder package: a zip holding a text entry that names the version.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("VERSION"));
			zip.write(("com.lenovo.vop " + version + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		StubServer.send(ex, 200, "application/vnd.android.package-archive", out.toByteArray());
	}
}
