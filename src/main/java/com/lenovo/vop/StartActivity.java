/*
 * Splash screen that shows two pager pages, looks for a usable printer, and then opens
 * MainActivity with any upgrade details as extras. onCreate starts an upgrade check, whose result
 * lands in checkNewVersionHandler. Then, right away or after a first-run ad is tapped, it builds
 * the pager, starts the printer lookup that fits the saved printer, and posts START_SECOND after
 * 2000 ms. The search callbacks and the network check set the shared flag isCanGotoMain.
 * START_MAIN is sent by START_SECOND when the lookup has already finished, or by a callback that
 * finishes after the second page is showing. Upgrade data reaches MainActivity only if it arrives
 * before START_MAIN runs.
 */
package com.lenovo.vop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.welberel.sdk.utils.NetworkUtils;
import com.lenovo.printworks.apis.PrintWorksApis;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.cloud.HttpGetThread;
import com.lenovo.vop.print.DirectOfficeUtil;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.printer.ISearchCallback;
import com.lenovo.vop.upgrade.UpgradeUtils;
import com.lenovo.vop.upgrade.VersionInfo;
import com.lenovo.vop.utils.SharePerUtils;
import com.lenovo.vop.utils.ToastUtils;
import com.lenovo.vop.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends VOPActivity {

	/**
	 * Set true once the printer lookup is over, or at once when there is no network; START_SECOND
	 * reads it to decide whether to move on by itself.
	 */
	private boolean isCanGotoMain=false;
	private VersionInfo storeVersionInfo;
	/**
	 * Set only by checkNewVersionHandler; while false, START_MAIN blanks the download URL it
	 * passes on.
	 */
	private boolean shouldShowUpgradeDialog=false;
	private UpgradeUtils upgradeUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity_layout);
		shouldShowUpgradeDialog=false;
		upgradeUtils=new UpgradeUtils(this, checkNewVersionHandler);
		upgradeUtils.checkUpgrade();
		// Reports the app's opening to the CRM server: CrmManager.appOpen takes the signed-in
		// user's mobile (none before sign-in) and adds the app's version itself.
		PrintWorksApis.getInstance(this).appOpen(VOPApplication.getInst().isUserLogin()
				? VOPApplication.getInst().getUserInfo().mobile : "", null);
		// Until the ad has been tapped once, setup and the 2000 ms timer wait for that tap, so the
		// splash sequence does not run behind the ad.
		if(!SharePerUtils.getBooleanSp(this, "new_feature_ad")){
			findViewById(R.id.iv_new_feature_ad).setVisibility(View.VISIBLE);
			findViewById(R.id.v_ad_action_view).setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					SharePerUtils.SaveBooleanSp(StartActivity.this, "new_feature_ad", true);
					findViewById(R.id.iv_new_feature_ad).setVisibility(View.GONE);
					initView();
					initData();
					mHandler.sendEmptyMessageDelayed(START_SECOND, DELAY_IMAGE);
				}
			});
			
		}else{
			initView();
			initData();
			mHandler.sendEmptyMessageDelayed(START_SECOND, DELAY_IMAGE);
		}
	}

	/**
	 * Pages are the two prebuilt views in mViewList, and each view is its own key object, which is
	 * why isViewFromObject compares identity.
	 */
	PagerAdapter pagerAdapter=new PagerAdapter() {
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getCount() {
			return mViewList.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViewList.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mViewList.get(position));
			return mViewList.get(position);
		}
	};
	
	/**
	 * Handles the direct search by the saved IP: an error moves on, an empty result falls back to
	 * a broadcast search and keeps waiting, and a hit moves on and starts a broadcast search 500
	 * ms later.
	 */
	ISearchCallback searchIpCallback=new ISearchCallback() {

		@Override
		public void onStart() {
			
		}

		@Override
		public void onError(int error) {
			isCanGotoMain=true;
			// While START_SECOND is still queued, nothing is sent here; START_SECOND will see the
			// flag and send START_MAIN itself.
			if(isInSecondPage()){
				mHandler.sendEmptyMessage(START_MAIN);
			}
		}

		@Override
		public void onPrinterFinish(List<PrintBean> searchResultList) {
			if(searchResultList==null||searchResultList.size()==0){
				/**
				  * 未找到该ip的打印机后，将该此搜索分成广播搜索
				  * */
				isCanGotoMain=false;
				ABCPrinter.getInst().registerSearchListener(searchCallback);
				ABCPrinter.getInst().searchPrinter();
			}else{
				isCanGotoMain=true;
				if(isInSecondPage()){
					mHandler.sendEmptyMessage(START_MAIN);
				}
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						ABCPrinter.getInst().searchPrinter();
					}
				}, 500);
			}
		}
		
	};
	
	/**
	 * The broadcast search finishing, with or without printers, is enough to move on; a broadcast
	 * error leaves isCanGotoMain as it was.
	 */
	ISearchCallback searchCallback=new ISearchCallback() {
		
		@Override
		public void onStart() {
			
		}
		
		@Override
		public void onPrinterFinish(List<PrintBean> searchResultList) {
			isCanGotoMain=true;
			if(isInSecondPage()){
				mHandler.sendEmptyMessage(START_MAIN);
			}
		}

		@Override
		public void onError(int error) {
			
		}
	};
	
	private static final int DELAY_IMAGE=2000;
	private static final int START_SECOND=1;
	private static final int START_MAIN=2;
	private View mFristView;
	private View mSecondView;
	private ArrayList<View> mViewList;
	private ViewPager mPager;
	private Animation mAnimation;
	private ImageView mSearchIcon;
	/**
	 * Built in a field initializer, so it uses the looper of the thread that creates the activity,
	 * and messages run on the UI thread.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows page two and starts the spinner; when the lookup is already done it waits 1000
			// ms more, otherwise a search callback sends START_MAIN later.
			case START_SECOND:
				mPager.setCurrentItem(1);
				Utils.startRefreshAnimation(StartActivity.this, mAnimation, mSearchIcon);
				if(isCanGotoMain){
					mHandler.sendEmptyMessageDelayed(START_MAIN, 1000);
				}
				break;
			case START_MAIN:
				Intent intent=new Intent(StartActivity.this, MainActivity.class);
				// If no upgrade result arrived, an empty VersionInfo with version code 0 gives
				// MainActivity empty upgrade extras.
				if(storeVersionInfo==null){
					storeVersionInfo=new VersionInfo(0, "", "", "");
				}
				// An empty URL is what MainActivity receives whenever no upgrade was flagged.
				if(!shouldShowUpgradeDialog){
					storeVersionInfo.setDownloadUrl("");
				}
				intent.putExtra("UPGRADE_VOP_VERSION_CODE", storeVersionInfo.getVersionCode());
				intent.putExtra("UPGRADE_VOP_URL",storeVersionInfo.getDownloadUrl());
				intent.putExtra("UPGRADE_VOP_VERSION", storeVersionInfo.getVersion());
				intent.putExtra("UPGRADE_VOP_MESSAGE", storeVersionInfo.getVersionBrief());
				startActivity(intent);
				shouldShowUpgradeDialog=false;
				finish();
				
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Two page views are inflated up front; the second holds the spinner icon, and dragging while
	 * on page 1 restarts its animation.
	 */
	private void initView() {
		mViewList=new ArrayList<View>();
		LayoutInflater mInFlater=LayoutInflater.from(this);
		mFristView=mInFlater.inflate(R.layout.start_one_layout, null);
		mSecondView=mInFlater.inflate(R.layout.start_two_layout, null);
		mSearchIcon=(ImageView) mSecondView.findViewById(R.id.start_refresh_iv);
		mViewList.add(mFristView);
		mViewList.add(mSecondView);
		mPager=(ViewPager) findViewById(R.id.start_viewpager);
		mPager.setAdapter(pagerAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if(position==1){
					Utils.startRefreshAnimation(StartActivity.this, mAnimation, mSearchIcon);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	/**
	 * Picks the lookup. With no network it moves on at once. With no saved printer, or a LAN
	 * printer without an IP, it runs a broadcast search. A LAN printer with an IP is searched at
	 * that IP first. For a cloud printer, the IP field holds the serial and the server at
	 * cloudBaseUrl + "/getprinterinfo?id=" + serial is asked; the reply reaches
	 * getPrinterInfoHandler as what 1.
	 */
	private void initData() {
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.refresh_btn_animation);
		
		if(!NetworkUtils.isNetworkAvaliable(this)){
			isCanGotoMain=true;
			ToastUtils.showLong(VOPApplication.getInst(), R.string.please_check_network);
		}else{
			PrintBean currentPrinter=SharePerUtils.getSelectedPrinter();
			//当前的打印机为空时
			if(currentPrinter==null){
				isCanGotoMain=false;
				ABCPrinter.getInst().registerSearchListener(searchCallback);
				ABCPrinter.getInst().searchPrinter();
			}else{
				
				if(!currentPrinter.getIsCloud()){
					String ip=currentPrinter.getPrintIp();
					if(!TextUtils.isEmpty(ip)){
						/**
						  * 搜索该ip地址的打印机
						  * 1、成功的话，返回搜到的打印机信息
						  * 2、失败的话，将搜索方式改成广播
						  * */
						isCanGotoMain=false;
						ABCPrinter.getInst().searchPrinterByIp(ip, searchIpCallback);
					}else{
						isCanGotoMain=false;
						ABCPrinter.getInst().registerSearchListener(searchCallback);
						ABCPrinter.getInst().searchPrinter();
					}
				}else{
					
					/**
					 * 
					  * 如果是云打印机的话
					  * 判断该云打印机是否在线
					  * 1、在线：直接跳转到主页面
					  * 2、不在线：将当前打印机的状态改成局域网搜索的广播方式，并且搜索局域网的打印机
					  * 
					  * */
					isCanGotoMain=false;
					String serial=currentPrinter.getPrintIp();
					String cloudUrl=currentPrinter.getCloudBaseUrl();
					String url=cloudUrl+"/getprinterinfo?id="+serial;
					
					new HttpGetThread(url, getPrinterInfoHandler, 1).start();
				}
			}
		}
		// Runs on every path, whatever the network state.
		new DirectOfficeUtil(this).installResource(false, null);
		
	}
	/**
	 * True once START_SECOND is no longer queued, meaning the second page is up and callbacks may
	 * start MainActivity directly.
	 */
	public boolean isInSecondPage(){
		return !mHandler.hasMessages(START_SECOND);
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering and clearing queued messages keeps a delayed START_MAIN from starting
		// MainActivity after this activity is gone.
		super.onDestroy();
		ABCPrinter.getInst().unregisterSearchListener(searchCallback);
		ABCPrinter.getInst().unregisterSearchListener(searchIpCallback);
		mHandler.removeMessages(START_SECOND);
		mHandler.removeMessages(START_MAIN);
	}
	
	/**
	 * 处理打印机是否在线，在线后直接跳转主界面；否则跳转到广播搜索
	 */
	private Handler getPrinterInfoHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Cleared first, so the registered flag is true only after a reply that parses as
				// online.
				ABCPrinter.getInst().setCurrentCloudPrinterRegistered(false);
				if(msg.arg1==-1){
					onCurrentCloudPrinterOffline();
				}else{
					String respondStr=(String)msg.obj;
					
					boolean isOnline=parseRespond(respondStr);
					if(isOnline){
						// An online cloud printer becomes the default with searchCallback and a
						// broadcast search follows; that search finishing lets the splash move on.
						ABCPrinter.getInst().setCurrentCloudPrinterRegistered(true);
						PrintBean currentCloudPrinter=SharePerUtils.getSelectedPrinter();
						ABCPrinter.getInst().setCloudPrinterAsDefault(currentCloudPrinter,searchCallback);
						ABCPrinter.getInst().searchPrinter();
					}else{
						onCurrentCloudPrinterOffline();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 云打印机离线
	 */
	private void onCurrentCloudPrinterOffline() {
		// isCanGotoMain stays false until the fallback broadcast search reports through
		// searchCallback.
		isCanGotoMain=false;
		ABCPrinter.getInst().setCurrentCloudPrinterRegistered(false);
		ABCPrinter.getInst().registerSearchListener(searchCallback);
		ABCPrinter.getInst().searchPrinter();
	}
	/**
	 * 解析后台获取的打印机状态
	 * @param respondStr
	 */
	private boolean parseRespond(String respondStr) {
		// A null reply or any exception from parsing counts as offline.
		boolean isCloudPrinterAlive=false;
		if(respondStr!=null){
			try {
				Log.i("CloudPrinterInfo",respondStr);
				isCloudPrinterAlive=parseResondString(respondStr);
			}  catch (Exception e) {
				isCloudPrinterAlive=false;
				e.printStackTrace();
			}
		}else{
			isCloudPrinterAlive=false;
		}
		return isCloudPrinterAlive;
	}
	private boolean parseResondString(String respondStr) {
		// A "fail" status means offline. Any other status counts as online only if name, model,
		// qrcodestr, message and tonerid are present and totalprint and inklevel read as ints,
		// because getString and getInt throw JSONException on missing keys. For example,
		// {"status":"ok"} alone gives false, and so does a reply with no status key.
		boolean isAlive=true;
		if(respondStr!=null){
			JSONObject jsonData;
			try {
				jsonData = new JSONObject(respondStr);
				String status=jsonData.getString("status");
				if(status.equals("fail")){
					isAlive=false;
				}else{
					String printerName =jsonData.getString("name"); 
					String printerModel =jsonData.getString("model"); 
					String printerQrcodeStr =jsonData.getString("qrcodestr"); 
					String printerState =jsonData.getString("message");
					String printerInk =jsonData.getString("tonerid");
					int printerTotalPaper =jsonData.getInt("totalprint"); 
					int printerInkCapacity =jsonData.getInt("inklevel");
					isAlive=true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				isAlive=false;
			}
		}else{
			isAlive=false;
		}
		return isAlive;
	}
	
	/**
	 * 后台检查版本更新后的结果通过Handler传递
	 */
	private Handler checkNewVersionHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if(msg.arg1==1){
					shouldShowUpgradeDialog=true;
					storeVersionInfo=(VersionInfo)msg.obj;
				}else{
					shouldShowUpgradeDialog=false;
				}
				break;

			default:
				break;
			}
		}
	};
}
