package com.lenovo.printworks.netbase.crm;

import android.util.Log;

import com.lenovo.printworks.netbase.BaseRequest;
import com.lenovo.printworks.netbase.JsonPostRequest;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * A CRM call: a JSON body posted to BaseUrl + getUrlInterface(), answered with a JSON reply
 * (see CrmBaseResp) that parseContent reads.
 */
public abstract class CrmBaseRequest extends JsonPostRequest {

	/**
	 * The one CRM base address. The system property vop.crm.url points it elsewhere, such as a
	 * server on this machine.
	 */
	private static String BaseUrl = System.getProperty("vop.crm.url", "http://crm.example/crm");

	public CrmBaseRequest(BaseRequest.OnRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return BaseUrl + this.getUrlInterface();
	}

	@Override
	protected boolean parseRespond(HttpResponse resp) {
		if (resp == null) {
			return false;
		}
		try {
			String content = EntityUtils.toString(resp.getEntity(), "UTF-8");
			Log.i("Crm", content);
			parseContent(content);
			return true;
		} catch (Exception e) {
			this.errorCode = -5;
			this.errorString = "Parse HttpRespond error !";
			e.printStackTrace();
			return false;
		}
	}

	abstract protected String getUrlInterface();

	abstract protected void parseContent(String content);
}
