/*
 * Holds app-wide keys, mode and error codes, and the storage paths that init fills in. The path
 * fields other than CACHE_DIR stay null until init runs with a Context; afterwards each is an
 * absolute path, and all but APP_BASE_PATH have been passed to Utils.makeRootDirectory.
 */
package com.lenovo.vop;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.welberel.sdk.utils.StorageUtils;
import com.lenovo.vop.utils.Utils;

import java.io.File;

public class Constants {
	
	public interface SPKeys{
		public static final String KEY_USER_INFO = "user_info";
		public static final String KEY_PREVIEW_FILE_PATH = "preview_file";
		public static final String KEY_LOGIN_PHONE_NUMBER = "login_phone_number";
	}
	
    /**
     * Feature codes are not in declaration order: PRINT is 1, COPY 2, SCAN 3, SETTING 4.
     */
    public static final int COPY = 0x02;
    public static final int PRINT = 0x01;
    public static final int SCAN = 0x03;
    public static final int SETTING = 0x04;

    public static final String DOC_TYPE = "doc_type";

    public static final String BASE_URL = "";

    /**
     * Filled by init from the public external storage directory Lenovo/vop.
     */
    public static String APP_BASE_PATH;
    public static String CACHE_PHOTO;
    /**
     * 打印的图片预览的缓存路径
     */
    public static String CACHE_PREVIEW_PATH; 
    /**
     * Starts as a relative name and is overwritten by init with an absolute directory, which then
     * prefixes CACHE_PHOTO, CACHE_PREVIEW_PATH, CACHE_PDF_PATH and CACHE_SCAN.
     */
    public static String CACHE_DIR = "Android/data/com.lenovo.vop/";
    /**
     * pdf转图片的缓存路径
     */
    public static String CACHE_PDF_PATH;
    public static String IMAGE_PATH; // 保存照片的地方
    public static String PDF_PATH; // pdf文件保存的地方,不知道要干什么

    /**
     * 扫描的图片缓存路径
     */
    public static String CACHE_SCAN;
    /**
     * 打印按钮要跳转到预览界面要传递的Key
     */
    public static final String PRINT_SKIP_PREVIEW = "printimage";
    
    /**
     * 打印跳转到预览图片的缓存路径的key
     */
    public static final String PRINT_SKIP_PREVIEW_LIST = "printimage_list";
    /**
     * 打印跳转到预览图片bundle 的key
     */
    public static final String PRINT_SKIP_PREVIEW_BUNDLE = "printimage_bundle";
    /**
     * 扫描图片跳转到预览时要传递的key
     */
    public static final String SCAN_SKIP_PREVIEW_LIST = "scanimage_list";
    
    /**
     * 扫描图片跳转到打印要传递的key
     */
    public static final String SCAN_SKIP_PRINTFEATURE = "image_path";
    
    /**
     * 扫描的图片跳转到预览要传的索引值
     */
    public static final String SCAN_SKIP_PREVIEW_INDEX = "scanimage";
    
    /**
     * 打印设置从打印设置界面返回时传递的key
     */
    public static final String PRINT_SETTING_GOBACK = "print_setting_goback";
    public static final String PRINT_SETTING_GOBACK_KEY = "print_setting_goback_key";


    public static final String EXTRA_PRINT_FILEPATH = "extra_print_filepath";
    public static final String EXTRA_PRINT_MODEL = "extra_print_model";

    public static final String UPDATE_STATUS_NAME = "status_name";
    /**
     * Print mode codes are consecutive from 1 to 10, each naming one kind of document.
     */
    public static final int PRINT_MODE_IMAGE = 1; // 打印的类型为图片
    public static final int PRINT_MODE_TXT = 2; // 打印的文档类型是txt
    public static final int PRINT_MODE_PDF = 3; // 打印的类型为pdf
    public static final int PRINT_MODE_CERTIFICATE = 4; // 证书
    public static final int PRINT_MODE_OFFICE = 5; // office
	public static final int PRINT_MODE_WPS = 6; // wps文档
    public static final int PRINT_MODE_OFFICE_WORD = 7; // Word
    public static final int PRINT_MODE_OFFICE_EXCEL = 8; // Excel
    public static final int PRINT_MODE_OFFICE_PPT = 9; // PPT
    public static final int PRINT_MODE_WEB_PAGE = 10; // Web page

    public static final String ACTION_UPDATE_STATUS = "com.lenovo.vop.update.status";

    public static final String ACTION_UPDATE_TONVER = "com.lenovo.vop.update.tonver";

    // 云打印机名字长度限制
    public static final int CLOUD_PRINTER_ALIAS_MAX_LEN = 20;

    public static final String UPDATE_TONVER_NAME = "tonver_name";
    public static final String GET_UPDATE_STATUS = "com.lenovo.vop.get.update.status";
    public static final String RIGHT_TITLE_CHANGE = "right_title_change";

    public static void init(Context context) {
        File storageDir = Environment
                .getExternalStoragePublicDirectory("Lenovo/vop");
        APP_BASE_PATH = storageDir.getAbsolutePath();

        // The relative CACHE_DIR is handed to StorageUtils, and its absolute result replaces
        // CACHE_DIR before any subpath is derived from it.
        File cache = StorageUtils.getOwnCacheDirectory(context, CACHE_DIR);
        CACHE_DIR = cache.getAbsolutePath();
        CACHE_PHOTO = CACHE_DIR + "/photo";
        // Only this path keeps a trailing slash: with CACHE_DIR /x it becomes /x/preview/ while
        // CACHE_PHOTO becomes /x/photo, so appending a file name needs no separator here but does
        // for the others.
        CACHE_PREVIEW_PATH = CACHE_DIR + "/preview/";
        CACHE_PDF_PATH = CACHE_DIR + "/cache/pdf";
        Log.i("info", "pdf=" + CACHE_PDF_PATH);
        CACHE_SCAN = CACHE_DIR + "/scan";

        // Image and pdf folders sit under the same public Lenovo/vop directory as APP_BASE_PATH,
        // not under the cache directory.
        File image = Environment
                .getExternalStoragePublicDirectory("Lenovo/vop/image");
        IMAGE_PATH = image.getAbsolutePath();

        File pdf = Environment
                .getExternalStoragePublicDirectory("Lenovo/vop/pdf");
        PDF_PATH = pdf.getAbsolutePath();

        // Directories are created only after every path is set, and CACHE_DIR comes before its own
        // subfolders.
        Utils.makeRootDirectory(CACHE_DIR);
        Utils.makeRootDirectory(CACHE_PHOTO);
        Utils.makeRootDirectory(CACHE_PREVIEW_PATH);
        Utils.makeRootDirectory(CACHE_PDF_PATH);
        Utils.makeRootDirectory(CACHE_SCAN);
        Utils.makeRootDirectory(IMAGE_PATH);
        Utils.makeRootDirectory(PDF_PATH);
    }

    /**
     * 执行创建线程失败
     */
    public static final int ERR_WIN_WSASTARTUP = 1;
    /**
     * 转换IP失败
     */
    public static final int ERR_CONVERT_IP = 2;
    /**
     * 申请内存失败
     */
    public static final int ERR_MALLOC_MEMORY = 3;
    /**
     * 执行CSocket类的Create()函数失败
     */
    public static final int ERR_CHECKNET_CREATE_SOCKET = 4;
    /**
     * Aio处于忙（打开连接被取走后处于closed状态，而下次连接Aio之前状态）
     */
    public static final int ERR_CHECKNET_AIO_BUSY = 8;
    /**
     * Error codes are sparse: 1 to 4, 8, 9, 13, 14, 16, 17, 21, 22, 26, 27, 33, 34, 36 to 39 and
     * 45, so no single range check covers them.
     */
    public static final int ERR_SCANDATA_HEADER_RECV_FAIL = 9;

    /**
     * 非法数据
     */
    public static final int ERR_SCANDATA_INVALID_CMD = 13;
    /**
     * 创建socket失败
     */
    public static final int ERR_SCAN_CREATE_SOCKET = 14;

    /**
     * 连接socket失败
     */
    public static final int ERR_SCAN_CONNECT_SOCKET = 16;

    /**
     * 锁定扫描仪失败
     */
    public static final int ERR_LOCKSCAN_FAIL = 17;

    /**
     * 锁定扫描仪接收响应失败
     */
    public static final int ERR_LOCKSCAN_RECV_RESPONSE = 21;
    /**
     * 设置扫描功能信息发送失败
     */
    public static final int ERR_SETSCANINFO_SEND_FAIL = 22;

    /**
     * 锁定扫描仪因为其他原因导致的错误。 例如，该功能已经被锁定
     */
    public static final int ERR_SETSCANINFO_OTHER_ERROR = 26;

    /**
     * Closes the scanner lock, setting and unlock group numbered 17 to 27.
     */
    public static final int ERR_UNLOCKSCAN_SEND_FAIL = 27;

    /**
     * 网络复印无法启动
     */
    public static final int ERR_NETCOPY_START_FAIL = 33;
    /**
     * 发送基本打印参数时，发送失败
     */
    public static final int ERR_PRINTSET_SEND_FAIL = 34;
    /**
     * 网络打印相关命令执行失败
     */
    public static final int ERR_PRINTSET_CMD_FAIL = 36;
    /**
     * 传入无效的参数
     */
    public static final int ERR_INVALID_PARAMTER = 37;
    /**
     * 无法连接指定客户机
     */
    public static final int ERR_CONNECT_SOCKET = 38;
    /**
     * 执行命令无法发送或接接收
     */
    public static final int ERR_WIFI_APLIST_SEND_FAIL = 39;
    /**
     * 设置P2P传输密码长度不符合要求
     */
    public static final int ERR_WIFI_P2P_PASSWORD_LEN = 45;

    /**
     * A request code, not an error code; 46 is one past the largest error code, 45, so the two
     * sets do not overlap.
     */
    public static final int REQ_SCAN_CLOUD_PRINTER_FROM_MAIN = 46;

}
