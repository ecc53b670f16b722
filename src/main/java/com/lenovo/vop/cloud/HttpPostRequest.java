/*
 * Base for POST requests: subclasses supply the URL, the request body and the response parser.
 * doRequest sends the POST and turns the outcome into a boolean plus the errorCode and errorString
 * from BaseRequest. Negative codes mark local failures and positive codes are HTTP statuses.
 * doRequest keeps the client and response in fields so shutdownHttpClient can later drain the
 * entity and close connections.
 */
package com.lenovo.vop.cloud;

import android.util.Log;

import com.lenovo.printworks.netbase.BaseRequest;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * Post请求的基类
 */
public abstract class HttpPostRequest extends BaseRequest {

	protected HttpClient httpclient;
	protected HttpResponse respond = null;
	
	//构造函数
	public HttpPostRequest(OnRequestListener listener) {
		super(listener);
	}

	//发送post请求，生成http向请求entity
	protected abstract HttpEntity generateHttpEntity();
	protected abstract String getRequestUrl();
	
	@Override
	protected boolean doRequest()
	{
		boolean ret = true;
		
		//get request url
		String baseUrl = this.getRequestUrl();
		
		//post request with url
		HttpPost request = new HttpPost(baseUrl);
		
		//get request's Entity
		HttpEntity entity = this.generateHttpEntity();
		// A missing entity ends the request with errorCode -3 before any client is created.
		if(null == entity){
			ret = false;
			this.errorCode = -3;
			this.errorString = "requst baseUrl or request entity is empty .";
			return ret;
		}
		
		request.setEntity(entity);
		
		httpclient = new DefaultHttpClient();

		try {
			respond = httpclient.execute(request);

			//parse respond
			this.errorCode = respond.getStatusLine().getStatusCode();
			
			if (this.errorCode == HttpStatus.SC_OK){
				this.errorString ="";
				ret = this.parseRespond(respond);
			} else {
				this.errorString = respond.getStatusLine().getReasonPhrase();
				ret = false;
			}
			
			
		} catch (ConnectTimeoutException e) {
			// Catches run from most specific to least: a connect timeout gives -2, and every other
			// failure gives -1 with its own message.
			this.errorCode = -2;
			this.errorString = "Connect host timeout";
			ret = false;
			e.printStackTrace();
		} catch (HttpHostConnectException e) {
			this.errorCode = -1;
			this.errorString = "Connect host failed";
			ret = false;
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			this.errorCode = -1;
			this.errorString = "File not found";
			ret = false;
			e.printStackTrace();
		} catch (Exception e) {
			this.errorCode = -1;
			this.errorString = "Network is unstable";
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Builds a throwaway default client only to borrow its params and scheme registry. It then
	 * returns a new client on a ThreadSafeClientConnManager, so one instance can serve requests
	 * from several threads.
	 */
	public static DefaultHttpClient getThreadSafeClient() {
		DefaultHttpClient client = new DefaultHttpClient();
	    ClientConnectionManager mgr = client.getConnectionManager();
	    HttpParams params = client.getParams();
		    client = new DefaultHttpClient(new ThreadSafeClientConnManager(params,mgr.getSchemeRegistry()
		    ), params);
	    return client;
	}

	public void shutdownHttpClient()
	{
	    // Draining the entity first releases its connection before the manager shuts down. Each
	    // step is skipped when its field is still null, as before any doRequest.
	    if(respond!=null && respond.getEntity()!=null)
	    {
	        try 
	        {
	            respond.getEntity().consumeContent();
	        } 
	        catch (IOException e) 
	        {
	            e.printStackTrace();
	        }
	    }

	    if(httpclient != null)
	    {
	    	Log.d("Marla", "httpclient shutdown!");
	        httpclient.getConnectionManager().shutdown();
	    }
	}
	
	protected abstract boolean parseRespond(HttpResponse respond);

}
