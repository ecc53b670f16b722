/*
 * Builds an alert dialog on top of VOPDialog. The constructor inflates the alert layout and looks
 * up the content text, the two buttons and the row that holds them; the setters then fill those
 * views in. Each button setter makes its button and the row visible when it is given text or a
 * listener. It also wires a click that dismisses the dialog and then calls the listener with which
 * 0. The nested Builder collects icon, title, content and button values and applies them in one
 * pass in build().
 */
package com.lenovo.vop.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.vop.R;

public class AlertVopDialog extends VOPDialog {
	
	TextView content;
	Button positiveBtn, negativeBtn;
	LinearLayout btnLayout;

    public AlertVopDialog(Context context) {
        super(context);
        
        // The layout must be set before the findViewById lookups below, or they would return
        // nothing.
        setContentView(R.layout.dialog_alert_layout);
        
        this.content = (TextView) findViewById(R.id.alert_content);
        this.positiveBtn = (Button) findViewById(R.id.alert_positive_btn);
        this.negativeBtn = (Button) findViewById(R.id.alert_negative_btn);
        
        this.btnLayout = (LinearLayout) findViewById(R.id.alert_btn_layout);
    }

	public void setPositiveListener(int resId, final DialogInterface.OnClickListener listener) {
		setPositiveListener(getContext().getResources().getString(resId), listener);
	}
	
    public void setPositiveListener(String str, final DialogInterface.OnClickListener listener) {
    	// Visibility is only ever set to VISIBLE here. With empty or null text and a null
    	// listener, the button keeps whatever visibility the layout gave it.
    	if(listener != null || !TextUtils.isEmpty(str)) {
    		this.btnLayout.setVisibility(View.VISIBLE);
    		this.positiveBtn.setVisibility(View.VISIBLE);
    	}
    	this.positiveBtn.setText(str);
    	// Each call replaces the previous click handler. The dialog is dismissed first, then the
    	// listener receives this dialog and which 0; with a null listener the click only closes
    	// the dialog.
    	this.positiveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if(listener != null) {
					listener.onClick(AlertVopDialog.this, 0);
				}
			}
		});
    }

	public void setNegativeListener(int resId, final DialogInterface.OnClickListener listener) {
		setNegativeListener(getContext().getResources().getString(resId), listener);
	}
	
    public void setNegativeListener(String str, final DialogInterface.OnClickListener listener) {
    	if(listener != null || !TextUtils.isEmpty(str)) {
    		this.btnLayout.setVisibility(View.VISIBLE);
    		this.negativeBtn.setVisibility(View.VISIBLE);
    	}
    	this.negativeBtn.setText(str);
    	this.negativeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if(listener != null) {
					// The negative button also reports which 0, so a listener shared by both
					// buttons cannot tell them apart by that argument.
					listener.onClick(AlertVopDialog.this, 0);
				}
			}
		});
    }

	public void setContent(String str) {
		this.content.setText(str);
	}
	
	public void setIcon(int resId) {
		// The icon is drawn to the left of the content text. A resId of 0 clears any left
		// drawable, which is what build() passes when the Builder's setIcon was never called.
		this.content.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}
	
	/**
	 * Holds dialog settings until build(). String resources are resolved immediately with the
	 * builder's context, so that context must be valid when the int setters are called.
	 */
	public static class Builder {
		Context context;
		int iconResId;
		String title;
		String content;
		String posText;
		String negativeText;
		DialogInterface.OnClickListener poslistener;
		DialogInterface.OnClickListener negativelistener;
		
		public Builder(Context context) {
			this.context = context; 
		}
		
		public Builder setIcon(int iconResId) {
			this.iconResId = iconResId;
			return this;
		}

		public Builder setTitle(int titleResId) {
			return setTitle(context.getResources().getString(titleResId));
		}
		
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContent(int contentResId) {
			return setContent(context.getResources().getString(contentResId));
		}
		
		public Builder setContent(String content) {
			this.content = content;
			return this;
		}
		
		/**
		 * Arguments are listener first, then text, which is the reverse of the dialog's own
		 * setPositiveListener.
		 */
		public Builder setPositiveButton(DialogInterface.OnClickListener poslistener, String posText) {
			this.poslistener = poslistener;
			this.posText = posText;
			return this;
		}

		public Builder setNegativeButton(DialogInterface.OnClickListener negativelistener, String negativeText) {
			this.negativelistener = negativelistener;
			this.negativeText = negativeText;
			return this;
		}
		
		/**
		 * The content, icon and title are applied before the buttons. Unset button fields pass
		 * null text and a null listener, which leaves that button's visibility as the layout
		 * defines it.
		 */
		public AlertVopDialog build() {
		    AlertVopDialog dialog = new AlertVopDialog(context);
		    dialog.setContent(content);
		    dialog.setIcon(iconResId);
		    dialog.setTitle(title);
		    dialog.setPositiveListener(posText, poslistener);
		    dialog.setNegativeListener(negativeText, negativelistener);
		    return dialog;
		}
	}
}
