/*
 * Base class for screens. Each instance registers as a printer state listener and a connectivity
 * receiver in onCreate and releases both in onDestroy. Subclasses supply a layout id and initView,
 * and onShow and onHide pass visibility down to visible child VOPFragments. onBackPressed lets a
 * visible child consume back before popping this fragment's own child stack. Navigation, tab icons
 * and pager scrolling go to a hosting MainActivity and do nothing under any other activity, and a
 * delayed handler shows a progress dialog unless hideProgressDialog runs first.
 */
package com.lenovo.vop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.welberel.sdk.widget.MyProgressDialog;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.printer.IPrinterChangedCallback;
import com.lenovo.vop.printer.PrinterState;
import com.lenovo.vop.ui.WaitAndErrorDialogHelper;
import com.lenovo.vop.utils.ToastUtils;

import java.util.List;

/**
 * VOP的统一基类,统一业务fragment的实现
 * 
 * 
 */
public abstract class VOPFragment extends Fragment implements
		IPrinterChangedCallback {

	/**
	 * Child manager whose back stack drives back handling and tab icon visibility.
	 */
	protected FragmentManager mFragmentManager;

	/**
	 * A single external listener fed from the child manager's back stack; setting it again
	 * replaces the previous one.
	 */
	private FragmentManager.OnBackStackChangedListener listener;

	private MyProgressDialog mProgressDialog;
	private WaitAndErrorDialogHelper mHelper;

	private TabPageController mPageController;
	protected ViewGroup mRootView;
	protected boolean isShowing;
	private Bundle newBundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy; every screen receives printer callbacks, with
		// the no-op defaults below.
		ABCPrinter.getInst().registerStateListener(this);
		mFragmentManager = getChildFragmentManager();
		mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				if (listener != null) {
					listener.onBackStackChanged();
				}
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on the application context, so the unregister in onDestroy must use the same
		// context.
		VOPApplication.getInst().registerReceiver(receiver, filter);
	}

	public void setOnBackStackChangedListener(FragmentManager.OnBackStackChangedListener l){
		this.listener = l;
	}
	
	public void setTabPageController(TabPageController controller){
		this.mPageController = controller; 
	}
	
	public TabPageController getTabController(){
		// Only the tabs are given one: a child page asks its parent.
		if (this.mPageController == null && getParentFragment() instanceof VOPFragment)
			return ((VOPFragment) getParentFragment()).getTabController();
		return  this.mPageController;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// A resource id of 0 means no layout: the default Fragment view is used and initView is
		// not called.
		if (getContentResId() == 0) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		// Inflated without a parent, so the XML root's layout params are not resolved against the
		// container.
		mRootView = (ViewGroup) inflater.inflate(getContentResId(), null);
		initView(mRootView);
		return mRootView;
	};

	protected abstract int getContentResId();

	protected abstract void initView(View rootView);

	/**
	 * A bundle from setNewBundle is delivered once, on the next show, and then cleared.
	 */
	public void onShow() {
		isShowing = true;
		if (this.newBundle != null) {
			onNewBundle(this.newBundle);
			this.newBundle = null;
		}
		// Only children visible right now are told; e.g. with pages A and B stacked and only B
		// visible, only B gets onShow.
		if (isAdded()) {
			FragmentManager fm = getChildFragmentManager();
			List<Fragment> fs = fm.getFragments();
			if (fs != null) {
				for (Fragment f : fs) {
					if (f != null && f.isVisible()
							&& f instanceof VOPFragment) {
						((VOPFragment) f).onShow();
					}
				}
			}
		}
	}

	protected void onNewBundle(Bundle bundle) {
	}

	public boolean isShowing() {
		return isShowing;
	}

	public void onHide() {
		isShowing = false;
		if (isAdded()) {
			FragmentManager fm = getChildFragmentManager();
			List<Fragment> fs = fm.getFragments();
			if (fs != null) {
				for (Fragment f : fs) {
					if (f != null && f.isVisible()
							&& f instanceof VOPFragment) {
						((VOPFragment) f).onHide();
					}
				}
			}
		}
	}
	
	/**
	 * The receiver calls this only with false, when neither wifi nor mobile is connected; the
	 * default does nothing.
	 */
	protected void notificationNetChange(boolean isCnnect){
		
	};
	
	/**
	 * 控制tab起作用
	 * 
	 * @param scroll
	 */
	protected void setMainPagerScroll(boolean scroll) {
		FragmentActivity fa = getActivity();
		if (fa != null && fa instanceof MainActivity) {
			((MainActivity) fa).setMainPagerScroll(scroll);
		}
	}

	/**
	 * Returns true for every event; subclasses override this to change that.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		return true;
	};

	protected void switchTabIconLayout() {
		// Tab icons show only for a top-level fragment with an empty child back stack, and any
		// pushed child page hides them.
		if (isTopFragment() && mFragmentManager.getBackStackEntryCount() == 0) {
			// 是 topFragment 并且子栈为空 显示tab图标
			showTabIconLayout();
		} else {
			hideTabIconLayout();
		}
	}

	public void setNewBundle(Bundle newBundle) {
		this.newBundle = newBundle;
	}

	public void showProgressDialog() {
		// Message 1 with no text after 200 ms, which lets fast operations cancel with
		// hideProgressDialog before anything appears.
		mProgressDelayHandler.sendEmptyMessageDelayed(1, 200);
	}

	public void showProgressDialog(String message) {
		// Same message code as the text-less form; the text rides in obj and the handler applies
		// it.
		Message msg = mProgressDelayHandler.obtainMessage(1, message);
		mProgressDelayHandler.sendMessageDelayed(msg, 200);
	}

	public void hideProgressDialog() {
		// Cancels a pending show, then dismisses a shown dialog; when no dialog exists nothing
		// more happens.
		mProgressDelayHandler.removeMessages(1);
		if(mProgressDialog == null) return;
		mProgressDialog.dismiss();
		mProgressDialog = null;
	}

	@Override
	public void onStop() {
		super.onStop();
		hideProgressDialog();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		hideProgressDialog();
		// Unregisters from the application context, matching the registration in onCreate.
		VOPApplication.getInst().unregisterReceiver(receiver);
		ABCPrinter.getInst().unregisterStateListener(this);
	}

	public void clearFragmentStack() {
		FragmentManager fm = getChildFragmentManager();
		// popBackStackImmediate pops synchronously, so the count drops on each pass and the loop
		// ends once the stack is empty.
		while (fm.getBackStackEntryCount() > 0) {
			fm.popBackStackImmediate();
		}
	}

	/**
	 * Returns true when back is consumed, either by a visible child VOPFragment or by popping one
	 * child stack entry; false leaves it to the caller.
	 */
	public boolean onBackPressed() {
		FragmentManager fm = getChildFragmentManager();
		List<Fragment> fs = fm.getFragments();
		if (fs != null) {
			for (Fragment f : fs) {
				if (f != null && f instanceof VOPFragment) {
					VOPFragment vf = (VOPFragment) f;
					if (vf.isVisible()) {
						if (vf.onBackPressed()) {
							return true;
						}
					}
				}
			}
		}
		if (fm.getBackStackEntryCount() > 0) {
			try {
				// The pop is queued, not immediate; an IllegalStateException is logged, and back
				// still counts as handled.
				fm.popBackStack();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	public void addSubFragment(String fragment, boolean addToStack) {
		addSubFragment(fragment, null, addToStack);
	}

	public void addSubFragment(String fragment, Bundle args, boolean addToStack) {
		addSubFragment(fragment, args, addToStack, true);
	}

	public void addSubFragment(String fragment, Bundle args, boolean addToStack,boolean show) {
		// All three overloads end here, with args defaulting to null and show to true; without a
		// MainActivity host the request is dropped.
		if (getActivity() != null && getActivity() instanceof MainActivity) {
			MainActivity act = (MainActivity) getActivity();
			act.addSubFragment(fragment, args, addToStack,show);
		}
	}

	/**
	 * 获取当前的子fragment
	 * 
	 * @return
	 */
	public Fragment getSubFragment() {
		FragmentManager fm = getChildFragmentManager();
		// Searches only the child manager for the fragment in the sub_frame container; null if
		// none is there.
		return fm.findFragmentById(R.id.sub_frame);
	}

	/**
	 * 判断是否是第一层fragment
	 * 
	 * @return
	 */
	public boolean isTopFragment() {
		// Only fragments placed directly in the activity count as top level.
		return getParentFragment() == null;
	}

	/**
	 * 这一层隐藏tabicon
	 */
	public void hideTabIconLayout() {
		FragmentActivity fa = getActivity();
		if (fa != null && fa instanceof MainActivity) {
			MainActivity main = (MainActivity) fa;
			main.hideTabIconLayout();
		}
	}

	/**
	 * 这一层显示tabicon
	 */
	public void showTabIconLayout() {
		FragmentActivity fa = getActivity();
		if (fa != null && fa instanceof MainActivity) {
			MainActivity main = (MainActivity) fa;
			main.showTabIconLayout();
		}
	}

	/**
	 * 返回上一个tab
	 * 
	 * @return 是否成功切换tab
	 */
	public boolean gobackPreviousTab() {
		FragmentActivity fa = getActivity();
		if (fa != null && fa instanceof MainActivity) {
			MainActivity main = (MainActivity) fa;
			return main.gobackPreviousTab();
		}
		return false;
	}

	public  void showSoftInput(View view,int flag){
		// Uses the host activity's input method service, so call this only while the fragment is
		// attached.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, flag);
	}
	
	public  void hideSoftInput(IBinder windowToken,int flag){
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, flag);
	}
	
	protected void runOnUiThread(Runnable runnable) {
		// A detached fragment drops the runnable without running it.
		if (getActivity() != null) {
			getActivity().runOnUiThread(runnable);
		}
	}

	public VOPFragment getChildrenFragment() {
		return null;
	}

	@Override
	public void onStateChanged(PrinterState state) {
		
	}

	@Override
	public void onPrinterChanged(PrintBean bean) {
		
	}

	@Override
	public void onTonverChanged(int toners) {
		
	}

	/**
	 * Handles only message 1. The dialog is created once with an animated drawable, black text and
	 * a custom background, and reused until hideProgressDialog clears it. Text is set only when
	 * obj is present, so a text-less show keeps any earlier message.
	 */
	private Handler mProgressDelayHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				if (mProgressDialog == null) {
					mProgressDialog = new MyProgressDialog(getActivity());
					Drawable d = getResources().getDrawable(
							R.drawable.progress_anim_list);
					mProgressDialog.setProgressIndeterminateDrawable(d);
					mProgressDialog.setTextColor(Color.BLACK);
					mProgressDialog
							.setBackground(R.drawable.progress_dialog_bg);
				}
				if (msg.obj != null) {
					mProgressDialog.setMessage(msg.obj.toString());
				}
				mProgressDialog.show();
			}
			return true;
		}
	});

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on each connectivity change. Mobile info may be absent, which gives a null
			// state, and the toast and notification fire only when neither network is connected,
			// so regaining a connection produces no call.
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager manager = (ConnectivityManager) VOPApplication
						.getInst().getSystemService(
								Context.CONNECTIVITY_SERVICE);
				NetworkInfo.State wifiState = manager.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).getState();
				NetworkInfo mobileInfo = manager.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE);
				NetworkInfo.State mobileState = mobileInfo == null ? null
						: mobileInfo.getState();
				if (wifiState != NetworkInfo.State.CONNECTED
						&& mobileState != NetworkInfo.State.CONNECTED) {
					ToastUtils.showLong(VOPApplication.getInst(),
							R.string.please_check_network);
					notificationNetChange(false);
				} 
			}
		}
	};
}
