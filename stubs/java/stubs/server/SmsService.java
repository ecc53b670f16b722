/*
 * Plain stand-in for the SMS sign-in service at http://sms.vendor.example:8001/smsauth
 * (SendAuthCodeRequest, VerifyCodeRequest): mt_u1.php "sends" a six-digit code to a mobile number
 * (11 digits starting with 1; no text message leaves this machine) and authCode1.php accepts that
 * code once. Replies are {"response": "1"|"-1", "message": ..., "success": ...}. Each code sent is
 * printed to the console, as the text message the phone would show; tests read it through
 * lastCode(mobile).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class SmsService {

	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	private SmsService() {
	}

	/** The code last sent to a mobile number and not yet used, or null. */
	public static synchronized String lastCode(String mobile) {
		return codes.get(mobile);
	}

	static void handle(HttpExchange ex) throws IOException {
		String name = StubServer.lastSegment(ex);
		Map<String, String> form = StubServer.params(ex);
		String phone = form.get("phoneNum");
		Map<String, Object> reply;
		synchronized (SmsService.class) {
			if (name.equals("mt_u1.php")) {
				if (phone == null || !phone.matches("1\\d{10}")) {
					reply = reply(-1, "Invalid phone number");
				} else {
					codes.put(phone, String.format("%06d", random.nextInt(1000000)));
					System.out.println("SMS to " + phone + ": your VOP sign-in code is " + codes.get(phone));
					reply = reply(1, "Code sent");
				}
			} else if (name.equals("authCode1.php")) {
				String code = phone == null ? null : codes.get(phone);
				if (code != null && code.equals(form.get("authCode"))) {
					codes.remove(phone);
					reply = reply(1, "Verified");
				} else {
					reply = reply(-1, "Wrong code");
				}
			} else {
				reply = null;
			}
		}
		if (reply == null) {
			StubServer.send(ex, 404, "text/plain", "not found");
		} else {
			StubServer.sendJson(ex, reply);
		}
	}

	private static Map<String, Object> reply(int response, String message) {
		return StubServer.obj("response", String.valueOf(response), "message", message, "success", response == 1);
	}
}
