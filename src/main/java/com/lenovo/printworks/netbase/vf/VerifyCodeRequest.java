/*
 * Posts a phone number and the code the user entered to the SMS verification service to check
 * them, then passes the request itself to its listener, which reads the outcome from respond. Both
 * fields must be set before generateHttpEntity builds the form body.
 */
package com.lenovo.printworks.netbase.vf;

import com.lenovo.printworks.netbase.BaseRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class VerifyCodeRequest extends SmsVfBaseRequest {

    public interface OnVerifyCodeResultListener extends BaseRequest.OnRequestListener {
        void onVerifyCodeResult(VerifyCodeRequest sender);
    }

    public String phoneNumber;
    public String authCode;

    public VerifyCodeRequest(OnVerifyCodeResultListener listener) {
        super(listener);
    }

    @Override
    protected HttpEntity generateHttpEntity() {
        HttpEntity entity = null;
        List<NameValuePair> nvpl = new ArrayList<NameValuePair>();
        nvpl.add(new BasicNameValuePair("phoneNum", phoneNumber));
        // Both fields go into one UTF-8 urlencoded form, phoneNum first and authCode second.
        nvpl.add(new BasicNameValuePair("authCode", authCode));
        try{
            entity = new UrlEncodedFormEntity(nvpl, "UTF-8");
        }catch(UnsupportedEncodingException e){
            // Same -6 code and null return as the send-code request.
            this.errorCode = -6;
            this.errorString = "encode form entitys failed .";
            e.printStackTrace();
            entity = null;
        }
        return entity;
    }

    @Override
    protected void handleResponse() {
        // The cast holds because the constructor takes only OnVerifyCodeResultListener; a null
        // listener ends quietly.
        OnVerifyCodeResultListener l = (OnVerifyCodeResultListener)this.getRequestListener();
        if (l == null) return;
        l.onVerifyCodeResult(this);
    }

    @Override
    protected String getUrlInterface() {
        return "/authCode1.php";
    }

}
