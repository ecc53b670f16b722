/*
 * Shows a paged image preview of the files passed in its arguments and sends them to the current
 * printer. Local printers go through ABCPrinter's render-and-print path, and cloud printers go
 * through a cloud print request. A preview is started by calling ABCPrinter.startPrint with
 * MoreSettingPrint.isPreView set; the printer reports back through the IPrinterCallback methods,
 * and warning code 20 and exit code 2 make loadPreviewData list the preview cache directory into
 * the ViewPager adapter. Office files are first converted to page images, and URL jobs are first
 * rendered by the cloud service and downloaded page by page. Cancelling a running preview
 * completes later, so the mPreviewAfterCancel and mPrintAfterCancel flags record what to start
 * once onManageExit reports exit code 2.
 */
package com.lenovo.vop.print;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welberel.sdk.utils.StorageUtils;
import com.eg.anprint.PrtManage.DocRequireInterface;
import com.lenovo.printworks.netbase.BaseRequest;
import com.lenovo.vop.Constants;
import com.lenovo.vop.MainActivity;
import com.lenovo.vop.R;
import com.lenovo.vop.VOPActivity;
import com.lenovo.vop.VOPApplication;
import com.lenovo.vop.VOPFragment;
import com.lenovo.vop.bean.MoreSettingPrint;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.cloud.CloudPrintRequest;
import com.lenovo.vop.cloud.HttpGetThread;
import com.lenovo.vop.cloud.LastJobInfo;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.printer.ICallBack;
import com.lenovo.vop.printer.IPrinterCallback;
import com.lenovo.vop.printer.PrinterState;
import com.lenovo.vop.printer.ui.PrinterView;
import com.lenovo.vop.ui.AlertVopDialog;
import com.lenovo.vop.ui.GifVopDialog;
import com.lenovo.vop.ui.VOPDialog;
import com.lenovo.vop.ui.WaitAndErrorDialogHelper;
import com.lenovo.vop.utils.SharePerUtils;
import com.lenovo.vop.utils.ToastUtils;
import com.lenovo.vop.utils.Utils;
import com.lenovo.vop.widget.LimitEditText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every button on the screen and as the callback ABCPrinter
 * reports preview and print progress to.
 */
public class PrintFeatureFragment extends VOPFragment implements View.OnClickListener, IPrinterCallback {
    public static final String TAG = "PrintFeatureFragment";

    /**
     * Message codes handled by MyHandler: SCAN dismisses the wait dialog, SETTING_BACK restarts
     * the preview, QUIT leaves the screen and COMPLETE refreshes the print button and persists
     * settings.
     */
    public static final int PRINT = 1;
    public static final int SCAN = 2;
    /**
     * Shares the value 2 with SCAN, so a message sent with this code takes the SCAN branch in
     * MyHandler.
     */
    public static final int DIALOG_DISMIESS = 2;
    public static final int COMPLETE = 5;
    public static final int SETTING_BACK = 7;
    public static final int QUIT = 8;

    /**
     * Argument keys written by getPrintArguments and read back in onCreate.
     */
    private static final String EXTRA_PRINT_FILE_PATH = "extra_print_filepath";
    private static final String EXTRA_PRINT_MODEL = "extra_print_model";

    /**
     * For model 10 the first path is taken as the URL to print, and for model 5 the first path is
     * the office file to convert; other models treat every path as one page.
     */
    public static Bundle getPrintArguments(String paths[], int model) {
        Bundle data = new Bundle();
        data.putStringArray(EXTRA_PRINT_FILE_PATH, paths);
        data.putInt(EXTRA_PRINT_MODEL, model);
        return data;
    }

    private WaitAndErrorDialogHelper mDialogHelper;

    private RelativeLayout mRl;
    private ViewPager mViewPager;
    private TextView mShowTitleTv;
    private ImageView mPreIv;
    private ImageView mNextIv;
    private ImageButton mScaleIb;
    private TextView mSetIv;
    private TextView mPrintIv;
    private LimitEditText mCopiesEt;
    private ImageButton mAddIv;
    private ImageButton mCutIv;
    private PrinterView  mPrinterView;

    private ViewGroup mPreviewLayout, mLoadingLayout;
    private ProgressBar mLoadingPro;
    private TextView mLoadingText;

    private MoreSettingPrint mSettingPrint;
    private ImagePagerAdapter mAdapter;
    private DisplayImageOptions mDisplayImageOptions;

    /**
     * Sorted preview images currently in the adapter, refilled by each loadPreviewData run and
     * cleared by rePrintPreviewImage.
     */
    private File[] mFile;
    /**
     * Expected page total: set from a printer warning code of 100 or more, or from the downloaded
     * page list for URL jobs; compared with mFile.length to detect an incomplete preview.
     */
    private int mFileSize;
    /**
     * Index of the page last selected in the pager, used by the scale button to pick the image to
     * enlarge.
     */
    private int mPosition;
    private int mPrintModel; // 1: IMG, 5: OFFICE, 10: URL
    private int mOfficePrintModel = -1; // 7: WORD, 8: EXCEL, 9: PPT
    /**
     * Source pages handed to DocRequired; replaced by the converted images for office files and by
     * the downloaded pages for URL jobs.
     */
    private List<String> mPrintList;
    private int mCopies;
    private String mCloudPrintUrl;
    private String mPreviewTitleFormat;
    private  String officeFile ;
    /**
     * Set when a running preview is cancelled so the next listing shows the partial-count error
     * title instead of a page title; cleared after each listing and in onError.
     */
    private boolean mIsCanceled = false;
    /**
     * Both flags defer work until onManageExit reports exit code 2: mPrintAfterCancel starts the
     * real print, and mPreviewAfterCancel re-runs the preview with new settings.
     */
    private boolean mPrintAfterCancel;
    private boolean mPreviewAfterCancel;
    private String mPrintUrlJobId; // Job ID returned by the cloud preview request

    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Static and holding only a weak reference, so messages still queued or delayed (such as QUIT
     * after 200 ms) do not keep the fragment reachable; a message arriving after the fragment is
     * gone is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<PrintFeatureFragment> wReference;

        public MyHandler(PrintFeatureFragment mFragment) {
            this.wReference = new WeakReference<PrintFeatureFragment>(mFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PrintFeatureFragment fragment = wReference.get();

            if (fragment != null) {
                switch (msg.what) {
                    case PRINT:
                        break;
                    case SCAN:
                        fragment.mDialogHelper.onDismissDialog();
                        break;
                    case SETTING_BACK:
                        // A preview still rendering cannot be restarted in place, so the restart
                        // is recorded and the job cancelled; onManageExit calls
                        // rePrintPreviewImage once exit code 2 arrives.
                        if (fragment.mSettingPrint.isPreView && ABCPrinter.getInst().isPrinting()) {
                        	fragment.mPreviewAfterCancel = true;
                            ABCPrinter.getInst().cancelPrint();
                        }else
                        	fragment.rePrintPreviewImage();
                        break;
                    case QUIT:
                        // Goes back only while resumed and while the activity is not finishing;
                        // otherwise the message is dropped.
                        if (fragment.isResumed() && fragment.getActivity() != null
                                && !fragment.getActivity().isFinishing()) {
                            fragment.getActivity().onBackPressed();
                        }
                        break;
                    case COMPLETE:
                        fragment.setPrintBtnEnable();
                        // Settings are written back after completion so the shared
                        // MoreSettingPrint state survives for the next job.
                        if (fragment.mSettingPrint != null)
                            fragment.mSettingPrint.persistence();
                        break;
                }
            }
        }
    }

    /**
     * Feeds ABCPrinter's document callbacks from a list of paths, one page per entry; the printer
     * asks for pages by 1-based number.
     */
    class DocRequired implements DocRequireInterface
    {
    	List<String> filePath;
    	
    	DocRequired(List<String> filePath) 
    	{
    		this.filePath = filePath;
    	}
    	
		@Override
		public String RequirePrintDataCallback(int[] dataGroupID, int docID, int pagenumber,
				int[] dataType, int docType) {
			return filePath.get(pagenumber-1).replace("file://", "");
		}

		@Override
		public int RequireDocTotalPageNumberCallback(int[] dataGroupID, int docID) {
			// The page total is the list size, so each path counts as exactly one page.
			return filePath.size();
		}    	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments there is nothing to print, so the else branch shows an error and backs
        // out at once.
        Bundle data = getArguments();
        if (data != null) {
            String[] paths = data.getStringArray(EXTRA_PRINT_FILE_PATH);
            mPrintModel = data.getInt(EXTRA_PRINT_MODEL);
            mPrintList = Arrays.asList(paths);
            mCloudPrintUrl = (mPrintModel==10 ? paths[0] : null);
            

            mOfficePrintModel = -1;
            final String filePath;
            // Extension matching is case-sensitive: "report.DOCX" leaves mOfficePrintModel at -1,
            // which getDocType then reports as the word type.
            if (mPrintModel == 5 && (filePath = paths[0]) != null) {
                if (filePath.endsWith(".doc") || filePath.endsWith(".docx")) {
                    mOfficePrintModel = 7;
                } else if (filePath.endsWith(".xlsx") || filePath.endsWith(".xls")) {
                    mOfficePrintModel = 8;
                } else if (filePath.endsWith(".ppt") || filePath.endsWith(".pptx")) {
                    mOfficePrintModel = 9;
                }
            }

            // Lets the settings screen ask for a fresh preview when it closes; unregistered in
            // onDestroy.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("print_setting_goback"));

            // Memory-only caching with RGB_565, which uses two bytes per pixel instead of four;
            // considerExifParams applies the image's EXIF orientation. rePrintPreviewImage clears
            // these caches before each new preview.
            mDisplayImageOptions = new DisplayImageOptions.Builder().displayer(new SimpleBitmapDisplayer())
                    .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(false).considerExifParams(true)
                    .build();

            mDialogHelper = new WaitAndErrorDialogHelper(getActivity());
            mPreviewTitleFormat = getString(R.string.loading_preview_title_format);

            // Runs before initView so mSettingPrint is ready when the views read copies and the
            // first preview starts.
            initSetting();
            MainActivity act = (MainActivity)getActivity();

        } else {
            mDialogHelper = new WaitAndErrorDialogHelper(getActivity());
            showErrorDialog(R.string.select_print_file);
            getActivity().onBackPressed();
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.print_feature_layout;
    }

    @Override
    protected void initView(View rootView) {
        mPreviewLayout = (ViewGroup) rootView.findViewById(R.id.print_feature_file_content);
        mLoadingLayout = (ViewGroup) rootView.findViewById(R.id.print_feature_loading_layout);
        mLoadingText = (TextView) rootView.findViewById(R.id.loading_text);
        mLoadingPro = (ProgressBar) rootView.findViewById(R.id.loading_progress);
        // The spinner stays hidden until a preview actually starts.
        mLoadingPro.setVisibility(View.INVISIBLE);

        mSetIv = (TextView) rootView.findViewById(R.id.print_feature_parameter_set_btn);
        mSetIv.setOnClickListener(this);

        mPrintIv = (TextView) rootView.findViewById(R.id.print_feature_parameter_print_btn);
        mPrintIv.setOnClickListener(this);

        mShowTitleTv = (TextView) rootView.findViewById(R.id.print_feature_file_info_rl_tv);

        mCopiesEt = (LimitEditText) rootView.findViewById(R.id.print_feature_parameter_copies_tv);
        // Min and max copies come from integer resources; the add and cut buttons separately clamp
        // to 1 and 99.
        mCopiesEt.setMaxMinLimit(getResources().getInteger(R.integer.print_count_limit_max),
                getResources().getInteger(R.integer.print_count_limit_min));
        mCopiesEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // A typed value of zero, such as "0" or "00", is replaced with "1". The setText
                // call fires this watcher again, but "1" stops the recursion; the cursor is then
                // moved to the end because setText resets it.
                if (!TextUtils.isEmpty(s.toString()) && Integer.parseInt(s.toString()) == 0)
                    mCopiesEt.setText(String.valueOf(1));
                mCopiesEt.setSelection(mCopiesEt.length());
            }
        });

        mCutIv = (ImageButton) rootView.findViewById(R.id.print_feature_parameter_copies_cut_iv);
        mCutIv.setOnClickListener(this);
        mAddIv = (ImageButton) rootView.findViewById(R.id.print_feature_parameter_copies_add_iv);
        mAddIv.setOnClickListener(this);
        mRl = (RelativeLayout) rootView.findViewById(R.id.rl);

        mViewPager = (ViewPager) rootView.findViewById(R.id.print_viewpager);
        mViewPager.setCurrentItem(0);
        // Keeps three pages on each side of the current one alive, so short swipes do not reload
        // images.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPageMargin(10);
        mAdapter = new ImagePagerAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // While the printer is still rendering, the title shows rendering progress from
                // updatePreviewTitle, so page titles must not overwrite it.
                if(!isPreviewCreating()) {
                    CharSequence title = mAdapter.getPageTitle(position);
                    mShowTitleTv.setText(title);
                }
                setIvVisible(position);
                mPosition = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        mPreIv = (ImageView) rootView.findViewById(R.id.print_feature_file_left_iv);
        mPreIv.setOnClickListener(this);
        mNextIv = (ImageView) rootView.findViewById(R.id.print_feature_file_right_iv);
        mNextIv.setOnClickListener(this);

        mPrinterView = (PrinterView) rootView.findViewById(R.id.printer_view);
        mScaleIb = (ImageButton) rootView.findViewById(R.id.print_scale_ib);
        mScaleIb.setOnClickListener(this);

        // An empty copies field counts as 1.
        mCopies = getCopies();
        setPrintBtnEnable();

        // URL jobs can only be rendered by a cloud printer. Otherwise an error and the failure
        // image are shown, and the screen backs out after 500 ms, retrying every 500 ms until the
        // fragment is resumed; the retry stops if the activity is gone.
        if (mPrintModel == 10) {
        	PrintBean currentPrinter = ABCPrinter.getInst().getCurrentPrinter();
        	if (currentPrinter == null || (false == currentPrinter.getIsCloud())) {
            	showErrorDialog(R.string.current_printer_not_cloud);
                showPreviewFailImage();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity()!=null) {
                            if (isResumed())
                                getActivity().onBackPressed();
                            else
                                mHandler.postDelayed(this, 500);
                        }
                    }
                }, 500);
            	return;
            }
        	
            // The wait dialog covers the cloud render; its listener does nothing, so confirming it
            // does not cancel the request.
            mDialogHelper.showWaitDailog(R.layout.wait_progress_layout, R.string.wait_title,
                    R.string.office_converting_file, 1);
            mDialogHelper.setDailogListener(new WaitAndErrorDialogHelper.OnWatiDailogListener() {

                @Override
                public void setOnWatiDailogListener(boolean confirm, int id) {
                }
            });
            startCloudPrintUrlPreview(mCloudPrintUrl);

        } else if (mPrintModel == 5){
        	// Office files are converted to page images first. The original path is kept in
        	// officeFile for titles and for cloud printing, which sends the office file itself.
        	officeFile = mPrintList.get(0);
        	
        	final DirectOfficeUtil mDirectOfficeUtil = new DirectOfficeUtil((VOPActivity) getActivity());
            
        	mDialogHelper.showWaitDailog(R.layout.wait_progress_layout, R.string.wait_title,
        			R.string.office_converting_file, 1);
            // Confirming the wait dialog stops the conversion and leaves the screen.
            mDialogHelper.setDailogListener(new WaitAndErrorDialogHelper.OnWatiDailogListener() {

                @Override
                public void setOnWatiDailogListener(boolean confirm, int id) {
                	if (mDirectOfficeUtil!=null)
                		mDirectOfficeUtil.cancelConvertFile();
                    mDialogHelper.onDismissDialog();
                    getActivity().onBackPressed();
                }
            });
            Log.d("DirectOffice", "====start convert file : " + System.currentTimeMillis()+"====");
            // The callback checks the activity first because conversion can finish after the user
            // has left.
            mDirectOfficeUtil.startConvertFile(officeFile, "0", new DirectOfficeUtil.OnFinishCallback(){
				@Override
				public void onFinish(int pages, String[] result) {
					Log.d("DirectOffice", "====end convert file : " + System.currentTimeMillis()+"====");
					if (getActivity() == null || getActivity().isFinishing())
						return;
					mDialogHelper.onDismissDialog();

					// An empty conversion result leaves the screen; otherwise the image paths
					// replace mPrintList, and settings and the preview are rebuilt from them.
					if (result.length == 0) {
						if (getActivity() != null && !getActivity().isFinishing())
							getActivity().onBackPressed();
						return;
					}
					mPrintList = Arrays.asList(result);
					initSetting();
					rePrintPreviewImage();
					
					Log.d("DirectOffice", "====start preview file : " + System.currentTimeMillis()+"====");
				}
            });
        }else
            rePrintPreviewImage();

        // A keyboard layout listener is attached while the copies field has focus and removed when
        // it loses focus, so listeners do not pile up on mRl.
        mCopiesEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    globalListener = Utils.controlKeyboardLayout(mRl, mCopiesEt);
                else if (globalListener != null) {
                    mRl.getViewTreeObserver().removeGlobalOnLayoutListener(globalListener);
                    globalListener = null;
                }
            }
        });
        Utils.setKey(rootView, R.id.rl, mCopiesEt);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // Closes the printer view popup so it is not left attached while the fragment is paused.
        if (mPrinterView != null) {
            mPrinterView.dismissPopup();
        }
    }

    private boolean isLoading;
    private boolean mLoadPending;
    private boolean mLoadPendingFinish;
    private ViewTreeObserver.OnGlobalLayoutListener globalListener;
    /**
     * A call made while a listing thread is still running is queued and runs once that thread ends.
     */
    private void loadPreviewData(final boolean previewFinish) {
        // The check and set happen under the fragment's lock, so only one listing thread runs at a
        // time. Queued previewFinish values are OR-ed: calls with false and then true during one
        // run give a single rerun with true.
        synchronized (this) {
            if (isLoading) {
                mLoadPending = true;
                mLoadPendingFinish |= previewFinish;
                return;
            }
            isLoading = true;
        }

        new Thread() {
            public void run() {
                isLoading = true;

                // listFiles returns null when the directory is missing or unreadable; the UI step
                // treats that like an empty directory.
                final File[] result = (new File(Constants.CACHE_PREVIEW_PATH)).listFiles();
                Log.i(TAG, "loadPreviewData listFiles size = " + (result == null ? 0 : result.length));
                if (result != null && result.length <= 1) {
                    Log.d("DirectOffice", "====end preview file 1 : " + System.currentTimeMillis()+"====");
                }
                
                runOnUiThread(new Runnable() {

                    public void run() {
                        if (getActivity() == null || getActivity().isFinishing())
                            return;

                        setPrintBtnEnable();

                        // No images yet: if the printer is still rendering, the spinner keeps
                        // showing; otherwise the preview is reported as failed with an error
                        // dialog.
                        if (result == null || result.length == 0) {
                            mAdapter.setFiles(null);
                            if (isPreviewCreating()) {
                                mLoadingLayout.setVisibility(View.VISIBLE);
                                mPreviewLayout.setVisibility(View.GONE);
                                mLoadingPro.setVisibility(View.VISIBLE);
                                mLoadingText.setText(R.string.print_preview_prompt);
                                mLoadingText.setCompoundDrawablesWithIntrinsicBounds(0,
                                        R.drawable.img_preview_loading, 0, 0);
                            } else {
                                showErrorDialog(R.string.please_check_image);
                                mLoadingLayout.setVisibility(View.VISIBLE);
                                mPreviewLayout.setVisibility(View.GONE);
                                mLoadingPro.setVisibility(View.INVISIBLE);
                                mLoadingText.setText(R.string.print_preview_load_failed);
                                mLoadingText.setCompoundDrawablesWithIntrinsicBounds(0,
                                        R.drawable.img_preview_load_failed, 0, 0);
                            }
                            return;
                        }

                        // Files are put in display order by Utils.getSortFile before the adapter
                        // sees them.
                        mFile = Utils.getSortFile(result);
                        if (mAdapter != null)
                            mAdapter.setFiles(mFile);

                        // Progress is updated only for partial listings; the final listing after
                        // exit code 2 leaves the title to the branch below.
                        if (!previewFinish)
                            updatePreviewTitle();
                        if (previewFinish)
                            Log.d("DirectOffice", "====end preview file all : " + System.currentTimeMillis()+"====");
                        
                        int currenrPosition = mViewPager.getCurrentItem();
                        // A cancelled preview, or a finished one with fewer images than expected,
                        // shows error_preview with the shown and expected counts, such as 3 and 5.
                        // Otherwise the page title is set only once rendering has stopped and the
                        // current page exists.
                        if (mIsCanceled || (previewFinish && mFile.length < mFileSize)) {
                            String error = String.format(getString(R.string.error_preview), mFile.length, mFileSize);
                            mShowTitleTv.setText(error);
                        } else if (!mIsCanceled && !isPreviewCreating() && currenrPosition < mFile.length) {
                            CharSequence title = mAdapter.getPageTitle(currenrPosition);
                            mShowTitleTv.setText(title);
                        }

                        // Clearing the flag here means only the listing right after a cancel shows
                        // the error title.
                        mIsCanceled = false;
                        setIvVisible(currenrPosition);
                        mLoadingLayout.setVisibility(View.GONE);
                        mPreviewLayout.setVisibility(View.VISIBLE);
                    }
                });
                final boolean rerun;
                final boolean rerunFinish;
                // The flags are read and cleared together under the lock, so a request queued
                // while this thread listed files is not lost; a pending one re-runs the whole load
                // with the merged previewFinish value.
                synchronized (PrintFeatureFragment.this) {
                    isLoading = false;
                    rerun = mLoadPending;
                    rerunFinish = mLoadPendingFinish;
                    mLoadPending = false;
                    mLoadPendingFinish = false;
                }
                if (rerun)
                    loadPreviewData(rerunFinish);
            }
        }.start();

    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Restarts preview rendering from scratch with the current settings; this is called at start,
     * after office conversion or URL download, after settings return and after a printer change.
     */
    public void rePrintPreviewImage() {
        // Old images are dropped from both ImageLoader caches and the preview directory is
        // deleted, because loadPreviewData lists that directory and would otherwise show pages
        // from the previous render.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        Utils.deleteFile(new File(Constants.CACHE_PREVIEW_PATH));

        mSettingPrint = MoreSettingPrint.getInst();
        mSettingPrint.isPreView = true;
        mSettingPrint.printModel = mPrintModel;

        // Certificate mode never previews with N-up.
        if (SharePerUtils.isCertificateMode(getContext())) {
            mSettingPrint.isNUp = false;
        }
        // Page state and the adapter are emptied before rendering starts, so the pager shows
        // nothing stale while the printer works.
        mPosition = 0;
        mFileSize = 0;
        mFile = null;
        mAdapter.setFiles(null);
        mSettingPrint.persistence();
        
        boolean isCloud;
        PrintBean currentPrinter = ABCPrinter.getInst().getCurrentPrinter();
        if (currentPrinter == null || !currentPrinter.getIsCloud())
        	isCloud = false;
        else
        	isCloud = true;
        
        // Starts the render in preview mode. Results arrive through onManageWarning (code 20 for
        // partial output, code 100 and above for the page total) and onManageExit (exit code 2
        // when done or cancelled).
        ABCPrinter.getInst().startPrint(mSettingPrint, new DocRequired(mPrintList), PrintFeatureFragment.this);

        mLoadingLayout.setVisibility(View.VISIBLE);
        mPreviewLayout.setVisibility(View.GONE);
        mLoadingPro.setVisibility(View.VISIBLE);
        mLoadingText.setText(R.string.print_preview_prompt);
        mLoadingText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_preview_loading, 0, 0);

        // Title choice: cloud URL jobs show the URL and take their page total from the downloaded
        // list size; certificate titles (model 4) are used only for non-cloud printers; all other
        // cases show the first file's name.
        if (isCloud == true) {
            if (mPrintModel == 10) {
                mFileSize = mPrintList.size();
                mShowTitleTv.setText(mCloudPrintUrl);
            } else if (mPrintModel == 5) {
            	mShowTitleTv.setText(getFileName(officeFile));
            } else if (mPrintList!=null && mPrintList.size()>0){
                final String filePath = mPrintList.get(0);
                mShowTitleTv.setText(getFileName(filePath));
            }
        }else if (mPrintModel == 5) {
        	mShowTitleTv.setText(getFileName(officeFile));
        } else if (mPrintList!=null && mPrintList.size()>0){
            final String filePath = mPrintList.get(0);
            if (mPrintModel == 4) {
                String title = getCertificatePreviewTitle(filePath);
                mShowTitleTv.setText(title);
            } else {
                mShowTitleTv.setText(getFileName(filePath));
            }
        }
    }

    /**
     * True only while a preview job is running, as opposed to a real print or an idle printer.
     */
    private boolean isPreviewCreating() {
        return mSettingPrint.isPreView && ABCPrinter.getInst().isPrinting();
    }

    private void updatePreviewTitle() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: with 2 images listed and mFileSize 5 the title is formatted with 3 and
                // 5, the page being rendered next. No update happens once every page is listed or
                // while mFileSize is still 0.
                if (mAdapter.getCount() < mFileSize) {
                    mShowTitleTv.setText(String.format(mPreviewTitleFormat, mAdapter.getCount() + 1, mFileSize));
                }
            }
        });
    }

    /**
     * Stores the print model in the shared settings and turns on picAutoFit for cloud printers and
     * for models 1 and 5, and turns it off for the rest. Certificate mode forces PageSize 0. This
     * is called again whenever mPrintList is replaced.
     */
    private void initSetting() {
        mSettingPrint = MoreSettingPrint.getInst();
        mSettingPrint.printModel = mPrintModel;

        PrintBean currentPrinter = ABCPrinter.getInst().getCurrentPrinter();
        if (currentPrinter != null && true == currentPrinter.getIsCloud()) {
            mSettingPrint.picAutoFit = true;
        }
        else if (mPrintModel == 1 ||
        		mPrintModel == 5) {
            mSettingPrint.picAutoFit = true;
        } else {
            mSettingPrint.picAutoFit = false;
        }
        if (SharePerUtils.isCertificateMode(getActivity())) {
            mSettingPrint.PageSize = 0;
        }
        mSettingPrint.persistence();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.print_feature_file_left_iv:
                setCurrentLastPage();
                break;
            case R.id.print_feature_file_right_iv:
                setCurrentNextPage();
                break;
            case R.id.print_feature_parameter_copies_add_iv:
                mCopies = getCopies();
                // Capped at 99: 98 becomes 99, while pressing at 99 keeps the text at 99 and shows
                // the limit error. The dialog listener is cleared first so dismissing the error
                // triggers no earlier action.
                if (mCopies >= 99) {
                    mCopiesEt.setText(String.valueOf(99));
                    mDialogHelper.setDailogListener(null);
                    showErrorDialog(R.string.copies_limited, 1);
                    return;
                }
                mCopies += 1;
                mCopiesEt.setText(getCopiesToStr(mCopies));
                mSettingPrint.copies = mCopies;
                break;
            case R.id.print_feature_parameter_copies_cut_iv:
                mCopies = getCopies();
                // Floored at 1 in the same way as the add button.
                if (mCopies <= 1) {
                    mCopiesEt.setText(String.valueOf(1));
                    mDialogHelper.setDailogListener(null);
                    showErrorDialog(R.string.copies_limited, 1);
                    return;
                }
                mCopies -= 1;
                mCopiesEt.setText(getCopiesToStr(mCopies));
                mSettingPrint.copies = mCopies;
                break;
            case R.id.print_feature_parameter_print_btn:
            	// Both the cloud and local print paths require a network connection.
            	if (!Utils.isNetworkAvailable(getActivity())) {
                	showErrorDialog(R.string.please_check_network);
                    return;
                }

                mSettingPrint = MoreSettingPrint.getInst();
                // If the copies field is empty or out of range, getCopyValue resets the field and
                // leaves mSettingPrint.copies at its earlier value, and printing goes on with that
                // value.
                getCopyValue();
                mSettingPrint.isPreView = false;
                mSettingPrint.printModel = mPrintModel;
                mSettingPrint.persistence();

                // Duplex is kept only when more than one page is known from mFileSize or the
                // adapter; a single image with duplex turned on is sent single-sided.
                if ((mFileSize > 1 || mAdapter.getCount() > 1) && mSettingPrint.isDuplex) {
                    mSettingPrint.isDuplex = true;
                } else {
                    mSettingPrint.isDuplex = false;
                }

                if (SharePerUtils.isCertificateMode(getActivity())) {
                    mSettingPrint.isNUp = false;
                }
                
                PrintBean currentPrinter = ABCPrinter.getInst().getCurrentPrinter();
                if (currentPrinter != null && currentPrinter.getIsCloud() == true) {
                	
                	// Cloud path: the saved last-job record is cleared, a processing status is
                	// shown, and a wait dialog appears whose confirm button and back key both ask
                	// whether to cancel the job.
                	SharePerUtils.clearLastJobInfo();
                	
                	mPrinterView.setLeftDownStatusText(PrinterState.StateColor.BLACK, 
                			getString(R.string.cloud_printing_job_processing));
                	
                	mDialogHelper.showWaitDailog(R.layout.wait_progress_layout, R.string.wait_title,
            				R.string.print_waiting_toast, 1);
            		mDialogHelper.setDailogListener(new WaitAndErrorDialogHelper.OnWatiDailogListener() {
            			@Override
            			public void setOnWatiDailogListener(boolean confirm, int id) {
            				showJobCancelDialog();
            			}
            		});
            		
            		VOPDialog dlg = mDialogHelper.getVopDialog();
            		if (null != dlg) {
            			dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {     
            				@Override    
            				public boolean onKey(DialogInterface dialog, 
            						int keyCode,  KeyEvent event) {               
            					// Reacts only to the first back-key release; returning false still
            					// lets the dialog handle the key itself.
            					if(event.getAction()==KeyEvent.ACTION_UP && keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() ==0){
            						showJobCancelDialog();
            					}     
            					return false;
            				}   
            			});
            		}
            		
            		boolean isUrl;
                	// URL jobs send the URL and the job id from the preview request. Office jobs
                	// send the original office file instead of its converted images, by replacing
                	// mPrintList with a one-item list.
                	if (mSettingPrint.printModel == 10) {
                		isUrl = true;
                	}
                	else {
                		if (mSettingPrint.printModel == 5) {
                			mPrintList = new ArrayList<String>();
                			mPrintList.add(officeFile);
                		}
                		isUrl = false;
                	}
                	
                	cloudPrintRequest = ABCPrinter.getInst().startCloudPrint(
                			getActivity(), 
                			false, 
                			isUrl, 
                			mCloudPrintUrl,
                			mPrintUrlJobId, 
                			mPrintList, 
                			cloudPrintListener, 
                			mSettingPrint);
                }
                else {
					// Local path: if a preview is still rendering, it is cancelled and printing is
					// deferred to onManageExit exit code 2. onLoadingDlgShow is called right away
					// so the wait or duplex dialog appears while the cancel completes, since
					// isPreView is already false.
					if (ABCPrinter.getInst().isPrinting()) {
						mPrintAfterCancel = true;
						mIsCanceled = true;
						ABCPrinter.getInst().cancelPrint();
						onLoadingDlgShow(0,0,0);
						return;
					}
					
					ABCPrinter.getInst().startPrint(mSettingPrint, new DocRequired(mPrintList), PrintFeatureFragment.this);
				}
                break;
            case R.id.print_feature_parameter_set_btn:
                // Copies are saved before opening settings. Cloud settings receive the current
                // page total, and the running preview is cancelled because the settings screen
                // asks for a new one through the SETTING_BACK broadcast when it closes.
                mSettingPrint = MoreSettingPrint.getInst();
                getCopyValue();
                mSettingPrint.persistence();
                
            	PrintBean currentPrinter1 = ABCPrinter.getInst().getCurrentPrinter();
            	if (currentPrinter1 != null && true == currentPrinter1.getIsCloud()) {
            		Bundle bundle = new Bundle();
            		bundle.putInt("BUNDLE_KEY_TOTAL_PAGE", mFileSize);
            		addSubFragment(CloudPrintSettingFragment.class.getName(), bundle, true);
            	}
            	else {
            		addSubFragment(PrintSettingFragment.class.getName(), null, true);
            	}
                cancelPreview();
                break;
            case R.id.print_scale_ib:
                // Opens the page selected last in the pager, at mPosition, in a separate zoom
                // activity; nothing happens before any preview image exists.
                if (mFile != null && mFile.length > 0) {
                    Intent intent = new Intent(getActivity(), PrintScaleActivity.class);
                    Bundle mu = new Bundle();
                    mu.putSerializable("printimage", mFile[mPosition]);
                    intent.putExtra("printimage_bundle", mu);
                    getActivity().startActivity(intent);
                }
                break;
        }
    }

    /**
     * Validates the copies field before storing it. An empty field or a value below 1 resets it to
     * "1", and a value above 99 resets it to "99", each with an error dialog and without updating
     * mSettingPrint.copies; for example, "120" becomes "99" on screen.
     */
    private void getCopyValue() {
        String copies = mCopiesEt.getText().toString();
        if (TextUtils.isEmpty(copies)) {
            mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error, R.string.copies_limited,
                    1);
            mCopiesEt.setText("1");
            return;
        }
        int value = Integer.parseInt(copies);
        if (value < 1) {
            mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error, R.string.copies_limited,
                    1);
            mCopiesEt.setText("1");
            return;
        }
        if (value > 99) {
            mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error, R.string.copies_limited,
                    1);
            mCopiesEt.setText("99");
            return;
        }
        mSettingPrint.copies = value;
    }

    /**
     * Both arrows show only with more than one page; then the left one is hidden on the first page
     * and the right one on the last. Example: with 3 pages at position 2, only the left arrow
     * shows.
     */
    private void setIvVisible(int position) {
        if (mAdapter.getCount() > 1) {
            mPreIv.setVisibility(View.VISIBLE);
            mNextIv.setVisibility(View.VISIBLE);
        } else {
            mPreIv.setVisibility(View.INVISIBLE);
            mNextIv.setVisibility(View.INVISIBLE);
        }
        if (position == 0) {
            mPreIv.setVisibility(View.INVISIBLE);
            return;
        }
        if (position == mAdapter.getCount() - 1) {
            mNextIv.setVisibility(View.INVISIBLE);
            return;
        }
    }

    private void setCurrentLastPage() {
        // Stepping back from page 0 stays on page 0.
        int currentItem = mViewPager.getCurrentItem() - 1;
        if (currentItem < 0) {
            currentItem = 0;
        }
        setIvVisible(currentItem);
        mViewPager.setCurrentItem(currentItem);
    }

    private void setCurrentNextPage() {
        int currentItem = mViewPager.getCurrentItem() + 1;
        // The target is capped at the adapter count, so the step never goes past one beyond the
        // last index.
        if (currentItem > mAdapter.getCount()) {
            currentItem = mAdapter.getCount();
        }
        setIvVisible(currentItem);
        mViewPager.setCurrentItem(currentItem);
    }

    /**
     * Returns the text after the last '/', or the whole string when there is no slash, since
     * lastIndexOf then gives -1.
     */
    private String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public void onHide() {
        super.onHide();
        // Leaving the screen stops any preview render still running.
        cancelPreview();
    }

    private void cancelPreview() {
        // Only preview jobs are cancelled here; a real print job keeps running. mIsCanceled makes
        // the next listing report a partial preview.
        if (mSettingPrint.isPreView && ABCPrinter.getInst().isPrinting()) {
            mIsCanceled = true;
            ABCPrinter.getInst().cancelPrint();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Preview images are deleted, the settings receiver is unregistered and a running preview
        // is stopped, so no callbacks target the destroyed fragment.
        Utils.deleteFile(new File(Constants.CACHE_PREVIEW_PATH));
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        if (mSettingPrint.isPreView && ABCPrinter.getInst().isPrinting()) {
            ABCPrinter.getInst().cancelPrint();
        }
    }

    /**
     * An empty or blank field counts as one copy.
     */
    private int getCopies() {
        if (TextUtils.isEmpty(mCopiesEt.getText().toString().trim())) {
            return 1;
        } else
            return Integer.parseInt(mCopiesEt.getText().toString().trim());
    }

    private String getCopiesToStr(int copy) {
        return String.valueOf(copy);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A close event with the go-back extra set to true asks MyHandler to restart the
            // preview.
            if (intent.getAction().equals("print_setting_goback")) {
                final boolean isGoBack = intent.getExtras().getBoolean("print_setting_goback_key");
                if (isGoBack) {
                    mHandler.sendEmptyMessage(SETTING_BACK);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onError(final int code) {
        // Deferred work is dropped on error so a later exit code 2 does not start a print or
        // preview.
        mPrintAfterCancel = false;
        mPreviewAfterCancel = false;
        mIsCanceled = false;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (getActivity() == null)
                    return;

                mDialogHelper.onDismissDialog();
                // No printer and busy printer get specific warnings; every other code shows a
                // generic failure.
                switch (code) {
                    case ICallBack.ERROR_NO_PRINTER:
                        showWarningDialog(R.string.please_search_printer);
                        break;
                    case ICallBack.ERROR_PRINTER_BUSY:
                        showWarningDialog(R.string.printer_state_busy);
                        break;
                    default:
                        showErrorDialog(R.string.operation_failed);
                        break;
                }

                // Backs out after 500 ms, retrying every 500 ms until the fragment is resumed, and
                // stops if the activity is gone.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            if (isResumed())
                                getActivity().onBackPressed();
                            else
                                mHandler.postDelayed(this, 500);
                        }
                    }
                }, 500);
            }
        });

    }

    @Override
    public void onManageWarning(final int code) {
        // msg is only written to the log; code 1 additionally shows a toast and leaves the screen,
        // and code 20 lists the pages rendered so far.
        String msg = null;
        switch (code) {
            case 1:
                msg = "Render Page Error!";
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            ToastUtils.showLong(getActivity(), R.string.error_render_page);
                            mDialogHelper.onDismissDialog();
                            if (isResumed())
                                getActivity().onBackPressed();
                            else
                                mHandler.postDelayed(this, 500);
                        }
                    }
                }, 500);
                break;
            case 2:
                msg = "Render Illegal Page!";
                break;
            case 3:
                msg = "Render Output File not Exists!";
                break;
            case 4:
                msg = "Documnet Initial Error!";
                break;
            case 5:
                msg = "Finish Printing!";
                break;
            case 6:
                msg = "Limit Version!";
                break;
            case 7:
                msg = "Connect IP Error. Please Discover Printers in Current Network.";
                break;
            case 20:
                loadPreviewData(false);
                break;
            case 8:
                msg = "Print Range Error!";
                break;
            case 9:
                msg = "Write Data Error!";
                break;
            case 10:
                msg = "Can't find USB Printer!";
                break;
            case 11:
                msg = "Connection USB Printer failed!";
                break;
            case 13:
                msg = "Socket may disconnect, please check !!";
                break;
            case 14:
                msg = "USB Printer may disconnect, please check !!";
                break;
        }

        // Codes from 100 upward carry the total preview page count
        if (code >= 100) {
            // Example: code 105 sets mFileSize to 5 and refreshes the rendering progress title.
            mFileSize = code - 100;
            updatePreviewTitle();
        }

        // Every code below 100 except 5 and 20 is reported to CRM as a failed print; the phone
        // number is empty when no user is logged in.
        if (code < 100 && code != 5 && code != 20 
        		&& getActivity() != null) {
        	String mPhoneNum = VOPApplication.getInst().isUserLogin() ? VOPApplication.getInst().getUserInfo().mobile : "";
        	Utils.sendCrm(VOPApplication.getInst(), mPhoneNum, getDocType(), "", "", mFileSize, getCopies(),
                    false, getResources().getString(R.string.print_failed));
        }
        Log.i(TAG, "onManageWarning code = " + code + ", msg=" + msg);
    }

    @Override
    public void onLoadingDlgShow(final int statusCode, final int num, final int percent) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Duplex jobs show a first-side instruction animation, reusing the dialog if it is
                // already showing. Single-sided real prints show the wait dialog, and previews
                // show nothing, since the loading layout covers them.
                if (mSettingPrint.isDuplex) {
                    if (gifDialog1 != null && gifDialog1.isShowing()) {
                        return;
                    } else {
                        gifDialog1 = GifVopDialog.getDialog(getActivity());
                    }
                    List<Integer> drawableList = new ArrayList<>();
                    drawableList.add(R.raw.print_double_step_1);
                    gifDialog1.setData(drawableList);
                    gifDialog1.setTitle(R.string.paper_two);
                    gifDialog1.show();
                } else if (!mSettingPrint.isPreView) {
                    mDialogHelper.showWaitDailog(R.layout.wait_progress_layout, R.string.wait_title,
                            R.string.print_waiting_toast, 1);
                }
            }
        });
        Log.d(TAG, "onLoadingDlgShow statusCode " + statusCode + ", num = " + num + ", percent = " + percent);
    }

    @Override
    public void onLoadingDlgDismiss() {
        Log.i(TAG, "onLoadingDlgDismiss() mSettingPrint.isDuplex == " + mSettingPrint.isDuplex);
        // The duplex instruction dialog is left open because onStateChanged dismisses it at the
        // end of the second side.
        if (!mSettingPrint.isDuplex)
            mHandler.sendEmptyMessage(SCAN);
    }

    @Override
    public void onManageExit(final int exitCode, int extra) {
        Log.i(TAG, "onManageExit exitCode=" + exitCode);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Exit code 2: unless a preview restart is pending, the finished or cancelled
                // preview is listed. Then any deferred preview or print is started, with the
                // preview taking priority.
                if (exitCode == 2) {

                    if (!mPreviewAfterCancel) {
                        loadPreviewData(true);
                    }

                    if (mPreviewAfterCancel) {
                        mPreviewAfterCancel = false;
                        rePrintPreviewImage();
                    } else if (mPrintAfterCancel) {
                        mPrintAfterCancel = false;
                        ABCPrinter.getInst().startPrint(mSettingPrint, new DocRequired(mPrintList), PrintFeatureFragment.this);
                    }
                } else if (exitCode == 1) {

                    // Exit code 1 reports a successful print to CRM with the printer's
                    // make-and-model string; the current printer is dereferenced without a null
                    // check here.
                    String mPhoneNum = VOPApplication.getInst().isUserLogin() ? VOPApplication.getInst().getUserInfo().mobile : "";
                    String printer = ABCPrinter.getInst().getCurrentPrinter().getMakeModel();
                    Utils.sendCrm(VOPApplication.getInst(), mPhoneNum, getDocType(), printer, "Lenovo M7208W",
                            mFileSize, getCopies(), true, getResources().getString(R.string.print_success));
                    // Single-sided jobs are finished: a success toast is shown and the screen
                    // closes. Duplex jobs set isDuplexPrint so onStateChanged can guide the second
                    // side.
                    if (!mSettingPrint.isDuplex) {
                        ToastUtils.showShort(VOPApplication.getInst(), getResources().getString(R.string.operation_success));
                        if (getActivity() != null && !getActivity().isFinishing())
                            getActivity().onBackPressed();
                    } else {
                        isDuplexPrint = true;
                    }
                }
            }
        });

    }

    private String getDocType() {
        // Maps the print model to a CRM document type; office files that are neither spreadsheet
        // nor slides, including unrecognised extensions, count as the word type, and unknown
        // models count as images.
        switch (mPrintModel) {
            case 1:
                return getResources().getString(R.string.doctype_image);
            case 2:
                return getResources().getString(R.string.doctype_txt);
            case 3:
                return getResources().getString(R.string.doctype_pdf);
            case 5:
                if (mOfficePrintModel == 8) {
                    return getResources().getString(R.string.doctype_excel);
                } else if (mOfficePrintModel == 9) {
                    return getResources().getString(R.string.doctype_ppt);
                } else {
                    return getResources().getString(R.string.doctype_word);
                }
            case 4:
                return getResources().getString(R.string.doctype_cert);
            default:
                return getResources().getString(R.string.doctype_image);
        }
    }

    @Override
    public void onPrinterChanged(PrintBean curPrinter) {
        super.onPrinterChanged(curPrinter);

        if (mSettingPrint == null) {
            mSettingPrint = MoreSettingPrint.getInst();
        }
        // Settings are reset to defaults for the new printer before any new preview is made.
        mSettingPrint.toDefault(getActivity(), true);

        Fragment parentFragment = getParentFragment();
        boolean isParentVisible = true;
        // Outside a PrintFragment parent the screen is treated as visible.
        if (parentFragment != null && parentFragment instanceof PrintFragment) {
            isParentVisible = ((PrintFragment) parentFragment).isShowing();
        }
        
        if (isResumed() && isParentVisible) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When the change only renamed the current printer, the flag is consumed and
                    // the preview is kept; otherwise copies are reloaded and the preview
                    // restarted.
                    if (mPrinterView.isCurrAliasChanged == true) {
                    	mPrinterView.isCurrAliasChanged = false;
                    }
                    else {
                        mCopiesEt.setText(String.valueOf(mSettingPrint.copies));
                        rePrintPreviewImage();
                    }
                }
            });
        }
    }

    /**
     * Set after a successful duplex job; onStateChanged ignores state updates while it is false.
     */
    boolean isDuplexPrint = false;

    /**
     * gifDialog1 shows the first-side animation and gifDialog2 the remaining duplex steps.
     */
    GifVopDialog gifDialog1, gifDialog2;

    @Override
    public void onStateChanged(PrinterState state) {
        super.onStateChanged(state);

        // The print button is refreshed on every printer state change, before the duplex check.
        setPrintBtnEnable();

        if (!isDuplexPrint)
            return;
        Log.d(TAG, "onStateChanged state =" + state.code);
        // State code 133 replaces the first-side animation with the step 2 to 4 animations.
        if (state.code == 133) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (gifDialog1 != null && gifDialog1.isShowing()) {
                        gifDialog1.dismiss();
                    }

                    gifDialog2 = GifVopDialog.getDialog(getActivity());
                    List<Integer> drawableList = new ArrayList<>();
                    drawableList.add(R.raw.print_double_step_2);
                    drawableList.add(R.raw.print_double_step_3);
                    drawableList.add(R.raw.print_double_step_4);
                    gifDialog2.setTitle(R.string.paper_two);
                    gifDialog2.setData(drawableList);

                    gifDialog2.show();

                }
            });
        } else if (state.state == PrinterState.State.READY) {
            mHandler.sendEmptyMessage(SCAN);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isDuplexPrint = false;
                    ToastUtils.showShort(VOPApplication.getInst(),
                            getResources().getString(R.string.operation_success));
                    mHandler.sendEmptyMessageDelayed(QUIT, 200);
                    if (gifDialog2 != null) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gifDialog2.dismiss();
                            }

                        });
                    }
                    if (gifDialog1 != null && gifDialog1.isShowing()) {
                        gifDialog1.dismiss();
                    }

                }
            });
        }
    }

    /**
     * Cloud printers disable the print button only when OFFLINE; other printers also disable it
     * when BUSY or ERROR. Null checks cover calls made before initView has run.
     */
    private void setPrintBtnEnable() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PrinterState printState = ABCPrinter.getInst().getPrintState();
                PrintBean currentPrinter = ABCPrinter.getInst().getCurrentPrinter();
                if (currentPrinter != null && currentPrinter.getIsCloud()) {
                    if (printState.state == PrinterState.State.OFFLINE) {
                        if (mPrintIv != null)
                            mPrintIv.setEnabled(false);
                    } else if (mPrintIv != null) {
                        mPrintIv.setEnabled(true);
                    }
                } else if (printState.state != PrinterState.State.BUSY && printState.state != PrinterState.State.ERROR
                        && printState.state != PrinterState.State.OFFLINE) {
                    if (mPrintIv != null)
                        mPrintIv.setEnabled(true);
                } else if (mPrintIv != null) {
                    mPrintIv.setEnabled(false);
                }
            }
        });
    }

    /**
     * Pager adapter over the preview image files; setFiles swaps the whole array and refreshes
     * every page.
     */
    class ImagePagerAdapter extends PagerAdapter {

        private File[] files;
        private ImageView imageView;
        private LayoutInflater inflater;

        ImagePagerAdapter() {
            inflater = getActivity().getLayoutInflater();
        }

        public void setFiles(File[] files) {
            this.files = files;
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return files == null ? 0 : files.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	// Title precedence: PDF and text show the first file name, office without N-up shows
        	// the office file, URL jobs show the URL, then N-up layouts of 2, 4, 9 or 16, then the
        	// source file at the same position, and finally the preview file's own name.
        	if (mPrintModel == 3 ||
        			mPrintModel == 2) {
                final String mPath = mPrintList.get(0);
                return getFileName(mPath);
            } 
        	else if (mPrintModel == 5 && mSettingPrint.isNUp == false) {
        		return getFileName(officeFile);
        	}
        	else if (mPrintModel == 10) {
        		return mCloudPrintUrl;
        	}
            else if (mSettingPrint.isNUp && mSettingPrint.nUP == 2) {
                return getString(R.string.nin1_title_2);
            } else if (mSettingPrint.isNUp && mSettingPrint.nUP == 4) {
                return getString(R.string.nin1_title_4);
            } else if (mSettingPrint.isNUp && mSettingPrint.nUP == 9) {
                return getString(R.string.nin1_title_9);
            } else if (mSettingPrint.isNUp && mSettingPrint.nUP == 16) {
                return getString(R.string.nin1_title_16);
            } else if (position > -1 && position < mPrintList.size()){
                final String mPath = mPrintList.get(position);
                if (mPrintModel == 4) {
                    return getCertificatePreviewTitle(mPath);
                } else {
                    return getFileName(mPath);
                }
            } else {
            	return getFileName(files[position].getAbsolutePath());
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	
        	View imageLayout = inflater.inflate(R.layout.print_pre_item_image, container, false);
            imageView = (ImageView) imageLayout.findViewById(R.id.image_pager);

            String imgPath = files[position].getAbsolutePath();
            if (!imgPath.startsWith("file://")) {
                imgPath = "file://" + imgPath;
            }

            // The view aware wrapper lets ImageLoader cancel or redirect a load when the pager
            // reuses the view.
            ImageLoader.getInstance().displayImage(imgPath, new ImageViewAware(imageView, true), mDisplayImageOptions); 

            container.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View v) {
        }

        @Override
        public void finishUpdate(View v) {
        }
        
        @Override
        public int getItemPosition (final Object object) {
        	// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so a new
        	// preview replaces the old images even at the same positions.
        	return POSITION_NONE;
        }        
    }

    @Override
    public void replacePaperDlgShow(Handler h, boolean isA4pageSize) {

    }

    public void onShow() {
        super.onShow();
        // Hides the tab icons while this screen is showing.
        hideTabIconLayout();
    }

    private void showWarningDialog(int resId) {
        // Type 0 is passed to the dialog helper for warnings; showErrorDialog lets callers choose
        // it.
        mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.warning_dailog, resId, 0);
    }

    private void showErrorDialog(int resId) {
        showErrorDialog(resId, 0);
    }

    private void showErrorDialog(int resId, int type) {
        mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error, resId, type);
    }

    private void showPreviewFailImage() {
        // Replaces the preview with the failure message and image, with the spinner hidden.
        mLoadingLayout.setVisibility(View.VISIBLE);
        mPreviewLayout.setVisibility(View.GONE);
        mLoadingPro.setVisibility(View.INVISIBLE);
        mLoadingText.setText(R.string.print_preview_load_failed);
        mLoadingText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_preview_load_failed, 0, 0);
    }

	/**
	 * Holds the cloud preview status response as raw strings; pagecount is empty when the response
	 * has none.
	 */
	public class GetPreviewStsResponse{
		String status; // success, fail, Try again
		String message; // File is ready, File is ongoing
		String pagecount;
	}
	
	/**
	 * Parses a cloud response for its job id. When "jobid" is absent it falls back to the preview
	 * job id, which is how a print of a previewed URL reuses that job. A missing "message" or
	 * "status" key makes it return null, as does null input.
	 */
	private String getCloudPrintJobId(String preJobId) {
		if (preJobId != null) {
			try {
				JSONObject ObjTotal = new JSONObject(preJobId);
				String message = ObjTotal.getString("message");
				String jobId;
				
				if (ObjTotal.has("jobid")) {
				
					jobId = ObjTotal.getString("jobid");
				}
				else {
					jobId = mPrintUrlJobId;
				}
				
				String status = ObjTotal.getString("status");
				return jobId;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
    CloudPrintRequest.OnCloudPrintRequestListener cloudPrintListener= 
    		new CloudPrintRequest.OnCloudPrintRequestListener() {

		@Override
		public void onSuccess(String response) {
			// The wait dialog is dismissed and success is shown before the job id is checked, so a
			// response without a job id still counts as printed, with an extra warning toast.
			mDialogHelper.onDismissDialog();
			
			Context c = VOPApplication.getInst().getApplicationContext();
			showShortToastOnUiThread(c.getResources().getString(
                    R.string.operation_success));
			
			String jobId = getCloudPrintJobId(response);
			if (jobId == null) {
				showShortToastOnUiThread(
						getResources().getString(R.string.get_job_info_failed));
			}
			else {
				PrintBean currPrinter = ABCPrinter.getInst().getCurrentPrinter();
				if (currPrinter != null) {
					// Stores the job id with the printer's IP and cloud base URL as the last job
					// record.
					LastJobInfo jobInfo = new LastJobInfo(jobId, 
							currPrinter.getPrintIp(), 
							currPrinter.getCloudBaseUrl());
					SharePerUtils.saveLastJobInfo(jobInfo);
				}
			}
			runOnUiThread(new Runnable() { public void run() {
			backToPrintFragmentAndSetStatusText();
			}});
			
			// Clears ABCPrinter's printing flag so later previews and prints are not blocked.
			ABCPrinter.getInst().setIsPrinting(false);
		}
		
		@Override
		public void onRequestError(BaseRequest object) {
			mDialogHelper.onDismissDialog();
			
			String error = object.errorString;
			
			Context c = VOPApplication.getInst().getApplicationContext();
			
			// The toast joins the generic failure text with the request's error string, for
			// example "failed。(reason: timeout)".
			String errorMsg = c.getResources().getString(
                    R.string.operation_failed);
            errorMsg += "。(" + 
            		VOPApplication.getInst().getResources().getString(R.string.operation_failed_reason) + 
            		": " + error + ")";
            
			ToastUtils.showShort(VOPApplication.getInst(), errorMsg);
			
			if (getActivity() != null && !getActivity().isFinishing()) {
				getActivity().onBackPressed();
            }
			
			ABCPrinter.getInst().setIsPrinting(false);
		} 
	};
	
	private void showShortToastOnUiThread(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showShort(VOPApplication.getInst(), msg);
			}
		});
	}
	
	private void backToPrintFragmentAndSetStatusText() {
		// When resumed inside a showing PrintFragment, the job status text is copied to the parent
		// before going back; the screen closes in either case.
		if (this.getActivity() != null && !this.getActivity().isFinishing()) {
			Fragment parent = this.getParentFragment();
            if (parent == null || !(parent instanceof PrintFragment)) {
                // do nothing
            } else {
                final PrintFragment pFragment = (PrintFragment) parent;
                boolean isVis = pFragment.isShowing();
                
                if (isResumed() && isVis) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	String status = mPrinterView.getLeftDownStatusText();
                            pFragment.setLeftDownStatusMessage(PrinterState.StateColor.BLACK, status);
                        }
                    });
                }
            }
			
			this.getActivity().onBackPressed();
		}
	}
	
	private CloudPrintRequest cloudPrintRequest;
	
	private Context getContext() {
		// Falls back to the application context when the fragment is detached, so settings can
		// still be read.
		Context ctx = getActivity();
		if (ctx == null) {
			ctx = VOPApplication.getInst().getApplicationContext();
		}
		return ctx;
	}
	
	private void showMessage(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }});
    }
	
	private void showJobCancelDialog() {
		
		// Asks before cancelling a cloud job; "No" leaves the job and the wait dialog as they are.
		AlertVopDialog dialog = new AlertVopDialog.Builder(getActivity())
		.setContent(R.string.cloud_confirm_cancel_question)
		.build();
		
		dialog.setIcon(R.drawable.icon_error);
		
		dialog.setNegativeListener(R.string.no,null);
		dialog.setPositiveListener(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelCurrentCloudPrintJob();
			}
		});
		dialog.show();
	}
	
	private void cancelCurrentCloudPrintJob() {
		// Network shutdown runs on its own thread, while the dialog is dismissed, the screen
		// closed and the status cleared at once without waiting for it.
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						if (cloudPrintRequest != null) {
							cloudPrintRequest.shutdownHttpClient();
							cloudPrintRequest.cancel();
							cloudPrintRequest = null;
						}
						android.util.Log.d("Dana", "Cloud Print job canceled!");
						ABCPrinter.getInst().setIsPrinting(false);
					}
				}
		).start();
		
		if (mDialogHelper != null)
			mDialogHelper.onDismissDialog();;
		
		if (this.getActivity() != null) {
			this.getActivity().onBackPressed();
		}
		mPrinterView.setLeftDownStatusText(PrinterState.StateColor.BLACK, "");
	}

	private void startCloudPrintUrlPreview(String url) {
		// Sends the URL as a preview-only request with no job id or file list;
		// cloudPreviewUrlListener handles the result.
		ABCPrinter.getInst().startCloudPrint(
				getActivity(), 
				true, 
				true, 
				mCloudPrintUrl, 
				null, 
				null, 
				cloudPreviewUrlListener, 
				mSettingPrint);
	}
	
	CloudPrintRequest.OnCloudPrintRequestListener cloudPreviewUrlListener= 
    		new CloudPrintRequest.OnCloudPrintRequestListener() {

		@Override
		public void onSuccess(String response) {
			
			// A missing job id, a preview that never becomes ready, or a failed request all end in
			// the failure image and an error dialog.
			String jobId = getCloudPrintJobId(response);
			
			if (jobId == null) {
				runOnUiThread(new Runnable() { public void run() {
				mDialogHelper.onDismissDialog();
				showErrorDialog(R.string.please_check_image);
				showPreviewFailImage();
				}});
			
			} else {
				mPrintUrlJobId = jobId;
				// Blocks this callback thread, polling the cloud service every second until the
				// preview is ready or fails.
				int pageNum = getPreviewPageNumber(jobId);
				if (pageNum > 0) {
					
					PrintBean currPrinter = ABCPrinter.getInst().getCurrentPrinter();
					List<String> pictureList = new ArrayList<String>();
					
					if (currPrinter != null) {
						// Downloads pages 0 to pageNum-1 as 0.png, 1.png and so on in the cache
						// directory; failed downloads are skipped, so with 3 pages and page 1
						// failing the list is 0.png and 2.png.
						for (int i=0; i<pageNum; i++) {
							File folder = StorageUtils.getCacheDirectory(getActivity());
							if (folder != null) {
								String filePath = folder.getAbsolutePath() + "/" + i + ".png";
					
								if (HttpGetThread.downFile(
										currPrinter.getCloudBaseUrl(), 
										jobId, 
										i, 
										filePath) == true) {
									pictureList.add(filePath);
								}
							}
						}
					}
					
					runOnUiThread(new Runnable() { public void run() {
					mDialogHelper.onDismissDialog();
					}});
					// An empty list shows the failure image instead of a preview.
					loaUrlPreviewPictures(pictureList);
					
				} else {
					runOnUiThread(new Runnable() { public void run() {
					mDialogHelper.onDismissDialog();
					showErrorDialog(R.string.please_check_image);
					showPreviewFailImage();
					}});
				}
			}
		}
		
		@Override
		public void onRequestError(BaseRequest object) {
			// A failed preview request closes the wait dialog and shows the failure image.
			mDialogHelper.onDismissDialog();
			
			showErrorDialog(R.string.please_check_image);
			showPreviewFailImage();
		}
	};
	
	// < 0: error codes
	// > 0: number of preview pages
	private int getPreviewPageNumber(String jobId) {
		
		PrintBean currPrinter = ABCPrinter.getInst().getCurrentPrinter();
		
		if (currPrinter == null) {
			return -1;
		}
		
		// Polls until a terminal answer: "fail" gives -2, "success" with "File is ready" gives the
		// page count, and "Try again" or "File is ongoing" sleep one second and ask again. A
		// missing printer, a null HTTP response or an unparsable body give -1.
		while (true) {
			HttpResponse httpResp = HttpGetThread.getCloudPreviewPageCount(
					currPrinter.getCloudBaseUrl(), jobId);
				
			if (httpResp == null) {
				return -1;
			}
			
			GetPreviewStsResponse resp = parsePreviewUrlRespond(httpResp);
			if (resp == null) {
				return -1;
			}
			
			if (resp.status.equalsIgnoreCase("fail")) {
				return -2;
			}
			
			if (resp.status.equalsIgnoreCase("Try again")) {

				try {
					Thread.currentThread().sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			else if (resp.status.equalsIgnoreCase("success")) {
				
				if (resp.message.equalsIgnoreCase("File is ready")) {
					
					return Integer.parseInt(resp.pagecount);
					
				} else if (resp.message.equalsIgnoreCase("File is ongoing")){

					try {
						Thread.currentThread().sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private GetPreviewStsResponse parsePreviewUrlRespond(final HttpResponse json) {
		if(null == json) {
            return null;
        }
		
		try {
            // The body is read as UTF-8 text, and any read or parse failure returns null.
            final String result = EntityUtils.toString(json.getEntity(), "UTF-8");
            Log.i("parsePreviewUrlRespond", result);
            return parsePreviewUrlResondString(result);
        }
		catch (Exception e) {
           e.printStackTrace();
        }
        
        return null;
	}
	
	private GetPreviewStsResponse parsePreviewUrlResondString(String json) {
		if (json != null) {
			try {
				JSONObject ObjTotal = new JSONObject(json);
				// "status" and "message" are required; a missing one throws and the method returns
				// null.
				String status = ObjTotal.getString("status");
				String message = ObjTotal.getString("message");
				String pagecount = "";
				if (ObjTotal.has("pagecount"))
					pagecount = ObjTotal.getString("pagecount");
				GetPreviewStsResponse resp = new GetPreviewStsResponse();
				resp.status = status;
				resp.message = message;
				resp.pagecount = pagecount;
				return resp;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	private void startWebPagePreviewThread() {
        
	}
	
	private void loaUrlPreviewPictures(final List<String> pngList) {
		// Handed to runOnUiThread because it is called from the download thread. A non-empty list
		// becomes the new source pages, and settings and the preview are rebuilt from it.
		runOnUiThread(new Runnable() {
			public void run() {
				if (pngList.size() > 0) {
					mPrintList = pngList;
					initSetting();
					rePrintPreviewImage();
				}
				else {
					showErrorDialog(R.string.please_check_image);
					showPreviewFailImage();
				}
			}
		});
	}
	
	/**
	 * Formats the file's modification time to the minute as yyyy-MM-dd HH:mm, or returns null when
	 * the file does not exist.
	 */
	private String getFileLastModifiedTime(String path) {
		String ret = null;
		File f = new File(path);
		if (f != null && f.exists()) {
			long modifyTime = f.lastModified(); 
			Date d = new Date(modifyTime); 
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");   
	        ret = sdf.format(d); 
	    }
	    return ret;
	}
	
	private String getCertificatePreviewTitle(String path) {
		// A certificate is titled by when its image was taken or saved, with a fixed title from
		// resources when the file is missing.
		String ret = getFileLastModifiedTime(path);
		if (ret == null) {
			ret = getString(R.string.certificate_preview_title);
		}
		return ret;
	}
}
