/*
 * Drives a settings panel for viewing and changing a printer's Wi-Fi: it lists the networks the
 * printer reports, marks the one it is on, and joins a chosen or typed-in network. refreshData
 * sends two independent requests: a scan that fills mSSIDList and builds WifiAdapter, and a read
 * of the current config into mSettingWIFI, which drives the connected-row highlight. Either
 * request may finish first, so each one re-renders whatever already exists. Every join passes the
 * fragment's admin-password check before joinWifi, while the Wi-Fi switch resends the stored
 * config with wifiEnable changed. Printer callbacks post their UI work to the view's thread.
 */
package com.lenovo.vop.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lenovo.vop.R;
import com.lenovo.vop.adapterandlist.MyListView;
import com.lenovo.vop.bean.Setting_WIFI;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.printer.ICallBack;
import com.lenovo.vop.printer.ISettingCallback;
import com.lenovo.vop.ui.VopSpinnerSetData;
import com.lenovo.vop.ui.WaitAndErrorDialogHelper;
import com.lenovo.vop.utils.ToastUtils;
import com.lenovo.vop.utils.Utils;

import java.util.List;

public class WifiController extends SettingController implements AdapterView.OnItemClickListener, View.OnClickListener,
        VopSpinnerSetData.OnEncrySpinnerChangeListener {
    private LayoutInflater mInflater;
    /**
     * Row view whose connect panel was opened last by onItemClick, so the next click can collapse
     * it; null until the first item click.
     */
    private View mPreSelectView;
    private MyListView mListView;
    /**
     * Networks from the latest scan; replaced wholesale by each successful search and read by
     * position in the adapter and the connect button handler.
     */
    private List<Setting_WIFI> mSSIDList;
    private WifiAdapter mAdapter;
    private Context mContext;
    private LinearLayout mLayout;
    private ImageView mRefreshIv;
    private CheckBox mWifiOpen;
    private Button mWifiOtherBtn;
    private Button mWifiOtherJionBtn;
    private Button mWifiOtherCancelJionBtn;
    private EditText mOtherSSIDNameEt;
    private EditText mOtherPasEt;
    private VopSpinnerSetData mEncryMode;

    private String mOtherName;
    private String mOtherPas;
    /**
     * Maps the encryption spinner's position to the encryption code sent to the printer: position
     * 0 gives 1 and position 4 gives 0, which getEncrypt and the adapter treat as an open network.
     */
    private int[] mEncryModeList = {1, 2, 3, 4, 0};

    private View mWifiListLayout;
    private View mWifiOtherLayout;
    /**
     * Wi-Fi config the printer currently reports, set by getPrinterWiFiSetting; it supplies the
     * name for the connected highlight and is the object resent when the switch flips, so it stays
     * null until that read succeeds.
     */
    private Setting_WIFI mSettingWIFI;
    private Animation mRefreshAnimation;
    /**
     * True while a scan is outstanding, so a refresh-icon tap cannot start an overlapping search.
     */
    private boolean mIsRefreshing;
    private CheckBox mShowOtherPas;
    /**
     * Holder of the row last opened by onItemClick.
     */
    private WifiAdapter.ViewHolder mHolder;
    private TextView mConnectTitle;

    public static final int CHECK_IP_TOAST = 2;
    public static final int ENCTRY_ERROR = 1;
    private LinearLayout mWifiOtherWepKey;
    private RadioGroup mWifiOtherWepKeyGroup;
    WaitAndErrorDialogHelper mDialogHelper;

    public WifiController(Context context, SettingFragment fragment) {
        super(context, fragment);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Binding in the constructor makes every view field usable before showSetting is first
        // called.
        bindView(mInflater.inflate(R.layout.setting_wifi_layout, null));
    }

    @Override
    public void bindView(View rootview) {
        super.bindView(rootview);
        mDialogHelper = new WaitAndErrorDialogHelper(mContext);
        mLayout = (LinearLayout) rootview.findViewById(R.id.setting_pop_title);
        mLayout.setOnClickListener(this);
        mConnectTitle = (TextView) rootview.findViewById(R.id.wifi_connect_tv);
        mListView = (MyListView) rootview.findViewById(R.id.setting_wifi_list);
        // Hands the fragment's scroll view to the list, so the list must be bound after the
        // fragment has created mScrollView.
        mListView.setParentSrcollView(settingFragment.mScrollView);
        mWifiOpen = (CheckBox) rootview.findViewById(R.id.setting_wifi_open);
        mWifiOtherBtn = (Button) rootview.findViewById(R.id.setting_wifi_other_btn);
        mWifiOtherJionBtn = (Button) rootview.findViewById(R.id.setting_wifi_other_jion_btn);
        mWifiOtherCancelJionBtn = (Button) rootview.findViewById(R.id.setting_wifi_other_cancel_jion_btn);
        mWifiOtherWepKey = (LinearLayout) rootview.findViewById(R.id.setting_wifi_other_wepkey);
        mWifiOtherWepKeyGroup = (RadioGroup) mWifiOtherWepKey.findViewById(R.id.key_group);
        mWifiOtherJionBtn.setOnClickListener(this);
        mWifiOtherCancelJionBtn.setOnClickListener(this);
        mWifiOtherLayout = rootview.findViewById(R.id.setting_wifi_jion_other_layout);
        mWifiListLayout = rootview.findViewById(R.id.setting_wifi_list_layout);
        mWifiOtherBtn.setOnClickListener(this);
        mWifiOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching on only shows the list and sends wifiEnable 1; switching off also
                // clears the fragment's connected flag and hides the title. Either way nothing is
                // sent while mSettingWIFI is still null, because there is no config yet to resend.
                if (isChecked) {
                    mListView.setVisibility(View.VISIBLE);
                    if (mSettingWIFI != null) {
                        mSettingWIFI.wifiEnable = 1;
                        // The same object is mutated and resent, so its name and password go to
                        // the printer unchanged and only the enable flag differs.
                        ABCPrinter.getInst().getSettings().joinWifi(mSettingWIFI, wifiCallback);
                    }
                } else {
                    mListView.setVisibility(View.GONE);
                    settingFragment.mIsConnect = false;
                    mConnectTitle.setVisibility(View.INVISIBLE);
                    if (mSettingWIFI != null) {
                        mSettingWIFI.wifiEnable = 0;
                        ABCPrinter.getInst().getSettings().joinWifi(mSettingWIFI, wifiCallback);
                    }
                }

            }
        });
        mOtherSSIDNameEt = (EditText) rootview.findViewById(R.id.setting_wifi_other_name);
        mOtherPasEt = (EditText) rootview.findViewById(R.id.setting_wifi_other_pwd);
        mShowOtherPas = (CheckBox) rootview.findViewById(R.id.setting_wifi_other_reminber);
        mShowOtherPas.setOnCheckedChangeListener(mShowOtherChangeListener);
        mEncryMode = (VopSpinnerSetData) rootview.findViewById(R.id.wifi_encry_mode);
        mEncryMode.setVOPSpinnerListener(this);

        mRefreshIv = (ImageView) rootview.findViewById(R.id.print_type_refresh_iv);
        mRefreshIv.setOnClickListener(this);
        mRefreshAnimation = AnimationUtils.loadAnimation(mContext, R.anim.refresh_btn_animation);
        // The title's starting visibility follows the fragment's shared flag; setConnectTitle
        // repeats this check each time the panel is shown.
        if (settingFragment.mIsConnect) {
            mConnectTitle.setVisibility(View.VISIBLE);
        } else {
            mConnectTitle.setVisibility(View.INVISIBLE);
        }
        Log.i("info", "mIsConnect=====" + settingFragment.mIsConnect);

    }

    @Override
    public void showSetting(View anchor) {
        super.showSetting(anchor);
        // Emptying the old results and notifying the adapter clears stale rows while the new scan
        // runs.
        if (mSSIDList != null) {
            mSSIDList.clear();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        setConnectTitle();
        refreshData();
        Log.i("info", "mIsConnect------" + settingFragment.mIsConnect);
    }

    private void refreshData() {
        // With the switch off nothing is requested and the refresh animation never starts, so the
        // refresh icon does nothing.
        if (mWifiOpen.isChecked()) {
            startRefreshAnimate();
            ABCPrinter.getInst().getSettings().searchSSID(new ISettingCallback() {
                @Override
                public void onSuccess(final Object response) {
                    // The scan result may arrive off the UI thread; posting through a view runs
                    // the list update and dialogs on the UI thread.
                    mWifiOpen.post(new Runnable() {
                        public void run() {
                            endRefreshAnimate();
                            // A null response leaves the previous list in place; the empty dialog
                            // then appears only if that list is also null or empty.
                            if (response != null) {
                                // A fresh WifiAdapter is built by setData each time instead of
                                // notifying the old one, and it reads mSSIDList directly.
                                mSSIDList = (List<Setting_WIFI>) response;
                                setData();
                                Log.i("info", "mSSIDlist=" + mSSIDList);
                            }
                            if (mSSIDList == null || mSSIDList.size() == 0) {
                                showErrorDialog(R.string.wifi_search_empty, 0);
                            }
                        }
                    });


                }

                @Override
                public void onError(final int errorcode) {
                    mWifiOpen.post(new Runnable() {
                        public void run() {
                            endRefreshAnimate();
                            // Only the no-printer error is reported, as a toast; every other error
                            // code just stops the animation.
                            if (errorcode == ICallBack.ERROR_NO_PRINTER) {
                                ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.check_connect_printer_toast));
                            }
                        }
                    });
                }

            });

            ABCPrinter.getInst().getSettings().getPrinterWiFiSetting(new ISettingCallback() {
                @Override
                public void onSuccess(Object o) {
                    // This request runs alongside the scan; if the scan's adapter already exists
                    // the post re-renders rows so the connected network gets highlighted,
                    // otherwise the adapter built later picks up mSettingWIFI itself.
                    mSettingWIFI = (Setting_WIFI) o;
                    Log.i("Tod", " _____ __ ___connnected  wifi name : " + mSettingWIFI.name);
                    mWifiOpen.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }

                @Override
                public void onError(int i) {

                }
            });
        }
    }

    private void setData() {
        mAdapter = new WifiAdapter();
        mListView.setAdapter(mAdapter);
        // The item listener is reattached to every new adapter, and the title visibility is
        // refreshed at the same time.
        mListView.setOnItemClickListener(this);
        setConnectTitle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_wifi_other_btn:
                // Showing the manual-entry form hides both the list and the button that opens it;
                // the cancel case reverses all three.
                mWifiOtherLayout.setVisibility(View.VISIBLE);
                mWifiOtherBtn.setVisibility(View.GONE);
                mWifiListLayout.setVisibility(View.GONE);
                break;
            case R.id.setting_pop_title:
                dismissSetting();
                break;
            case R.id.print_type_refresh_iv:
                // Taps made during a running scan are ignored.
                if (!mIsRefreshing) {
                    refreshData();
                }
                break;
            case R.id.setting_wifi_other_cancel_jion_btn:
                mWifiOtherLayout.setVisibility(View.GONE);
                mWifiOtherBtn.setVisibility(View.VISIBLE);
                mWifiListLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.setting_wifi_other_jion_btn:
                // Validation order: an empty name is rejected first, then an empty password unless
                // the chosen mode is open, then a name that fails Utils.checkSSidMatch; the
                // password prompt appears only if all three pass.
                if(mOtherSSIDNameEt.getText().toString().isEmpty()){
                    showErrorDialog(R.string.wificontroller_other_name_empty,0);
                    return;
                }
                if(mOtherPasEt.getText().toString().isEmpty()) {
                    Setting_WIFI settingWIFI = new Setting_WIFI();
                    // The temporary object only holds the looked-up code; for example, spinner
                    // position 4 gives code 0, so an empty password is accepted, while position 1
                    // gives code 2 and shows the password-empty error.
                    settingWIFI.encrption = mEncryModeList[mEncryMode.getSelectedPosition()];
                    if(settingWIFI.encrption != 0) {
                        showErrorDialog(R.string.wificontroller_other_pw_empty, 0);
                        return;
                    }
                }
                if(!Utils.checkSSidMatch(mOtherSSIDNameEt.getText().toString())){
                    showErrorDialog(R.string.setting_wifi_hot_name_error_msg,0);
                    return;
                }
                settingFragment.checkAminPassword(new SettingFragment.OnPasswordListener() {
                    @Override
                    public void onResult(int result, String data) {
                        // -1: wrong password, -2: cancelled
                        if(result == SettingFragment.OnPasswordListener.RESULT_FAILED){
                            showErrorDialog(R.string.check_password_error,0);
                            return;
                        }
                        if(result == SettingFragment.OnPasswordListener.RESULT_CANCELED){
                              return ;
                        }
                        // Any result other than the failed and cancelled codes goes ahead, whereas
                        // the list's connect button requires RESULT_OK exactly.
                        Setting_WIFI settingWIFI = new Setting_WIFI();
                        settingWIFI.name = mOtherSSIDNameEt.getText().toString();
                        settingWIFI.password = mOtherPasEt.getText().toString();
                        settingWIFI.encrption = mEncryModeList[mEncryMode.getSelectedPosition()];
                        // When no key radio is checked, none of the branches matches and wepKey
                        // keeps the value it has in a new Setting_WIFI.
                        int checked = mWifiOtherWepKeyGroup.getCheckedRadioButtonId();

                        if (checked == R.id.key1) {
                            settingWIFI.wepKey = 1;
                        } else if (checked == R.id.key2) {
                            settingWIFI.wepKey = 2;
                        } else if (checked == R.id.key3) {
                            settingWIFI.wepKey = 3;
                        } else if (checked == R.id.key4) {
                            settingWIFI.wepKey = 4;
                        }
                        joinWifi(settingWIFI);
                    }
                });

                break;

        }
    }

    /**
     * Reads the fragment's shared connected flag, which this class sets true in getView and false
     * when the switch is turned off.
     */
    private void setConnectTitle() {
        if (settingFragment.mIsConnect) {
            mConnectTitle.setVisibility(View.VISIBLE);
        } else {
            mConnectTitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shared callback for the enable and disable requests from the switch; it differs from
     * joinWifi's callback by showing a wait dialog and reporting the new enable state to the
     * fragment.
     */
    ISettingCallback wifiCallback = new ISettingCallback() {
        @Override
        public void onError(final int errorcode) {
            rootView.post(new Runnable() {
                public void run() {
                    if (errorcode == ICallBack.ERROR_NO_PRINTER) {
                        // Going through mHandler shows the check-printer dialog; every other error
                        // code gets the generic failure dialog.
                        mHandler.sendEmptyMessage(CHECK_IP_TOAST);
                    } else {
                        showErrorDialog(R.string.setting_failed,0);
                    }
                }
            });
        }

        @Override
        public void onSuccess(final Object response) {
            rootView.post(new Runnable() {
                public void run() {
                    // The panel is closed before the wait dialog opens.
                    dismissSetting();
                    mDialogHelper.showWaitDailog(R.layout.dialog_setting_wifi_layout,R.string.setting_wifi_success_title,R.string.setting_wifi_enable_toast,1);
                    // Only an Integer response of 1 or 0 updates the fragment; any other response
                    // leaves its Wi-Fi state unchanged.
                    if (response instanceof Integer && ((Integer) response) == 1) {
                        settingFragment.setWifiEnable(1);
                    } else if (response instanceof Integer && ((Integer) response) == 0) {
                        settingFragment.setWifiEnable(0);
                    }
                }
            });
        }
    };

    /**
     * Sends a network chosen from the list or typed in by the user; on success the panel closes
     * and a toast appears, and errors go to the same dialogs as wifiCallback.
     */
    private void joinWifi(final Setting_WIFI mSettingWIFI) {
        ISettingCallback mWifiSettingCallback = new ISettingCallback() {

            @Override
            public void onError(final int errorcode) {
                rootView.post(new Runnable() {
                    public void run() {
                        if (errorcode == ICallBack.ERROR_NO_PRINTER) {
                            mHandler.sendEmptyMessage(CHECK_IP_TOAST);
                        } else {
                             showErrorDialog(R.string.setting_failed,0);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Object response) {
                rootView.post(new Runnable() {
                    public void run() {
                        dismissSetting();
                        ToastUtils.showShort(mContext, R.string.setting_success);
                    }

                });
            }

        };
        ABCPrinter.getInst().getSettings().joinWifi(mSettingWIFI, mWifiSettingCallback);

    }


    class WifiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads mSSIDList directly, so the adapter is only created after a scan has stored a
            // list.
            return mSSIDList.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions at or past the list size give null rather than throwing.
            Setting_WIFI wifi = null;
            if (position < mSSIDList.size()) {
                wifi = mSSIDList.get(position);
            }
            return wifi;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views and click listeners are created once per inflated row; the per-item state,
            // such as the position tag and the key-group listener, is rebound below each time the
            // row is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_setting_wifi, null);
                holder.encryptIcon = (ImageView) convertView.findViewById(R.id.wifi_encrypt_icon);
                holder.wifiConnected = (TextView) convertView.findViewById(R.id.wifi_connected);
                holder.wifiName = (TextView) convertView.findViewById(R.id.wifi_name);
                holder.wifiEncrypt = (TextView) convertView.findViewById(R.id.wifi_encrypt);
                holder.password = (EditText) convertView.findViewById(R.id.wifi_password);
                holder.connectLayout = convertView.findViewById(R.id.wifi_connect_layout);
                holder.showPwd = (CheckBox) convertView.findViewById(R.id.wifi_show_password);
                holder.showPwd.setOnCheckedChangeListener(mShowChangeListener);
                holder.connectBtn = (Button) convertView.findViewById(R.id.wifi_connect_btn);
                // A final copy lets the click listeners reach the views of this particular row.
                final ViewHolder newHolder = holder;
                holder.connectBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        settingFragment.checkAminPassword(new SettingFragment.OnPasswordListener() {
                            @Override
                            public void onResult(int result, String data) {
                                // Both the wrong-password and cancelled results leave the row
                                // untouched.
                                if(result != SettingFragment.OnPasswordListener.RESULT_OK){
                                    return ;
                                }
                                // The position is read from the button's tag when the click
                                // happens, not when the listener was made, because recycled rows
                                // get a new tag in every bind; the range check guards against the
                                // list having been replaced since.
                                Integer p = (Integer) v.getTag();
                                if (p != null && p >= 0 && p < mSSIDList.size()) {
                                    Setting_WIFI wifi = mSSIDList.get(p);
                                    Log.i("Tod", " will connect wifi : " + wifi.name);
                                    // For an open network the password field is cleared after the
                                    // join request; otherwise the typed text is written into the
                                    // list entry itself before sending, so the entry keeps that
                                    // password.
                                    if (wifi.encrption == 0) {
                                        joinWifi(wifi);
                                        newHolder.connectLayout.setVisibility(View.GONE);
                                        newHolder.password.setText("");
                                    } else {
                                        wifi.password = newHolder.password.getText().toString();
                                        joinWifi(wifi);
                                        newHolder.connectLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    Log.i("Tod", "wifi position error ...");
                                }
                            }
                        });

                    }

                });

                holder.cancleBtn = (Button) convertView.findViewById(R.id.wifi_cancel_btn);
                holder.cancleBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only collapses the panel; the typed password stays in the field.
                        newHolder.connectLayout.setVisibility(View.GONE);
                    }
                });
                holder.keyGroup = (RadioGroup) convertView.findViewById(R.id.key_group);
                holder.keyLayout = (LinearLayout) convertView.findViewById(R.id.input_key_id);
                holder.passwordLl = (LinearLayout) convertView.findViewById(R.id.password_ll);

                convertView.setTag(holder);
            } else {
                holder = (WifiAdapter.ViewHolder) convertView.getTag();
            }

            // Both tags are reset on every bind because a recycled row may now show a different
            // network.
            holder.connectBtn.setTag(position);
            holder.showPwd.setTag(holder);
            final Setting_WIFI wifi = mSSIDList.get(position);
            holder.position = position;
            holder.wifiName.setText(wifi.name);
            holder.wifiEncrypt.setText(getEncrypt(wifi.encrption));
            // Code 0 hides the password controls; the key-index selector is then shown only for
            // code 1, which getEncrypt labels WEP.
            if (wifi.encrption == 0) {
                holder.keyLayout.setVisibility(View.GONE);
                holder.showPwd.setVisibility(View.GONE);
                holder.passwordLl.setVisibility(View.GONE);
                holder.encryptIcon.setVisibility(View.GONE);
            } else {
                holder.showPwd.setVisibility(View.VISIBLE);
                holder.passwordLl.setVisibility(View.VISIBLE);
                holder.encryptIcon.setVisibility(View.VISIBLE);
            }
            if (wifi.encrption == 1) {
                holder.keyLayout.setVisibility(View.VISIBLE);
            } else {
                holder.keyLayout.setVisibility(View.GONE);
            }

            // Rows are matched to the printer's current network by name alone, so every listed
            // entry with that name is highlighted.
            if (mSettingWIFI != null && mSettingWIFI.name.equals(wifi.name)) {
                Log.i("Tod", " in list --- connnected  wifi name : " + mSettingWIFI.name + "  list wifi name : " + wifi.name);
                holder.wifiConnected.setVisibility(View.VISIBLE);
                holder.wifiEncrypt.setVisibility(View.GONE);
                holder.wifiName.setTextColor(mContext.getResources().getColor(R.color.wifi_name_select_color));
                // Rendering a connected row is what sets the fragment's connected flag true; no
                // row sets it back to false, which only happens when the switch is turned off.
                settingFragment.mIsConnect = true;
                setConnectTitle();
                holder.encryptIcon.setImageResource(R.drawable.icon_setting_wifi_lock);
                Log.i("info","wifi name ="+wifi.name);
            } else {
                holder.wifiConnected.setVisibility(View.GONE);
                holder.wifiEncrypt.setVisibility(View.VISIBLE);
                holder.wifiName.setTextColor(mContext.getResources().getColor(R.color.text_color_weight));
                holder.encryptIcon.setImageResource(R.drawable.icon_setting_wifi_lock_nomal);
                Log.i("info","wifi name -------------" + wifi.name);
            }

            final ViewHolder boundHolder = holder;
            holder.wifiName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (boundHolder.connectLayout.getVisibility() == View.VISIBLE) {
                        boundHolder.connectLayout.setVisibility(View.GONE);
                    } else {
                        boundHolder.connectLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            // The listener is replaced on every bind so it writes to this row's item, and it is
            // set before check() below, so the check fires it with the value the item already
            // holds.
            holder.keyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkId) {
                    if (checkId == R.id.key1) {
                        wifi.wepKey = 1;
                    } else if (checkId == R.id.key2) {
                        wifi.wepKey = 2;
                    } else if (checkId == R.id.key3) {
                        wifi.wepKey = 3;
                    } else if (checkId == R.id.key4) {
                        wifi.wepKey = 4;
                    }
                }
            });
            // With a wepKey outside 1 to 4 no check() is made, and a recycled row keeps whatever
            // radio button was checked before.
            if (wifi.wepKey == 1) {
                holder.keyGroup.check(R.id.key1);

            } else if (wifi.wepKey == 2) {

                holder.keyGroup.check(R.id.key2);

            } else if (wifi.wepKey == 3) {
                holder.keyGroup.check(R.id.key3);
            } else if (wifi.wepKey == 4) {
                holder.keyGroup.check(R.id.key4);
            }

            return convertView;
        }

        /**
         * isVisibleConnect is set by onItemClick next to the panel's visibility; position is
         * assigned in every bind.
         */
        class ViewHolder {
            int position;
            TextView wifiConnected;
            TextView wifiName;
            TextView wifiEncrypt;
            EditText password;
            Button connectBtn;
            Button cancleBtn;
            CheckBox showPwd;
            View connectLayout;
            CheckBox showMoreSetting;
            boolean isVisibleConnect;
            RadioGroup keyGroup;
            LinearLayout keyLayout;//wepkey
            LinearLayout passwordLl;
            ImageView encryptIcon;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ENCTRY_ERROR:
                    showErrorDialog(R.string.wificontroller_check_ssid,0);
                    break;
                case CHECK_IP_TOAST:
                    showErrorDialog(R.string.check_is_have_printer_toast,0);
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Only one connect panel is opened through item clicks: the previous row's panel is
        // collapsed unless the same row was clicked again.
        if (mPreSelectView != null && mPreSelectView != view) {
            WifiAdapter.ViewHolder tempHolder = (WifiAdapter.ViewHolder) mPreSelectView.getTag();
            tempHolder.connectLayout.setVisibility(View.GONE);
            tempHolder.isVisibleConnect = false;
        }

        mHolder = (WifiAdapter.ViewHolder) view.getTag();
        View connectLayout = mHolder.connectLayout;
        // Clicking an open row leaves it open here; only tapping the network name toggles it
        // closed.
        if (connectLayout.getVisibility() != View.VISIBLE) {
            connectLayout.setVisibility(View.VISIBLE);
            mHolder.isVisibleConnect = true;
        }

        mPreSelectView = view;
    }

    private CompoundButton.OnCheckedChangeListener mShowChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag set in getView links the checkbox to its own row's password field; without a
            // tag nothing is changed.
            WifiAdapter.ViewHolder holder = (WifiAdapter.ViewHolder) buttonView.getTag();
            if (holder == null) {
                return;
            }
            if (isChecked) {
                // Both showing and hiding set TYPE_CLASS_TEXT together with the matching
                // password variation.
                holder.password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

            } else {
                holder.password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            }

        }
    };

    /**
     * Same show/hide switch as mShowChangeListener, but for the single password field of the
     * manual-entry form.
     */
    private CompoundButton.OnCheckedChangeListener mShowOtherChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mOtherPasEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                mOtherPasEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
    };

    /**
     * Codes 1 to 4 put a fixed mode name into the localized wifi_encrption format, so
     * getEncrypt(3) returns that format filled with "WPA2_PSK_AES"; code 0 or any other value
     * returns the fixed open-network label as is.
     */
    private String getEncrypt(int mode) {
        boolean based = false;
        String base = "无密码";
        switch (mode) {
            case 1:
                base = "WEP64_128Bit";
                based = true;
                break;
            case 2:
                base = "WPA_PSK_TKIP";
                based = true;
                break;
            case 3:
                base = "WPA2_PSK_AES";
                based = true;
                break;
            case 4:
                base = "Mixed_Mode_PSK";
                based = true;
                break;

        }
        if (based) {
            return String.format(mContext.getString(R.string.wifi_encrption), base);
        } else {
            return base;
        }

    }

    @Override
    public void onItemChanged(String value, int pos) {
        // Spinner position 0 maps to code 1 in mEncryModeList, so the key-index chooser on the
        // manual form is shown only for that mode.
        mWifiOtherWepKey.setVisibility(pos == 0 ? View.VISIBLE : View.GONE);
    }

    private void startRefreshAnimate() {
        // The flag is set before the animation starts, and endRefreshAnimate clears it in both
        // scan callbacks so refresh taps work again.
        mIsRefreshing = true;
        Utils.startRefreshAnimation(mContext, mRefreshAnimation, mRefreshIv);
    }

    private void endRefreshAnimate() {
        mIsRefreshing = false;
        Utils.stopRefreshAnimation(mRefreshIv);
    }

    private  void showErrorDialog(int title,int error_code){
         // Every error uses the shared error layout and the fixed error title; the given string is
         // shown as the message and the code is passed as the last argument.
         mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error, title,error_code);
    }
}
