/*
 * Runs each request in its own AsyncTask and keeps it in a list until the task finishes or is
 * cancelled. In onPreExecute the task links itself to the request, then it calls doRequest in the
 * background. It then dispatches handleResponse or handleRequestError on the main thread, unless
 * the request was flagged canceled. AsyncTask expects execute to be called on the main thread, so
 * sendRequest should be called there too.
 */
package com.lenovo.printworks.netbase;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class RequestManager {
	/**
	 * Created lazily by the synchronized getInstance, so all callers share one manager.
	 */
	private static RequestManager gRequestManager;
	/**
	 * Guarded by the manager's lock. Entries are only added and removed, which keeps each
	 * in-flight request referenced.
	 */
	private List<BaseRequest> mRequests = new ArrayList<BaseRequest>();
	
	public static synchronized RequestManager getInstance() {
		if (gRequestManager == null) {
			gRequestManager = new RequestManager();
		}
		return gRequestManager;
	}
	
	private RequestManager() {
	}
	
	public void sendRequest(BaseRequest request) {
		if (request == null) {
			return;
		}
		synchronized (this) {
			mRequests.add(request);
		}
		new RequestTask(request).execute();
	}
	
	private void removeRequest(BaseRequest request) {
		synchronized (this) {
			mRequests.remove(request);
		}
	}
	
	class RequestTask extends AsyncTask<BaseRequest, String, Boolean> {
		private BaseRequest mRequest = null;
		
		public RequestTask(BaseRequest request) {
			mRequest = request;
		}
		
		@Override
		protected void onPreExecute () {
			mRequest.setExecTask(this);
			// Cancelling here means doInBackground is skipped and onCancelled removes the request
			// from the list.
			if (mRequest.isCanceled()) {
				this.cancel(false);
			}
		};

		@Override
		protected Boolean doInBackground(BaseRequest... args) {
			// Runs on a worker thread. The varargs are ignored because the request is held in the
			// field.
			return mRequest.doRequest();
		}

		@Override
		protected void onPostExecute (Boolean success) {
			super.onPostExecute(success); 
			removeRequest(mRequest);
			// Removal comes before this check, so a request flagged canceled is still dropped from
			// the list but gets neither callback.
			if (mRequest.isCanceled()) {
				return;
			}
			if (success) {
				mRequest.handleResponse();
			} else {
				mRequest.handleRequestError();
			}
		}
		
		@Override
		protected void onCancelled () {
			super.onCancelled();
			// Cancelled tasks do not reach onPostExecute, so the request must also be removed
			// here.
			removeRequest(mRequest);
		}
	}
}
