/*
 * A merchant record that serves both as a DbUtils table row and as a Serializable object.
 * parseJSON fills it from a server JSON object whose keys all carry a merchant_ prefix.
 */
package com.lenovo.printworks.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

import java.io.Serializable;

import org.json.JSONObject;

@Table(name = "Merchant")
public class Merchant implements Serializable { 

	private static final long serialVersionUID = -3165741424957505797L;

	/**
	 * This is the local primary key. parseJSON leaves it at 0, and the server id goes into mid.
	 */
	@Id
	public int id;
	 
	/**
	 * 商家id
	 */
	@Column(column = "mid")
	@Unique
	public int mid;
	
	/**
	 * 商家编号
	 */
	@Column(column = "code")
	public int code;
	
	/**
	 * 商家名
	 */
	@Column(column = "name")
	public String name;
	
	/**
	 * 邮箱
	 */
	@Column(column = "email")
	public String email;
	
	/**
	 * 商家头像
	 */
	@Column(column = "image")
	public String image;
	
	/**
	 * 商家电话（用于展示）
	 */
	@Column(column = "phone")
	public String phone;
	
	/**
	 * 省份
	 */
	@Column(column = "province")
	public String province;
	
	/**
	 * 城市
	 */
	@Column(column = "city")
	public String city;
	
	/**
	 * 县
	 */
	@Column(column = "district")
	public String district;
	
	/**
	 * 地址
	 */
	@Column(column = "address")
	public String address;
	
	/**
	 * 经度
	 */
	@Column(column = "longitude")
	public double longitude;
	
	/**
	 * 维度
	 */
	@Column(column = "latitude")
	public double latitude;
	
	/**
	 * 联系人
	 */
	@Column(column = "contactName")
	public String contactName;
	
	/**
	 * 联系人电话
	 */
	@Column(column = "contactPhone")
	public String contactPhone;
	
	/**
	 * 描述
	 */
	@Column(column = "desc")
	public String desc;
	
	
	/**
	 * Uses opt getters only, so missing keys never throw. Missing ints become 0, strings become ""
	 * and doubles become NaN. For example, {"merchant_id":12} gives mid 12, name "" and longitude
	 * NaN.
	 */
	public static Merchant parseJSON(JSONObject jsonObject){
		Merchant merchant = new Merchant();
		// A missing merchant_id gives 0. Because mid is unique, only one row can hold that value.
		merchant.mid = jsonObject.optInt("merchant_id");
		merchant.code = jsonObject.optInt("merchant_code");
		merchant.name = jsonObject.optString("merchant_name");
		merchant.email = jsonObject.optString("merchant_email");
		merchant.image = jsonObject.optString("merchant_image");
		merchant.phone = jsonObject.optString("merchant_phone");
		merchant.province = jsonObject.optString("merchant_province");
		merchant.city = jsonObject.optString("merchant_city");
		merchant.district = jsonObject.optString("merchant_district");
		merchant.address = jsonObject.optString("merchant_address");
		// A missing or non-numeric coordinate becomes NaN, not 0.
		merchant.longitude = jsonObject.optDouble("merchant_longitude");
		merchant.latitude = jsonObject.optDouble("merchant_latitude");
		merchant.contactName = jsonObject.optString("merchant_contact_name");
		merchant.contactPhone = jsonObject.optString("merchant_contact_phone");
		merchant.desc = jsonObject.optString("merchant_desc");
		
		return merchant;
		
	}
	
}
