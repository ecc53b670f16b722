/*
 * A service-station record that serves both as a DbUtils table row and as a Serializable object.
 * parseJSON fills it from server JSON keys prefixed service_station_, except user_id.
 */
package com.lenovo.printworks.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

import java.io.Serializable;

import org.json.JSONObject;

@Table(name = "Server")
public class Server implements Serializable {
	
	/**
	 * This is the local primary key. parseJSON leaves it at 0, and the server id goes into sid.
	 */
	@Id
	public int id;
	
	@Column(column = "sid")
	@Unique
	public int sid;
	
	@Column(column = "user_id")
	public int userId;

	@Column(column = "name")
	public String name;
	
	@Column(column = "province")
	public String province;

	@Column(column = "city")
	public String city;

	@Column(column = "address")
	public String address;

	@Column(column = "productLine")
	public String productLine;

	@Column(column = "phone")
	public String phone;

	@Column(column = "hours")
	public String hours;

	@Column(column = "remark")
	public String remark;

	@Column(column = "longitude")
	public double longitude;

	@Column(column = "latitude")
	public double latitude;

	@Column(column = "status")
	public int status;

	@Column(column = "timeCreate")
	public String timeCreate;
	
	/**
	 * Missing keys never throw: ints default to 0, strings to "" and doubles to NaN.
	 */
	public static Server parseJSON(JSONObject jsonObject){
		Server site = new Server();
		
		// sid is unique, so every parsed station that lacks this key gets the same value, 0.
		site.sid = jsonObject.optInt("service_station_id");
		
		site.userId = jsonObject.optInt("user_id");
		
		site.name = jsonObject.optString("service_station_name");
		
		site.province = jsonObject.optString("service_station_province");
		
		site.city = jsonObject.optString("service_station_city");
		
		site.address  = jsonObject.optString("service_station_address");
		
		site.productLine = jsonObject.optString("service_station_product_line");
		
		site.phone = jsonObject.optString("service_station_phone");
		
		site.hours = jsonObject.optString("service_station_hours");
		
		site.remark = jsonObject.optString("service_station_remark");
		
		// A missing coordinate gives NaN, which then flows into the longitude and latitude
		// columns.
		site.longitude = jsonObject.optDouble("service_station_longitude");
		
		site.latitude = jsonObject.optDouble("service_station_latitude");
		
		// A missing status reads as 0, the same as a status the server really sent as 0.
		site.status = jsonObject.optInt("service_station_status");
		
		// The creation time is kept as the raw server string, not parsed.
		site.timeCreate = jsonObject.optString("service_station_time_create");
		
		return site;
	}
	
	private static final long serialVersionUID = -6715638041960339685L;
}
