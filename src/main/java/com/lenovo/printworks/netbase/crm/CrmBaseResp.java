package com.lenovo.printworks.netbase.crm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The common part of every CRM reply: {"success": true|false, "message": "..."}. A reply that is
 * not JSON gives success false.
 */
public class CrmBaseResp {
	public final boolean success;
	public final String message;

	public CrmBaseResp(String respond) {
		boolean success = false;
		String message = "";
		if (respond != null) {
			try {
				JSONObject jo = new JSONObject(respond);
				success = jo.optBoolean("success");
				message = jo.optString("message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		this.success = success;
		this.message = message;
	}
}
