/*
 * Stand-in for the CRM user service at http://crm.example/crm (com.lenovo.printworks.netbase.crm,
 * CrmManager), a working replacement: JSON posted to getUserInfo, updateUserInfo (creates the user
 * of a mobile number or updates the fields sent), uploadUserAvatar (kept and served back under
 * /crm/avatar/), appOpen and appPrint (statistics, kept), printerInfo (checked only). Every answer is
 * {"success": ..., "message": ...} computed from the users and reports it holds. Tests read what
 * it holds through user(), appOpens() and appPrints().
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class CrmService {

	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final String[] USER_FIELDS = { "nickName", "realName", "email", "address", "sex", "birthDate" };

	private static final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
	private static final Map<String, byte[]> avatars = new LinkedHashMap<String, byte[]>();
	private static final List<Map<String, Object>> appOpens = new ArrayList<Map<String, Object>>();
	private static final List<Map<String, Object>> appPrints = new ArrayList<Map<String, Object>>();
	private static int nextId = 1;

	private CrmService() {
	}

	/** The user kept for a mobile number (the JSON fields as sent back), or null. */
	public static synchronized Map<String, Object> user(String mobile) {
		Map<String, Object> u = users.get(mobile);
		return u == null ? null : new LinkedHashMap<String, Object>(u);
	}

	public static synchronized List<Map<String, Object>> appOpens() {
		return Collections.unmodifiableList(new ArrayList<Map<String, Object>>(appOpens));
	}

	public static synchronized List<Map<String, Object>> appPrints() {
		return Collections.unmodifiableList(new ArrayList<Map<String, Object>>(appPrints));
	}

	@SuppressWarnings("unchecked")
	static void handle(HttpExchange ex) throws IOException {
		String name = StubServer.lastSegment(ex);
		if (ex.getRequestURI().getPath().contains("/avatar/")) {
			avatar(ex, name);
			return;
		}
		Map<String, Object> req;
		try {
			req = StubServer.GSON.fromJson(new String(StubServer.body(ex), StandardCharsets.UTF_8), Map.class);
		} catch (RuntimeException e) {
			req = null;
		}
		if (req == null) {
			StubServer.sendJson(ex, fail("Request is not JSON"));
			return;
		}
		Map<String, Object> reply;
		synchronized (CrmService.class) {
			switch (name) {
				case "getUserInfo":
					reply = getUserInfo(req);
					break;
				case "updateUserInfo":
					reply = updateUserInfo(req);
					break;
				case "uploadUserAvatar":
					reply = uploadUserAvatar(req, ex.getRequestHeaders().getFirst("Host"));
					break;
				case "appOpen":
					appOpens.add(stamped(req));
					touch(str(req, "mobile"));
					reply = ok();
					break;
				case "appPrint":
					appPrints.add(stamped(req));
					reply = ok();
					break;
				case "printerInfo":
					Object printers = req.get("printers");
					if (!(printers instanceof List) || ((List<Object>) printers).isEmpty()) {
						reply = fail("No printer");
					} else {
						reply = ok();
					}
					break;
				default:
					StubServer.send(ex, 404, "text/plain", "not found");
					return;
			}
		}
		StubServer.sendJson(ex, reply);
	}

	private static Map<String, Object> getUserInfo(Map<String, Object> req) {
		Map<String, Object> u = users.get(str(req, "mobile"));
		if (u == null) {
			return fail("User not found");
		}
		Map<String, Object> reply = ok();
		reply.put("user", u);
		return reply;
	}

	private static Map<String, Object> updateUserInfo(Map<String, Object> req) {
		String mobile = str(req, "mobile");
		if (mobile == null || mobile.isEmpty()) {
			return fail("Mobile is required");
		}
		String email = str(req, "email");
		if (email != null && !email.isEmpty() && !EMAIL.matcher(email).matches()) {
			return fail("Invalid email");
		}
		String sex = str(req, "sex");
		if (sex != null && !sex.equals("女") && !sex.equals("男")) {
			return fail("Invalid sex");
		}
		Map<String, Object> u = users.get(mobile);
		if (u == null) {
			String now = now();
			u = new LinkedHashMap<String, Object>();
			u.put("id", nextId++);
			u.put("mobile", mobile);
			u.put("mobileAuth", true);
			u.put("mobileCode", str(req, "mobileCode") == null ? "" : str(req, "mobileCode"));
			u.put("userPic", "");
			for (String f : USER_FIELDS) {
				u.put(f, "");
			}
			u.put("regTime", now);
			u.put("activeTime", now);
			u.put("lenovoId", "");
			users.put(mobile, u);
		}
		for (String f : USER_FIELDS) {
			if (req.get(f) != null) {
				u.put(f, str(req, f));
			}
		}
		return ok();
	}

	private static Map<String, Object> uploadUserAvatar(Map<String, Object> req, String host) {
		String mobile = str(req, "mobile");
		Map<String, Object> u = users.get(mobile);
		if (u == null) {
			return fail("User not found");
		}
		byte[] data;
		try {
			data = Base64.getDecoder().decode(String.valueOf(req.get("fileData")));
		} catch (IllegalArgumentException e) {
			return fail("fileData is not base64");
		}
		if (data.length == 0) {
			return fail("Empty picture");
		}
		String type = "png".equals(str(req, "fileType")) ? "png" : "jpg";
		String file = mobile + "." + type;
		avatars.put(file, data);
		String url = "http://" + (host == null ? "crm.example" : host) + "/crm/avatar/" + file;
		u.put("userPic", url);
		Map<String, Object> reply = ok();
		reply.put("avatarUrl", url);
		return reply;
	}

	private static void avatar(HttpExchange ex, String file) throws IOException {
		byte[] data;
		synchronized (CrmService.class) {
			data = avatars.get(file);
		}
		if (data == null) {
			StubServer.send(ex, 404, "text/plain", "not found");
		} else {
			StubServer.send(ex, 200, file.endsWith(".png") ? "image/png" : "image/jpeg", data);
		}
	}

	private static void touch(String mobile) {
		Map<String, Object> u = mobile == null ? null : users.get(mobile);
		if (u != null) {
			u.put("activeTime", now());
		}
	}

	private static Map<String, Object> stamped(Map<String, Object> req) {
		Map<String, Object> r = new LinkedHashMap<String, Object>(req);
		r.put("receivedAt", now());
		return Collections.unmodifiableMap(r);
	}

	private static String str(Map<String, Object> req, String key) {
		Object v = req.get(key);
		return v == null ? null : String.valueOf(v);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static Map<String, Object> ok() {
		return StubServer.obj("success", true, "message", "");
	}

	private static Map<String, Object> fail(String message) {
		return StubServer.obj("success", false, "message", message);
	}
}
