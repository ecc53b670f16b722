/*
 * Builds the form POST that asks the SMS verification service to send a code to one phone number,
 * then hands the finished request back to its listener. The caller sets phoneNumber first;
 * generateHttpEntity supplies the body, getUrlInterface the path and handleResponse the callback.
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

public class SendAuthCodeRequest extends SmsVfBaseRequest {

    public interface onSendAuthCodeListener extends BaseRequest.OnRequestListener {
        void onSendAuthCode(SendAuthCodeRequest sender);
    }

    /**
     * Read only when generateHttpEntity runs, so it must be set before the body is built.
     */
    public String phoneNumber;

    public SendAuthCodeRequest(onSendAuthCodeListener listener) {
        super(listener);
    }

    @Override
    protected HttpEntity generateHttpEntity() {
        HttpEntity entity = null;
        List<NameValuePair> nvpl = new ArrayList<NameValuePair>();
        nvpl.add(new BasicNameValuePair("phoneNum", phoneNumber));
        try{
            entity = new UrlEncodedFormEntity(nvpl, "UTF-8");
        }catch(UnsupportedEncodingException e){
            // -6 marks a body that could not be encoded, and the null return carries the same
            // failure.
            this.errorCode = -6;
            this.errorString = "encode form entitys failed .";
            e.printStackTrace();
            entity = null;
        }
        return entity;
    }

    @Override
    protected void handleResponse() {
        // The cast relies on the constructor accepting only onSendAuthCodeListener; a null
        // listener ends quietly.
        onSendAuthCodeListener l = (onSendAuthCodeListener)this.getRequestListener();
        if (l == null) return;
        l.onSendAuthCode(this);
    }

    @Override
    protected String getUrlInterface() {
        return "/mt_u1.php";
    }

}
