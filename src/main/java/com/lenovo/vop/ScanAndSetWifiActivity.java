/*
 * Provisions a printer from a scanned QR code, in one of two modes chosen by the KEY_ITEM extra.
 * In cloud mode the code yields a server base and printer id, an HTTP query fetches the printer's
 * details, and the printer is saved under an alias and made current. In local mode the code names
 * a printer access point and a function: 1 only moves the phone onto that network and selects the
 * printer, while other values also hand the phone's original Wi-Fi to the printer, wait for its
 * address, return the phone and find the printer by that address. The mStep field records the
 * stage; handlers and Wi-Fi callbacks read it to choose the next message and drop all work once it
 * is NONE or FINISH.
 */
package com.lenovo.vop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.bean.SavingPrinterBean;
import com.lenovo.vop.bean.Setting_NetConfig;
import com.lenovo.vop.bean.Setting_WIFI;
import com.lenovo.vop.cloud.HttpGetThread;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.printer.ISearchCallback;
import com.lenovo.vop.printer.ISettingCallback;
import com.lenovo.vop.printer.PrinterState;
import com.lenovo.vop.ui.SetPasswordDialog;
import com.lenovo.vop.ui.VOPDialog;
import com.lenovo.vop.utils.SharePerUtils;
import com.lenovo.vop.utils.ToastUtils;
import com.lenovo.vop.wificonnector.WifiConnManager;
import com.lenovo.vop.wificonnector.WifiConnUtils;
import com.lenovo.vop.wificonnector.WifiMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the listener of its own WifiConnManager, so connection progress for both the
 * printer access point and the original network arrives through the four onWifiConnect callbacks
 * below.
 */
public class ScanAndSetWifiActivity extends Activity implements WifiConnManager.WifiConnManagerListener {
    /**
     * Result code returned when a cloud printer was added or was already saved and has been made
     * current; a local success reports RESULT_OK instead.
     */
    public static final int CLOUD_TO_MAIN_WHEN_SUCCEED = 131;

    private static final String TAG = "SetWifi";
    /**
     * Request code for the scanner activity; onActivityResult only acts on this code together with
     * RESULT_OK.
     */
    private static final int REQUEST_SCANNER_WIFI = 123;

    // 最大尝试3次
    private static final int TRY_TIME_LIMIT = 3;
    /**
     * 180000 ms, three minutes. Every progress text re-arms MESSAGE_TIME_OUT with this delay, so
     * the run is abandoned only after three minutes without any new progress text.
     */
    private static final int TIME_DELAY = 1000 * 60 * 3;
    /**
     * Limit on MESSAGE_GET_WIFI_IP rounds: time_check_wifi values 0 to 7 each run a check, so the
     * ninth message resets Wi-Fi and finishes instead.
     */
    private static final int TIME_TRY_CHECK = 8;

    /**
     * Message codes for mHandler, which drives the stages; MESSAGE_SHOW_MESSAGE and
     * MESSAGE_TIME_OUT are sent to mMessageHandler instead.
     */
    private static final int MESSAGE_START_SCAN = 1;
    private static final int MESSAGE_SET_PASSWORD = 2;
    private static final int MESSAGE_SEARCH_SPRINT = 3;
    private static final int MESSAGE_FINISH = 4;
    private static final int MESSAGE_GET_WIFI_IP = 5;
    private static final int MESSAGE_RESET_WIFI = 6;
    private static final int MESSAGE_JOIN_AGAIN = 7;
    private static final int MESSAGE_CONNECT_PRINT_WIFI = 8;
    private static final int MESSAGE_REJOIN_WIFI = 9;
    private static final int MESSAGE_CHECK_WIFI_CONN_SSID = 10;
    private static final int MESSAGE_SET_DEFAULT_PRINTER = 11;
    private static final int MESSAGE_SET_AP_Printer_DEFAULT = 12;
    /**
     * Shares the value 12 with MESSAGE_SET_AP_Printer_DEFAULT; the two are sent to different
     * handlers, so each handler's switch sees only its own meaning.
     */
    private static final int MESSAGE_SHOW_MESSAGE = 12;
    private static final int MESSAGE_TIME_OUT = 13;
    /**
     * Sent when WifiConnManager reports a result code other than 0 or 1; it shows a failure toast
     * and closes the activity.
     */
    private static final int MESSAGE_FAILE_CONNECT_WIFI = 1000;

    /**
     * Values of the function field read from a local QR code. Only the timeout handler compares
     * against FUNCTION_ONE; the other branches test function against the literals 1 and 2.
     */
    private static final int FUNCTION_ONE = 1;
    private static final int FUNCTION_TWO = 2;

    // 获取打印机的IP , 之后在这个wifi下搜索打印机
    private String printIp;
    // 记录原始的wifi信息
    private WifiMessage mOriginalWifi;
    // 打印机的网络wifi
    private WifiMessage mPrinterAp;
    /**
     * Created in onCreate and destroyed and nulled in onDestroy; connect() checks for null before
     * using it.
     */
    private WifiConnManager mWifiConnManager;
    // 在打印机wifi下搜索到的打印机
    private PrintBean mApPrinter;
    // 搜索到一个打印机 pop 保存命名对话框
    private Dialog aliasDialog;
    /**
     * Alias input of the cloud alias dialog, read back by onAliasSave.
     */
    private EditText editAlias;
    /**
     * Printer found by address on the original network; MESSAGE_SET_DEFAULT_PRINTER makes it
     * current.
     */
    private PrintBean mFindPrinter;
    /**
     * Decided once in onCreate from the KEY_ITEM extra; it selects both the network check and how
     * the scan result is parsed.
     */
    private boolean isCloud = false;// 云机种

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_wifi_layout);
        mWifiConnManager = new WifiConnManager(this, 20 * 1000);
        mWifiConnManager.setListener(this);
        // Only an exact KEY_ITEM value of "Cloud Printer" selects cloud mode; a missing intent,
        // bundle or key leaves isCloud false.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String strCurrentPrinter = bundle.getString("KEY_ITEM");
                if (strCurrentPrinter != null) {
                    if (strCurrentPrinter.equals("Cloud Printer")) {
                        isCloud = true;
                    } else {
                        isCloud = false;
                    }
                }
            }
        }

        // Default result, so every early finish() reports cancellation; only
        // MESSAGE_SET_DEFAULT_PRINTER and the cloud save and already-saved paths replace it.
        setResult(RESULT_CANCELED);
        // 判断打印机
        boolean isNetWorkOk = false;
        int strWhatErrNotice = R.string.set_wifi_connect_wifi;
        if (isCloud) {
            // getNetWorkInfo returns 1 for Wi-Fi, 0 for mobile and -1 otherwise; cloud mode
            // accepts either of the first two, while local mode needs Wi-Fi enabled because it has
            // to switch networks.
            int nNet = getNetWorkInfo(this);
            isNetWorkOk = (nNet == 0 || nNet == 1);
            strWhatErrNotice = R.string.not_connected_network;
        } else {
            isNetWorkOk = mWifiConnManager.isWifiEnable();
        }

        if (isNetWorkOk) {
            // mStep must leave NONE before the message is sent, because mHandler drops every
            // message while the step is NONE or FINISH.
            mStep = STEP.INIT;
            mHandler.sendEmptyMessage(MESSAGE_START_SCAN);
        } else {
            showMessage(getString(strWhatErrNotice));
            finish();
        }
        // Inflated once and reused as the content of each progress dialog; prepareDialog detaches
        // it from any earlier parent before reuse.
        vMessage = LayoutInflater.from(this).inflate(R.layout.set_wifi_dialog_tc,
                null);
        ViewGroup parent = (ViewGroup) vMessage.getParent();
        if (parent != null) {
            parent.removeView(vMessage);
        }
        tvMessage = (TextView) vMessage.findViewById(R.id.tv_message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is cancelled here so it does not outlive the activity window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }

        if (mWifiConnManager != null) {
            mWifiConnManager.destory(this);
            mWifiConnManager = null;
        }
        // Setting FINISH makes both handlers and setMessage ignore anything still queued or
        // arriving late, and stops reconnectPrinterAp and showSetPasswordDialog from scheduling
        // more work.
        mStep = STEP.FINISH;
    }

    @Override
    public void onWifiConnectStart(WifiMessage msgWIFI) {
        // Only updates the progress text, which also re-arms the three-minute timeout.
        Log.i(TAG, "on wifi connect start ----> ssid : " + msgWIFI.ssid);
        showProgress(getString(R.string.set_wifi_conecting_wifi,
                msgWIFI.ssid));
    }

    @Override
    public void onWifiConnectSuccess(WifiMessage msgWIFI) {
        // Success means some network came up, not necessarily the requested one, so the SSID is
        // read back and compared with the printer access point first and the original network
        // second; any other SSID triggers another attempt at the printer access point.
        Log.i(TAG, "on wifi connnect success,  ssid : " + msgWIFI.ssid);
        // 判断最终wifi设置是否连接到指定的wifi 上
        final WifiInfo connectionInfo = mWifiConnManager
                .getConnectionInfo();
        String currentWiFiName = WifiConnUtils
                .standardSSIDName(connectionInfo.getSSID());

        // On the printer network the retry counter is cleared and the current step resumes:
        // CONNECT_WIFI and SEARCH_PRINTER search, CHECK_WIFI_IP polls the address,
        // CHECK_WIFI_CONN_SSID rereads the printer's Wi-Fi setting and JOIN_WIFI resends the join.
        if (mPrinterAp.ssid.equals(currentWiFiName)) {
            tryConnect = 0;
            if (mStep == STEP.CONNECT_WIFI) {
                Log.i(TAG, "已连接到指定的wifi");
                showProgress(getString(R.string.set_wifi_conecting_wifi,
                        mPrinterAp.ssid));
                // Removing first keeps at most one MESSAGE_SEARCH_SPRINT queued.
                mHandler.removeMessages(MESSAGE_SEARCH_SPRINT);
                mHandler.sendEmptyMessageDelayed(MESSAGE_SEARCH_SPRINT, 1000);
                mStep = STEP.SEARCH_PRINTER;
            } else if (mStep == STEP.CHECK_WIFI_IP) {
                Log.i(TAG, "wifi 重新连至打印机wifi");
                // A queued reconnect is dropped because the printer network is already up.
                mHandler.removeMessages(MESSAGE_CONNECT_PRINT_WIFI);
                mHandler.removeMessages(MESSAGE_GET_WIFI_IP);
                mHandler.sendEmptyMessageDelayed(MESSAGE_GET_WIFI_IP,
                        1000);
            } else if (mStep == STEP.CHECK_WIFI_CONN_SSID) {
                // 重新检查打印机的wifi设置
                mStep = STEP.CHECK_WIFI_CONN_SSID;
                // Rereads the printer's Wi-Fi setting 1 s after the phone is back on its access
                // point.
                mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_WIFI_CONN_SSID, 1000);
            } else if (mStep == STEP.JOIN_WIFI) {
                join();
            } else if (mStep == STEP.SEARCH_PRINTER) {
                mHandler.sendEmptyMessageDelayed(MESSAGE_SEARCH_SPRINT, 1000);
            }
            Log.i(TAG, "wifi status " + mStep + ", connectionInfo = " + connectionInfo.getSSID());
        } else if (mOriginalWifi.ssid.equals(currentWiFiName)) {
            // 手机连接到原始wifi
            if (mStep == STEP.RECENNECT_WIFI) {
                // Reaching the original network in RECENNECT_WIFI is the last stage: RESEARCH is
                // set and, 2 s later, MESSAGE_SEARCH_SPRINT searches by the stored printIp.
                Log.i(TAG, "wifi 已重置");
                mStep = STEP.RESEARCH;
                mHandler.removeMessages(MESSAGE_SEARCH_SPRINT);
                mHandler.sendEmptyMessageDelayed(MESSAGE_SEARCH_SPRINT, 2000);
            } else {
                // The original network came up outside RECENNECT_WIFI, so the phone is sent back
                // to the printer access point.
                reconnectPrinterAp();
            }
        } else {
            // process other situation
            reconnectPrinterAp();
        }
    }

    @Override
    public void onWifiConnectResult(WifiMessage msgWIFI, int conn_result) {
        Log.i(TAG, "on wifi connect wifi : " + msgWIFI.ssid + "   error code : " + conn_result);
        // Result codes: 0 means still connecting, 1 means failed, and anything else ends the run
        // through MESSAGE_FAILE_CONNECT_WIFI.
        switch (conn_result) {
            case 0://连接中
                showProgress(getString(R.string.set_wifi_conecting_wifi,
                        msgWIFI.ssid));
                break;
            case 1://连接失败
                // tryConnect is only compared here; reconnectPrinterAp increments it. Once it
                // passes 3, the reset to the original network and the finish are queued and
                // finish() is also called directly.
                if (tryConnect <= TRY_TIME_LIMIT) {
                    reconnectPrinterAp();
                } else {
                    Toast.makeText(this, R.string.set_wifi_connect_failed, Toast.LENGTH_SHORT).show();
                    // 重置wifi
                    mHandler.sendEmptyMessage(MESSAGE_RESET_WIFI);
                    // 退出
                    mHandler.sendEmptyMessageDelayed(MESSAGE_FINISH, 1000);
                    finish();
                }
                break;
            default://其他错误
                mHandler.sendEmptyMessage(MESSAGE_FAILE_CONNECT_WIFI);
                break;
        }
    }

    @Override
    public void onWifiConnectTimeout(WifiMessage msgWIFI) {
        // Timeouts draw on the same tryConnect budget as failures.
        reconnectPrinterAp();
    }

    /**
     * 是否已连接wifi
     * */
    @SuppressWarnings("unused")
    private boolean checkWifiConnectState() {
        // Returns true only when Wi-Fi is connected and a non-empty SSID can be read; each false
        // case shows its own toast.
        if (!WifiConnUtils.isWifiConnected(this)) {
            showMessage(getString(R.string.set_wifi_connect_wifi));
            return false;
        }
        WifiInfo connectionInfo = mWifiConnManager.getConnectionInfo();
        if (connectionInfo != null
                && !TextUtils.isEmpty(connectionInfo.getSSID())) {
            return true;
        } else {
            showMessage(getString(R.string.set_wifi_get_wifi_msg_failed));
            return false;
        }
    }

    /**
     * Attempts made to reach the printer access point; cleared whenever a connect lands on it.
     */
    private int tryConnect = 0;

    private void reconnectPrinterAp() {
        Log.i(TAG, "on reconnect printer ap");
        // Post-increment: values 0 to 3 pass, so four delayed reconnects are allowed and the fifth
        // call resets Wi-Fi at 1 s and finishes at 1.5 s. In RECENNECT_WIFI, RESEARCH or FINISH
        // the phone must stay off the printer network, so any queued reconnect is removed instead.
        if (tryConnect++ <= TRY_TIME_LIMIT) {
            if (mStep != STEP.RECENNECT_WIFI && mStep != STEP.RESEARCH && mStep != STEP.FINISH) {
                Log.e(TAG, "on reconnect printer ap,  after 2 sec reconnect printer wifi");
                mHandler.sendEmptyMessageDelayed(MESSAGE_CONNECT_PRINT_WIFI, 2 * 1000);
            } else {
                mHandler.removeMessages(MESSAGE_CONNECT_PRINT_WIFI);
            }
        } else {
            Log.i(TAG, "on reconnect printer ap,, time out reset and finish ");
            mHandler.sendEmptyMessageDelayed(MESSAGE_RESET_WIFI, 1000);
            mHandler.sendEmptyMessageDelayed(MESSAGE_FINISH, 1500);
        }
    }

    private void showSetPasswordDialog(final String ssid) {
        // 根据当前的step 进行处理
        if (mStep == STEP.FINISH) {
            Log.i(TAG, "不正常状态， Activity 已经被销毁");
            return;
        }
        mStep = STEP.SET_PASSWORD;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SetPasswordDialog dialog = new SetPasswordDialog(ScanAndSetWifiActivity.this, ssid, new SetPasswordDialog.OnSetPasswordListener() {
                    @Override
                    public void onSetPassword(String password) {
                        // A WifiMessage built here carries ssid and psw, and keyMgmt from the
                        // scan results for that SSID, which getSettingsByWifiEntity maps to the
                        // printer's encryption.
                        mOriginalWifi = new WifiMessage();

                        mOriginalWifi.ssid = WifiConnUtils.standardSSIDName(ssid);
                        mOriginalWifi.psw = password;
                        mOriginalWifi.keyMgmt = WifiConnUtils.getKeyMgmtFromScanResults(ScanAndSetWifiActivity.this, mOriginalWifi.ssid);
                        // CONNECT_WIFI is set before connecting so that onWifiConnectSuccess, on
                        // reaching the printer network, starts the printer search.
                        mStep = STEP.CONNECT_WIFI;
                        connect(mPrinterAp);
                    }

                    @Override
                    public void onCancle() {
                        // Cancel closes the activity only when no original network is known; if
                        // one is already stored the run continues without a password.
                        if (mOriginalWifi == null) {
                            finish();
                        }
                    }
                });
                // show() is skipped once the activity is finishing, since a dialog needs a live
                // window.
                if (!ScanAndSetWifiActivity.this.isFinishing())
                    dialog.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancelled scan, closes the activity.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SCANNER_WIFI) {
                if (isCloud) {
                    // Cloud codes are URL-like text: the part before '?' must start with http and
                    // the part after the first '=' must consist of a-z, 0-9 and '-'; either
                    // failure ends with an invalid-code toast.
                    String strRes = data.getStringExtra("result_text");
                    Log.i(TAG, "二维码内容：" + strRes);
                    if (!getBaseUrl(strRes)) {
                        showMessage(getString(R.string.get_printer_info_invalid_qrcode));
                        finish();
                        return;
                    }
                    String uniqueIDString = getQrcodestr(strRes);
                    if (uniqueIDString == null || uniqueIDString.isEmpty()) {
                        showMessage(getString(R.string.get_printer_info_invalid_qrcode));
                        finish();
                        return;
                    }
                    // 找到打印机，显示进度窗口，再连接云服务器
                    String urlString = cloudBaseUrl + "/getprinterinfo?id=" + uniqueIDString;

                    showProgressDialog(
                            getString(R.string.get_printer_info_progress_title),
                            getString(R.string.get_printer_info_progress_msg));

                    // The code 1 given here is the what value getPrinterInfoHandler switches on
                    // when the reply arrives.
                    HttpGetThread thread = new HttpGetThread(urlString, getPrinterInfoHandler, 1);
                    thread.start();
                } else {
                    String text = data.getStringExtra("result_text");
                    // Local codes may omit the outer braces; e.g.
                    // "function":"1","ssid":"P","password":"x" is wrapped into a JSON object
                    // before parsing.
                    if (!text.startsWith("{")) {
                        text = "{" + text + "}";
                    }
                    try {
                        // function, ssid and password must all be present and function must be a
                        // positive integer; a missing key, a non-number or a value of 0 or less
                        // closes with a decode-failed toast.
                        JSONObject jObject = new JSONObject(text);
                        mPrinterAp = new WifiMessage();
                        String strFunction = jObject.getString("function");
                        mPrinterAp.ssid = jObject.getString("ssid");
                        mPrinterAp.psw = jObject.getString("password");
                        function = Integer.parseInt(strFunction);
                        if (function <= 0) {
                            // 解码错误退出
                            showMessage(getString(R.string.set_wifi_decode_failed));
                            finish();
                            return;
                        }
                        handleFunction(mPrinterAp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showMessage(getString(R.string.set_wifi_decode_failed));
                        finish();
                    } catch (NumberFormatException e) {
                        showMessage(getString(R.string.set_wifi_decode_failed));
                        e.printStackTrace();
                        finish();
                    }
                }
            }
        } else {
            Log.i(TAG, "没扫二维码");
            finish();
        }
    }

    private int function = 0;

    /**
     * Chooses the route for the decoded access point from the function value and the phone's
     * current SSID.
     */
    private void handleFunction(final WifiMessage WifiToColnnect) {
        final WifiInfo connectionInfo = mWifiConnManager.getConnectionInfo();
        String currentWifiName = WifiConnUtils.standardSSIDName(connectionInfo
                .getSSID());
        // Function 2 must hand the printer the phone's current network, so an empty name, "0x" or
        // "<unknown ssid>" leaves nothing to hand over and closes.
        if (function == 2
                && (currentWifiName == null || currentWifiName.isEmpty()
                || currentWifiName.equals("0x") || currentWifiName
                .equals("<unknown ssid>"))) {
            showMessage(getString(R.string.set_wifi_connect_wifi));
            finish();
            return;
        }
        if (WifiToColnnect != null) {
            // The phone is already on the printer access point: function 1 can search at once,
            // while any other function has no original network to learn and closes.
            if (WifiToColnnect.ssid.equals(currentWifiName)) {
                showMessage(getString(R.string.set_wifi_wifi_conect,
                        WifiToColnnect.ssid));
                if (function == 1) {
                    showProgress(getString(R.string.set_wifi_conecting_wifi,
                            WifiToColnnect.ssid));
                    mHandler.removeMessages(MESSAGE_SEARCH_SPRINT);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_SEARCH_SPRINT, 1000);
                    mStep = STEP.SEARCH_PRINTER;
                } else {
                    Log.i(TAG, "当前连接的wifi和扫描出来的wifi是一个  退出");
                    finish();
                }
            } else {
                if (function == 1) {
                    // 连接到打印机的wifi后
                    connect(mPrinterAp);
                } else {
                    // Stored credentials are read off the main thread; when none are found the
                    // SSID is passed to mHandler so the password dialog opens on the main thread,
                    // and when they are found connect() runs with step SCANNING, which it promotes
                    // to CONNECT_WIFI.
                    new Thread() {
                        @Override
                        public void run() {
                            mOriginalWifi = WifiConnUtils
                                    .getWifiMessageUseRootPermission(currentWifiName);
                            if (mOriginalWifi == null) {
                                // 等待输入密码
                                mStep = STEP.SET_PASSWORD;
                                mHandler.obtainMessage(MESSAGE_SET_PASSWORD,
                                        currentWifiName).sendToTarget();
                            } else {
                                // 直接连接到指定的wifi

                                connect(WifiToColnnect);
                            }
                        }
                    }.start();
                }
            }
        }
    }

    /**
     * Posts a short toast through runOnUiThread, so it can be called from worker threads and
     * search callbacks alike.
     */
    private void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ScanAndSetWifiActivity.this, message,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only SCANNING is promoted to CONNECT_WIFI; any later step is kept so that
     * onWifiConnectSuccess resumes that step's work once the network is up.
     */
    private void connect(final WifiMessage WifiToColnnect) {
        // 连接到指定的wifi
        runOnUiThread(new Runnable() {
            public void run() {
                if (mStep == STEP.SCANNING) {
                    mStep = STEP.CONNECT_WIFI;
                }
                // The manager is null after onDestroy, so a late post does nothing.
                if (mWifiConnManager != null) {
                    mWifiConnManager.connect(WifiToColnnect);
                }
            }
        });
    }

    /**
     * 在打印机wifi下搜索打印机
     * */
    private void searchPrint() {
        // The search must run on the printer access point; off it, the phone reconnects and the
        // search resumes from onWifiConnectSuccess.
        if (!inPrinterAppConnected()) {
            connect(mPrinterAp);
            return;
        }
        Log.i(TAG, "start search print ..");
        final ABCPrinter printer = ABCPrinter.getInst();
        // A running search is not restarted; it is retried after 1 s and counts toward the same
        // try_search_times limit as an empty result.
        if (printer.isSearching()) {
            Log.i(TAG, "_____printer in searching ,, wait 1 sec");
            // Post-increment: values 0 to 3 retry, so the fifth busy or empty round shows the
            // no-printer text and finishes after 2 s.
            if (try_search_times++ > 3) {
                showProgress(getString(R.string.set_wifi_search_no_print));
                Log.i(TAG, "没搜到打印机");
                // 退出
                mHandler.sendEmptyMessageDelayed(MESSAGE_FINISH, 2000);
            } else {
                mHandler.sendEmptyMessageDelayed(MESSAGE_SEARCH_SPRINT, 1000);
            }
            return;
        }
        // The listener removes itself on finish and on error, so each search reports to this
        // activity once.
        printer.registerSearchListener(new ISearchCallback() {
            @Override
            public void onStart() {
                showProgress(getString(R.string.set_wifi_conecting_wifi,
                        mPrinterAp.ssid));
                Log.i(TAG, "正在搜索打印机...");
            }

            @Override
            public void onPrinterFinish(List<PrintBean> printerList) {
                printer.unregisterSearchListener(this);
                showProgress(getString(R.string.set_wifi_conecting_wifi,
                        mPrinterAp.ssid));
                Log.i(TAG, "搜索打印机成功, Count : " + printerList.size());
                Log.i(TAG, "onPrinterFinish  mStep = " + mStep);
                if (printerList != null && printerList.size() > 0) {
                    try_search_times = 0;
                    Log.i(TAG, "Search Printer IP : "
                            + printerList.get(0).getPrintIp());
                    // Only the first printer found is used; MESSAGE_SET_AP_Printer_DEFAULT makes
                    // it current after 2 s and then calls onApPrinterSuccess.
                    ScanAndSetWifiActivity.this.mApPrinter = printerList.get(0);
                    // 设置当前打印机为默认打印机
                    mHandler.sendEmptyMessageDelayed(MESSAGE_SET_AP_Printer_DEFAULT, 2000);
                } else {
                    if (try_search_times++ > 3) {
                        showProgress(getString(R.string.set_wifi_search_no_print));
                        Log.i(TAG, "没搜到打印机");
                        // 退出
                        mHandler.sendEmptyMessageDelayed(MESSAGE_FINISH, 2000);
                    } else {
                        mHandler.sendEmptyMessageDelayed(MESSAGE_SEARCH_SPRINT, 1000);
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                printer.unregisterSearchListener(this);
                // Any search error ends the run at once, unlike an empty result, which retries.
                showProgress(getString(R.string.set_wifi_search_failed));
                Log.i(TAG, "搜索打印机失败, code " + errorCode);
                // 退出
                mHandler.sendEmptyMessage(MESSAGE_FINISH);
            }
        });
        printer.searchPrinter();
        Log.i(TAG, "Thread . " + Thread.currentThread().getId());
    }

    /**
     * Chooses the next stage once the printer found on its access point has been made current,
     * according to mStep.
     */
    private void onApPrinterSuccess() {
        // In RESEARCH success is reported and the activity finishes; in CHECK_WIFI_IP address
        // polling resumes after 1 s.
        if (mStep == STEP.RESEARCH) {
            showMessage(getString(R.string.set_wifi_ok));
            mHandler.sendEmptyMessage(MESSAGE_FINISH);
        }
        if (mStep == STEP.CHECK_WIFI_IP) {
            mHandler.sendEmptyMessageDelayed(MESSAGE_GET_WIFI_IP, 1000);
        }

        Log.d(TAG, "current printer = " + ABCPrinter.getInst().getCurrentPrinter());
        if (mStep == STEP.SEARCH_PRINTER) {
            Log.i(TAG, "on search printer step ");
            // 连接成功、 搜索到打印机
            if (function == 1) {
                // 需求只是要我们连接到指定的打印机wifi
                showMessage(getString(R.string.set_wifi_wifi_conect,
                        mPrinterAp.ssid));
                finish();
            } else if (joinTime > 0) {
                mStep = STEP.CHECK_WIFI_CONN_SSID;
                showMessage(getString(R.string.set_wifi_wifi_conect,
                        mPrinterAp.ssid));
                mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_WIFI_CONN_SSID, 2000);
            } else {
                showMessage(getString(R.string.set_wifi_wifi_conect,
                        mPrinterAp.ssid));
                // 连接原来的wifi，且设置网络
                mStep = STEP.JOIN_WIFI;
                mHandler.sendEmptyMessageDelayed(MESSAGE_JOIN_AGAIN, 2000);
            }
        }
    }

    /**
     * Shared by the busy and empty outcomes of searchPrint and reset whenever a printer is found.
     */
    private int try_search_times = 0;
    /**
     * Counts failed rounds of searchPrintByIp, with the same five-round limit as try_search_times.
     */
    private int searchSpecifiedTimes = 0;

    private void searchPrintByIp(String printIP) {
        // The address search needs the original network, which the printer was told to join; off
        // it, the phone reconnects there first.
        if (!isOriginalWifiConnected()) {
            connect(mOriginalWifi);
            return;
        }
        showProgress(getString(R.string.set_wifi_conecting_wifi,
                mOriginalWifi.ssid));
        if (printIP != null) {
            Log.e(TAG, "    Search Printer By IP   已经搜索到打印机，，不再重复搜索... ");
        }
        Log.i(TAG, "Search Printer By IP, 搜索打印机的IP ：  " + printIP);
        // printIp comes from the printer's network configuration, read in getPrintNetworkWifiIp.
        ABCPrinter.getInst().searchPrinterByIp(printIP, new ISearchCallback() {
            @Override
            public void onStart() {
                showProgress(getString(R.string.set_wifi_conecting_wifi,
                        mOriginalWifi.ssid));
                Log.i(TAG, "Search Printer By IP, 正在搜索打印机...");
            }

            @Override
            public void onPrinterFinish(List<PrintBean> printerList) {
                if (printerList != null && printerList.size() > 0) {
                    // A found printer cancels any queued retry before being made current.
                    mHandler.removeMessages(MESSAGE_SEARCH_SPRINT);
                    try_search_times = 0;
                    Log.i(TAG,
                            "Search Printer By IP  搜索到打印机 ： "
                                    + printerList.get(0).getPrintIp());
                    ScanAndSetWifiActivity.this.mFindPrinter = printerList.get(0);
                    showMessage(getString(R.string.set_wifi_ok));
                    // MESSAGE_SET_DEFAULT_PRINTER makes it current, sets RESULT_OK and finishes.
                    mHandler.sendEmptyMessageDelayed(MESSAGE_SET_DEFAULT_PRINTER, 1000);
                } else {
                    // Empty results and errors both count here: rounds 0 to 3 retry after 1 s
                    // through MESSAGE_SEARCH_SPRINT, which returns here because printIp is set,
                    // and the fifth round gives up.
                    if (searchSpecifiedTimes++ > 3) {
                        showProgress(getString(R.string.set_wifi_search_no_print));
                        Log.i(TAG, "Search Printer By IP  没搜到打印机");
                        // 退出
                        mHandler.sendEmptyMessageDelayed(MESSAGE_FINISH, 2000);
                    } else {
                        mHandler.sendEmptyMessageDelayed(MESSAGE_SEARCH_SPRINT, 1000);
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                showProgress(getString(R.string.set_wifi_search_failed));
                Log.i(TAG, "Search Printer By IP, 搜索打印机失败");
                if (searchSpecifiedTimes++ > 3) {
                    showProgress(getString(R.string.set_wifi_search_no_print));
                    Log.i(TAG, "Search Printer By IP  没搜到打印机");
                    // 退出
                    mHandler.sendEmptyMessageDelayed(MESSAGE_FINISH, 2000);
                } else {
                    mHandler.sendEmptyMessageDelayed(MESSAGE_SEARCH_SPRINT, 1000);
                }
            }
        });
    }

    /**
     * Queues the text on mMessageHandler rather than applying it at once, so setMessage both shows
     * it and re-arms the timeout.
     */
    private void showProgress(String info) {
        mMessageHandler.obtainMessage(MESSAGE_SHOW_MESSAGE, info)
                .sendToTarget();
    }

    /**
     * Log labels for message codes; because 12 is shared, a MESSAGE_SET_AP_Printer_DEFAULT log
     * line carries the MESSAGE_SHOW_MESSAGE label, and unknown codes give null.
     */
    private String getMessageWhat(int message) {
        String messagetag = null;
        switch (message) {
            case MESSAGE_START_SCAN:
                messagetag = "MESSAGE_START_SCAN";
                break;
            case MESSAGE_SET_PASSWORD:
                messagetag = "MESSAGE_SET_PASSWORD";
                break;
            case MESSAGE_SEARCH_SPRINT:
                messagetag = "MESSAGE_SEARCH_SPRINT";
                break;
            case MESSAGE_FINISH:
                messagetag = "MESSAGE_FINISH";
                break;
            case MESSAGE_GET_WIFI_IP:
                messagetag = "MESSAGE_GET_WIFI_IP";
                break;
            case MESSAGE_RESET_WIFI:
                messagetag = "MESSAGE_RESET_WIFI";
                break;
            case MESSAGE_JOIN_AGAIN:
                messagetag = "MESSAGE_JOIN_AGAIN";
                break;
            case MESSAGE_CONNECT_PRINT_WIFI:
                messagetag = "MESSAGE_CONNECT_PRINT_WIFI";
                break;
            case MESSAGE_CHECK_WIFI_CONN_SSID:
                messagetag = "MESSAGE_CHECK_WIFI_CONN_SSID";
                break;
            case MESSAGE_SET_DEFAULT_PRINTER:
                messagetag = "MESSAGE_SET_DEFAULT_PRINTER";
                break;
            case MESSAGE_FAILE_CONNECT_WIFI:
                messagetag = "MESSAGE_FAILE_CONNECT_WIFI";
                break;
            case MESSAGE_SHOW_MESSAGE:
                messagetag = "MESSAGE_SHOW_MESSAGE";
                break;
            case MESSAGE_TIME_OUT:
                messagetag = "MESSAGE_TIME_OUT";
                break;
        }
        return messagetag;
    }

    /**
     * Created during construction on the main thread, so every case runs there. Each case first
     * removes queued copies of its own code, so a burst of sends collapses to one pending message.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Nothing runs before onCreate sets INIT or after onDestroy sets FINISH.
            if (mStep == STEP.FINISH || mStep == STEP.NONE) {
                Log.i(TAG, "mHandler -> " + msg.what + ", block by finish");
                return;
            }
            Log.i(TAG, "mHandler -> " + msg.what + "," + getMessageWhat(msg.what));
            switch (msg.what) {
                case MESSAGE_START_SCAN:
                    // SCANNING lets the later connect() promote the step to CONNECT_WIFI.
                    mStep = STEP.SCANNING;
                    // 开始扫描
                    Intent intent = new Intent();
                    // The extra tells the scanner activity which mode launched it.
                    if (isCloud) {
                        intent.putExtra("KEY_FROM_ScanAnd", "Cloud Printer");
                    } else {
                        intent.putExtra("KEY_FROM_ScanAnd", "YiSaoJiLian");
                    }
                    intent.setClass(ScanAndSetWifiActivity.this, CaptureActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, REQUEST_SCANNER_WIFI);
                    break;

                case MESSAGE_GET_WIFI_IP:// 检查WIFI状态
                    removeMessages(MESSAGE_GET_WIFI_IP);
                    // Post-increment against TIME_TRY_CHECK gives eight checks; after that the
                    // reset to the original network is queued at 2 s and the finish at 2.1 s, so
                    // the reset is handled first.
                    if (time_check_wifi++ < TIME_TRY_CHECK) {
                        checkWifiState(mPrinterAp);
                    } else {
                        removeMessages(MESSAGE_RESET_WIFI);
                        sendEmptyMessageDelayed(MESSAGE_RESET_WIFI, 2000);
                        sendEmptyMessageDelayed(MESSAGE_FINISH, 2100);
                    }
                    break;
                case MESSAGE_RESET_WIFI:// 重置wifi
                    removeMessages(MESSAGE_RESET_WIFI);
                    // With no original network known, as with function 1, a reset does nothing.
                    if (mOriginalWifi != null) {
                        mWifiConnManager.connect(mOriginalWifi);
                    }
                    break;
                case MESSAGE_JOIN_AGAIN:
                    // join() returns unless mStep is still JOIN_WIFI, so a delayed copy arriving
                    // after the step has moved on does nothing.
                    removeMessages(MESSAGE_JOIN_AGAIN);
                    join();
                    break;

                case MESSAGE_CHECK_WIFI_CONN_SSID:
                    removeMessages(MESSAGE_CHECK_WIFI_CONN_SSID);
                    checkPrintWifi();
                    break;
                case MESSAGE_CONNECT_PRINT_WIFI:
                    removeMessages(MESSAGE_CONNECT_PRINT_WIFI);
                    // Sent by reconnectPrinterAp after 2 s; connect keeps the current step, so the
                    // interrupted step is the one resumed.
                    connect(mPrinterAp);
                    break;
                case MESSAGE_FAILE_CONNECT_WIFI:
                    removeMessages(MESSAGE_FAILE_CONNECT_WIFI);
                    showMessage(getString(R.string.set_wifi_connect_wifi_failed));
                    finish();
                    break;

                case MESSAGE_FINISH:
                    removeMessages(MESSAGE_FINISH);
                    // 重新搜索打印机
                    ABCPrinter.getInst().searchPrinter();
                    finish();
                    break;
                case MESSAGE_SEARCH_SPRINT:
                    removeMessages(MESSAGE_SEARCH_SPRINT);
                    // printIp decides the kind of search: empty means the printer must still be
                    // found on its access point, set means it has joined the original network and
                    // is looked up by address.
                    if (TextUtils.isEmpty(printIp)) {
                        searchPrint();
                    } else {
                        searchPrintByIp(printIp);
                    }
                    break;

                case MESSAGE_SET_AP_Printer_DEFAULT:
                    removeMessages(MESSAGE_SET_AP_Printer_DEFAULT);
                    ABCPrinter apPrinter = ABCPrinter.getInst();
                    if (mApPrinter != null) {
                        // A failed setCurrentPrinter is retried every 2 s only while
                        // isPrinterWorking() is true; otherwise the run goes on. mApPrinter is
                        // cleared so a stray repeat does nothing.
                        if (!apPrinter.setCurrentPrinter(mApPrinter) && apPrinter.isPrinterWorking()) {
                            // 设置失败,延时一段时间后再重新设置
                            sendEmptyMessageDelayed(MESSAGE_SET_AP_Printer_DEFAULT, 2000);
                            return;
                        }
                        mApPrinter = null;
                        onApPrinterSuccess();
                    }
                    break;
                case MESSAGE_SET_PASSWORD:
                    removeMessages(MESSAGE_SET_PASSWORD);
                    // msg.obj carries the SSID from the worker thread in handleFunction.
                    showSetPasswordDialog(String.valueOf(msg.obj));
                    break;

                case MESSAGE_SET_DEFAULT_PRINTER:
                    removeMessages(MESSAGE_SET_DEFAULT_PRINTER);
                    ABCPrinter printer = ABCPrinter.getInst();
                    if (mFindPrinter != null) {
                        if (!printer.setCurrentPrinter(mFindPrinter) && printer.isPrinterWorking()) {
                            // 设置新的默认打印机失败,延时一段时间后再重新设置
                            sendEmptyMessageDelayed(MESSAGE_SET_DEFAULT_PRINTER, 1000);
                            return;
                        }
                        // Only local success sets RESULT_OK, and it must be set before
                        // MESSAGE_FINISH closes the activity.
                        setResult(RESULT_OK);
                        sendEmptyMessage(MESSAGE_FINISH);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 加入wifi
     * */
    private int joinTime = 0;

    /**
     * Sends the original network to the printer; it only acts in JOIN_WIFI and only while the
     * phone is on the printer access point.
     */
    private void join() {
        Log.i(TAG, "in join function .. ");
        if (mStep != STEP.JOIN_WIFI) {
            Log.i(TAG, "join 被 block 因为  mStep " + mStep);
            return;
        }
        if (!inPrinterAppConnected()) {
            connect(mPrinterAp);
            return;
        }
        showProgress(getString(R.string.set_wifi_connecting_print));
        ABCPrinter.Settings s = ABCPrinter.getInst().getSettings();
        // mOriginalWifi must be set by now, either from the stored credentials or from the
        // password dialog.
        Setting_WIFI wifi = getSettingsByWifiEntity(mOriginalWifi);
        Log.i(TAG, "original wifi : " + wifi.toString());
        // Counted before sending, so onApPrinterSuccess and onError see how many joins were tried.
        joinTime++;
        s.joinWifi(wifi, new ISettingCallback() {
            @Override
            public void onSuccess(Object o) {
                // 页面上提示检测打印机WIFI ，再次调用，
                showProgress(getString(R.string.set_wifi_check_print_wifi));
                Log.i(TAG, "joinWifi onSuccess " + o.toString());
                // 立即调用检查设置到指定wifi 中
                mStep = STEP.CHECK_WIFI_IP;
                // Address polling starts 5 s later; each poll counts toward TIME_TRY_CHECK.
                mHandler.sendEmptyMessageDelayed(MESSAGE_GET_WIFI_IP, 5000);// 5秒轮询
            }

            @Override
            public void onError(int errorcode) {
                Log.i(TAG, "连接打印机失败" + errorcode);
                // joinTime above 5 means six joins failed, so the phone returns to the original
                // network and the activity closes. Earlier failures search again, and because
                // joinTime is then above 0 a successful search leads to CHECK_WIFI_CONN_SSID
                // rather than a direct rejoin.
                if (joinTime > 5) {
                    mHandler.sendEmptyMessageDelayed(MESSAGE_RESET_WIFI, 1000);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_FINISH, 1500);
                } else {
                    if (!inPrinterAppConnected()) {
                        connect(mPrinterAp);
                        return;
                    }
                    mStep = STEP.SEARCH_PRINTER;
                    mHandler.sendEmptyMessageDelayed(MESSAGE_SEARCH_SPRINT, 2000);
                }
            }
        });
    }

    /**
     * Polls the printer's address only while the phone is on its access point; otherwise it
     * reconnects and onWifiConnectSuccess re-queues the poll in CHECK_WIFI_IP.
     */
    private void checkWifiState(WifiMessage wifi) {
        if (!inPrinterAppConnected()) {
            // 若在变wifi的中途
            Log.i(TAG, "wifi 变了");
            connect(mPrinterAp);
        } else {
            Log.i(TAG, "当前处于打印机wifi");
            getPrintNetworkWifiIp();
        }
    }

    /**
     * @return 连接打印机ap 返回true
     * */
    private boolean inPrinterAppConnected() {
        // The current SSID is normalised with standardSSIDName and must equal mPrinterAp.ssid
        // exactly.
        final WifiInfo connectionInfo = mWifiConnManager.getConnectionInfo();
        String currentWiFiName = WifiConnUtils.standardSSIDName(connectionInfo.getSSID());
        return mPrinterAp.ssid.equals(currentWiFiName);
    }

    private boolean isOriginalWifiConnected() {
        // Same comparison against the original network; mOriginalWifi must be set before this is
        // called.
        final WifiInfo connectionInfo = mWifiConnManager.getConnectionInfo();
        String currentWiFiName = WifiConnUtils.standardSSIDName(connectionInfo.getSSID());
        return mOriginalWifi.ssid.equals(currentWiFiName);
    }

    /**
     * 与当前页面设置的wifi比较是否是同一 wifi
     * */
    private int retryCheckWifiTimes = 0;

    /**
     * Reads which network the printer is configured for and compares its name with
     * mOriginalWifi.ssid: a match resumes address polling, while a mismatch or a null result sends
     * the join again.
     */
    private void checkPrintWifi() {
        if (!inPrinterAppConnected()) {
            connect(mPrinterAp);
            return;
        }
        showProgress(getString(R.string.set_wifi_check_wifi_ip));
        Log.i(TAG, "当前处于打印机wifi " + mStep + "  " + ABCPrinter.getInst().getCurrentPrinter().getPrintIp());

        ABCPrinter.Settings s = ABCPrinter.getInst().getSettings();
        s.getPrinterWiFiSetting(new ISettingCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.i(TAG, "on check printer wifi success ..  ");
                if (o != null) {
                    Setting_WIFI wifi = (Setting_WIFI) o;
                    if (wifi.name.equals(mOriginalWifi.ssid)) {
                        // 是同一个wifi
                        retryCheckWifiTimes = 0;
                        // 立即调用检查设置到指定wifi 中
                        mStep = STEP.CHECK_WIFI_IP;
                        Log.i(TAG, "当前处于checkPrintWifii onSuccess response ok");
                        mHandler.sendEmptyMessageDelayed(MESSAGE_GET_WIFI_IP, 1000);
                    } else {
                        mStep = STEP.JOIN_WIFI;
                        Log.i(TAG, "当前处于checkPrintWifi onSuccess wifi wrong " + wifi.name + "," + mOriginalWifi.ssid);
                        join();
                    }

                } else {
                    // 没有设置成功，重新加入
                    mStep = STEP.JOIN_WIFI;
                    join();
                    Log.i(TAG, "getPrinterWiFiSetting =  onSuccess  wifi is null");
                }
            }

            @Override
            public void onError(int errorcode) {
                Log.i(TAG, "on check printer wifi error code :  " + errorcode);
                // Post-increment with <= 5 allows six retries at 1 s each; the seventh error
                // resets Wi-Fi and finishes.
                if (retryCheckWifiTimes++ <= 5) {
                    // 重新检查打印机wifi设置
                    mStep = STEP.CHECK_WIFI_CONN_SSID;
                    mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_WIFI_CONN_SSID, 1000);
                    Log.i(TAG, "getPrinterWiFiSetting =  onError " + errorcode);
                } else {
                    Log.i(TAG, "on check printer wifi error ,,and time out ");
                    mHandler.sendEmptyMessageDelayed(MESSAGE_RESET_WIFI, 1000);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_FINISH, 1500);
                }
            }
        });
    }

    /**
     * Counts MESSAGE_GET_WIFI_IP rounds across the whole activity.
     */
    private int time_check_wifi = 0;

    /**
     * 获取打印机的ip
     * */
    private void getPrintNetworkWifiIp() {
        showProgress(getString(R.string.set_wifi_check_wifi_ip));
        ABCPrinter.Settings s = ABCPrinter.getInst().getSettings();
        s.getNetConfig(new ISettingCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o != null && o instanceof Setting_NetConfig) {
                    Setting_NetConfig net = (Setting_NetConfig) o;
                    Log.i(TAG, "getPrintNetworkWifiIp = " + net.ipAddress + ", try - " + time_check_wifi);
                    if (!TextUtils.isEmpty(net.ipAddress)
                            && !net.ipAddress.trim().equals("0.0.0.0")) {
                        printIp = net.ipAddress;
                        Log.i(TAG, "Get print new work wifi ip success : " + printIp);
                        // RECENNECT_WIFI tells onWifiConnectSuccess that reaching the original
                        // network is expected and stops reconnectPrinterAp from returning to the
                        // printer network.
                        mStep = STEP.RECENNECT_WIFI;
                        showProgress(getString(R.string.set_wifi_reset_wifi));
                        mHandler.sendEmptyMessage(MESSAGE_RESET_WIFI);
                    } else {
                        // 等待 5秒
                        mHandler.sendEmptyMessageDelayed(MESSAGE_GET_WIFI_IP, 5000);
                    }
                }
            }

            @Override
            public void onError(int errorcode) {
                // 不在打印机wifi下则重新连接
                if (!inPrinterAppConnected()) {
                    connect(mPrinterAp);
                    return;
                }

                mHandler.sendEmptyMessageDelayed(MESSAGE_SEARCH_SPRINT, 1000);

                Log.i(TAG, "getPrintNetworkWifiIp =  onError " + errorcode);
            }
        });
    }

    /**
     * 获取旧的打印机配置，转换成Wifi对象
     * */
    private Setting_WIFI getSettingsByWifiEntity(WifiMessage entity) {
        // Maps keyMgmt to the printer's encryption code by case-insensitive substring: empty or
        // NONE gives 0, wep 1, wpa2 3, other wpa 4, anything else 0. wpa2 is tested before wpa
        // because "wpa2" also contains "wpa"; e.g. WPA2_PSK gives 3 and WPA_PSK gives 4.
        Setting_WIFI tempOldSettingsWifi = new Setting_WIFI();
        tempOldSettingsWifi.name = entity.ssid;
        tempOldSettingsWifi.password = entity.psw;
        String capabilities = entity.keyMgmt;
        if (TextUtils.isEmpty(capabilities) || capabilities.equals("NONE")) {
            tempOldSettingsWifi.encrption = 0;
        } else {
            if (capabilities.toLowerCase().contains("wep")) {
                tempOldSettingsWifi.encrption = 1;
            } else if (capabilities.toLowerCase().contains("wpa2")) {
                tempOldSettingsWifi.encrption = 3;
            } else if (capabilities.toLowerCase().contains("wpa")) {
                tempOldSettingsWifi.encrption = 4;
            } else {
                tempOldSettingsWifi.encrption = 0;
            }
        }

        return tempOldSettingsWifi;
    }

    /**
     * Starts at NONE so that both handlers ignore messages until onCreate sets INIT.
     */
    private STEP mStep = STEP.NONE;

    /**
     * Stages listed roughly in the order a function 2 run passes through them; a function 1 run
     * ends after SEARCH_PRINTER.
     */
    private enum STEP {
        NONE,
        INIT,// 初始化中
        SET_PASSWORD,// 设置密码
        SCANNING,// 扫描中
        CONNECT_WIFI,// 连接wifi
        SEARCH_PRINTER,// 搜索打印机
        JOIN_WIFI,// 设置原始wifi
        CHECK_WIFI_IP, // 检查设置中的wifi 是否连接上,并获取最终的ip
        CHECK_WIFI_CONN_SSID,// 检查打印机wifi设置
        RECENNECT_WIFI,// 手机连接原始wifi
        RESEARCH,// 最后重后搜索打印机
        FINISH// 关闭页面
    }

    /**
     * Kept apart from mHandler, so removing stage messages there never cancels the timeout queued
     * here.
     */
    private Handler mMessageHandler = new Handler() {
        public void handleMessage(Message msg) {

            if (mStep == STEP.FINISH || mStep == STEP.NONE) {
                return;
            }
            Log.i(TAG, " showMessage(" + msg.what + "," + getMessageWhat(msg.what) + "," + msg.obj + ")");
            switch (msg.what) {
                case MESSAGE_TIME_OUT:
                    // Function 1, or a run still reaching the printer network, gets the
                    // function-one failure text.
                    if (function == FUNCTION_ONE || mStep == STEP.CONNECT_WIFI) {
                        showMessage(getString(R.string.set_wifi_failed_time_out_function_one));
                    } else {
                        showMessage(getString(R.string.set_wifi_failed_time_out));
                    }
                    // 重置wifi
                    mHandler.sendEmptyMessage(MESSAGE_RESET_WIFI);
                    // The reset is sent at once and the finish 50 ms later, so the reset is
                    // handled first.
                    mHandler.sendEmptyMessageDelayed(MESSAGE_FINISH, 50);
                    break;
                case MESSAGE_SHOW_MESSAGE:
                    setMessage(String.valueOf(msg.obj));
                    break;
            }
        }
    };

    private View vMessage;

    private TextView tvMessage;

    private VOPDialog progressDialog;

    /**
     * A view can have only one parent, so vMessage is detached before it becomes the content of a
     * new dialog; the dialog cannot be dismissed by touch or the back key.
     */
    private void prepareDialog(String title) {
        if (vMessage != null) {
            ViewParent parent = vMessage.getParent();
            if (parent != null) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(vMessage);
                }
            }
        }
        progressDialog = new VOPDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);// 不允许点击外部取消窗口
        progressDialog.setCancelable(false);
        progressDialog.setTitle(title);
        progressDialog.setContentView(vMessage);
        progressDialog.hiddenClose();
        progressDialog.show();
    }

    /**
     * Sets the text on the UI thread and creates the dialog the first time it is needed.
     */
    private void setMessage(final String msg) {
        if (mStep == STEP.FINISH || mStep == STEP.NONE) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    prepareDialog(getString(R.string.set_wifi_dialog_title));
                }
                tvMessage.setText(msg);
            }
        });
        // Removing first keeps a single pending timeout, counted from the latest text.
        mMessageHandler.removeMessages(MESSAGE_TIME_OUT);
        mMessageHandler.sendEmptyMessageDelayed(MESSAGE_TIME_OUT, TIME_DELAY);
    }

    /**
     * The back button and the back key both close the dialog and the activity, leaving the
     * RESULT_CANCELED default; the save button hands the bean to onAliasSave.
     */
    protected void showAliasDialog(PrintBean prtBean) {
        aliasDialog = new Dialog(this, R.style.dialog);
        aliasDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_printer_alias_layout, null);
        view.findViewById(R.id.back);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismissAliasDialog();
                finish();
            }
        });

        aliasDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // getRepeatCount() == 0 limits this to the first event of a held back key.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dismissAliasDialog();
                    finish();
                    return true;
                }
                return false;
            }
        });

        view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onAliasSave(prtBean);
            }
        });
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.user_center_printer_alias);
        editAlias = (EditText) view.findViewById(R.id.edit_alias);

        String alias = makeCloudPrinterDefaultAlias(prtBean);
        editAlias.setText(alias);

        TextView ip = (TextView) view.findViewById(R.id.tv_printer_id);
        ip.setText(prtBean.getPrintIp());

        if (aliasDialog != null && !aliasDialog.isShowing()) {
            aliasDialog.show();
            aliasDialog.getWindow().setContentView(view);
        }
    }

    private void dismissAliasDialog() {
        if (aliasDialog != null) {
            aliasDialog.dismiss();
        }
    }

    /**
     * Checks run in order: empty, longer than 20 characters, duplicate, and each one stops without
     * saving. An overlong alias is cut to 20 and written back to the field, so the next Save
     * submits the shortened text.
     */
    private void onAliasSave(PrintBean prtBean) {
        String newalias = editAlias.getText().toString();
        if (TextUtils.isEmpty(newalias)) {
            ToastUtils.showShort(this, R.string.content_isempty);
            return;
        }

        if (newalias.length() > 20) {
            ToastUtils.showShort(this, String.format(getResources().getString(
                    R.string.cloud_alias_too_long), 20));
            newalias = newalias.substring(0, 20);
            editAlias.setText(newalias);
            return;
        }

        if (isDuplicateAlias(newalias)) {
            ToastUtils.showShort(this, R.string.duplicate_alias);
            return;
        }

        saveCloudPrinter(prtBean, newalias);
        dismissAliasDialog();
        showMessage(getString(R.string.operation_success));
        setResult(CLOUD_TO_MAIN_WHEN_SUCCEED);
        finish();
    }

    /**
     * Exact, case-sensitive match against the name_alias of every saved printer.
     */
    private boolean isDuplicateAlias(String alias) {
        // 云打印机名称 alias 不能重复
        List<SavingPrinterBean> listSP = SharePerUtils.getPrinterListFromSP();
        if (listSP != null && listSP.size() > 0) {
            for (int i = 0; i < listSP.size(); i++) {
                if (listSP.get(i).name_alias.equals(alias)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An earlier entry with the same id is removed, first match only, before the new one is
     * appended, so re-adding a printer replaces it; then the printer becomes current and the saved
     * list is merged into ABCPrinter's list.
     */
    private void saveCloudPrinter(PrintBean prtBean, String newalias) {
        // 保存到 SharePerferences
        SavingPrinterBean savingBean = new SavingPrinterBean(prtBean.getPrintIp(), newalias,
                prtBean.getCloudBaseUrl(), true, prtBean.getMakeModel());
        List<SavingPrinterBean> listSP = SharePerUtils.getPrinterListFromSP();
        if (listSP != null && listSP.size() > 0) {
            for (int i = 0; i < listSP.size(); i++) {
                if (listSP.get(i).ip_id.equals(prtBean.getPrintIp())) {
                    listSP.remove(i);// 同一打印机重新添加
                    break;
                }
            }
        }

        if (listSP == null) {
            listSP = new ArrayList<SavingPrinterBean>();
        }

        listSP.add(savingBean);
        // The stored list is cleared before the updated one is written.
        SharePerUtils.removePrinterListFromSP();
        SharePerUtils.savePrinterListToSP(listSP);

        prtBean.setPrintName(newalias);
        ABCPrinter.getInst().setCurrentPrinter(prtBean);
        // add to main-page printer list
        List<PrintBean> allPrinters = ABCPrinter.getInst().convertSavingListToPrinterList(listSP);
        ABCPrinter.getInst().addCloudListToCurrentList(allPrinters);
    }

    /**
     * A parsed reply marks the cloud printer registered; a new printer opens the alias dialog and
     * leaves the activity open, while an already listed one is moved to the front and closes with
     * CLOUD_TO_MAIN_WHEN_SUCCEED. Null input, a parse failure or any exception shows a toast and
     * finishes.
     */
    private void parseRespond(String resString) {
        if (resString != null) {
            try {
                Log.i("CloudPrinterInfo", resString);
                PrintBean bean = parseResondString(resString);
                if (bean != null) {
                    // Registration is flagged here after getPrinterInfoHandler cleared it for this
                    // request.
                    ABCPrinter.getInst().setCurrentCloudPrinterRegistered(true);
                    int existPos = qrCodeExistInPrintList(bean.getPrintIp());
                    if (existPos == 0) {
                        showAliasDialog(bean);
                    } else {
                        // exist as saved in printer list, now it's current
                        // printer
                        setResult(CLOUD_TO_MAIN_WHEN_SUCCEED);
                        finish();
                    }
                    return;

                } else {
                    showMessage(getString(R.string.get_printer_info_failed));
                }
            } catch (Exception e) {
                e.printStackTrace();
                showMessage(getString(R.string.get_printer_info_failed));
            }
        } else {
            showMessage(getString(R.string.get_printer_info_failed));
        }
        finish();
    }

    private String cloudBaseUrl;

    /**
     * Takes the text before the first '?'; it fails when there is no '?', the prefix is empty or
     * it does not start with http. On success cloudBaseUrl holds the prefix, which is used for the
     * request and stored in the parsed bean.
     */
    private boolean getBaseUrl(String qrString) {
        cloudBaseUrl = null;
        int pos = qrString.indexOf('?');
        if (pos < 0) {
            return false;
        }
        cloudBaseUrl = qrString.substring(0, pos);
        if (cloudBaseUrl == null || cloudBaseUrl.isEmpty()) {
            return false;
        }
        if (!cloudBaseUrl.startsWith("http")) {
            cloudBaseUrl = null;
            return false;
        }
        return true;
    }

    /**
     * Takes everything after the first '=', or the whole text if there is none, and accepts it
     * only if each character is a lowercase letter, a digit or '-'; e.g. ...?id=ab-12 gives ab-12,
     * while ...?id=AB12 or a trailing &x=y gives null.
     */
    private String getQrcodestr(String qrString) {
        int pos = qrString.indexOf('=') + 1;
        if (pos < 0) {
            return null;
        }
        String qrcodestr = qrString.substring(pos);

        if (qrcodestr == null || qrcodestr.isEmpty()) {
            return null;
        }


        for (int i = 0; i < qrcodestr.length(); i++) {
            char ch = qrcodestr.charAt(i);
            if (ch < 'a' || ch > 'z') {
                if (ch < '0' || ch > '9') {
                    if (ch != '-') {
                        return null;
                    }
                }
            }
        }
        return qrcodestr;
    }

    /**
     * Any missing key, or a non-integer totalprint or inklevel, throws JSONException and yields
     * null. qrcodestr becomes the printer id, and the name with and without its bracketed part,
     * the model, the status, the ink level and cloudBaseUrl are passed into PrintBean.
     */
    private PrintBean parseResondString(String responseContent) {
        if (responseContent != null) {
            try {
                JSONObject jsonObject = new JSONObject(responseContent);
                String name_ip = jsonObject.getString("name");
                String makemodel = jsonObject.getString("model");
                String qrcodestr = jsonObject.getString("qrcodestr");
                String statestring = jsonObject.getString("status");
                // 以下字段必须存在，缺失时抛出异常
                jsonObject.getString("message");
                jsonObject.getString("tonerid");
                jsonObject.getInt("totalprint");
                int toner_level = jsonObject.getInt("inklevel");

                String name_noip = getPrintNameNoIp(name_ip);
                PrinterState state = PrinterState.getPrinterStateByString(statestring);
                PrintBean bean = new PrintBean(true,// True -- IsCloud
                        qrcodestr,// Printer Id
                        15,
                        name_ip,// Printer name
                        name_noip,// Printer Name without ip address
                        makemodel,// Printer make model
                        state,
                        toner_level,// 墨量
                        cloudBaseUrl);
                return bean;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Cuts at the first '(' only when it is not the first character; e.g. "Name (x)" gives "Name",
     * while "(x)" stays whole. The result is always trimmed.
     */
    private String getPrintNameNoIp(String name_ip) {
        String name_noip = name_ip;
        int posLeftBracket = name_ip.indexOf('(');
        if (posLeftBracket > 0) {
            name_noip = name_ip.substring(0, posLeftBracket);
        }
        return name_noip.trim();
    }

    /**
     * The title applies only when a new dialog is created; an open dialog just gets the new text.
     * Unlike setMessage, this neither checks mStep nor arms the timeout.
     */
    private void showProgressDialog(final String strTitle, final String strMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    prepareDialog(strTitle);
                }
                tvMessage.setText(strMessage);
            }
        });
    }

    private void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Receives the HttpGetThread reply on the main thread; the progress dialog is closed first
     * whatever the outcome.
     */
    private Handler getPrinterInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closeProgressDialog();
            switch (msg.what) {
                case 1:// http get
                    // 云add profile或更新时，先设置IsRegistered_Local = false
                    ABCPrinter.getInst().setCurrentCloudPrinterRegistered(false);

                    // arg1 of -1 marks a failed request, with the error text in obj; otherwise obj
                    // is the response body.
                    if (msg.arg1 == -1) {
                        // errMessage
                        Log.i("GetCloudInfo", (String) msg.obj);
                        showMessage(getString(R.string.get_printer_info_failed));
                        finish();
                    } else {
                        String resString = (String) msg.obj;
                        parseRespond(resString);// 保存设置并返回printbean
                    }
                    break;
            }
        }
    };

    /**
     * 根据打印机型号，默认设置一个清晰易记的alias
     **/
    private String makeCloudPrinterDefaultAlias(PrintBean printbean) {
        // Appends the model from its first "M", or failing that its first "LJ", when found after
        // the first character, then "_N"; e.g. model "Abc M100" gives the default text plus
        // "M100_N", while "M100" has its M at index 0 and no LJ, so only "_N" is appended.
        String defaultalias = this.getResources().getString(R.string.cloud_printer_default_alias);
        String model = printbean.getMakeModel();
        String tmodel = "";
        int pos = model.indexOf("M");
        if (pos > 0) {
            tmodel = model.substring(pos);
        } else {
            pos = model.indexOf("LJ");
            if (pos > 0) {
                tmodel = model.substring(pos);
            }
        }

        defaultalias += tmodel + "_N";
        return defaultalias;
    }

    /****
     * do not save exist
     *
     * @param printIp 云打印机的id
     * @return 已存在返回1，否则返回0
     ****/
    private int qrCodeExistInPrintList(String printIp) {
        // Finds the first cloud printer whose getPrintIp equals the id, keeping its position as
        // index + 1 so that 0 can mean not found. A match becomes current, is saved as the
        // selection and moves to the front with the others keeping their order; e.g. [A, B, C]
        // with B matching becomes [B, A, C].
        ABCPrinter abcPrinter = ABCPrinter.getInst();
        List<PrintBean> listAllPrinter = abcPrinter.getPrinterList();
        if (listAllPrinter == null || listAllPrinter.size() == 0) {
            return 0;
        }
        int printPos = 0;
        int listCount = listAllPrinter.size();
        if (listAllPrinter != null && listCount > 0) {
            for (int i = 0; i < listCount; i++) {
                PrintBean bean = listAllPrinter.get(i);
                if (bean.getIsCloud() && bean.getPrintIp().equals(printIp)) {
                    printPos = i + 1;
                    break;
                }
            }
        }
        if (printPos == 0) {
            return 0;
        }
        // printRespond is in main-page printer list
        List<PrintBean> listPrinters = new ArrayList<PrintBean>();
        int pos = printPos - 1;
        PrintBean savedBean = listAllPrinter.get(pos);
        listPrinters.add(savedBean);
        // The match is made current and persisted as the selection before the list is rebuilt.
        ABCPrinter.getInst().setCurrentPrinter(savedBean);
        SharePerUtils.saveSelectedPrinter(savedBean);
        for (int j = 0; j < listCount; j++) {
            PrintBean bean = listAllPrinter.get(j);
            if (j != pos) {
                // reorder the list
                listPrinters.add(bean);
            }
        }
        abcPrinter.setPrinterListData(listPrinters);
        return 1;
    }

    /**
     * Returns 1 for Wi-Fi, 0 for mobile, and -1 when there is no active network or it is of
     * another type.
     */
    private int getNetWorkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null) { // 没有激活的网络
            return -1;
        }
        int type = info.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            return 1;  // WIFI
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            return 0; // MOBILE(3G)
        }
        return -1;
    }
}
