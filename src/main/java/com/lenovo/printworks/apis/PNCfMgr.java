/*
 * Sends phone-number verification requests and turns their replies into OnPNCfResultListener
 * calls. Each public method fills a request object and hands it to the shared RequestManager. Each
 * request gets a fresh inner wrapper that holds the caller's listener, so the manager keeps no
 * state between calls. A transport failure always reports REQ_ERR_NETWORK with the request's error
 * string. A completed reply is mapped from its response field to a status code.
 */
package com.lenovo.printworks.apis;

import com.lenovo.printworks.netbase.BaseRequest;
import com.lenovo.printworks.netbase.RequestManager;
import com.lenovo.printworks.netbase.vf.SendAuthCodeRequest;
import com.lenovo.printworks.netbase.vf.SmsVfBaseRequest;
import com.lenovo.printworks.netbase.vf.VerifyCodeRequest;

/**
 * 手机号码验证
 */
class PNCfMgr{

   
    /**
     * Returns at once; the outcome arrives later through the listener, via
     * SendAuthCodeResultListener.
     */
    public void reqAuthCode(String phoneNumber,OnPNCfResultListener listener){
    	SendAuthCodeRequest sendAuthCodeRequest = new SendAuthCodeRequest(new SendAuthCodeResultListener(listener));
    	sendAuthCodeRequest.phoneNumber = phoneNumber;
    	
    	RequestManager.getInstance().sendRequest(sendAuthCodeRequest);
    }
    
    /**
     * Sends the number and the code the user typed; VerifyCodeResultListener reports the outcome.
     */
    public void vfAuthCode(String phoneNumber,String authCode,OnPNCfResultListener listener){
    	VerifyCodeRequest verifyCodeRequest = new VerifyCodeRequest(new VerifyCodeResultListener(listener));
    	verifyCodeRequest.phoneNumber = phoneNumber;
    	verifyCodeRequest.authCode = authCode;
    	RequestManager.getInstance().sendRequest(verifyCodeRequest);
    }
    
    private class SendAuthCodeResultListener implements SendAuthCodeRequest.onSendAuthCodeListener{

    	private OnPNCfResultListener mResultListener;
    	
		public SendAuthCodeResultListener(OnPNCfResultListener mResultListener) {
			this.mResultListener = mResultListener;
		}

		@Override
		public void onRequestError(BaseRequest request) {
			// A null caller listener is accepted, and the result is then dropped.
			if(null != mResultListener){
				mResultListener.onPNCfResult(OnPNCfResultListener.REQ_ERR_NETWORK, request.errorString);
			}
			
		}

		@Override
		public void onSendAuthCode(SendAuthCodeRequest request) {
			// Starts from REQ_ERR_NETWORK, so any response not matched below is reported as a
			// network error. For example, a response of 5 gives -1.
			int errorCode = OnPNCfResultListener.REQ_ERR_NETWORK;
			// Success needs both the success flag and SVSC_OK. If the flag is false, the response
			// value alone picks the code. For example, response -1 gives REQ_ERR_PHONE_NUM (1) and
			// response 0 gives REQ_ERR_MMS (2). This expects respond to be set whenever the
			// callback runs.
			if(request.respond.success && request.respond.response == SmsVfBaseRequest.SVSC_OK){
				errorCode = OnPNCfResultListener.REQ_OK;
			} else if(request.respond.response  == -1){
				errorCode = OnPNCfResultListener.REQ_ERR_PHONE_NUM;
			} else if(request.respond.response  == 0){
				errorCode = OnPNCfResultListener.REQ_ERR_MMS;
			}
			
			// The server message is passed on whatever the code, failure included.
			String message = request.respond.message;
			
			if(mResultListener != null){
				mResultListener.onPNCfResult(errorCode, message);
			}
		}
    	
    	
    }
    
    private class VerifyCodeResultListener implements VerifyCodeRequest.OnVerifyCodeResultListener{
    	
    	private OnPNCfResultListener mResultListener;
    	
		public VerifyCodeResultListener(OnPNCfResultListener mResultListener) {
			this.mResultListener = mResultListener;
		}

		@Override
		public void onRequestError(BaseRequest request) {
			if(null != mResultListener){
				mResultListener.onPNCfResult(OnPNCfResultListener.REQ_ERR_NETWORK, request.errorString);
			}
		}

		@Override
		public void onVerifyCodeResult(VerifyCodeRequest request) {
			// Unlike the send path, the message stays null unless verification succeeds. Any
			// failure other than response -1 is reported as REQ_ERR_NETWORK.
			int errorCode = OnPNCfResultListener.REQ_ERR_NETWORK;
			String message = null;
			
			if(request.respond.success && request.respond.response == SmsVfBaseRequest.SVSC_OK){
				errorCode = OnPNCfResultListener.REQ_OK;
				message = request.respond.message;
			} else if(request.respond.response  == -1){
				// Response -1 means the phone-number code on the send path, but here it maps to
				// REQ_ERR_AUTHCODE (3).
				errorCode = OnPNCfResultListener.REQ_ERR_AUTHCODE;
			}
			
			if(mResultListener != null){
				mResultListener.onPNCfResult(errorCode, message);
			}
			
		}
    	
    }
}
