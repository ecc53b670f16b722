/*
 * Stand-in for the servers the app names, which can't be had here: one small HTTP(S) server on
 * this machine (127.0.0.1) that answers for every host name the code's URLs use. The JVM is pointed
 * at it without code changes by -Djdk.net.hosts.file=stubs/server/hosts (every name -> 127.0.0.1)
 * and, for the https hosts, -Djavax.net.ssl.trustStore=target/stub-trust.p12 (holding its
 * self-signed certificate; the key is in target/stub-server.p12, both with password "changeit").
 *
 *   port 80   http   crm.example            CRM user service          (CrmService)
 *                    api.shop.example       merchants and stations    (ShopService)
 *                    gc.ditu.aliyun.com     reverse geocoding         (GeocodingService)
 *                    support.example, shop.example, stations.example  plain pages (WebPages)
 *   port 443  https  api.upgrade-host.example  version service        (UpgradeService)
 *   port 8001 http   sms.vendor.example     SMS sign-in               (SmsService)
 *   port 8005 https  mobile.printcloud.example  cloud print server    (CloudPrintService)
 *
 * start() and stop() are called by the tests and by the start command (stubs.host.Launch); main()
 * runs it on its own. start() makes both keystores with the JDK's keytool when one is missing.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

public final class StubServer {

	public static final String KEYSTORE_PASSWORD = "changeit";

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
			.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	private static final List<HttpServer> servers = new ArrayList<HttpServer>();
	private static ExecutorService executor;

	private StubServer() {
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server listening on 127.0.0.1:80, 443, 8001, 8005 (Ctrl-C stops it)");
		Thread.currentThread().join();
	}

	/**
	 * Starts listening on 127.0.0.1 ports 80, 443, 8001 and 8005. A second call while running does
	 * nothing.
	 */
	public static synchronized void start() throws IOException {
		if (!servers.isEmpty()) {
			return;
		}
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		SSLContext ssl = sslContext();
		InetAddress lo = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
		try {
			HttpServer web = HttpServer.create(new InetSocketAddress(lo, 80), 50);
			web.createContext("/", StubServer::routeByHost);
			add(web);
			HttpsServer upgrade = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
			upgrade.setHttpsConfigurator(new HttpsConfigurator(ssl));
			upgrade.createContext("/", guarded(UpgradeService::handle));
			add(upgrade);
			HttpServer sms = HttpServer.create(new InetSocketAddress(lo, 8001), 50);
			sms.createContext("/", guarded(SmsService::handle));
			add(sms);
			HttpsServer cloud = HttpsServer.create(new InetSocketAddress(lo, 8005), 50);
			cloud.setHttpsConfigurator(new HttpsConfigurator(ssl));
			cloud.createContext("/", guarded(CloudPrintService::handle));
			add(cloud);
		} catch (IOException e) {
			stop();
			throw e;
		}
	}

	public static synchronized void stop() {
		for (HttpServer s : servers) {
			s.stop(0);
		}
		servers.clear();
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	/**
	 * Starts a server from a daemon thread: its dispatcher thread inherits that, so a JVM whose
	 * tests never call stop() still ends.
	 */
	private static void add(HttpServer s) {
		s.setExecutor(executor);
		Thread t = new Thread(s::start);
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		servers.add(s);
	}

	private static void routeByHost(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = "";
		}
		int colon = host.indexOf(':');
		if (colon >= 0) {
			host = host.substring(0, colon);
		}
		host = host.toLowerCase();
		if (host.equals("crm.example")) {
			guarded(CrmService::handle).handle(ex);
		} else if (host.equals("api.shop.example")) {
			guarded(ShopService::handle).handle(ex);
		} else if (host.equals("gc.ditu.aliyun.com")) {
			guarded(GeocodingService::handle).handle(ex);
		} else if (host.equals("support.example") || host.equals("shop.example") || host.equals("stations.example")) {
			guarded(WebPages::handle).handle(ex);
		} else {
			send(ex, 404, "text/plain", "unknown host " + host);
		}
	}

	/** A handler that answers 500 instead of dropping the connection when it throws. */
	private static HttpHandler guarded(HttpHandler h) {
		return ex -> {
			try {
				h.handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e));
			} finally {
				ex.close();
			}
		};
	}

	// ---- keystore ----

	/** The server's key: system property stub.server.keystore, else target/stub-server.p12. */
	static File keystoreFile() {
		return new File(System.getProperty("stub.server.keystore", "target/stub-server.p12"));
	}

	/** The clients' trust store holding the server's certificate: javax.net.ssl.trustStore, else target/stub-trust.p12. */
	static File truststoreFile() {
		return new File(System.getProperty("javax.net.ssl.trustStore", "target/stub-trust.p12"));
	}

	private static SSLContext sslContext() throws IOException {
		File f = keystoreFile();
		if (!f.exists() || !truststoreFile().exists()) {
			makeKeystores(f, truststoreFile());
		}
		try (InputStream in = new FileInputStream(f)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, KEYSTORE_PASSWORD.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * One self-signed key naming every https host, and a trust store holding its certificate.
	 */
	private static void makeKeystores(File key, File trust) throws IOException {
		File cert = new File(key.getPath() + ".crt");
		key.delete();
		trust.delete();
		File dir = key.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		keytool("-genkeypair", "-keystore", key.getPath(), "-storetype", "PKCS12", "-storepass", KEYSTORE_PASSWORD,
				"-alias", "stub-server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=stub-server",
				"-ext", "SAN=dns:api.upgrade-host.example,dns:mobile.printcloud.example,dns:localhost,ip:127.0.0.1");
		keytool("-exportcert", "-keystore", key.getPath(), "-storepass", KEYSTORE_PASSWORD, "-alias", "stub-server",
				"-file", cert.getPath());
		keytool("-importcert", "-noprompt", "-keystore", trust.getPath(), "-storetype", "PKCS12",
				"-storepass", KEYSTORE_PASSWORD, "-alias", "stub-server", "-file", cert.getPath());
	}

	private static void keytool(String... args) throws IOException {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
		cmd.addAll(java.util.Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd);
		pb.inheritIO();
		try {
			if (pb.start().waitFor() != 0) {
				throw new IOException("keytool failed: " + cmd);
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	// ---- request and reply helpers for the services ----

	static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Last path segment, e.g. "/wan/getjobinfo" gives "getjobinfo". */
	static String lastSegment(HttpExchange ex) {
		String p = ex.getRequestURI().getPath();
		return p.substring(p.lastIndexOf('/') + 1);
	}

	static Map<String, String> query(HttpExchange ex) {
		return parseForm(ex.getRequestURI().getRawQuery());
	}

	/** Parses "a=1&b=2" (URL-encoded, UTF-8). A null text gives an empty map. */
	static Map<String, String> parseForm(String text) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return m;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	/** The query parameters and, for a url-encoded form POST, the form fields. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> m = query(ex);
		m.putAll(parseForm(new String(body(ex), StandardCharsets.UTF_8)));
		return m;
	}

	/** One part of a multipart/form-data body. */
	static final class Part {
		String name;
		String filename;
		byte[] data;

		String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	static Map<String, Part> multipart(HttpExchange ex) throws IOException {
		Map<String, Part> parts = new LinkedHashMap<String, Part>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return parts;
		}
		String boundary = type.substring(b + "boundary=".length());
		int semi = boundary.indexOf(';');
		if (semi >= 0) {
			boundary = boundary.substring(0, semi);
		}
		boundary = boundary.replace("\"", "").trim();
		byte[] data = body(ex);
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(data, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(data, delim, start);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
			Part p = new Part();
			p.name = headerParam(head, "name");
			p.filename = headerParam(head, "filename");
			int end = next - 2; // CRLF before the next delimiter
			p.data = java.util.Arrays.copyOfRange(data, headEnd + 4, Math.max(headEnd + 4, end));
			if (p.name != null) {
				parts.put(p.name, p);
			}
			pos = next;
		}
		return parts;
	}

	private static String headerParam(String head, String key) {
		String k = " " + key + "=\"";
		int i = head.indexOf(k);
		if (i < 0) {
			k = ";" + key + "=\"";
			i = head.indexOf(k);
		}
		if (i < 0) {
			return null;
		}
		int s = i + k.length();
		int e = head.indexOf('"', s);
		return e < 0 ? null : head.substring(s, e);
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static void sendJson(HttpExchange ex, Object reply) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply));
	}

	static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		}
	}

	/** A map of key/value pairs in the order given, for building JSON replies. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
