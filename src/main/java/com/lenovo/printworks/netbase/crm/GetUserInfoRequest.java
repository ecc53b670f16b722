/*
 * Asks the CRM for the user behind phoneNumber and hands the request itself to the listener once a
 * reply is handled. parseContent turns the reply body into resp, a GetUserInfoResp, which the
 * listener reads from the request.
 */
package com.lenovo.printworks.netbase.crm;

import com.lenovo.printworks.bean.UserInfo;
import com.lenovo.printworks.netbase.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks a user up by mobile number. An unknown number is a reply with success false.
 */
public class GetUserInfoRequest extends CrmBaseRequest {

	public interface OnGetUserInfoResultListener extends BaseRequest.OnRequestListener {
		void onGetUserInfoResult(GetUserInfoRequest request);
	}

	public String phoneNumber;

	public GetUserInfoResp resp;

	public GetUserInfoRequest(OnGetUserInfoResultListener listener) {
		super(listener);
	}

	@Override
	protected JSONObject generateRequestJsonObject() {
		JSONObject jo = new JSONObject();
		try {
			// A null phoneNumber leaves "mobile" out of the body, since org.json's put drops a key
			// that is given null.
			jo.put("mobile", phoneNumber);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jo;
	}

	@Override
	protected void parseContent(String content) {
		this.resp = new GetUserInfoResp(content);
	}

	@Override
	protected void handleResponse() {
		// The cast holds because the constructor accepts only this listener type.
		OnGetUserInfoResultListener l = (OnGetUserInfoResultListener) this.getRequestListener();
		if (l == null) return;
		// Called whatever resp.success holds, so the listener has to check resp.success and
		// resp.user itself.
		l.onGetUserInfoResult(this);
	}

	@Override
	protected String getUrlInterface() {
		return "/getUserInfo";
	}

	/**
	 * The reply also holds the user as {"user": {...}}, read by UserInfo.parseJSON.
	 */
	public static class GetUserInfoResp extends CrmBaseResp {
		public final UserInfo user;

		public GetUserInfoResp(String respond) {
			super(respond);
			// user stays null for a failed reply or for one without a "user" object.
			UserInfo user = null;
			if (success) {
				try {
					JSONObject jo = new JSONObject(respond).optJSONObject("user");
					if (jo != null) {
						user = UserInfo.parseJSON(jo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			this.user = user;
		}
	}
}
