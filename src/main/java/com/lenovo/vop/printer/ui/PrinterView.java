/*
 * Shows the current printer's name, status and toner level in an inflated panel. It lets the user
 * refresh the printer search, pick or rename printers in a dropdown popup, view paper-jam
 * animations, open the shop page or look up service stations. Data comes from the ABCPrinter
 * singleton: onFinishInflate copies its printer list into mList, and while attached the view
 * registers search and state callbacks. Those callbacks post their results to the UI thread, where
 * setPrinterStatus, setTonverProgress and setPrintListData render them. onDetachedFromWindow
 * undoes every registration made in onAttachedToWindow, so the two must stay paired.
 */
package com.lenovo.vop.printer.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.printworks.utils.CrmUtils;
import com.lenovo.vop.R;
import com.lenovo.vop.ScanAndSetWifiActivity;
import com.lenovo.vop.VOPApplication;
import com.lenovo.vop.adapterandlist.ABCPrinterListViewItem;
import com.lenovo.vop.adapterandlist.PrintAdapter;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.bean.SavingPrinterBean;
import com.lenovo.vop.cloud.BrowserActivity;
import com.lenovo.vop.cloud.CloudProgressDialog;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.printer.IPrinterChangedCallback;
import com.lenovo.vop.printer.ISearchCallback;
import com.lenovo.vop.printer.PrinterState;
import com.lenovo.vop.ui.ConsumableBuyorRepairDialogHelper;
import com.lenovo.vop.ui.GifVopDialog;
import com.lenovo.vop.ui.PopWindow;
import com.lenovo.vop.utils.SharePerUtils;
import com.lenovo.vop.utils.ToastUtils;
import com.lenovo.vop.utils.Utils;
import com.lenovo.vop.widget.MarTextView;

import java.util.ArrayList;
import java.util.List;

public class PrinterView extends RelativeLayout implements View.OnClickListener {

	private MarTextView mPrinterName;
	private ImageView mRefreshIv;
	private ImageButton mAddCloudBtn;
	private Animation mRefreshAnimation;
	private ProgressBar mTonerProBar;
	/**
	 * Built lazily on the first showPrintSpinner call and reused afterwards; null until the
	 * dropdown has been opened once.
	 */
	PopWindow mPop;
	/**
	 * Taken from the popup's ListView each time the popup is shown, so it stays null until then;
	 * refreshPrinterItem relies on it.
	 */
	PrintAdapter<PrintBean> mAdapter;
	private TextView mTonverLabel, mTonerProBarTv, mStateText;
	private ImageView mShopIv, mStateIv;
	private Drawable mDrawable;
	/**
	 * Usually a copy of ABCPrinter's list, but setListDataAndRefreshListView replaces it with the
	 * adapter's own list object.
	 */
	private List<PrintBean> mList = new ArrayList<PrintBean>();
	private TextView mStatusTv;
	/**
	 * The popup's refresh icon; null until the popup exists, which is why startRefresh and
	 * endRefresh check it.
	 */
	private ImageView mPopRefreshBtn;
	private boolean mIsRefreshing;
	private CloudProgressDialog mProgressDialog;
	private ConsumableBuyorRepairDialogHelper mDialogHelper;
	private Context mContext;
	private GifVopDialog gifdialog;
	private TimeZoneChangedListener mTimeZoneChangeListener=new TimeZoneChangedListener();
	/**
	 * -1 means no toner reading yet; setTonverProgress skips redrawing when a reading equals this
	 * value.
	 */
	private int mCurrentTonver = -1;
	/**
	 * Static, so it is shared by every instance; the first cart tap clears it and nothing in this
	 * class sets it back to true.
	 */
	private static boolean isFlickerShopCart = true;
	/**
	 * Guards onPrinterFinish so a finished search does not rebuild data for a detached view.
	 */
	boolean isAttached;
	private Dialog aliasDialog;
	private EditText editAlias;
	/**
	 * Set true when the alias of the saved selected cloud printer changes; initView resets it.
	 */
	public boolean isCurrAliasChanged;
	
	/**
	 * Each method posts its work to the view's queue so the UI is touched on the main thread,
	 * whatever thread the search reports from.
	 */
	ISearchCallback searchCallback = new ISearchCallback() {

		@Override
		public void onError(int code) {
			PrinterView.this.post(new Runnable() {
				public void run() {
					endRefresh();
				}
			});
		}

		@Override
		public void onStart() {
			PrinterView.this.post(new Runnable() {
				public void run() {
					startRefresh();
				}
			});
		}

		@Override
		public void onPrinterFinish(List<PrintBean> alist) {
			// initData recopies the list, and endRefresh then runs setPrintListData again to pick
			// the printer to display.
			if (isAttached) {
				PrinterView.this.post(new Runnable() {
					public void run() {
						initData();
						endRefresh();
					}
				});
			}
		}

	};

	/**
	 * Same posting pattern as searchCallback: toner, state and printer-change events are all
	 * applied on the main thread.
	 */
	IPrinterChangedCallback stateCallback = new IPrinterChangedCallback() {

		@Override
		public void onTonverChanged(final int toner) {
			PrinterView.this.post(new Runnable() {
				public void run() {
					setTonverProgress(toner);
				}
			});
		}

		@Override
		public void onStateChanged(final PrinterState state) {
			PrinterView.this.post(new Runnable() {
				public void run() {
					setPrinterStatus(state);
				}
			});
		}

		@Override
		public void onPrinterChanged(final PrintBean print) {
			PrinterView.this.post(new Runnable() {

				public void run() {
					// Resetting to -1 makes the next toner reading draw even if it equals the
					// previous printer's value.
					mCurrentTonver = -1;
					mTonverLabel.setText(R.string.print_carbon_loading);
					mTonerProBar.setVisibility(View.GONE);
					mTonerProBarTv.setText("");
					setPrinterNameWithField(mPrinterName, print);
					// Cloud printers get a blank UNKOWN status and no shopping cart.
					if (print != null && print.getIsCloud()) {
						setPrinterStatus(new PrinterState(-1,
								PrinterState.State.UNKOWN, "",
								PrinterState.StateColor.BLACK));
						mShopIv.setVisibility(View.GONE);
					}
				}
			});
		}

	};

	public PrinterView(Context context) {
		this(context, null);
	}

	public PrinterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Only stores the context; child views do not exist yet, so lookups wait for onFinishInflate.
	 */
	public PrinterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

	}

	/**
	 * Finds the child views and wires their listeners; it must run before initData, which writes
	 * to these views.
	 */
	private void initView() {
		mPrinterName = (MarTextView) findViewById(R.id.print_type_name);

		mRefreshIv = (ImageView) findViewById(R.id.print_type_refresh_iv);
		mRefreshIv.setOnClickListener(this);
		mStateText = (TextView) findViewById(R.id.print_status_text);
		mStateText.setOnClickListener(this);
		mTonerProBar = (ProgressBar) findViewById(R.id.print_carbon_progress);
		mTonerProBarTv = (TextView) findViewById(R.id.print_carbon_progress_tv);
		mTonverLabel = (TextView) findViewById(R.id.print_carbon_capacity);
		mShopIv = (ImageView) findViewById(R.id.print_carbon_shop_iv);
		mShopIv.setOnClickListener(this);
		mStateIv = (ImageView) findViewById(R.id.printer_state_amination_iv);
		mStateIv.setOnClickListener(this);

		mRefreshAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.refresh_btn_animation);

		findViewById(R.id.printer_spinner).setOnClickListener(this);

		mStatusTv = (TextView) findViewById(R.id.printer_device_status);
		mStatusTv.setOnClickListener(this);
		// A long press on the cart lists nearby merchants, on the status nearby service stations.
		mShopIv.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// mDialogHelper is created in initData, which onFinishInflate runs right after
				// initView, so it exists before any long press.
				mDialogHelper.showBuyDialog();
				return true;
			}
		});
		mStatusTv.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				mDialogHelper.showRepairDialog();
				return true;
			}
		});

		mAddCloudBtn = (ImageButton) findViewById(R.id.add_cloud_printer_imgbtn);
		mAddCloudBtn.setOnClickListener(this);
		isCurrAliasChanged = false;
	}

	/**
	 * Copies ABCPrinter's list, chooses the printer to display, resumes the spinner if a search is
	 * already running, and replaces the dialog helper.
	 */
	private void initData() {
		mList.clear();
		if (ABCPrinter.getInst().getPrinterList() != null) {
			mList.addAll(ABCPrinter.getInst().getPrinterList());
		}

		setPrintListData();
		if (ABCPrinter.getInst().isSearching()) {
			startRefresh();
		}
		// The new helper registers itself for locations; the one it replaces no longer takes them.
		VOPApplication.getInst().removeCallBack(mDialogHelper);
		mDialogHelper = new ConsumableBuyorRepairDialogHelper(mContext,0);
	}

	/**
	 * Sets the status line, then the status badge. For a cloud printer the colour comes from the
	 * message text, e.g. "Memory Full" lowercases to contain "memory" and turns red, while the
	 * job_canceled string turns orange. Local printers use the state's own colour. The cloud
	 * branch calls msg.isEmpty(), so msg must not be null.
	 */
	private void setPrinterStatus(PrinterState vopState) {
		PrintBean currPrter = ABCPrinter.getInst().getCurrentPrinter();
		if (currPrter != null && currPrter.getIsCloud()) {
			String msg = vopState.msg;
			if (!msg.isEmpty()) {
				PrinterState.StateColor color = PrinterState.StateColor.BLACK;
				String lowerMsg = msg.toLowerCase();
				if (lowerMsg.contains("memory") || lowerMsg.contains("error")) {
					color = PrinterState.StateColor.RED;
				} else if (msg.equals(getResources().getString(
						R.string.job_canceled))) {
					color = PrinterState.StateColor.ORANGE;
				}
				mStateText.setTextColor(color.value());
				mStateText.setText(vopState.msg);
			} else {
				mStateText.setText("");
			}
		} else {
			mStateText.setTextColor(vopState.color.value());
			mStateText.setText(vopState.msg);
		}
		Log.e("JULY", "STATE.STATE==" + vopState.state + "=state.msg="
				+ vopState.msg);
		// Every state except ERROR closes open jam and helper dialogs and hides the jam button
		// through setGone.
		switch (vopState.state) {
		case UNKOWN:
			setStatusTv("", R.drawable.device_status_normal);
			setGone();
			break;
		case OFFLINE:
			setStatusTv(R.string.printer_status_offline,
					R.drawable.device_status_offline);
			setGone();
			break;
		case READY:
			setStatusTv(R.string.printer_status_ready,
					R.drawable.device_status_normal);
			setGone();
			break;
		case SLEEP:
			setStatusTv(R.string.printer_status_sleep,
					R.drawable.device_status_normal);
			setGone();
			break;
		case BUSY:
			setStatusTv(R.string.printer_status_busy,
					R.drawable.device_status_normal);
			setGone();
			break;
		case ERROR:
			setStatusTv(R.string.printer_status_error,
					R.drawable.device_status_unnormal);
			// 卡纸类错误码才显示动画按钮
			switch (vopState.code) {
			case 189:
			case 191:
			case 188:
			case 190:
			case 192:
				mStateIv.setVisibility(View.VISIBLE);
				break;
			default:
				mStateIv.setVisibility(View.INVISIBLE);
				break;
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Closes the jam animation dialog and any helper dialog, and hides the jam button, for states
	 * that need no jam help.
	 */
	private void setGone() {
		if (gifdialog != null) {
			gifdialog.dismiss();
		}
		if (gifdialog != null) {
			gifdialog.dismiss();
		}
		if (mDialogHelper != null) {
			mDialogHelper.onDismissDialog();
		}
		mStateIv.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
		initData();
	}

	public void dismissPopup() {
		if (mPop != null) {
			if (mPop.isShowing()) {
				mPop.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.print_type_refresh_iv:
			// If ABCPrinter is already searching, only a toast appears. Otherwise the first tap
			// starts a search and the spinner, and a tap while spinning stops the spinner.
			if (ABCPrinter.getInst().isSearching()) {
				ToastUtils.showLong(getContext(), R.string.searching_printer);
			} else if (!mIsRefreshing) {
				startRefresh();
				ABCPrinter.getInst().searchPrinter();
			} else {
				endRefresh();
			}
			break;
		case R.id.printer_device_status:
			if (!Utils.isNetworkAvailable(mContext)) {
				ToastUtils.showLong(mContext, R.string.please_check_network);
				return;
			}
			PrinterState state = ABCPrinter.getInst().getPrintState();
			// Service stations are offered only in China, with a network, and for ERROR codes from
			// 205 to 239 inclusive; otherwise the tap does nothing.
			if (Utils.isChina() && state != null
					&& state.state == PrinterState.State.ERROR
					&& state.code <= 239 && state.code >= 205) {
				startShowServiceStations();
			}

			break;
		case R.id.printer_spinner:
			showPrintSpinner(v);
			break;
		case R.id.printer_state_amination_iv:
			showJamAlertDialog(ABCPrinter.getInst().getPrintState().code);			
			break;
		case R.id.print_carbon_shop_iv:
			if(Utils.isChina()){
				showShopWebPageInBrowser();
			}			
			// Any cart tap stops the flicker for good, whether or not the shop page opened.
			FlickerShopCart.getInst().clearShopCartView();
			isFlickerShopCart = false;
			break;
		case R.id.add_cloud_printer_imgbtn:
			Intent intent = new Intent(mContext, ScanAndSetWifiActivity.class);
			intent.putExtra("KEY_ITEM", "Cloud Printer");
			((Activity) mContext).startActivityForResult(intent, 46);
			break;
		default:
			break;
		}
	}

	/**
	 * Spins both refresh icons; the popup's icon only if the popup has been built.
	 */
	private void startRefresh() {
		mIsRefreshing = true;
		Utils.startRefreshAnimation(mContext, mRefreshAnimation, mRefreshIv);
		if (mPopRefreshBtn != null) {
			Utils.startRefreshAnimation(mContext, mRefreshAnimation,
					mPopRefreshBtn);
		}
	}

	/**
	 * Stops both spinners, broadcasts the list-end action, then re-resolves the displayed printer
	 * from mList.
	 */
	private void endRefresh() {
		Utils.stopRefreshAnimation(mRefreshIv);
		if (mPopRefreshBtn != null) {
			Utils.stopRefreshAnimation(mPopRefreshBtn);
		}
		mIsRefreshing = false;
		sendServiceIntent("com.lenovo.vop.print.list.end");
		setPrintListData();
	}

	/**
	 * 发送广播通知
	 * 
	 * @param action
	 */
	private void sendServiceIntent(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Resource-id variant; the String overload below lets UNKOWN show empty text.
	 */
	private void setStatusTv(int id, int res) {
		mStatusTv.setText(id);
		mStatusTv.setBackgroundResource(res);
	}

	private void setStatusTv(String text, int res) {
		mStatusTv.setText(text);
		mStatusTv.setBackgroundResource(res);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		isAttached = true;
		ABCPrinter.getInst().registerSearchListener(searchCallback);
		ABCPrinter.getInst().registerStateListener(stateCallback);
		VOPApplication.getInst().setCallBack(mDialogHelper);
		PrintBean curr = ABCPrinter.getInst().getCurrentPrinter();
		if (curr != null) {
			mCurrentTonver = -1;
			mTonverLabel.setText(R.string.print_carbon_loading);
			mTonerProBar.setVisibility(View.GONE);
			mTonerProBarTv.setText("");
			setPrinterNameWithField(mPrinterName, curr);
			mShopIv.setVisibility(Utils.isChina() ? View.VISIBLE : View.GONE);
			if (curr.getIsCloud()) {
				setPrinterStatus(new PrinterState(-1,
						PrinterState.State.UNKOWN, "",
						PrinterState.StateColor.BLACK));
				mShopIv.setVisibility(View.GONE);
			}
		}
		// Since mCurrentTonver was just reset whenever a current printer exists, this flicker only
		// starts when there is none and an earlier reading, e.g. 25, is still held.
		if (isFlickerShopCart && mCurrentTonver >= 0 && mCurrentTonver <= 30
				&& Utils.isChina()) {
			FlickerShopCart.getInst().addShopCartImageView(mShopIv, 0);
		}	
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_TIMEZONE_CHANGED);
		mContext.registerReceiver(mTimeZoneChangeListener, intentFilter);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregisters everything onAttachedToWindow registered and closes the popup, so no
		// callback reaches a detached view.
		super.onDetachedFromWindow();
		mContext.unregisterReceiver(mTimeZoneChangeListener);
		isAttached = false;
		if (mPop != null && mPop.isShowing()) {
			mPop.dismiss();
		}
		ABCPrinter.getInst().unregisterSearchListener(searchCallback);
		ABCPrinter.getInst().unregisterStateListener(stateCallback);
		VOPApplication.getInst().removeCallBack(mDialogHelper);
		FlickerShopCart.getInst().removeShopCartImageView(mShopIv);

	}

	/**
	 * Picks a title by code, with every unlisted code, such as 188, keeping the default. It shows
	 * a new animation dialog only if PrinterState has frames for that code; otherwise any earlier
	 * dialog is just closed.
	 */
	public void showJamAlertDialog(int code) {
		Log.i("info", "code===" + code);
		if (gifdialog != null && gifdialog.isShowing()) {
			gifdialog.dismiss();
		}
		List<Integer> resList = PrinterState.getGifResByState(code);
		if (resList != null) {
			int titleId = R.string.animate_title_jam_pager_full;
			switch (code) {
			case 189:
				titleId = R.string.animate_title_jam_pager_empty;
				break;
			case 191:
				titleId = R.string.animate_title_jam_pager_before;
				break;
			case 192:
				titleId = R.string.animate_title_jam_pager_end;
				break;
			default:
				break;
			}
			gifdialog = GifVopDialog.getDialog(mContext);
			gifdialog.setTitle(titleId);
			gifdialog.setData(resList);
			gifdialog.show();
		}

	}

	/**
	 * An empty list shows OFFLINE and a prompt to search again. Otherwise the current printer is
	 * looked up in mList by IP, falling back to the first entry. That choice becomes ABCPrinter's
	 * current printer only when none is set and a saved selection exists: a local one needs local
	 * printers in the list, and a cloud one needs a registered cloud printer.
	 */
	private void setPrintListData() {
		if (mList.size() == 0) {
			setPrinterStatus(new PrinterState(-1, PrinterState.State.OFFLINE,
					"", PrinterState.StateColor.BLACK));
			mPrinterName.setText(R.string.research_printer);
			return;
		}

		PrintBean tag = ABCPrinter.getInst().getCurrentPrinter();

		if (tag != null) {
			boolean hasCurrent = false;
			for (PrintBean p : mList) {
				// Matching by IP swaps the stale current bean for the fresh instance from the
				// latest list.
				if (p.getPrintIp().equals(tag.getPrintIp())) {
					hasCurrent = true;
					tag = p;
					break;
				}
			}
			if (!hasCurrent) {
				tag = mList.get(0);
			}
		} else {
			tag = mList.get(0);
		}

		if (tag != null) {
			if (ABCPrinter.getInst().getCurrentPrinter() == null) {
				PrintBean lastSelect = SharePerUtils.getSelectedPrinter();
				boolean needSet = false;
				if (lastSelect != null
						&& (!lastSelect.getIsCloud() || ABCPrinter.getInst()
								.getCurrentCloudPrinterRegistered())) {
					needSet = true;
					if (!lastSelect.getIsCloud()) {
						List<PrintBean> localList = ABCPrinter.getInst()
								.getLocalPrinterListFromWholeList();
						if (localList == null || localList.size() == 0) {
							needSet = false;
						}
					}
				}
				if (needSet) {
					ABCPrinter.getInst().setCurrentPrinter(tag);
				}
			}

			setPrinterNameWithField(mPrinterName, tag);
		}

		// An open popup gets the same name, plus a copy of mList so the adapter does not share it.
		if (mPop != null && mPop.isShowing()) {
			setPrinterNameWithField(
					(MarTextView) mPop.getContentView().findViewById(
							R.id.print_type_name), tag);
			mAdapter.setData(new ArrayList<PrintBean>(mList));
		}

	}

	/**
	 * Reloads mList from ABCPrinter, builds the popup on first use, then shows it over the parent
	 * row. yoff = -height + paddingTop moves the drop-down up to the row's top, e.g. height 120
	 * and padding 10 give -110.
	 */
	private void showPrintSpinner(View v1) {
		final View v = v1;
		final MarTextView name;

		LinearLayout layout;
		ViewGroup parent = (ViewGroup) v.getParent();
		refreshPrinterList();
		if (mPop == null) {
			layout = (LinearLayout) inflate(getContext(),
					R.layout.print_bottom_printer_pop, null);

			/**
			 * 放大镜按钮监听
			 */
			mPopRefreshBtn = (ImageView) layout
					.findViewById(R.id.print_type_refresh_iv);
			mPopRefreshBtn.setOnClickListener(this);

			// Popup width is the parent's inner width, e.g. 720 - 16 - 16 = 688 px.
			int width = parent.getWidth() - parent.getPaddingLeft()
					- parent.getPaddingRight();
			mPop = new PopWindow(layout, width, LayoutParams.WRAP_CONTENT, true);
			/**
			 * 隐藏边框
			 */
			mPop.setBackgroundDrawable(new BitmapDrawable());
			mPop.setAnimationStyle(-1);
			mPop.setAnimationStyle(R.style.popupwindow_anim_style);
			name = (MarTextView) layout.findViewById(R.id.print_type_name);
			ListView lv = (ListView) layout.findViewById(R.id.list);
			// The adapter gets a shallow copy of mList: a separate list holding the same PrintBean
			// objects.
			final PrintAdapter adapter = new PrintAdapter<PrintBean>(
					getContext(), new ArrayList<PrintBean>(mList),
					R.layout.abc_printer_layout, ABCPrinterListViewItem.class);

			adapter.setPrintAdapterInterface(new PrintAdapter.PrintAdapterInterface() {

				@SuppressWarnings("unchecked")
				public void onCurrentPrinterDeleted() {
					// 删除当前印表机
					if (mList != null && mList.size() > 0) {
						ABCPrinter.getInst().setCurrentPrinter(mList.get(0));
						setPrinterNameWithField(mPrinterName, mList.get(0));
						ABCPrinter.getInst().setPrinterListData(
								(List<PrintBean>) mList);
					} else {
						ABCPrinter.getInst()
								.clearCurrentPrinterAndCallOnPrinterChanged();
						ABCPrinter.getInst().setPrinterListData(
								(List<PrintBean>) mList);
					}
				}

				@Override
				@SuppressWarnings("unchecked")
				public void setListDataAndRefreshListView(
						List<PrintBean> aPrintList) {
					// Unlike other paths, mList now becomes the very list the adapter holds.
					mList = aPrintList;
					mAdapter.setData(mList);
					/**
					 * 保存修改后的设备列表
					 */
					ABCPrinter.getInst().setPrinterListData(
							(List<PrintBean>) mList);
				}
			});
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					PrintAdapter adapter = (PrintAdapter) parent.getAdapter();
					PrintBean printInfo = (PrintBean) adapter.getItem(position);
					// The popup's name updates only if ABCPrinter accepts the selection; the popup
					// closes either way.
					if (ABCPrinter.getInst().setCurrentPrinter(printInfo)) {
						setPrinterNameWithField(name, printInfo);
					}

					mPop.dismiss();
				}
			});
			lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@SuppressWarnings("unchecked")
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					PrintBean printInfo = (PrintBean) ((PrintAdapter) parent
							.getAdapter()).getItem(position);
					// Only cloud printers can be renamed, and returning true consumes the press so
					// no item click follows.
					if (printInfo != null && printInfo.getIsCloud()) {

						showAliasDialog(mContext, position);

					}
					return true;
				}

			});
		} else {
			layout = (LinearLayout) mPop.getContentView();
		}
		mPop.showAsDropDown(parent, parent.getPaddingLeft(), -parent.getHeight()
				+ parent.getPaddingTop());
		((MarTextView) layout.findViewById(R.id.print_type_name))
				.setText(mPrinterName.getText());
		ListView list = (ListView) layout.findViewById(R.id.list);
		// The adapter is reread from the list each time, so mAdapter is set on every path that
		// reaches here.
		mAdapter = (PrintAdapter<PrintBean>) list.getAdapter();
		mAdapter.setData(new ArrayList<PrintBean>(mList));
		// A search already running when the popup opens also spins the popup's icon.
		if (mIsRefreshing) {
			Utils.startRefreshAnimation(mContext, mRefreshAnimation,
					mPopRefreshBtn);
		}
	}

	/**
	 * Ignores readings when no printer is current, and negative readings except on cloud printers,
	 * where they hide the toner area. Repeated values are skipped too. E.g. with mCurrentTonver =
	 * -1, a reading of 25 shows the bar at 25, the text "25%" and the yellow band; a second 25
	 * changes nothing.
	 */
	private void setTonverProgress(int tonver) {
		PrintBean printer = ABCPrinter.getInst().getCurrentPrinter();
		if (printer == null) {
			return;
		}
		// cloud printer tonver<0 refresh ui
		if (printer.getIsCloud() && tonver < 0) {
			mTonverLabel.setText(R.string.print_carbon_loading);
			mTonerProBar.setVisibility(View.GONE);
			mTonerProBarTv.setText("");
			mShopIv.setVisibility(View.GONE);
			return;
		}
		// tonver<0, no refresh ui
		if (tonver < 0) {
			return;
		}
		// tonver not chancge, no refresh ui
		if (mCurrentTonver == tonver) {
			return;
		}

		mTonerProBar.setProgress(tonver);
		mTonerProBar.setVisibility(View.VISIBLE);
		mTonverLabel.setText(R.string.print_carbon_capacity);
		mTonerProBarTv.setText(String.valueOf(tonver) + "%");
		updateTonverProgress(tonver);
		mCurrentTonver = tonver;
	}

	/**
	 * Bands: 0–10 red with the low-stock cart, 11–30 yellow, anything else, -1 included, the
	 * normal bar with black text. In China the cart is visible in every band; elsewhere it is
	 * hidden.
	 */
	private void updateTonverProgress(int tonver) {
		boolean isChina = Utils.isChina();
		if (tonver >= 0 && tonver <= 10) {

			mDrawable = mContext.getResources().getDrawable(
					R.drawable.progress_controll_red);
			if (isChina) {
				mShopIv.setVisibility(View.VISIBLE);
				mShopIv.setImageResource(R.drawable.shop_car_less);
			} else {
				mShopIv.setVisibility(View.GONE);
			}
			// A freshly loaded drawable has no bounds, so it copies the current bar drawable's
			// bounds to fill the bar.
			mDrawable.setBounds(mTonerProBar.getProgressDrawable().getBounds());
			mTonerProBar.setProgressDrawable(mDrawable);
			// Flicker mode 1 is passed for the red band and 2 for the yellow band; the normal band
			// removes the cart from flickering.
			if (isFlickerShopCart && isChina) {
				FlickerShopCart.getInst().addShopCartImageView(mShopIv, 1);
			}
			mTonerProBarTv.setTextColor(Color.RED);
		} else if (tonver > 10 && tonver <= 30) {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.progress_controll_yellow);
			if (isChina) {
				mShopIv.setVisibility(View.VISIBLE);
				mShopIv.setImageResource(R.drawable.shop_car_normal);
			} else {
				mShopIv.setVisibility(View.GONE);
			}
			mDrawable.setBounds(mTonerProBar.getProgressDrawable().getBounds());
			mTonerProBar.setProgressDrawable(mDrawable);
			if (isFlickerShopCart && isChina) {
				FlickerShopCart.getInst().addShopCartImageView(mShopIv, 2);
			}
			mTonerProBarTv.setTextColor(Color.RED);
		} else {
			mDrawable = mContext.getResources().getDrawable(
					R.drawable.progress_controll);
			if (isChina) {
				mShopIv.setVisibility(View.VISIBLE);
				mShopIv.setImageResource(R.drawable.shop_car_normal);
			} else {
				mShopIv.setVisibility(View.GONE);
			}
			mDrawable.setBounds(mTonerProBar.getProgressDrawable().getBounds());
			mTonerProBar.setProgressDrawable(mDrawable);
			if (isFlickerShopCart && isChina) {
				FlickerShopCart.getInst().removeShopCartImageView(mShopIv);
			}
			mTonerProBarTv.setTextColor(Color.BLACK);

		}
	}

	/**
	 * 显示设置别名Dialog
	 * 
	 * @param ctx
	 * @param index
	 */
	protected void showAliasDialog(final Context ctx,final int index) {
		aliasDialog = new Dialog(ctx, R.style.dialog);
		aliasDialog.setCanceledOnTouchOutside(false);
		View convertView = LayoutInflater.from(ctx).inflate(
				R.layout.dialog_printer_alias_layout, null);
		convertView.findViewById(R.id.back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismissAliasDialog();
					}
				});
		convertView.findViewById(R.id.save).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onAliasSave(ctx,index);
					}
				});
		((TextView) convertView.findViewById(R.id.title))
				.setText(R.string.user_center_printer_alias);

		editAlias = (EditText) convertView.findViewById(R.id.edit_alias);
		String current_alias = mList.get(index).getPrintName();
		editAlias.setText(current_alias);

		TextView tv_printer_id = (TextView) convertView.findViewById(R.id.tv_printer_id);
		tv_printer_id.setText(mList.get(index).getPrintIp());	//获取唯一标识
		
		// The content view is set after show(), replacing the dialog window's content.
		if (aliasDialog != null && !aliasDialog.isShowing()) {
			aliasDialog.show();
			aliasDialog.getWindow().setContentView(convertView);
		}

	}

	private void dismissAliasDialog() {
		if (aliasDialog != null)
			aliasDialog.dismiss();

	}

	/**
	 * 别名是否已存在
	 */
	private boolean isDuplicateAlias(String alias) {
		boolean isDuplicate = false;
		List<SavingPrinterBean> list = SharePerUtils.getPrinterListFromSP();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).name_alias.equals(alias)) {
					isDuplicate = true;
					break;
				}
			}
		}
		return isDuplicate;
	}

	/**
	 * Checks run in order: empty, over 20 characters, duplicate. A 25-character alias shows a
	 * toast and trims the field to its first 20 characters, but nothing is saved until Save is
	 * pressed again.
	 */
	private void onAliasSave(Context context,int index) {
		String alias = editAlias.getText().toString();
		if (TextUtils.isEmpty(alias)) {
			ToastUtils.showShort(context, R.string.content_isempty);
			return;
		}
		if (alias.length() > 20) {
			ToastUtils.showShort(context, String.format(
					getResources().getString(R.string.cloud_alias_too_long),
					20));
			String alias_tmp = alias.substring(0,
					20);
			editAlias.setText(alias_tmp);
			return;
		}
		if (isDuplicateAlias(alias)) {
			ToastUtils.showShort(mContext, R.string.duplicate_alias);
			return;
		}
		
	     replaceCloudPrinter(index,alias);
		
		dismissAliasDialog();

	}

	/**
	 * Rebuilds the saved entry with the new alias and the cloud flag set, rewrites the whole saved
	 * list, and renames the mList item. If this printer is the saved selection, it also updates
	 * that selection, the current printer and both name labels.
	 */
	private void replaceCloudPrinter(int index,String alias) {
		String ip_id = null, name_alias = null;
		String base_url=null,make_model=null;
		ip_id = mList.get(index).getPrintIp();
		make_model=mList.get(index).getMakeModel();
		base_url=mList.get(index).getCloudBaseUrl();		
		name_alias = alias;
		SavingPrinterBean cloudPrinter = new SavingPrinterBean(ip_id,
				 name_alias,  base_url,
				true,make_model);
		List<SavingPrinterBean> saveList = replaceSavingPrinter(cloudPrinter);
		SharePerUtils.removePrinterListFromSP();

		/**
		 * 保存印表機列表MODEL，打印机型号
		 */
		SharePerUtils.savePrinterListToSP(saveList);
		refreshPrinterItem(index,alias);
		PrintBean selectPrinter = SharePerUtils.getSelectedPrinter();
		if (selectPrinter != null && selectPrinter.getIsCloud()) {

			PrintBean replacePrinter = mList.get(index);
			if (replacePrinter.getPrintIp().equals(
					selectPrinter.getPrintIp())) {
				isCurrAliasChanged = true;
				selectPrinter.setPrintName(alias);
				SharePerUtils.saveSelectedPrinter(selectPrinter);
				ABCPrinter.getInst().setCurrentPrinter(selectPrinter);
				setPrinterNameWithField(mPrinterName, replacePrinter);
				if (mPop != null && mPop.isShowing()) {
					setPrinterNameWithField(
							(MarTextView) mPop.getContentView().findViewById(
									R.id.print_type_name), replacePrinter);
				}
			}

		}
	}

	/**
	 * Replaces the first saved entry whose ip_id matches; with no match the list comes back
	 * unchanged.
	 */
	private List<SavingPrinterBean> replaceSavingPrinter(
			SavingPrinterBean cloudPrinter) {
		List<SavingPrinterBean> saveList = SharePerUtils
				.getPrinterListFromSP();
		for (int i = 0; i < saveList.size(); i++) {
			if (saveList.get(i).ip_id.equals(cloudPrinter.ip_id)) {
				saveList.set(i, cloudPrinter);
				break;
			}
		}
		return saveList;
	}

	/**
	 * Renames the bean in place; the adapter's copy holds the same object, so notifyDataSetChanged
	 * shows the new name.
	 */
	private void refreshPrinterItem(int index, String newAlias) {
		PrintBean tmpPrinterBean = mList.get(index);
		tmpPrinterBean.setPrintName(newAlias);
		mList.set(index, tmpPrinterBean);
		mAdapter.notifyDataSetChanged();
	}

	public void setLeftDownStatusText(PrinterState.StateColor color, String msg) {
		mStateText.setTextColor(color.value());
		mStateText.setText(msg);
	}

	public String getLeftDownStatusText() {
		return mStateText.getText().toString();
	}

	/**
	 * for showing all identify info for cloud and local printer
	 */
	private void setPrinterNameWithField(MarTextView nameTv, PrintBean currPrint) {
		if (currPrint == null) {
			return;
		}
		String txt = currPrint.getIsCloud() ? getResources().getString(
				R.string.printer_item_cloud)
				+ currPrint.getPrintName()
				: getResources().getString(R.string.printer_item_local)
						+ currPrint.getPrintName();
		nameTv.setText(txt);
	}

	/**
	 * Reloads mList in place, keeping the same list object.
	 */
	public void refreshPrinterList() {
		if (mList != null) {
			mList.clear();
		}
		if (ABCPrinter.getInst().getPrinterList() != null) {
			mList.addAll(ABCPrinter.getInst().getPrinterList());
		}

	}

	/**
	 * Bound to the looper of the thread that creates the view; message 10 closes the loading
	 * dialog, and other messages are ignored.
	 */
	private Handler serviceStationHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10:
				mProgressDialog.closeProgressDialog();
			default:
				break;
			}
		};
	};

	/**
	 * Creates the loading dialog once, shows it, then asks the helper to locate stations; the
	 * helper reports back through serviceStationHandler.
	 */
	private void startShowServiceStations() {
		if (mProgressDialog == null) {
			mProgressDialog = new CloudProgressDialog(mContext);
		}
		// 显示Loading...
		mProgressDialog.showProgressDialog(
				mContext.getString(R.string.user_center_nearbyserver),
				mContext.getString(R.string.load_prom_text));
		mDialogHelper.startServiceStationLocation(serviceStationHandler);
	}
	
	/**
	 * On a time-zone change, redraws the toner band from the last reading.
	 */
	private class TimeZoneChangedListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
				updateTonverProgress(mCurrentTonver);
			}
		}
	}
	
	
	/**
	 * 打开订购的页面
	 */
	private void showShopWebPageInBrowser(){
        String code = CrmUtils.getMobileCode(mContext);

        String shopUrl = ABCPrinter.getInst().isOldModelPrinter() ? "http://shop.example/buy_abc.aspx?id="
                : "http://shop.example/buy_abc2.aspx?id=";
        
	    shopUrl= shopUrl+code;
        Intent mIntent = new Intent(mContext, BrowserActivity.class);
        mIntent.putExtra("VOP_BROWSER_URL", shopUrl);
        mContext.startActivity(mIntent);

	}
}
