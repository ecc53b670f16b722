/*
 * Reads a JSON object into two ids: customerId from a nested customer object and merchantId from
 * the top level.
 */
package com.lenovo.printworks.bean;

import org.json.JSONObject;

public class AddOn {

	public String customerId;
	public String merchantId;
	
	public static AddOn parseJSON(JSONObject jsonObject){
		AddOn addOn = new AddOn();
		JSONObject customerObject = jsonObject.optJSONObject("customer");
		
		// A missing customer object leaves customerId null. A missing merchant_id gives
		// optString's empty string instead.
		addOn.customerId = customerObject != null ? customerObject.optString("customer_id") : null;
		
		addOn.merchantId = jsonObject.optString("merchant_id");
		
		return addOn;
	}
}
