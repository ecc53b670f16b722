/*
 * Sends a form POST built by the subclass to the subclass's URL and records the outcome in
 * errorCode and errorString. doRequest asks for the URL and the entity and configures a fresh HTTP
 * client with the shared timeouts and connection limits. On HTTP 200 it hands the response to
 * parseRespond. The cookie store and context are static, so cookies set by one response are sent
 * with later requests from any subclass.
 */
package com.lenovo.printworks.netbase;

import android.text.TextUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public abstract class FormPostRequest extends BaseRequest {

	public static final int REQUEST_SUCCESS = 0;

	/**
	 * One store and one context shared by every instance, so session cookies persist between
	 * requests for the life of the process.
	 */
	static BasicCookieStore cookieStore = new BasicCookieStore();
	static HttpContext localContext = new BasicHttpContext();
	
	protected abstract String getRequestUrl();
	protected abstract HttpEntity generateHttpEntity();
	protected abstract boolean parseRespond(HttpResponse response);

	public FormPostRequest(OnRequestListener requestListener) {
		super(requestListener);
	}
	
	@Override
	protected boolean doRequest() {
		String baseUrl = getRequestUrl();
		
		HttpEntity entity = generateHttpEntity();

		// -3 marks a request that was never sent because the subclass supplied no URL or no body.
		if(TextUtils.isEmpty(baseUrl) || entity == null){
			errorCode = -3;
			errorString = "requst baseUrl or request entity is empty .";
			return false;
		}

		HttpPost httppost = new HttpPost(baseUrl);		
		httppost.setEntity(entity);

        // Rebinds the shared store into the shared context, so the execute call below reads and
        // saves cookies there.
        localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        
        final HttpParams httpParams = new BasicHttpParams();

        ConnManagerParams.setTimeout(httpParams, socketTimeout);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(maxConnections));
        // The total cap uses the fixed default, while the per-route cap uses the adjustable
        // maxConnections; with default values both are 10.
        ConnManagerParams.setMaxTotalConnections(httpParams, DEFAULT_MAX_CONNECTIONS);
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
        HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        HttpConnectionParams.setSocketBufferSize(httpParams, DEFAULT_SOCKET_BUFFER_SIZE);

		// A new client is built for each call, and its connection manager is shut down in finally,
		// so no connection outlives this method.
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
		HttpResponse response = null;
		try {
			response = httpclient.execute(httppost, localContext);
			// For any completed exchange errorCode holds the HTTP status, e.g. 404 with its reason
			// phrase in errorString. Negative codes are used only for local failures.
			this.errorCode = response.getStatusLine().getStatusCode();

			if(this.errorCode == HttpStatus.SC_OK){
				this.errorString = "";				
				// A 200 status still fails if parseRespond rejects the body, and parseRespond may
				// set its own error fields.
				if(!parseRespond(response) ) return false;
			}else{
				this.errorString = response.getStatusLine().getReasonPhrase();
				return false;
			}

		}catch (ConnectTimeoutException e) {
			// -2 means a connect timeout, and -1 means a refused connection or any other
			// exception. The specific catches must stay ahead of the generic Exception.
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
			httpclient.getConnectionManager().shutdown();
		}
		return true;
	}
}
