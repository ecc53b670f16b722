/*
 * Posts a JSON object supplied by the subclass as a UTF-8 body to the subclass's URL and records
 * the outcome in errorCode and errorString. It uses a default-configured client with neither the
 * shared cookie context nor the base timeout settings. A 200 status passes the response to
 * parseRespond; other statuses and exceptions fail with the same codes the other request types
 * use.
 */
package com.lenovo.printworks.netbase;

import android.text.TextUtils;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public abstract class JsonPostRequest extends BaseRequest {
	
	protected abstract String getRequestUrl();
	protected abstract boolean parseRespond(HttpResponse response);
	protected abstract JSONObject generateRequestJsonObject();
	
	public JsonPostRequest(OnRequestListener requestListener) {
		super(requestListener);
	}

	@Override
	protected boolean doRequest() {
		String baseUrl = getRequestUrl();
		
		JSONObject requestJsonObject = generateRequestJsonObject();

		if(TextUtils.isEmpty(baseUrl) || requestJsonObject == null){
			errorCode = -3;
			errorString = "requst baseUrl or request entity is empty .";
			return false;
		}
		
		// The object is serialized once here, so changes made to it afterwards are not sent.
		String reqData = requestJsonObject.toString();

		HttpPost httpPost = new HttpPost(baseUrl);
		Log.i("Tod", "Req Data : "+reqData);
		try {
			// Building the entity with an explicit charset declares an encoding exception; that
			// path reports -4 with the exception's message and sends nothing.
			StringEntity postBody = new StringEntity(reqData, "UTF-8");
			httpPost.setEntity(postBody);
			// The header marks the body as JSON; the entity itself only fixes the UTF-8 encoding.
			httpPost.setHeader("Content-Type", "application/json");
		}
		catch (Exception e) {
			e.printStackTrace();
			errorCode = -4;
			errorString = e.getLocalizedMessage();
			return false;
		}

		// A new client is created for each call and shut down in finally, even when execute
		// throws.
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = null;
		try {
			response = httpClient.execute(httpPost);
			// errorCode holds the HTTP status when a response arrives; on anything other than 200
			// the reason phrase becomes errorString.
			this.errorCode = response.getStatusLine().getStatusCode();

			if(this.errorCode == HttpStatus.SC_OK){
				this.errorString = "";				
				if(!parseRespond(response) ) return false;
			}else{
				this.errorString = response.getStatusLine().getReasonPhrase();
				return false;
			}
		}catch (ConnectTimeoutException e) {
			// -2 is a connect timeout; -1 covers refused connections and every other exception
			// caught below.
			this.errorCode = -2;
			this.errorString = "Connect host timeout";
			e.printStackTrace();
			return false;
		}catch(HttpHostConnectException e){
			this.errorCode = -1;
			this.errorString = "Connect host failed";
			e.printStackTrace();
			return false;
		}catch(Exception e){
			this.errorCode = -1;
			this.errorString = "Network is unstable";
			e.printStackTrace();
			return false;
		}finally{
			httpClient.getConnectionManager().shutdown();
		}
		return true;
	}
}
