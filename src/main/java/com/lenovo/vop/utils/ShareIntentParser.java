/*
 * Turns a share Intent into a local file path or a web URL. parseShareURI tries the Intent's data
 * Uri first, then an EXTRA_STREAM Uri, then an http link inside EXTRA_TEXT. Content Uris are first
 * copied to storage by EmailAttachmentHelper and otherwise resolved through a provider query. File
 * paths must pass Utils.isSupportFileFormat in endWithCheckFormat, and unusable input raises
 * VOPErrorFormatException.
 */
package com.lenovo.vop.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.lenovo.vop.bean.VOPErrorFormatException;

public class ShareIntentParser {

    public static String parseShareURI(Context context, Intent intent) throws VOPErrorFormatException {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            Uri uri = intent.getData();
            Log.i("info", "uri===" + uri);
            if (uri != null) {
                return parseFormUri(context, uri);
            } else if (bundle != null) {
                if (bundle.containsKey(Intent.EXTRA_STREAM)) {
                    Log.i("info", "parseFromExtras(extras)============");
                    return parseFromExtras(context, bundle);
                } else if (bundle.containsKey(Intent.EXTRA_TEXT)) {
                    Log.i("info", "parseFromExtras(extras)============");
                    return parseUrlFromExtras(context, bundle);
                }
            }
        }
        return null;
    }

    private static String parseFormUri(Context context, Uri uri) throws VOPErrorFormatException {
        // Schemes are compared exactly and case-sensitively.
        if (uri.getScheme().toString().compareTo("content") == 0) {
            // The copy is tried for every content Uri, not only email ones. If it succeeds, an
            // unsupported extension throws without trying the query below.
            String path = EmailAttachmentHelper.getEmailAttachmentPath(context, uri);
            if (path != null) {
                return endWithCheckFormat(path);
            }

            // Only the first row's DATA column is read; no row or a null value is treated as a bad
            // format.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Files.FileColumns.DATA}, null, null,
                    null);
            Log.d("share", "--cursor--" + cursor);
            try {
                if (cursor != null && cursor.moveToNext()) {
                    path = cursor.getString(0);
                    if (path == null) {
                        throw new VOPErrorFormatException();
                    }
                    return endWithCheckFormat(path);
                } else {
                    throw new VOPErrorFormatException();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (uri.getScheme().toString().compareTo("file") == 0) {
            return endWithCheckFormat(uri.getPath());
        } else if (uri.getScheme().toString().compareTo("http") == 0 || uri.getScheme().toString().compareTo("https") == 0) {
            // Web links skip the file-format check and are returned whole.
            return endWithCheckUrl(uri.toString());
        } else {
            throw new VOPErrorFormatException();
        }
    }

    @SuppressWarnings("deprecation")
    private static String parseFromExtras(Context context, Bundle extras) throws VOPErrorFormatException {
        String filePath = null;
        Log.d("info", "parseFromExtras");
        // A missing extra or a non-Uri value, such as a list of Uris, is rejected.
        if (!(extras.get(Intent.EXTRA_STREAM) instanceof Uri)) {
            throw new VOPErrorFormatException();
        }
        Uri uri = (Uri) extras.get(Intent.EXTRA_STREAM);
        Log.i("info", "uri---" + uri);
        if (uri != null) {
            boolean isWps;
            // A dot anywhere after the first character, the authority included, selects column 3
            // of the provider's row; otherwise column 1 is read. A non-content Uri with a dot
            // returns its path directly.
            if (uri.toString().lastIndexOf(".") > 0) {
                filePath = uri.toString();
                // only content uris are resolved through the provider
                if (filePath == null || filePath.indexOf("content://") < 0) {
                    return endWithCheckFormat(uri.getPath());
                }
                isWps = true;
            } else {
                filePath = null;
                isWps = false;
            }
            // With a null projection, the column indexes follow the provider's own order. If the
            // cursor is null, filePath keeps the Uri text (dot case) or null, and the check below
            // then decides.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null,
                    null);
            if (cursor != null) {
                try {
                    if (!cursor.moveToFirst()) {
                        throw new VOPErrorFormatException();
                    }
                    if (isWps) {
                        filePath = cursor.getString(3);
                    } else {
                        filePath = cursor.getString(1);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        Log.i("info", "filePath---" + filePath);
        return endWithCheckFormat(filePath);
    }

    private static String parseUrlFromExtras(Context context, Bundle extras)
            throws VOPErrorFormatException {
        String result = null;
        String url = null;
        Log.d("info", "parseUrlFromExtras");
        CharSequence text = extras.getCharSequence(Intent.EXTRA_TEXT);
        url = text != null ? text.toString() : "";
        int i = url.indexOf("http");
        if (i >= 0) {
            url = url.substring(i);
        } else {
            url = null;
        }
        result = url;
        return result;
    }

    private static String endWithCheckFormat(String inputStr) throws VOPErrorFormatException {
        String outputStr = inputStr;
        // A null or unsupported path raises the format exception, so callers get either a path or
        // an exception, never null.
        if (outputStr != null && Utils.isSupportFileFormat(outputStr)) {
            return outputStr;
        } else {
            Log.e("info", "path!=null=" + inputStr);
            throw new VOPErrorFormatException();
        }
    }

    private static String endWithCheckUrl(String inputStr) throws VOPErrorFormatException {
        // Only the prefix is checked; the rest of the URL is not validated.
        if (inputStr == null || inputStr.isEmpty()) {
            throw new VOPErrorFormatException();
        } else if(!inputStr.startsWith("http")){
            throw new VOPErrorFormatException();
        }
        return inputStr;
    }
}
