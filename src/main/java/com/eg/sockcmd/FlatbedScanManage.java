/*
 * Runs one flatbed scan through SockCmd.FlatbedScanCmd on a worker thread and reports the result
 * on the Handler's thread. flatbedScan starts a one-second Timer whose ticks let the handler poll
 * GetScanProgress for the loading dialog, then starts the scan thread. The thread's result comes
 * back as MSG_FLATBED_SCAN_FINISH, which cancels the timer, dismisses the dialog and hands the
 * error code to the finish callback. abortFlatbedScan cancels the native scan, the timer and the
 * thread. scanThread is guarded by the object's lock, and the retry path compares it with the
 * current thread to tell a retry from an abort.
 */
package com.eg.sockcmd;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class FlatbedScanManage
{
	private Context mContext = null;
	private SockCmd mSockCmd;
	private String printerIP;
	private String scanDataSaveJPGName = null;
	private String scanDataSavePNGName = null;
	private int contrast;
	private int brightness;
	private int resolution;//0:75,1:100,2:150,3:200,4:300,5:400,6:600,7:1200.
	private int documentType;//0:Photo,1:Mixed,2:Text.
	private int paperSize;//0:A4,1:A5,2:B5,3;Letter,4;4X6,5;Max.
	private int colorMode;//0:Color,1:Gray,2:B&W.
	private int scanDataFormat;//0:Raw Data,1:JPEG.
	
	private flatbedScanManageFinishCallBack mScanFinishCallback;
	private flatbedScanManageDlgCallBack mScanManageDlgCallBack;
	private Timer timer;
	private Thread scanThread;
	
	public static final int MSG_FLATBED_SCAN_FINISH = 0;
	public static final int MSG_TIMER_EXPIRE = 1;
	
	public static final int STATUS_CODE_SCAN  = 0;

	public interface flatbedScanManageFinishCallBack
	{
		void onFlatbedScanManageFinish(int errCode);
	}

	public interface flatbedScanManageDlgCallBack
	{
		void onLoadingDlgDismiss();
		void onLoadingDlgShow(int loadingType, int iStatusCode, int percent);
		void replacePaperDlgShow(Handler handler, boolean bScan);
	}
	
	Runnable flatScanTask = new Runnable()
	{
		public void run()
		{
    		int errCode = 0;
    		
    		errCode = mSockCmd.FlatbedScanCmd(scanDataSaveJPGName,
    				scanDataSavePNGName, 
    				printerIP, 
    				contrast,
    				brightness,
    				resolution,
    				documentType,
    				paperSize,
    				colorMode,
    				scanDataFormat);
    		// Every other code ends the scan, ERR_NUMBER_OK (0) included; for example 24 goes to
    		// the finish callback as it is.
    		if (errCode != SockCmd.ERR_LOCKSCAN_FAIL_POWERSAVE)
    		{
    			Message m = new Message();
    			m.what = MSG_FLATBED_SCAN_FINISH;
    			m.arg1 = errCode;
    			mHandler.sendMessage(m);
    		}
    		else
    		{
    			// Printer is in power-save mode: wait and retry the scan.
    			try
    			{
					Thread.sleep(1000);
				}
    			catch (InterruptedException e)
				{
					e.printStackTrace();
				}
    			// This starts a fresh thread and drops this one, which then returns. The retry
    			// repeats every second for as long as the printer answers
    			// ERR_LOCKSCAN_FAIL_POWERSAVE, unless the scan was aborted meanwhile.
    			synchronized (FlatbedScanManage.this)
    			{
    				if (scanThread == Thread.currentThread())
    				{
    					startFlatbedScanThread();
    					return;
    				}
    			}
    			// Aborted while waiting: the scan ends with this code, so the caller clears its state.
    			Message m = new Message();
    			m.what = MSG_FLATBED_SCAN_FINISH;
    			m.arg1 = errCode;
    			mHandler.sendMessage(m);
    		}
    	}
	};
	
	/**
	 * Runs on the Timer's own thread, so it only posts a message and the progress read happens in
	 * handleMessage.
	 */
	TimerTask tmTask = new TimerTask()
	{
		@Override
		public void run()
		{
			Message m = new Message();
			m.what = FlatbedScanManage.MSG_TIMER_EXPIRE;
			mHandler.sendMessage(m);
		}
	};
	
	/**
	 * Handler() binds to the Looper of the thread that constructs this object, so that thread must
	 * have one, or construction throws; every callback below runs on that thread.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			switch(msg.what)
			{
				case MSG_FLATBED_SCAN_FINISH:
					// Clearing the field lets the next flatbedScan create a fresh Timer.
					if (timer != null)
					{
						timer.cancel();
						timer = null;
					}

					if (mScanManageDlgCallBack != null)
					{
						mScanManageDlgCallBack.onLoadingDlgDismiss();
					}

					final int errCode = msg.arg1;
					if (mScanFinishCallback != null)
					{
						mScanFinishCallback.onFlatbedScanManageFinish(errCode);
					}
					break;
				case MSG_TIMER_EXPIRE:
					// Read while FlatbedScanCmd is still running on the scan thread, so the native
					// library is entered from two threads at once.
					int progress = mSockCmd.GetScanProgress();
					if(progress>0&&progress<=100)//only report progress values in 1..100
					{
						if(mScanManageDlgCallBack!=null)
						{
							// Uses the same loadingType 0 and status 1 as the first show in
							// flatbedScan; a reading of 0 or 101 leaves the dialog unchanged.
							mScanManageDlgCallBack.onLoadingDlgShow(0, 1, progress);
						}
					}
					break;
			}
		}
	};
	
	/**
	 * Clearing scanThread is what the retry path checks: a scan thread that wakes from its
	 * one-second wait then sees it is no longer current and reports finish instead of restarting.
	 */
	private synchronized void stopFlatbedScanThread()
	{
		if(scanThread != null)
		{
			scanThread.interrupt();
			scanThread = null;
		}
	}
	
	/**
	 * On a retry this is called from the scan thread itself, inside its synchronized block; the
	 * lock is reentrant, and the interrupt hits the calling thread, which returns right after.
	 */
	private synchronized void startFlatbedScanThread()
	{
		stopFlatbedScanThread();
		scanThread = new Thread(flatScanTask);
		scanThread.start();
	}
	
	public FlatbedScanManage(
			Context pContext, 
			flatbedScanManageFinishCallBack scanFinishCallback,
			flatbedScanManageDlgCallBack scanManageDlgCallBack,
			SockCmd pSockCmd,
			String netprinterIP,
			String jpgName,
			String pngName,
			int nContrast,
			int nBrightness,
			int nResolution,
			int nDocType,
			int nPaperSize,
			int nColorMode,
			int nDataFormat)
	{
		mContext = pContext;
		mScanFinishCallback = scanFinishCallback;
		mScanManageDlgCallBack = scanManageDlgCallBack;
		mSockCmd = pSockCmd;
		printerIP = netprinterIP;
		contrast = nContrast;
		brightness = nBrightness;
		resolution = nResolution;
		documentType = nDocType;
		paperSize = nPaperSize;
		colorMode = nColorMode;
		scanDataFormat = nDataFormat;
		scanDataSaveJPGName = jpgName;
		scanDataSavePNGName = pngName;
	}

	/**
	 * The first progress poll comes one second after this call, and then once a second.
	 */
	public void flatbedScan()
	{
		if (timer == null)
		{
			timer = new Timer();
			timer.schedule(tmTask, 1000, 1000);
		}

		if (mScanManageDlgCallBack != null)
		{
			mScanManageDlgCallBack.onLoadingDlgShow(0, 1, 0);
		}

		startFlatbedScanThread();
	}
	
	/**
	 * A worker thread already inside FlatbedScanCmd is not checked against scanThread when it
	 * returns, so its finish message can still arrive after this call and reach the callbacks.
	 */
	public void abortFlatbedScan()
	{
		mSockCmd.CancelScan();
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		
		stopFlatbedScanThread();
	}
}
