/*
 * Reports one print's outcome to the "/appPrint" interface: generateRequestJsonObject copies the
 * public fields, plus a mobile code derived from the context, into the JSON body, parseContent
 * keeps the answer in resp, and handleResponse hands this request to the listener. The fields are
 * read only when the body is built, so fill them first.
 */
package com.lenovo.printworks.netbase.crm;

import android.content.Context;

import com.lenovo.printworks.netbase.BaseRequest;
import com.lenovo.printworks.utils.CrmUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports one finished print.
 */
public class AppPrintRequest extends CrmBaseRequest {

	public interface OnAppPrintResultListener extends BaseRequest.OnRequestListener {
		void onAppPrintResult(AppPrintRequest request);
	}

	private Context context;

	public String phoneNumber;
	public String appVersion;
	public String printDocType;
	public String printerModel;
	public String printerName;
	public String printerType;
	public int printPages;
	public int copies;
	public boolean isSuccess;
	public String reason;

	public CrmBaseResp resp;

	public AppPrintRequest(Context context, OnAppPrintResultListener listener) {
		super(listener);
		this.context = context;
	}

	@Override
	protected JSONObject generateRequestJsonObject() {
		JSONObject jo = new JSONObject();
		try {
			// String fields left null drop their key from the body, since org.json removes a key
			// put with null. printPages, copies and isSuccess are sent even when unset, as 0, 0
			// and false.
			jo.put("mobile", phoneNumber);
			jo.put("appVersion", appVersion);
			jo.put("mobileCode", CrmUtils.getMobileCode(context));
			jo.put("printDocType", printDocType);
			jo.put("printerModel", printerModel);
			jo.put("printerName", printerName);
			jo.put("printerType", printerType);
			jo.put("printPages", printPages);
			jo.put("copies", copies);
			jo.put("isSuccess", isSuccess);
			jo.put("reason", reason);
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
		OnAppPrintResultListener l = (OnAppPrintResultListener) this.getRequestListener();
		if (l == null) return;
		l.onAppPrintResult(this);
	}

	@Override
	protected String getUrlInterface() {
		return "/appPrint";
	}
}
