/*
 * Reports an app opening to the "/appOpen" interface: generateRequestJsonObject builds the JSON
 * body from phoneNumber, appVersion and a mobile code derived from the context, parseContent keeps
 * the answer in resp, and handleResponse hands this request to the listener. The public fields are
 * read only when the body is built, so set them first.
 */
package com.lenovo.printworks.netbase.crm;

import android.content.Context;

import com.lenovo.printworks.netbase.BaseRequest;
import com.lenovo.printworks.utils.CrmUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports that the app was opened.
 */
public class AppOpenRequest extends CrmBaseRequest {

	public interface OnAppOpenResultListener extends BaseRequest.OnRequestListener {
		void onAppOpenResult(AppOpenRequest request);
	}

	private Context context;

	public String phoneNumber;
	public String appVersion;

	public CrmBaseResp resp;

	public AppOpenRequest(Context context, OnAppOpenResultListener listener) {
		super(listener);
		this.context = context;
	}

	@Override
	protected JSONObject generateRequestJsonObject() {
		JSONObject jo = new JSONObject();
		try {
			// org.json removes a key that is put with a null value, so an unset phoneNumber or
			// appVersion leaves that key out of the body.
			jo.put("mobile", phoneNumber);
			jo.put("appVersion", appVersion);
			jo.put("mobileCode", CrmUtils.getMobileCode(context));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jo;
	}

	@Override
	protected void parseContent(String content) {
		this.resp = new CrmBaseResp(content);
	}

	@Override
	protected void handleResponse() {
		OnAppOpenResultListener l = (OnAppOpenResultListener) this.getRequestListener();
		if (l == null) return;
		l.onAppOpenResult(this);
	}

	@Override
	protected String getUrlInterface() {
		return "/appOpen";
	}
}
