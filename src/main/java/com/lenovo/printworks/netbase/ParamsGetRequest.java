/*
 * Sends a request whose parameters, supplied by the subclass as a map, are encoded into the URL's
 * query string, then records the outcome in errorCode and errorString. The request uses the POST
 * method with no body. The client gets the same shared timeouts and connection limits as the form
 * request but no cookie context. A 200 status hands the response to parseRespond; other statuses
 * and exceptions fail with the shared negative codes.
 */
package com.lenovo.printworks.netbase;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class ParamsGetRequest extends BaseRequest {

	protected abstract String getRequestUrl();
	protected abstract Map<String, String> getParamsSet();
	protected abstract boolean parseRespond(HttpResponse response);

	public ParamsGetRequest(OnRequestListener requestListener) {
		super(requestListener);
	}
	
	@Override
	protected boolean doRequest() {
		String url = getRequestUrl();
		Map<String, String> keyValues = getParamsSet();
		// Only a null map is rejected with -3; an empty map is allowed and leaves the URL
		// unchanged.
		if(TextUtils.isEmpty(url) || keyValues == null){
			errorCode = -3;
			errorString = "requst baseUrl or request entity is empty .";
			return false;
		}

		// Parameters are appended to the URL as a query string
		StringBuilder requestString = new StringBuilder();
		for (Map.Entry<String, String> entry: keyValues.entrySet()){
			// The first pair gets '?' and each later one '&', e.g. {a=1, b=x y} becomes
			// ?a=1&b=x%20y. Pair order follows the map's iteration order.
			requestString.append(requestString.length() > 0 ? "&" : "?");
			// Uri.encode escapes keys and values, so an '&' or '=' inside them cannot split or
			// merge pairs.
			requestString.append(Uri.encode(entry.getKey())).append("=").append(Uri.encode(entry.getValue()));
		}
		url += requestString.toString();

		HttpPost httppost = new HttpPost(url);		

		final HttpParams httpParams = new BasicHttpParams();

		ConnManagerParams.setTimeout(httpParams, socketTimeout);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(maxConnections));
		// The total cap uses the fixed default, while the per-route cap follows the static
		// maxConnections field.
		ConnManagerParams.setMaxTotalConnections(httpParams, DEFAULT_MAX_CONNECTIONS);
		HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
		HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		HttpConnectionParams.setSocketBufferSize(httpParams, DEFAULT_SOCKET_BUFFER_SIZE);

		// A fresh client is created per call; its connection manager is shut down in finally on
		// every path.
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
		HttpResponse response = null;
		try {
			response = httpclient.execute(httppost);
			// errorCode holds the HTTP status once a response arrives, e.g. 500 with its reason
			// phrase in errorString.
			this.errorCode = response.getStatusLine().getStatusCode();

			if(this.errorCode == HttpStatus.SC_OK){
				this.errorString = "";				
				if(!parseRespond(response) ) return false;
			}else{
				this.errorString = response.getStatusLine().getReasonPhrase();
				return false;
			}

		}catch (ConnectTimeoutException e) {
			// -2 is a connect timeout; -1 is a refused connection or any other failure. The
			// generic catch must remain last.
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
