/*
 * Turns userAvatar into PNG or JPEG bytes, base64-encodes them and posts them with the phone
 * number and device id. The reply is read into UploadUserAvatarResp. The listener receives the
 * request itself and reads resp.avatarUrl and resp.success from it.
 */
package com.lenovo.printworks.netbase.crm;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.lenovo.printworks.netbase.BaseRequest;
import com.lenovo.printworks.utils.CrmUtils;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the user's picture, encoded as fileType ("png" or "jpg") and sent in base64. The reply
 * gives the picture's address as {"avatarUrl": "..."}.
 */
public class UploadUserAvatarRequest extends CrmBaseRequest {

	public interface OnUploadUserAvatarResult extends BaseRequest.OnRequestListener {
		void onUploadUserAvatarResult(UploadUserAvatarRequest request);
	}

	private Context context;

	public String phoneNumber;
	public String fileType;
	public Bitmap userAvatar;

	public UploadUserAvatarResp resp;

	public UploadUserAvatarRequest(Context context, OnUploadUserAvatarResult listener) {
		super(listener);
		this.context = context;
	}

	@Override
	protected JSONObject generateRequestJsonObject() {
		// Without a picture there is no body to send, so null is returned.
		if (userAvatar == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only the exact string "png" selects PNG. "jpg", null or any other value gives JPEG at
		// quality 100, a setting that PNG ignores because it is lossless.
		userAvatar.compress("png".equals(fileType) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
				100, out);
		JSONObject jo = new JSONObject();
		try {
			jo.put("mobile", phoneNumber);
			jo.put("mobileCode", CrmUtils.getMobileCode(context));
			// fileType goes out unchanged, so a null one leaves the key out while the data is
			// still JPEG.
			jo.put("fileType", fileType);
			// NO_WRAP keeps the base64 text on one line, with no line breaks inside the JSON
			// string.
			jo.put("fileData", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jo;
	}

	@Override
	protected void parseContent(String content) {
		this.resp = new UploadUserAvatarResp(content);
	}

	@Override
	protected void handleResponse() {
		OnUploadUserAvatarResult l = (OnUploadUserAvatarResult) this.getRequestListener();
		if (l == null) return;
		l.onUploadUserAvatarResult(this);
	}

	@Override
	protected String getUrlInterface() {
		return "/uploadUserAvatar";
	}

	public static class UploadUserAvatarResp extends CrmBaseResp {
		public final String avatarUrl;

		public UploadUserAvatarResp(String respond) {
			super(respond);
			String avatarUrl = "";
			try {
				// Read whatever success says. optString gives "" when the key is absent, and a
				// reply that is not JSON keeps "".
				avatarUrl = new JSONObject(respond).optString("avatarUrl");
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.avatarUrl = avatarUrl;
		}
	}
}
