/*
 * Callback contract for list requests. An implementation receives one status code from the
 * constants below, a message and a list typed by the caller.
 */
package com.lenovo.printworks.apis;

import java.util.List;

public interface OnO2OResultListener<T>{

	public static final int REQ_OK = 0; // 请求成功
	public static final int REQ_ERR_NETWORK = -1;// 网络错误
	public static final int REQ_ERR_AUTHCODE = 3;// 验证码错误
	public static final int REQ_ERR_DB = 4;      // 数据库错误
	
	 /**
     * 请求完成，返回结果的回调
     */
    public void onO2OResult(int errorCode, String message, List<T> list);
}
