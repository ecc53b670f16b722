/*
 * Base activity that shows a progress dialog only after a delay, so short operations that hide it
 * first never flash a dialog. Show requests post messages to a handler, and hiding removes any
 * pending ones and dismisses a dialog already shown. Hiding runs again from onStop and onDestroy.
 */
package com.lenovo.vop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.welberel.sdk.widget.MyProgressDialog;

public class VOPActivity extends FragmentActivity {

	private MyProgressDialog mProgressDialog;

	public boolean checkUserLogin() {
		return ((VOPApplication) getApplication()).isUserLogin();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		hideProgressDialog();
	}

	public void showProgressDialog() {
		// Message 1 shows the dialog with no text after 800 ms.
		mProgressDelayHandler.sendEmptyMessageDelayed(1, 800);
	}

	public void showProgressDialog(String message) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = message;
		mProgressDelayHandler.sendMessageDelayed(msg, 800);
	}

	public void hideProgressDialog() {
		// Removing both message kinds first cancels a show that has not fired yet; e.g. a hide 500
		// ms after showProgressDialog means no dialog ever appears.
		mProgressDelayHandler.removeMessages(1);
		mProgressDelayHandler.removeMessages(2);
		if (mProgressDialog == null)
			return;
		mProgressDialog.dismiss();
		mProgressDialog = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideProgressDialog();
	}

	public void showProgressDialogDirect(String message) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = message;
		// Skips the 800 ms delay but still goes through the handler's queue, so the dialog appears
		// once the current message has finished.
		mProgressDelayHandler.sendMessage(msg);
	}

	/**
	 * The handler is built with the activity, so dialogs are created and shown on that thread;
	 * both message kinds reuse one dialog until hideProgressDialog clears it.
	 */
	private Handler mProgressDelayHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				if (mProgressDialog == null) {
					mProgressDialog = new MyProgressDialog(VOPActivity.this);
				}
				mProgressDialog.show();
			} else if (msg.what == 2) {
				if (mProgressDialog == null) {
					mProgressDialog = new MyProgressDialog(VOPActivity.this);
				}
				mProgressDialog.setMessage(msg.obj.toString());
				mProgressDialog.show();
			}
			return true;
		}
	});
}
