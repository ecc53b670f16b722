/*
 * Drives an image-capture workflow on Android. An Activity forwards its activity results to
 * onActivityResultListener. For each document type, that method first launches a system crop with
 * a fixed aspect ratio and output size. When the crop returns under a paired save code, it renders
 * the cropped image onto a white page and writes it as a JPEG under tmpPath. The two-sided
 * identity card takes a longer path: front crop, front save, a request for the back, back crop,
 * back save, then saveBitmap_Id stacks both sides on one page. File paths pass between steps
 * through SharePerUtils keys prefixed with this class name, and results reach the host only
 * through CallBackListeners.
 */
package com.lenovo.vop.print;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.lenovo.vop.Constants;
import com.lenovo.vop.R;
import com.lenovo.vop.utils.SharePerUtils;
import com.lenovo.vop.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

public class PrintFragmentRequestCodeUtils {

    /**
     * Request codes for the first stage of each flow; onActivityResultListener answers each of
     * them by launching a crop request.
     */
    private static final int ID_PHOTO = 1;
    private static final int HOUSEHOLD_REGISTER = 2;
    private static final int MARRIAGE_CERTIFICATE = 3;
    private static final int PASSPORT = 4;
    private static final int HOUSE_CERTIFICATE = 5;
    private static final int DRIVING_LICENSE = 6;
    private static final int DIPLOMA = 7;
    private static final int STUDENT_ID = 8;
    private static final int BRITH_CERTIFICATE = 9;
    private static final int BANK_CARD_SOCIAL = 10;
    private static final int ONE = 11;
    private static final int CHINA_PASSPORT = 12;
    private static final int EUROPE_VISA = 13;
    private static final int AMERICA_VISA = 14;
    private static final int PICK_PICTURE = 20;
    private static final int FILEMANAGER_REQUEST_CODE = 41;

    /**
     * Codes the crop request is launched with. They differ from every first-stage code, so the
     * same dispatcher can tell a returned crop from a fresh pick. ID_PHOTO_ONE, ID_PHOTO_TWO and
     * the two ID_PHOTO_SAVE codes are the steps of the two-sided card flow.
     */
    private static final int HOUSEHOLD_REGISTER_SAVE = 22;
    private static final int MARRIAGE_CERTIFICATE_SAVE = 33;
    private static final int PASSPORT_SAVE = 44;
    private static final int HOUSE_CERTIFICATE_SAVE = 55;
    private static final int DRIVING_LICENSE_SAVE = 66;
    private static final int DIPLOMA_SAVE = 77;
    private static final int STUDENT_ID_SAVE = 88;
    private static final int BRITH_CERTIFICATE_SAVE = 99;
    private static final int BANK_CARD_SOCIAL_SAVE = 100;
    private static final int ID_PHOTO_ONE = 101;
    private static final int ONE_SAVE = 211;
    private static final int CHINA_PASSPORT_SAVE = 121;
    private static final int EUROPE_VISA_SAVE = 131;
    private static final int AMERICA_VISA_SAVE = 141;
    private static final int ID_PHOTO_TWO = 111;
    private static final int ID_PHOTO_SAVE_CAMERA = 1111;
    private static final int ID_PHOTO_SAVE_PHOTO = 11111;

    private Activity mContext;
    /**
     * Timestamped cache file fixed at construction. In the gallery branch of the card flow, both
     * the front and the back crop are written here, so the front must be copied out by saveBitmap
     * before the back crop overwrites it.
     */
    private File tempFile_new;
    private Uri imageUri_new = null;
    /**
     * Fixed crop targets under CACHE_DIR. Every single-page document and the camera-taken card
     * front crop into id_card_one; the camera-taken card back crops into id_card_two.
     */
    private Uri id_card_one = null;
    private Uri id_card_two = null;
    /**
     * Directory prefix for every JPEG this class writes; file names are appended to it with no
     * separator added.
     */
    private String tmpPath;
    /**
     * Host callbacks, set through setCallBackListeners. Crop launches and every finished result go
     * through this object, so it has to be set before results are dispatched.
     */
    private CallBackListeners mListeners;

    /**
     * The constructor fixes all three output Uris, so one instance keeps writing to the same files
     * for its whole life.
     */
    public PrintFragmentRequestCodeUtils(Activity context) {
        mContext = context;
        tmpPath = Constants.CACHE_PHOTO;

        tempFile_new = new File(Constants.CACHE_PHOTO + File.separator + System.currentTimeMillis() + ".png");
        imageUri_new = Uri.fromFile(tempFile_new);
        id_card_one = getPhotoUri("/photo/id_card_one.png");
        id_card_two = getPhotoUri("/photo/id_card_two.png");
    }

    public void pickPhotoFromGallery() {
    }

    public void pickPhotoFromCamera() {
    }

    public void setCallBackListeners(CallBackListeners listeners) {
        mListeners = listeners;
    }

    private int mSelModel;
    /**
     * Path of the last produced or picked file, read back from preferences before each onHideTab
     * call; the file manager case forwards whatever value it last held.
     */
    private String mFilePath;

    /**
     * Routes one activity result, and does nothing unless resultCode is RESULT_OK. isPicture says
     * whether the image came from the gallery, as a Uri in data, or from the camera, as a file
     * whose path is stored under the photo_path preference; in the camera case data is ignored.
     * Each document type is a two-step round trip: its first code launches a crop, and the crop's
     * result arrives here again under the matching save code.
     */
    public void onActivityResultListener(int requestCode, int resultCode, Intent data, boolean isPicture) {
        if (resultCode == Activity.RESULT_OK) {
            Log.e("info", "onActivityResultLinterners.requestCode=" + requestCode + "=isPicture=" + isPicture);
            Uri currentImageUri = null;
            switch (requestCode) {
                // Card front. The 214:135 ratio and 438x276 size are shared by both sides. Gallery
                // crops go to imageUri_new and camera crops to id_card_one, and saveBitmap under
                // ID_PHOTO_ONE reads from the same place.
                case ID_PHOTO:
                    if (isPicture) {
                        if (data == null)
                            return;
                        cropImageUriCamera(data.getData(), imageUri_new, 214, 135, 438, 276, ID_PHOTO_ONE);
                    } else {
                        cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getStringSp(mContext, "photo_path"))), id_card_one, 214, 135, 438, 276, ID_PHOTO_ONE);
                    }
                    break;
                // 户口本
                case HOUSEHOLD_REGISTER:
                    // Every single-page case below picks its source this way and crops into
                    // id_card_one; only the aspect ratio, output size and save code differ. For
                    // the household register, the frame is 2:3 and the output is 695x1015.
                    if (isPicture) {
                        if (data == null)
                            return;
                        currentImageUri = data.getData();
                    } else {
                        currentImageUri = Uri.fromFile(new File(SharePerUtils.getStringSp(mContext, "photo_path")));
                        Log.i("info", "uri=" + currentImageUri);
                    }
                    Log.i("info", "HOUSEHOLD_REGISTER=");
                    cropImageUriCamera(currentImageUri, id_card_one, 2, 3, 695, 1015, HOUSEHOLD_REGISTER_SAVE);
                    break;
                // 结婚证
                case MARRIAGE_CERTIFICATE:
                    if (isPicture) {
                        if (data == null)
                            return;
                        currentImageUri = data.getData();
                    } else {
                        currentImageUri = Uri.fromFile(new File(SharePerUtils.getStringSp(mContext, "photo_path")));
                        Log.i("info", "uri=" + currentImageUri);
                    }
                    cropImageUriCamera(currentImageUri, id_card_one, 128, 187, 640, 903, MARRIAGE_CERTIFICATE_SAVE);
                    break;
                // 护照
                case PASSPORT:
                    if (isPicture) {
                        if (data == null)
                            return;
                        currentImageUri = data.getData();
                    } else {
                        currentImageUri = Uri.fromFile(new File(SharePerUtils.getStringSp(mContext, "photo_path")));
                        Log.i("info", "uri=" + currentImageUri);
                    }
                    cropImageUriCamera(currentImageUri, id_card_one, 125, 176, 622, 849, PASSPORT_SAVE);
                    break;
                // 房产证
                case HOUSE_CERTIFICATE:
                    if (isPicture) {
                        if (data == null)
                            return;
                        currentImageUri = data.getData();
                    } else {
                        currentImageUri = Uri.fromFile(new File(SharePerUtils.getStringSp(mContext, "photo_path")));
                        Log.i("info", "uri=" + currentImageUri);
                    }
                    cropImageUriCamera(currentImageUri, id_card_one, 166, 239, 827, 1160, HOUSE_CERTIFICATE_SAVE);
                    break;
                // 驾驶证
                case DRIVING_LICENSE:
                    if (isPicture) {
                        if (data == null)
                            return;
                        currentImageUri = data.getData();
                    } else {
                        currentImageUri = Uri.fromFile(new File(SharePerUtils.getStringSp(mContext, "photo_path")));
                        Log.i("info", "uri=" + currentImageUri);
                    }
                    cropImageUriCamera(currentImageUri, id_card_one, 74, 206, 369, 995, DRIVING_LICENSE_SAVE);
                    break;
                // 学历证
                case DIPLOMA:
                    if (isPicture) {
                        if (data == null)
                            return;
                        currentImageUri = data.getData();
                    } else {
                        currentImageUri = Uri.fromFile(new File(SharePerUtils.getStringSp(mContext, "photo_path")));
                        Log.i("info", "uri=" + currentImageUri);
                    }
                    cropImageUriCamera(currentImageUri, id_card_one, 25, 35,
                            818, 1139, DIPLOMA_SAVE);
                    break;
                // 学生证
                case STUDENT_ID:
                    if (isPicture) {
                        if (data == null)
                            return;
                        currentImageUri = data.getData();
                    } else {
                        currentImageUri = Uri.fromFile(new File(SharePerUtils.getStringSp(mContext, "photo_path")));
                        Log.i("info", "uri=" + currentImageUri);
                    }
                    cropImageUriCamera(currentImageUri, id_card_one, 73, 105, 364, 506, STUDENT_ID_SAVE);
                    break;
                // 出生证明
                case BRITH_CERTIFICATE:
                    if (isPicture) {
                        if (data == null)
                            return;
                        currentImageUri = data.getData();
                    } else {
                        currentImageUri = Uri.fromFile(new File(SharePerUtils.getStringSp(mContext, "photo_path")));
                        Log.i("info", "uri=" + currentImageUri);
                    }
                    cropImageUriCamera(currentImageUri, id_card_one, 130, 189, 646, 912, BRITH_CERTIFICATE_SAVE);
                    break;
                case BANK_CARD_SOCIAL:
                    if (isPicture) {
                        if (data == null)
                            return;
                        currentImageUri = data.getData();
                    } else {
                        currentImageUri = Uri.fromFile(new File(SharePerUtils.getStringSp(mContext, "photo_path")));
                        Log.i("info", "uri=" + currentImageUri);
                    }
                    cropImageUriCamera(currentImageUri, id_card_one, 54, 85, 269, 411, BANK_CARD_SOCIAL_SAVE);
                    break;
                case ONE:
                    if (isPicture) {
                        if (data == null)
                            return;
                        currentImageUri = data.getData();
                    } else {
                        currentImageUri = Uri.fromFile(new File(SharePerUtils.getStringSp(mContext, "photo_path")));
                        Log.i("info", "uri=" + currentImageUri);
                    }
                    cropImageUriCamera(currentImageUri, id_card_one, 27, 38, 135, 190, ONE_SAVE);
                    break;
                // 签证
                case CHINA_PASSPORT:
                    if (isPicture) {
                        if (data == null)
                            return;
                        currentImageUri = data.getData();
                    } else {
                        currentImageUri = Uri.fromFile(new File(SharePerUtils.getStringSp(mContext, "photo_path")));
                        Log.i("info", "uri=" + currentImageUri);
                    }
                    cropImageUriCamera(currentImageUri, id_card_one, 33, 48, 165, 239, CHINA_PASSPORT_SAVE);
                    break;

                case EUROPE_VISA:
                    if (isPicture) {
                        if (data == null)
                            return;
                        currentImageUri = data.getData();
                    } else {
                        currentImageUri = Uri.fromFile(new File(SharePerUtils.getStringSp(mContext, "photo_path")));
                        Log.i("info", "uri=" + currentImageUri);
                    }
                    // 21 / 3 and 27 / 3 are integer divisions that come to exactly 7 and 9, so the
                    // frame ratio is 7:9 for a 175x225 output.
                    cropImageUriCamera(currentImageUri, id_card_one, 21 / 3, 27 / 3, 175, 225, EUROPE_VISA_SAVE);
                    break;

                case AMERICA_VISA:
                    if (isPicture) {
                        if (data == null)
                            return;
                        currentImageUri = data.getData();
                    } else {
                        currentImageUri = Uri.fromFile(new File(SharePerUtils.getStringSp(mContext, "photo_path")));
                        Log.i("info", "uri=" + currentImageUri);
                    }
                    cropImageUriCamera(currentImageUri, id_card_one, 5, 5, 250, 250, AMERICA_VISA_SAVE);
                    break;


                //                    现在来保存裁剪后的图片
                case HOUSEHOLD_REGISTER_SAVE:
                    // Each save case passes the same output size that its matching crop requested,
                    // and saveIDCopy uses that size to centre the image on its page. When a crop
                    // size changes, its save size must change with it.
                    Log.i("info", "HOUSEHOLD_REGISTER_SAVE=");
                    saveIDCopy(695, 1015, null);
                    saveListener();
                    break;
                case MARRIAGE_CERTIFICATE_SAVE:
                    saveIDCopy(640, 903, null);
                    saveListener();
                    break;
                case PASSPORT_SAVE:
                    saveIDCopy(622, 849, null);
                    saveListener();
                    break;
                case HOUSE_CERTIFICATE_SAVE:
                    saveIDCopy(827, 1160, null);
                    saveListener();
                    break;
                case DRIVING_LICENSE_SAVE:
                    saveIDCopy(369, 995, null);
                    saveListener();
                    break;
                case DIPLOMA_SAVE:
                    saveIDCopy(818, 1139, null);
                    saveListener();
                    break;
                case STUDENT_ID_SAVE:
                    saveIDCopy(364, 506, null);
                    saveListener();
                    break;
                case BRITH_CERTIFICATE_SAVE:
                    saveIDCopy(646, 912, null);
                    saveListener();
                    break;
                case BANK_CARD_SOCIAL_SAVE:
                    saveIDCopy(269, 411, null);
                    saveListener();
                    break;
                case ONE_SAVE:
                    saveIDCopy(135, 190, null);
                    saveListener();
                    break;

                case CHINA_PASSPORT_SAVE:
                    saveIDCopy(165, 239, null);
                    saveListener();
                    break;

                case EUROPE_VISA_SAVE:
                    saveIDCopy(175, 225, null);
                    saveListener();
                    break;

                case AMERICA_VISA_SAVE:
                    saveIDCopy(250, 250, null);
                    saveListener();
                    break;

                // The card front has been cropped. Gallery: saveBitmap reads imageUri_new and
                // records the copy under "one". Camera: it reads id_card_one (type 1) and records
                // the copy under "four". The host is then called with ID_PHOTO_TWO as the code for
                // the back side; the camera branch also passes tmpPath.
                case ID_PHOTO_ONE:
                    if (isPicture) {
                        saveBitmap(true, false, 0, 1);
                        Utils.setToastLong(mContext, mContext.getResources().getString(R.string.select_idcard_back));
                        mListeners.onGetImage(ID_PHOTO_TWO);
                    } else {
                        saveBitmap(true, true, 1, 4);
                        Utils.setToastLong(mContext, mContext.getResources().getString(R.string.orientation_photo_back));
                        mListeners.onGetIntent(ID_PHOTO_TWO, tmpPath);
                    }
                    break;
                // Back side. This mirrors the front crop, but returns under a save code that says
                // which source was used, because the two branches store their sides under
                // different keys.
                case ID_PHOTO_TWO:
                    if (isPicture) {
                        if (data == null)
                            return;
                        cropImageUriCamera(data.getData(), imageUri_new, 214, 135, 438, 276, ID_PHOTO_SAVE_PHOTO);
                    } else {
                        cropImageUriCamera(Uri.fromFile(new File(SharePerUtils.getStringSp(mContext, "photo_path"))), id_card_two, 214, 135, 438, 276, ID_PHOTO_SAVE_CAMERA);

                    }
                    break;
                // Camera back: id_card_two (type 2) is copied and recorded under "two", then
                // saveBitmap_Id(false) pairs it with the front stored under "four".
                case ID_PHOTO_SAVE_CAMERA://如果选择了 拍照，就取保存的本地图片
                    saveBitmap(false, true, 2, 2);
                    saveBitmap_Id(false);
                    mFilePath = SharePerUtils.getStringSp(mContext, PrintFragmentRequestCodeUtils.class.getName() + "id_card_image");
                    mListeners.onHideTab(false, mFilePath);
                    break;
                // Gallery back: imageUri_new is copied and recorded under "three", then
                // saveBitmap_Id(true) pairs it with the front stored under "one".
                case ID_PHOTO_SAVE_PHOTO:
                    saveBitmap(false, false, 0, 3);
                    saveBitmap_Id(true);
                    mFilePath = SharePerUtils.getStringSp(mContext, PrintFragmentRequestCodeUtils.class.getName() + "id_card_image");
                    mListeners.onHideTab(false, mFilePath);
                    break;

                // A plain picked file, not cropped. getData resolves it to a path, and the host is
                // told only when a non-empty path came out.
                case PICK_PICTURE:
                    if (data == null) {
                        return;
                    }
                    getData(data,false);
                    if (!TextUtils.isEmpty(mFilePath))
                        mListeners.onHideTab(false, mFilePath);
                    break;

                // The file manager result is not read; the host is told to hide with the current
                // mFilePath.
                case FILEMANAGER_REQUEST_CODE:
                    mListeners.onHideTab(true, mFilePath);
                    break;

                default:
                    break;

            }
        }
    }


    /**
     * Reads back the page path that saveIDCopy stores. If saveIDCopy returned early, this forwards
     * whatever value the key held before.
     */
    private void saveListener() {
        mFilePath = SharePerUtils.getStringSp(mContext, PrintFragmentRequestCodeUtils.class.getName() + "one_image");
        mListeners.onHideTab(false, mFilePath);
    }

    /**
     * Builds a file Uri for a path joined onto CACHE_DIR; the file does not have to exist yet.
     */
    private Uri getPhotoUri(String path) {
        return Uri.fromFile(new File(Constants.CACHE_DIR + File.separator + path));
    }

    /**
     * Returns null when the Uri cannot be opened or the stream does not decode. The stream is
     * closed in either case, and failures on close are ignored.
     */
    private Bitmap decodeUriAsBitmap(Uri mImageUri) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = mContext.getContentResolver().openInputStream(mImageUri);

            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (FileNotFoundException e) {

            Log.i("info", "decoderUri is failure");
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    /**
     * Draws the cropped image from id_card_one onto a 1000x1400 white page, centred by the crop's
     * requested size, and saves it as a JPEG whose path is stored under "one_image". If the crop
     * file is missing or cannot be decoded, it returns without writing and the key is left
     * unchanged. A non-empty name adds a caption and keeps colour; without one, the image is drawn
     * greyscale.
     */
    private void saveIDCopy(int width, int height, String name) {
        Bitmap bitmap = null;
        if (id_card_one != null)
            bitmap = decodeUriAsBitmap(id_card_one);
        if (bitmap == null) {
            return;
        }

        // Below API 11 the page uses RGB_565, which takes half the memory per pixel of ARGB_8888.
        Bitmap b2;
        if (Build.VERSION.SDK_INT < 11)
            b2 = Bitmap.createBitmap(1000, 1400, Bitmap.Config.RGB_565);
        else
            b2 = Bitmap.createBitmap(1000, 1400, Bitmap.Config.ARGB_8888);
        Canvas c2 = new Canvas(b2);
        c2.drawColor(Color.WHITE);//背景
        Paint p = new Paint();
        p.setAntiAlias(true);

        //加滤镜
        if (TextUtils.isEmpty(name)) {
            // Saturation 0 maps every pixel to grey. Every call in this class passes a null name,
            // so these pages are grey.
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            p.setColorFilter(new ColorMatrixColorFilter(cm));
        }
        // Centring uses the requested size, not the decoded bitmap's size. For the household
        // register, left = (1000 - 695) / 2 = 152 and top = (1400 - 1015) / 2 = 192, so the image
        // sits centred only when the crop returned that size.
        int left = (1000 - width) / 2;
        int top = (1400 - height) / 2;
        c2.drawBitmap(bitmap, left, top, p);
        // text stays null when there is no name, and that later selects the "ic.jpg" file suffix.
        String text = name;
        if (!TextUtils.isEmpty(name)) {
            //画字
            TextPaint textPaint = new TextPaint();
            text = name.replace(" ", "");
            // Assumed height of one caption line, used to lift the text block above the image's
            // bottom edge.
            float line_h = 60;
            //字体大小
            textPaint.setTextSize(50);
            textPaint.setColor(Color.WHITE);
            //可以抗锯齿
            textPaint.setAntiAlias(true);
            //测量字符串
            float widthL = textPaint.measureText(text, 0, text.length());
            StaticLayout staticLayout = new StaticLayout(text.trim(), textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);

            c2.save();
            // A single line is right-aligned on the image's last line: with width 695 and 400px of
            // text, the origin moves to left + 295, one line_h above the bottom. Longer text wraps
            // inside the StaticLayout, so the block is lifted by the rounded-up line count: 1500px
            // of text over 695 gives 3 lines and a 180px lift.
            if (widthL < width) {
                c2.translate(left + width - widthL, top + height - (int) line_h);//平移
            } else {
                //判断字符串有多少行
                int hang = widthL % width == 0 ? (int) (widthL / width) : (int) (widthL / width + 1);
                int hangs = hang * (int) line_h;
                c2.translate(left, top + height - hangs);//平移
            }
            staticLayout.draw(c2);
            c2.restore();
        }
        // File names come from a timestamp to the second inside tmpPath, so a second save within
        // the same second writes to the same file.
        String time = android.text.format.DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)).toString();
        String fileName = TextUtils.isEmpty(text) ? time + "ic.jpg" : time + ".jpg";
        String fullName = tmpPath + fileName;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fullName);
            b2.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // The path is recorded only after compress returns without an exception; saveListener
            // reads this key next.
            SharePerUtils.SaveStringSp(mContext, PrintFragmentRequestCodeUtils.class.getName() + "one_image", fullName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (bitmap != null)
                    bitmap.recycle();
                if (b2 != null)
                    b2.recycle();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Copies one cropped card side from its crop file to a new timestamped JPEG in tmpPath, and
     * records the path under a key chosen by sava: 1 is "one", 2 "two", 3 "three", and any other
     * value "four". With isPic set, type 1 reads id_card_one and any other type reads id_card_two;
     * without isPic, imageUri_new is read. If the source does not decode, an empty file is still
     * created but no key is written.
     */
    private void saveBitmap(boolean isID, boolean isPic, int type, int sava) {
        Bitmap bitmap = null;
        if (isPic) {
            if (type == 1) {
                if (id_card_one != null)
                    bitmap = decodeUriAsBitmap(id_card_one);
            } else {
                if (id_card_two != null)
                    bitmap = decodeUriAsBitmap(id_card_two);
            }
        } else {
            if (imageUri_new != null)
                bitmap = decodeUriAsBitmap(imageUri_new);
        }
        String filename = android.text.format.DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)).toString() + ".jpg";
        String fullName = tmpPath + filename;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fullName);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                if (sava == 1) {
                    SharePerUtils.SaveStringSp(mContext, PrintFragmentRequestCodeUtils.class.getName() + "one", fullName);
                } else if (sava == 2) {
                    SharePerUtils.SaveStringSp(mContext, PrintFragmentRequestCodeUtils.class.getName() + "two", fullName);
                } else if (sava == 3) {
                    SharePerUtils.SaveStringSp(mContext, PrintFragmentRequestCodeUtils.class.getName() + "three", fullName);
                } else {
                    SharePerUtils.SaveStringSp(mContext, PrintFragmentRequestCodeUtils.class.getName() + "four", fullName);
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (bitmap != null)
                    bitmap.recycle();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Turns a picked Uri into a file path in mFilePath. Content Uris are looked up through the
     * MediaStore DATA column of the first row. File Uris give their path directly. Any other
     * scheme clears the path and shows an unsupported-type toast.
     */
    private void getData(Intent data, boolean fromSys) {
        Uri uri = data.getData();
        if (uri.getScheme().toString().compareTo("content") == 0) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            ContentResolver cr = mContext.getContentResolver();
            Cursor cursor = cr.query(uri, filePathColumn, null, null, null);

            // With no row, mFilePath is not assigned in this branch.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

                mFilePath = cursor.getString(columnIndex);
            }
            if (cursor != null) {
                cursor.close();
            }
        } else if (uri.getScheme().toString().compareTo("file") == 0) {
            mFilePath = uri.getPath();
        } else {
            mFilePath = null;
            Utils.setToastShort(mContext, mContext.getResources().getString(R.string.nonspport_type));
            return;
        }

        // These early returns show a toast and leave mFilePath empty, so the PICK_PICTURE case
        // forwards nothing.
        if (!TextUtils.isEmpty(mFilePath) && mFilePath.endsWith(".webp")) {
            mFilePath = null;
            Utils.setToastShort(mContext, mContext.getResources().getString(R.string.nonspport_type));
            return;
        }

        if (TextUtils.isEmpty(mFilePath)) {
            Utils.setToastShort(mContext, mContext.getResources().getString(R.string.printer_reselect));
            return;
        }
    }

    /*
    * 排版
    */
    private void saveBitmap_Id(boolean type) {
        // Combines both saved card sides into one page. type true is the gallery flow, which pairs
        // "one" (front) with "three" (back). false is the camera flow, which pairs "two" (back)
        // with "four" (front). If either side cannot be decoded, the "id_card_image" key is
        // cleared and nothing is written.
        String one = SharePerUtils.getStringSp(mContext, PrintFragmentRequestCodeUtils.class.getName() + "one");
        Bitmap bitmap_1 = null;
        Bitmap bitmap_2 = null;
        if (one != null && type) {
            bitmap_1 = BitmapFactory.decodeFile(SharePerUtils.getStringSp(mContext, PrintFragmentRequestCodeUtils.class.getName() + "one"));
        } else if (SharePerUtils.getStringSp(mContext, PrintFragmentRequestCodeUtils.class.getName() + "two") != null && !type) {
            bitmap_1 = BitmapFactory.decodeFile(SharePerUtils.getStringSp(mContext, PrintFragmentRequestCodeUtils.class.getName() + "two"));
        }
        if (SharePerUtils.getStringSp(mContext, PrintFragmentRequestCodeUtils.class.getName() + "three") != null && type) {
            bitmap_2 = BitmapFactory.decodeFile(SharePerUtils.getStringSp(mContext, PrintFragmentRequestCodeUtils.class.getName() + "three"));
        } else if (SharePerUtils.getStringSp(mContext, PrintFragmentRequestCodeUtils.class.getName() + "four") != null && !type) {
            bitmap_2 = BitmapFactory.decodeFile(SharePerUtils.getStringSp(mContext, PrintFragmentRequestCodeUtils.class.getName() + "four"));
        }
        Bitmap bitmap_n = null;
        if (bitmap_1 == null) {
            SharePerUtils.clearStringSp(mContext, PrintFragmentRequestCodeUtils.class.getName() + "id_card_image");
            return;
        }
        if (bitmap_2 == null) {
            SharePerUtils.clearStringSp(mContext, PrintFragmentRequestCodeUtils.class.getName() + "id_card_image");
            return;
        }
        // Each side is placed as if it had its 438x276 crop size. x = 293 centres it on the
        // 1024-wide page, since (1024 - 438) / 2 = 293, and the tops at 224 and 948 put the sides
        // 724 px apart.
        bitmap_n = Bitmap.createBitmap(1024, 1448, Bitmap.Config.ARGB_8888);
        Canvas cs = new Canvas(bitmap_n);
        cs.drawColor(android.graphics.Color.WHITE);
        // Both branches put the card front on top: in the gallery flow bitmap_1 is the front, and
        // in the camera flow bitmap_2 is.
        if (type) {
            cs.drawBitmap(bitmap_1, 293, 224, null);
            cs.drawBitmap(bitmap_2, 293, 948, null);
        } else {
            cs.drawBitmap(bitmap_2, 293, 224, null);
            cs.drawBitmap(bitmap_1, 293, 948, null);
        }
        String filename = android.text.format.DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)).toString() + "_ID.jpg";
        String fullName = tmpPath + filename;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fullName);
            bitmap_n.compress(Bitmap.CompressFormat.JPEG, 100, out);
            SharePerUtils.SaveStringSp(mContext, PrintFragmentRequestCodeUtils.class.getName() + "id_card_image", fullName);
        } catch (FileNotFoundException e) {
            // On a file error, the key is cleared so the onHideTab call that follows is not handed
            // the path of an earlier page.
            SharePerUtils.clearStringSp(mContext, PrintFragmentRequestCodeUtils.class.getName() + "id_card_image");
            e.printStackTrace();
            return;
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (bitmap_1 != null)
                    bitmap_1.recycle();
                if (bitmap_n != null)
                    bitmap_n.recycle();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Launches the system crop activity for uri through the host, asking it to write a JPEG of
     * outX by outputY pixels into output rather than return the image in the result Intent. code
     * is the request code the crop's result comes back under. Face detection is turned off and
     * scaling up is allowed, so small sources can still fill the requested size. Nothing is
     * launched when no listener is set.
     */
    private void cropImageUriCamera(Uri uri, Uri output, int aspectX, int aspectY, int outX, int outputY, int code) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX); // 设置裁剪框比例
        intent.putExtra("aspectY", aspectY); // 设置裁剪框比例
        intent.putExtra("outputX", outX); // 设置保存的图片尺寸
        intent.putExtra("outputY", outputY); // 设置保存的图片尺寸
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        if (mListeners != null)
            mListeners.startActivityForResult(intent, code);
    }

    /**
     * Reports a pick outcome: either failure, or the result Intent together with its resolved
     * path.
     */
    public interface OnPickFinishedCallback {
        void onPickFailed();

        void onPickSuccessed(Intent intent, String path);
    }

    /**
     * The host side of the workflow. onGetImage and onGetIntent are called after the card front is
     * saved, with ID_PHOTO_TWO as the next request code. onHideTab receives each finished file
     * path. startActivityForResult launches the crop, so its result comes back to
     * onActivityResultListener.
     */
    public interface CallBackListeners {
        void onGetImage(int requestCode);

        void onGetIntent(int requestCode, String path);

        void onHideTab(boolean hide, String filePath);

        void startActivityForResult(Intent intent, int requestCode);
    }

}
