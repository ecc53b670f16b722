/*
 * Fetches one page of merchants: the start and limit given at construction are posted as form
 * fields, and the JSON reply is parsed into a GetMerchantRespond kept in the public response
 * field. After RequestManager reports success, handleResponse passes the request itself to the
 * listener, which reads response from it. Failures go through the base error path to
 * onRequestError.
 */
package com.lenovo.printworks.netbase.business;

import com.lenovo.printworks.bean.Merchant;
import com.lenovo.printworks.netbase.BaseRequest;
import com.lenovo.printworks.netbase.FormPostRequest;
import com.lenovo.printworks.netbase.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMerchantListRequest extends FormPostRequest {
	
	private static String sUrl = "http://api.shop.example/api/data/getMerchantList";

	/**
	 * Sent as decimal strings, e.g. start 20 and limit 10 become start=20 and limit=10.
	 */
	public int start;
	public int limit;

	/**
	 * Null until parseRespond succeeds; it lives on the same instance the listener receives.
	 */
	public GetMerchantRespond response;

	public GetMerchantListRequest(int start, int limit, OnGetMerchantListListener requestListener) {
		super(requestListener);
		this.start = start;
		this.limit = limit;
	}
	@Override
	protected String getRequestUrl() {
		return sUrl;
	}

	@Override
	protected HttpEntity generateHttpEntity() {
		RequestParams params = new RequestParams();
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		return params.getEntity();
	}
	
	@Override
	protected boolean parseRespond(HttpResponse response) {
		if(response == null ){
			return false;
		}
		
		try {
			// Only reading the body can land in this catch and give -5. Malformed JSON does not,
			// because the constructor swallows JSONException and keeps its defaults.
			String respStr = EntityUtils.toString(response.getEntity(), "UTF-8");
			this.response = new GetMerchantRespond(respStr);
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
		// The cast holds because the constructor accepts only this listener type. After
		// clearRequestListener the listener is null and the callback is skipped.
		OnGetMerchantListListener listener = (OnGetMerchantListListener) this.getRequestListener();
		if (listener == null) {
			return;
		}

		listener.onBusinessListFetched(this);
	}

	/**
	 * A non-static inner class, so each instance keeps a reference to its enclosing request.
	 */
	public class GetMerchantRespond {
		public final int code;
		public final String detail;
		public final boolean success;
		public final int totalCount;
		public final List<Merchant> merchantList;

		public GetMerchantRespond(String jsonStr) {
			// These defaults remain when the string is null or is not a JSON object: code 0, empty
			// detail, success false, totalCount 0 and a null list.
			int code = 0;
			String detail = "";
			boolean success = false;
			int totalCount = 0;
			List<Merchant> merchantList = null;
			
			if(jsonStr != null) {
				JSONObject jsonObj;
				JSONArray items;
				JSONObject item;
				try {
					jsonObj = new JSONObject(jsonStr);
					code = jsonObj.optInt("code");
					detail = jsonObj.optString("detail");
					totalCount = jsonObj.optInt("totalCount");
					items = jsonObj.optJSONArray("items");
					// Once the top-level object parses, the list is non-null and stays empty when
					// items is missing or empty.
					merchantList = new ArrayList<Merchant>();
					if(items != null && items.length() > 0) {
						for(int index = 0; index < items.length(); index++) {
							// optJSONObject yields null for a non-object entry, and that null is
							// passed on to Merchant.parseJSON.
							item = items.optJSONObject(index);
							merchantList.add(Merchant.parseJSON(item));
						}
					}
					// success is only taken once all items were parsed
					success = jsonObj.optBoolean("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			this.code = code;
			this.detail = detail;
			this.success = success;
			this.totalCount = totalCount;
			this.merchantList = merchantList;
		}

	}
	
	/**
	 * Extends the base listener, so one implementation receives both the list callback and
	 * onRequestError.
	 */
	public interface OnGetMerchantListListener extends BaseRequest.OnRequestListener {
		void onBusinessListFetched(GetMerchantListRequest request);
	}

}
