/*
 * Result callback for report requests: 0 means success, and negative codes mark a bad phone
 * number, a network error or another failure.
 */
package com.lenovo.printworks.apis;

public interface OnCrmResultListener {
    public static final int REQ_OK = 0;
    public static final int REQ_ERR_PHONENUM = -1;
    public static final int REQ_ERR_NETWORK = -2;
    public static final int REQ_ERR_OTHER = -3;
    public void onCrmResult(int resultCode, String errString);
}
