/*
 * Drives the user-center screen, a list of rows whose clicks open login, account editing, an about
 * dialog, printer setup scans, cloud job history, a cloud QR code refresh, product support and
 * nearby service stations. initView wires the rows to onClick and reads a "new" badge flag for
 * four rows from a private preference file; clicking a row hides its badge and stores false. The
 * QR code refresh goes from a confirm dialog to doUpdateQrcodeJob, an HTTP thread and a Handler.
 * The Handler parses the JSON reply and writes the new code into the saved printer list, the
 * selected printer and the printer singleton. The fragment registers as a login listener in
 * onCreate and unregisters in onDestroy, so the shown user name follows login changes.
 */
package com.lenovo.vop.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.OnBackStackChangedListener;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.printworks.apis.OnUserResultListener;
import com.lenovo.printworks.apis.PrintWorksApis;
import com.lenovo.printworks.bean.UserInfo;
import com.lenovo.printworks.utils.CrmUtils;
import com.lenovo.vop.R;
import com.lenovo.vop.ScanAndSetWifiActivity;
import com.lenovo.vop.VOPApplication;
import com.lenovo.vop.VOPFragment;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.bean.SavingPrinterBean;
import com.lenovo.vop.cloud.BrowserActivity;
import com.lenovo.vop.cloud.CloudProgressDialog;
import com.lenovo.vop.cloud.HttpGetThread;
import com.lenovo.vop.cloud.JobHistoryActivity;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.ui.AlertVopDialog;
import com.lenovo.vop.ui.ConsumableBuyorRepairDialogHelper;
import com.lenovo.vop.utils.SharePerUtils;
import com.lenovo.vop.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterFragment extends VOPFragment implements View.OnClickListener,
		VOPApplication.OnLoginChangeListener {

	/**
	 * Name of the preference file that holds the badge flags; each of the four keys below reads as
	 * true when absent.
	 */
	private final static String NEW_FLAG_SHARED_PREFERENCE = "NewFlag_Shared_Preference";
	private final static String NEW_FLAG_CLOUD_PRINTER = "NewFlag_Cloud_Printer";
	private final static String NEW_FLAG_JOB_HISTORY = "NewFlag_Job_History";
	private final static String NEW_FLAG_QRCODE_UPDATE = "NewFlag_QrCode_Update";
	private final static String NEW_FLAG_PRODUCT_SUPPORT = "NewFlag_Product_Support";

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; they
	 * must differ so each scan result reaches its own case.
	 */
	public final static int REQ_SCAN_AND_SET_WIFI = 0x1000;
	public final static int REQ_SCAN_CLOUD_PRINTER=0x2000;

	private TextView loginText;
	private ImageView mLogIv;
	private AboutVopDialog aboutDialog;
	private TextView mUserTitle;
	private LinearLayout mUserCenterLayout;
	private ConsumableBuyorRepairDialogHelper mServiceHelper;
	private CloudProgressDialog mProgressDialog;
	/**
	 * Opened in initView and reused by onClick to clear badge flags, so onClick relies on initView
	 * having run first.
	 */
	SharedPreferences SavePreferences=null;
	/**
	 * Badge views whose visibility also serves as the in-memory copy of the stored flag; onClick
	 * checks for VISIBLE to decide whether a preference write is needed.
	 */
	ImageView newIconHistory;
	ImageView newIconPrinter;
	ImageView newIconQrcode;
	ImageView newIconSupport;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy; while registered, onLoginChanged refreshes the
		// login text.
		VOPApplication.getInst().addOnLoginChangeListener(this);
		
	}
	
	@Override
	protected void initView(View view) {
		loginText = (TextView)view. findViewById(R.id.user_center_login);
		mUserCenterLayout = (LinearLayout)view.findViewById(R.id.user_center_layout);
		mUserTitle=(TextView)view.findViewById(R.id.user_title);
		
		view. findViewById(R.id.user_center_about_layout)
				.setOnClickListener(this);
		view.findViewById(R.id.user_center_editinfo_layout)
				.setOnClickListener(this);
		view.findViewById(R.id.user_center_login_layout)
				.setOnClickListener(this);
		view. findViewById(R.id.user_center_scan_connect_layout)
				.setOnClickListener(this);
		view. findViewById(R.id.user_center_cloud_printer_layout)
				.setOnClickListener(this);		
		// These two rows get no listener here; they become clickable below only when the selected
		// printer is a cloud printer.
		View cloudPrintRecordLayout = view.findViewById(R.id.user_center_cloud_print_record_layout);		
		View cloudQrcodeUpdateLayout = view.findViewById(R.id.user_center_cloud_qrcode_update_layout);
		view. findViewById(R.id.user_center_product_support_layout)
		.setOnClickListener(this);
		view.findViewById(R.id.user_center_nearbyserver_layout).setOnClickListener(this);
		
		SavePreferences=getActivity().getSharedPreferences(NEW_FLAG_SHARED_PREFERENCE,Activity.MODE_PRIVATE);
		// A missing key reads as true, so on a first run all four badges are visible until their
		// rows are clicked.
		boolean sp_printer = SavePreferences.getBoolean(NEW_FLAG_CLOUD_PRINTER, true);
		boolean sp_history = SavePreferences.getBoolean(NEW_FLAG_JOB_HISTORY, true);
		boolean sp_qrcode = SavePreferences.getBoolean(NEW_FLAG_QRCODE_UPDATE, true);
		boolean sp_support = SavePreferences.getBoolean(NEW_FLAG_PRODUCT_SUPPORT, true);
		
		newIconPrinter=(ImageView)view.findViewById(R.id.new_icon_cloud_printer);
		if(sp_printer)
		{
			newIconPrinter.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE rather than GONE keeps the badge's space in the row, so hiding it does not
			// shift the row's text.
			newIconPrinter.setVisibility(View.INVISIBLE);
		}
		
		newIconHistory=(ImageView)view.findViewById(R.id.new_icon_job_history);
		if(sp_history)
		{
			newIconHistory.setVisibility(View.VISIBLE);
		}
		else
		{
			newIconHistory.setVisibility(View.INVISIBLE);
		}
		
		newIconQrcode=(ImageView)view.findViewById(R.id.new_icon_qrcode_update);
		if(sp_qrcode)
		{
			newIconQrcode.setVisibility(View.VISIBLE);
		}
		else
		{
			newIconQrcode.setVisibility(View.INVISIBLE);
		}
		
		newIconSupport=(ImageView)view.findViewById(R.id.new_icon_support);
		if(sp_support)
		{
			newIconSupport.setVisibility(View.VISIBLE);
		}
		else
		{
			newIconSupport.setVisibility(View.INVISIBLE);
		}
		
		PrintBean printer = SharePerUtils.getSelectedPrinter();
		// A null selection counts as non-cloud. The history and QR rows are then disabled and
		// their labels greyed, and with no click listener they never reach onClick.
		if(printer != null && printer.getIsCloud()) {
			cloudPrintRecordLayout.setOnClickListener(this);
			cloudQrcodeUpdateLayout.setOnClickListener(this);
		}
		else {
			cloudPrintRecordLayout.setEnabled(false);
			TextView text = ((TextView) view.findViewById(R.id.tv_user_center_cloud_print_record));
			text.setTextColor(Color.GRAY);
			cloudQrcodeUpdateLayout.setEnabled(false);
			text = ((TextView) view.findViewById(R.id.tv_user_center_cloud_qrcode_update));
			text.setTextColor(Color.GRAY);
		}



		// mLogIv and mProgressDialog must be set before setLoginText reads the icon and before any
		// click can use the dialog.
		mLogIv = (ImageView) view.findViewById(R.id.user_login_iv);
		mProgressDialog = new CloudProgressDialog(getActivity());
		setLoginText();
		mServiceHelper = new ConsumableBuyorRepairDialogHelper(getActivity(), 0);
		// Refreshes the stored user profile from the server; the reply updates only the
		// application's user and does not redraw this screen here.
		updateUserInfo();
	}

	@Override
	protected int getContentResId() {
		return R.layout.fragment_user_center;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void setLoginText() {
		// Returns early when detached, because onLoginChanged can be called by the application
		// while no activity is attached.
		if(getActivity() == null) {
			return;
		}
		UserInfo user = VOPApplication.getInst().getUserInfo();
		// Prefers the real name, then the mobile number. When a user exists but both are empty,
		// the text and icon are left as they were.
		if (user != null) {
			String name = user.realName;
			String mobile = user.mobile;
			if (!TextUtils.isEmpty(name)) {
				loginText.setText(name);
				mLogIv.setVisibility(View.INVISIBLE);
			} else if (!TextUtils.isEmpty(mobile)) {
				loginText.setText(mobile);
				mLogIv.setVisibility(View.INVISIBLE);
			}
		}
		else {
			loginText.setText(R.string.user_center_login);
			mLogIv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.user_center_editinfo_layout: {
				// Editing needs a logged-in user; otherwise only a toast is shown.
				if (!VOPApplication.getInst().isUserLogin()) {
					ToastUtils.showShort(getActivity(),
							R.string.user_login_first);
					return;
				}
				addFragment(AccountInfoFragment.class.getName(), null, true, true);
			}
				break;
			case R.id.user_center_about_layout: {
				// The about dialog is built on the first click and reused on later clicks.
				if (aboutDialog == null) {
					aboutDialog = new AboutVopDialog(getActivity());
				}
				aboutDialog.show();
			}
				break;
			case R.id.user_center_login_layout: {
				// A logged-in user gets no login screen; request code 0 has no case in
				// onActivityResult.
				if (VOPApplication.getInst().isUserLogin())
					return;
				Intent loginIntent = new Intent(getActivity(),
						LoginActivity.class);
				startActivityForResult(loginIntent, 0);
			}
				break;
			case R.id.user_center_scan_connect_layout: {
				Intent scanIntent=new Intent(getActivity(),ScanAndSetWifiActivity.class);
				startActivityForResult(scanIntent, REQ_SCAN_AND_SET_WIFI);
			}			
				break;
			case R.id.user_center_cloud_printer_layout: {
				// The badge and its stored flag are cleared only while the badge is visible, so
				// later clicks skip the preference write.
				if(newIconPrinter.getVisibility()==View.VISIBLE)
				{
					newIconPrinter.setVisibility(View.INVISIBLE);
					Editor editor=SavePreferences.edit();
					editor.putBoolean(NEW_FLAG_CLOUD_PRINTER, false);
					editor.commit();
				}
				Intent cloudScanIntent=new Intent(getActivity(),ScanAndSetWifiActivity.class);
				// The same scan activity as the row above is started, told apart only by this
				// extra and by the request code.
				cloudScanIntent.putExtra("KEY_ITEM", "Cloud Printer");
				startActivityForResult(cloudScanIntent, REQ_SCAN_CLOUD_PRINTER);
			}				
				break;
			case R.id.user_center_cloud_print_record_layout: {
				if(newIconHistory.getVisibility()==View.VISIBLE)
				{
					newIconHistory.setVisibility(View.INVISIBLE);
					Editor editor=SavePreferences.edit();
					editor.putBoolean(NEW_FLAG_JOB_HISTORY, false);
					editor.commit();
				}
				startActivity(new Intent(getActivity(), JobHistoryActivity.class));
			}
				break;
			case R.id.user_center_cloud_qrcode_update_layout: {
				if(newIconQrcode.getVisibility()==View.VISIBLE)
				{
					newIconQrcode.setVisibility(View.INVISIBLE);
					Editor editor=SavePreferences.edit();
					editor.putBoolean(NEW_FLAG_QRCODE_UPDATE, false);
					editor.commit();
				}
				// The refresh itself runs only after the user confirms in the dialog.
				showUpdateQrcodeConfirmDialog();
			}
				break;		
			case R.id.user_center_product_support_layout: {
				if(newIconSupport.getVisibility()==View.VISIBLE)
				{
					newIconSupport.setVisibility(View.INVISIBLE);
					Editor editor=SavePreferences.edit();
					editor.putBoolean(NEW_FLAG_PRODUCT_SUPPORT, false);
					editor.commit();
				}
				showSupportWebPageInBrowser();
			}
				break;
			case R.id.user_center_nearbyserver_layout:
				startShowServiceStations();
				break;
			default:
				break;
		}
	}

	/**
	 * Puts the fragment named by fragTag into the account_info container of the child fragment
	 * manager; fragTag is also its tag and back-stack name. A listener on the back stack hides the
	 * main list while any entry remains.
	 */
	private void addFragment(String fragTag, Bundle args,
			boolean isAddBackStack, boolean isReplace) {
		final FragmentManager fm = getChildFragmentManager();
		fm.addOnBackStackChangedListener(new OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// An empty back stack means the child fragment was popped, so the list and the
				// default title return; otherwise the title switches to the edit-info title.
				if(fm.getBackStackEntryCount() == 0)
				{
					mUserCenterLayout.setVisibility(View.VISIBLE);
					mUserTitle.setText(R.string.user_center);
				}
				else {
					mUserCenterLayout.setVisibility(View.GONE);
					mUserTitle.setText(R.string.user_center_editinfo);
				}

			}
		});
		FragmentTransaction ft = fm.beginTransaction();
		Fragment f = Fragment.instantiate(getActivity(), fragTag, args);
		ft.replace(R.id.account_info, f, fragTag);
		if (isAddBackStack) {
			ft.addToBackStack(fragTag);
		}
		// commitAllowingStateLoss lets the commit go through even after state is saved, and
		// executePendingTransactions applies it at once, before hideTabIconLayout runs.
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
		if (isReplace) {
			hideTabIconLayout();
		}
	}
	private void updateUserInfo() {
		// Does nothing when no user is logged in; the lookup is keyed by the stored mobile number.
		final UserInfo user = VOPApplication.getInst().getUserInfo();
		if (user == null) {
			return;
		}
		PrintWorksApis api = PrintWorksApis.getInstance(getActivity());
		api.getUserInfo(user.mobile, new OnUserResultListener() {
			@Override
			public void onUserResult(int retCode, String desc,
					UserInfo userInfo) {
				// Only retCode 0 counts as success; any other reply leaves the stored user
				// unchanged.
				if (retCode == 0) {
					VOPApplication.getInst().setUserInfo(userInfo);
				}
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the two scan requests are handled, and on success each backs out through the
		// hosting activity's onBackPressed. The cloud scan is matched on the literal result code
		// 131 instead of RESULT_OK.
		switch (requestCode) {
		case REQ_SCAN_AND_SET_WIFI:
			if(resultCode==Activity.RESULT_OK){
				Log.i("stuart", "on scan and set wifi result ok");
				getActivity().onBackPressed();
			}
			break;
		case REQ_SCAN_CLOUD_PRINTER:
			if(resultCode == 131) {
				Log.i("Annie", "on scan cloud printer qrcode ok");
				getActivity().onBackPressed();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onLoginChanged(boolean isLogin) {
		setLoginText();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate and also hands mServiceHelper back to the
		// application, so both removals must stay here.
		VOPApplication.getInst().removeOnLoginChangeListener(this);
		VOPApplication.getInst().removeCallBack(mServiceHelper);
	}

	/**
	 * Every reply closes the progress dialog before its type is checked. The code 3 matches the
	 * one passed to HttpGetThread in doUpdateQrcodeJob, and arg1 of -1 marks a failed request. The
	 * reply can come after the screen has closed, so its texts come from the application.
	 */
	private Handler updateCloudPrinterQrcodeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mProgressDialog.closeProgressDialog();
			switch(msg.what) {
				case 3:
					if(msg.arg1 == -1) {
						showMessage(VOPApplication.getInst().getString(R.string.cloud_update_qrcode_failed));
					}
					else {
						String respond = (String)msg.obj;
						String newCode = parseUpdateQrcodeRespond(respond);
						if(newCode == null) {
							showMessage(VOPApplication.getInst().getString(R.string.cloud_update_qrcode_failed));
						}
						else {
							replaceCurrentCloudPrinterQrcode(newCode);
							showMessage(VOPApplication.getInst().getString(R.string.cloud_update_qrcode_succeed));
						}
					}
					break;
			}
		}
	};

	/**
	 * Closes the progress dialog opened by startShowServiceStations when the helper posts what 10;
	 * other codes are ignored.
	 */
	private Handler serviceStationHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 10:
					mProgressDialog.closeProgressDialog();
					break;
				default:
			}
		}
	};

	/**
	 * Wraps the inner parser and turns any exception into null, so the handler treats a malformed
	 * reply the same as a failed status.
	 */
	private String parseUpdateQrcodeRespond(String jsonStr){
		if(jsonStr == null) {
			return null;
		}
		try {
			Log.i("Update Qrcode", jsonStr);
			String respond = parseUpdateQrcodeResondString(jsonStr);
			return respond;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Expects an outer object whose updateqrcodestr_resp field is itself a JSON string holding
	 * status and qrcodestr. For example
	 * {"updateqrcodestr_resp":"{\"status\":\"ok\",\"qrcodestr\":\"X\"}"} yields X. A status of
	 * failed, in any letter case, yields null. A missing field throws JSONException, which is
	 * caught and also gives null.
	 */
	private String parseUpdateQrcodeResondString(String respond) {
		if(respond == null) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(respond);
			String result = jsonObject.getString("updateqrcodestr_resp");
			if(result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					String status = obj.getString("status");
					if(status.equalsIgnoreCase("failed")) {
						return null;
					}
					else {
						String qrcode = obj.getString("qrcodestr");
						return qrcode;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The printer's IP field holds the cloud QR code, so the old value is kept before it is
	 * overwritten. It is the key for finding the entry in the saved list and in the singleton's
	 * list.
	 */
	private void replaceCurrentCloudPrinterQrcode(String newCode) {
		PrintBean currentPrinter = SharePerUtils.getSelectedPrinter();
		String currentQr = currentPrinter.getPrintIp();
		currentPrinter.setPrintIp(newCode);
		SavingPrinterBean currentSaving = new SavingPrinterBean(newCode, currentPrinter.getPrintName(),
				currentPrinter.getCloudBaseUrl(), true, currentPrinter.getMakeModel());
		List<SavingPrinterBean> list = replaceSavingPrinter(currentSaving, currentQr);
		//save to sp
		SharePerUtils.removePrinterListFromSP();
		SharePerUtils.savePrinterListToSP(list);
		SharePerUtils.saveSelectedPrinter(currentPrinter);

		//save to ABCPrinter mInstance
		ABCPrinter.getInst().setCurrentPrinter(currentPrinter);
		ABCPrinter.getInst().replacePrinterInCurrentList(currentQr, currentPrinter);
	}

	/**
	 * Replaces only the first entry whose ip_id equals oldIp; when none matches, the list comes
	 * back unchanged and the new bean is not added.
	 */
	private List<SavingPrinterBean> replaceSavingPrinter(SavingPrinterBean bean,String oldIp){
		List<SavingPrinterBean> beans = SharePerUtils.getPrinterListFromSP();
		for(int i=0;i<beans.size();i++){
			SavingPrinterBean tempBean = beans.get(i);
			if(tempBean.ip_id.equals(oldIp)){
				beans.set(i, bean);
				break;
			}
		}
		return beans;
	}

	private void showMessage(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void startShowServiceStations(){
		// The dialog stays up until the helper posts what 10 to serviceStationHandler.
		mProgressDialog.showProgressDialog(getString(R.string.user_center_nearbyserver), getString(R.string.load_prom_text));
		mServiceHelper.startServiceStationLocation(serviceStationHandler);
	}

	private void showUpdateQrcodeConfirmDialog() {
		AlertVopDialog dialog = new AlertVopDialog.Builder(getActivity())
				.setContent(R.string.cloud_update_qrcode_confirm_msg).build();
		dialog.setTitle(R.string.prompt);
		dialog.setNegativeListener(R.string.no, null);
		dialog.setPositiveListener(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doUpdateQrcodeJob();
			}
		});
		dialog.show();
	}

	private void doUpdateQrcodeJob() {
		PrintBean currentPrinter = SharePerUtils.getSelectedPrinter();
		// Re-checks the selection because it may have changed since initView enabled the row.
		if(currentPrinter == null || !currentPrinter.getIsCloud()) {
			ToastUtils.showShort(getActivity(), R.string.current_printer_not_cloud);
			return;
		}

		// A showing dialog means a refresh or station lookup is already running, so a second
		// confirm starts no parallel request.
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			return;
		}

		mProgressDialog.showProgressDialog(getString(R.string.cloud_qrcode_update), getString(R.string.cloud_qrcode_updating));

		String qrcode = currentPrinter.getPrintIp();
		String baseUrl = currentPrinter.getCloudBaseUrl();
		// For a base URL B and code Q the request is B/updateqrcodestr?id=Q&refresh=1.
		String url = baseUrl + "/updateqrcodestr?id=" + qrcode + "&refresh=1";
		new HttpGetThread(url, updateCloudPrinterQrcodeHandler, 3).start();
	}

	private void showSupportWebPageInBrowser() {
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		String supportUrl = "http://support.example/home_abc.aspx?id=";
		// The device's mobile code from CrmUtils is appended as the value of the id query
		// parameter.
		supportUrl += CrmUtils.getMobileCode(getActivity());
		intent.putExtra("VOP_BROWSER_URL", supportUrl);
		getActivity().startActivity(intent);
	}

}
