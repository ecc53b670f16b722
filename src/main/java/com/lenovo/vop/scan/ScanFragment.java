/*
 * Drives one flatbed scan from the button press to a saved file and a preview page, and updates
 * the progress bar, the size estimate and the button states. A press of the scan button checks the
 * network, free storage and the printer, then starts the scan on ABCPrinter with this fragment as
 * its callback. The scanner callbacks only post messages to mHandler, and the handler updates the
 * views and, on success, starts SaveBitmapTask. SaveBitmapTask writes the file in the background
 * and then opens ScanPreviewFragment as a child page. The back stack listener switches between the
 * main layouts and that child page.
 */
package com.lenovo.vop.scan;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welberel.sdk.utils.FileUtils;
import com.welberel.sdk.utils.ImageConvertUtils;
import com.lenovo.vop.Constants;
import com.lenovo.vop.R;
import com.lenovo.vop.VOPFragment;
import com.lenovo.vop.bean.MoreSettingScan;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.bean.ScanImage;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.printer.IScanCallback;
import com.lenovo.vop.printer.PrinterState;
import com.lenovo.vop.printer.ui.PrinterView;
import com.lenovo.vop.ui.AlertVopDialog;
import com.lenovo.vop.ui.EditSelectDialog;
import com.lenovo.vop.ui.WaitAndErrorDialogHelper;
import com.lenovo.vop.utils.SharePerUtils;
import com.lenovo.vop.utils.ShareUtil;
import com.lenovo.vop.utils.ToastUtils;
import com.lenovo.vop.utils.Utils;
import com.lenovo.vop.widget.VOPSpinner;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared state: imageList and selectedList hold the latest scan, saveType is the format picked by
 * the radio group, and saveResult and saveFileFailed carry the save outcome to jumpPreview.
 */
public class ScanFragment extends VOPFragment implements View.OnClickListener,
		IScanCallback, WaitAndErrorDialogHelper.OnWatiDailogListener,
		VOPSpinner.OnVOPSpinnerChangeListener {

	private static final int ON_DAILGO_SHOW = 1;

	private static final int ON_MANAGER_EXIT = 2;

	private static final int SCAN_MANAGER_FINISH = 3;

	private static final int SCAN_ERROR = 4;

	private static final int CLOSE_DAILOG = 5;

	private static final int CANCLE_SCAN = 6;

	private static final int SCAN_MANAGER_FINISH_WITH_ERROR = 7;

	private static final int MB_SIZE = 1024 * 1024;

	/**
	 * 100 * 1024 * 1024 = 104,857,600 bytes of free external storage are needed before a scan or a
	 * save starts.
	 */
	private static final int SDCARD_LIMIT = 100 * 1024 * 1024;

	// spinner id of the resolution selector
	private static final int RESOLUTION = 1;

	private Button mScanBtn;
	private Button mPrintBtn;
	private Button mSaveBtn;
	private String mScanPath;
	private TextView mShowProgress;
	private ProgressBar mProgressBar;
	private WaitAndErrorDialogHelper mDialogHelper;

	private MoreSettingScan mSettingScan;
	private TextView mSizeTv;
	/**
	 * After a successful scan, both lists hold exactly one item, the new JPEG, so they start out
	 * equal.
	 */
	private List<ScanImage> imageList = new ArrayList<ScanImage>();

	private List<ScanImage> selectedList = new ArrayList<ScanImage>();
	private String scanOutputJPGFileName;
	/**
	 * Set on a user cancel or a network change, and cleared by the first normal finish callback,
	 * which is then reported as a cancel.
	 */
	private boolean isCancleScan;
	/**
	 * Set when a scan finishes while this page is hidden, so that onShow can replay
	 * SCAN_MANAGER_FINISH and the save and preview are not lost.
	 */
	private boolean isScanPreviewOnResume = false;

	private ViewGroup mMainLayout;
	private ViewGroup mMainPrinterLayout;
	private ViewGroup mSubLayout;
	private PrinterView mPrinterView;

	public static final String IS_HAVE = "imageList";

	private VOPSpinner mResolutionSpinner;

	private RadioGroup mSaveModeRg;

	/**
	 * A child page on the back stack (the settings page or the preview) hides both main layouts
	 * and shows the sub layout. An empty back stack restores them.
	 */
	FragmentManager.OnBackStackChangedListener listener = new FragmentManager.OnBackStackChangedListener() {

		@Override
		public void onBackStackChanged() {
			if (getChildFragmentManager().getBackStackEntryCount() > 0) {
				mMainLayout.setVisibility(View.GONE);
				mMainPrinterLayout.setVisibility(View.GONE);
				mSubLayout.setVisibility(View.VISIBLE);
			} else {
				mMainLayout.setVisibility(View.VISIBLE);
				mMainPrinterLayout.setVisibility(View.VISIBLE);
				mSubLayout.setVisibility(View.GONE);
				// The settings page saves settings of its own: this page shows again and reads them.
				onShow();
			}
		}
	};

	/**
	 * The handler is bound to the looper of the thread that constructs the fragment. Scanner
	 * callbacks post here instead of touching views directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ON_DAILGO_SHOW:
				setProgressValue(msg.arg1 + "%", msg.arg1);
				// The wait dialog stays up until the scanner reports at least 1%; after that, the
				// progress bar shows the progress.
				if (msg.arg1 >= 1) {
					mDialogHelper.onDismissDialog();
				}
				isPrint(false);
				break;

			case SCAN_ERROR:
				successOrCancle();
				isPrint(true);
				// The printer's state picks the message. Busy is checked before error, and any
				// other failure closes the wait dialog and shows a generic failure.
				if (ABCPrinter.getInst().isPrintBusy()) {
					mDialogHelper.showWaitDailog(R.layout.dialog_error_layout,
							R.string.warning_dailog, R.string.print_isworking,
							1);
				} else if (ABCPrinter.getInst().isPrintError()) {
					mDialogHelper.showWaitDailog(R.layout.dialog_error_layout,
							R.string.warning_dailog, R.string.print_iserror,
							1);
				} else {
					if (mDialogHelper != null) {
						mDialogHelper.onDismissDialog();
					}
					showErrorDialog(R.string.operation_failed);
				}

				break;
			case ON_MANAGER_EXIT:
				closeDialog();
				break;
			case SCAN_MANAGER_FINISH:
				mDialogHelper.onDismissDialog();

				// While the page is hidden, the result is kept only as a flag. The early return
				// skips the save until onShow posts this message again.
				if (!isShowing) {
					isScanPreviewOnResume = true;
					return;
				} else {
					isScanPreviewOnResume = false;

					isPrint(true);
					ScanImage item = new ScanImage();
					item.imagePath = scanOutputJPGFileName;

					successOrCancle(); // successOrCancle 更新状态
					ToastUtils.showShort(getActivity(), getResources()
							.getString(R.string.operation_success));
					// Any earlier scan is dropped, so print, save and preview all work on this one
					// image.
					imageList.clear();
					selectedList.clear();
					imageList.add(item);
					selectedList.add(item);
					// The save uses the radio-selected format, which is the case jumpPreview
					// treats as the PDF preview path.
					new SaveBitmapTask().execute(saveType);
				}
				break;
			case CANCLE_SCAN:
				successOrCancle();
				isPrint(true);
				ToastUtils.showShort(
						getActivity(),
						getResources().getString(
								R.string.scan_cancle_toast));
				break;
			case SCAN_MANAGER_FINISH_WITH_ERROR:
				successOrCancle();
				closeDialog();
				break;
			case CLOSE_DAILOG:
				closeDialog();

				// The scanner is cancelled after the dialog closes, so a stuck scan does not keep
				// the printer reserved.
				ABCPrinter.getInst().cancelScan();
				showErrorDialog(R.string.operation_failed);

				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the removal in onDestroy, so the listener never outlives the fragment.
		getChildFragmentManager().addOnBackStackChangedListener(listener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getChildFragmentManager().removeOnBackStackChangedListener(listener);
	}

	@Override
	protected int getContentResId() {
		return R.layout.fragment_scan2;
	}

	@Override
	protected void initView(View contentView) {
		contentView.findViewById(R.id.btn_more_setting).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stores the current settings before the settings sub-page replaces this
						// view.
						mSettingScan.persistence();
						addSubFragment(ScanSettingFragment.class.getName(),
								true);
					}
				});
		mPrinterView = (PrinterView) contentView
				.findViewById(R.id.printer_view);

		contentView.findViewById(R.id.scan_cancel).setOnClickListener(this);

		mScanBtn = (Button) contentView.findViewById(R.id.scan_btn);
		mScanBtn.setOnClickListener(this);
		mPrintBtn = (Button) contentView.findViewById(R.id.scan_print_btn);
		mPrintBtn.setOnClickListener(this);
		mSaveBtn = (Button) contentView.findViewById(R.id.scan_save_btn);
		mSaveBtn.setOnClickListener(this);

		mProgressBar = (ProgressBar) contentView
				.findViewById(R.id.scan_carbon_progress);

		mShowProgress = (TextView) contentView
				.findViewById(R.id.fragment_scan_progress);

		mSizeTv = (TextView) contentView.findViewById(R.id.scan_image_size_tv);

		mDialogHelper = new WaitAndErrorDialogHelper(getActivity());
		mDialogHelper.setDailogListener(this);

		mMainLayout = (ViewGroup) contentView.findViewById(R.id.scan_main_layout);

		mMainPrinterLayout = (ViewGroup) contentView.findViewById(R.id.scan_bottom_layout);

		mSubLayout = (ViewGroup) contentView.findViewById(R.id.scan_preview_layout);

		// Run before init and initSetting, so the scan button reflects the printer state as soon
		// as the views exist.
		setScanBtnEnable();

		init(contentView);
		initSetting();
		initData();
	}

	private void initSetting() {
		// Order matters: the save mode and the resolution are read from the widgets into the
		// shared settings, then the spinner text is rebuilt from the stored resolution index.
		mSettingScan = MoreSettingScan.getInst();

		setCurrentColorMode();
		setCurrentResulotion();

		mResolutionSpinner.setContent(
				getResources().getString(
						Utils.getScanResolution(mSettingScan.resolutionValue)),
				RESOLUTION);
	}

	private void initData() {
		setProgressValue("0%", 0);
		// The cache directory is created up front; every scan writes its JPEG under it.
		mScanPath = Constants.CACHE_SCAN;
		Utils.makeRootDirectory(mScanPath);

	}

	@Override
	public void onHide() {
		super.onHide();
		if (mPrinterView != null) {
			mPrinterView.dismissPopup();
		}
		isShowing = false;
	}

	@Override
	public void onShow() {
		super.onShow();
		showTabIconLayout();
		// The settings and the size text are refreshed only when resumed, because they read views
		// and resources.
		if (isResumed()) {
			initSetting();
			setScanFileSize();
		}
		isShowing = true;
		// Replays a finish that arrived while the page was hidden; see SCAN_MANAGER_FINISH.
		if (isScanPreviewOnResume) {
			mHandler.sendEmptyMessage(SCAN_MANAGER_FINISH);
		}
	}

	@Override
	public void onStateChanged(PrinterState state) {
		super.onStateChanged(state);
		setScanBtnEnable();
	}

	private void setScanBtnEnable() {
		// Posted to the UI thread, because it is also reached from printer state callbacks. The
		// null checks cover calls made before initView.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PrinterState printState = ABCPrinter.getInst().getPrintState();
				// BUSY, ERROR and OFFLINE disable scanning; every other state enables it.
				if (printState.state == PrinterState.State.BUSY
						|| printState.state == PrinterState.State.ERROR
						|| printState.state == PrinterState.State.OFFLINE) {
					if (mScanBtn != null) {
						mScanBtn.setEnabled(false);
					}
				} else {
					if (mScanBtn != null) {
						mScanBtn.setEnabled(true);
					}
				}
			}
		});
	}

	// paper area factor for the selected paper size
	private float getWH() {
		// Indices 0 to 4 select a factor, and any other index falls back to index 0's value.
		switch (mSettingScan.paperSizeValue) {
		case 0:
			return 96.67369f;
		case 1:
			return 48.174095f;
		case 2:
			return 72.49985f;
		case 3:
			return 93.409386f;
		case 4:
			return 24.0f;
		default:
			return 96.67369f;
		}
	}

	// dots per square inch for the selected resolution
	private float getResulotion() {
		// For example, index 4 gives 300 * 300 = 90,000. Unknown indices fall back to 75 * 75.
		switch (mSettingScan.resolutionValue) {
		case 0:
			return 75.0f * 75;
		case 1:
			return (float) 100 * 100;
		case 2:
			return (float) 150 * 150;
		case 3:
			return (float) 200 * 200;
		case 4:
			return (float) 300 * 300;
		case 5:
			return (float) 400 * 400;
		case 6:
			return (float) 600 * 600;
		case 7:
			return (float) 1200 * 1200;
		default:
			return 75.0f * 75;
		}
	}

	// bits per pixel for the selected color mode
	private int getColorMode() {
		// Color is 24, gray is 8 and mono is 1; these bits per pixel feed getScanFileSize.
		switch (mSettingScan.colorModeValue) {
		case 0:
			return 24;
		case 1:
			return 8;
		case 2:
			return 1;
		default:
			return 24;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_btn:
			if (!Utils.isNetworkAvailable(getActivity())) {
				ToastUtils.showLong(getActivity(), R.string.please_check_network);
				return;
			}

			// This check is repeated for saving, because both a scan and a save write to external
			// storage.
			long freeSpace = Environment.getExternalStorageDirectory()
					.getFreeSpace();

			if (freeSpace < SDCARD_LIMIT) {
				AlertVopDialog alert = new AlertVopDialog(getActivity());
				alert.setTitle(R.string.error);
				alert.setIcon(R.drawable.icon_error);
				alert.setContent(getString(R.string.sdcard_is_full));
				alert.show();
				return;
			}

			if (!ABCPrinter.getInst().isPrintBusy()) {
				Log.i("info", mSettingScan.toString());
				// The name comes from getScanImageName, for example cache path +
				// "/scan_1700000000000.jpg". The millisecond stamp keeps scans from overwriting
				// each other.
				scanOutputJPGFileName = mScanPath + getScanImageName();
				// A fresh helper is made for each scan, and this scan's wait and error dialogs go
				// through it.
				mDialogHelper = new WaitAndErrorDialogHelper(getActivity());
				mDialogHelper.setDailogListener(this);
				mDialogHelper.showWaitDailog(R.layout.wait_progress_layout,
						R.string.wait_title, R.string.scan_waiting_toast,
						1);
				isCancleScan = false;
				ABCPrinter.getInst()
						.startScan(mSettingScan, this, scanOutputJPGFileName,
								null);
				Log.i("Tod", "scan file cache path : " + scanOutputJPGFileName);
				// The button stays disabled until a finish, cancel or error message re-evaluates
				// it through successOrCancle or closeDialog.
				mScanBtn.setEnabled(false);
			} else {
				showWarningDialog(R.string.printer_state_busy);
			}
			break;
		case R.id.scan_print_btn:
			Bundle bundle = new Bundle();
			// The print page gets the paths of the selected images in list order, plus print model
			// 1, which is also stored as the print mode preference.
			String[] strings = new String[selectedList.size()];

			for (int i = 0; i < selectedList.size(); i++) {
				strings[i] = selectedList.get(i).imagePath;
			}
			bundle.putStringArray("extra_print_filepath", strings);
			bundle.putInt("extra_print_model", 1);
			getTabController().turnPage("print", bundle);
			SharePerUtils
					.setPrintMode(getActivity(), 1);
			break;
		case R.id.scan_save_btn:
			long freeSpace1 = Environment.getExternalStorageDirectory()
					.getFreeSpace();
			// 100M 限制
			if (freeSpace1 < SDCARD_LIMIT) {
				AlertVopDialog alert = new AlertVopDialog(getActivity());
				alert.setTitle(R.string.error);
				alert.setIcon(R.drawable.icon_error);
				alert.setContent(getString(R.string.sdcard_is_full));
				alert.show();
				return;
			}

			// With more than one image, the JPG entry is left out, because a JPEG copy takes only
			// the first file.
			if (selectedList.size() > 1) {
				selectSaveType(true);
			} else {
				selectSaveType(false);
			}
			break;
		case R.id.scan_cancel:
			// The flag is set before the cancel, so the next normal finish callback is reported as
			// a cancel.
			isCancleScan = true;
			ABCPrinter.getInst().cancelScan();
			successOrCancle();
			break;
		}
	}

	private void selectSaveType(boolean isMulti) {
		String[] items = null;
		if (isMulti) {
			items = new String[] { getString(R.string.save_pdf),
					getString(R.string.save_tif), };
		} else {
			items = new String[] { getString(R.string.save_pdf),
					getString(R.string.save_tif), getString(R.string.save_jpg) };
		}

		EditSelectDialog editDialog = new EditSelectDialog(getActivity(),
				R.style.dialog);
		editDialog.setTitle(R.string.save_type_text);
		editDialog.setItems(items, -1, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The item index maps 0 to PDF, 1 to TIF and 2 to JPG. With the two-item list,
				// only PDF and TIF can be chosen.
				if (which == 0) {
					new SaveBitmapTask().execute(PDF);
				} else if (which == 1) {
					new SaveBitmapTask().execute(TIF);
				} else {
					new SaveBitmapTask().execute(JPG);
				}

			}
		});
		editDialog.show();
	}

	/**
	 * True while a SaveBitmapTask runs, from onPreExecute until onPostExecute.
	 */
	boolean isSavingImage;

	/**
	 * Runs on the AsyncTask worker thread. It returns the saved file's path, or null on failure.
	 * PDF and TIFF merge all selected images into one file named by the current millisecond. Any
	 * other flag copies only the first image.
	 */
	private String saveBitmap2Sd(int flag) {
		String[] list = new String[selectedList.size()];
		for (int i = 0; i < list.length; i++) {
			list[i] = selectedList.get(i).imagePath;
		}
		if (flag == PDF) {
			File pdfDirectory = new File(Constants.PDF_PATH);
			File pdfFile = new File(pdfDirectory, "scan_"
					+ System.currentTimeMillis() + ".pdf");

			if (pdfFile.exists()) {
				pdfFile.delete();
			}
			// A failed createNewFile is only logged. The converter still runs, and its result
			// decides success.
			try {
				pdfFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The PDF converter signals failure with null, and the TIFF converter with any nonzero
			// code.
			if (ImageConvertUtils.saveJpegToPdf(list, pdfFile.getAbsolutePath()) == null) {
				return null;
			}
			return pdfFile.getAbsolutePath();
		} else if (flag == TIF) {
			File tiffDirectory = new File((Constants.IMAGE_PATH));
			File tiffFile = new File(tiffDirectory, "scan_"
					+ System.currentTimeMillis() + ".tiff");
			if (tiffFile.exists()) {
				tiffFile.delete();
			}
			try {
				tiffFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (ImageConvertUtils.saveJpegToTiff(list, tiffFile.getAbsolutePath()) != 0) {
				return null;
			}
			return tiffFile.getAbsolutePath();
		} else {
			try {
				if (list.length > 0) {
					File imageDirectory = new File(Constants.IMAGE_PATH);
					// The JPEG copy keeps the scan's file name, replacing any file of that name
					// already in the image folder.
					File imageFile = new File(imageDirectory, new File(list[0])
							.getName());
					if (imageFile.exists()) {
						imageFile.delete();
					}
					try {
						imageFile.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					if (FileUtils.copyFile(new File(list[0]), imageFile)) {
						// insertIntoPictureLib returns the path it was given, or "" if registering
						// throws.
						String pictrueLibPath = insertIntoPictureLib(imageFile
								.getAbsolutePath());
						final String jpgSavePath = pictrueLibPath;
						return jpgSavePath;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Saves selectedList in the format passed to execute, then opens the preview of the first
	 * scanned image.
	 */
	private class SaveBitmapTask extends AsyncTask<Integer, Void, String> {

		private int type;

		public SaveBitmapTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the work. It clears saveResult so that a PDF path from
			// an earlier save cannot reach this preview.
			isSavingImage = true;
			mSaveBtn.setEnabled(false);
			showProgressDialog(getString(R.string.saving_image));
			saveResult = "";
		}

		@Override
		protected String doInBackground(Integer... params) {
			type = params[0];
			return saveBitmap2Sd(type);
		}

		@Override
		protected void onPostExecute(String path) {
			super.onPostExecute(path);
			hideProgressDialog();
			isSavingImage = false;
			mSaveBtn.setEnabled(true);
			if (path != null) {
				ToastUtils.showLong(getActivity(), "保存文件路径:" + path);
				// saveResult is set from the type this task ran with. jumpPreview reads
				// saveResult and saveFileFailed, so both are set before it is called.
				if (type == PDF) {
					saveResult = path;
				}
				saveFileFailed = false;
			} else {
				showErrorDialog(R.string.operation_failed);
				saveFileFailed = true;
			}

			// The preview opens after a failed save as well, with saveFileFailed set to true.
			if (!imageList.isEmpty()) {
				jumpPreview(imageList.get(0));
			}
		}

	}

	private String saveResult;

	@Override
	public void onFlatbedScanManageFinish(int arg) {
		if (arg == 0) {
			if (isCancleScan) {
				isCancleScan = false;
				mHandler.sendEmptyMessage(CANCLE_SCAN);
			} else {
				mHandler.sendEmptyMessage(SCAN_MANAGER_FINISH);
			}
		} else {
			mHandler.sendEmptyMessage(SCAN_MANAGER_FINISH_WITH_ERROR);
		}

	}

	private String getScanImageName() {
		StringBuilder builder = new StringBuilder();
		builder.append("/");
		builder.append("scan_");
		builder.append(System.currentTimeMillis());
		builder.append(".jpg");
		return builder.toString();
	}

	@Override
	public void onLoadingDlgShow(int job_type, int job_id, int progress) {
		// Message.obtain reuses pooled messages; the progress percentage travels in arg1.
		Message msg = Message.obtain();
		msg.what = ON_DAILGO_SHOW;
		msg.arg1 = progress;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onError(int errorType) {
		Message msg = Message.obtain();
		msg.what = SCAN_ERROR;
		msg.arg1 = errorType;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onLoadingDlgDismiss() {
	}

	@Override
	public void replacePaperDlgShow(Handler hander, boolean isRecevied) {

	}

	/**
	 * Recomputes the estimate from the current paper size, resolution and color mode. The mSizeTv
	 * check skips it before the views exist.
	 */
	private void setScanFileSize() {
		if (mSizeTv != null) {
			float width = getWH();
			float resulotion = getResulotion();
			int colorMode = getColorMode();
			float sizeValue = getScanFileSize(width, resulotion, colorMode);
			setScanBtnEnable();
			mSizeTv.setText(String.valueOf(sizeValue) + "MB");
		}
	}

	// estimated size in MB, rounded to two decimals
	private float getScanFileSize(float width, float resulotion, int colorType) {
		// For example, paper index 0, resolution index 4 and color give 96.67369 * 90,000 * 24 /
		// 8,388,608 ≈ 24.893, which rounds to 24.89 MB.
		float size = width * resulotion * colorType / (MB_SIZE * 8);
		BigDecimal b = new BigDecimal(size);
		size = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

		return size;

	}

	@Override
	public void setOnWatiDailogListener(boolean stopBt, int type) {
	}

	private void isPrint(boolean b) {
		// Only changes the print button when more than one image is selected; with zero or one, it
		// is left as it is.
		if (selectedList.size() > 1) {
			if (b) {
				mPrintBtn.setEnabled(true);
			} else {
				mPrintBtn.setEnabled(false);
			}
		}
	}

	private void successOrCancle() {
		// Resets the progress bar to 0% and re-evaluates the scan button against the printer
		// state.
		setProgressValue("0%", 0);
		setScanBtnEnable();
	}

	private void setProgressValue(String progressStr, int pValue) {
		mShowProgress.setText(progressStr);
		mProgressBar.setProgress(pValue);
	}

	private void closeDialog() {
		mDialogHelper.onDismissDialog();
		// The button is enabled first, then setScanBtnEnable may disable it again on the UI thread
		// if the printer is busy, in error or offline.
		mScanBtn.setEnabled(true);
		setScanBtnEnable();
	}

	@Override
	protected void notificationNetChange(boolean isNetAvale) {
		// Any network change, whether the network came up or went down, cancels the running scan.
		// The flag makes the next normal finish report a cancel.
		isCancleScan = true;
		ABCPrinter.getInst().cancelScan();
		successOrCancle();
		mDialogHelper.onDismissDialog();
	}

	@Override
	public void onPrinterChanged(PrintBean printBean) {
		super.onPrinterChanged(printBean);
		if (mSettingScan == null) {
			mSettingScan = MoreSettingScan.getInst();
		}
		// A new printer resets the scan settings to their defaults. If resumed and still attached,
		// the spinner shows 300 dpi and the save mode goes back to JPG.
		mSettingScan.toDefault();
		if (isResumed()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isAdded()) {
						mResolutionSpinner.setContent(
								getResources().getString(
										R.string.paper_resolution_300),
								RESOLUTION);
						mSaveModeRg.check(R.id.save_jpg);
					}
				}
			});
		}
		// Called on the printer layer's thread: the size text is set on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setScanFileSize();
			}
		});
	}

	private boolean saveFileFailed = false;

	private void jumpPreview(ScanImage item) {

		Bundle bundle = new Bundle();
		// "savestatus" is true when the save failed.
		bundle.putBoolean("savestatus", saveFileFailed);
		// Only a PDF saved in the radio-selected format opens the preview in PDF mode, which
		// deletes the scanned image when it closes; a PDF saved from the save dialog keeps it.
		if (!TextUtils.isEmpty(saveResult) && saveType == PDF) {
			bundle.putString("pdfsavepath", saveResult);
			Log.i("info", "saveResult=" + saveResult);
		}
		// The list's own ArrayList is passed with the index of the item to show first.
		bundle.putInt("scanimage", imageList.indexOf(item));
		bundle.putParcelableArrayList("scanimage_list",
				(ArrayList<? extends Parcelable>) imageList);
		addFragment(ScanPreviewFragment.class.getName(), bundle, true);
	}

	public void addFragment(String fragmentName, Bundle bundle,
			boolean isAddToBackStack) {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = Fragment.instantiate(getActivity(), fragmentName,
				bundle);
		// The child page replaces whatever was in the preview container. Adding it to the back
		// stack fires the listener that hides the main layouts.
		ft.replace(R.id.scan_preview_layout, fragment, fragmentName);
		if (isAddToBackStack) {
			ft.addToBackStack(fragmentName);
		}
		// commitAllowingStateLoss lets the page open even when the callback arrives after state
		// was saved. executePendingTransactions applies it at once, so the back stack count is
		// current on return.
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
	}

	@Override
	public void onItemChanged(String value, int id) {
		// Only the resolution spinner is handled. The chosen label is converted back to an index
		// and the size estimate is refreshed.
		if (id == RESOLUTION && mSettingScan != null) {
			mSettingScan.resolutionValue = Utils.setPaperResolution(value,
					getActivity(), 3);
			setScanFileSize();
		}
	}

	private void init(View v) {
		mResolutionSpinner = (VOPSpinner) v
				.findViewById(R.id.scan_setting_resolution);
		mResolutionSpinner.setVOPSpinnerListener(this);
		// The spinner starts at 300 dpi; initSetting then rewrites it from the stored settings.
		mResolutionSpinner.setContent(
				getResources().getString(R.string.paper_resolution_300),
				RESOLUTION);

		mSaveModeRg = (RadioGroup) v.findViewById(R.id.save_mode);
		mSaveModeRg.setOnCheckedChangeListener(mSaveModeChangeListener);
	}

	/**
	 * Format codes passed to SaveBitmapTask and saveBitmap2Sd and held in saveType.
	 */
	private static final int PDF = 1;
	private static final int TIF = 2;
	private static final int JPG = 3;

	/**
	 * Copies the checked save-mode button into saveType. When neither the JPG nor the PDF button
	 * is checked, saveType keeps its previous value.
	 */
	public void setCurrentColorMode() {
		if (mSaveModeRg != null) {
			int id = mSaveModeRg.getCheckedRadioButtonId();

			switch (id) {
			case R.id.save_jpg:
				saveType = JPG;
				break;
			case R.id.save_pdf:
				saveType = PDF;
				break;
			}
		}
	}

	private RadioGroup.OnCheckedChangeListener mcolorChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Writes the color mode index that getColorMode reads: 0 for color, 1 for gray and 2
			// for anything else.
			if (mSettingScan != null) {
				if (checkedId == R.id.scan_setting_color) {
					mSettingScan.colorModeValue = 0;
				} else if (checkedId == R.id.scan_setting_gray_scale) {
					mSettingScan.colorModeValue = 1;
				} else {
					mSettingScan.colorModeValue = 2;
				}
			}
		}
	};

	/**
	 * Starts as JPG and changes only through the save-mode radio group.
	 */
	int saveType = JPG;

	RadioGroup.OnCheckedChangeListener mSaveModeChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// Any checked id other than JPG or PDF falls back to JPG.
			if (checkedId == R.id.save_jpg) {
				saveType = JPG;
			} else if (checkedId == R.id.save_pdf) {
				saveType = PDF;
			} else {
				saveType = JPG;
			}
		}
	};

	private void setCurrentResulotion() {
		if (mResolutionSpinner != null) {
			// The spinner's current label is converted to a resolution index and stored in the
			// shared settings.
			String value = mResolutionSpinner.getCurrentItemValue();
			mSettingScan.resolutionValue = Utils.setPaperResolution(value,
					getActivity(), 3);
		}
	}

	private String insertIntoPictureLib(String bmpPath) {
		try {
			if (bmpPath != null) {
				// Registers the copied file with the picture library, so it shows in the gallery.
				ShareUtil.updatePictrueLib(getActivity(),
						new String[] { bmpPath });
				return bmpPath;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private void showErrorDialog(int resId) {
		// Error and warning dialogs share one layout and differ only in title. Both pass 0 as the
		// last argument, where the scan wait dialog and the printer-state dialogs pass 1.
		mDialogHelper.showWaitDailog(R.layout.dialog_error_layout,
				R.string.error, resId, 0);
	}

	private void showWarningDialog(int resId) {
		mDialogHelper.showWaitDailog(R.layout.dialog_error_layout,
				R.string.warning_dailog, resId,
				0);
	}
}
