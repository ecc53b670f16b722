/*
 * Checks a remote endpoint for a newer app version and reports the outcome to the Handler given to
 * the constructor. checkUpgrade waits one second, then checkVopVersionInNewThread fetches the
 * response on a worker thread. It hands the response to upgradeHandler, which parses it on the
 * thread that built this object. upgradeHandler then forwards MSG_TYPE_CHECK_VERSION_FINISHED with
 * the result code in arg1 and mStoreVersionInfo in obj. The result code is -1 when nothing usable
 * came back, 0 when no upgrade is due, 1 for a newer version, and 2 for a newer version equal to
 * the string stored under KEY_SP_STORE_VERION.
 */
package com.lenovo.vop.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welberel.sdk.utils.PackageUtils;
import com.google.gson.Gson;
import com.lenovo.vop.utils.SharePerUtils;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 升级
 */
public class UpgradeUtils {
    /**
     * 检查升级消息类型
     */
    public static final int MSG_TYPE_CHECK_VERSION_FINISHED = 1;

    /**
     * Internal what value for the message that carries the raw response text from the worker
     * thread to upgradeHandler.
     */
    public static final int SHOW_RESPONSE = 0;
    private Context mContext;
    /**
     * Set by the parser and forwarded as obj; it is kept between checks, so a response that fails
     * to parse forwards whatever an earlier check left here, or null.
     */
    private VersionInfo mStoreVersionInfo;

    private Handler mCheckVersionHandler;
    public static final String KEY_SP_STORE_VERION = "key_sp_store_version";

    public UpgradeUtils(Context mContext, Handler mHandler) {
        this.mContext = mContext;
        this.mCheckVersionHandler = mHandler;
    }

    /**
     * Created during field initialisation without a Looper argument, so it delivers on the Looper
     * of the thread that constructs UpgradeUtils; that thread needs one, and parsing runs there
     * rather than on the network thread.
     */
    private Handler upgradeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_RESPONSE:
                    String response = (String) msg.obj;
                    int result = parseCheckVopVersionResponse(response);

                    Message msgResult = new Message();
                    msgResult.what = MSG_TYPE_CHECK_VERSION_FINISHED;
                    msgResult.arg1 = result;
                    msgResult.obj = mStoreVersionInfo;
                    mCheckVersionHandler.sendMessage(msgResult);

                    break;
            }
        }
    };

    /**
     * 检查升级
     */
    public void checkUpgrade() {
        // This Handler binds to the caller's Looper, so checkUpgrade must be called from a thread
        // that has one; the network thread starts only after the one second delay.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkVopVersionInNewThread();
            }
        },1000);

    }

    private void checkVopVersionInNewThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet("https://api.upgrade-host.example/api/login/getAppVersion?AppID=11");
                String response = "";
                try {
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    // Any status other than 200 leaves response as the empty string, which the
                    // parser reports as -1.
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity entity = httpResponse.getEntity();
                        response = EntityUtils.toString(entity, "utf-8").toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // 无论成功与否都通知结果，失败时为空串
                    Message msg1 = new Message();
                    msg1.what = SHOW_RESPONSE;
                    msg1.obj = response;
                    upgradeHandler.sendMessage(msg1);
                    // The client is shut down only after the message is queued; parsing uses the
                    // already read string, not the connection.
                    httpClient.getConnectionManager().shutdown();
                }

            }
        }).start();

    }

    /**
     * 解析返回
     *
     * @param response
     * @return
     */
    private int parseCheckVopVersionResponse(String response) {
        // Stays -1 for null or empty input, JSON without Data entries, a null first entry or a
        // null Version.
        int ret = -1;
        if (response != null && !response.isEmpty()) {
            Gson gson = new Gson();
            VersionBean versionInfo = gson.fromJson(response, VersionBean.class);
            if (versionInfo != null) {
                List<VersionBean.DataBean> dataBeans = versionInfo.getData();
                if (dataBeans != null && dataBeans.size() > 0) {
                    // Only the first entry of Data is considered.
                    VersionBean.DataBean dataBean = dataBeans.get(0);
                    if (dataBean != null) {
                        // Stored before comparing, so obj carries the server version for results
                        // 0, 1 and 2 alike.
                        mStoreVersionInfo = new VersionInfo(dataBean.getVersionCode(), dataBean.getVersion(), dataBean.getBrief(), dataBean.getURL());
                        String storeVersion = dataBean.getVersion();
                        if (storeVersion != null) {
                            String currentVersion = PackageUtils.getVersion(mContext);
                            int result = compareVersion(currentVersion, storeVersion);
                            // compareVersion results -1 and -2 both fall to the else branch and
                            // give 0. Example: current "1.2.3" and server "1.3.0" compare to 1; if
                            // the stored string is also "1.3.0" the result is 2, otherwise 1.
                            if (result == 1) {//服务器上版本新，提示升级
                                if (storeVersion.equals(SharePerUtils.getStringSp(mContext, KEY_SP_STORE_VERION))) {
                                    ret = 2;//是先前已通知过的版本
                                } else {
                                    ret = 1;//是新的
                                }
                            } else {
                                ret = 0;//当前已是最新版或服务器上版本低，不提示升级
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    private int getMajorVersion(String version) {//主版本号
        int firstDotPos = version.indexOf('.');
        if (firstDotPos < 0) {
            return -2;//格式错误
        } else {
            // Integer.parseInt accepts only an optional sign and digits, so "v1.2.3" throws
            // NumberFormatException, which is not caught here.
            return Integer.parseInt(version.substring(0, firstDotPos));
        }
    }

    /**
     * Text between the first and last dot, e.g. "1.2.3" gives 2. "1.2" has one dot, so it gives
     * -2.
     */
    private int getMinorVersion(String version) {//次版本号
        int firstDotPos = version.indexOf('.');
        int lastDotPos = version.lastIndexOf('.');
        if (lastDotPos <= firstDotPos || firstDotPos < 0) {
            return -2;//格式错误
        } else {
            return Integer.parseInt(version.substring(firstDotPos + 1, lastDotPos));
        }
    }

    /**
     * Text after the last dot, e.g. "1.2.3" gives 3 and "1.2" gives 2; no dot gives -2.
     */
    private int getPatchVersion(String version) {//修正版本号
        int ret = -2;
        int lastDotPos = version.lastIndexOf('.');
        if (lastDotPos < 0) {
            return ret;//格式错误
        } else {
            return Integer.parseInt(version.substring(lastDotPos + 1));
        }
    }

    /**
     * 比较版本号
     *
     * @param oldVersion
     * @param newVersion
     * @return -2--格式错误；-1--新的版本较低；0--版本相同；1--新的需要更新
     */
    private int compareVersion(String oldVersion, String newVersion) {
        // Compares major, then minor, then patch, and stops at the first difference, so a
        // malformed later part only matters when it is reached. Example: old "2.0" and new "1.5.1"
        // give -1 from the majors alone. Old "1.2" and new "1.2.0" give -2, because "1.2" has no
        // minor part.
        int ret = -2;
        int oldMajor = getMajorVersion(oldVersion);
        int newMajor = getMajorVersion(newVersion);
        if (oldMajor < 0 || newMajor < 0) {
            return ret;
        }

        if (newMajor > oldMajor) {
            return 1;
        } else if (newMajor < oldMajor) {
            return -1;
        } else {
            int oldMinor = getMinorVersion(oldVersion);
            int newMinor = getMinorVersion(newVersion);
            if (oldMinor < 0 || newMinor < 0) {
                return ret;
            }

            if (newMinor > oldMinor) {
                return 1;
            } else if (newMinor < oldMinor) {
                return -1;
            } else {
                int oldPatch = getPatchVersion(oldVersion);
                int newPatch = getPatchVersion(newVersion);
                if (oldPatch < 0 || newPatch < 0) {
                    return ret;
                }

                if (newPatch > oldPatch) {
                    return 1;
                } else if (newPatch < oldPatch) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    }

}
