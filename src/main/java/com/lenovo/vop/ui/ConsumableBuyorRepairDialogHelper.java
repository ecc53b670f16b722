/*
 * Shows dialogs listing nearby consumable merchants or repair servers, and opens a province-based
 * service-station page, all driven by the device location. A one-shot Baidu location request, or
 * the application's ICallBack method lonAndLat, writes longitude and latitude into shared fields
 * and raises mLoationFinished. mReuqestHandler checks that flag every 500 ms under message codes
 * BUY, REPAIRE and 3. Once the flag is set, BUY and REPAIRE request merchants or servers and fill
 * the dialog's list. Code 3 notifies the caller's handler and starts a background
 * reverse-geocoding lookup that picks a province and then opens the station page on the UI thread.
 */
package com.lenovo.vop.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welberel.sdk.utils.ICallBack;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lenovo.printworks.apis.OnO2OResultListener;
import com.lenovo.printworks.apis.PrintWorksApis;
import com.lenovo.printworks.bean.Merchant;
import com.lenovo.printworks.bean.Server;
import com.lenovo.vop.R;
import com.lenovo.vop.VOPApplication;
import com.lenovo.vop.adapterandlist.BuyListViewItem;
import com.lenovo.vop.adapterandlist.PrintAdapter;
import com.lenovo.vop.adapterandlist.RecommendListViewItem;
import com.lenovo.vop.cloud.BrowserActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumableBuyorRepairDialogHelper implements View.OnClickListener,
		ICallBack {
	private Context mContext;
	private VOPDialog mVopDialog;
	/**
	 * Sent to the caller's handler once a code-3 poll sees that the location is ready.
	 */
	public final static int MSG_CODE_LOCATION_FINISHED = 10;
	/**
	 * Page size for the merchant request; the server request passes 4 instead.
	 */
	private final static int LIMITED = 5;
	private PrintAdapter<Merchant> mBuyAdapter;
	private PrintAdapter<Server> mRepairAdapter;
	private List<Merchant> mBuyList;
	private List<Server> mRepairList;
	private final static int MORE = 200;

	/**
	 * BUY and REPAIRE double as handler message codes for the polling loop; code 3 is used for the
	 * service-station lookup.
	 */
	public static final int BUY = 1;
	public static final int REPAIRE = 2;

	private LocationClient mLocClient;

	private double mLongitude;// 经度
	private double mLatitude;// 纬度
	/**
	 * Shared by the location callbacks and the handler. Each entry point clears it so the poll
	 * waits until a callback reports again.
	 */
	private boolean mLoationFinished;
	/**
	 * Default province, used whenever the reverse-geocoding result yields none.
	 */
	private String mProvince = "北京市";
	/**
	 * Caller's handler, set by startServiceStationLocation(Handler); only the code-3 case sends to
	 * it.
	 */
	Handler msgHandler;

	/**
	 * Location setup runs at construction, so mLocClient is already assigned when showRepairDialog
	 * passes it to its dialog.
	 */
	public ConsumableBuyorRepairDialogHelper(Context context, int which) {
		mContext = context;
		startLocation();
	}

	/**
	 * Each case first removes its own pending message so at most one poll per code stays queued.
	 * It then either acts on the location or re-posts itself 500 ms later. For example, if the fix
	 * arrives 1.2 s after showBuyDialog, the BUY message runs at 0.5 s and 1.0 s, re-posting each
	 * time, and requests merchants at 1.5 s.
	 */
	Handler mReuqestHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case BUY:
				mReuqestHandler.removeMessages(BUY);
				if (mLoationFinished) {
					// Requests LIMITED merchants from offset 0 around the stored coordinates; the
					// callback looks its views up in whichever dialog mVopDialog currently refers
					// to.
					PrintWorksApis.getInstance(mContext).reqMerchantList(
							mLongitude, mLatitude, 0, LIMITED,
							new OnO2OResultListener<Merchant>() {

								@Override
								public void onO2OResult(int errorCode,
										String message, List<Merchant> response) {
									ListView listView = (ListView) mVopDialog
											.findViewById(R.id.consumable_listview);
									TextView textView = (TextView) mVopDialog
											.findViewById(R.id.text);
									TextView promTextView = (TextView) mVopDialog
											.findViewById(R.id.load_prom_tv);
									// An errorCode of 0 means success. Any other code hides the
									// loading prompt and the list and shows the text view instead.
									if (errorCode == 0) {
										mBuyList = response;

										textView.setVisibility(View.GONE);
										promTextView.setVisibility(View.GONE);
										listView.setVisibility(View.VISIBLE);
										// A new adapter is built for each result. The header added
										// in showBuyDialog stays, because it belongs to the
										// ListView rather than the adapter.
										mBuyAdapter = new PrintAdapter<Merchant>(
												mContext, mBuyList,
												R.layout.recommend_listview_item,
												BuyListViewItem.class);
										listView.setAdapter(mBuyAdapter);
									} else {

										promTextView.setVisibility(View.GONE);
										listView.setVisibility(View.GONE);
										textView.setVisibility(View.VISIBLE);
									}
								}
							});
				} else {
					mReuqestHandler.sendEmptyMessageDelayed(BUY, 500);
				}
				break;

			case REPAIRE:
				mReuqestHandler.removeMessages(REPAIRE);
				if (mLoationFinished) {
					PrintWorksApis.getInstance(mContext).reqServerList(
							mLongitude, mLatitude, 0, 4,
							new OnO2OResultListener<Server>() {

								@Override
								public void onO2OResult(int errorCode,
										String message, List<Server> response) {
									// The repair result is applied only while the dialog is still
									// showing, so a response that arrives after dismissal leaves
									// the views untouched.
									if (mVopDialog != null
											&& mVopDialog.isShowing()) {

										ListView listView = (ListView) mVopDialog
												.findViewById(R.id.consumable_listview);
										TextView textView = (TextView) mVopDialog
												.findViewById(R.id.text);
										TextView promTextView = (TextView) mVopDialog
												.findViewById(R.id.load_prom_tv);
										if (errorCode == 0) {
											mRepairList = response;
											promTextView
													.setVisibility(View.GONE);
											textView.setVisibility(View.GONE);
											listView.setVisibility(View.VISIBLE);
											mRepairAdapter = new PrintAdapter<Server>(
													mContext, mRepairList,
													R.layout.recommend_listview_item,
													RecommendListViewItem.class);
											listView.setAdapter(mRepairAdapter);
										} else {
											promTextView
													.setVisibility(View.GONE);
											listView.setVisibility(View.GONE);
											textView.setVisibility(View.VISIBLE);
										}
									}
								}
							});
				} else {
					mReuqestHandler.sendEmptyMessageDelayed(REPAIRE, 500);
				}
				break;
			// Code 3 signals the caller first, then starts the province lookup, whose result later
			// opens the station page.
			case 3:
				mReuqestHandler.removeMessages(3);
				if (mLoationFinished) {
					Message msg2 = new Message();
					msg2.what = MSG_CODE_LOCATION_FINISHED;
					// msgHandler is set by startServiceStationLocation(Handler), which is the only
					// place that first posts code 3.
					msgHandler.sendMessage(msg2);
					setProvinceNameByLocation(mLongitude, mLatitude);
				} else {
					mReuqestHandler.sendEmptyMessageDelayed(3, 500);
				}
				break;
			}
		};
	};

	/**
	 * 显示购买界面
	 */
	public void showBuyDialog() {
		// Each call builds a fresh dialog and replaces mVopDialog. The buy dialog is given no
		// location client.
		mVopDialog = new VOPDialog(mContext);
		mVopDialog.setLocClient(null);
		mVopDialog.setContentView(R.layout.consumable_layout);
		mVopDialog.setTitle(R.string.buy_details);
		mVopDialog.setCanceledOnTouchOutside(false);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View buyHeaderView = inflater.inflate(R.layout.buy_header_layout, null);
		final ListView listView = (ListView) mVopDialog
				.findViewById(R.id.consumable_listview);
		// The header is added here, before the BUY result sets an adapter on this list.
		listView.addHeaderView(buyHeaderView);
		Button button = (Button) buyHeaderView.findViewById(R.id.go_jd_buy_btn);
		// Clearing the flag before starting a one-shot location makes the BUY poll wait for the
		// new fix.
		mLoationFinished = false;
		startServiceStationLocation();
		if (mVopDialog != null && !mVopDialog.isShowing()) {
			mVopDialog.show();
			// The first poll is queued only when the dialog is actually shown, 500 ms later.
			mReuqestHandler.sendEmptyMessageDelayed(BUY, 500);
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(mContext
						.getString(R.string.url_shopping)));
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * 显示维修界面
	 */
	public void showRepairDialog() {
		mVopDialog = new VOPDialog(mContext);
		// The repair dialog gets the application's shared client. Unlike the buy path, no one-shot
		// location is started here, so the poll waits for lonAndLat to raise the flag.
		mVopDialog.setLocClient(mLocClient);
		mVopDialog.setContentView(R.layout.consumable_layout);
		mVopDialog.setTitle(R.string.agency_repair_search);
		mVopDialog.setCanceledOnTouchOutside(false);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View repairHeaderView = inflater.inflate(R.layout.repair_header_layout,
				null);
		ListView listView = (ListView) mVopDialog
				.findViewById(R.id.consumable_listview);
		listView.addHeaderView(repairHeaderView);
		mLoationFinished = false;
		Button button = (Button) repairHeaderView
				.findViewById(R.id.search_more_btn);
		if (mVopDialog != null && !mVopDialog.isShowing()) {
			mVopDialog.show();
			mReuqestHandler.sendEmptyMessageDelayed(REPAIRE, 500);
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(mContext
						.getString(R.string.url_repair)));
				mContext.startActivity(intent);
				// The repair dialog closes after handing off to the viewer, while the buy dialog's
				// button leaves its dialog open.
				onDismissDialog();
			}
		});
	}

	/**
	 * 显示更多
	 */
	private void showMoreRepairDialog() {
		// Replaces mVopDialog with the more-results layout and shows it through showDialog.
		mVopDialog = new VOPDialog(mContext);
		mVopDialog.setLocClient(mLocClient);
		mVopDialog.setContentView(R.layout.consumable_more_layout);
		mVopDialog.setTitle(R.string.more_repaire);
		ListView listView = (ListView) mVopDialog
				.findViewById(R.id.more_listview);
		showDialog();
	}

	/**
	 * 显示dialog
	 */
	private void showDialog() {
		// Skips show() when the dialog is already visible.
		if (mVopDialog != null && !mVopDialog.isShowing()) {
			mVopDialog.show();
		}
	}

	/**
	 * 关闭dialog
	 */
	public void onDismissDialog() {
		if (mVopDialog != null) {
			mVopDialog.dismiss();
		}

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 开始定位
	 */
	public void startLocation() {
		((VOPApplication) ((Activity) mContext).getApplication())
				.setCallBack(this);
		// Requires mContext to be an Activity whose Application is a VOPApplication, or these
		// casts throw ClassCastException. This helper is registered as the application's ICallBack
		// just above, before the shared LocationClient is taken.
		mLocClient = ((VOPApplication) ((Activity) mContext).getApplication()).mLocationClient;
		// The vibrator is also stored on the application instance, so the application can use it
		// as well.
		mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        ((VOPApplication)VOPApplication.getInst()).mVibrator = mVibrator;
		// The options are set on the application's shared client, so they apply to every user of
		// that client.
		setLocationOption();
	}

	/**
	 * 设置定位参数
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setAddrType("all"); // 设置地址信息，仅设置为“all”时有地址信息，默认无地址信息
		option.setScanSpan(999);
		mLocClient.setLocOption(option);
	}

	private Vibrator mVibrator = null;

	@Override
	public void lonAndLat(double longitude, double latitude) {
		// 通过定位获取经度，纬度

		this.mLongitude = longitude; // 经度
		this.mLatitude = latitude; // 纬度
		Log.e("JULY", "-----------------------");
		Log.e("JULY", "langitude----^^^^---:" + longitude);
		Log.e("JULY", "latitude-^^^^^------:" + latitude);
		Log.e("JULY", "-----------------------");
		// Raising the flag lets the next handler poll go ahead with the coordinates stored just
		// above.
		mLoationFinished = true;
	}
	
	/**
	 * Uses the default-province URL when province is null or empty; otherwise it appends the
	 * province to the query.
	 */
	private void showServiceStations(String province) {
		String url = "http://stations.example/service.aspx?province=北京市";
		if(province != null && !province.isEmpty()) {
			url = "http://stations.example/service.aspx?province=" + province;
		}
		
		// The page opens in BrowserActivity, which receives the URL under the VOP_BROWSER_URL
		// extra.
		Intent in = new Intent(mContext, BrowserActivity.class);
		in.putExtra("VOP_BROWSER_URL", url);
		mContext.startActivity(in);
	}

	public void startServiceStationLocation(Handler handler) {
		// The handler is stored before polling starts, because the code-3 case sends to it.
		msgHandler = handler;

		mLoationFinished = false;
		startServiceStationLocation();
		mReuqestHandler.sendEmptyMessageDelayed(3, 500);
	}
	
	private void setProvinceNameByLocation(double longitude, double latitude) {
		// The runnable reads the shared mLongitude and mLatitude fields directly. It runs on a new
		// thread because getAddr blocks on the network.
		new Thread(getAddressRunnable).start();
	}
	
	Runnable getAddressRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Resetting to the default first means a failed lookup still opens a page.
			mProvince = "北京市";
			String jsonStr = getAddr(String.valueOf(mLongitude), String.valueOf(mLatitude));
			try {
				// An empty body from a failed getAddr makes this constructor throw JSONException.
				// The exception is caught below, which leaves the default province.
				JSONObject object = new JSONObject(jsonStr);
				JSONArray array = object.optJSONArray("addrList");
				if (array != null && array.length() > 0) {
					JSONObject addrObj = (JSONObject) array.get(0);
					String admName = addrObj.getString("admName");
					if (admName != null && !admName.isEmpty()) {
						// admName is split on commas and the first part becomes the province. For
						// example, "A,B,C" gives province "A" and prints all three parts, while
						// "A" alone sets the province without printing.
						String[] str = admName.split(",");
						if(str.length > 0) {
							if(!str[0].isEmpty()){
								mProvince = str[0];
							}
							if(str.length > 2) {
								System.out.println("省:" + str[0] + "\n市:"+ str[1] + "\n区:" + str[2]);
							}
							
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs whether or not parsing succeeded, so the page always opens.
			updateUI();
		}
	};

	/**
	 * Sends latitude first, then longitude, to a reverse-geocoding service; for example, lon 116.3
	 * and lat 39.9 give l=39.9,116.3. Returns the whole body with a newline after each line, or an
	 * empty string if any exception occurs before reading.
	 */
	public static String getAddr(String lon, String lat) {
		String urlStr = "http://gc.ditu.aliyun.com/regeocoding?l=" + lat + ","
				+ lon + "&type=010";
		String res = "";
		HttpURLConnection conn = null;
		BufferedReader in = null;
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			in = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				res += line + "\n";
			}
		} catch (Exception e) {
			System.out.println("error in wapaction,and e is " + e.getMessage());
		} finally {
			// The reader and the connection are released in finally, so they are closed on both
			// success and failure.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		System.out.println(res);
		return res;
	}

	/**
	 * Requires an Activity context. It is reached from the lookup thread, so opening the page is
	 * posted to the UI thread.
	 */
	public void updateUI(){
		((Activity) mContext).runOnUiThread(new Runnable(){

			@Override
			public void run() {
				showServiceStations(mProvince);
			}
			
		});
	}
	
	/**
	 * 开始百度定位，收到一次结果后停止
	 */
	private void startBaiduLocation(final BDLocationListener l) {
		// A private client, separate from the application's shared one, so stopping it here leaves
		// that one running.
		final LocationClient mLocationClient = new LocationClient(VOPApplication.getInst());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setAddrType("all"); // 设置地址信息，仅设置为“all”时有地址信息，默认无地址信息
		option.setScanSpan(999);
		mLocationClient.setLocOption(option);
		// After the first callback, the wrapper forwards the result, unregisters itself and stops
		// the client, which makes each call a single request.
		mLocationClient.registerLocationListener(new BDLocationListener() {
			
			@Override
			public void onReceiveLocation(BDLocation location) {
                if(l != null) {
                    l.onReceiveLocation(location);
                }
				mLocationClient.unRegisterLocationListener(this);
				mLocationClient.stop();
			}
		});
		mLocationClient.start();
	}
	/**
	 * 请求百度定位，获取当前经纬度
	 */
	private void startServiceStationLocation() {
		startBaiduLocation(new BDLocationListener() {
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null location leaves both the coordinates and the flag unchanged.
				if (location != null) {
					Log.d("Annie",
							(new StringBuilder())
									.append("startServiceStationLocation locat == ")
									.append(location.getLatitude()).append(", ")
									.append(location.getLongitude()).toString());
					mLatitude = location.getLatitude();
					mLongitude = location.getLongitude();
					mLoationFinished = true;
				}
			}
		});
	}

}
