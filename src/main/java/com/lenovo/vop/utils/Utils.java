/*
 * A set of static helpers used by the print, copy and scan screens. The helpers fall into a few
 * groups: toasts, file-name and extension checks, bitmap decoding and saving, network and
 * time-zone checks, and soft-keyboard layout listeners. A larger group maps between localized
 * setting labels and numeric printer codes. The set… methods turn a label shown in the UI into a
 * code by comparing it with string resources, and the get… methods turn a code back into a string
 * resource ID, so the two directions must be kept in step. The only mutable state the class holds
 * is the shared Toast. The selected printer and the current print file path are read from
 * SharePerUtils.
 */
package com.lenovo.vop.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.eg.anprint.PrtManage.DocRequireInterface;
import com.lenovo.printworks.apis.PrintWorksApis;
import com.lenovo.vop.R;
import com.lenovo.vop.bean.MoreSettingPrint;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.copy.CopySettingFragment;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.printer.IPrinterCallback;
import com.lenovo.vop.printer.PrinterService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * One Toast is created lazily from the application context and reused by both toast helpers,
     * so a new message replaces the one on screen instead of queuing behind it.
     */
    private static Toast mToast;
    /**
     * Return values of getCurrentNetType: -1 when neither Wi-Fi nor mobile is connected, 1 for
     * Wi-Fi and 2 for mobile.
     */
    public static final int NETWORK_TYPE_NONE = -1;
    public static final int NETWOKR_TYPE_MOBILE = 2;
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final String VOP_CAMERA_CLOSE = "com.lenovo.vop.close_camera";
    public static final String VOP_CAMERA_SUCCESS = "com.lenovo.vop.camera.success";
    public static final String VOP_PRINT_LIST_END = "com.lenovo.vop.print.list.end";
    public static final String VOP_PRINT_LIST_REQUEST = "com.lenovo.vop.print.list.request";
    public static final String VOP_PRINT_LIST_SEND = "com.lenovo.vop.print.list.send";

    /**
     * Each base URL ends with a query parameter and '=', so the caller must append the value.
     */
    public static final java.lang.String VOP_PRODUCT_SUPPORT_BASE_URL = "http://support.example/home_abc.aspx?id=";
    public static final java.lang.String VOP_SHOP_NEW_MODEL_BASE_URL = "http://support.example/buy_abc2.aspx?id=";
    public static final java.lang.String VOP_SHOP_OLD_MODEL_BASE_URL = "http://support.example/buy_abc.aspx?id=";
    public static final java.lang.String VOP_SERVICE_NEW_BASE_URL = "http://support.example/service.aspx?province=";
    /**
     * PRINT, COPY and SCAN are passed as the type argument of setPaperType and setPaperResolution.
     * Only COPY changes a result there.
     */
    public final static int PRINT = 1;

    public final static int COPY= 2;
    public final static int SCAN= 3;

    /**
     * The animation parameter is a local copy. When null is passed, a freshly loaded animation is
     * used for this call only and the caller's reference stays null, so each such call loads the
     * resource again.
     */
    public static void startRefreshAnimation(Context context, Animation mRefreshAnimation,
                                             ImageView mRefreshBtn) {

        if (mRefreshAnimation == null) {
            mRefreshAnimation = AnimationUtils.loadAnimation(context,
                    R.anim.refresh_btn_animation);
        }
        // A linear interpolator gives the refresh icon a constant rotation speed.
        mRefreshAnimation.setInterpolator(new LinearInterpolator());
        mRefreshBtn.startAnimation(mRefreshAnimation);
    }

    /**
     * A null view is ignored, so this can be called before the button exists.
     */
    public static void stopRefreshAnimation(ImageView mRefreshBtn) {
        if (mRefreshBtn != null) {
            mRefreshBtn.clearAnimation();
        }
    }

    public static void setToastShort(Context context, String msg) {
        // One Toast is shared by both helpers. Its duration is set again on every call, so each
        // helper shows for its own duration.
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * Builds a fixed calendar moment and returns true only while the current time is still earlier
     * than it. compareTo is positive when base comes after now.
     */
    public static boolean checkVersinAvailable (){
        GregorianCalendar calendar = new GregorianCalendar();
        GregorianCalendar base = new GregorianCalendar(2015, 6, 1, 0, 0, 0);
        return base.compareTo(calendar) > 0;
    }

    /**
     * Shares mToast with setToastShort. Resetting the duration here is what makes a reused toast
     * long again after a short one.
     */
    public static void setToastLong(Context context, String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
        } else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.show();
    }

    /**
     * The model selects which extensions count as a match, and the check ignores case. Model 2
     * accepts text files, 3 accepts PDF, 5 accepts Office formats, 0 accepts images plus
     * documents, and 6 accepts documents including wps/dot/wpt/et/dps. Any other model value
     * accepts every non-empty name.
     */
    public static boolean chooseFileMode(int model, String fileName) {
        // A null or empty name is rejected before the model is looked at, so even the accept-all
        // default returns false for it.
        if (fileName == null || "".equals(fileName)) {
            return false;
        }

        boolean isSelect = false;
        String name = fileName.toLowerCase();
        switch (model) {
            case 2:
                if (name.endsWith(".txt")) {
                    isSelect = true;
                } else {
                    isSelect = false;
                }
                break;
            case 3:
                if (name.endsWith(".pdf")) {
                    isSelect = true;
                } else {
                    isSelect = false;
                }
                break;
            case 5:
                if (name.endsWith(".doc") || name.endsWith(".docx")
                        || name.endsWith(".xls") || name.endsWith(".xlsx")
                        || name.endsWith(".ppt") || name.endsWith(".pptx")) {
                    isSelect = true;
                } else {
                    isSelect = false;
                }
                break;
            case 0:
                if (name.endsWith(".ico") || name.endsWith(".jpeg")
                        || name.endsWith(".emf") || name.endsWith(".ppt")
                        || name.endsWith(".wmf") || name.endsWith(".jpg")
                        || name.endsWith(".gif") || name.endsWith(".dib")
                        || name.endsWith(".bmp") || name.endsWith(".png")
                        || name.endsWith(".pptx") || name.endsWith(".pdf")
                        || name.endsWith(".xlsx") || name.endsWith(".xls")
                        || name.endsWith(".doc") || name.endsWith(".docx")
                        || name.endsWith(".txt")) {
                    isSelect = true;
                } else {
                    isSelect = false;
                }
                break;
            case 6:
                // Takes the text after the last dot. If the name has no dot, lastIndexOf is -1 and
                // the whole name becomes fileExt, e.g. "pdf" with no dot still matches.
                String fileExt = name.substring(name.lastIndexOf(".") + 1,
                        name.length()).toLowerCase();
                if (fileExt.equals("doc") || fileExt.equals("docx")
                        || fileExt.equals("wps") || fileExt.equals("dot")
                        || fileExt.equals("wpt") || fileExt.equals("xls")
                        || fileExt.equals("xlsx") || fileExt.equals("et")
                        || fileExt.equals("ppt") || fileExt.equals("pptx")
                        || fileExt.equals("dps") || fileExt.equals("txt") || fileExt.equals("pdf")) {
                    isSelect = true;
                } else {
                    isSelect = false;
                }
                break;

            default:
                isSelect = true;
                break;

        }
        return isSelect;
    }

    /**
     * Returns the text after the last dot, e.g. "scan.page.jpg" gives "jpg". A name with no dot
     * gives "".
     */
    public static String getExtFromFilename(String filename) {
        int dotPosition = filename.lastIndexOf('.');
        if (dotPosition != -1) {
            return filename.substring(dotPosition + 1, filename.length());
        }
        return "";
    }

    /**
     * Returns the text before the last dot, e.g. "photo.jpg" gives "photo". A name with no dot
     * gives "", not the full name.
     */
    public static String getNameFromFilename(String filename) {
        int dotPosition = filename.lastIndexOf('.');
        if (dotPosition != -1) {
            return filename.substring(0, dotPosition);
        }
        return "";
    }

    /**
     * Checks whether a service with the given fully qualified class name is among the first 1000
     * running services that ActivityManager reports. Newer Android versions may report only the
     * caller's own services. A SecurityException is treated as not running.
     */
    public static boolean isServiceStarted(Context mContext, String serviceName) {
        try {
            ActivityManager myManager = (ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runningService = myManager
                    .getRunningServices(1000);
            for (int i = 0; i < runningService.size(); i++) {
                if (runningService.get(i).service.getClassName().equals(
                        serviceName)) {
                    return true;
                }
            }
            return false;
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Loads a display-sized bitmap for a picture file. The small EXIF thumbnail is tried first,
     * and the full file is decoded only if that gives nothing usable.
     */
    public static Bitmap ImageLoader(String path) {
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        // Below Honeycomb the 16-bit RGB_565 format is requested to save memory. From Honeycomb
        // on, full ARGB_8888 is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        } else {
            bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }
        byte[] thumbnailData = null;
        // Any failure reading EXIF, such as a non-JPEG file or a missing file, is swallowed and
        // leaves thumbnailData null, which forces the full-file decode below.
        try {
            ExifInterface exif = new ExifInterface(path);
            thumbnailData = exif.getThumbnail();
        } catch (Throwable t) {
        }

        // The target size grows with screen density. Up to 160 dpi it is 200, 161–240 gives 300,
        // 241–320 gives 400, and above 320 gives 800. For example a 480 dpi screen fails the first
        // test, skips the 241–320 case and gets 800.
        int targetSize = 200;
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        if (dm.densityDpi <= 160 || dm.densityDpi > 240) {
            if (dm.densityDpi > 240 && dm.densityDpi <= 320) {
                targetSize = 400;
            } else if (dm.densityDpi > 320) {
                targetSize = 800;
            }
        } else {
            targetSize = 300;
        }
        Bitmap retBitmap = null;
        // An embedded thumbnail is used only when DecodeUtils returns a bitmap for it at this
        // target size. Otherwise control falls through to decoding the file itself.
        if (thumbnailData != null) {
            retBitmap = DecodeUtils.decodeIfBigEnough(thumbnailData,
                    bitmapFactoryOptions, targetSize);
            if (retBitmap != null) {
                return retBitmap;
            }
        }

        return DecodeUtils.decodeThumbnail(path, bitmapFactoryOptions,
                targetSize);
    }

    /**
     * Walks the tree depth first and deletes each regular file. Directories are only descended
     * into, so the directory entries themselves remain after the call.
     */
    public static void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
        }
    }

    /**
     * Maps the extension of the saved print file path to a document mode byte. Image extensions
     * give 0, txt gives 3 and pdf gives 4. Anything else, or no path, gives -1. For example
     * "report.PDF" yields "PDF", which matches case-insensitively and returns 4.
     */
    public static byte getMode(Context mContext) {
        String mode = getSpliteStr(SharePerUtils.getPrintFilePath(mContext));
        if (TextUtils.isEmpty(mode)) {
            return -1;
        }
        return getByteMode(mode);
    }

    /**
     * Returns the text after the last dot, or null when the path is empty or ends in a dot. A path
     * with no dot returns the whole string, which then maps to -1 in getByteMode.
     */
    private static String getSpliteStr(String docName) {
        if (!TextUtils.isEmpty(docName)) {
            String extendName = docName.substring(
                    docName.lastIndexOf(".") + 1, docName.length());
            if (!TextUtils.isEmpty(extendName)) {
                return extendName;
            }
        }
        return null;
    }

    private static byte getByteMode(String mode) {
        if (mode.equalsIgnoreCase("jpg") || mode.equalsIgnoreCase("png")
                || mode.equalsIgnoreCase("gif") || mode.equalsIgnoreCase("tif")
                || mode.equalsIgnoreCase("bmp") || mode.equalsIgnoreCase("jpeg")) {
            return 0;
        } else if (mode.equalsIgnoreCase("txt")) {
            return 3;
        } else if (mode.equalsIgnoreCase("pdf")) {
            return 4;
        }
        return -1;
    }

    /**
     * Produces a grayscale copy. Setting saturation to 0 strips colour, and the source is drawn
     * onto a white RGB_565 canvas, so transparent pixels become white and the result has no alpha.
     * The input bitmap is left unchanged.
     */
    public static Bitmap setBitmapColor(Bitmap mBmp, Context mContext) {
        if (mBmp == null) {
            return null;
        }
        Bitmap retBmp = Bitmap.createBitmap(mBmp.getWidth(), mBmp.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas bitmapCanvas = new Canvas(retBmp);
        bitmapCanvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(
                cm);
        paint.setColorFilter(colorMatrixFilter);
        bitmapCanvas.drawBitmap(mBmp, 0, 0, paint);

        return retBmp;
    }

    /**
     * Returns str unless it is null or empty, in which case the fallback orign_str is returned.
     */
    public static String getShowValue(String str, String orign_str) {
        if (isHaveValue(str)) {
            return str;
        } else {
            return orign_str;
        }
    }

    private static boolean isHaveValue(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return true;
    }

    /**
     * Creates the directory and any missing parents only when the path does not exist yet, then
     * passes mode "777" for that path to BaseFuction.chmod. An existing directory is left as is.
     * Any exception is logged and not rethrown.
     */
    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
                String command = "777";
                BaseFuction.chmod(command, file.getPath());
            }
        } catch (Exception e) {
            Log.i("TAG", "IOException e " + e);
        }
    }

    /**
     * Maps a localized paper size label to the printer's size code by comparing it with each
     * string resource. getPrinterPaperSize is the reverse mapping. An unmatched label falls back
     * to 17, the same code as the user-defined size.
     */
    public static byte setPaperSize(String paperSize, Context mContext) {
        Log.i("info", "paperSize=" + paperSize);
        if (paperSize
                .equals(mContext.getResources().getString(R.string.paper_a4))) {
            return 0;
        } else if (paperSize.equals(mContext.getResources().getString(
                R.string.paper_a5))) {
            return 2;
        } else if (paperSize.equals(mContext.getResources().getString(
                R.string.paper_a6))) {
            return 13;
        } else if (paperSize.equals(mContext.getResources().getString(
                R.string.paper_b5_iso))) {
            return 5;
        } else if (paperSize.equals(mContext.getResources().getString(
                R.string.paper_b6))) {
            return 14;
        } else if (paperSize.equals(mContext.getResources().getString(
                R.string.paper_executive))) {
            return 6;
        } else if (paperSize.equals(mContext.getResources().getString(
                R.string.paper_16k))) {
            return 16;
        } else if (paperSize.equals(mContext.getResources().getString(
                R.string.paper_a5_left))) {
            return 12;
        } else if (paperSize.equals(mContext.getResources().getString(
                R.string.paper_b6_lef))) {
            return 15;
        } else if (paperSize.equals(mContext.getResources().getString(
                R.string.paper_letter))) {
            return 3;
        } else if (paperSize.equals(mContext.getResources().getString(
                R.string.paper_defined))) {
            return 17;
        }
        return 17;
    }

    /**
     * Maps a copy output size label to its code 0–7, matching getPaperOutPutSize and
     * getCopyDstPaperSize. Letter and any unmatched label both give 0.
     */
    public static byte setPaperOutPutSize(String paperSize, Context mContext) {
        if (paperSize.equals(mContext.getResources().getString(
                R.string.paper_output_size_a4))) {
            return 1;
        } else if (paperSize.equals(mContext.getResources().getString(
                R.string.paper_output_size_a5))) {
            return 2;
        } else if (paperSize.equals(mContext.getResources().getString(
                R.string.paper_output_size_a6))) {
            return 3;
        } else if (paperSize.equals(mContext.getResources().getString(
                R.string.paper_output_size_b5))) {
            return 4;
        } else if (paperSize.equals(mContext.getResources().getString(
                R.string.paper_output_size_b6))) {
            return 5;
        } else if (paperSize.equals(mContext.getResources().getString(
                R.string.paper_output_size_executive))) {
            return 6;
        } else if (paperSize.equals(mContext.getResources().getString(
                R.string.paper_output_size_16k))) {
            return 7;
        } else if (paperSize.equals(mContext.getResources().getString(
                R.string.paper_output_size_letter))) {
            return 0;
        }
        return 0;
    }

    /**
     * Maps a copy original size label to codes 0–4, the reverse of getCopySrcPaperSize and
     * getPaperOriginPutSize. An unmatched label gives 0, the A4 code.
     */
    public static byte setPaperOriginPutSize(String paperSize, Context mContext) {
        if (paperSize.equals(mContext.getResources().getString(
                R.string.paper_original_size_a4))) {
            return 0;
        } else if (paperSize.equals(mContext.getResources().getString(
                R.string.paper_original_size_a5))) {
            return 1;
        } else if (paperSize.equals(mContext.getResources().getString(
                R.string.paper_original_size_b5))) {
            return 2;
        } else if (paperSize.equals(mContext.getResources().getString(
                R.string.paper_original_size_letter))) {
            return 3;
        } else if (paperSize.equals(mContext.getResources().getString(
                R.string.paper_original_size_executive_e))) {
            return 4;
        }
        return 0;
    }

    public static byte setPaperType(String paperType, Context mContext,
                                    int type) {
        // Spaces are removed before comparing, so the resource strings must be stored without
        // spaces to match.
        String str = paperType.replaceAll(" ", "");
        Log.i("info", "paperType=" + str + "=type=" + type);

        // Codes 0–4 are the reverse of getPrintPaperType and getCopyPaperType. An unmatched label
        // gives 0, plain paper.
        if (str.equals(mContext.getResources().getString(
                R.string.paper_type_plain_zh))) {
            if (type == PRINT) {
                return 0;
            }
            return 0;
        } else if (str.equals(mContext.getResources().getString(
                R.string.paper_type_recycled_zh))) {
            if (type == PRINT) {
                return 1;
            }
            return 1;
        } else if (str.equals(mContext.getResources().getString(
                R.string.paper_type_thick_zh))) {
            if (type == PRINT) {
                return 2;
            }
            return 2;
        } else if (str.equals(mContext.getResources().getString(
                R.string.paper_type_thin_zh))) {
            if (type == PRINT) {
                return 3;
            }
            return 3;
        } else if (str.equals(mContext.getResources().getString(
                R.string.paper_type_label_zh))) {
            if (type == PRINT) {
                return 4;
            }
            return 4;
        }
        return 0;
    }

    /**
     * Returns false only for the "original size" label. Any other text means scaling is on, which
     * matches getScaleType in the other direction.
     */
    public static boolean setScaleType(String scaleType, Context mContext) {
        Log.i("info", "paperSize=" + scaleType);
        if (scaleType.equals(mContext.getResources().getString(
                R.string.original_size))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Maps a resolution label to a code, with spaces stripped first. For scan and print the codes
     * run 0–7 in label order. For COPY only 300 and 600 get their own values: 0 and 1, as
     * getCopyResolution expects. As a side effect the copy value is saved to preferences, so for
     * example "600" with COPY stores 1 and returns 1, while the same label with PRINT returns 6.
     */
    public static int setPaperResolution(String paperResolution,
                                         Context mContext, int type) {
        // An empty or null label returns 0 without logging or touching preferences.
        if (TextUtils.isEmpty(paperResolution)) {
            return 0;
        }
        String str = paperResolution.replaceAll(" ", "");

        Log.i("info", "paperResolution=" + str + "=type=" + type);
        if (str.equals(mContext.getResources().getString(
                R.string.paper_resolution_75))) {
            if (type == COPY) {
                return 0;
            }
            return 0;
        } else if (str.equals(mContext.getResources().getString(
                R.string.paper_resolution_100))) {
            if (type == COPY) {
                return 1;
            }
            return 1;
        } else if (str.equals(mContext.getResources().getString(
                R.string.paper_resolution_150))) {
            if (type == COPY) {
                return 2;
            }
            return 2;
        } else if (str.equals(mContext.getResources().getString(
                R.string.paper_resolution_200))) {
            if (type == COPY) {
                return 3;
            }
            return 3;
        } else if (str.equals(mContext.getResources().getString(
                R.string.paper_resolution_300))) {
            if (type == COPY) {
                SharePerUtils.SaveIntSp(mContext,
                        CopySettingFragment.class.getName() + "copy_value", 0);
                return 0;
            }
            return 4;
        } else if (str.equals(mContext.getResources().getString(
                R.string.paper_resolution_400))) {
            if (type == COPY) {
                return 5;
            }
            return 5;
        } else if (str.equals(mContext.getResources().getString(
                R.string.paper_resolution_600))) {
            if (type == COPY) {
                SharePerUtils.SaveIntSp(mContext,
                        CopySettingFragment.class.getName() + "copy_value", 1);
                return 1;
            }
            return 6;
        } else if (str.equals(mContext.getResources().getString(
                R.string.paper_resolution_1200))) {
            if (type == COPY) {
                return 7;
            }
            return 7;
        }
        return 0;
    }

    /**
     * Returns the IP of the printer selected in SharePerUtils, or null when none is selected.
     */
    public static String getDefaultIp() {
        PrintBean mPrinterBean = SharePerUtils.getSelectedPrinter();
        if (mPrinterBean != null) {
            return mPrinterBean.getPrintIp();
        }

        return null;
    }

    /**
     * Looks for an exact match of the device's default time zone ID in the timezone string array
     * resource.
     */
    public static boolean isAmericaTimeZone(Context mContext) {
        String currentTime = TimeZone.getDefault().getID();
        String[] timeZones = mContext.getResources().getStringArray(
                R.array.timezone);
        for (String timezone : timeZones) {
            if (timezone.equals(currentTime)) {
                return true;
            }
        }
        return false;
    }

    public static Bitmap getUriBitmap(Context mContext, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        if (uri.startsWith("file://")) {
            uri = uri.replaceFirst("file://", "");
        }

        Uri mUri = Uri.fromFile(new File(uri));
        InputStream input = null;
        Bitmap bm = null;
        try {
            input = mContext.getContentResolver().openInputStream(mUri);
            bm = BitmapFactory.decodeStream(input);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i("info", "bm=" + bm);
        return bm;
    }

    /**
     * The running-service lookup is done on a new thread, so this returns at once and the service
     * may start later. The class name string must match PrinterService's fully qualified name, or
     * the service is started again on every call.
     */
    public static void startService(final Context context) {
        new Thread() {
            public void run() {
                if (!isServiceStarted(context, "com.lenovo.vop.printer.PrinterService")) {
                    Intent startIntent = new Intent(context,
                            PrinterService.class);
                    context.startService(startIntent);
                }
            }
        }.start();
    }

    /**
     * Toggles whether the field can take focus. Enabling also requests focus. Disabling does not
     * clear focus explicitly; it relies on the view losing focusability.
     */
    public static void setEdit(boolean isEnable, EditText text) {
        text.setFocusable(isEnable);
        text.setFocusableInTouchMode(isEnable);
        if (isEnable) {
            text.requestFocus();
        }
    }

    /**
     * Returns true only for the exact IDs "Asia/Shanghai" or "Asia/BeiJing", compared
     * case-sensitively. The display name is built only for the log line.
     */
    public static boolean isChina() {
        TimeZone tz = TimeZone.getDefault();
        StringBuilder sb = new StringBuilder();
        sb.append("TimeZone   ").append(tz.getDisplayName(false, TimeZone.SHORT));
        sb.append(  " Timezon id :: ").append(tz.getID());
        String s = sb.toString();
        Log.i("du", "s=" + s);
        if (tz.getID().equals("Asia/Shanghai") || tz.getID().equals("Asia/BeiJing")) {
            return true;
        }
        return false;

    }

    /**
     * Formats a UTC offset. For example 19800000 ms is 330 minutes, which is 5 hours and 30
     * minutes, giving "GMT+05:30" with both flags set and "+0530" with neither. A negative offset
     * flips the sign and is made positive before dividing.
     */
    private static final String createGmtOffsetString(boolean includeGmt,
                                                      boolean includeMinuteSeparator, int offsetMillis) {
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);
        appendNumber(builder, 2, offsetMinutes / 60);
        if (includeMinuteSeparator) {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetMinutes % 60);
        return builder.toString();
    }

    /**
     * Left-pads with zeros up to count digits, so 5 with count 2 becomes "05". Longer values are
     * appended whole, not truncated.
     */
    private static final void appendNumber(StringBuilder builder, int count,
                                           int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    /**
     * Any existing file is deleted first and missing parent directories are created, then the
     * bitmap is written as JPEG at quality 100. The result is compress's own success flag. An
     * IOException is logged and gives false. The stream is closed in finally even if compress
     * throws.
     */
    public static boolean saveBitmap(String paths, Bitmap bitmap) {
        File scanFile = new File(paths);
        if (scanFile.exists()) {
            scanFile.delete();
        }

        File filePath = scanFile.getParentFile();
        if (filePath != null) {
            filePath.mkdirs();
        }

        try {
            scanFile.createNewFile();

            FileOutputStream fos = new FileOutputStream(scanFile);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                fos.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Printer name without the IP, or null when no printer is selected.
     */
    private static String getPrinterName() {
        if (SharePerUtils.getSelectedPrinter() != null) {
            return SharePerUtils.getSelectedPrinter().getPrintNameNoIp();
        }
        return null;
    }

    /**
     * Reports a print result through PrintWorksApis. The printer name is taken from the selected
     * printer rather than a parameter, and the final argument is always null.
     */
    public static void sendCrm(Context mContext, String phoneNumber, String printDocType, String printerModel, String printerType, int printPages, int copies,
                               boolean isSuccess, String reason) {
        PrintWorksApis.getInstance(mContext).appPrint(phoneNumber, printDocType, printerModel, getPrinterName(), printerType, printPages, copies, isSuccess, reason, null);
    }

    /**
     * Starts a preview print only if the selected printer's name appears in the list. An empty or
     * null list is replaced by the printer list held by ABCPrinter. The return value is inverted:
     * false means a preview was started, and true means none was, including when no printer is
     * selected. cmd is modified by setting isPreView.
     */
    public static boolean startPrintPreView(List<PrintBean> printList, MoreSettingPrint cmd, DocRequireInterface ifc, IPrinterCallback callback) {
        if (printList == null || printList.size() == 0) {
            printList = ABCPrinter.getInst().getPrinterList();
        }

        for (int i = 0; i < printList.size(); i++) {
            PrintBean bean = SharePerUtils.getSelectedPrinter();
            if (bean != null) {
                if (printList.get(i).getPrintName().equals(bean.getPrintName())) {
                    cmd.isPreView = true;
                    ABCPrinter.getInst().startPrint(cmd, ifc, callback);
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * True as soon as any network reports CONNECTED, whatever its type. A missing
     * ConnectivityManager gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            for (NetworkInfo ni : info) {
                if (ni.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps a numeric error code to a message, with ranges grouped by stage. 1–3 are single codes.
     * For example 30 falls in 27–33 and gives the unlock-scanner message. Codes of 0 or below, or
     * above 45, give the unknown-error text.
     */
    public static String getErrorCodeString(Context context, int ErrorCode) {
        Log.i("info", "code=" + ErrorCode);
        if (ErrorCode == 1) {

            return context.getResources().getString(
                    R.string.error_code_network_commuication);
        } else if (ErrorCode == 2) {
            return context.getResources().getString(
                    R.string.error_code_convert_ip);
        } else if (ErrorCode == 3) {
            return context.getResources().getString(
                    R.string.error_code_malloc_memory);
        } else if (ErrorCode >= 4 && ErrorCode <= 8) {
            return context.getResources().getString(
                    R.string.error_code_check_net_error);
        } else if (ErrorCode >= 9 && ErrorCode <= 13) {
            return context.getResources().getString(
                    R.string.error_code_scan_data_error);
        } else if (ErrorCode >= 14 && ErrorCode <= 16) {
            return context.getResources().getString(
                    R.string.error_code_flatbed_scan_error);
        } else if (ErrorCode >= 17 && ErrorCode <= 21) {
            return context.getResources().getString(
                    R.string.error_code_lock_scan_error);
        } else if (ErrorCode >= 22 && ErrorCode <= 26) {
            return context.getResources().getString(
                    R.string.error_code_set_scan_info_error);
        } else if (ErrorCode >= 27 && ErrorCode <= 33) {
            return context.getResources().getString(
                    R.string.error_code_unlock_scanner_error);
        } else if (ErrorCode >= 34 && ErrorCode <= 36) {
            return context.getResources().getString(
                    R.string.error_code_printer_setting_cmd);
        } else if (ErrorCode >= 37 && ErrorCode <= 38) {
            return context.getResources().getString(
                    R.string.error_code_set_parameter_error);
        } else if (ErrorCode >= 39 && ErrorCode <= 45) {
            return context.getResources().getString(
                    R.string.error_code_wifi_error);
        }
        return context.getResources().getString(
                R.string.custom_error_unknow_error);
    }

    /**
     * Arrays.asList wraps the given array, so sorting reorders the caller's array as well as the
     * returned copy. Files are ordered by the number from getOrder, smallest first.
     */
    public static File[] getSortFile(File[] files) {
        List<File> list = Arrays.asList(files);
        Collections.sort(list, new Comparator<File>() {
            public int compare(File file, File newFile) {

                return Integer.compare(getOrder(file), getOrder(newFile));
            }
        });
        File[] newFiles = new File[list.size()];
        list.toArray(newFiles);
        return newFiles;
    }

    /**
     * Reads the number between the first '_' and the next '.'. For example "page_12.jpg" gives 12.
     * Names without '_', or whose second '_'-part has no dot, give -1 and sort before numbered
     * files. A non-numeric part makes parseInt throw NumberFormatException.
     */
    private static int getOrder(File file) {
        String name = file.getName();
        if (name.contains("_")) {
            String[] bStr = name.split("\\_");
            if (bStr[1].contains(".")) {
                String[] cStr = bStr[1].split("\\.");
                if (cStr[0] != null) {
                    return Integer.parseInt(cStr[0]);
                }
            }
        }
        return -1;
    }

    /**
     * Keeps scrollToView above the soft keyboard. The listener is returned so the caller can
     * remove it from the ViewTreeObserver when done.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener controlKeyboardLayout(final View root,
                                                               final View scrollToView) {
        final ViewTreeObserver.OnGlobalLayoutListener mGlobalListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect rect = new Rect();

                root.getWindowVisibleDisplayFrame(rect);

                // The height hidden below the visible frame. More than 100 px is taken to mean the
                // keyboard is showing.
                int rootInvisibleHeight = root.getRootView().getHeight()
                        - rect.bottom;
                if (rootInvisibleHeight > 100) {
                    int[] location = new int[2];

                    scrollToView.getLocationInWindow(location);

                    // Scrolls by how far the view's bottom sits below the visible bottom. For
                    // example a view at y 1000 with height 200 and a visible bottom at 1100
                    // scrolls root by 100. A view already fully visible causes no scroll.
                    int srollHeight = (location[1] + scrollToView.getHeight())
                            - rect.bottom;

                    if (location[1] + scrollToView.getHeight() > rect.bottom) {
                        root.scrollTo(0, srollHeight);
                    }
                } else {
                    // With the keyboard hidden, the root is scrolled back to its origin.
                    root.scrollTo(0, 0);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalListener);

        return mGlobalListener;
    }

    /**
     * Returns the fourth dot-separated part of a dotted IPv4 string, or "" when there is no dot or
     * that part is empty.
     */
    public static String getIpLast(String ip) {
        String mText = "";
        if (ip.contains(".")) {
            String[] ipArray = ip.split("\\.");
            if (!TextUtils.isEmpty(ipArray[3])) {
                mText = ipArray[3];
            }
        }

        return mText;
    }

    /**
     * Copies the entries into a TreeMap ordered by String.compareTo, which is case-sensitive and
     * puts upper case before lower case. A null or empty input returns null, not an empty map.
     */
    public static Map<String, String> sortMapByKey(Map<String, String> potionMap) {
        if (potionMap == null || potionMap.isEmpty()) {
            return null;
        }
        Map<String, String> sortMap = new TreeMap<String, String>(
                new Comparator<String>() {
                    public int compare(String str, String newStr) {
                        return str.compareTo(newStr);
                    }
                });
        sortMap.putAll(potionMap);
        return sortMap;
    }

    /**
     * The cheap '@' and '.' checks reject most inputs before the regex runs. The regex then
     * requires a local part of letters, digits, '_', '-' or '.', and a domain of dot-ended labels
     * or a bracketed numeric prefix. It must end in a 2–4 letter suffix or 1–3 digits.
     */
    public static boolean isEmailAddress(String email) {
        if(!email.contains("@")) {
            return false;
        }

        if(!email.contains(".")){
            return false;
        }

        Pattern pattern = Pattern
                .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");

        Matcher matcher = pattern.matcher(email);

        return matcher.matches();
    }

    /**
     * Wi-Fi is checked first, so when both Wi-Fi and mobile are connected the result is
     * NETWORK_TYPE_WIFI.
     */
    public static int getCurrentNetType(Context context) {
        int type = -1;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mob = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
            type = NETWORK_TYPE_WIFI;
        } else if (mob != null && mob.getState() == NetworkInfo.State.CONNECTED) {
            type = NETWOKR_TYPE_MOBILE;
        }

        return type;
    }

    /**
     * Shows the EditText cursor only while the keyboard appears to be open. That is the case when
     * the root view's height exceeds the visible frame height by more than 100 px. The check runs
     * on every global layout.
     */
    public static void setKey(View whiteView, int redRootViewResId, final EditText et) {
        final View activityRootView = whiteView.findViewById(redRootViewResId);

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                activityRootView.getWindowVisibleDisplayFrame(r);

                int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);

                if (heightDiff > 100) {
                    et.setCursorVisible(true);
                } else {
                    et.setCursorVisible(false);
                }

            }
        });
    }


    /**
     * A case-insensitive suffix check against the fixed set of formats this list accepts. It is
     * narrower than chooseFileMode's model 0; for example gif is excluded. A null or empty name
     * gives false.
     */
    public static boolean isSupportFileFormat(String fileName) {
        if (fileName == null || "".equals(fileName)) {
            return false;
        }

        boolean isSelect = false;
        String name = fileName.toLowerCase();
        if (name.endsWith(".ppt") || name.endsWith(".pptx")
                || name.endsWith(".pdf") || name.endsWith(".doc")
                || name.endsWith(".docx") || name.endsWith(".xls")
                || name.endsWith(".xlsx") || name.endsWith(".txt")
                || name.endsWith(".jpg") || name.endsWith(".png")
                || name.endsWith(".bmp") || name.endsWith(".jpeg")) {

            isSelect = true;
        } else {
            isSelect = false;
        }
        return isSelect;
    }

    /**
     * Accepts an SSID of 1–32 characters, each printable ASCII from 0x20 (space) to 0x7E (~). A
     * single character outside that range rejects the whole string.
     */
    public static boolean checkSSidMatch(String SSid) {
        if (SSid == null || SSid.isEmpty()) {
            return false;
        }
        boolean retFlag = true;
        if (SSid != null && SSid.length() > 0) {
            int i;
            for (i = 0; i < SSid.length(); i++) {
                if ((SSid.charAt(i) < 0x20) || (SSid.charAt(i) > 0x7E)) {
                    retFlag = false;
                    break;
                }
            }
            if (SSid.length() < 1 || SSid.length() > 32) {
                retFlag = false;
            }
            return retFlag;
        } else {
            return true;
        }
    }

    /**
     * Reverse of setPaperOutPutSize. Codes outside 0–7 show A4, while setPaperOutPutSize maps
     * unknown labels to 0, which is Letter.
     */
    public static int getCopyDstPaperSize(int size) {
        switch (size) {
            case 0:
                return R.string.paper_output_size_letter;
            case 1:
                return R.string.paper_output_size_a4;
            case 2:
                return R.string.paper_output_size_a5;
            case 3:
                return R.string.paper_output_size_a6;
            case 4:
                return R.string.paper_output_size_b5;
            case 5:
                return R.string.paper_output_size_b6;
            case 6:
                return R.string.paper_output_size_executive;
            case 7:
                return R.string.paper_output_size_16k;
            default:
                return R.string.paper_output_size_a4;
        }
    }

    /**
     * Reverse of setPaperType. Unknown codes show plain paper.
     */
    public static int getCopyPaperType(int type) {
        switch (type) {
            case 0:
                return R.string.paper_type_plain_zh;
            case 1:
                return R.string.paper_type_recycled_zh;
            case 2:
                return R.string.paper_type_thick_zh;
            case 3:
                return R.string.paper_type_thin_zh;
            case 4:
                return R.string.paper_type_label_zh;
            default:
                return R.string.paper_type_plain_zh;
        }
    }

    /**
     * Reverse of the COPY branch of setPaperResolution: 0 is 300 and 1 is 600. Any other value
     * shows 300.
     */
    public static int getCopyResolution(int resolution) {
        switch (resolution) {
            case 0:
                return R.string.paper_resolution_300;
            case 1:
                return R.string.paper_resolution_600;
            default:
                return R.string.paper_resolution_300;
        }
    }

    /**
     * Reverse of setPaperOriginPutSize. Unknown codes show A4.
     */
    public static int getCopySrcPaperSize(int size) {
        switch (size) {
            case 0:
                return R.string.paper_original_size_a4;
            case 1:
                return R.string.paper_original_size_a5;
            case 2:
                return R.string.paper_original_size_b5;
            case 3:
                return R.string.paper_original_size_letter;
            case 4:
                return R.string.paper_original_size_executive_e;
            default:
                return R.string.paper_original_size_a4;
        }
    }

    /**
     * Same mapping as getCopySrcPaperSize, for the original-size setting.
     */
    public static int getPaperOriginPutSize(int size) {
        switch (size) {
            case 0:
                return R.string.paper_original_size_a4;
            case 1:
                return R.string.paper_original_size_a5;
            case 2:
                return R.string.paper_original_size_b5;
            case 3:
                return R.string.paper_original_size_letter;
            case 4:
                return R.string.paper_original_size_executive_e;
            default:
                return R.string.paper_original_size_a4;
        }
    }

    /**
     * Same mapping as getCopyDstPaperSize. Code 0 is Letter, not A4.
     */
    public static int getPaperOutPutSize(int size) {
        switch (size) {
            case 0:
                return R.string.paper_output_size_letter;
            case 1:
                return R.string.paper_output_size_a4;
            case 2:
                return R.string.paper_output_size_a5;
            case 3:
                return R.string.paper_output_size_a6;
            case 4:
                return R.string.paper_output_size_b5;
            case 5:
                return R.string.paper_output_size_b6;
            case 6:
                return R.string.paper_output_size_executive;
            case 7:
                return R.string.paper_output_size_16k;
            default:
                return R.string.paper_output_size_a4;
        }
    }

    /**
     * Same mapping as getCopyPaperType, used for print settings.
     */
    public static int getPrintPaperType(int type) {
        switch (type) {
            case 0:
                return R.string.paper_type_plain_zh;
            case 1:
                return R.string.paper_type_recycled_zh;
            case 2:
                return R.string.paper_type_thick_zh;
            case 3:
                return R.string.paper_type_thin_zh;
            case 4:
                return R.string.paper_type_label_zh;
            default:
                return R.string.paper_type_plain_zh;
        }
    }

    /**
     * Reverse of setPaperSize for the codes listed. Code 17, the user-defined size, and any other
     * unlisted code show A4.
     */
    public static int getPrinterPaperSize(int printerPaperSize) {
        switch (printerPaperSize) {
            case 0:
                return R.string.paper_a4;
            case 2:
                return R.string.paper_a5;
            case 3:
                return R.string.paper_letter;
            case 5:
                return R.string.paper_b5_iso;
            case 6:
                return R.string.paper_executive;
            case 12:
                return R.string.paper_a5_left;
            case 13:
                return R.string.paper_a6;
            case 14:
                return R.string.paper_b6;
            case 15:
                return R.string.paper_b6_lef;
            case 16:
                return R.string.paper_16k;
            default:
                return R.string.paper_a4;
        }
    }

    /**
     * Reverse of setScaleType: checked means the zoom label, unchecked means original size.
     */
    public static int getScaleType(boolean isChecked) {
        if (isChecked) {
            return R.string.print_set_parameter_zoom_cb_text;
        } else {
            return R.string.original_size;
        }
    }

    /**
     * Reverse of the non-copy branch of setPaperResolution, positions 0–7 in order. Any other
     * position falls through the switch to 75.
     */
    public static int getScanResolution(int selectedPosition) {
        switch (selectedPosition) {
            case    0:
                return R.string.paper_resolution_75;
            case    1:
                return R.string.paper_resolution_100;
            case    2:
                return R.string.paper_resolution_150;
            case    3:
                return R.string.paper_resolution_200;
            case    4:
                return R.string.paper_resolution_300;
            case    5:
                return R.string.paper_resolution_400;
            case    6:
                return R.string.paper_resolution_600;
            case    7:
                return R.string.paper_resolution_1200;
        }
        return R.string.paper_resolution_75;
    }
}
