/*
 * Profile data for a user, kept in memory and Serializable but not a database table. parseJSON
 * reads a server JSON object and turns a JSON null in several text fields into an empty string.
 */
package com.lenovo.printworks.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfo implements Serializable{

	private static final long serialVersionUID = 3321815267372276231L;

	public static final String SEX_FEMALE = "0"; // 女
	public static final String SEX_MALE = "1"; // 男
	
	public int id;  // 用户id
	public String mobile; //电话
	public boolean mobileAuth; 
	public String mobileCode;
	public String userPic;
	public String email;
	public String nickName;
	public String realName; 
	public String address;
	public String regTime;
	public String activeTime;
	public String sex;
	public String birthDate;
	public String lenovoId;
	
	public static UserInfo parseJSON(JSONObject jsonObject){
		UserInfo userInfo = new UserInfo();
		
		userInfo.id = jsonObject.optInt("id");
		
		userInfo.mobile = jsonObject.optString("mobile");
		
		userInfo.mobileAuth = jsonObject.optBoolean("mobileAuth");
		
		// optString turns a JSON null into the text "null", so that text is mapped to "" here.
		// regTime, activeTime, lenovoId, mobileCode and userPic skip this step and can still hold
		// "null".
		userInfo.email = jsonObject.optString("email").equals("null") ? "":jsonObject.optString("email");
		
		userInfo.nickName = jsonObject.optString("nickName").equals("null") ? "":jsonObject.optString("nickName");
		
		userInfo.realName = jsonObject.optString("realName").equals("null")?"":jsonObject.optString("realName");
		
		userInfo.address = jsonObject.optString("address").equals("null") ? "":jsonObject.optString("address");
		
		userInfo.regTime = jsonObject.optString("regTime");
		
		userInfo.activeTime = jsonObject.optString("activeTime");
		String sex = jsonObject.optString("sex");
		// An empty value or "null" gives "". The character 女 gives SEX_FEMALE ("0"). Any other
		// non-empty value gives SEX_MALE ("1"), so "男" and "abc" both become "1".
		if(TextUtils.isEmpty(sex) || sex.equals("null")){
			sex = "";
		} else{
			sex = "女".equals(sex)?UserInfo.SEX_FEMALE:UserInfo.SEX_MALE;
		}

		userInfo.sex = sex;
		
		userInfo.birthDate = jsonObject.optString("birthDate").equals("null") ?  "":jsonObject.optString("birthDate");
		
		userInfo.lenovoId = jsonObject.optString("lenovoId");
		
		userInfo.mobileCode = jsonObject.optString("mobileCode");
		
		userInfo.userPic = jsonObject.optString("userPic");
		
		
		return userInfo;
	}
}
