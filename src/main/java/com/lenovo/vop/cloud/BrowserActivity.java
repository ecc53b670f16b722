/*
 * Shows a WebView that loads the URL passed in the "VOP_BROWSER_URL" intent extra. When a page
 * starts a download, it remembers the MIME type and shows a progress dialog that cannot be
 * cancelled. It then runs a DownloadFile on a new thread, which reports back through
 * downloadFileHandler. On completion an alert shows the saved path, and PDFs can be opened in
 * PdfViewActivity. JavaScript is turned on in onResume and off in onStop. The back key walks the
 * page history before leaving the activity.
 */
package com.lenovo.vop.cloud;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.vop.R;
import com.lenovo.vop.VOPActivity;
import com.lenovo.vop.ui.AlertVopDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class BrowserActivity extends VOPActivity {

    private WebView webView;
    private Dialog downloadProgressDialog;
    private ProgressBar downloadProgressBar;
    private TextView downloadProgressTv;
    private String mMimeType;

    /**
     * Built during field setup, which happens on the main thread, so its messages are handled
     * there and may touch the dialog views.
     */
    private Handler downloadFileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DownloadFile.MSG_DOWNFILE_SET_PROGRESS:
                    // arg1 is the bytes received so far and arg2 the total length. Float division
                    // then ×100, e.g. 512 of 2048 → 0.25 → 25.
                    int progress = (int) (((float) msg.arg1 / msg.arg2) * 100);
                    downloadProgressBar.setProgress(progress);
                    String text = progress + "%";
                    downloadProgressTv.setText(text);
                    break;
                case DownloadFile.MSG_DOWNFILE_DISMISS_DIALOG:
                    // DownloadFile sends this after a download completes or fails, but not after a
                    // cancel, where the close button dismisses the dialog itself.
                    downloadProgressDialog.dismiss();
                    break;
                case DownloadFile.MSG_DOWNFILE_DOWNLOAD_COMPLETED:
                    // obj is the File the bytes were written to.
                    File file = (File) msg.obj;
                    processDownloadedFile(file);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        webView = (WebView) findViewById(R.id.webview);
        // Settings are applied before loadUrl so that the first page already uses them.
        setWebSettings();

        String url = getIntent().getStringExtra("VOP_BROWSER_URL");
        webView.loadUrl(url);
    }

    private void setWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheEnabled(true);
        // Any SSL certificate error cancels the load instead of proceeding.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        // Built-in zoom from earlier stays enabled while the on-screen buttons are hidden, so only
        // pinch zoom remains.
        if (Build.VERSION.SDK_INT >= 11) {
            settings.setDisplayZoomControls(false); //API>=11，设置是否隐藏缩放按钮（+/-），默认为true，显示按钮
        }

        // KitKat and later use text autosizing; if setting it throws, the exception is printed and
        // the earlier setup stays. Older versions use the normal layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setTextSize(WebSettings.TextSize.NORMAL);
            //文本自适应屏幕来适应小屏幕
            try {
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        // Only the URL and MIME type are used. The type is kept in a field so
        // processDownloadedFile can read it once the background download finishes.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                mMimeType = mimetype;
                downloadFile(url);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onStop, turning JavaScript back on each time the activity returns to the
        // foreground.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        webView.getSettings().setJavaScriptEnabled(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, back goes to the previous page; otherwise the default
        // handling runs.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the most recent download so the dialog's close button can set its cancel flag.
     */
    private DownloadFile vopDownloadFile;

    private void downloadFile(String url) {
        // The dialog is built first because it assigns the progress bar and text view that the
        // handler writes to once the thread starts sending messages.
        showDownloadFileProgressDialog();
        vopDownloadFile = new DownloadFile(downloadFileHandler, url);
        new Thread(vopDownloadFile).start();
    }

    private void showDownloadFileProgressDialog() {
        // A new dialog is built on each download.
        downloadProgressDialog = new Dialog(this, R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_upgrade_progress_layout, null);
        Button button = (Button) v.findViewById(R.id.close);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The flag makes DownloadFile stop after its current chunk. Dismissing here is
                // needed because a cancelled download sends no dismiss message.
                vopDownloadFile.isCanceled = true;
                downloadProgressDialog.dismiss();
            }
        });
        TextView tv = (TextView) v.findViewById(R.id.title);
        tv.setText(R.string.upgrade_download);
        downloadProgressBar = (ProgressBar) v.findViewById(R.id.upgrade_progressbar);
        downloadProgressTv = (TextView) v.findViewById(R.id.upgrade_progress_tv);
        downloadProgressTv.setText("");
        // 不允许点外围关闭
        downloadProgressDialog.setCanceledOnTouchOutside(false);
        // 不允许点返回键（WINDOWS：ESC）关闭
        downloadProgressDialog.setCancelable(false);

        if (downloadProgressDialog != null && !downloadProgressDialog.isShowing()) {
            // The custom view is set on the window only after show.
            downloadProgressDialog.show();
            downloadProgressDialog.getWindow().setContentView(v);
        }

    }

    private void processDownloadedFile(File file) {
        // Matches by suffix, e.g. "application/pdf". Other files have their path URL-decoded for
        // display only, so "%20" shows as a space; if decoding fails, the raw path is shown.
        if (mMimeType.endsWith("pdf")) {
            showSimpleAlertDialog(file.getAbsolutePath(), true);
        } else {
            String fileName = file.getAbsolutePath();
            try {
                fileName = URLDecoder.decode(fileName, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            showSimpleAlertDialog(fileName, false);
        }
    }

    /**
     * Shows a non-dismissable prompt with the saved path. For PDFs the positive button opens the
     * viewer; otherwise it is a plain OK with no listener.
     */
    private void showSimpleAlertDialog(final String path, boolean isPdf) {
        String msg = "文件已下载到：" + path;
        AlertVopDialog alertDialog = new AlertVopDialog.Builder(this)
                .setContent(msg)
                .build();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(R.string.prompt);
        if (isPdf) {
            alertDialog.setPositiveListener(R.string.view_pdf, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    viewPdfFile(path);
                }
            });
        } else {
            alertDialog.setPositiveListener(R.string.ok, null);
        }
        alertDialog.show();
    }

    private void viewPdfFile(String path) {
        // Below API 21 the file is not opened, and a toast says the Android version is too low to
        // preview. From 21 on, the path is passed under "PDF_FILE_PATH".
        if (Build.VERSION.SDK_INT >= 21) {
            Intent intent = new Intent(this, PdfViewActivity.class);
            intent.putExtra("PDF_FILE_PATH", path);
            startActivity(intent);
        } else {
            Toast.makeText(this, "Android版本太低，无法预览！", Toast.LENGTH_LONG).show();
        }
    }

}
