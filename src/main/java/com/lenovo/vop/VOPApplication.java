/*
 * Process-wide setup and shared state. On create it stores itself as a static instance, configures
 * the image loader's caches, records the installed version code in default preferences, loads the
 * saved user, turns on StrictMode logging and wires a location listener. The current user is held
 * in a field backed by preferences, and setUserInfo writes both and notifies login listeners.
 * Location fixes are forwarded to registered callbacks as longitude and latitude. The static
 * getters return null until onCreate has run.
 */
package com.lenovo.vop;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Service;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.StrictMode;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import com.welberel.sdk.utils.ICallBack;
import com.welberel.sdk.utils.PackageUtils;
import com.welberel.sdk.utils.PreferenceUtils;
import com.welberel.sdk.utils.StorageUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lenovo.printworks.bean.UserInfo;
import com.lenovo.vop.printer.ABCPrinter;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VOPApplication extends Application {
	public MyLocationListener mMyLocationListener;
	public LocationClient mLocationClient;
	public TextView mLocationResult, logMsg;
	public Vibrator mVibrator;

	private UserInfo mUserInfo;
	private static SharedPreferences sSharedPre;
	private static VOPApplication sInstance;
	public static final String KEY_APP_VERSION_CODE = "key_app_version_code";
	private List<ICallBack> iCallBacks;
	DisplayImageOptions mDisplayOptions;

	public static VOPApplication getInst() {
		return sInstance;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before any other setup so that code called from here can already use getInst.
		sInstance = this;
		Constants.init(this);
		ABCPrinter.getInst();

		File downloadCacheDir = StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), Constants.CACHE_PREVIEW_PATH);
		// One sixth of the heap limit; e.g. a 192 MB limit gives a 32 MB bitmap cache.
		int memoryCache = (int) (Runtime.getRuntime().maxMemory() / 6);
		LRULimitedMemoryCache cache = new LRULimitedMemoryCache(memoryCache);
		// Loader threads run below normal priority and keep one cached size per image. Disk cache
		// is 100 MB with MD5 file names, and LIFO order loads the most recently requested image
		// first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(cache)
				.denyCacheImageMultipleSizesInMemory()
				.diskCache(
						new LruDiscCache(downloadCacheDir,
								new Md5FileNameGenerator(), 100 * 1024 * 1024))
				.imageDownloader(new BaseImageDownloader(this))
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
		// Shared options returned by getDefaultDisplayOpts: one placeholder drawable for loading,
		// empty URI and failure, and RGB_565 so bitmaps take two bytes per pixel instead of four.
		mDisplayOptions = new DisplayImageOptions.Builder()
				.displayer(new SimpleBitmapDisplayer())
				.showImageOnLoading(R.drawable.print_image_normal)
				.showImageForEmptyUri(R.drawable.print_image_normal)
				.showImageOnFail(R.drawable.print_image_normal)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Must be set before getVersionCodeFromSP, saveVersionCodeToSP and getUserInfo, which all
		// read sSharedPre.
		sSharedPre = PreferenceManager.getDefaultSharedPreferences(this);
		// Returns 0 on a first install because nothing is stored yet; the old value is only
		// logged, then overwritten.
		int oldVersionCode = getVersionCodeFromSP();
		int newVersionCode = PackageUtils.getVersionCode(this
				.getApplicationContext());
		Log.d("VOP", "old versionCode is " + oldVersionCode);
		Log.d("VOP", "current versionCode is " + newVersionCode);
		saveVersionCodeToSP(newVersionCode);
		// Loads the user saved by an earlier run, so isUserLogin holds across restarts.
		mUserInfo = getUserInfo();

		// Detects every policy violation on the thread and the VM and only logs it, without
		// crashing.
		StrictMode
				.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectAll().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectAll().penaltyLog().build());

		initBaiduMapApi();
	}

	public static SharedPreferences getDefaultSp() {
		return sSharedPre;
	}

	public DisplayImageOptions getDefaultDisplayOpts() {
		return mDisplayOptions;
	}

	/**
	 * Returns null when the package info cannot be read.
	 */
	public String getVersion() {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pkgInfo = pm.getPackageInfo(getPackageName(), 0);
			return pkgInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	public boolean isUserLogin() {
		// Being logged in means only that a user object exists, in memory or in preferences;
		// nothing else is checked.
		return getUserInfo() != null;
	}

	/**
	 * Only notifies and changes no stored state. It iterates a copy, so a listener that removes
	 * itself during its callback does not break the loop.
	 */
	public void setUserLogin(boolean login) {
		if (mListenerList == null) {
			return;
		}
		ArrayList<OnLoginChangeListener> listenerList = new ArrayList<VOPApplication.OnLoginChangeListener>();
		for (OnLoginChangeListener l : mListenerList) {
			listenerList.add(l);
		}
		for (OnLoginChangeListener l : listenerList) {
			l.onLoginChanged(login);
		}
	}

	/**
	 * Stores the value under "user_info" and tells listeners the login is true only for a non-null
	 * user.
	 */
	public void setUserInfo(UserInfo info) {
		mUserInfo = info;
		PreferenceUtils.putObject(sSharedPre, "user_info", mUserInfo);
		setUserLogin(mUserInfo != null);
	}

	public UserInfo getUserInfo() {
		// Reads preferences lazily; a null result leaves the field null, so the next call reads
		// again.
		if (mUserInfo == null) {
			mUserInfo = (UserInfo) PreferenceUtils.getObject(sSharedPre,
					"user_info", null);
		}
		return mUserInfo;
	}

	public static String getIp() {
		return "";
	}

	/**
	 * Created by the first addOnLoginChangeListener; null means no listener was ever added.
	 */
	private List<OnLoginChangeListener> mListenerList;

	public interface OnLoginChangeListener {

		public void onLoginChanged(boolean isLogin);

	}

	public void addOnLoginChangeListener(OnLoginChangeListener listener) {
		if (mListenerList == null) {
			mListenerList = new ArrayList<VOPApplication.OnLoginChangeListener>();
		}
		// Removing first keeps one entry per listener and moves a re-added one to the end of the
		// notification order.
		mListenerList.remove(listener);
		mListenerList.add(listener);
	}

	public void removeOnLoginChangeListener(OnLoginChangeListener listener) {
		if (mListenerList == null) {
			return;
		}
		mListenerList.remove(listener);
	}

	// 百度gps
	public void initBaiduMapApi() {

		// 定位
		mLocationClient = new LocationClient(getApplicationContext());
		// The client is only created and given its listener here; this method does not start it.
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Service.VIBRATOR_SERVICE);
	}

	/**
	 * Uses the same remove-then-add pattern as login listeners, so each callback is held once.
	 */
	public void setCallBack(ICallBack iCallBack) {
		if (iCallBacks == null) {
			iCallBacks = new ArrayList<ICallBack>();
		}
		Log.e("JULY", "setCallBack------------------");
		iCallBacks.remove(iCallBack);
		iCallBacks.add(iCallBack);
	}

	public void removeCallBack(ICallBack iCallBack) {
		if (iCallBacks == null) {
			return;
		}
		iCallBacks.remove(iCallBack);
	}

	/**
	 * Builds a multi-line text summary of each fix for the log, and forwards the coordinates
	 * before the type-specific details are added.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			sb.append("\nradius : ");
			sb.append(location.getRadius());
			// Callbacks get every fix regardless of its location type, because this runs before
			// the type check.
			if (iCallBacks != null && !iCallBacks.isEmpty()) {
				for (ICallBack icb : iCallBacks) {
					icb.lonAndLat(location.getLongitude(), location.getLatitude());
				}
			}

			// GPS fixes add speed, satellites, address and direction, and network fixes add
			// address and operator; any other type logs only the common fields.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				sb.append("\nspeed : ");
				sb.append(location.getSpeed());
				sb.append("\nsatellite : ");
				sb.append(location.getSatelliteNumber());
				sb.append("\ndirection : ");
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				sb.append(location.getDirection());

			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());

				sb.append("\noperationers : ");
				sb.append(location.getOperators());
			}
			Log.i("JULY", sb.toString());
		}
	}

	private void saveVersionCodeToSP(int version) {
		SharedPreferences.Editor edit = sSharedPre.edit();
		edit.putInt(KEY_APP_VERSION_CODE, version);
		// commit writes synchronously on the calling thread, which here is the thread running
		// onCreate.
		edit.commit();

	}

	public static int getVersionCodeFromSP() {
		// Defaults to 0 when no version code was ever stored.
		return sSharedPre.getInt(KEY_APP_VERSION_CODE, 0);
	}
}
