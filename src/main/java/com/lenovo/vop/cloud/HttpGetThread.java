/*
 * Performs HTTP GETs with the Apache client. As a thread, it fetches one URL and reports the
 * outcome to a Handler. Its static helpers build cloud endpoint URLs, run a blocking GET and
 * return the raw response, or write a preview page to a file. run posts one Message whose what is
 * the type given to the constructor: arg1 is 1 with the UTF-8 body on success, or -1 with the
 * exception text on failure. Each call creates its own client, and run shuts down its connection
 * manager when done.
 */
package com.lenovo.vop.cloud;

import android.os.Handler;
import android.os.Message;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpGetThread extends Thread {
	String url;
	Handler handler;
	int msgType;
	public static final int MSG_TYPE_GET_PRINTER_INFO = 1;
	public static final int MSG_TYPE_GET_JOB_INFO = 2;
	public static final int MSG_TYPE_UPDATE_QRCODE = 3;
	public static final int MSG_TYPE_GET_HISTORY_INFO = 4;
	/**
	 * Shares the value 4 with MSG_TYPE_GET_HISTORY_INFO, so a receiver tells these two replies
	 * apart only by which Handler was passed in.
	 */
	public static final int MSG_TYPE_CANCEL_JOB = 4;
	
	public HttpGetThread(String url, Handler handler, int type) {
		this.url = url;
		this.handler = handler;
		this.msgType = type;
	}
	
	@Override
	public void run() {
		//声明HttpClient对象
        HttpClient client = new DefaultHttpClient();
        //请求超时
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
        try {
            //执行GET请求并收取返回的数据
        	HttpGet get = new HttpGet(url);
        	HttpResponse response = client.execute(get);
            
			// Any HTTP status counts as success here: a non-200 reply still sends arg1 1 with
			// whatever body came back.
			String response_String = EntityUtils.toString(response.getEntity(),"UTF-8");
			Message msg = new Message();
			msg.what = msgType;
			msg.arg1 = 1;
			msg.obj = response_String;
			handler.sendMessage(msg);
        }
        catch (Exception e)
        {
            // Failure uses the same what with arg1 -1, so receivers must check arg1 before reading
            // obj as a body. obj can be null when the exception has no message.
            e.printStackTrace();
            Message msg = new Message();
            msg.what = msgType;
            msg.arg1 = -1;	//连接失败
            msg.obj = e.getMessage();
            handler.sendMessage(msg);
        }
        finally
        {
            // Runs after the message is sent; on success the entity has already been read fully
            // into the string.
            client.getConnectionManager().shutdown();
        }
	}


	/**
	 * Blocking call that returns null when execution throws. The caller gets the raw response with
	 * its entity still unread.
	 */
	public static HttpResponse getCloudPrinterInfo(String baseUrl, String printerId) {
		HttpClient client = new DefaultHttpClient();
        //请求超时
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
        String url = baseUrl + "/getprinterinfo?id=" + printerId;
        HttpGet get = new HttpGet(url);
        try{
        	return client.execute(get);
        }catch(Exception e){
        	e.printStackTrace();
        }            
        return null;
	}
	
	/**
	 * Same pattern as getCloudPrinterInfo, with base URL and job id taken from a LastJobInfo; for
	 * jobid 42 the URL ends in /getjobinfo?jobid=42.
	 */
	public static HttpResponse getLastJobInfo(LastJobInfo lastPrinter) {
		HttpClient client = new DefaultHttpClient();
        //请求超时
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
        String url = lastPrinter.baseUrl + "/getjobinfo?jobid=" + lastPrinter.jobid;
        HttpGet get = new HttpGet(url);
        try{
        	return client.execute(get);
        }catch(Exception e){
        	e.printStackTrace();
        }            
        return null;
	}
	
	/**
	 * Asks the preview status endpoint about one job; returns null on any exception.
	 */
	public static HttpResponse getCloudPreviewPageCount(String baseUrl, String jobId){
		HttpClient client = new DefaultHttpClient();
        //请求超时
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
        String url = baseUrl + "/getpreviewsts?jobid=" + jobId;
        HttpGet get = new HttpGet(url);
        try{
        	return client.execute(get);
        }catch(Exception e){
        	e.printStackTrace();
        }            
        return null;
	}

	/**
	 * Returns true only when the reply is 200 and the entity was written to filePath. Any other
	 * status leaves fos null and returns false. For jobId 7 and pageNo 2 the URL ends in
	 * /getpreviewfile?jobid=7&pageno=2.
	 */
	public static boolean downFile(String baseUrl, String jobId, int pageNo, String filePath) { 
		String url = baseUrl + "/getpreviewfile?jobid=" + jobId + "&pageno=" + pageNo;
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
        try {  
        	HttpResponse response = httpclient.execute(httpget); 
    		
        	FileOutputStream fos=null;
        	if(response.getStatusLine().getStatusCode()==200){  
        		HttpEntity entity = response.getEntity();  
        		fos = new FileOutputStream(filePath);
        		try {
        			// The whole page is buffered in memory before writing. The inner finally
        			// closes the file even if the write throws; that IOException then reaches the
        			// catch below and the method returns false.
        			fos.write(EntityUtils.toByteArray(entity));  
        		} finally {
        			fos.close();
        		}
        		System.out.println("sucess!");  
        	}  
        	if(fos == null){
        		return false;
        	}
        	return true;
        	
        } catch (ClientProtocolException e) {  
        	e.printStackTrace();  
        } catch (IOException e) {  
        	e.printStackTrace();  
        } finally {
        	httpclient.getConnectionManager().shutdown();
        }
        
        return false; 
        
	}
}
