/*
 * Holds the state every network request shares: the listener, the last error code and text, an
 * optional caller-supplied extra object, and a cancel flag that is forwarded to the task running
 * the request. Subclasses implement doRequest, which RequestManager runs on a background thread
 * and which returns success or failure. They also implement handleResponse, which RequestManager
 * calls on success; on failure it calls handleRequestError. The timeout and connection limits are
 * static, so changing one affects every request built afterwards.
 */
package com.lenovo.printworks.netbase;

public abstract class BaseRequest {
	
	protected static final int DEFAULT_MAX_CONNECTIONS = 10;
	protected static final int DEFAULT_SOCKET_TIMEOUT = 1000 * 30;
	protected static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
	protected static final int DEFAULT_CONNECTION_TIMEOUT = 15000;

	protected static int connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
	protected static int maxConnections = DEFAULT_MAX_CONNECTIONS;
	protected static int socketTimeout = DEFAULT_SOCKET_TIMEOUT;
	
	OnRequestListener mListener;
	public int errorCode = 0;
	public String errorString = "";
	private RequestManager.RequestTask mExecTask;
	private Object mExtra;
	private boolean mCanceled = false;
	
	public BaseRequest(OnRequestListener requestListener) {
		mListener = requestListener;	
	}
	
	public void clearRequestListener() {
		mListener = null;
	}
	
	public OnRequestListener getRequestListener() {
		return mListener;
	}
	
	/**
	 * The flag is set before the task is touched, so a request canceled before any task is
	 * attached is still caught by the check in RequestTask.onPreExecute.
	 */
	public void cancel() {
		mCanceled = true;
		if (mExecTask != null) {
			mExecTask.cancel(false);
		}
	}
	
	public boolean isCanceled() {
		return mCanceled;
	}
	
	void setExecTask(RequestManager.RequestTask task) {
		mExecTask = task;
	}
	
	public Object getExtra() {
		return mExtra;
	}

	public void setExtra(Object extra) {
		mExtra = extra;
	}

	protected abstract boolean doRequest();
	protected abstract void handleResponse();
	
	/**
	 * A null errorString is replaced before the listener sees it, so listeners always receive a
	 * non-null message.
	 */
	protected void handleRequestError() {
		if (mListener == null) {
			return;
		}
		
		if (errorString == null) {
			errorString = "Data Error";
		}			
		
		mListener.onRequestError(this);
	}
	
	public interface OnRequestListener {
		public void onRequestError(BaseRequest requestSelf);
	}
}
