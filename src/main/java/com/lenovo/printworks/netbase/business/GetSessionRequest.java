/*
 * Posts a fixed customer identifier as a form field and parses the reply into a GetSessionRespond
 * that may carry an AddOn. On HTTP 200 parseRespond fills the public response field, and
 * handleResponse then hands the request to the listener. Because it goes through the form-post
 * base, any cookies the reply sets land in the shared cookie store that later form requests send.
 */
package com.lenovo.printworks.netbase.business;

import com.lenovo.printworks.bean.AddOn;
import com.lenovo.printworks.netbase.BaseRequest;
import com.lenovo.printworks.netbase.FormPostRequest;
import com.lenovo.printworks.netbase.RequestParams;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSessionRequest extends FormPostRequest {
	
	private static String sUrl = "http://api.shop.example/api/common/saveCustomer";

	public GetSessionRespond response;

	public GetSessionRequest(OnGetSessionListener requestListener) {
		super(requestListener);
	}
	@Override
	protected String getRequestUrl() {
		return sUrl;
	}

	@Override
	protected HttpEntity generateHttpEntity() {
		// A constant, so every instance posts the same body, customer_id=105.
		int cid = 105;
		
		RequestParams params = new RequestParams();
		params.put("customer_id", String.valueOf(cid));
		return params.getEntity();
	}
	
	@Override
	protected boolean parseRespond(HttpResponse response) {
		if(response == null ){
			return false;
		}
		
		try {
			String respStr = EntityUtils.toString(response.getEntity(), "UTF-8");
			// Only a failure reading the body gives -5. Invalid JSON is absorbed inside the
			// constructor, which leaves the defaults in place.
			this.response = new GetSessionRespond(respStr);
		}catch(Exception e){
			this.errorCode = -5;
			this.errorString = "Parse HttpRespond error !";
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	@Override
	protected void handleResponse() {
		// The cast matches the only listener type the constructor accepts. A cleared listener
		// means no callback.
		OnGetSessionListener listener = (OnGetSessionListener) this.getRequestListener();
		if (listener == null) {
			return;
		}

		listener.onSessionFetched(this);
	}

	/**
	 * Non-static inner class; each instance refers back to its request.
	 */
	public class GetSessionRespond {
		public final int code;
		public final String detail;
		public final boolean success;
		public final int totalCount;
		public final AddOn addon;

		public GetSessionRespond(String jsonStr) {
			// These defaults stay when the string is null or not a JSON object, so addon is null
			// and success false.
			int code = 0;
			String detail = "";
			boolean success = false;
			int totalCount = 0;
			AddOn addon = null;
			
			if(jsonStr != null) {
				JSONObject jsonObj;
				JSONObject item;
				try {
					jsonObj = new JSONObject(jsonStr);
					code = jsonObj.optInt("code");
					detail = jsonObj.optString("detail");
					totalCount = jsonObj.optInt("totalCount");
					// optJSONObject returns null for a missing or non-object value, and the check
					// below then leaves addon null instead of parsing.
					item = jsonObj.optJSONObject("addon");
					if(item != null) {
						addon = AddOn.parseJSON(item);
					}
					// success is only taken once the addon was parsed
					success = jsonObj.optBoolean("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			this.code = code;
			this.detail = detail;
			this.success = success;
			this.totalCount = totalCount;
			this.addon = addon;
		}

	}
	
	/**
	 * Extends the base listener, so implementers receive both onSessionFetched and onRequestError.
	 */
	public interface OnGetSessionListener extends BaseRequest.OnRequestListener {
		void onSessionFetched(GetSessionRequest request);
	}

}
