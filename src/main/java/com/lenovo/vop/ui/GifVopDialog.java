/*
 * Shows a dialog that plays a list of GIF resources in a GifMovieView, either stepping through
 * them automatically or letting the user page with left and right arrows. getDialog keeps one
 * static instance, and onDismiss clears it. The checkbox listener sets mLoop, which onComplete
 * reads to decide whether finishing a GIF moves on to the next one, wrapping to the first. setData
 * loads the list, and onClick and onComplete move mCurrentIndex through it via setGif. Callers add
 * optional positive and negative buttons, a message and a dismiss listener before showing.
 */
package com.lenovo.vop.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lenovo.vop.R;

import java.util.ArrayList;
import java.util.List;

public class GifVopDialog extends VOPDialog implements View.OnClickListener,
		GifMovieView.OnPlayListener , DialogInterface.OnDismissListener {
	
	
	/**
	 * Most recently created instance; set by getDialog and cleared only by that same instance's
	 * onDismiss.
	 */
	private static GifVopDialog dialog;
	private GifMovieView mGifView;

	private Button mLeft;
	private Button mRight;
	private CheckBox mBox;
	private List<Integer> mGifList = new ArrayList<Integer>();
	private int mIndex;
	private int mTime;
	private int mCurrentIndex;
	private boolean mLoop = true;
	private DialogInterface.OnDismissListener dismissListener;
	private ViewGroup mBtnControlLayout;
	private ViewGroup mBtnActionLayout;
	private Button positiveBtn;
	private Button negativeBtn;
	private TextView messageText;


	
	/**
	 * Dismisses a still-showing previous instance before creating the new one, so at most one
	 * dialog from this factory is on screen at a time.
	 */
	public static GifVopDialog getDialog (Context context){
		if(dialog!=null && dialog.isShowing() ){
			dialog.dismiss();
		}
		dialog = new GifVopDialog(context);
		return dialog;
	}

	private GifVopDialog(Context context) {
		super(context);
		setContentView(R.layout.gif_layout);
		setCanceledOnTouchOutside(false);
		initView();
		// Uses super because the override below only stores the caller's listener; registering the
		// dialog itself is what lets onDismiss clear the static reference and then forward the
		// event.
		super.setOnDismissListener(this);
	}

	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	private void initView() {
		
		mGifView = (GifMovieView)findViewById(R.id.gif_view);
		mGifView.setRecyclePlay(false);
		mGifView.setOnPlayListener(this);
		
		mLeft = (Button)findViewById(R.id.left);
		mLeft.setOnClickListener(this);
		mRight = (Button)findViewById(R.id.right);
		mRight.setOnClickListener(this);
		
		mBox = (CheckBox)findViewById(R.id.center);
		mBox.setOnCheckedChangeListener(mChangeListener);
		// Copies the checkbox's starting state, since the change listener fires only on later
		// toggles.
		mLoop = mBox.isChecked();
		
		mLeft.setVisibility(View.INVISIBLE);
		mRight.setVisibility(View.INVISIBLE);
		
		positiveBtn = (Button) findViewById(R.id.positive_btn);
		negativeBtn = (Button) findViewById(R.id.negative_btn);
		
		mBtnControlLayout = (ViewGroup) findViewById(R.id.btn_control_layout);
		mBtnActionLayout = (ViewGroup) findViewById(R.id.btn_action_layout);
		
		messageText = (TextView) findViewById(R.id.gif_message);
	}
	

	private CompoundButton.OnCheckedChangeListener mChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checked means automatic advance in onComplete with the arrows hidden; unchecked
			// shows the arrows for manual paging, and the view receives the opposite flag through
			// setRecyclePlay.
			mLoop = isChecked;
			mGifView.setRecyclePlay(!isChecked);
			if(isChecked){
                mLeft.setVisibility(View.INVISIBLE);
                mRight.setVisibility(View.INVISIBLE);
			}else{
                mLeft.setVisibility(View.VISIBLE);
                mRight.setVisibility(View.VISIBLE);
			}
		}
	};
	
	public void setData(List<Integer> data){
		mGifList=data;
		// An empty list loads nothing and hides the controls; a single item is loaded and the
		// controls are also hidden, because there is nothing to page to.
		if(mGifList.size()>0)
		 setGif(0);
		if(data.size()<=1)
			mBtnControlLayout.setVisibility(View.GONE);
		else
			mBtnControlLayout.setVisibility(View.VISIBLE);
	}
	
	public void setAlertMessage(int messageRes) {
		setAlertMessage(getContext().getString(messageRes));
	}

	public void setAlertMessage(String message) {
		if (TextUtils.isEmpty(message)) {
			messageText.setVisibility(View.GONE);
		} else {
			messageText.setVisibility(View.VISIBLE);
			messageText.setText(message);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left:
			mCurrentIndex--;
			// Clamps at the first item: pressing left at index 0 keeps 0 and reloads the first
			// GIF.
			if(mCurrentIndex<=0){
				mCurrentIndex=0;
			}
			setGif(mCurrentIndex);
			break;
		case R.id.right:
			mCurrentIndex++;
			// Clamps at the last item: with 3 GIFs, pressing right at index 2 stays at 2.
			if(mCurrentIndex>mGifList.size()-1){
				mCurrentIndex=mGifList.size()-1;
			}
			setGif(mCurrentIndex);
			break;
		}
		
	}
	
	private void setGif(int resIndex){
		mGifView.setMovieResource(mGifList.get(resIndex));
		mTime = mGifView.getMovieTime();
	}

	@Override
	public void onComplete() {
		if(mLoop){
			mCurrentIndex++;
			// Wraps instead of clamping: with 3 GIFs, finishing index 2 restarts at 0.
			if(mCurrentIndex>mGifList.size()-1){
				mCurrentIndex=0;
			}
			setGif(mCurrentIndex);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Identity check, so a late dismissal of an older instance does not clear the reference to
		// a newer one.
		if(GifVopDialog.dialog==this){
			GifVopDialog.dialog=null;
		}
		if(dismissListener!=null){
			// The caller's listener receives null rather than this dialog as its argument.
			dismissListener.onDismiss(null);
		}
	}
	
	public void setPositiveListener(int PositiveBtnRes,
			final DialogInterface.OnClickListener listener) {
		setPositiveListener(getContext().getResources().getString(PositiveBtnRes), listener);
	}
	
	public void setPositiveListener(String PositiveBtnRes,
			final DialogInterface.OnClickListener listener) {
		// Shows the button when either a listener or a label is given; with neither, visibility
		// stays as the layout set it.
		if (listener != null
				|| !TextUtils.isEmpty(PositiveBtnRes)) {
			mBtnActionLayout.setVisibility(View.VISIBLE);
			positiveBtn.setVisibility(View.VISIBLE);
		}
		positiveBtn.setText(PositiveBtnRes);
		positiveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses before calling the listener, which receives this dialog and 0 as the
				// button index; the negative button also passes 0.
				dismiss();
				if (listener != null) {
					listener.onClick(GifVopDialog.this, 0);
				}
			}
		});

	}
	
	public void setNegativeListener(int negativeBtnRes,
			final DialogInterface.OnClickListener listener) {
		setNegativeListener(getContext().getResources().getString(negativeBtnRes), listener);
	}
	
	public void setNegativeListener(String negativeBtnRes,
			final DialogInterface.OnClickListener listener) {
		if (listener != null
				|| !TextUtils.isEmpty(negativeBtnRes)) {
			mBtnActionLayout.setVisibility(View.VISIBLE);
			negativeBtn.setVisibility(View.VISIBLE);
		}
		negativeBtn.setText(negativeBtnRes);

		negativeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onClick(GifVopDialog.this, 0);
				}
			}
		});

	}
	
}
