/*
 * Downloads a URL with a blocking HTTP GET and writes the body to a file in the root of external
 * storage, named after the last path segment of the URL. After each chunk it sends progress to the
 * given handler. On success it sends a completion message carrying the File. Every outcome except
 * a cancel ends with a dismiss message. The UI can stop it by setting isCanceled, which is checked
 * after each chunk. It is meant to run on a worker thread, as BrowserActivity does.
 */
package com.lenovo.vop.cloud;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadFile implements Runnable {

    private String mUrl;

    /**
     * These message codes are matched by BrowserActivity's handler.
     */
    public static final int MSG_DOWNFILE_SET_PROGRESS = 4;
    public static final int MSG_DOWNFILE_DISMISS_DIALOG = 5;
    public static final int MSG_DOWNFILE_DOWNLOAD_COMPLETED = 6;
    private Handler handler;
    private InputStream is;
    private FileOutputStream fos;
    /**
     * volatile so that a write from the UI thread is seen by the download thread.
     */
    public volatile boolean isCanceled = false;

    public DownloadFile(Handler handler, String url) {
        this.handler = handler;
        this.mUrl = url;
    }

    @Override
    public void run() {
        HttpClient client = new DefaultHttpClient();
        final HttpGet httpGet = new HttpGet(mUrl);
        try {
            HttpResponse response = client.execute(httpGet);
            // Only status 200 is written to disk; any other status skips straight to the dismiss
            // message.
            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                try {
                    Log.d("VOP_Main", "开始下载apk");
                    // Everything after the last '/', e.g. ".../files/report.pdf" → "report.pdf".
                    String fileName = mUrl.substring(mUrl.lastIndexOf("/") + 1);
                    File file = new File(Environment.getExternalStorageDirectory(), fileName);
                    fos = new FileOutputStream(file);
                    int maxLength = (int) response.getEntity().getContentLength();
                    InputStream content = response.getEntity().getContent();

                    OutputStream os = fos;
                    byte[] b = new byte[1024];
                    int len = 0;
                    int lenSum = 0;
                    // Reads 1 KB at a time and reports the running total after each chunk, e.g.
                    // three full reads → arg1 = 3072.
                    while ((len = content.read(b)) != -1) {
                        os.write(b, 0, len);
                        lenSum += len;
                        Message msg = new Message();
                        msg.what = MSG_DOWNFILE_SET_PROGRESS;
                        msg.arg1 = lenSum;
                        msg.arg2 = maxLength;
                        handler.sendMessage(msg);
                        // Checked after the chunk is written and reported. Returning here still
                        // runs the finally block but skips the dismiss message.
                        if (isCanceled) {
                            httpGet.abort();
                            content.close();
                            os.close();
                            return;
                        }
                        Log.d("DownloadFile", "jindu = " + lenSum);
                    }

                    // The file is flushed and closed before the completion message, so the
                    // receiver gets a finished file.
                    content.close();
                    os.flush();
                    os.close();
                    Message msg = new Message();
                    msg.what = MSG_DOWNFILE_DOWNLOAD_COMPLETED;
                    msg.obj = file;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // A failure while writing is printed, and the dismiss message is still sent.
                    e.printStackTrace();
                }
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (HttpHostConnectException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                is = null;
            }
            // Closes the output stream on every path, so an exception in the middle of copying
            // does not leave the file open.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fos = null;
            }
            // Releases this client's connections; a new client is created on each run.
            client.getConnectionManager().shutdown();
        }

        // Reached after success, a non-200 status or an exception, but not after a cancel.
        Message msg = new Message();
        msg.what = MSG_DOWNFILE_DISMISS_DIALOG;
        handler.sendMessage(msg);

    }
}
