/*
 * Callback contract for phone-number verification. PNCfMgr maps each server response onto one of
 * these codes and passes a message.
 */
package com.lenovo.printworks.apis;

public interface OnPNCfResultListener {
	public static final int REQ_OK = 0; // 请求成功
	public static final int REQ_ERR_NETWORK = -1;// 网络错误
	public static final int REQ_ERR_PHONE_NUM = 1;// 手机号码错误
	/**
	 * PNCfMgr reports this when a send-code response equals 0.
	 */
	public static final int REQ_ERR_MMS = 2;
	public static final int REQ_ERR_AUTHCODE = 3;// 验证码错误
	
	 /**
     * 请求完成，返回结果的回调
     */
    public void onPNCfResult(int errorCode, String message);
    
   
}
