/*
 * Acts as the single entry point. It owns one DbUtils database and three managers, and forwards
 * each request method to one of them. Construction opens the O2O_DB database and gives the same
 * handle to both the O2O and CRM managers. It then registers a connectivity receiver, and every
 * connectivity broadcast asks the CRM manager to run its remaining requests. Callers reach the
 * object only through getInstance, and results come back through the listener passed to each call.
 */
package com.lenovo.printworks.apis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.util.Log;

import com.lenovo.printworks.bean.Merchant;
import com.lenovo.printworks.bean.PrinterInfo;
import com.lenovo.printworks.bean.Server;
import com.lenovo.printworks.bean.UserInfo;
import com.lidroid.xutils.DbUtils;

public class PrintWorksApis{
	private static PrintWorksApis mInstance;
	
	private static final String DB_NAME = "O2O_DB";
    private static final int DB_VERSION = 3;
    /**
     * This database handle is shared by mO2OMgr and crmManager, so both work in the same database
     * file.
     */
    DbUtils mDbUtils;
	private PNCfMgr mCfMgr;
	private O2OMgr mO2OMgr;
	private CrmManager crmManager;
	
	
	public static final String TYPE_PDF = "pdf文档";
	public static final String TYPE_JPEG = "jpeg图片";
    public static final String TYPE_PNG = "png图片";

	
	/**
	 * Registered in the constructor for CONNECTIVITY_ACTION. Each network change retries the CRM
	 * requests still outstanding.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("dev", "onReceive action = " + intent.getAction());
            crmManager.executeRemainRequest();
        }
    };
    
	/**
	 * Order matters here: crmManager must exist before registerReceiver, because a broadcast can
	 * call onReceive as soon as the receiver is registered.
	 */
	private PrintWorksApis(Context context){
		mDbUtils = DbUtils.create(context, DB_NAME, DB_VERSION, null);
        // Transactions are enabled on the handle that both managers share.
        mDbUtils.configAllowTransaction(true);
        mDbUtils.configDebug(false);
		
		mCfMgr = new PNCfMgr();
		mO2OMgr = new O2OMgr(context,mDbUtils);
		crmManager = new CrmManager(context, mDbUtils);
		IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        
        context.registerReceiver(receiver, filter);
	}
	/**
	 * The method is synchronized, so concurrent first calls create only one instance. After the
	 * first call, the context argument is ignored.
	 */
	public synchronized static PrintWorksApis getInstance(Context context){
		if(null == mInstance){
			// The application context is stored, so the long-lived singleton and its receiver do
			// not hold on to an Activity.
			mInstance = new PrintWorksApis(context.getApplicationContext());
		}
		return mInstance;
	}
	
	/**
	 * Sending and verifying a code are delegated unchanged to PNCfMgr, which keeps no state.
	 */
	public void reqAuthCode(String phoneNumber,OnPNCfResultListener listener){
		mCfMgr.reqAuthCode(phoneNumber,listener);
	}
	
	public void vfAuthCode(String phoneNumber,String authCode,OnPNCfResultListener listener){
		mCfMgr.vfAuthCode(phoneNumber, authCode, listener);
	}
	
	/**
	 * 获取商家列表
	 * @param longitude 经度
	 * @param latitude 纬度
	 * @param page 页码
	 * @param count 每页数量
	 * 
	 */
	public void reqMerchantList(double longitude,double latitude,int page, int count,OnO2OResultListener<Merchant> lisener){
		// Paging and location are passed straight to O2OMgr. The spelling of lisener is only the
		// parameter name.
		mO2OMgr.reqMerchantList(longitude,latitude,page,count, lisener);
	}
	
	/**
	 * 获取服务点列表
	 * @param longitude 经度
	 * @param latitude 纬度
	 * @param page 页码
	 * @param count 每页数量
	 * 
	 */
	public void reqServerList(double longitude,double latitude,int page,int count , OnO2OResultListener<Server> listener){
		mO2OMgr.reqServerList(longitude,latitude,page,count, listener);
	}
    
    /**
     * CRM reporting calls are delegated unchanged to the manager whose remaining requests the
     * connectivity receiver replays.
     */
    public void appOpen(String phoneNumber,OnCrmResultListener listener){
        crmManager.appOpen(phoneNumber, listener);
    }
    
    public void appPrint(String phoneNumber,String printDocType ,String printerModel,String printerName,String printerType,int printPages,int copies,boolean isSuccess,String reason,OnCrmResultListener listener){
    	crmManager.appPrint(phoneNumber, printDocType, printerModel, printerName, printerType, printPages, copies, isSuccess, reason, listener);
    }
    
    public void getUserInfo(String phoneNumber,OnUserResultListener listener){
        crmManager.getUserInfo(phoneNumber, listener);
    }
    
    public void updateUserInfo(UserInfo userInfo,OnUserResultListener listener){
        crmManager.updateUserInfo(userInfo, listener);
    }
    
    public void updateUserPicture(String phoneNumber,Bitmap bitmap,OnUserResultListener listener){
        crmManager.updateUserPicture(phoneNumber,bitmap, listener);
    }
    
    /**
     * The caller passes separate values, which are wrapped into a PrinterInfo. longitude, latitude
     * and id are left at their defaults of 0.
     */
    public void syncPrinterInfo(String printerModel,String printerId,String tonerId,int inklevel,int totalPrint,OnCrmResultListener listener){
        PrinterInfo printerInfo = new PrinterInfo();
        printerInfo.inklevel = inklevel;
        printerInfo.printerId = printerId;
        printerInfo.printerModel = printerModel;
        printerInfo.tonerId = tonerId;
        printerInfo.totalPrint = totalPrint;
        // The log shows only the five fields that convertToJsonObject writes.
        Log.d("dev", "printerInfo ==" +printerInfo.convertToJsonObject().toString());
        crmManager.syncPrinterInfo(printerInfo, listener);
    }
}
