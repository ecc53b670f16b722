/*
 * Shows a titled single-choice list whose rows are TextViews built at run time, together with a
 * close button. setItems rebuilds the rows, giving each row its index as view id and this dialog
 * as its click handler. A row click dismisses the dialog, records that row as selected and reports
 * its index to the stored listener.
 */
package com.lenovo.vop.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.vop.R;

public class EditSelectDialog extends Dialog implements android.view.View.OnClickListener {
    
	private Context mContext;
    private TextView mTitle;
    private LinearLayout mContentLayout;
    private Button mButton;
    private DialogInterface.OnClickListener listener;
    TextView mSelectedItem;


    /**
     * This constructor sets no layout and leaves mTitle, mContentLayout and mContext null.
     * setTitle and setItems need the two-argument constructor.
     */
    public EditSelectDialog(Context context) {
      super(context);
    }

    public EditSelectDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        setContentView(R.layout.dialog_edit_select);
        this.mTitle = (TextView) findViewById(R.id.title);
        this.mContentLayout = (LinearLayout) findViewById(R.id.dialog_content);
        this.mButton = (Button) findViewById(R.id.close);
        this.mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
    }

    public void setTitle(String title) {
        this.mTitle.setText(title);
    }

    @Override
    public void setTitle(int titleResId) {
    	this.mTitle.setText(titleResId);
    }

    public void setItems(String[] items, int selected, DialogInterface.OnClickListener listener) {
        this.listener = listener;
        // The dimension is already in pixels, so setTextSize below uses COMPLEX_UNIT_PX to keep it
        // from being scaled a second time.
        float textSize = getContext().getResources().getDimensionPixelSize(R.dimen.dailgo_size);
        
        // Converts 10 dp to pixels; for example, density 2.0 gives 20 px of top and bottom
        // padding.
        int padding = (int) (10 * getContext().getResources().getDisplayMetrics().density);
        // Clears old rows so that a repeated call replaces the list instead of appending to it.
        this.mContentLayout.removeAllViews();
        
        int width = LinearLayout.LayoutParams.FILL_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        
        for(int i = 0, length = items.length; i< length; i++) {
            TextView textview = new TextView(getContext());
            textview.setBackgroundResource(R.color.print_choose_dialog_btn_selector);
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textview.setTextColor(mContext.getResources().getColorStateList(R.color.print_choose_dialog_btn_textcolor_selector));
            textview.setGravity(Gravity.CENTER);
           
            textview.setText(items[i]);
            textview.setPadding(0, padding, 0, padding);
            textview.setOnClickListener(this);
            // The row index becomes the view id, which onClick passes back as which; for example,
            // the third item reports 2.
            textview.setId(i);
            this.mContentLayout.addView(textview, new LinearLayout.LayoutParams(width, height));
            // A selected index outside 0 to length-1 leaves mSelectedItem as it was before this
            // call.
            if(i == selected) {
                this.mSelectedItem = textview;
            }
        }
    }

	@Override
	public void onClick(View v) {
		dismiss();
		// Clicking a different row clears all compound drawables from the previously selected row
		// before the clicked row replaces it.
		if(this.mSelectedItem != v) {
		    if(this.mSelectedItem != null) {
		        this.mSelectedItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		    }
			this.mSelectedItem = (TextView) v;
		}
		if(this.listener != null) {
		    // The listener receives this dialog and the clicked row's index, after the dialog has
		    // already been dismissed.
		    listener.onClick(EditSelectDialog.this, v.getId());
		}
	}
}
