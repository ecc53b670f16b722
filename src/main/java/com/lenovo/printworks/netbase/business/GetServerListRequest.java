/*
 * Fetches one page of service stations: start and limit from the constructor are posted as form
 * fields, and the JSON reply is parsed into a GetServerRespond stored in the public response
 * field. Once RequestManager reports success, handleResponse gives the request itself to the
 * listener, which reads response. Errors follow the base path to onRequestError.
 */
package com.lenovo.printworks.netbase.business;

import com.lenovo.printworks.bean.Server;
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

public class GetServerListRequest extends FormPostRequest {
	
	private static String sUrl = "http://api.shop.example/api/data/getServiceStationList";

	/**
	 * Posted as decimal strings, e.g. start 0 and limit 15 become start=0 and limit=15.
	 */
	public int start;
	public int limit;

	/**
	 * Remains null until parseRespond succeeds on this same instance.
	 */
	public GetServerRespond response;

	public GetServerListRequest(int start, int limit, OnGetServerListListener requestListener) {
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
			// Only a failure reading the body gives -5 here. Invalid JSON is absorbed by the
			// constructor, which then keeps its default values.
			String respStr = EntityUtils.toString(response.getEntity(), "UTF-8");
			this.response = new GetServerRespond(respStr);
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
		// The constructor accepts only this listener type, so the cast holds. A cleared listener
		// skips the callback.
		OnGetServerListListener listener = (OnGetServerListListener) this.getRequestListener();
		if (listener == null) {
			return;
		}

		listener.onServerListFetched(this);
	}

	/**
	 * A non-static inner class, so each instance holds a reference to the request that built it.
	 */
	public class GetServerRespond {
		public final int code;
		public final String detail;
		public final boolean success;
		public final int totalCount;
		public final List<Server> serverList;

		public GetServerRespond(String jsonStr) {
			// If the string is null or not a JSON object, these values stay: code 0, empty detail,
			// success false, totalCount 0 and serverList null.
			int code = 0;
			String detail = "";
			boolean success = false;
			int totalCount = 0;
			List<Server> serverList = null;
			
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
					// After the top-level object parses, the list is non-null, and it is empty
					// when items is absent or has no entries.
					serverList = new ArrayList<Server>();
					if(items != null && items.length() > 0) {
						for(int index = 0; index < items.length(); index++) {
							// A non-object entry gives null from optJSONObject, and that null is
							// still passed to Server.parseJSON.
							item = items.optJSONObject(index);
							serverList.add(Server.parseJSON(item));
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
			this.serverList = serverList;
		}

	}
	
	/**
	 * Extends the base listener, so implementers also handle onRequestError.
	 */
	public interface OnGetServerListListener extends BaseRequest.OnRequestListener {
		void onServerListFetched(GetServerListRequest request);
	}

}
