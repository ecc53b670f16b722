/*
 * Posts a user's profile, keyed by phone number and device id, to the CRM's update endpoint and
 * reports back through OnUploadUserInfoListener. The reply is kept as a plain CrmBaseResp in resp.
 */
package com.lenovo.printworks.netbase.crm;

import android.content.Context;

import com.lenovo.printworks.bean.UserInfo;
import com.lenovo.printworks.netbase.BaseRequest;
import com.lenovo.printworks.utils.CrmUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the user of a mobile number, or updates it. Fields left null are not sent, so the CRM
 * keeps what it has for them.
 */
public class UploadUserInfoRequest extends CrmBaseRequest {

	public interface OnUploadUserInfoListener extends BaseRequest.OnRequestListener {
		void onUploadUserSuccess(UploadUserInfoRequest request);
	}

	/**
	 * Only used to get the device id from CrmUtils.getMobileCode.
	 */
	private Context context;

	public String phoneNumber;
	public String appVersion;
	public String nickName;
	public String realName;
	public String email;
	public String addr;
	public String Sex;
	public String BirthDate;

	public CrmBaseResp resp;

	public UploadUserInfoRequest(Context context, OnUploadUserInfoListener listener) {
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
			jo.put("nickName", nickName);
			jo.put("realName", realName);
			jo.put("email", email);
			jo.put("address", addr);
			// The CRM keeps sex as "女"/"男", which UserInfo.parseJSON reads back as SEX_FEMALE/SEX_MALE.
			if (UserInfo.SEX_FEMALE.equals(Sex)) {
				jo.put("sex", "女");
			} else if (UserInfo.SEX_MALE.equals(Sex)) {
				jo.put("sex", "男");
			}
			// BirthDate is sent as the caller's string, with no formatting here.
			jo.put("birthDate", BirthDate);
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
		// The cast relies on the constructor taking only this listener type.
		OnUploadUserInfoListener l = (OnUploadUserInfoListener) this.getRequestListener();
		if (l == null) return;
		// onUploadUserSuccess runs whatever resp.success is, so the listener must check
		// request.resp.success to tell a refused update from a stored one.
		l.onUploadUserSuccess(this);
	}

	@Override
	protected String getUrlInterface() {
		return "/updateUserInfo";
	}
}
