/*
 * Shared base for the SMS verification requests: it joins a fixed service address with each
 * subclass's path and turns the HTTP reply body into a SmsVerifyRespond stored in respond.
 */
package com.lenovo.printworks.netbase.vf;

import android.util.Log;

import com.lenovo.printworks.netbase.BaseRequest;
import com.lenovo.printworks.netbase.FormPostRequest;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public abstract class SmsVfBaseRequest extends FormPostRequest {

    private static String BaseUrl = "http://sms.vendor.example:8001/smsauth";

    public SmsVfBaseRequest(BaseRequest.OnRequestListener listener) {
        super(listener);
    }

    public static final int SVSC_OK = 1;

    public SmsVerifyRespond respond;

    @Override
    protected String getRequestUrl() {
        // A subclass returning "/mt_u1.php" makes the request go to the base address with that
        // path appended.
        return BaseUrl + this.getUrlInterface();
    }

    @Override
    protected boolean parseRespond(HttpResponse resp) {
        if (resp != null) {
            try{
                String content = EntityUtils.toString(resp.getEntity(), "UTF-8");
                Log.i("SmsVf", content);
                // Returns true even when the body is not valid JSON, since SmsVerifyRespond
                // swallows that error, so callers must check respond.success; a non-numeric
                // response field instead throws here and ends as error -5.
                this.respond = new SmsVerifyRespond(content);
                return true;
            }catch(Exception e) {
                this.errorCode = -5;
                this.errorString = "Parse HttpRespond error !";
                e.printStackTrace();
                return false;
            }
        }
        // A null response fails without setting errorCode.
        return false;
    }

    abstract protected String getUrlInterface();

}
