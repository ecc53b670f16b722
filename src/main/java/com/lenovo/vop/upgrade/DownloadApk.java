/*
 * A Runnable for a worker thread that GETs the download URL from versionInfo and, on a 200
 * response, streams the body into vop.apk in the app cache. After each chunk it posts a progress
 * message to the handler; at end of stream it closes the file and posts MSG_TYPE_INSTALL_APK with
 * the File. Setting isCanceled from another thread stops it after the current chunk. It then
 * returns without the dismiss message. Every other path, including a non-200 status or an
 * exception, reaches the finally block and then posts MSG_TYPE_DISMISS_DIALOG.
 */
package com.lenovo.vop.upgrade;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lenovo.vop.VOPApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadApk implements Runnable {
    Handler handler;
    VersionInfo versionInfo;
    /**
     * volatile so a write made on the UI thread is seen by the download loop on its own thread.
     */
    public volatile boolean isCanceled = false;

    public DownloadApk(Handler handler, VersionInfo versionInfo) {
        super();
        this.handler = handler;
        this.versionInfo = versionInfo;
    }

    public static final int MSG_TYPE_SET_PROGRESS = 1;
    public static final int MSG_TYPE_DISMISS_DIALOG = 2;
    public static final int MSG_TYPE_INSTALL_APK = 3;

    /**
     * Kept as fields so the finally block can close whichever streams were opened; it sets them
     * back to null afterwards.
     */
    InputStream is;
    FileOutputStream fos;

    @Override
    public void run() {
        HttpClient client = new DefaultHttpClient();
        HttpResponse response;
        String url = versionInfo.getDownloadUrl();
        HttpGet httpget = new HttpGet(url);
        try {
            response = client.execute(httpget);
            if (response != null
                    && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                Log.d("VOP_Main", "开始下载apk");
                try {
                    // The app's own cache, where no other app can replace the package before it is
                    // installed. Before Android 7 the installer opens it by its path, so it is
                    // made readable to others.
                    File file = new File(VOPApplication.getInst().getCacheDir(), "vop.apk");
                    fos = new FileOutputStream(file);
                    // Runs after the FileOutputStream has created the file, so the permission
                    // change has a file to apply to.
                    file.setReadable(true, false);
                    // getContentLength is -1 when the server sends no length, and that value is
                    // passed on unchanged as arg2.
                    int fileSize = (int) response.getEntity()
                            .getContentLength();
                    is = response.getEntity().getContent();
                    int count = 0;
                    byte[] buf = new byte[1024];
                    while (true) {
                        int len = is.read(buf);
                        if (len == -1) {
                            // The file is flushed and closed before the install message, so the
                            // receiver gets a complete file.
                            is.close();
                            fos.flush();
                            fos.close();
                            Message msg1 = new Message();
                            msg1.what = MSG_TYPE_INSTALL_APK;
                            msg1.obj = file;
                            handler.sendMessage(msg1);
                            break;
                        }
                        fos.write(buf, 0, len);
                        // count is the running byte total; for example, after three full reads it
                        // is 3072, sent as arg1 next to the total in arg2.
                        count += len;

                        Message msg = new Message();
                        msg.what = MSG_TYPE_SET_PROGRESS;
                        msg.arg1 = count;
                        msg.arg2 = fileSize;
                        handler.sendMessage(msg);
                        // The flag is checked only after a chunk is written and reported, so
                        // cancelling lets at most one more chunk through.
                        if (isCanceled) {
                            // Aborting the request drops the connection instead of leaving the
                            // rest of the body unread.
                            httpget.abort();
                            is.close();
                            fos.close();
                            // 取消下载时不再发送关闭对话框的消息
                            return;
                        }
                        Log.d("VopDownload", "jindu = " + count);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (ConnectTimeoutException cte) {
            cte.printStackTrace();
        } catch (HttpHostConnectException hhce) {
            hhce.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Also runs after the cancel return and after the normal close at end of stream;
            // closing an already closed stream again is harmless here.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                is = null;
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fos = null;
            }
            client.getConnectionManager().shutdown();
        }
        // Reached after success, non-200 responses and caught exceptions alike. On success it
        // follows the install message, so the progress dialog closes after the installer is
        // started.
        Message msg = new Message();
        msg.what = MSG_TYPE_DISMISS_DIALOG;
        handler.sendMessage(msg);
    }
}
