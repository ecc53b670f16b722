/*
 * Reports app launches, finished print jobs and printer details to a remote service, and reads or
 * updates the user's account and avatar. Each public method builds a request object, fills its
 * fields and passes it to the shared RequestManager; an anonymous listener then turns the reply
 * into a result code for the caller's listener. Launch and print reports are saved to the local
 * database when no network is available or the request errors; printer details are saved when
 * their request errors. executeRemainRequest later resends every saved row and deletes a row only
 * when its resend reports success. Printer syncs wait for one location fix so the coordinates
 * travel with the printer.
 */
package com.lenovo.printworks.apis;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lenovo.printworks.bean.AppOpen;
import com.lenovo.printworks.bean.AppPrint;
import com.lenovo.printworks.bean.PrinterInfo;
import com.lenovo.printworks.bean.UserInfo;
import com.lenovo.printworks.netbase.BaseRequest;
import com.lenovo.printworks.netbase.RequestManager;
import com.lenovo.printworks.netbase.crm.AppOpenRequest;
import com.lenovo.printworks.netbase.crm.AppPrintRequest;
import com.lenovo.printworks.netbase.crm.GetUserInfoRequest;
import com.lenovo.printworks.netbase.crm.PrinterInfoRequest;
import com.lenovo.printworks.netbase.crm.UploadUserAvatarRequest;
import com.lenovo.printworks.netbase.crm.UploadUserInfoRequest;
import com.lenovo.printworks.utils.CrmUtils;
import com.lenovo.printworks.utils.Utils;
import com.lenovo.vop.VOPApplication;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

class CrmManager {
    private static final String TAG = "CrmManager";
    /**
     * Shared with executeRemainRequest: the AppOpen, AppPrint and PrinterInfo tables written here
     * form the queue of reports waiting to be resent.
     */
    DbUtils dbUtils;
    Context context;
    
    CrmManager(Context context, DbUtils dbUtils) {
	this.context = context;
	this.dbUtils = dbUtils;
    }
    
    /**
     * App打开的上报服务<br>
     * 本地化网络服务
     * @param phoneNum 手机号
     * @param listener
     */
    public void appOpen(final String phoneNum,
	    final OnCrmResultListener listener) {
	// The callback is created before phoneNumber and appVersion are set. It only runs after
	// sendRequest, and by then the fields below are filled.
	final AppOpenRequest request = new AppOpenRequest(
		context, new AppOpenRequest.OnAppOpenResultListener() {
	    
	    @Override
	    public void onRequestError(BaseRequest request) {
		// The caller hears of the network error before the report is stored, so it is told even if
		// the save below throws. A failed save is only printed, and the report is lost.
		if (listener != null) {
		    listener.onCrmResult(
			    OnCrmResultListener.REQ_ERR_NETWORK,
			    request.errorString);
		}
		//失败时，需要将信息持久化到sqlite db
		try {
		    // The cast assumes the error callback gets back the same AppOpenRequest that was sent.
		    // The stored row takes its two fields from that request.
		    AppOpenRequest tmpRequest = (AppOpenRequest) request;
		    AppOpen appOpen = new AppOpen();
		    appOpen.phoneNumber = tmpRequest.phoneNumber;
		    appOpen.appVersion = tmpRequest.appVersion;
		    dbUtils.save(appOpen);
		} catch (DbException e) {
		    e.printStackTrace();
		}
	    }
	    
	    @Override
	    public void onAppOpenResult(AppOpenRequest request) {
		if (listener != null) {
		    // A reply with success true maps to REQ_OK. Any other reply maps to REQ_ERR_OTHER with
		    // the server's message. A rejected report is not stored, so only transport errors are
		    // queued for resending.
		    if (request.resp.success)
			    listener.onCrmResult(
				    OnCrmResultListener.REQ_OK, request.errorString);
		    else
		    listener.onCrmResult(OnCrmResultListener.REQ_ERR_OTHER,
			    request.resp.message);
		}
	    }
	});
	request.phoneNumber = phoneNum;
	request.appVersion = CrmUtils.getCurrentVersion(context);

	// Without a network the report goes straight to the database and the listener is never called,
	// so callers get no result in this case.
	if (!Utils.isNetworkAvaliable(context)) {
	    try {
		AppOpen appOpen = new AppOpen();
		appOpen.phoneNumber = request.phoneNumber;
		appOpen.appVersion = request.appVersion;
		dbUtils.save(appOpen);
	    } catch (DbException e) {
		e.printStackTrace();
	    }
	} else {
	    RequestManager.getInstance().sendRequest(request);
	}
    }
    
    /**
     * 打印结束时的服务上报
     * @param phoneNumber 手机号
     * @param printDocType 打印的文档类型
     * @param printerModel 打印机的属性组成string型
     * @param printerName 打印机名称
     * @param printerType 打印机的类型: USB,...
     * @param printPages 打印页数
     * @param copies 文档的打印份数
     * @param isSuccess 是否成功
     * @param reason 数字
     * @param listener
     */
    public void appPrint(final String phoneNumber, final String printDocType,
	    final String printerModel, final String printerName,
	    final String printerType, final int printPages, final int copies,
	    final boolean isSuccess, final String reason,
	    final OnCrmResultListener listener) {
	// Same flow as appOpen: send when online, and store when offline or on a network error. The
	// ten report fields are set below before sending.
	final AppPrintRequest request = new AppPrintRequest(
		context, new AppPrintRequest.OnAppPrintResultListener() {
	    
	    @Override
	    public void onRequestError(BaseRequest request) {
		if (listener != null) {
		    listener.onCrmResult(OnCrmResultListener.REQ_ERR_NETWORK, 
			    request.errorString);
		}
		//失败时，需要将信息持久化到sqlite db
		try {
		    // Rebuilds the row from the request that failed, through getAppPrint, so the stored
		    // row matches what was sent.
		    AppPrintRequest tmpRequest = (AppPrintRequest) request;
		    dbUtils.save(getAppPrint(tmpRequest));
		} catch (DbException e) {
		    e.printStackTrace();
		}
	    }
	    
	    @Override
	    public void onAppPrintResult(AppPrintRequest request) {
		// The server's success flag chooses the code. On failure the server's message replaces
		// errorString, and nothing is saved.
		if (request.resp.success) {
		    if (listener != null)
			    listener.onCrmResult(OnCrmResultListener.REQ_OK, 
				    request.errorString);
		} else {
		    if (listener != null)
			    listener.onCrmResult(OnCrmResultListener.REQ_ERR_OTHER, 
				    request.resp.message);
		}
	    }
	});
	request.appVersion = CrmUtils.getCurrentVersion(context);
	request.copies = copies;
	request.isSuccess = isSuccess;
	request.phoneNumber = phoneNumber;
	request.printDocType = printDocType;
	request.printerModel = printerModel;
	request.printerName = printerName;
	request.printerType = printerType;
	request.printPages = printPages;
	request.reason = reason;
	
	// Offline reports are stored at once and, as in appOpen, no listener call is made.
	if (!Utils.isNetworkAvaliable(context)) {
	    try {
		dbUtils.save(getAppPrint(request));
	    } catch (DbException e) {
		e.printStackTrace();
	    }
	} else {
	    RequestManager.getInstance().sendRequest(request);
	}
    }
    
    /**
     * Copies the ten report fields from a request into a new AppPrint row. executeAppPrint does
     * the reverse, so a field added to the request has to be added in both copies to survive a
     * resend.
     */
    private AppPrint getAppPrint(AppPrintRequest request) {
	AppPrint appPrint = new AppPrint();
	appPrint.appVersion = request.appVersion;
	appPrint.copies = request.copies;
	appPrint.isSuccess = request.isSuccess;
	appPrint.phoneNumber = request.phoneNumber;
	appPrint.printDocType = request.printDocType;
	appPrint.printerModel = request.printerModel;
	appPrint.printerName = request.printerName;
	appPrint.printerType = request.printerType;
	appPrint.printPages = request.printPages;
	appPrint.reason = request.reason;
	return appPrint;
    }
    
    /**
     * 获取用户账号信息
     * @param phoneNum
     * @param listener
     */
    public void getUserInfo(final String phoneNum, 
	    final OnUserResultListener listener) {
	// TextUtils.isEmpty treats null and "" alike. Either one returns REQ_ERR_PHONENUM with an
	// empty message and no user, and no request is sent.
	if(TextUtils.isEmpty(phoneNum)) {
	    if(listener != null) {
		listener.onUserResult(
			OnCrmResultListener.REQ_ERR_PHONENUM, "", null);
	    }
	    return;
	}
	// Unlike the report methods, there is no network check and nothing is stored: an offline call
	// ends in onRequestError with REQ_ERR_NETWORK.
	GetUserInfoRequest request = new GetUserInfoRequest(
		new GetUserInfoRequest.OnGetUserInfoResultListener() {
	    
	    @Override
	    public void onRequestError(BaseRequest request) {
		if(listener != null) {
		    listener.onUserResult(OnCrmResultListener.REQ_ERR_NETWORK, 
			    request.errorString, null);
		}
	    }
	    
	    @Override
	    public void onGetUserInfoResult(GetUserInfoRequest request) {
		// Only a successful reply passes the user from the response; every other path hands null.
		if(request.resp.success) {
		    if(listener != null)
			    listener.onUserResult(
				    OnCrmResultListener.REQ_OK, 
				    request.errorString, request.resp.user);
		} else {
		    if(listener != null)
			    listener.onUserResult(OnCrmResultListener.REQ_ERR_OTHER, 
					request.resp.message, null);
		}
	    }
	});
	request.phoneNumber = phoneNum;
	RequestManager.getInstance().sendRequest(request);
    }
    
    /**
     * 设置/修改服务器端用户账号信息
     * @param user
     */
    public void updateUserInfo(final UserInfo user, 
	    final OnUserResultListener listener) {
	// A null user reports the same code as a missing phone number. user.mobile itself is not
	// checked before sending.
	if(user == null) {
	    if(listener != null)
		    listener.onUserResult(OnCrmResultListener.REQ_ERR_PHONENUM, "", null);
	    return;
	}
	UploadUserInfoRequest request = new UploadUserInfoRequest(
		context, new UploadUserInfoRequest.OnUploadUserInfoListener() {
	    
	    @Override
	    public void onUploadUserSuccess(UploadUserInfoRequest request) {
		if(request.resp.success) {
		    // On success the listener gets back the caller's own user object, not data from the
		    // reply.
		    if(listener != null)
			    listener.onUserResult(OnCrmResultListener.REQ_OK, 
				    request.errorString, user);
		} else {
		    if(listener != null)
			    listener.onUserResult(OnCrmResultListener.REQ_ERR_OTHER, 
				    request.resp.message, null);
		}
	    }
	    
	    @Override
	    public void onRequestError(BaseRequest request) {
		if(listener != null)
		    listener.onUserResult(OnCrmResultListener.REQ_ERR_NETWORK, 
			    request.errorString, null);
	    }
	});
	// Copies the account fields from UserInfo onto the request and adds the current app version.
	request.addr = user.address;
	request.phoneNumber = user.mobile;
	request.appVersion = CrmUtils.getCurrentVersion(context);
	request.BirthDate = user.birthDate;
	request.email = user.email;
	request.nickName = user.nickName;
	request.realName = user.realName;
	request.Sex = user.sex;
	RequestManager.getInstance().sendRequest(request);
    }
    
    /**
     * 设置/修改服务器端用户图像
     * @param phoneNum
     * @param userAvatar 图像数据
     */
    public void updateUserPicture(final String phoneNum, 
	    final Bitmap userAvatar, final OnUserResultListener listener) {
	// An empty or null phone number returns REQ_ERR_PHONENUM without sending.
	if(TextUtils.isEmpty(phoneNum)) {
	    if(listener != null) 
		    listener.onUserResult(OnCrmResultListener.REQ_ERR_PHONENUM, "", null);
	    return;
	}
	UploadUserAvatarRequest request = new UploadUserAvatarRequest(
		context, new UploadUserAvatarRequest.OnUploadUserAvatarResult() {
	    
	    @Override
	    public void onUploadUserAvatarResult(UploadUserAvatarRequest request) {
		// On success a fresh UserInfo is built with only userPic set, from the avatar URL in the
		// reply; its other fields stay at their defaults.
		if(request.resp.success) {
		    if(listener != null) {
			UserInfo user = new UserInfo();
			user.userPic = request.resp.avatarUrl;
			listener.onUserResult(OnCrmResultListener.REQ_OK, "", user);
		    }
		} else {
		    if(listener != null)
			    listener.onUserResult(OnCrmResultListener.REQ_ERR_OTHER, 
				    request.resp.message, null);
		}
	    }
	    
	    @Override
	    public void onRequestError(BaseRequest request) {
		if(listener != null) 
		    listener.onUserResult(OnCrmResultListener.REQ_ERR_NETWORK, 
			    request.errorString, null);
	    }
	});
	// The file type sent is always "png", and the Bitmap is handed over as given.
	request.fileType = "png";
	request.phoneNumber = phoneNum;
	request.userAvatar = userAvatar;
	RequestManager.getInstance().sendRequest(request);
    }
    
    /**
     * 同步printer相关信息
     * @param printer
     */
    public void syncPrinterInfo(final PrinterInfo printer,
	    final OnCrmResultListener resultListener) {
	Log.d(TAG, "syncPrinterInfo PrinterInfo");
	
	/*
	 * 1. 去定位，获取经纬度
	 * 2. 定位成功时，上报服务器数据
	 * 3. 数据包括printer info， 经纬度， 用户手机号等数据
	 * 4. 失败时，需要将数据存储到本地数据库，延时上报
	 */
	startLocation(new BDLocationListener() {
	    
	    @Override
	    public void onReceiveLocation(BDLocation locat) {
		// Runs once the location client answers, so nothing is sent before a fix arrives. The
		// caller's printer object is changed here and is the same object saved on error.
		PrinterInfoRequest request = new PrinterInfoRequest(
			context, new PrinterInfoRequest.OnPrinterInfoRequestListener() {
			    
			    @Override
			    public void onSuccess() {
				if(resultListener != null)
				    resultListener.onCrmResult(OnCrmResultListener.REQ_OK, 
					    "");
			    }
			    
			    @Override
			    public void onRequestError(BaseRequest request) {
				// The caller is told first. Then the printer, carrying any coordinates set below,
				// is saved for executeSyncPrinter to resend.
				if(resultListener != null)
				resultListener.onCrmResult(
					OnCrmResultListener.REQ_ERR_NETWORK, request.errorString);
				try {
				    dbUtils.save(printer);
				} catch (DbException e) {
				    e.printStackTrace();
				}
			    }
			});
		// The phone number comes from the app's current user at send time, or is null when there
		// is no user.
		UserInfo userInfo = VOPApplication.getInst().getUserInfo();
		request.appVersion = CrmUtils.getCurrentVersion(context);
		request.phoneNumber = (userInfo != null) ? userInfo.mobile : null;
		// A null location leaves the coordinates unset. Otherwise they go onto both the request
		// and the printer, so a stored row keeps them for the resend.
		if(locat != null) {
		    Log.d(TAG, "syncPrinterInfo onReceiveLocation locat == " + 
	    locat.getLatitude() + ", " + locat.getLongitude());
		    request.latitude = locat.getLatitude();
		    request.longitude = locat.getLongitude();
		    printer.latitude = locat.getLatitude();
		    printer.longitude = locat.getLongitude();
		}
		request.printers.add(printer);
		Log.i("Tod", "PrinterInfoRequest : " + request.toString());
		RequestManager.getInstance().sendRequest(request);
	    }
	});
    }
    
    /**
     * Starts a location client that forwards the first fix to listener, then unregisters its own
     * callback and stops the client.
     */
    private void startLocation(final BDLocationListener listener) {
	final LocationClient mLocationClient = new LocationClient(VOPApplication.getInst());
	LocationClientOption option = new LocationClientOption();
	option.setOpenGps(true);
	option.setCoorType("bd09ll");
	option.setAddrType("all");
	// Fixes repeat every 999 ms while the client runs. Unregistering in the callback below is what
	// holds listener to one location.
	option.setScanSpan(999);// 设置发起定位请求的间隔时间为999ms
	mLocationClient.setLocOption(option);
	mLocationClient.registerLocationListener(new BDLocationListener() {
	    
	    @Override
	    public void onReceiveLocation(BDLocation location) {
		if(listener != null) 
		    listener.onReceiveLocation(location);
		// Unregister and stop come after forwarding, so listener runs before the client shuts
		// down. If no fix ever arrives, listener is never called and the client keeps running.
		mLocationClient.unRegisterLocationListener(this);
		mLocationClient.stop();
	    }
	});
	mLocationClient.start();
    }
    
    /**
     * Does nothing without a network. Otherwise it reads every stored print report, launch report
     * and printer and sends one request per row. A row is deleted only from its request's success
     * callback, so a failed resend leaves it for the next call.
     */
    public void executeRemainRequest() {
	Log.d(TAG, "executeRemainRequest()");
	
	if(!Utils.isNetworkAvaliable(context)) {
	    return;
	}
	/*
	 * 1. 读取本地数据库，并逐个上报
	 */
	try {
	    // Each table is read in its own try block, so a read error on one table does not stop the
	    // other two.
	    List<AppPrint> appPrints = dbUtils.findAll(Selector.from(
		    AppPrint.class));
	    Log.d(TAG, "app print db size = " + (appPrints == null ? 0 : 
		appPrints.size()));
	    if(appPrints != null && appPrints.size() > 0) {
		for(AppPrint appPrint : appPrints) {
		    executeAppPrint(appPrint);
		}
	    }
	} catch (DbException e) {
	    e.printStackTrace();
	}
	
	//app open
	try {
	    List<AppOpen> appOpens = dbUtils.findAll(Selector.from(
		    AppOpen.class));
	    Log.d(TAG, "app open db size = " + (appOpens == null ? 0 : 
		appOpens.size()));
	    if(appOpens != null && appOpens.size() > 0) {
		for(AppOpen appOpen : appOpens) {
		    executeAppOpen(appOpen);
		}
	    }
	} catch (DbException e) {
	    e.printStackTrace();
	}
	
	//printer sync
	try {
	    List<PrinterInfo> printers = dbUtils.findAll(Selector.from(
		    PrinterInfo.class));
	    Log.d(TAG, "sync printer db size = " + (printers == null ? 0 : 
		printers.size()));
	    if(printers != null && printers.size() > 0) {
		for(PrinterInfo printerInfo : printers) {
		    executeSyncPrinter(printerInfo);
		}
	    }
	} catch (DbException e) {
	    e.printStackTrace();
	}
    }
    
    /**
     * Resends a stored print report with the values it had when saved, including the old app
     * version. Errors are only logged, and the row stays.
     */
    private void executeAppPrint(final AppPrint appPrint) {
	AppPrintRequest request = new AppPrintRequest(context, new AppPrintRequest.OnAppPrintResultListener() {
	    
	    @Override
	    public void onRequestError(BaseRequest request) {
		Log.d(TAG, "executeAppPrint onRequestError ");
	    }
	    
	    @Override
	    public void onAppPrintResult(AppPrintRequest request) {
		Log.d(TAG, "executeAppPrint onAppPrintResult = " + request.resp.success);
		if(request.resp.success) {
		    try {
			// Deletes by the row's stored id. A reply with success false keeps the row too, so it
			// is sent again next time.
			dbUtils.deleteById(appPrint.getClass(), appPrint.id);
		    } catch (DbException e) {
			e.printStackTrace();
		    }
		}
	    }
	});
	request.appVersion = appPrint.appVersion;
	request.copies = appPrint.copies;
	request.isSuccess = appPrint.isSuccess;
	request.phoneNumber = appPrint.phoneNumber;
	request.printDocType = appPrint.printDocType;
	request.printerModel = appPrint.printerModel;
	request.printerName = appPrint.printerName;
	request.printerType = appPrint.printerType;
	request.printPages = appPrint.printPages;
	request.reason = appPrint.reason;
	RequestManager.getInstance().sendRequest(request);
    }
    
    /**
     * Resends a stored launch report; the row is removed only on a successful reply.
     */
    private void executeAppOpen(final AppOpen appOpen) {
	AppOpenRequest request = new AppOpenRequest(context, new AppOpenRequest.OnAppOpenResultListener() {
	    
	    @Override
	    public void onRequestError(BaseRequest request) {
		Log.d(TAG, "executeAppOpen onRequestError ");
	    }
	    
	    @Override
	    public void onAppOpenResult(AppOpenRequest request) {
		Log.d(TAG, "executeAppOpen onAppOpenResult = " + request.resp.success);
		//成功时，需要将信息从sqlite db中删除
		if(request.resp.success) {
		    try {
			dbUtils.deleteById(appOpen.getClass(), appOpen.id);
		    } catch (DbException e) {
			e.printStackTrace();
		    }
		}
	    }
	});
	request.phoneNumber = appOpen.phoneNumber;
	request.appVersion = appOpen.appVersion;
	RequestManager.getInstance().sendRequest(request);
    }
    
    /**
     * Resends a stored printer. The phone number and app version are taken now rather than from
     * the row, while the coordinates come from the row.
     */
    private void executeSyncPrinter(final PrinterInfo printer) {
	//重新发起上报printer信息到服务器端
	PrinterInfoRequest request = new PrinterInfoRequest(context, new PrinterInfoRequest.OnPrinterInfoRequestListener() {
	    
	    @Override
	    public void onSuccess() {
		//如果成功，删除在db中的数据
		try {
		    // The row is deleted by id only in onSuccess; an error leaves it for the next
		    // executeRemainRequest.
		    dbUtils.deleteById(PrinterInfo.class, printer.id);
		} catch (DbException e) {
		    e.printStackTrace();
		}
	    }
	    
	    @Override
	    public void onRequestError(BaseRequest request) {
		
	    }
	});
	UserInfo userInfo = VOPApplication.getInst().getUserInfo();
	request.appVersion = CrmUtils.getCurrentVersion(context);
	request.phoneNumber = (userInfo != null) ? userInfo.mobile : null;
	request.latitude = printer.latitude;
	request.longitude = printer.longitude;
	request.printers.add(printer);
	RequestManager.getInstance().sendRequest(request);
    }
}
