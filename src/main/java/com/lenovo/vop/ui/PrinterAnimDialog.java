/*
 * Shows a dialog that plays a video resource in a loop. getDialog keeps one static instance and
 * dismisses a visible previous one first. The video view stays hidden until the player is
 * prepared, restarts from the beginning on completion, and an error dismisses the dialog.
 * onDismiss forwards to the caller's listener and then stops playback; the static reference is
 * cleared only by release.
 */
package com.lenovo.vop.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.lenovo.vop.R;

public class PrinterAnimDialog extends VOPDialog implements DialogInterface.OnDismissListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	
	static PrinterAnimDialog dialog;
	DialogInterface.OnDismissListener dismissListener;
	VideoView mVideoView;
	
	public static PrinterAnimDialog getDialog(Context context){
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
		dialog =new PrinterAnimDialog(context);
		return dialog;
	}
	
	public static void release(){
		dialog =null;
	}
	
	private PrinterAnimDialog(Context context) {
		super(context);
		setContentView(R.layout.printer_anim_dialog);
		mVideoView = (VideoView)findViewById(R.id.video_view);
		mVideoView.setVisibility(View.INVISIBLE);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);
		// Registered via super because the override below stores the caller's listener for
		// onDismiss to forward.
		super.setOnDismissListener(this);
		
	}

	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}
	
	public void setVideoRes(int videoId){
		mVideoView.setVisibility(View.VISIBLE);
		// Builds an android.resource URI from the package name and the raw resource id.
		mVideoView.setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + videoId));  
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if(dismissListener!=null)
			dismissListener.onDismiss(dialog);
		mVideoView.pause();
		mVideoView.stopPlayback();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mVideoView.setVisibility(View.VISIBLE);
		mVideoView.start();	
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		dismiss();
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mVideoView.seekTo(0);
		mVideoView.start();	
	}

}
