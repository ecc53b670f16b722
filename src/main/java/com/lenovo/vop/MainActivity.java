package com.lenovo.vop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.welberel.sdk.utils.StorageUtils;
import com.lenovo.vop.copy.CopyFragment;
import com.lenovo.vop.print.PrintFragment;
import com.lenovo.vop.scan.ScanFragment;
import com.lenovo.vop.setting.SettingFragment;
import com.lenovo.vop.user.LoginActivity;
import com.lenovo.vop.utils.SharePerUtils;
import com.lenovo.vop.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts four tabs (print, copy, scan, setting) whose fragments TabManager swaps in
 * R.id.realtabcontent. Icon clicks, flings, turnPage and gobackPreviousTab all switch tabs through
 * mTabBar.check().
 */
public class MainActivity extends VOPActivity
	implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, TabPageController{
	
	public static final String STATE_TAB_INDEX_KEY = "start_tab_index";
	private ImageButton mLeftBtn;
	private AnimationTabHost mTabHost;
	private TabManager mTabManager;
	private FrameLayout mContentFrame;
	private RadioGroup mTabBar;
	private TextView mTabIconTitle;
	private ViewGroup mTabIconLayout;
	/**
	 * Current tab position: 0 print, 1 copy, 2 scan, 3 setting. It is saved across recreation and
	 * used both as the TabHost index and as the tab-bar child index.
	 */
	private int mIndex = 0;
	/**
	 * Tag of the tab left by the last switch. gobackPreviousTab reads it once and then clears it.
	 */
	private String mPreTab;
	private GestureDetector mGestureDetector;

	private View.OnClickListener titleListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Only pops when the shown tab fragment has child back-stack entries. With none, the
			// click does nothing, so it cannot close the activity.
			if (v.getId() == R.id.title_left){
				FragmentManager fm = getSupportFragmentManager();
				Fragment parent = fm.findFragmentById(R.id.realtabcontent);
				FragmentManager fmChild = parent.getChildFragmentManager();
				if (fmChild.getBackStackEntryCount() > 0)
					onBackPressed();
			} else if (v.getId() == R.id.title_right){
				Intent itLogin = new Intent(MainActivity.this, LoginActivity.class);
				startActivity(itLogin);
			}
		}
	};
	
	/**
	 * Shows the back arrow while the shown tab fragment has child entries to pop, and the logo
	 * otherwise.
	 */
	FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener(){

		@Override
		public void onBackStackChanged() {
			FragmentManager fm = getSupportFragmentManager();
			VOPFragment parent = (VOPFragment) fm.findFragmentById(R.id.realtabcontent);
			if ((parent != null)
				&& (parent.getChildFragmentManager().getBackStackEntryCount() > 0))
				mLeftBtn.setImageResource(R.drawable.icon_title_back);
			else
				mLeftBtn.setImageResource(R.drawable.icon_lenovo_logo);
		} 
	};
	
	/**
	 * Keeps one fragment per tab tag and detaches and attaches it rather than re-creating it, so a
	 * hidden tab keeps its state.
	 */
	public static class TabManager implements TabHost.OnTabChangeListener {
		private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
		private final MainActivity mActivity;
		private final TabHost mTabHost;
		private final int mContainerId;
		TabInfo mLastTab;
		FragmentManager.OnBackStackChangedListener backStackListener;
		static final class TabInfo {
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;
			private Fragment fragment;
			/**
			 * One-shot arguments set by turnPage and handed to the fragment on the next switch to
			 * this tab.
			 */
			private Bundle newArgs;

			TabInfo(String _tag, Class<?> _class, Bundle _args) {
				tag = _tag;
				clss = _class;
				args = _args;
			}
		}

		/**
		 * TabHost requires content for every tab. The real pages live in the container, so this
		 * returns an empty zero-size view.
		 */
		static class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}
			
			@Override
			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		public void setOnBackStackChangedListener(FragmentManager.OnBackStackChangedListener listener){
			backStackListener = listener;
		}
		
		public TabManager(MainActivity activity, TabHost tabHost,
				int containerId) {
			mActivity = activity;
			mTabHost = tabHost;
			mContainerId = containerId;
			mTabHost.setOnTabChangedListener(this);
		}

		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			tabSpec.setContent(new DummyTabFactory(mActivity));
			String tag = tabSpec.getTag();

			TabInfo info = new TabInfo(tag, clss, args);
			// Check to see if we already have a fragment for this tab, probably
			// from a previously saved state. If so, deactivate it, because our
			// initial state is that a tab isn't shown.
			info.fragment = mActivity.getSupportFragmentManager()
					.findFragmentByTag(tag);
			// Detached rather than removed, so onTabChanged later attaches this instance instead
			// of adding a second fragment under the same tag.
			if (info.fragment != null && !info.fragment.isDetached()) {
				FragmentTransaction ft = mActivity.getSupportFragmentManager()
						.beginTransaction();
				ft.detach(info.fragment);
				ft.commit();
			}

			mTabs.put(tag, info);
			mTabHost.addTab(tabSpec);
		}

		public TabInfo getTabInfo(String tag) {
			return mTabs.get(tag);
		}
		
		@Override
		public void onTabChanged(String tabId) {
			TabInfo newTab = mTabs.get(tabId);
			// Reselecting the current tab does nothing.
			if (mLastTab != newTab) {
				FragmentTransaction ft = mActivity.getSupportFragmentManager()
						.beginTransaction();
				if (mLastTab != null) {
					if (mLastTab.fragment != null) {
						ft.detach(mLastTab.fragment);
					}
				}
				if (newTab != null) {
					if (newTab.fragment == null) {
						// Created lazily on first show. The back-stack listener and controller are
						// wired only here, so a fragment found by tag in addTab goes through
						// attach without them.
						newTab.fragment = Fragment.instantiate(mActivity,
								newTab.clss.getName(), newTab.args);
						if (newTab.fragment instanceof VOPFragment){
							((VOPFragment) newTab.fragment).setOnBackStackChangedListener(backStackListener);
							((VOPFragment) newTab.fragment).setTabPageController(mActivity);
						}
						ft.add(mContainerId, newTab.fragment, newTab.tag);
					} else {
						ft.attach(newTab.fragment);
					}
				}
				
				if ((newTab.newArgs != null) 
					&& (newTab.fragment instanceof VOPFragment)){
					((VOPFragment)newTab.fragment).setNewBundle(newTab.newArgs);
					// Cleared so the bundle is delivered only once.
					newTab.newArgs = null;
				}
				
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				mLastTab = newTab;
				ft.commit();
				// Runs the transaction now, so the fragment is attached before its stack is
				// cleared and the title icon is refreshed.
				mActivity.getSupportFragmentManager()
						.executePendingTransactions();
				
				//addBackStack 保存了每个VOPFragment的数据，
				//可以用来实现Fragment之间的跳转，但是需要手动清空
				((VOPFragment) newTab.fragment).clearFragmentStack();
				// Refreshes the left icon for the tab just shown.
				if (backStackListener != null)
					backStackListener.onBackStackChanged();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		mLeftBtn = (ImageButton) findViewById(R.id.title_left);
		mLeftBtn.setImageResource(R.drawable.icon_lenovo_logo);
		mLeftBtn.setOnClickListener(titleListener);
		
		ImageButton rightBtn = (ImageButton) findViewById(R.id.title_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageResource(R.drawable.icon_title_user);
		rightBtn.setOnClickListener(titleListener);
		
		mTabIconLayout = (ViewGroup) findViewById(R.id.tab_icon_layout);
		
		findViewById(R.id.icon_tab_copy).setOnClickListener(this);
		findViewById(R.id.icon_tab_print).setOnClickListener(this);
		findViewById(R.id.icon_tab_scan).setOnClickListener(this);
		findViewById(R.id.icon_tab_setting).setOnClickListener(this);
		
		mTabBar = (RadioGroup) findViewById(R.id.tab_bar);
		
		mContentFrame = (FrameLayout) findViewById(R.id.realtabcontent);
		
		mTabBar.setOnCheckedChangeListener(this);
		
		mTabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		
		// The tab order (print, copy, scan, setting) must match mIndex, the tab bar's child order,
		// slideFragment and the wraparound in onFling.
		mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);
		mTabManager.setOnBackStackChangedListener(backStackListener);

		mTabManager.addTab(mTabHost.newTabSpec("print").setIndicator("print"),
				PrintFragment.class, null);
		mTabManager.addTab(mTabHost.newTabSpec("copy").setIndicator("copy"),
				CopyFragment.class, null);
		mTabManager.addTab(mTabHost.newTabSpec("scan").setIndicator("scan"),
				ScanFragment.class, null);
		mTabManager.addTab(mTabHost.newTabSpec("setting")
				.setIndicator("setting"), SettingFragment.class, null);

		// Must run after the tabs are added, since it selects one by index.
		initTabState(savedInstanceState);
		Utils.makeRootDirectory(getExternalCacheDir() + "/photo");
		Utils.startService(this);
		Utils.deleteFile(new File(getExternalCacheDir() + "/preview"));
		SharePerUtils.SaveBooleanSp(this, "isfirst", true);
		mGestureDetector = new GestureDetector(this, new TabHostTouch());
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_TAB_INDEX_KEY, mIndex);
		super.onSaveInstanceState(outState);
	}	


	@Override
	public void onClick(View v) {
		int checkId;
		int vid = v.getId();
		switch (vid) {
		case R.id.icon_tab_copy:
			checkId = R.id.tab_copy;
			break;

		case R.id.icon_tab_print:
			checkId = R.id.tab_print;
			break;

		case R.id.icon_tab_scan:
			checkId = R.id.tab_scan;
			break;

		case R.id.icon_tab_setting:
			checkId = R.id.tab_setting;
			break;

		default:
			checkId = R.id.icon_tab_print;
			break;
		}
		mTabBar.check(checkId);
	}
	/**
	 * Here tag is 1-based (1 print … 4 setting), unlike slideFragment and mIndex, which are
	 * 0-based.
	 */
	public void setFragment(Bundle bundle, int tag,Fragment subFragment){
		int inx=tag;
		int checkId ;
		switch (inx) {
		case 1:
			checkId = R.id.tab_print;
			break;
		case 2:
			checkId = R.id.tab_copy;
			break;

		case 3:
			checkId = R.id.tab_scan;
			break;

		case 4:
			checkId = R.id.tab_setting;
			break;
		default:
			checkId = R.id.icon_tab_print;
			break;
		}
		mTabBar.check(checkId);
		// Looked up after the check, because onTabChanged executes its transaction at once and the
		// container then holds the newly selected tab's fragment.
		VOPFragment f = (VOPFragment) getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		if (f != null && f instanceof VOPFragment)
			f.addSubFragment(subFragment.getClass().getName(), bundle,true,false);
	}

	/**
	 * Takes a 0-based tab position, the same numbering as mIndex.
	 */
	private void slideFragment(int checkId){
		int position = checkId;
		int tabId;
		switch (position) {
		case 0:
			tabId = R.id.tab_print;
			break;
		case 1:
			tabId = R.id.tab_copy;
			break;
		case 2:
			tabId = R.id.tab_scan;
			break;
		case 3:
			tabId = R.id.tab_setting;
			break;
		default:
			tabId = R.id.icon_tab_print;
			break;
		}
		mTabBar.check(tabId);
	}
	

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton rb = (RadioButton) group.findViewById(checkedId);
		if (rb != null && rb.isChecked()) {
			String tabId = mTabHost.getCurrentTabTag();
			// Stops when the host already shows this button's tab, for example after initTabState
			// selected it directly. mPreTab and the cache are then left untouched.
			if (getCheckIdByTab(tabId) == checkedId)
				return;
			mPreTab = tabId;
			switch (checkedId) {

			case R.id.tab_copy:
				mTabHost.setCurrentTabByTag("copy");
				mContentFrame
						.setBackgroundResource(R.drawable.tab_shadow_copy_bg);
				mTabIconTitle.setText(R.string.tab_copy);
				mIndex = 1;
				break;

			case R.id.tab_print:
				mTabHost.setCurrentTabByTag("print");
				mContentFrame
						.setBackgroundResource(R.drawable.tab_shadow_print_bg);
				mTabIconTitle.setText(R.string.tab_print);
				mIndex = 0;
				break;

			case R.id.tab_scan:
				mTabHost.setCurrentTabByTag("scan");
				mContentFrame
						.setBackgroundResource(R.drawable.tab_shadow_scan_bg);
				mTabIconTitle.setText(R.string.tab_scan);
				mIndex = 2;
				break;

			case R.id.tab_setting:
				mTabHost.setCurrentTabByTag("setting");
				mContentFrame
						.setBackgroundResource(R.drawable.tab_shadow_setting_bg);
				mTabIconTitle.setText(R.string.tab_setting);
				mIndex = 3;
				break;

			default:
				break;
			}
			// Every real tab switch empties the DCIM cache directory.
			File root = StorageUtils.getOwnCacheDirectory(this, "DCIM");
			Utils.deleteFile(new File(root.getAbsolutePath()));
		}
	}

	/**
	 * Returns 0 for an unknown tag.
	 */
	int getCheckIdByTab(String tabName) {
		if (tabName.equals("print"))
			return R.id.tab_print;
		else if (tabName.equals("copy"))
			return R.id.tab_copy;
		else if (tabName.equals("scan"))
			return R.id.tab_scan;
		else if (tabName.equals("setting"))
			return R.id.tab_setting;
		return 0;
	}
	
	private void initTabState(Bundle state){
		if (state != null){
			mIndex = state.getInt(STATE_TAB_INDEX_KEY, 0);
		}
		mTabHost.setCurrentTab(mIndex);
		// Assumes the bar's children are the radio buttons, in tab order.
		RadioButton rb = (RadioButton)mTabBar.getChildAt(mIndex);
		rb.setChecked(true);
	}
	
	public void hideTabIconLayout(){
		if (mTabIconLayout.getVisibility() == View.VISIBLE)
			mTabIconLayout.setVisibility(View.GONE);
	}
	
	public void showTabIconLayout(){
		if (mTabIconLayout.getVisibility() == View.GONE)
			mTabIconLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean turnPage(String tag, Bundle args){
		// Stored before the switch so onTabChanged can pass the bundle on. If the tag is already
		// current, no switch happens and the bundle waits for the next one.
		mTabManager.getTabInfo(tag).newArgs = args;
		int id = getCheckIdByTab(tag);
		mTabBar.check(id);
		return true;
	}
	
	@Override
	public boolean gobackPreviousTab() {
		if (mPreTab != null){
			if (mPreTab.equals("copy"))
				mTabBar.check(R.id.tab_copy);
			else if (mPreTab.equals("scan"))
				mTabBar.check(R.id.tab_scan);
			else if (mPreTab.equals("setting"))
				mTabBar.check(R.id.tab_setting);
			else
				mTabBar.check(R.id.tab_print);
			// Cleared after the check, because the check itself records the tab being left. A
			// second call therefore returns false instead of bouncing back.
			mPreTab = null;
			return true;
		} else {
			return false;
		}
		
	}
	private boolean slidTouch = true;
	/**
	 * 是否可以横滑
	 * @param slid
	 */
	public void setTouchEvent(boolean slid){
		slidTouch = slid;
	}
	
	/**
	 * ScanFragment gets first claim on each event, and if it consumes it nothing else sees it. Any
	 * visible VOPFragment that returns false ends dispatch with false.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		List<Fragment> lists = getSupportFragmentManager().getFragments();
		if (lists == null){
			Log.i("info", "list=="+lists);
			return super.dispatchTouchEvent(event);
		}
		
		ScanFragment scanFragment = null;
		for (Fragment f: lists){
			if (f != null && f instanceof ScanFragment)
				scanFragment = (ScanFragment) f;
		}
		if (scanFragment != null){
			boolean isSlide = scanFragment.dispatchTouchEvent(event);
			if (isSlide){
				return isSlide;
			}
		}
		
		// A recognised gesture with sliding enabled is turned into CANCEL before children see it,
		// so they drop the touch in progress.
		if (mGestureDetector.onTouchEvent(event) && slidTouch) {
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		for (Fragment fragment : lists) {
			if ((fragment != null)
					&& (fragment instanceof VOPFragment)
					&& (fragment.isVisible())
					&& (!((VOPFragment) fragment).dispatchTouchEvent(event)))
				return false;
		}
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public void onBackPressed() {
		// Visible VOPFragments get first chance at back. The first one that consumes it ends
		// handling.
		List<Fragment> lists = getSupportFragmentManager().getFragments();
		if (lists == null) {
			super.onBackPressed();
		} else {
			for (Fragment fragment : lists) {
				if ((fragment != null)
						&& (fragment instanceof VOPFragment)
						&& (fragment.isVisible())
						&& ((VOPFragment) fragment).onBackPressed())
					return;
			}
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the flag set to true in onCreate.
		SharePerUtils.clearBooleanSp(this, "isfirst");
		SharePerUtils.clearSelectedPrinter();
	}
	
	private class TabHostTouch extends GestureDetector.SimpleOnGestureListener {

		private static final int ON_TOUCH_DISTANCE = 200;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (!slidTouch)
				return false;
			// A fling needs at least 200 px of horizontal travel and more than 100 px/s of
			// horizontal speed.
			if ((e1.getX() - e2.getX()) >= ON_TOUCH_DISTANCE
					&& Math.abs(velocityX) > 100) {
				// A leftward fling moves to the next tab and wraps from setting (3) to print (0).
				mIndex = mTabHost.getCurrentTab() + 1;
				if (mIndex >= 4)
					mIndex = 0;

			} else if ((e2.getX() - e1.getX()) >= ON_TOUCH_DISTANCE
					&& Math.abs(velocityX) > 100) {
				// A rightward fling moves to the previous tab and wraps from print (0) to setting
				// (3).
				mIndex = mTabHost.getCurrentTab() - 1;
				if (mIndex < 0)
					mIndex = 3;
			}
			slideFragment(mIndex);
			mTabHost.setCurrentTab(mIndex);
			return false;
		}
	}
	
	/**
	 * Returns null for any id other than the four tab buttons.
	 */
	String getTabById(int tabId){
		String tab = null;
		switch (tabId){
		case R.id.tab_copy:
			tab = "copy";
			break;
		case R.id.tab_print:
			tab = "print";
			break;
		case R.id.tab_scan:
			tab = "scan";
			break;
		case R.id.tab_setting:
			tab = "setting";
			break;
		}
		return tab;
	}
}
