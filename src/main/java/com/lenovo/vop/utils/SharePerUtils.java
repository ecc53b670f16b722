/*
 * Persists app settings in Android SharedPreferences across four stores: a file-path store, a
 * general store reached through getSp, the application's default store, and a store that holds
 * only the UUID. Paths, print mode, flags and account strings go through raw typed getters and
 * setters. The selected printer, custom paper list and last job info are stored as objects through
 * PreferenceUtils, and the saved printer list is kept as a Gson JSON string. Writes made here
 * directly on an Editor call commit, which writes synchronously and blocks the calling thread
 * until it is done.
 */
package com.lenovo.vop.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.welberel.sdk.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lenovo.vop.VOPApplication;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.bean.SavingPrinterBean;
import com.lenovo.vop.bean.UserDefinePager;
import com.lenovo.vop.cloud.LastJobInfo;

import java.util.ArrayList;
import java.util.List;

public class SharePerUtils {
	public static final String SP_NAME = "com.lenovo.vop.sharedpreference";
	public static final String KEY_SP_PRINTER_LIST = "key_sp_printer_list";
	public static final String KEY_CURRENT_PRINTER = "key_current_printer";
	public static final String KEY_USER_DEFINE_PAGERS = "key_user_define_pagers";
	public static final String KEY_PICK_FILE_PATH = "key_pick_file_path";
	public static final String KEY_PRINT_FILE_MODE = "key_print_file_mode";
	public static final String KEY_PRINT_ITEN_NEW = "key_print_item_new";
    public static final String KEY_LAST_JOB_INFO = "key_last_job_info";
    public static final String KEY_CURRENT_PRINTER_IP = "key_current_printer_ip";
	
	/**
	 * Name of the preferences file shared by the print-file path and the last picked path.
	 */
	private static final String CONFILE_FILE_PATH = "printShareFilepath";
	private static final String KEY_PATH = "share-path";

	/**
	 * Backing file for getSp, shared by every generic Save/get/clear helper, the print mode, the
	 * print-item flag and the account helpers, so an equal key used through any of them addresses
	 * the same entry.
	 */
	private static final String PHOTO_PATH_SPNAME = "com.lenovo.vop.SharePerUtils";
	
	private static final String KEY_UUID = "key_uuid";
	
	// save print file path
	public static void setPrintFilePath(Context ctx,String filepath){
		SharedPreferences mSharePerferences = ctx.getSharedPreferences(CONFILE_FILE_PATH,0);
		Editor mEditor = mSharePerferences.edit();
		mEditor.putString(KEY_PATH, filepath);
		mEditor.commit();
	}
    
	// get print file path
	public static String  getPrintFilePath(Context ctx){
		if(ctx == null){
			return null;
		}
		
		SharedPreferences mSharePerferences  = ctx.getSharedPreferences(CONFILE_FILE_PATH, 0);
		return mSharePerferences.getString(KEY_PATH,null);
	}
	
	/**
	 * clear() empties the whole path file, so the last picked path under KEY_PICK_FILE_PATH is
	 * erased as well, not only KEY_PATH.
	 */
	public static void removePrintFilePath(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(CONFILE_FILE_PATH, 0);
		sp.edit().clear().commit();
	}
	
	public static void setLastPickFilePath(Context ctx, String filePath){
		SharedPreferences sp = ctx.getSharedPreferences(CONFILE_FILE_PATH,0);
		Editor editor = sp.edit();
		editor.putString(KEY_PICK_FILE_PATH, filePath);
		editor.commit();
	}
	
	public static String getLastPickFilePath(Context ctx){
		SharedPreferences sp  = ctx.getSharedPreferences(CONFILE_FILE_PATH, 0);
		return sp.getString(KEY_PICK_FILE_PATH,null);
	}
	
	/**
	 * Stored in the default store rather than the getSp file, so clearing keys through the generic
	 * helpers leaves the selected printer untouched.
	 */
	public static void saveSelectedPrinter(PrintBean bean) {
		PreferenceUtils.putObject(VOPApplication.getDefaultSp(), KEY_CURRENT_PRINTER, bean);
	}
	
	/**
	 * Kept under its own key apart from the PrintBean saved by saveSelectedPrinter; neither setter
	 * updates the other.
	 */
	public static void saveSelectedPrinterIp(String printerIp) {
	    SharedPreferences sp = VOPApplication.getDefaultSp();
	    Editor editor = sp.edit();
	    editor.putString(KEY_CURRENT_PRINTER_IP, printerIp);
	    editor.commit();
    }

	/**
	 * Passes null as the default; the cast assumes that whatever was saved under
	 * KEY_CURRENT_PRINTER is a PrintBean.
	 */
	public static PrintBean getSelectedPrinter() {
		Object obj = PreferenceUtils.getObject(VOPApplication.getDefaultSp(), KEY_CURRENT_PRINTER, null);
		return (PrintBean) obj;
	}
	
	public static void clearSelectedPrinter() {
		PreferenceUtils.clearObject(VOPApplication.getDefaultSp(), KEY_CURRENT_PRINTER);
	}
	
	public static void saveUserDefinePager(List<UserDefinePager> pagers) {
		PreferenceUtils.putObject(VOPApplication.getDefaultSp(), KEY_USER_DEFINE_PAGERS, pagers);
	}
	
	/**
	 * Callers always get a list: when nothing is stored, a fresh empty ArrayList is returned
	 * instead of null.
	 */
	public static List<UserDefinePager> getUserDefinePagers() {
		
		Object list = PreferenceUtils.getObject(VOPApplication.getDefaultSp(), KEY_USER_DEFINE_PAGERS, null);
		if (list == null) {
			return new ArrayList<UserDefinePager>();
		} else {
			return (List<UserDefinePager>) list;
		}
	}
	
	/**
	 * True only when the stored mode equals 4; an unset mode reads as -1 from getIntSp, so it
	 * yields false.
	 */
	public static boolean isCertificateMode(Context ctx) {
		return getIntSp(ctx, KEY_PRINT_FILE_MODE) == 4;
	}
	
	public static int getPrintMode(Context ctx) {
		return getIntSp(ctx, KEY_PRINT_FILE_MODE);
	}
	
	public static void setPrintMode(Context ctx, int printmode) {
		SaveIntSp(ctx, KEY_PRINT_FILE_MODE, printmode);
	}
	
	public static void SaveStringSp(Context ctx, String key, String value) {
		getSp(ctx).edit().putString(key, value).commit();
	}

	public static String getStringSp(Context ctx, String key) {
		return getSp(ctx).getString(key, "");
	}

	/**
	 * Editor.remove drops the key whatever type it holds, so the type-named clear helpers below
	 * all behave the same.
	 */
	public static void clearStringSp(Context ctx, String key) {
		getSp(ctx).edit().remove(key).commit();
	}

	public static void SaveIntSp(Context ctx, String key, int value) {
		getSp(ctx).edit().putInt(key, value).commit();
	}

	/**
	 * Returns -1 when the key is absent, so callers can tell an unset value from a stored 0.
	 */
	public static int getIntSp(Context ctx, String key) {
		return getSp(ctx).getInt(key, -1);
	}

	public static void clearIntSp(Context ctx, String key) {
		getSp(ctx).edit().remove(key).commit();
	}

	public static void SaveLongSp(Context ctx, String key, long value) {
		getSp(ctx).edit().putLong(key, value).commit();
	}

	public static long getLongSp(Context ctx, String key) {
		return getSp(ctx).getLong(key, 0l);
	}

	public static void clearLongSp(Context ctx, String key) {
		getSp(ctx).edit().remove(key).commit();
	}

	public static void SaveBooleanSp(Context ctx, String key, boolean value) {
		getSp(ctx).edit().putBoolean(key, value).commit();
	}

	public static boolean getBooleanSp(Context ctx, String key) {
		return getSp(ctx).getBoolean(key, false);
	}

	public static void clearBooleanSp(Context ctx, String key) {
		getSp(ctx).edit().remove(key).commit();
	}

	private static SharedPreferences getSp(Context ctx) {
		return ctx.getSharedPreferences(PHOTO_PATH_SPNAME, Context.MODE_PRIVATE);
	}
	
	public static void saveAccountSp(Context ctx, String key, String value){
	    getSp(ctx).edit().putString(key, value).commit();
	}
	
	public static String getAccountSp(Context ctx, String key) {
	    return getSp(ctx).getString(key, "");
	}
	
	public static void clearAccountSp(Context ctx, String key){
	    getSp(ctx).edit().remove(key).commit();
	}
	
	/**
	 * Unlike getBooleanSp, a missing flag reads as true, so the item counts as new until
	 * setPrintItemNew(false) is stored.
	 */
	public static boolean getPrintItemNew(Context ctx) {
		SharedPreferences sp = getSp(ctx);
		boolean isNew = sp.getBoolean(KEY_PRINT_ITEN_NEW, true);

		return isNew;
	}
	
	public static void setPrintItemNew(Context ctx, boolean isNew) {
		SharedPreferences sp = getSp(ctx);
		sp.edit().putBoolean(KEY_PRINT_ITEN_NEW, isNew).commit();
	}
	
	public static void savePrinterListToSP( List<SavingPrinterBean> list){
		SharedPreferences sp = VOPApplication.getDefaultSp();
	    Gson gson = new Gson();
	    // Gson serialises the whole list to one JSON string; a null list is stored as the text
	    // "null".
	    String json = gson.toJson(list);
	    Editor editor = sp.edit();
	    editor.putString(KEY_SP_PRINTER_LIST, json);
	    editor.commit();
	}
	
	public static List<SavingPrinterBean> getPrinterListFromSP(){
		SharedPreferences sp = VOPApplication.getDefaultSp();
		// With no saved list the empty string is parsed, and Gson returns null for empty input, so
		// callers get null rather than an empty list.
		String json = sp.getString(KEY_SP_PRINTER_LIST, "");
		Gson gson = new Gson();
		List<SavingPrinterBean> list = gson.fromJson(json, new TypeToken<List<SavingPrinterBean>>(){}.getType());
		return list;
	}
	
	public static void removePrinterListFromSP() {
		SharedPreferences sp = VOPApplication.getDefaultSp();
		Editor editor = sp.edit();
		editor.remove(KEY_SP_PRINTER_LIST);
		editor.commit();
	}
	
	/**
	 * Removes the saved entry whose ip_id matches the printer's IP and rewrites the list; null
	 * beans and non-cloud printers are ignored and nothing is written.
	 */
	public static void deleteOnePrinterAndSaveList(PrintBean printBean) {
		if (printBean == null) {
			return;
		}
		if (!printBean.getIsCloud()) {
			return;
		}
		List<SavingPrinterBean> localList = getPrinterListFromSP();
		// nothing stored yet
		if (localList == null) {
			return;
		}
		for (int i = 0; i < localList.size(); i++)
		{
			if(localList.get(i).ip_id.equals( printBean.getPrintIp() ))
			{
				// Only the first match is removed; break ends the loop right after remove(i)
				// shifts the later indices, and the list is saved only when something changed.
				localList.remove(i);
				savePrinterListToSP(localList);
				break;
			}
		}
	}
	
	public static void saveLastJobInfo(LastJobInfo lastJobInfo) {
		PreferenceUtils.putObject(VOPApplication.getDefaultSp(), KEY_LAST_JOB_INFO, lastJobInfo);
	}
	
	public static LastJobInfo getLastJobInfo() {
		LastJobInfo info = (LastJobInfo) PreferenceUtils.getObject(VOPApplication.getDefaultSp(), KEY_LAST_JOB_INFO, null);
		
		return info;
	}
	
	public static void clearLastJobInfo() {
		PreferenceUtils.clearObject(VOPApplication.getDefaultSp(), KEY_LAST_JOB_INFO);
	}
	

	public static void saveUuidToSp(Context ctx, String uuid) {
		// The UUID lives in a preferences file of its own named after KEY_UUID, apart from the
		// other stores.
		SharedPreferences mSharePerferences = ctx.getSharedPreferences(KEY_UUID,0);
		Editor mEditor = mSharePerferences.edit();
		mEditor.putString(KEY_UUID, uuid);
		mEditor.commit();
	}
	
	public static String  getUuidFromSp(Context ctx){
		// A null context yields null instead of failing, as in getPrintFilePath.
		if(ctx == null){
			return null;
		}
		
		SharedPreferences mSharePerferences  = ctx.getSharedPreferences(KEY_UUID, 0);
		return mSharePerferences.getString(KEY_UUID,null);
	}
}
