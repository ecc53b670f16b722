package com.lenovo.vop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welberel.sdk.utils.StorageUtils;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.bean.VOPErrorFormatException;
import com.lenovo.vop.copy.CopyFragment;
import com.lenovo.vop.print.PrintFragment;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.printer.IPrinterChangedCallback;
import com.lenovo.vop.printer.PrinterState;
import com.lenovo.vop.scan.ScanFragment;
import com.lenovo.vop.setting.SettingFragment;
import com.lenovo.vop.upgrade.UpgradeConfirmDialog;
import com.lenovo.vop.upgrade.VersionInfo;
import com.lenovo.vop.user.UserCenterActivity;
import com.lenovo.vop.utils.ShareIntentParser;
import com.lenovo.vop.utils.SharePerUtils;
import com.lenovo.vop.utils.ToastUtils;
import com.lenovo.vop.utils.Utils;
import com.lenovo.vop.widget.MainViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts four tabs (print, copy, scan, setting) as the pages of a MainViewPager in
 * R.id.realtabcontent, with TabTitleLayout as the tab bar. Icon clicks, swipes, flings, turnPage and
 * gobackPreviousTab all switch tabs through mTabBar.check().
 */
public class MainActivity extends VOPActivity
	implements RadioGroup.OnCheckedChangeListener, OnTabChangedListener, TabPageController{
	
	public static final String STATE_TAB_INDEX_KEY = "start_tab_index";
	private ImageButton mLeftBtn;
	private MainViewPager mViewPager;
	private TabManager mTabManager;
	private FrameLayout mContentFrame;
	private RadioGroup mTabBar;
	private TabTitleLayout mTabTitleLayout;
	private TextView mTabIconTitle;
	private ViewGroup mTabIconLayout;
	/**
	 * Current tab position: 0 print, 1 copy, 2 scan, 3 setting. It is saved across recreation and
	 * used both as the pager index and as the tab-bar child index.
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
				Fragment parent = getCurrentTabFragment();
				FragmentManager fmChild = parent.getChildFragmentManager();
				if (fmChild.getBackStackEntryCount() > 0)
					onBackPressed();
			} else if (v.getId() == R.id.title_right){
				Intent itLogin = new Intent(MainActivity.this, UserCenterActivity.class);
				startActivity(itLogin);
			}
		}
	};
	
	/**
	 * Shows the back arrow while the shown tab fragment has child entries to pop, and the logo
	 * otherwise. The page on top of the tab's stack (the tab itself when the stack is empty) then
	 * shows or hides the tab icons.
	 */
	FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener(){

		@Override
		public void onBackStackChanged() {
			VOPFragment parent = (VOPFragment) getCurrentTabFragment();
			if (parent == null || !parent.isAdded())
				return;
			FragmentManager fm = parent.getChildFragmentManager();
			int count = fm.getBackStackEntryCount();
			if ((parent != null)
				&& (count > 0))
				mLeftBtn.setImageResource(R.drawable.icon_title_back);
			else
				mLeftBtn.setImageResource(R.drawable.icon_lenovo_logo);
			VOPFragment top = parent;
			if (count > 0) {
				Fragment f = fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
				if (f instanceof VOPFragment)
					top = (VOPFragment) f;
			}
			top.switchTabIconLayout();
		} 
	};

	/**
	 * A change of the current printer (or none) shows or removes the empty-printer page.
	 */
	private IPrinterChangedCallback printerChangedCallback = new IPrinterChangedCallback() {

		@Override
		public void onPrinterChanged(PrintBean bean) {
			// Called on the printer layer's thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					switchEmptyPrinterPage();
				}
			});
		}

		@Override
		public void onStateChanged(PrinterState state) {
		}

		@Override
		public void onTonverChanged(int toners) {
		}
	};
	
	/**
	 * One tab: its tag (a TabPageController key), its fragment class and the fragment, which
	 * MainPagerAdapter hands to the pager as the tab's page.
	 */
	static final class TabInfo {
		private final String tag;
		private final Class<?> clss;
		private final Bundle args;
		Fragment fragment;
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
	 * Keeps one fragment per tab tag as a page of the pager. The pager keeps all pages, so a hidden
	 * tab keeps its state. The tab left gets onHide and the tab shown gets onShow.
	 */
	public static class TabManager implements ViewPager.OnPageChangeListener {
		private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
		private final List<TabInfo> mTabList = new ArrayList<TabInfo>();
		private final MainActivity mActivity;
		private final MainViewPager mTabHost;
		TabInfo mLastTab;
		FragmentManager.OnBackStackChangedListener backStackListener;

		public void setOnBackStackChangedListener(FragmentManager.OnBackStackChangedListener listener){
			backStackListener = listener;
		}
		
		public TabManager(MainActivity activity, MainViewPager tabHost) {
			mActivity = activity;
			mTabHost = tabHost;
			mTabHost.setOnPageChangeListener(this);
		}

		public void addTab(String tag, Class<?> clss, Bundle args) {
			TabInfo info = new TabInfo(tag, clss, args);
			// Check to see if we already have a fragment for this tab, probably
			// from a previously saved state. If so, the pager adapter restores that
			// one, so it is kept instead of a new one.
			List<Fragment> fragments = mActivity.getSupportFragmentManager().getFragments();
			if (fragments != null) {
				for (Fragment f : fragments) {
					if (f != null && f.getClass() == clss)
						info.fragment = f;
				}
			}
			if (info.fragment == null) {
				info.fragment = Fragment.instantiate(mActivity,
						clss.getName(), args);
			}
			if (info.fragment instanceof VOPFragment){
				((VOPFragment) info.fragment).setOnBackStackChangedListener(backStackListener);
				((VOPFragment) info.fragment).setTabPageController(mActivity);
			}

			mTabs.put(tag, info);
			mTabList.add(info);
		}

		public TabInfo getTabInfo(String tag) {
			return mTabs.get(tag);
		}

		public TabInfo[] getTabInfos() {
			return mTabList.toArray(new TabInfo[mTabList.size()]);
		}

		/**
		 * The tab shown last, "" before the first one.
		 */
		public String getCurrentTabTag() {
			return mLastTab == null ? "" : mLastTab.tag;
		}
		
		public void onTabChanged(String tabId) {
			TabInfo newTab = mTabs.get(tabId);
			// Reselecting the current tab does nothing.
			if (mLastTab != newTab) {
				if (mLastTab != null) {
					if (mLastTab.fragment instanceof VOPFragment) {
						((VOPFragment) mLastTab.fragment).onHide();
					}
				}
				// Set first: the page selected by the pager then checks the tab already current.
				mLastTab = newTab;
				if (newTab != null) {
					mTabHost.setCurrentItem(mTabList.indexOf(newTab));
				}
				
				if ((newTab.newArgs != null) 
					&& (newTab.fragment instanceof VOPFragment)){
					((VOPFragment)newTab.fragment).setNewBundle(newTab.newArgs);
					// Cleared so the bundle is delivered only once.
					newTab.newArgs = null;
				}
				
				// The pager adds its pages at its first layout: before that the tab is shown by
				// showCurrentTab.
				if (newTab.fragment.isAdded())
					showCurrentTab();
			}
		}

		/**
		 * Clears the child stack of the tab shown, refreshes the title icon and calls its onShow,
		 * which delivers a bundle set by turnPage.
		 */
		void showCurrentTab() {
			VOPFragment fragment = (VOPFragment) mLastTab.fragment;
			// A child fragment manager is made only once the fragment is added.
			if (fragment.isAdded()) {
				//addBackStack 保存了每个VOPFragment的数据，
				//可以用来实现Fragment之间的跳转，但是需要手动清空
				fragment.clearFragmentStack();
				// Refreshes the left icon for the tab just shown.
				if (backStackListener != null)
					backStackListener.onBackStackChanged();
			}
			fragment.onShow();
		}

		/**
		 * A swipe of the pager checks the tab of the page it settles on.
		 */
		@Override
		public void onPageSelected(int position) {
			mActivity.slideFragment(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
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
		mTabIconTitle = (TextView) findViewById(R.id.title);
		
		mTabBar = (RadioGroup) findViewById(R.id.tab_bar);
		// The tab bar and the icons are TabTitleLayout's: it tells each check here.
		mTabTitleLayout = (TabTitleLayout) mTabBar.getParent();
		
		mContentFrame = (FrameLayout) findViewById(R.id.realtabcontent);
		
		mTabTitleLayout.setOnTabChangedListener(this);
		
		mViewPager = (MainViewPager) findViewById(R.id.viewpager);
		
		// The tab order (print, copy, scan, setting) must match mIndex, the tab bar's child order,
		// slideFragment and the wraparound in onFling.
		mTabManager = new TabManager(this, mViewPager);
		mTabManager.setOnBackStackChangedListener(backStackListener);

		mTabManager.addTab(TAB_KEY_PRINT,
				PrintFragment.class, null);
		mTabManager.addTab(TAB_KEY_COPY,
				CopyFragment.class, null);
		mTabManager.addTab(TAB_KEY_SCAN,
				ScanFragment.class, null);
		mTabManager.addTab(TAB_KEY_SETTING, SettingFragment.class, null);

		MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
		adapter.setFragments(mTabManager.getTabInfos());
		// All four pages stay added, so the tab left keeps its state.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(adapter);

		// Must run after the tabs are added, since it selects one by index.
		initTabState(savedInstanceState);
		// The pages are added at the pager's first layout: the first tab is shown after it.
		mViewPager.post(new Runnable() {

			@Override
			public void run() {
				if (!((VOPFragment) getCurrentTabFragment()).isShowing())
					mTabManager.showCurrentTab();
			}
		});
		Utils.makeRootDirectory(getExternalCacheDir() + "/photo");
		Utils.startService(this);
		Utils.deleteFile(new File(getExternalCacheDir() + "/preview"));
		SharePerUtils.SaveBooleanSp(this, "isfirst", true);
		mGestureDetector = new GestureDetector(this, new TabHostTouch());
		ABCPrinter.getInst().registerStateListener(printerChangedCallback);
		switchEmptyPrinterPage();
		showUpgradeConfirmDialog(getIntent());
		openSharedFile(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		openSharedFile(intent);
	}

	/**
	 * StartActivity hands on the upgrade check's result: the URL is empty unless a newer version
	 * came back. The prompt is the one AboutVopDialog shows.
	 */
	private void showUpgradeConfirmDialog(Intent intent) {
		String url = intent.getStringExtra("UPGRADE_VOP_URL");
		if (url != null && url.startsWith("http")) {
			VersionInfo info = new VersionInfo(intent.getIntExtra("UPGRADE_VOP_VERSION_CODE", 0),
					intent.getStringExtra("UPGRADE_VOP_VERSION"),
					intent.getStringExtra("UPGRADE_VOP_MESSAGE"), url);
			String updateReadMe ="发现新版本"+info.getVersion()+"，更新内容如下"+ "，是否更新？" + "\n\n" + info.getVersionBrief();
			new UpgradeConfirmDialog(this, updateReadMe, info).show();
		}
	}

	/**
	 * A file or link shared to the app (ACTION_SEND) or opened with it (ACTION_VIEW) goes to the
	 * print tab's preview. One of a format that can't be printed shows the parser's message.
	 */
	private void openSharedFile(Intent intent) {
		String action = intent.getAction();
		if (!Intent.ACTION_SEND.equals(action) && !Intent.ACTION_VIEW.equals(action))
			return;
		try {
			String path = ShareIntentParser.parseShareURI(this, intent);
			if (path != null) {
				mTabBar.check(R.id.tab_print);
				((PrintFragment) mTabManager.getTabInfo(TAB_KEY_PRINT).fragment).onSharedUri(path);
			}
		} catch (VOPErrorFormatException e) {
			ToastUtils.showShort(VOPApplication.getInst(), e.getMessage());
		}
	}

	/**
	 * With no current printer (none found) the empty-printer page covers the tab pages; it goes
	 * once a printer is current, for example when its search finds one.
	 */
	private void switchEmptyPrinterPage() {
		FragmentManager fm = getSupportFragmentManager();
		String tag = EmptyPrinterFragment.class.getName();
		Fragment empty = fm.findFragmentByTag(tag);
		PrintBean printer = ABCPrinter.getInst().getCurrentPrinter();
		if (printer == null && empty == null) {
			fm.beginTransaction().add(R.id.realtabcontent,
					Fragment.instantiate(this, tag), tag).commitAllowingStateLoss();
		} else if (printer != null && empty != null) {
			fm.beginTransaction().remove(empty).commitAllowingStateLoss();
		}
		mTabTitleLayout.setPrintTabIconAndString(printer != null && printer.getIsCloud());
	}

	/**
	 * The fragment of the tab shown.
	 */
	Fragment getCurrentTabFragment() {
		TabInfo info = mTabManager.getTabInfo(getCurrentTabTag());
		return info == null ? null : info.fragment;
	}

	String getCurrentTabTag() {
		return mTabManager.getCurrentTabTag();
	}

	int getCurrentTab() {
		return mViewPager.getCurrentItem();
	}

	void setCurrentTab(int index) {
		setCurrentTabByTag(mTabManager.getTabInfos()[index].tag);
	}

	void setCurrentTabByTag(String tag) {
		mTabManager.onTabChanged(tag);
	}

	/**
	 * Opens a page in the current tab's child fragments (container sub_frame, tag and stack name
	 * the class name). On the stack, back closes it. show calls its onShow once it is added.
	 */
	public void addSubFragment(String cls, Bundle args, boolean addToStack, boolean show) {
		VOPFragment parent = (VOPFragment) getCurrentTabFragment();
		FragmentManager fm = parent.getChildFragmentManager();
		Fragment f = Fragment.instantiate(this, cls, args);
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.sub_frame, f, cls);
		if (addToStack)
			ft.addToBackStack(cls);
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
		if (show && f instanceof VOPFragment)
			((VOPFragment) f).onShow();
	}

	/**
	 * Switches the swiping of the tab pages (the pager's and the fling's) on or off.
	 */
	public void setMainPagerScroll(boolean scroll) {
		mViewPager.setScroll(scroll);
		setTouchEvent(scroll);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_TAB_INDEX_KEY, mIndex);
		super.onSaveInstanceState(outState);
	}	


	/**
	 * TabTitleLayout tells each checked tab, from a click on its button or icon or from
	 * mTabBar.check().
	 */
	@Override
	public void onTabChanged(String tabId) {
		onCheckedChanged(mTabBar, mTabTitleLayout.getCheckIdByTab(tabId));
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
		// Looked up after the check, because the check switches the tab at once.
		VOPFragment f = (VOPFragment) getCurrentTabFragment();
		if (f != null && f instanceof VOPFragment)
			f.addSubFragment(subFragment.getClass().getName(), bundle,true,false);
	}

	/**
	 * Takes a 0-based tab position, the same numbering as mIndex.
	 */
	void slideFragment(int checkId){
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
			String tabId = getCurrentTabTag();
			// Stops when the host already shows this button's tab, for example after initTabState
			// selected it directly. mPreTab and the cache are then left untouched.
			if (getCheckIdByTab(tabId) == checkedId)
				return;
			mPreTab = tabId;
			switch (checkedId) {

			case R.id.tab_copy:
				setCurrentTabByTag(TAB_KEY_COPY);
				mContentFrame
						.setBackgroundResource(R.drawable.tab_shadow_copy_bg);
				mTabIconTitle.setText(R.string.tab_copy);
				mIndex = 1;
				break;

			case R.id.tab_print:
				setCurrentTabByTag(TAB_KEY_PRINT);
				mContentFrame
						.setBackgroundResource(R.drawable.tab_shadow_print_bg);
				mTabIconTitle.setText(R.string.tab_print);
				mIndex = 0;
				break;

			case R.id.tab_scan:
				setCurrentTabByTag(TAB_KEY_SCAN);
				mContentFrame
						.setBackgroundResource(R.drawable.tab_shadow_scan_bg);
				mTabIconTitle.setText(R.string.tab_scan);
				mIndex = 2;
				break;

			case R.id.tab_setting:
				setCurrentTabByTag(TAB_KEY_SETTING);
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
		if (tabName.equals(TAB_KEY_PRINT))
			return R.id.tab_print;
		else if (tabName.equals(TAB_KEY_COPY))
			return R.id.tab_copy;
		else if (tabName.equals(TAB_KEY_SCAN))
			return R.id.tab_scan;
		else if (tabName.equals(TAB_KEY_SETTING))
			return R.id.tab_setting;
		return 0;
	}
	
	private void initTabState(Bundle state){
		if (state != null){
			mIndex = state.getInt(STATE_TAB_INDEX_KEY, 0);
		}
		setCurrentTab(mIndex);
		// Assumes the bar's children are the radio buttons, in tab order.
		RadioButton rb = (RadioButton)mTabBar.getChildAt(mIndex);
		rb.setChecked(true);
		// The check above finds the tab already current, so the title and background are set here.
		mContentFrame.setBackgroundResource(new int[]{R.drawable.tab_shadow_print_bg,
				R.drawable.tab_shadow_copy_bg, R.drawable.tab_shadow_scan_bg,
				R.drawable.tab_shadow_setting_bg}[mIndex]);
		mTabIconTitle.setText(new int[]{R.string.tab_print, R.string.tab_copy,
				R.string.tab_scan, R.string.tab_setting}[mIndex]);
	}
	
	public void hideTabIconLayout(){
		if (mTabIconLayout.getVisibility() == View.VISIBLE)
			mTabTitleLayout.setTabIconVisible(false);
	}
	
	public void showTabIconLayout(){
		if (mTabIconLayout.getVisibility() == View.GONE)
			mTabTitleLayout.setTabIconVisible(true);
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
			if (mPreTab.equals(TAB_KEY_COPY))
				mTabBar.check(R.id.tab_copy);
			else if (mPreTab.equals(TAB_KEY_SCAN))
				mTabBar.check(R.id.tab_scan);
			else if (mPreTab.equals(TAB_KEY_SETTING))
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
	 * ScanFragment gets first claim on each event, and if it consumes it (returns false) nothing
	 * else sees it. The shown VOPFragment that returns false ends dispatch with false.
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
			if (!isSlide){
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
					&& (isShownFragment(fragment))
					&& (!((VOPFragment) fragment).dispatchTouchEvent(event)))
				return false;
		}
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public void onBackPressed() {
		// Shown VOPFragments get first chance at back. The first one that consumes it ends
		// handling.
		List<Fragment> lists = getSupportFragmentManager().getFragments();
		if (lists == null) {
			super.onBackPressed();
		} else {
			for (Fragment fragment : lists) {
				if ((fragment != null)
						&& (fragment instanceof VOPFragment)
						&& (isShownFragment(fragment))
						&& ((VOPFragment) fragment).onBackPressed())
					return;
			}
			super.onBackPressed();
		}
	}
	
	/**
	 * The pager keeps every tab added: of the tabs only the current one counts as shown. Other
	 * pages (the empty-printer page) count while visible.
	 */
	private boolean isShownFragment(Fragment fragment) {
		for (TabInfo info : mTabManager.getTabInfos()) {
			if (info.fragment == fragment)
				return fragment == getCurrentTabFragment();
		}
		return fragment.isVisible();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ABCPrinter.getInst().unregisterStateListener(printerChangedCallback);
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
			int current = getCurrentTab();
			// A fling needs at least 200 px of horizontal travel and more than 100 px/s of
			// horizontal speed.
			if ((e1.getX() - e2.getX()) >= ON_TOUCH_DISTANCE
					&& Math.abs(velocityX) > 100) {
				// A leftward fling moves to the next tab and wraps from setting (3) to print (0).
				mIndex = current + 1;
				if (mIndex >= 4)
					mIndex = 0;

			} else if ((e2.getX() - e1.getX()) >= ON_TOUCH_DISTANCE
					&& Math.abs(velocityX) > 100) {
				// A rightward fling moves to the previous tab and wraps from print (0) to setting
				// (3).
				mIndex = current - 1;
				if (mIndex < 0)
					mIndex = 3;
			}
			slideFragment(mIndex);
			setCurrentTab(mIndex);
			// A switch turns the rest of the touch into CANCEL, so the pager stays on this tab.
			return mIndex != current;
		}
	}
	
	/**
	 * Returns null for any id other than the four tab buttons.
	 */
	String getTabById(int tabId){
		String tab = null;
		switch (tabId){
		case R.id.tab_copy:
			tab = TAB_KEY_COPY;
			break;
		case R.id.tab_print:
			tab = TAB_KEY_PRINT;
			break;
		case R.id.tab_scan:
			tab = TAB_KEY_SCAN;
			break;
		case R.id.tab_setting:
			tab = TAB_KEY_SETTING;
			break;
		}
		return tab;
	}
}
