/*
 * Printer status that can be stored as a DbUtils row and serialized. convertToJsonObject builds
 * the lowercase-keyed JSON form, which toString and the caller's logging both use.
 */
package com.lenovo.printworks.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PrinterInfo")
public class PrinterInfo implements Serializable {

	@Id public int id;
	@Column(column = "printerModel")
	public String printerModel; // 打印机型号
	@Column(column = "printerId")
	public String printerId; // 打印机ID
	@Column(column = "tonerId")
	public String tonerId; 
	@Column(column = "totalPrint")
	public int totalPrint; 
	/**
	 * This stays -1 unless the caller assigns a level.
	 */
	@Column(column = "inklevel")
	public int inklevel = -1; // 墨盒的状态
	@Column(column = "longitude")
	public double longitude; // 经度
	@Column(column = "latitude")
	public double latitude; // 纬度
	

	/**
	 * Writes five fields only; id, longitude and latitude are left out. A JSONException is caught
	 * and printed, so the object is still returned. In org.json, putting a null value removes the
	 * key, so a null printerId leaves printerid absent.
	 */
	public JSONObject convertToJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("printermodel", printerModel);
			jsonObject.put("printerid", printerId);
			jsonObject.put("tonerid", tonerId);
			jsonObject.put("totalprint", totalPrint);
			jsonObject.put("inklevel", inklevel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public String toString() {
		// Delegates to the JSON form, so string concatenation and logs print JSON.
		return convertToJsonObject().toString();
	}

	private static final long serialVersionUID = -2290766413466496148L;
}
