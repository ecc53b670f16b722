/*
 * Copies the data behind a content Uri into a file on external storage and returns its path.
 * getEmailAttachmentPath asks the resolver for the MIME type and maps it to an extension through a
 * table built on first use. It then streams the content with CopyUtils into LePrint/attachment
 * plus that extension. An unknown type or any failure gives null.
 */
package com.lenovo.vop.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class EmailAttachmentHelper {

    private static ExtensionMap mExtensionMap;

    public static String getExtensionByMimeType(String mimeType) {
        if (mExtensionMap == null) {
            mExtensionMap = new ExtensionMap();
        }
        return mExtensionMap.getExtensionByType(mimeType);
    }

    public static boolean checkEmailAttachment(Uri uri) {
        // Any Uri whose text contains the provider name anywhere counts as a match.
        if (uri.toString().contains("com.android.email.attachmentprovider")) {
            return true;
        }
        return false;
    }

    public static String getEmailAttachmentPath(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        if (type == null) {
            return null;
        }

        String fileName = "attachment";
        String extension = getExtensionByMimeType(type);
        // A type missing from the table gives null before anything is written.
        if (extension == null) {
            return null;
        }
        fileName += extension;

        File directory = new File(Environment.getExternalStorageDirectory() + "/LePrint/");
        // The result is ignored; if the directory can't be made, createNewFile throws and the
        // method returns null.
        directory.mkdir();
        File file = new File(directory.getAbsolutePath(), fileName);
        // Every call uses the same file name for a given extension, so an earlier copy is deleted
        // and overwritten.
        if (file.exists()) {
            file.delete();
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            file.createNewFile();
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            CopyUtils.copy(in, out);
            out.flush();
            // The finally block repeats these closes, so streams opened before an exception are
            // still released.
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(out);
            closeQuietly(in);
        }
        return file.getAbsolutePath();
    }

    /**
     * Null is skipped, so this works for streams that were never opened; close errors are only
     * printed.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    private static class ExtensionMap {
        private HashMap<String, String> mExtensionMap;

        public ExtensionMap() {
            mExtensionMap = new HashMap<String, String>();
            mExtensionMap.put("image/bmp", ".bmp");
            mExtensionMap.put("image/x-ms-bmp", ".bmp");
            mExtensionMap.put("image/jpeg", ".jpg");
            mExtensionMap.put("image/gif", ".gif");
            mExtensionMap.put("image/png", ".png");
            mExtensionMap.put("text/plain", ".txt");
            mExtensionMap.put("application/pdf", ".pdf");
            // Word
            mExtensionMap.put("application/msword", ".doc");
            mExtensionMap.put("application/vnd.ms-word", ".doc");
            mExtensionMap.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", ".docx");
            // Excel
            mExtensionMap.put("application/vnd.ms-excel", ".xls");
            mExtensionMap.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", ".xlsx");
            // PPT
            mExtensionMap.put("application/vnd.ms-powerpoint", ".ppt");
            mExtensionMap.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", ".pptx");
        }

        /**
         * Lookup is by exact key, so a type with parameters or a different case yields null.
         */
        public String getExtensionByType(String mimeType) {
            return mExtensionMap.get(mimeType);
        }
    }

}
