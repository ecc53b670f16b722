/*
 * Hosts the print entry screen: the user picks a content type or source, a file or URL is
 * obtained, and a PrintFeatureFragment is pushed as a child fragment to preview and print it.
 * Every tile click or share first sets the shared mode code mSelModel, which controls how files
 * are picked, which input source mode is written into MoreSettingPrint and which mode is passed to
 * the preview. Picks come back through PickImageCallback (or an inline callback for mode 6), then
 * pass through startPrintPreview, which posts the settings reset and fragment replacement to the
 * main handler. Printer callbacks switch the cloud tiles on or off and flag a printer change, so
 * the next onShow redraws the preview.
 */
package com.lenovo.vop.print;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eg.anprint.PrtManage.DocRequireInterface;
import com.lenovo.vop.Constants;
import com.lenovo.vop.R;
import com.lenovo.vop.VOPActivity;
import com.lenovo.vop.VOPFragment;
import com.lenovo.vop.bean.MoreSettingPrint;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.print.wps.WPSServiceImpl;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.printer.IPrinterCallback;
import com.lenovo.vop.printer.PrinterState;
import com.lenovo.vop.printer.ui.PrinterView;
import com.lenovo.vop.ui.EditSelectDialog;
import com.lenovo.vop.ui.PrintPreviewHelper;
import com.lenovo.vop.utils.SharePerUtils;
import com.lenovo.vop.utils.ToastUtils;
import com.lenovo.vop.utils.Utils;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;

public class PrintFragment extends VOPFragment implements View.OnClickListener, IPrinterCallback {

    /**
     * Not read anywhere in the code shown here.
     */
    private static final String TAG = "PrintFragment";
    
    /**
     * Message code that MyHandler handles by reloading the preview image; onManageExit sends the
     * same value 1 as a literal.
     */
    private final static int PRINT_PREVIEW = 1;
    
    private FrameLayout mPrintFramlayout;
    
    private FragmentManager fm;
    
    private TextView mCertificationView;
    
    private TextView mTxtView;
    
    private TextView mPdfView;
    
    private TextView mOfficeView;
    
    private TextView mWpsView;
    
    private TextView mImageView;
    
    private View mWebView;
    
    private TextView mWebTv;
    
    private View mSelectFileView;
    
    private TextView mSelectFileTv;
    
    private Dialog webInputDialog;
    
    private EditText webEdit;
    
    /**
     * One certificate crop preset parsed from a resource string: crop aspect (scaleX:scaleY) and
     * output size (outX by outY). For the camera, PickImageCallback swaps X and Y.
     */
    class CropSize {
        public int scaleX;
        public int scaleY;
        public int outX;
        public int outY;
        
        private CropSize(int scaleX, int scaleY, int outX, int outY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.outX = outX;
            this.outY = outY;
        }
    }
    /**
     * 实用类，负责处理用户选择文件事件 
     */
    private PrintFetchFileUtils mFetchImageUtils;
    /**
     * mSelectorItems, mRequestCode and mCertificateCropSize are parallel arrays indexed by the
     * item chosen in the certificate dialog, so the three resources must have the same length and
     * order.
     */
    private String[] mSelectorItems;
    private int[] mRequestCode;
    private CropSize[] mCertificateCropSize;
    
    /**
     * Reused for both the certificate-type dialog and the file-source dialog; each opener
     * dismisses the previous instance before building a new one.
     */
    private EditSelectDialog mCertPrintTypeSelDlg;
    
    /**
     * The active pick callback, kept in a field so its two-step ID-card state can be saved and
     * restored across recreation.
     */
    private PickImageCallback pickCallback;
    private MoreSettingPrint mSettingPrint;
    /**
     * Mode code set by the tiles in onClick: 1 image, 2 text, 3 PDF, 4 certificate, 5 office, 6
     * converted document, 10 web URL, and 0 for the cloud file pickers.
     */
    private int mSelModel;
    private PrintPreviewHelper mPrintPreviewHelper;
    /**
     * Static handler holding only a weak reference, so posted work cannot keep a destroyed
     * fragment alive.
     */
    private final MyHandler mHandler = new MyHandler(this);
    private WPSServiceImpl mWPSService;
    
    /**非云打印机时显示的打印布局 **/
    private LinearLayout mPrintLl;
    /**云打印机时显示的布局 **/
    private LinearLayout mCloudPrintLayout;
    private DirectOfficeUtil mDirectOfficeUtil;
    
    private PrinterView mPrinterView;
    /**
     * Set by onPrinterChanged and consumed (reset) by onShow and onHide.
     */
    boolean isPrinterChanged;
    /** onCreate 完成后才处理分享的文件 **/
    private boolean isCreated;
    /**
     * A copy of the last shared path, kept so onCreate can replay a share that arrived before
     * creation finished.
     */
    private String sharedFilePath;

    /** 云打印的选择文件对话框  **/
    private Dialog mCloudSelectFileDlg;

    @Override
    protected int getContentResId() {
        return R.layout.print_layout;
    }

    /**
     * Parses each crop entry as four pipe-separated integers; the pipe is escaped because split
     * takes a regex. For example "3|2|600|400" becomes scaleX 3, scaleY 2, outX 600, outY 400. An
     * entry with fewer than four parts or a non-number throws while the view is built.
     */
    private void initData() {
        mRequestCode = getResources().getIntArray(R.array.certificate_request_code);
        mSelectorItems = getResources().getStringArray(R.array.certificate_selector);
        String[] cropSizeItems = getResources().getStringArray(R.array.certificate_crop_size);
        mCertificateCropSize = new CropSize[cropSizeItems.length];
        for(int i = 0; i < cropSizeItems.length; i++) {
            String[] szs = cropSizeItems[i].split("\\|");
            mCertificateCropSize[i] = new CropSize(Integer.parseInt(szs[0]), Integer.parseInt(szs[1]), 
                    Integer.parseInt(szs[2]), Integer.parseInt(szs[3]));
        }
        mSettingPrint = MoreSettingPrint.getInst();
    }

    @Override
    protected void initView(View root) {
        mPrintPreviewHelper = new PrintPreviewHelper(getActivity());
        
        mPrintFramlayout = (FrameLayout) root.findViewById(R.id.print_view_framelayout);
        mPrintLl = (LinearLayout) root.findViewById(R.id.print_view);
        mCloudPrintLayout = (LinearLayout) root.findViewById(R.id.cloud_print_view);
        // The layout is chosen once, here; with no current printer the local (non-cloud) layout is
        // shown.
        PrintBean curPrinter = ABCPrinter.getInst().getCurrentPrinter();
        boolean isCloudPrinter = (curPrinter != null && curPrinter.getIsCloud());
        if (isCloudPrinter) {
            mPrintLl.setVisibility(View.INVISIBLE);
            mCloudPrintLayout.setVisibility(View.VISIBLE);
        } else {
            mCloudPrintLayout.setVisibility(View.INVISIBLE);
            mPrintLl.setVisibility(View.VISIBLE);
        }
        
        mCertificationView = (TextView) root.findViewById(R.id.print_certification);
        mCertificationView.setOnClickListener(this);
        mTxtView = (TextView) root.findViewById(R.id.print_txt);
        mTxtView.setOnClickListener(this);
        mPdfView = (TextView) root.findViewById(R.id.print_pdf);
        mPdfView.setOnClickListener(this);
        mOfficeView = (TextView) root.findViewById(R.id.print_office);
        mOfficeView.setOnClickListener(this);
        mWpsView = (TextView) root.findViewById(R.id.print_wps);
        mWpsView.setOnClickListener(this);
        mImageView = (TextView) root.findViewById(R.id.print_image); 
        mImageView.setOnClickListener(this);
        mPrinterView = (PrinterView) root.findViewById(R.id.printer_view);

        mWebView = root.findViewById(R.id.print_web_page);
        mWebView.setOnClickListener(this);
        mSelectFileView = root.findViewById(R.id.print_file_select);
        mSelectFileView.setOnClickListener(this);
        mWebTv = (TextView) root.findViewById(R.id.print_web_page_tv);
        mSelectFileTv = (TextView) root.findViewById(R.id.print_file_select_tv);
        // Takes effect only when the cloud layout is visible, which is why it runs after the
        // visibility choice above.
        setCloudMainViewEnable();
        initData();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // INVISIBLE rather than GONE keeps the tile's space, so the other tiles keep their
        // positions.
        if(!Utils.isChina()) {
            mCertificationView.setVisibility(View.INVISIBLE);
        }else {
            mCertificationView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        if (mPrinterView != null) {
            mPrinterView.dismissPopup();
        }
        // Clearing the flag here means a printer change made while this tab is hidden does not
        // trigger a preview redraw when it is shown again.
        isPrinterChanged = false;
    }

    @Override
    public void onShow() {
        super.onShow();
        if (getActivity() != null) {
            // An empty child back stack means no preview is open, so the tab icons belong on
            // screen; otherwise the preview owns the screen.
            if (getChildFragmentManager().getBackStackEntryCount() == 0) {
                showTabIconLayout();
            } else {
                hideTabIconLayout();
            }
            PrintFeatureFragment curFragment = (PrintFeatureFragment) 
                    getChildFragmentManager().findFragmentByTag(PrintFeatureFragment.class.getName());
            // 切换打印机后刷新预览图片
            if (curFragment != null && isPrinterChanged) {
                curFragment.rePrintPreviewImage();
            }
        }
        isPrinterChanged = false;
    }
    
    @Override
    public VOPFragment getChildrenFragment() {
        // Returns null when no preview fragment is attached; a fragment under this tag that is not
        // a PrintFeatureFragment would throw here.
        PrintFeatureFragment curFragment = 
                (PrintFeatureFragment)getChildFragmentManager().findFragmentByTag(PrintFeatureFragment.class.getName());
        return curFragment;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity launches are routed back through this fragment so that results come in through
        // onActivityResult, and are skipped once the activity is gone or finishing.
        mFetchImageUtils = new PrintFetchFileUtils(getActivity());
        mFetchImageUtils.setCallBackListeners(new PrintFetchFileUtils.IPrintFetchComponent() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                // Activity 可能已经无效
                if (getActivity() == null || getActivity().isFinishing()) return;
                PrintFragment.this.startActivityForResult(intent, requestCode);
            }
        });
        // 恢复重建前的选取文件状态
        if (savedInstanceState != null) {
            mSelModel = savedInstanceState.getInt("SelectedModel");
            pickCallback = new PickImageCallback();
            pickCallback.isIdCard = savedInstanceState.getBoolean("isIdCard", false);
            pickCallback.reverseSide = savedInstanceState.getBoolean("reverseSide", false);
            pickCallback.imagePath = savedInstanceState.getString("imagePath", "");
            pickCallback.cropIndex = savedInstanceState.getInt("cropIndex", 0);
            pickCallback.fromGallery = savedInstanceState.getBoolean("fromGallery", false);
            mFetchImageUtils.setPickFinishCallback(pickCallback);
            mFetchImageUtils.onRestoreInstanceState(savedInstanceState);
        }
        fm = getChildFragmentManager();
        // Shows the entry frame only while no preview fragment is on the back stack; pushing a
        // preview hides it and popping the last one restores it.
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (fm.getBackStackEntryCount() == 0) {
                    showTabIconLayout();
                    mPrintFramlayout.setVisibility(View.VISIBLE);
                } else {
                    mPrintFramlayout.setVisibility(View.GONE);
                }
            }
        });
        mDirectOfficeUtil = new DirectOfficeUtil((VOPActivity)getActivity());
        // Must be set before the replay below, otherwise onSharedUri would only store the path
        // again.
        isCreated = true;
        if (sharedFilePath != null) {
            onSharedUri(sharedFilePath);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mSelModel is saved only together with a pick callback; with no callback the restored
        // mode defaults to 0.
        super.onSaveInstanceState(outState);
        if (mFetchImageUtils != null) {
            mFetchImageUtils.onSaveInstanceState(outState);
        }
        if (pickCallback != null) {
            outState.putBoolean("isIdCard", pickCallback.isIdCard);
            outState.putBoolean("reverseSide", pickCallback.reverseSide);
            outState.putString("imagePath", pickCallback.imagePath);
            outState.putInt("cropIndex", pickCallback.cropIndex);
            outState.putBoolean("fromGallery", pickCallback.fromGallery);
            outState.putInt("SelectedModel", mSelModel);
        }
    }
    
    /**
     * Before onCreate the path is only stored; once created, the lowercase path picks the mode and
     * a plain (non-ID-card) callback receives the original-case path. Suffixes are matched without
     * a dot; for example "scan.PNG" lowercases to "scan.png" and gives mode 1. Anything unmatched
     * shows a toast and starts no preview.
     */
    public void onSharedUri(String uriPath) {
        sharedFilePath = new String(uriPath);
        if (isCreated) {
            uriPath = uriPath.toLowerCase();
            if (uriPath.startsWith("http")) {
                mSelModel = 10;
                SharePerUtils.setPrintMode(getActivity(), mSelModel);
            } else if (uriPath.endsWith("doc") || uriPath.endsWith("docx")
                    || uriPath.endsWith("xls") || uriPath.endsWith("xlsx")
                    || uriPath.endsWith("ppt") || uriPath.endsWith("pptx")) {
                // Office mode also resets MoreSettingPrint with preview on, as the office tile in
                // onClick does, before the preview fragment reads it.
                mSelModel = 5;
                mSettingPrint = MoreSettingPrint.getInst();
                mSettingPrint.toDefault(getActivity(), true, false);
                mSettingPrint.inputSrcMode = getInputSrcMode();
                mSettingPrint.isPreView = true;
                mSettingPrint.persistence();
                SharePerUtils.setPrintMode(getActivity(), mSelModel);
            } else if (uriPath.endsWith("jpg") || uriPath.endsWith("jpeg")
                    || uriPath.endsWith("png") || uriPath.endsWith("bmp")) {
                mSelModel = 1;
                SharePerUtils.setPrintMode(getActivity(), mSelModel);
            } else if (uriPath.endsWith("pdf")) {
                mSelModel = 3;
                SharePerUtils.setPrintMode(getActivity(), mSelModel);
            } else if (uriPath.endsWith("txt")) {
                mSelModel = 2;
                SharePerUtils.setPrintMode(getActivity(), mSelModel);
            } else {
                Toast.makeText(getActivity(), "文件格式错误，请检查文件格式", Toast.LENGTH_SHORT).show();
                return;
            }
            // Going through onPickSuccessed reuses the same path as a normal pick, including the
            // large-file warning and cloud mode fixup.
            pickCallback = new PickImageCallback(0, false, false);
            pickCallback.onPickSuccessed(new String[] {this.sharedFilePath});
        }
    }
    
    @Override
    protected void onNewBundle(Bundle args) {
        super.onNewBundle(args);
        String[] filepaths = args.getStringArray("extra_print_filepath");
        mSelModel = args.getInt("extra_print_model");
        if (filepaths != null && filepaths.length != 0) {
            startPrintPreview(filepaths);
            return;
        }
    }
    
	@Override
	public void onClick(View v) {
		// Each local tile stores its mode both in mSelModel (via intentActivity) and in
		// SharePerUtils; cloud tiles open dialogs instead.
		switch (v.getId()) {
		case R.id.print_certification:
			intentActivity(4);
			SharePerUtils.setPrintMode(this.getActivity(), 4);
			break;
		case R.id.print_txt:
			intentActivity(2);
			SharePerUtils.setPrintMode(this.getActivity(), 2);
			break;
		case R.id.print_pdf:
			intentActivity(3);
			SharePerUtils.setPrintMode(this.getActivity(), 3);
			break;
		case R.id.print_office:
			// Settings are reset before intentActivity so that getInputSrcMode reads mode 5 only
			// after intentActivity sets mSelModel; here it still uses the previous mode, and
			// startPrintPreview resets and recomputes them.
			mSettingPrint = MoreSettingPrint.getInst();
			mSettingPrint.toDefault(getActivity(), true, false);
			mSettingPrint.inputSrcMode = getInputSrcMode();
			mSettingPrint.isPreView = true;
			mSettingPrint.persistence();
			intentActivity(5);
			SharePerUtils.setPrintMode(this.getActivity(), 5);
			break;
		case R.id.print_image:
			intentActivity(1);
			SharePerUtils.setPrintMode(this.getActivity(), 1);
			break;
		// 云打印
        case R.id.print_web_page:
            mSelModel = 10;
            showWebInputDialog();
            break;
        case R.id.print_file_select:
            showCloudSelectFileDialog(getActivity());
            break;
		case R.id.print_wps:
		    // Mode 6 picks any file and hands it to mWPSService for conversion; the result type
		    // then decides whether the preview treats the output as a PDF or as images.
		    mSelModel = 6;
			// convert to PDF
			mFetchImageUtils.pickFileFromFileManager(mSelModel, false, false, new PrintFetchFileUtils.OnPickFinishedCallback() {
                @Override
                public void onPickSuccessed(String[] filePaths) {
                    String fromFile = filePaths[0];
                    showCloudPrintLargeFileWarning(fromFile);
                    // The service is created lazily on first use and released in onDestroy.
                    if (mWPSService == null) {
                        mWPSService = new WPSServiceImpl(getActivity());
                    }
                    showProgressDialog("正在打开文件");
                    mWPSService.convertDocToPDFOrImg(fromFile, Constants.PDF_PATH, Constants.IMAGE_PATH, 
                            new WPSServiceImpl.IWPSConvertCallback() {
                        @Override
                        public void onFinish(int type, String[] convertedPaths) {
                            hideProgressDialog();
                            // Converted type 1 is previewed as PDF (mode 3); any other type as
                            // images (mode 1).
                            mSelModel = (type == 1 ? 3 : 1);
                            startPrintPreview(convertedPaths);
                        }
                        
                        @Override
                        public void onFailed(String reason) {
                            hideProgressDialog();
                            ToastUtils.showShort(getActivity(), reason);
                            return;
                        }
                    });
                }
                
                @Override
                public void onPickFailed() {
                }
            });
			break;
		default:
			break;
		}
		// Runs after every click, including cloud and default cases, so a stale preview cache is
		// never reused.
		Utils.deleteFile(new File(Constants.CACHE_PREVIEW_PATH));
	}
	
	private void showSelectTypeDialog() {
		if (mCertPrintTypeSelDlg != null) {
			mCertPrintTypeSelDlg.dismiss();
		}
		mCertPrintTypeSelDlg = new EditSelectDialog(getActivity(), R.style.dialog);
		mCertPrintTypeSelDlg.setTitle(R.string.id_copy);
		mCertPrintTypeSelDlg.setItems(mSelectorItems, -1, new DialogInterface.OnClickListener () {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Request code 1 marks the two-sided ID-card flow; for other documents the second
                // pick flag is true and a single image is taken.
                boolean isIDCard = mRequestCode[which] == 1 ? true : false;
                CropSize szs = mCertificateCropSize[which];
                pickCallback = new PickImageCallback(which, isIDCard, true);
                mFetchImageUtils.pickPhotoFromGallery(true, !isIDCard, szs.scaleX, szs.scaleY, szs.outX, szs.outY, pickCallback);
            }
		});
		mCertPrintTypeSelDlg.show();
	}
	
	/**
	 * Mode 1 goes straight to the gallery with zero crop sizes; mode 4 opens the certificate
	 * dialog; every other mode asks whether to browse common files (item 0) or the SD card,
	 * passing true or false as the second argument.
	 */
	private void intentActivity(int model) {
	    mSelModel = model;
		if (mSelModel == 1) {
			mFetchImageUtils.pickPhotoFromGallery(false, true, 0, 0, 0, 0, new PickImageCallback(0, false, true));
		} else if (mSelModel == 4) {
			showSelectTypeDialog();
		} else {
			String[] items = new String[] {
				getString(R.string.common_file),
				getString(R.string.sdcard_file),
			};
			if (mCertPrintTypeSelDlg != null) {
				mCertPrintTypeSelDlg.dismiss();
			}
			mCertPrintTypeSelDlg = new EditSelectDialog(getActivity(), R.style.dialog);
			mCertPrintTypeSelDlg.setTitle(R.string.choose_files);
			mCertPrintTypeSelDlg.setItems(items, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing the field marks the dialog as used, so the next opener has nothing
                    // to dismiss.
                    mCertPrintTypeSelDlg = null;
                    boolean isLocal = (which == 0);
                    pickCallback = new PickImageCallback(0, false, false);
                    if(isLocal){
                        mFetchImageUtils.pickFileFromFileManager(mSelModel, true, false, pickCallback);
                    }else{
                        mFetchImageUtils.pickFileFromFileManager(mSelModel, false, false, pickCallback);
                    }
                }
            });
			mCertPrintTypeSelDlg.show();
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All results are forwarded to the fetch helper, which calls the pick callback it was
		// given.
		mFetchImageUtils.onActivityResultListener(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
        // Broadcast with action com.lenovo.vop.close_camera on teardown; getActivity() is
        // dereferenced here, so this relies on the activity still being attached.
        Intent intent = new Intent();
        intent.setAction("com.lenovo.vop.close_camera");
		getActivity().sendBroadcast(intent);
		mDirectOfficeUtil.release();
		if (mWPSService != null) {
		    mWPSService.release();
		    mWPSService = null;
		}
	}
	
	/**
	 * Posting runs the work on the handler's thread after the current callback returns, so it also
	 * works when called from conversion or pick callbacks. Settings are reset with the current
	 * mSelModel, then the preview fragment is pushed onto the back stack with the tab icons
	 * hidden.
	 */
	private void startPrintPreview(final String[] filePath) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mSettingPrint = MoreSettingPrint.getInst();
				mSettingPrint.toDefault(getActivity(), true, false);
				mSettingPrint.inputSrcMode = getInputSrcMode();
				mSettingPrint.isPreView = true;
				mSettingPrint.persistence();
	            addFragment(PrintFeatureFragment.class.getName(), 
	                    PrintFeatureFragment.getPrintArguments(filePath, mSelModel), true, true);
			}
		});
	}
	
	/**
	 * Maps mSelModel to the byte stored in MoreSettingPrint.inputSrcMode: 2 gives 3, 3 gives 4, 10
	 * gives 10, and every other mode, including 0, 4, 5 and 6, gives 0. Case 4 has no break and
	 * falls into case 5, which yields the same 0.
	 */
	private byte getInputSrcMode(){
		byte ret = 0;
		switch (mSelModel) {
		case 1:
			ret = 0;
			break;
		case 2:
		    ret = 3;
		    break;
		case 3:
		    ret = 4;
		    break;
		case 4:
			ret = 0;
		case 5:
			ret = 0;
			break;
        case 6:
            // WPS
            ret = 0;
            break;
		case 10:
		    ret = 10;
		default:
			break;
		}
		return ret;
	}
	
	/**
	 * Holds the fragment weakly and drops messages once it has been collected.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<PrintFragment> wReference;
	
		public MyHandler(PrintFragment activity) {
			wReference = new WeakReference<PrintFragment>(activity);
		}
	
		@Override
		public void handleMessage(Message msg) {
			PrintFragment world = wReference.get();
			if (world == null) {
				return;
			}
			
			switch (msg.what) {
			case PRINT_PREVIEW:
				world.mPrintPreviewHelper.loadPreviewImage();
				break;
			default:
				break;
			} 
		}
	}
	
    /**
     * Handles pick results for all modes. A non-ID-card pick goes straight to the preview; an
     * ID-card pick needs two rounds on the same instance, first storing the front image and asking
     * for the back, then merging both into one file.
     */
    public class PickImageCallback implements PrintFetchFileUtils.OnPickFinishedCallback, Serializable {
        private static final long serialVersionUID = -8000514093455290941L;

       
        /**
         * Together with reverseSide and imagePath, this is written to the saved state so the
         * two-round flow survives recreation.
         */
        boolean isIdCard = false;   // 证件正反面打印
        boolean reverseSide = false; // 已选正面，正在选取反面
        
        int cropIndex;           // 裁剪尺寸的索引
        boolean fromGallery;
        
        String imagePath; // 证件正面图片路径
        
        public PickImageCallback() {
        }
        
        public PickImageCallback(int cropIndex, boolean isIdCard, boolean formGallery) {
            this.isIdCard = isIdCard;
            this.cropIndex = cropIndex;
            this.fromGallery = formGallery;
        }
        
        @Override
        public void onPickSuccessed(String[] stringPath) {
            String filePath = stringPath[0];
            // Only the first path is checked for size, and it is checked before any ID-card merge.
            showCloudPrintLargeFileWarning(filePath);
            if (!isIdCard) {
                // Internal
            } else if (!reverseSide) {
                ToastUtils.showShort(getActivity(), 
                        fromGallery ? R.string.select_idcard_back : R.string.orientation_photo_back);
                imagePath = filePath;
                reverseSide = true;
                // The back side reuses the crop preset of the front; passing this callback again
                // brings the second result into the else branch below.
                CropSize szs = mCertificateCropSize[cropIndex];
                if (fromGallery) {
                    mFetchImageUtils.pickPhotoFromGallery(true, false, 
                            szs.scaleX, szs.scaleY, szs.outX, szs.outY, this);
                } else {
                    // 若是定向摄像，则镜像选择尺寸
                    mFetchImageUtils.pickPhotoFromCamera(true, false, szs.scaleY, szs.scaleX, szs.outY, szs.outX, this);
                }
                return;
            } else {
                // Merges front and back into one image; a null result aborts with a toast and no
                // preview.
                filePath = mFetchImageUtils.saveIdCardImage(imagePath, filePath, fromGallery);
                if (filePath == null) {
                    ToastUtils.showLong(getActivity(), R.string.save_image_error);
                    return;
                }
                // Replaces the first path in place so the preview below receives the merged image.
                stringPath[0] = filePath;
            }
            PrintBean curPrinter = ABCPrinter.getInst().getCurrentPrinter();
            boolean isCloudPrinter = (curPrinter != null && curPrinter.getIsCloud());
            // With a cloud printer the mode is re-derived from the file name, since the cloud
            // pickers start with mode 0.
            if (isCloudPrinter) {
                setSelectModeForCloudPrint(stringPath[0]);
            }
            startPrintPreview(stringPath);
        }
        
        @Override
        public void onPickFailed() {
        }
        
    };

    class DocRequired implements DocRequireInterface {
        
        String[] filePath;
        
        DocRequired(String[] filePath) {
            this.filePath = filePath;
        }

        @Override
        public String RequirePrintDataCallback(int[] previewSize, int copies,
                int pageNumber, int[] printConfig, int docIdx) {
            return filePath[pageNumber - 1].replace("file://", "");
        }

        @Override
        public int RequireDocTotalPageNumberCallback(int[] previewSize,
                int docTotal) {
            return filePath.length;
        }

     }
    
    @Override
    public void onLoadingDlgShow(int progress, int type, int which) {
    }

    @Override
    public void onLoadingDlgDismiss() {
    }

    @Override
    public void onStateChanged(PrinterState printerState) {
        // Any printer state change re-checks whether the cloud tiles should be enabled.
        super.onStateChanged(printerState);
        setCloudMainViewEnable();
    }

    @Override
    public void replacePaperDlgShow(final Handler handler, final boolean isShow) {
    }

    @Override
    public void onError(int errorType) {
        // The toast depends only on whether the printer is busy; the error type is not used.
        if (ABCPrinter.getInst().isPrintBusy()) {
            ToastUtils.showShort(getActivity(), getResources().getString(R.string.printer_state_busy));
        } else {
            ToastUtils.showShort(getActivity(), getResources().getString(R.string.please_search_printer));
        }
    }

    @Override
    public void onManageWarning(int errCode) {
    }

    @Override
    public void onManageExit(int resultType, int cause) {
        // Result type 2 triggers a preview image reload through MyHandler.
        if (resultType == 2) {
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Replaces the preview container and, when addStack is true, records the transaction under the
     * fragment's class name. Committing with state loss allowed avoids a crash after state is
     * saved, and executePendingTransactions applies it at once, so the back stack listener has
     * already run when this returns.
     */
    private void addFragment(String fragName, Bundle args,boolean addStack, boolean hidePrintIcon) {
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.print_feature_framelayout, 
                Fragment.instantiate(getActivity(), fragName, args), fragName);
        if (addStack) transaction.addToBackStack(fragName);
        transaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
        if (hidePrintIcon){
        	hideTabIconLayout();
        }
    }
    
    @Override
    public void onPrinterChanged(PrintBean newPrinter) {
        // onShow reads this flag to redraw an open preview for the new printer.
        isPrinterChanged = true;
        if(mSettingPrint == null){
            mSettingPrint = MoreSettingPrint.getInst();
        }
        mSettingPrint.toDefault(getActivity(), true);
        setCloudMainViewEnable();
    }
    
    /**
     * Warns only for a cloud printer or when no printer is set. Files over 20 * 1024 * 1024 =
     * 20,971,520 bytes get the warning. A path that is not a file, such as a URL, has length 0 and
     * never warns.
     */
    private void showCloudPrintLargeFileWarning(String filePath) {
        PrintBean curPrinter = ABCPrinter.getInst().getCurrentPrinter();
        boolean isLocalPrinter = (curPrinter != null && !curPrinter.getIsCloud());
        if (isLocalPrinter) return;
        File f = new File(filePath);
        boolean isLarge = f.length() > 20 * 1024 * 1024; // 20M Byte;
        if (isLarge) {
            ToastUtils.showLong(getActivity(), R.string.file_too_large_maybe_fail);
        }
    };
    
    /**
     * Builds a new dialog on each call; the back button is hidden and the save button is
     * relabelled to close it. The content view is set on the window only after show().
     */
    protected void showWebInputDialog() {
        webInputDialog = new Dialog(getActivity(), R.style.dialog);
        Window window = webInputDialog.getWindow();
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_web_input_layout,
                null);
        // init views and setup events
        View back = contentView.findViewById(R.id.back);
        back.setVisibility(View.GONE);
        TextView save = (TextView) contentView.findViewById(R.id.save);
        save.setText(R.string.close);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webInputDialog.dismiss();
            }
        });

        Button okBtn = (Button) contentView.findViewById(R.id.web_input_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWebInputOkBtnClicked();
            }
        });
        TextView title = (TextView) contentView.findViewById(R.id.title);
        title.setText(R.string.cloud_input_url);
        webEdit = (EditText) contentView.findViewById(R.id.web_input_edit);

        if (webInputDialog != null && !webInputDialog.isShowing()) {
            webInputDialog.show();
            window.setContentView(contentView);
        }
    }
    
    private void onWebInputOkBtnClicked() {
        String url = webEdit.getText().toString();
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showShort(getActivity(), R.string.content_isempty);
            return;
        }
        if (!Patterns.WEB_URL.matcher(url).matches() && !URLUtil.isValidUrl(url)) {
            ToastUtils.showShort(getActivity(), R.string.cloud_url_format_error);
            return;
        }
        webInputDialog.dismiss();
        if (!url.startsWith("http")) {
            // 补全协议头
            url = "http://" + url;
        }
        // The URL is passed as the single file path; mSelModel was set to 10 when the web tile was
        // clicked.
        startPrintPreview(new String[] {url});
    }
    
    /**
     * Writes a status line onto the printer view; mPrinterView is only set after initView.
     */
    public void setLeftDownStatusMessage(PrinterState.StateColor stateColor, String message) {
        mPrinterView.setLeftDownStatusText(stateColor, message);
    }
    
    /**
     * 构建 、显示“请选择文件”对话框
     * @param context
     */
    private void showCloudSelectFileDialog(Context context) {
        mCloudSelectFileDlg = new Dialog(context, R.style.dialog_custom);
        
        LinearLayout root = (LinearLayout) LayoutInflater.from(context).
                inflate(R.layout.dialog_select_file, null);
        
        //设置监听事件
        root.findViewById(R.id.select_file_gallery_tv).setOnClickListener(btnlistener);
        root.findViewById(R.id.select_file_common_tv).setOnClickListener(btnlistener);
        root.findViewById(R.id.select_file_sdcard_tv).setOnClickListener(btnlistener);
        root.findViewById(R.id.select_file_cancel_tv).setOnClickListener(btnlistener);
        
        //设置内容、底部显示及动画
        mCloudSelectFileDlg.setContentView(root);
        Window dialogWindow = mCloudSelectFileDlg.getWindow();
        dialogWindow .setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.bottom_menu_animation);  //添加动画
        
        //显示对话框 
        mCloudSelectFileDlg.show();
    }
    
    /**
     * Dismisses the dialog first, then branches: the SD card and common-file entries pick any file
     * with mode 0 (false and true as the second argument), and the gallery entry follows the same
     * route as the image tile. Cancel only dismisses.
     */
    private View.OnClickListener btnlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissCloudSelectFileDialog();     // 关闭对话框
            switch (v.getId()) {
                case R.id.select_file_sdcard_tv: {
                    mSelModel = 0;
                    pickCallback = new PickImageCallback(0, false, false);
                    mFetchImageUtils.pickFileFromFileManager(mSelModel, false, false, pickCallback);
                    break;
                }
                case R.id.select_file_common_tv: {
                    mSelModel = 0;
                    pickCallback = new PickImageCallback(0, false, false);
                    mFetchImageUtils.pickFileFromFileManager 
                            (mSelModel, true, false, pickCallback);
                    break;
                }
                case R.id.select_file_gallery_tv: {
                    // 相册选择
                    intentActivity(1);
                    SharePerUtils.setPrintMode(PrintFragment.this.getActivity(), 1);
                    Utils.deleteFile(new File(Constants.CACHE_PREVIEW_PATH));
                    break;
                }
            }
        }
    };
    
    private void dismissCloudSelectFileDialog() {
        if (mCloudSelectFileDlg != null) {
            mCloudSelectFileDlg.dismiss();
        }
    }

    /**
     * Used only for cloud printers after a pick. Suffixes are matched with the dot here, and
     * anything not recognised, images included, falls back to mode 1. The chosen mode is also
     * stored through SharePerUtils.
     */
    private void setSelectModeForCloudPrint(String fileName) {
        fileName = fileName.toLowerCase();
        if (fileName.startsWith("http")) {
            mSelModel = 10;
        }else if (fileName.endsWith(".txt")) {
            mSelModel = 2;
        } else if (fileName.endsWith(".pdf")) {
            mSelModel = 3;
        } else if (fileName.endsWith(".doc") || fileName.endsWith(".docx")
                || fileName.endsWith(".xls") || fileName.endsWith(".xlsx")
                || fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
            mSelModel = 5;
        } else {
            mSelModel = 1;
        }
        SharePerUtils.setPrintMode(getActivity(), mSelModel);
    }
    
    public boolean getIsPrinterChanged () {
        return isPrinterChanged;
    }
    
    /**
     * Does nothing for a non-cloud printer. For a cloud printer, the tiles are enabled unless the
     * state is OFFLINE or UNKOWN. It runs on the UI thread because printer callbacks may arrive on
     * other threads.
     */
    private void setCloudMainViewEnable() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PrintBean curPrinter = ABCPrinter.getInst().getCurrentPrinter();
                boolean isCloudPrinter = (curPrinter != null && curPrinter.getIsCloud());
                if (!isCloudPrinter) return;
                PrinterState printerState = ABCPrinter.getInst().getPrintState();
                boolean isPrinterAvailable = !(printerState.state == PrinterState.State.OFFLINE 
                        || printerState.state == PrinterState.State.UNKOWN);
                setCloudMainUIenale(isPrinterAvailable);

            }

        });
    }
    
    /**
     * Touches the cloud tiles only while their layout is visible; with the local layout shown the
     * call has no effect.
     */
    private void setCloudMainUIenale(boolean enable) {
        if (mCloudPrintLayout != null && mCloudPrintLayout.getVisibility() == View.VISIBLE) {
            mWebView.setEnabled(enable);
            mWebTv.setEnabled(enable);
            mSelectFileView.setEnabled(enable);
            mSelectFileTv.setEnabled(enable);
        }
    }
}
