/*
 * Drives a dialog where the user names a custom paper size, enters its width and height in
 * millimetres or inches, and then saves, picks, deletes or confirms it. Text watchers and the unit
 * radio group keep mCurrentPager in step with the fields, while mPagersList holds the stored
 * sizes, loaded lazily from SharePerUtils and written back after each save or delete. Validation
 * checks that a name is present and that width and height fall within fixed millimetre ranges,
 * converted to inches when that unit is chosen. showDialog must run first, since it creates the
 * dialog, the views and the current pager, and results reach the caller through
 * OnSelectedListener.
 */
package com.lenovo.vop.ui;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.vop.R;
import com.lenovo.vop.bean.UserDefinePager;
import com.lenovo.vop.utils.SharePerUtils;
import com.lenovo.vop.utils.ToastUtils;
import com.lenovo.vop.widget.VopSpinnerPopList;

import java.util.Iterator;
import java.util.List;

public class UseDefinedSizeDialogHelper implements OnClickListener {
	private static final String TAG = "UseDefinedSizeDialogHelper";
	private VOPDialog mDialog;
	private Button mCloseBtn;
	private Button mCancleBtn;
	private Button mSaveBtn;
	private Button mConfrimBtn;
	private Button mDeleteBtn;
	private EditText mNameSizeEt;
	private EditText mWidthEt;
	private EditText mHeightEt;
	private TextView text;
	private FrameLayout mListIv;
	private VopSpinnerPopList mListner;
	private RelativeLayout mSizeNameRl;
	private TextView mSizeNameTitleTv;
	private RadioGroup mUnitGroup;
	private TextView mWidthRoundTv;
	private TextView mHeightRoundTv;
	private final static int SIZE_NAME = 1;
	private Activity mContext;
	private UserDefinePager mCurrentPager;
	private List<UserDefinePager> mPagersList;
	/**
	 * Optional; each callback is skipped while this is null.
	 */
	private OnSelectedListener mSelectedListener;

	public void setOnSelectedListener(OnSelectedListener listener) {
		mSelectedListener = listener;
	}

	public UseDefinedSizeDialogHelper(Activity context) {
		mContext = context;
	}

	public void showDialog() {
		mDialog = new VOPDialog(mContext);
		mDialog.setContentView(R.layout.usedefinedsize_dialog_layout);
		initView(mDialog.getWindow().getDecorView());
		mDialog.setTitle(R.string.usedefined_title);
		mDialog.show();
		mListner = new VopSpinnerPopList();
		mCurrentPager = new UserDefinePager();
		// A new entry starts at width 210 and height 297; the fields are not filled from these
		// values here.
		mCurrentPager.setWidth(210f);
		mCurrentPager.setHeight(297f);
	}

	private void initView(View v) {
		text = (TextView) v.findViewById(R.id.title);
		mCloseBtn = (Button) v.findViewById(R.id.close);
		// A view holds a single click listener, so if this close view is the one the dialog frame
		// already wired, this handler replaces the frame's own.
		mCloseBtn.setOnClickListener(this);
		mCancleBtn = (Button) v.findViewById(R.id.usedefined_cancle);
		mCancleBtn.setOnClickListener(this);
		mConfrimBtn = (Button) v.findViewById(R.id.usedefined_confrim);
		mConfrimBtn.setOnClickListener(this);
		mSaveBtn = (Button) v.findViewById(R.id.usedefined_save);
		mSaveBtn.setOnClickListener(this);
		mDeleteBtn = (Button) v.findViewById(R.id.usedefined_delete);
		mDeleteBtn.setOnClickListener(this);
		mWidthEt = (EditText) v.findViewById(R.id.usefined_widht_et);
		mHeightEt = (EditText) v.findViewById(R.id.usefined_height_et);
		mNameSizeEt = (EditText) v.findViewById(R.id.usedefined_size_name_et);
		mListIv = (FrameLayout) v.findViewById(R.id.usedefined_size_name_fl);
		mListIv.setOnClickListener(this);
		mSizeNameRl = (RelativeLayout) v
				.findViewById(R.id.usedefined_size_name);
		mSizeNameTitleTv = (TextView) v
				.findViewById(R.id.usedefined_size_name_title);
		mWidthRoundTv = (TextView) v.findViewById(R.id.usedefined_width_round);
		mHeightRoundTv = (TextView) v.findViewById(R.id.usedefined_height_round);
		mUnitGroup = (RadioGroup) v.findViewById(R.id.user_defined_unit);
		mUnitGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// size type 2 = millimeter, 1 = inch
				if (checkedId == R.id.usedefined_mill) {
					mCurrentPager.setSizeType(2);
					mWidthRoundTv
					.setText(R.string.usedefined_width_round_millmeter);
					mHeightRoundTv
					.setText(R.string.usedefined_height_round_millmeter);
					mWidthEt
					.setHint(R.string.usedefined_width_hint_millmeter);
					mHeightEt
					.setHint(R.string.usedefined_height_hint_millmeter);
				} else {
					mCurrentPager.setSizeType(1);
					mWidthRoundTv
							.setText(R.string.usedefined_width_round_inch);
					mHeightRoundTv
							.setText(R.string.usedefined_height_round_inch);
					mWidthEt
							.setHint(R.string.usedefined_width_hint_inch);
					mHeightEt
							.setHint(R.string.usedefined_height_hint_inch);
				}
				// A zero size shows as an empty field, and rewriting the text fires the watchers
				// below, which parse the value back into the pager.
				mWidthEt.setText(mCurrentPager.getWidth() == 0 ? "" : mCurrentPager.getWidth() + "");
				mHeightEt.setText(mCurrentPager.getHeight() == 0 ? "" : mCurrentPager.getHeight() + "");
			}
		});
		mNameSizeEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit renames mCurrentPager at once, which also renames a stored entry when
				// mCurrentPager was taken from mPagersList by setSizeValue.
				mCurrentPager.setName(s.toString());
			}
		});
		mWidthEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Empty or unparsable text stores 0 in the pager; validation later reads the field
				// text itself, not this value.
				if(s.length()==0){
					mCurrentPager.setWidth(0f);
				}else{
					try {
						mCurrentPager.setWidth(Float.parseFloat(s.toString()));
					} catch (NumberFormatException e) {
						mCurrentPager.setWidth(0f);
					}
				}
			}
		});
		mHeightEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Height follows the same rule as width.
				if(s.length()==0){
					mCurrentPager.setHeight(0f);
				}else{
					try {
						mCurrentPager.setHeight(Float.parseFloat(s.toString()));
					} catch (NumberFormatException e) {
						mCurrentPager.setHeight(0f);
					}
				}
			}
		});
	}

	public void dismiss() {
		// Guards calls made before showDialog has created the dialog.
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * Checks name, then width, then height, and stops at the first failure, so each attempt shows
	 * at most one toast.
	 */
	private boolean etLimites() {
		if (TextUtils.isEmpty(mNameSizeEt.getText().toString())) {
			ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.usedefined_size_name_et_null));
			return false;
		}
		// Bounds are in millimetres, with both ends allowed: width from 76.2 to 216, height from
		// 116 to 355.6.
		if (!etWHlimites(mWidthEt.getText().toString(), 76.2f, 216f)) {
			return false;
		}
		if (!etWHlimites(mHeightEt.getText().toString(), 116f, 355.6f)) {
			return false;
		}
		return true;
	}

	private boolean etWHlimites(String et, float min, float max) {
		// When inches are checked, both bounds are converted with
		// UserDefinePager.getInchByMillmeter, so the entered number is compared in the chosen
		// unit.
		if(mUnitGroup.getCheckedRadioButtonId()==R.id.usedefined_inch){
			min = UserDefinePager.getInchByMillmeter(min);
			max = UserDefinePager.getInchByMillmeter(max);
		}
		if (!TextUtils.isEmpty(et)) {
			float value;
			try {
				value = Float.parseFloat(et);
			} catch (NumberFormatException e) {
				// Unparsable text becomes -1, which is below every minimum, so it gets the
				// out-of-range toast rather than the empty one; a width of 300 in millimetres is
				// above 216 and fails the same way.
				value = -1f;
			}
			if (value > max || value < min) {
				ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.usedefined_et_warning));
				return false;
			}
		} else {
			ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.usedefined_et_warning_null));
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Close and cancel behave alike: the dialog is dismissed, then onCancel is reported.
		case R.id.close:
			mDialog.dismiss();
			if (mSelectedListener != null) {
				mSelectedListener.onCancel();
			}
			break;
		case R.id.usedefined_cancle:
			mDialog.dismiss();
			if (mSelectedListener != null) {
				mSelectedListener.onCancel();
			}
			break;
		case R.id.usedefined_save:
			// Saving keeps the dialog open, and the toast shows only when saveCurrentPager
			// succeeded.
			if(saveCurrentPager()){
				ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.usedefined_save_toast));
			}
			break;
		case R.id.usedefined_confrim:
			// Confirm reports mCurrentPager itself, not the copy put into the list, and only after
			// a successful save and dismissal.
			if(saveCurrentPager()){
				ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.usedefined_save_toast));
				dismiss();
				if (mSelectedListener != null) {
					mSelectedListener.onSelected(mCurrentPager);
				}
			}
			break;
		case R.id.usedefined_delete:
			// deletePager reads the name field, so it must run before clearValue empties that
			// field.
			deletePager();
			clearValue();
			mNameSizeEt.setHint(mContext.getResources().getString(R.string.usedefined_input_ed_hint));
			if (mSelectedListener != null) {
				mSelectedListener.onDelete();
			}
			break;
		case R.id.usedefined_size_name_fl:
			// Each time the name picker opens, mPagersList is replaced with a fresh load from
			// SharePerUtils.
			mPagersList = SharePerUtils.getUserDefinePagers();
			mListner.showListPop(mContext, mSizeNameRl, mSizeNameTitleTv, mNameSizeEt, mPagersList, this,mCurrentPager.getName());
			break;
		default:
			break;
		}
	}

	private boolean saveCurrentPager() {
		if (mPagersList == null) {
			mPagersList = SharePerUtils.getUserDefinePagers();
		}
		// With 20 or more stored entries, saving stops here with a toast, before the fields are
		// validated.
		if(mPagersList.size()>=20){
			ToastUtils.showShort(mContext, R.string.custom_paper);
			return false;
		}
		if (etLimites()) {
			// On a name match, hasPager writes the current sizes and unit into that stored entry,
			// so the save below persists an update; only a new name adds an entry.
			if (!hasPager(mCurrentPager)) {
				// A copy is stored so later edits in the fields leave the saved entry as it is.
				UserDefinePager copy = new UserDefinePager();
				copy.setName(mCurrentPager.getName());
				copy.setSizeType(mCurrentPager.getSizeType());
				copy.setWidth(mCurrentPager.getWidth());
				copy.setHeight(mCurrentPager.getHeight());
				mPagersList.add(copy);
			}
			// The whole list is written back every time, including any entry hasPager has just
			// updated.
			SharePerUtils.saveUserDefinePager(mPagersList);
		} else {
			return false;
		}
		return true;
	}

	private void clearValue() {
		// Each setText fires the watchers, so mCurrentPager's name becomes empty and its sizes
		// become 0 before the check below.
		mNameSizeEt.setText("");
		mWidthEt.setText("");
		mHeightEt.setText("");
		// The lookup therefore uses the empty name, and mCurrentPager is replaced by a fresh pager
		// only when a stored entry has that name.
		if(hasPager(mCurrentPager)){
			mCurrentPager = new UserDefinePager();
		}
	}
	
	// updates the stored pager with the same name, if any
	private boolean hasPager(UserDefinePager pager){
		if (mPagersList == null) {
			mPagersList = SharePerUtils.getUserDefinePagers();
		}
		for (UserDefinePager fdpager : mPagersList) {
			if (fdpager.getName().equals(pager.getName())) {
				fdpager.setWidth(pager.getWidth());
				fdpager.setHeight(pager.getHeight());
				fdpager.setSizeType(pager.getSizeType());
				return true;
			}
		}
		return false;
	}

	private void deletePager() {
		// Matching uses the exact text of the name field, only the first match is removed, and the
		// list is saved only when a match is found.
		String name = mNameSizeEt.getText().toString();
		if (mPagersList == null) {
			mPagersList = SharePerUtils.getUserDefinePagers();
		}
		Iterator<UserDefinePager> it = mPagersList.iterator();
		while (it.hasNext()) {
			UserDefinePager pager = it.next();
			if (name.equals(pager.getName())) {
				it.remove();
				SharePerUtils.saveUserDefinePager(mPagersList);
				return;
			}
		}
	}

	/**
	 * Loads the stored entry with exactly this name into the fields; an unknown name leaves
	 * everything unchanged.
	 */
	public void setItemContent(String name) {
		if (mPagersList == null) {
			mPagersList = SharePerUtils.getUserDefinePagers();
		}
		for (UserDefinePager pager : mPagersList) {
			if (pager.getName().equals(name)) {
				setSizeValue(pager);
				return;
			}
		}
	}

	private void setSizeValue(UserDefinePager pager) {
		// mCurrentPager becomes the list entry itself, not a copy, so later edits in the fields
		// change that entry in mPagersList as well.
		mCurrentPager = pager;
		mNameSizeEt.setText(pager.getName());
		mWidthEt.setText(pager.getWidth() + "");
		mHeightEt.setText(pager.getHeight() + "");
		// Size type 1 selects inches and any other value selects millimetres; checking a button
		// that was not already checked fires the radio listener, which sets the matching labels
		// and hints.
		mUnitGroup.check(pager.getSizeType() == 1?R.id.usedefined_inch:R.id.usedefined_mill);
	}

	/**
	 * The caller learns the outcome through these callbacks: a confirmed size, a deletion, or a
	 * cancel from the close or cancel button.
	 */
	public interface OnSelectedListener {

		public void onSelected(UserDefinePager pager);

		public void onDelete();

		public void onCancel();
	}

}
