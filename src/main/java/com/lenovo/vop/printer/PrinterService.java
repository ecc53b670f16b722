/*
 * Background service that keeps the current printer's state and level fresh and pushes both into
 * ABCPrinter. GetPrinterStateThread polls every second. For cloud printers it parses status JSON
 * and, when the last recorded job belongs to that printer, a job message; for other printers it
 * maps a numeric status through sPrinterStateList, which initStateList fills. PrinterTonverTask
 * runs whenever mHandler receives START_PROGRESS and re-posts itself every 10 seconds; a local
 * broadcast can run it at once. A Timer blanks job-end messages 5 seconds after they change, and
 * isStoped, set in onDestroy, ends the poll loop and stops rescheduling.
 */
package com.lenovo.vop.printer;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lenovo.vop.R;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.cloud.HttpGetThread;
import com.lenovo.vop.cloud.LastJobInfo;
import com.lenovo.vop.printer.PrinterState.State;
import com.lenovo.vop.printer.PrinterState.StateColor;
import com.lenovo.vop.utils.SharePerUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PrinterService extends Service {

	public static final String READY = "Ready";
	public static final String ERROR = "Error";
	public static final String SLEEP = "Sleep";
	public static final String BUSY = "Busy";

	public static final String Black = "Black";
	public static final String Orange = "Orange";
	public static final String Red = "Red";
	
	/**
	 * Level returned when a cloud response is missing or its JSON can't be parsed.
	 */
	private static final int CLOUD_PRINTER_NO_TONER_LEVEL = -3;

	/**
	 * The level refresh repeats every 10000 ms, while the state poll sleeps 1000 ms between
	 * rounds.
	 */
	private static final int TONVER_UPDATE_TIME = 10 * 1000;
	private static final int UPDATE_WAIT_TIME = 1000;

	/**
	 * These are message codes for mHandler; handleMessage only acts on START_PROGRESS.
	 */
	private static final int START_STATUS = 3;
	private static final int START_PROGRESS = 4;
	private static final int TIMER_MSG_CLEAR_MSG = 5;
	
	private static final String TAG = "PrinterService";

	/**
	 * Static table keyed by status code and shared across threads: initStateList writes it on an
	 * AsyncTask thread, and getPrinterStatus reads it from the poll thread. Every access
	 * synchronizes on the map itself.
	 */
	@SuppressLint("UseSparseArrays")
	public static final HashMap<Integer, PrinterState> sPrinterStateList = new HashMap<Integer, PrinterState>();
	
	/**
	 * These hold the job id and message last shown, so that a new id or a changed message restarts
	 * the 5-second clear timer. Only the poll thread touches them.
	 */
	private String lastJobId;
	private String lastJobMsg;
	/**
	 * mTimer is guarded by synchronized(this) in initTimer and terminateTimer. shouldClearMsg is
	 * set true by the timer thread and read by the poll thread.
	 */
	private Timer mTimer;
	private boolean shouldClearMsg = false;

	/**
	 * For the tonver action, a pending delayed refresh is removed before a new one is posted, so
	 * only one refresh chain stays queued.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.lenovo.vop.update.status".endsWith(intent.getAction())) {
			} else if ("com.lenovo.vop.update.tonver".endsWith(intent.getAction())) {
				mHandler.removeMessages(START_PROGRESS);
				mHandler.sendEmptyMessage(START_PROGRESS);
			}
		}
	};
	
	/**
	 * Volatile because onDestroy writes it on the main thread, while the poll thread,
	 * onPostExecute and initTimer read it.
	 */
	private volatile boolean isStoped;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, START_STICKY, startId);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		isStoped = false;
		mHandler.sendEmptyMessage(START_STATUS);
		// This starts the level refresh at once; each later run is scheduled from onPostExecute.
		mHandler.sendEmptyMessage(START_PROGRESS);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lenovo.vop.update.status");
		filter.addAction("com.lenovo.vop.update.tonver");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				filter);
		// The call returns at once while the table loads in the background, so non-cloud polls get
		// UnkownState until loading finishes.
		initStateList(this);
		new GetPrinterStateThread().start();
	}

	@Override
	public void onDestroy() {
		// Set first so that the poll loop exits after its current sleep and no later onPostExecute
		// or initTimer schedules more work.
		isStoped = true;
		terminateTimer();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		mHandler.removeMessages(START_PROGRESS);
		mHandler.removeMessages(START_STATUS);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding isn't supported; the service only runs as a started service.
		return null;
	}

	/**
	 * Created with the service, so it runs on the main looper; that is where
	 * PrinterTonverTask.execute is called.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_PROGRESS:
				new PrinterTonverTask().execute();
				break;
			}
		};
	};

	class GetPrinterStateThread extends Thread {

		@Override
		public void run() {
			super.run();
			while (true) {
				try {
					// The thread sleeps before each round, so it checks isStoped at least once per
					// second. An interrupt is only logged, and the loop carries on.
					Thread.sleep(UPDATE_WAIT_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (isStoped)
					break;
				// With no current printer, the round is skipped and retried a second later.
				PrintBean bean = ABCPrinter.getInst().getCurrentPrinter();
				if (bean == null)
					continue;
				if (bean.getIsCloud()) {
					// A null response becomes an offline state with code -2 and a red colour.
					HttpResponse info = HttpGetThread.getCloudPrinterInfo(
							bean.getCloudBaseUrl(), bean.getPrintIp());
					PrinterState state;
					if (info == null)
						state = new PrinterState(-2, PrinterState.State.OFFLINE,
								getString(R.string.printer_offline),
								StateColor.RED);
					else
						state = getPrinterStateFromInfoRespond(info);
					
					// Runs only when a recorded last job has a non-empty id. A job id not seen
					// before (or no id remembered yet) marks the timer for restart.
					LastJobInfo job = SharePerUtils.getLastJobInfo();
					boolean updateTimer = false;
					if(job != null && !job.jobid.isEmpty()){ //打印完成后，需要将此时的状态显示一段时间
						if(lastJobId == null || lastJobId.isEmpty() 
								||(!lastJobId.isEmpty() && !lastJobId.equals(job.jobid))){
							updateTimer = true;
						}
						//判断打印机连接的是什么地址
						String printerIp = bean.getPrintIp();
						// The job message is fetched only when the job's qrcode equals this
						// printer's print IP; otherwise the message is blank.
						if(job.qrcode.equals(printerIp)){
							info = HttpGetThread.getLastJobInfo(job);
							// If the job-info fetch fails, the message is blank, and lastJobId,
							// lastJobMsg and the timer are left unchanged.
							if (info == null)
								state.msg = "";
							else{
								state.msg = getMsgFromJobInfoRespond(info);
								// For example, a message that changes from printing to completed
								// restarts the 5-second countdown, even for the same job id.
								if(lastJobMsg == null || !lastJobMsg.equals(state.msg)){
									updateTimer = true;
								}
								lastJobId = job.jobid;
								lastJobMsg = state.msg;
								if(updateTimer)
									initTimer();
							}
						}else{
							state.msg = "";
						}
					}else{
						state.msg = "";
					}
					// Every branch above sets a non-null msg, which getShowMessageString needs.
					state.msg = getShowMessageString(state.msg);
					// Each poll builds a new state object here, so changing msg never alters
					// shared sPrinterStateList entries.
					bean.setState(state);
				}else {
					// Non-cloud printers report a numeric status. getPrinterStatus maps it to a
					// shared table entry, which is then set as is.
					bean.setState(getPrinterStatus(ABCPrinter.getInst()
							.getSettings()
							.getABCPrinterStatus(bean.getPrintIp())));
				}
				// The state is published on every round, even if it is unchanged.
				ABCPrinter.getInst().setPrintState(bean, bean.getState());
			}
		}

	}

	/**
	 * Reads the level off the main thread and publishes it on the main thread. A null result means
	 * nothing is published, but the next run is still scheduled.
	 */
	private class PrinterTonverTask extends AsyncTask<Void, Void, PrintBean> {

		@Override
		protected PrintBean doInBackground(Void... params) {
			PrintBean bean = ABCPrinter.getInst().getCurrentPrinter();
			if (bean == null)
				return null;
			if(bean.getIsCloud()){
				HttpResponse info = HttpGetThread.getCloudPrinterInfo(bean.getCloudBaseUrl(), bean.getPrintIp());
				// If the cloud request fails, the task returns null and the level stays as it was.
				if(info == null)
					return null;
				bean.setTonerLevle(getTonerLevelFromInfoRespond(info));
			}else {
				bean.setTonerLevle(ABCPrinter
						.getInst()
						.getSettings()
						.getABCPrinterTonerLevle(bean.getPrintIp()));
			}
			return bean;
		}

		@Override
		protected void onPostExecute(PrintBean result) {
			super.onPostExecute(result);
			if (result != null){
				ABCPrinter.getInst().setPrinterTonver(result,
					result.getTonerLevle());
			}
			// The next run is scheduled only while the service is live. Removing the pending
			// message first keeps a single delayed refresh queued.
			if (!isStoped) {
				mHandler.removeMessages(START_PROGRESS);
				mHandler.sendEmptyMessageDelayed(START_PROGRESS,
						TONVER_UPDATE_TIME);
			}
		}
	}

	/**
	 * Maps a device status code to a table entry. A code that isn't in the table, or any code
	 * looked up before loading finishes, yields ABCPrinter's UnkownState.
	 */
	public static PrinterState getPrinterStatus(int status) {
		PrinterState ret = null;
		// For example, on a printer that isn't an old model, 0x80 is looked up as 0x180; an old
		// model looks up 0x80 itself.
		if((status == 0x7f || status == 0x80 || status == 0xCC) && !ABCPrinter.getInst().isOldModelPrinter()) { //非旧型号打印机的这些状态码在列表中偏移0x100
			status += 0x100;
		}
		synchronized (sPrinterStateList) {
			ret = sPrinterStateList.get(status);
		}
		if (ret == null)
			ret = ABCPrinter.getInst().UnkownState;
		return ret;
	}

	/**
	 * Fills sPrinterStateList once from the printer_state_list string array on an AsyncTask. Any
	 * call made after the table has entries returns without doing anything.
	 */
	public static void initStateList(final Context context) {
		if (sPrinterStateList.size() > 0)
			return;
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				String[] statusArray = context.getApplicationContext()
						.getResources()
						.getStringArray(R.array.printer_state_list);
				synchronized (sPrinterStateList) {
					// An offline entry under code 0xffff goes in before the array entries.
					sPrinterStateList.put(0xffff, new PrinterState(0xffff,
							State.OFFLINE, context.getString(R.string.printer_offline), StateColor.RED));
				}
				for (int i = 0; i < statusArray.length; i++) {
					String info = statusArray[i];
					// Each entry must have at least four parts separated by |: a code, a state
					// word, a message and a colour word. For example, 0x0002|Sleep|text|Black
					// gives key 2, State.SLEEP and StateColor.BLACK.
					String[] splits = info.split("\\|");
					String code = splits[0];
					String state = splits[1];
					String msg = splits[2];
					String color = splits[3];
					// The code is parsed as base 16 whether or not it has the 0x prefix, and a
					// non-hex code throws NumberFormatException.
					int codeValue = Integer.parseInt(code.replace("0x", ""), 16);
					// A state or colour word that matches none of the constants leaves that field
					// null.
					State newState = null;
					if (READY.equals(state))
						newState = State.READY;
					else if (ERROR.equals(state))
						newState = State.ERROR;
					else if (SLEEP.equals(state))
						newState = State.SLEEP;
					else if (BUSY.equals(state))
						newState = State.BUSY;
					StateColor newColor = null;
					if (Black.equals(color))
						newColor = StateColor.BLACK;
					else if (Orange.equals(color))
						newColor = StateColor.ORANGE;
					else if (Red.equals(color))
						newColor = StateColor.RED;

					synchronized (sPrinterStateList) {
						sPrinterStateList.put(codeValue, new PrinterState(
								codeValue, newState, msg, newColor));
					}
				}
				return null;
			}
		}.execute();
	}
	
	/**
	 * Reads the response body as UTF-8 and returns its inklevel, or -3 if reading or parsing
	 * fails.
	 */
	private int getTonerLevelFromInfoRespond(HttpResponse info){
		int ret = CLOUD_PRINTER_NO_TONER_LEVEL;
		if(info == null)
			return ret;
		String jsonString;
		try {
			jsonString = EntityUtils.toString(info.getEntity(),"UTF-8");
			Log.i(TAG, jsonString);
			ret = getInkLevelFromInfoResondString(jsonString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * All eight keys must be present, with totalprint and inklevel readable as ints; otherwise a
	 * JSONException leaves the result at -3. Only inklevel is returned.
	 */
	private int getInkLevelFromInfoResondString(String info){
		int ret = CLOUD_PRINTER_NO_TONER_LEVEL;
		if (info != null) {
			try {
				JSONObject printer = new JSONObject(info);
				String name = printer.getString("name");
				String model = printer.getString("model");
				String qrcodestr = printer.getString("qrcodestr");	
				String status = printer.getString("status");
				String message = printer.getString("message");
				String tonerid = printer.getString("tonerid");
				int totalprint = printer.getInt("totalprint");
				int inklevel = printer.getInt("inklevel");
				ret = inklevel;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Falls back to the offline state with code -2 if the response is null or the body can't be
	 * read.
	 */
	private PrinterState getPrinterStateFromInfoRespond(HttpResponse info){
		PrinterState ret = new PrinterState(-2, State.OFFLINE, getString(R.string.printer_offline), StateColor.RED);
		if(info == null)
			return ret;
		String jsonString;
		try {
			jsonString = EntityUtils.toString(info.getEntity(),"UTF-8");
			Log.i(TAG, jsonString);
			ret = getPrinterStateFromInfoResondString(jsonString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * The same eight keys are required, or the offline default is kept. For example, status Busy
	 * with message None gives code 1, BUSY, an empty message and BLACK.
	 */
	private PrinterState getPrinterStateFromInfoResondString(String info){
		PrinterState ret = new PrinterState(-2, State.OFFLINE, getString(R.string.printer_offline), StateColor.RED);
		if (info != null) {
			try {
				JSONObject printer = new JSONObject(info);
				String name = printer.getString("name");
				String model = printer.getString("model");
				String qrcodestr = printer.getString("qrcodestr");	
				String status = printer.getString("status");
				String message = printer.getString("message");
				String tonerid = printer.getString("tonerid");
				int totalprint = printer.getInt("totalprint");
				int inklevel = printer.getInt("inklevel");
				
				String showMsg = message;
				if(message.equals("None"))
					showMsg = "";
				// Status words are matched case-sensitively to codes: Ready 0, Error 8, Sleep 2,
				// Busy 1. Any other status keeps the offline default.
				if(status.equals(READY)){
					ret = new PrinterState(0, State.READY, showMsg, StateColor.BLACK);
				}else if(status.equals(ERROR)){
					ret = new PrinterState(8, State.ERROR, showMsg, StateColor.RED);
				}else if(status.equals(SLEEP)){
					ret = new PrinterState(2, State.SLEEP, showMsg, StateColor.BLACK);
				}else if(status.equals(BUSY)){
					ret = new PrinterState(1, State.BUSY, showMsg, StateColor.BLACK);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Returns an empty string if the response is null or the body can't be read.
	 */
	private String getMsgFromJobInfoRespond(HttpResponse info){
		String ret = "";
		if(info == null)
			return ret;
		String jsonString;
		try {
			jsonString = EntityUtils.toString(info.getEntity(),"UTF-8");	
			Log.i(TAG, jsonString);
			ret = parseJobInfoResponseString(jsonString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Both message and status must be present, or the result is empty. The status is first mapped
	 * to a display string.
	 */
	private String parseJobInfoResponseString(String info){
		String ret = "";
		if (info != null) {
			try {
				JSONObject job_info = new JSONObject(info);
				String message = job_info.getString("message");
				String status = job_info.getString("status");
				ret = getJobStatusString(status);
				// For Aborted, the message is checked in order: memory first, then error. So "Out
				// of memory error" gives the memory-full text, and anything else gives
				// job_canceled.
				if(status.equalsIgnoreCase("Aborted")){
					Context context = getApplicationContext();
					String msg = message.toLowerCase();
					if(msg.contains("memory")){
						ret = context.getString(R.string.cloud_job_memory_full);
					}else if(msg.contains("error")){
						ret = context.getString(R.string.cloud_job_doc_format_error);
					}else{
						ret = getResources().getString(R.string.job_canceled);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Case-insensitive match; a status not listed is returned unchanged, so "Queued" stays
	 * "Queued".
	 */
	private String getJobStatusString(String jobStatus){
		Context context = getApplicationContext();
		String ret = jobStatus;
		if (jobStatus.equalsIgnoreCase("completed")) {
			ret = context.getString(R.string.cloud_job_completed);
		} else if (jobStatus.equalsIgnoreCase("printing")) {
			ret = context.getString(R.string.cloud_job_printing);
		} else if (jobStatus.equalsIgnoreCase("Aborted")) {
			ret = context.getString(R.string.job_canceled);
		} else if (jobStatus.equalsIgnoreCase("Failed")) {
			ret = context.getString(R.string.job_failed);
		} else if (jobStatus.equalsIgnoreCase("New")) {
			ret = context.getString(R.string.cloud_job_new);
		} else if (jobStatus.equalsIgnoreCase("Downloaded")) {
			ret = context.getString(R.string.cloud_job_downloaded);
		}
		return ret;
	}
	
	private void initTimer() { //5s后清除状态
		synchronized (this) {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			// The flag is cleared before the stop check, so the current message keeps showing
			// until a new timer fires.
			shouldClearMsg = false;
			if (isStoped)
				return;
			// Each restart creates a new Timer with its own thread, and the previous one is
			// cancelled above.
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				public void run() {
					shouldClearMsg = true;
				}
			}, 5*1000);
		}
	}

	
	/**
	 * Uses the same lock as initTimer, so a restart can't slip in between the cancel and the null
	 * assignment.
	 */
	private void terminateTimer() {
		synchronized (this) {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}
	}
	
	/**
	 * Only the completed, canceled and failed texts are blanked, and only once the timer has
	 * fired. Aborted messages about memory or format, and messages for jobs still in progress,
	 * stay visible.
	 */
	private String getShowMessageString(String msg){
		String ret = msg;
		if(msg.equals(getString(R.string.cloud_job_completed)) 
				|| msg.equals(getString(R.string.job_canceled))
				|| msg.equals(getString(R.string.job_failed))){ //5s后清除状态
			if(shouldClearMsg)
				ret = "";
		}
		return ret;
	}
}
