/*
 * Sends the phone number, app version, device id, position and printer list to the CRM in one JSON
 * body. The reply is read as a plain CrmBaseResp. handleResponse then either passes the reply's
 * message on as an error or calls the listener's onSuccess.
 */
package com.lenovo.printworks.netbase.crm;

import android.content.Context;

import com.lenovo.printworks.bean.PrinterInfo;
import com.lenovo.printworks.netbase.BaseRequest;
import com.lenovo.printworks.utils.CrmUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the printers in use and where they are. A reply with success false goes to
 * onRequestError with the reply's message.
 */
public class PrinterInfoRequest extends CrmBaseRequest {

	public interface OnPrinterInfoRequestListener extends BaseRequest.OnRequestListener {
		void onSuccess();
	}

	/**
	 * Needed only to read or create the device id through CrmUtils.getMobileCode.
	 */
	private Context context;

	public String phoneNumber;
	public String appVersion;
	public double latitude;
	public double longitude;
	public List<PrinterInfo> printers = new ArrayList<PrinterInfo>();

	public CrmBaseResp resp;

	public PrinterInfoRequest(Context context, OnPrinterInfoRequestListener listener) {
		super(listener);
		this.context = context;
	}

	@Override
	protected JSONObject generateRequestJsonObject() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("mobile", phoneNumber);
			jo.put("appVersion", appVersion);
			jo.put("mobileCode", CrmUtils.getMobileCode(context));
			// Android's JSONObject rejects a NaN or infinite double with JSONException, so such a
			// coordinate makes this method return null.
			jo.put("latitude", latitude);
			jo.put("longitude", longitude);
			// An empty printers list still sends "printers": [].
			JSONArray ja = new JSONArray();
			for (PrinterInfo printer : printers) {
				ja.put(printer.convertToJsonObject());
			}
			jo.put("printers", ja);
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
		if (!resp.success) {
			// The reply's message becomes errorString before the base error path runs, so that
			// path reports the server's text, and onSuccess is not called.
			this.errorString = resp.message;
			handleRequestError();
			return;
		}
		OnPrinterInfoRequestListener l = (OnPrinterInfoRequestListener) this.getRequestListener();
		if (l == null) return;
		l.onSuccess();
	}

	@Override
	protected String getUrlInterface() {
		return "/printerInfo";
	}

	@Override
	public String toString() {
		// Rebuilds the request body, which also fetches the device id, and falls back to the
		// default text when building fails.
		JSONObject jo = generateRequestJsonObject();
		return jo == null ? super.toString() : jo.toString();
	}
}
