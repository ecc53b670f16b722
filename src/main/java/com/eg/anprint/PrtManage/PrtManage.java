package com.eg.anprint.PrtManage;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.eg.android.NetSearch.SNMP;
import com.eg.android.prtdrv.PrtDrv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The print job engine. Searches printers (through Printer), and runs one job at a time on its
 * own thread: a preview (printEmulator 4, PNG) writes one image per page into the preview folder;
 * a print renders the pages through PrtDrv and sends them with OutputDataThread and AppSocket to
 * the printer's raw port. Every job ends in exactly one onManageExit: 1 printed, 2 preview done
 * (also when cancelled), 0 failed or cancelled print.
 */
public class PrtManage {
	private static final String TAG = "PrtManage";

	/** Set when a job opens; the first data chunk is then preceded by the job header. */
	public static boolean isHeader = false;

	private static final int MSG_START = 100;
	private static final int EMULATOR_PREVIEW = 4;

	public interface prtManagePrinterCallBack {
		void onPrinterFinish(Printer printer);
	}

	public interface prtManageExitCallBack {
		void onManageExit(int exitCode, int pagesSucceed);
	}

	public interface prtManageDlgCallBack {
		void onLoadingDlgDismiss();
		void onLoadingDlgShow(int loadingType, int iStatusCode, int percent);
		void replacePaperDlgShow(Handler handler, boolean bPrintFront);
	}

	public interface prtManageWarningCallBack {
		void onManageWarning(int warningCode);
	}

	/** One job's settings; ABCPrinter fills them, OutputDataThread and UsbPrinter read them. */
	public class PrtJobInfo {
		public DocRequireInterface mRequireCallback;
		public String ip;
		public String makeModel;
		public int printEmulator;
		public String[] pageArray;
		public String printDoc;
		public byte colorMode;
		public byte quality;
		public byte pageSize;
		public int customSizeWidth;
		public int customSizeHeight;
		public int copy = 1;
		public byte nUp = 1;
		public byte nup_order;
		public byte nup_border;
		public byte nup_orientation;
		public byte duplexMode;
		public byte duplexOrder;
		public byte manualDuplexMode;
		public byte inputSrcMode;
		public byte mediaType;
		public byte picAutoFit;
		public int outputScaling = 100;
		public byte alignmentMode;
		public byte tonerSave;
		public int densityAdjustment;
		public boolean isFirstPage;
		public boolean isPrintFirstPage;
		/** 1 stores the print data in files (printFileName-N.prn) instead of sending it. */
		public int executionMode;
		public String printFileName;
		public int storedPageNumber;
		public int parsedPageNum;
		public int currentFileNumber = 1;
		public int currentPrintPageCount;
		public int totalPageCount;
		public FileOutputStream printDataStoredStream;
		public FileOutputStream pcl3GuiCollateStream;
	}

	private Context mContext;
	private String mPreviewDir;
	private String mDataDir;
	private prtManagePrinterCallBack mPrinterCallBack;
	private prtManageExitCallBack mExitCallBack;
	private prtManageDlgCallBack mDlgCallBack;
	private prtManageWarningCallBack mWarningCallBack;

	private volatile Printer mSearchPrinter;
	private Handler mHandler;

	private volatile boolean mExitRequested;
	private volatile OutputDataThread mOutputThread;
	private PrtJobInfo mJob;
	private PrtDrv mDriver;
	private boolean mDeviceOpen;
	private AppSocket mSocket;
	private int mTotal;
	private int mPage;
	private int mPagesDone;
	private int mLastPercent;

	public PrtManage(Context context, String tempDir,
			prtManagePrinterCallBack printerCallBack,
			prtManageExitCallBack exitCallBack,
			prtManageDlgCallBack dlgCallBack,
			prtManageWarningCallBack warningCallBack) {
		mContext = context;
		mPreviewDir = tempDir;
		// The job's own files (header, page data) stay out of the preview folder, which lists
		// every file it holds as a preview page.
		mDataDir = context.getCacheDir().getAbsolutePath() + "/prtdata/";
		mPrinterCallBack = printerCallBack;
		mExitCallBack = exitCallBack;
		mDlgCallBack = dlgCallBack;
		mWarningCallBack = warningCallBack;
		HandlerThread thread = new HandlerThread("PrtManage");
		thread.start();
		mHandler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					onJobMessage(msg);
				} catch (Throwable t) {
					Log.e(TAG, "print job failed", t);
					warning(1);
					endJob(0);
				}
			}
		};
	}

	/** Broadcast search on a worker thread; ends in exactly one onPrinterFinish (null: none found). */
	public void SearchLenovoAbcPrinter() {
		new Thread("PrtManageSearch") {
			public void run() {
				Printer printer = new Printer();
				mSearchPrinter = printer;
				try {
					printer.SearchAllPrinter();
				} catch (Throwable t) {
					Log.e(TAG, "search failed", t);
					printer.totalCount = 0;
				}
				mSearchPrinter = null;
				if (mPrinterCallBack != null)
					mPrinterCallBack.onPrinterFinish(printer.totalCount > 0 ? printer : null);
			}
		}.start();
	}

	/** Asks the printer at ip directly; returns the result (totalCount 0 when ip is empty). */
	public Printer SearchSpecificPrinter(String ip) {
		Printer printer = new Printer();
		printer.SearchSpecificPrinter(ip);
		return printer;
	}

	public String getSpecificPrinterMakeModel(String ip) {
		return new SNMP().GetMakeModel(ip);
	}

	public void SearchCancel() {
		Printer printer = mSearchPrinter;
		if (printer != null)
			printer.SearchCancel();
	}

	/** Queues the job and returns 0 at once. */
	public int StartPrintJob(PrtJobInfo job) {
		mExitRequested = false;
		mHandler.obtainMessage(MSG_START, job).sendToTarget();
		return 0;
	}

	/** Cancels the running job; it still ends in onManageExit. */
	public void ExitPrintJob() {
		mExitRequested = true;
		OutputDataThread thread = mOutputThread;
		if (thread != null)
			thread.SetDestoryFlag(true);
	}

	public static byte[] getBytesFromFile(String path) {
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		try {
			FileInputStream in = new FileInputStream(file);
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0)
					break;
				off += n;
			}
			in.close();
		} catch (Exception e) {
			Log.w(TAG, "getBytesFromFile " + path + ": " + e);
			return new byte[0];
		}
		return data;
	}

	private void onJobMessage(Message msg) {
		switch (msg.what) {
		case MSG_START:
			startJob((PrtJobInfo) msg.obj);
			break;
		case PrtDocInterface.PRO_1:
			// a page has been sent
			mPagesDone = msg.arg1;
			mOutputThread = null;
			nextPage(msg.arg1 + 1);
			break;
		case PrtDocInterface.REQUEST_MANUAL_DUPLEX_BACKPAGES:
			mPagesDone = mPage;
			mOutputThread = null;
			nextPage(mPage + 1);
			break;
		case PrtDocInterface.PRT_DOC_MSG_TOTAL_PAGE_NUMBER:
			mTotal = msg.arg1;
			mJob.totalPageCount = msg.arg1;
			break;
		case PrtDocInterface.UPDATE_PROGRESS:
			if (msg.arg1 != mLastPercent) {
				mLastPercent = msg.arg1;
				if (mDlgCallBack != null)
					mDlgCallBack.onLoadingDlgShow(PrtDocInterface.UPDATE_PROGRESS, mPage, msg.arg1);
			}
			break;
		case PrtDocInterface.PRT_DOC_MSG_PAGE_RENDED:
		case PrtDocInterface.LIMIT_VERSION:
			// the page could not be rendered
			mOutputThread = null;
			warning(1);
			endJob(0);
			break;
		case PrtDocInterface.PRINT_DATA_WRITE_FAILURE:
			mOutputThread = null;
			warning(9);
			endJob(0);
			break;
		case PrtDocInterface.CANCEL_THREAD:
			// cancelled, or arg1 1: writing to the printer failed
			mOutputThread = null;
			if (msg.arg1 == 1)
				warning(9);
			endJob(0);
			break;
		}
	}

	private void startJob(PrtJobInfo job) {
		mJob = job;
		mPage = 0;
		mPagesDone = 0;
		mLastPercent = 0;
		mTotal = 0;
		if (job.mRequireCallback != null)
			mTotal = job.mRequireCallback.RequireDocTotalPageNumberCallback(null, 1);
		job.totalPageCount = mTotal;
		if (mTotal <= 0) {
			warning(8);
			endJob(0);
			return;
		}
		new File(mDataDir).mkdirs();
		new File(mDataDir + "content.prt").delete();
		new File(mDataDir + "content_b.prt").delete();
		mDriver = new PrtDrv();
		if (job.printEmulator == EMULATOR_PREVIEW) {
			runPreview(job);
			return;
		}

		if (mDlgCallBack != null)
			mDlgCallBack.onLoadingDlgShow(0, 0, 0);
		if (!openDevice(job)) {
			warning(4);
			endJob(0);
			return;
		}
		mSocket = new AppSocket(job.ip);
		if (mSocket.Connect() != 0) {
			warning(7);
			endJob(0);
			return;
		}
		isHeader = true;
		job.isFirstPage = true;
		job.isPrintFirstPage = true;
		nextPage(1);
	}

	private boolean openDevice(PrtJobInfo job) {
		boolean ok = mDriver.DrvOpenPrintDevice(job.pageSize, job.quality, job.colorMode,
				job.duplexMode, job.copy, job.nUp, mDataDir + "header.prt", job.makeModel,
				0, null, job.inputSrcMode, 600, job.makeModel, mTotal, job.mediaType,
				job.makeModel, (byte) job.printEmulator, (byte) 0, job.quality, job.alignmentMode);
		mDeviceOpen = ok;
		if (ok)
			mDriver.DrvSetAdditionalParameters(job.mediaType, job.manualDuplexMode,
					job.customSizeWidth, job.customSizeHeight, job.outputScaling,
					job.densityAdjustment, job.tonerSave);
		return ok;
	}

	/** One PNG per page, named preview_<n>.png, in the preview folder. */
	private void runPreview(PrtJobInfo job) {
		// a text or PDF document is one path: its pages are counted and rendered one by one
		boolean wholeDocument = job.inputSrcMode == 3 || job.inputSrcMode == 4;
		String document = wholeDocument ? job.mRequireCallback.RequirePrintDataCallback(null, 1, 1, null, 1) : null;
		if (wholeDocument) {
			mDriver.DrvSetNupParameters(job.nUp, job.nup_order, job.nup_border, (byte) 0);
			mTotal = mDriver.DrvGetTXTPDFPageNumber(document, mDataDir + "content.prt", job.pageSize, (byte) 0);
			job.totalPageCount = mTotal;
		}
		warning(100 + mTotal);
		if (!openDevice(job)) {
			warning(4);
			endJob(0);
			return;
		}
		new File(mPreviewDir).mkdirs();
		int done = 0;
		for (int n = 1; n <= mTotal && !mExitRequested; n++) {
			String out = new File(mPreviewDir, "preview_" + n + ".png").getAbsolutePath();
			int ret;
			if (wholeDocument) {
				ret = mDriver.DrvPrintTXTPDFPage(document, 1, out, job.pageSize, (byte) 0, (byte) 0, n);
			} else {
				String path = job.mRequireCallback.RequirePrintDataCallback(null, 1, n, null, 1);
				ret = mDriver.DrvOutputPage(new String[] { path }, 1, job.copy, out,
						job.pageSize, (byte) 1, (byte) 0);
			}
			if (ret != PrtDrv.OK) {
				warning(1);
				break;
			}
			done = n;
			warning(20);
		}
		mDriver.DrvClosePrintDevice(mDataDir + "tail.prt");
		mDeviceOpen = false;
		mPagesDone = done;
		endJob(2);
	}

	private void nextPage(int n) {
		if (mExitRequested) {
			endJob(0);
			return;
		}
		boolean wholeDocument = mJob.inputSrcMode == 3 || mJob.inputSrcMode == 4;
		if (n > mTotal || (wholeDocument && n > 1)) {
			finishPrint();
			return;
		}
		mPage = n;
		String path = mJob.mRequireCallback.RequirePrintDataCallback(null, 1, n, null, 1);
		mJob.isFirstPage = n == 1;
		OutputDataThread thread = new OutputDataThread(new String[] { path }, mJob, mDataDir,
				mDriver, mSocket, PrtDocInterface.PRO_1, n, mHandler);
		mOutputThread = thread;
		thread.start();
	}

	private void finishPrint() {
		mDriver.DrvClosePrintDevice(mDataDir + "tail.prt");
		mDeviceOpen = false;
		File tail = new File(mDataDir + "tail.prt");
		if (tail.exists()) {
			byte[] data = getBytesFromFile(tail.getAbsolutePath());
			boolean failed = mSocket.WriteData(data, 0, data.length) != 0;
			tail.delete();
			if (failed) {
				warning(9);
				endJob(0);
				return;
			}
		}
		endJob(1);
	}

	private void warning(int code) {
		if (mWarningCallBack != null)
			mWarningCallBack.onManageWarning(code);
	}

	/** Closes the job's device and connection and reports its end (pages done for a print). */
	private void endJob(int exitCode) {
		// a preview always ends as a preview, also when it failed or was cancelled
		if (mJob != null && mJob.printEmulator == EMULATOR_PREVIEW)
			exitCode = 2;
		if (mDeviceOpen) {
			mDeviceOpen = false;
			mDriver.DrvClosePrintDevice(mDataDir + "tail.prt");
			new File(mDataDir + "tail.prt").delete();
		}
		if (mSocket != null) {
			mSocket.Close();
			mSocket = null;
		}
		isHeader = false;
		mOutputThread = null;
		if (exitCode != 2 && mDlgCallBack != null)
			mDlgCallBack.onLoadingDlgDismiss();
		int pages = exitCode == 1 ? mTotal : mPagesDone;
		if (mExitCallBack != null)
			mExitCallBack.onManageExit(exitCode, pages);
	}
}
