package com.lenovo.printworks.apis;

import com.lenovo.printworks.bean.UserInfo;

public interface OnUserResultListener {
	 
    /**
     *  REQ_OK 无错误
     *  REQ_ERR_NETWORK 网络错误
     *  REQ_ERR_PHONENUM 电话号码错误
     *  REQ_ERR_OTHER 其他错误， 使用者参照message
     */
    public static final int REQ_OK = 0; // 请求成功
	/**
	 * These codes differ from the other listeners: -1 is a phone error here, and network is -2.
	 */
	public static final int REQ_ERR_PHONENUM = -1;// 手机号码错误
	public static final int REQ_ERR_NETWORK = -2;// 网络错误
	public static final int REQ_ERR_OTHER = -3;// 其他错误
	
	 /**
     * 请求完成，返回结果的回调
     */
    public void onUserResult(int errorCode, String message, UserInfo userInfo);
}
