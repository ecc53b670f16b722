/*
 * Lets an admin view and change the printer's IPv4 network settings: address mode, IP address,
 * gateway, subnet mask and, on printers not treated as old models, DNS. showSetting asks the
 * printer for its current configuration and fills the widgets on the UI thread. The apply button
 * first runs the fragment's admin password check, then validates the fields, builds a
 * Setting_NetConfig and sends it to the printer. Radio groups toggle whether the address and DNS
 * fields can be edited, and each address field checks its own text when the keyboard action key is
 * pressed.
 */
package com.lenovo.vop.setting;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lenovo.vop.R;
import com.lenovo.vop.bean.Setting_NetConfig;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.printer.ISettingCallback;
import com.lenovo.vop.ui.WaitAndErrorDialogHelper;
import com.lenovo.vop.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetSettingController extends SettingController implements View.OnClickListener{

    private RadioGroup mGetIpMode, mDnsTypeRadioGp;
    private RadioGroup mIpTypeGroup;
    private Button mStartBtn;
    private EditText mNetIp, mNetGateway, mNetSubnetMask;
    private String mIp, mGate, mSub;
    private EditText mDnsEdit;
    /**
     * Kept separately for the dialog helper and for hideSoftKeyboard, which casts it to Activity,
     * so it must be an Activity context.
     */
    private Context mContext;
    /**
     * Fixed mode makes the IP, gateway and mask fields editable and automatic mode locks them; it
     * also fires when showSetting calls check with a different button, so loaded values set the
     * edit state too.
     */
    private RadioGroup.OnCheckedChangeListener mChangeListener = new RadioGroup.OnCheckedChangeListener() {

        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
            case R.id.setting_net_get_auto:
                setEditable(false);
                
                break;
            case R.id.setting_net_get_fasten:
                setEditable(true);
                break;
            }
        }
    };
    private WaitAndErrorDialogHelper mDialogHelper;
    
    /**
     * Stores the context before bindView runs, because bindView builds the dialog helper from it.
     */
    public NetSettingController(Context mContext, SettingFragment settingFrag) {
        super(mContext, settingFrag);
        this.mContext =mContext;
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.setting_netsetting_layout, null);
        bindView(contentView);
    }

	@Override
	public void bindView(View view) {
		super.bindView(view);
		// Created here because mContext is only assigned in the constructor just before bindView
		// is called; a field initializer would see it null.
		mDialogHelper = new WaitAndErrorDialogHelper(mContext);
		view.findViewById(R.id.setting_pop_title).setOnClickListener(this);
        mStartBtn = (Button) view.findViewById(R.id.setting_net_use_btn);
        mStartBtn.setOnClickListener(this);
        mNetIp = (EditText) view.findViewById(R.id.setting_net_ip);
        // Checks the IP text when the keyboard's Go, Next, Done or Send action fires; returning
        // true consumes the action, so the keyboard's default move or close does not happen even
        // when the text is valid.
        mNetIp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if( (actionId==EditorInfo.IME_ACTION_GO) ||
	                    (actionId==EditorInfo.IME_ACTION_NEXT) ||
	                    (actionId==EditorInfo.IME_ACTION_DONE)||
	                    (actionId==EditorInfo.IME_ACTION_SEND))
				{
					if (!isCorrectIpGate(mNetIp.getText().toString())) {
						showErrorDialog(R.string.netsetting_ip_toast);
					}		
				return true;
			}
				return false;
			}
		});
        // Same check for the gateway, with its own error message.
        mNetGateway = (EditText) view.findViewById(R.id.setting_net_gateway);
        mNetGateway.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 if((actionId==EditorInfo.IME_ACTION_GO) ||
		                    (actionId==EditorInfo.IME_ACTION_NEXT) ||
		                    (actionId==EditorInfo.IME_ACTION_DONE)||
		                    (actionId==EditorInfo.IME_ACTION_SEND))
				{
		        if (!isCorrectIpGate(mNetGateway.getText().toString())) {
	                showErrorDialog(R.string.netsetting_gate_toast);
	            }
		        return true;
				}
				return false;
			}
		});
        // The mask uses the stricter isCorrectSub check.
        mNetSubnetMask = (EditText) view.findViewById(R.id.setting_net_subnet_mask);
        mNetSubnetMask.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 if((actionId==EditorInfo.IME_ACTION_GO) ||
		                    (actionId==EditorInfo.IME_ACTION_NEXT) ||
		                    (actionId==EditorInfo.IME_ACTION_DONE)||
		                    (actionId==EditorInfo.IME_ACTION_SEND))
				 {
					 if (!isCorrectSub(mNetSubnetMask.getText().toString())) {
			                showErrorDialog(R.string.netsetting_sub_toast);
			            }
		                return true;
				 }
				return false;
			}
		});
        
        mGetIpMode = (RadioGroup) view.findViewById(R.id.setting_net_get_layout);
        mGetIpMode.setOnCheckedChangeListener(mChangeListener );
        
        // IPv4 restores the normal hints and enables the apply button; any other choice shows IPv6
        // hints and disables the button, so nothing can be sent in that mode.
        mIpTypeGroup = (RadioGroup) view.findViewById(R.id.setting_net_ip_type);
        mIpTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.setting_net_ipv4){
					mNetIp.setHint(R.string.netsetting_input_hint);
					mNetGateway.setHint(R.string.netsetting_input_hint);
					mNetSubnetMask.setHint(R.string.netsetting_input_hint);
					mStartBtn.setEnabled(true);
				}else{
					mNetIp.setHint(R.string.netsetting_ipv6_hint);
					mNetGateway.setHint("00000000");
					mNetSubnetMask.setHint(R.string.netsetting_ipv6_hint);
					// IPv6 configuration is not supported
					mStartBtn.setEnabled(false);
				}
			}
		});
        
        // On old-model printers the DNS block is hidden and mDnsTypeRadioGp and mDnsEdit are never
        // assigned, so every later use of them is guarded by the same isOldModelPrinter check.
        if(ABCPrinter.getInst().isOldModelPrinter()){
            view.findViewById(R.id.setting_net_dns_layout).setVisibility(View.GONE);
        }else{
            mDnsTypeRadioGp = (RadioGroup)view.findViewById(R.id.setting_net_dns_type_radiogroup);
            mDnsTypeRadioGp.setOnCheckedChangeListener(mDnsTypeChangeListener);
            
            mDnsEdit = (EditText) view.findViewById(R.id.setting_net_dns_edit);
            // Unlike the address fields, a valid DNS entry also hides the soft keyboard.
            mDnsEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if((actionId==EditorInfo.IME_ACTION_GO) ||
                            (actionId==EditorInfo.IME_ACTION_NEXT) ||
                            (actionId==EditorInfo.IME_ACTION_DONE)||
                            (actionId==EditorInfo.IME_ACTION_SEND))
                    {
                        if (!isCorrectIpGate(mDnsEdit.getText().toString())) {
                            showErrorDialog(R.string.netsetting_dns_toast);
                        }else{
                            hideSoftKeyboard();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
        
       
	}

    @Override
    public void showSetting(View view) {
        super.showSetting(view);
        
        // The result arrives in a callback, and the widget updates are posted to the root view so
        // they run on the UI thread; an error leaves the fields as they were.
        ABCPrinter.getInst().getSettings().getNetConfig(new ISettingCallback() {
            
            @Override
            public void onSuccess(Object result) {
                final Setting_NetConfig setting = (Setting_NetConfig)result;
               
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Mode 4 selects the fixed option and any other value, such as 0,
                            // selects automatic, which sets the address fields' editable state
                            // through mChangeListener.
                            int id = (setting.ipAddressMode==4) ? R.id.setting_net_get_fasten : R.id.setting_net_get_auto;
                            mGetIpMode.check(id);
                            mNetIp.setText(setting.ipAddress);
                            mNetGateway.setText(setting.gatewayAddress);
                            mNetSubnetMask.setText(setting.subnetMask);
                            if(!ABCPrinter.getInst().isOldModelPrinter()){
                                // Only 1 selects manual DNS; the DNS address text is filled in
                                // either mode.
                                if(setting.useManualDns == 1){
                                    mDnsTypeRadioGp.check(R.id.setting_net_dns_manual_radiobtn);
                                }else{
                                    mDnsTypeRadioGp.check(R.id.setting_net_dns_auto_radiobtn);
                                }
                                mDnsEdit.setText(setting.dnsAddress);
                            }
                        }
                    });
                
            }
            
            @Override
            public void onError(int errorCode) {
            }
        });
        
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.setting_pop_title:
            dismissSetting();
            break;
        case R.id.setting_net_use_btn:
            // Nothing is read or sent until the admin password check reports success; a failure
            // shows an error and a cancel returns silently.
            settingFragment.checkAminPassword(new SettingFragment.OnPasswordListener() {
                
                @Override
                public void onResult(int result, String pin) {
                    if(result == SettingFragment.OnPasswordListener.RESULT_FAILED){
                        showErrorDialog(R.string.check_password_error);
                        return ;
                    }else if(result == SettingFragment.OnPasswordListener.RESULT_CANCELED){
                        return ;
                    }
                    
                    // Anything other than the automatic button, including no checked button, takes
                    // the fixed-address path.
                    int index = mGetIpMode.getCheckedRadioButtonId();
                    final Setting_NetConfig setting = new Setting_NetConfig();
                    
                    // Automatic mode sends mode 0 and leaves address, mask and gateway unset in
                    // the new object.
                    if (index == R.id.setting_net_get_auto) {
                        setting.ipAddressMode=0;
                    }
                    else {
                        String ip = mNetIp.getText().toString();
                        String sub = mNetSubnetMask.getText().toString();
                        String gate = mNetGateway.getText().toString();
                        // Empty fields get one shared message; after that each field is checked in
                        // the order IP, gateway, mask, and only the first bad one is cleared and
                        // reported.
                        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(gate) || TextUtils.isEmpty(sub)) {
                            showErrorDialog(R.string.netsetting_setting_toast);
                            return;
                        } else {
                            if (!isCorrectIpGate(ip)) {
                                showErrorDialog(R.string.netsetting_ip_toast);
                                mNetIp.setText("");
                                return;
                            } else if (!isCorrectIpGate(gate)) {
                                showErrorDialog(R.string.netsetting_gate_toast);
                                mNetGateway.setText("");
                                return;
                            } else if (!isCorrectSub(sub)) {
                                showErrorDialog(R.string.netsetting_sub_toast);
                                mNetSubnetMask.setText("");
                                return;
                            } else {
                                setting.ipAddressMode=4;
                                // The stored values are read again from the fields, which still
                                // hold the text just validated.
                                setting.ipAddress = mNetIp.getText().toString();
                                setting.subnetMask = mNetSubnetMask.getText().toString();
                                setting.gatewayAddress = mNetGateway.getText().toString();
                            }
                        }
                    }
                    
                    // DNS is skipped entirely for old models; automatic DNS still copies whatever
                    // is in the DNS field into dnsAddress without checking it.
                    if(!ABCPrinter.getInst().isOldModelPrinter()){
                        if( mDnsTypeRadioGp.getCheckedRadioButtonId() == R.id.setting_net_dns_auto_radiobtn ){
                            setting.useManualDns = 0;
                        }else{
                            setting.useManualDns = 1;
                            String dns = mDnsEdit.getText().toString();
                            if(TextUtils.isEmpty(dns)){
                                showErrorDialog(R.string.netsetting_setting_toast);
                                return;
                            }else if(!isCorrectIpGate(dns)){
                                showErrorDialog(R.string.netsetting_dns_toast);
                                mDnsEdit.setText("");
                                return;
                            }
                        }
                        setting.dnsAddress = mDnsEdit.getText().toString();
                    }
                    
                    // The outcome comes back through settingCallback.
                    ABCPrinter.getInst().getSettings()
                    .setNetConfig(setting, settingCallback);
                }
            });
        }
    }
    
    /**
     * On success the panel closes and a dialog built from the WiFi layout and strings is shown
     * with a last argument of 1, where the error dialogs pass 0.
     */
    ISettingCallback settingCallback = new ISettingCallback() {
        
        @Override
        public void onSuccess(Object result) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    dismissSetting();
                    mDialogHelper.showWaitDailog(R.layout.dialog_setting_wifi_layout, R.string.setting_wifi_success_title, 
                            R.string.setting_wifi_enable_toast, 1);
                }
            });            
        }
        
        @Override
        public void onError(int errorCode) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    showErrorDialog(R.string.setting_failed);
                }
            });
        }
    };
    
	/**
	 * Utils.setEdit and setEnabled are both applied to each of the three address fields.
	 */
	private void setEditable(boolean isEdit) {
		Utils.setEdit(isEdit, mNetIp);
		Utils.setEdit(isEdit, mNetGateway);
		Utils.setEdit(isEdit, mNetSubnetMask);
		mNetIp.setEnabled(isEdit);
		mNetGateway.setEnabled(isEdit);
		mNetSubnetMask.setEnabled(isEdit);
	        
    }
	
	   /**
	    * Manual DNS unlocks the DNS field; automatic locks it.
	    */
	   private RadioGroup.OnCheckedChangeListener mDnsTypeChangeListener = new RadioGroup.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(RadioGroup group, int checkedId) {
	            switch(checkedId){
	                case R.id.setting_net_dns_auto_radiobtn:
	                    setDnsInputEditable(false);
	                    break;
	                case R.id.setting_net_dns_manual_radiobtn:
	                    setDnsInputEditable(true);
	                break;
	            }
	        }
	    };
	    
	    private void setDnsInputEditable(boolean isEditable){
	        Utils.setEdit(isEditable, mDnsEdit);
	        mDnsEdit.setEnabled(isEditable);
	    }

    private boolean isCorrectIpGate(String
                                            ipString) {// 利用正则表达式来验证IP地址

        if (ipString == null)
            return false;
        String regExp = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])((\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])){3}|(\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])){5})$";
        Pattern pat = Pattern.compile(regExp);
        Matcher mat = pat.matcher(ipString);
        if (mat.matches()) {
        	String[] IPs = ipString.split("\\.");// "."需要转义字符
        	if(IPs.length!=4) return false;
        
        	String firstSeg = IPs [0];
        	int firstSegInt ;
        	try {
        		firstSegInt = Integer.valueOf(firstSeg);
        	} catch (Exception e) {
			return false;
		}
        	if( (firstSegInt  == 127) ||
        		(firstSegInt >= 224 && firstSegInt <= 239) ||
        		(firstSegInt >= 240 && firstSegInt <= 255)// '224.0.0.0-239.255.255.255': 'D类',
        		){
        		return false;
        	}
        	
        	return true ;
        }
        return false;
    }

    /**
     * Same pattern and four-part rule, then requires the mask bits to be contiguous from the top
     * and the last part to be below 255.
     */
    private boolean isCorrectSub(String
                                         ipString) {// 利用正则表达式来验证IP地址

        if (ipString == null)
            return false;
        String regExp = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])((\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])){3}|(\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])){5})$";
        Pattern pat = Pattern.compile(regExp);
        Matcher mat = pat.matcher(ipString);
        if (mat.matches()) {
        	String[] IPs = ipString.split("\\.");// "."需要转义字符
        	if(IPs.length!=4) return false;
        
        	// Packs the four parts into a 32-bit value held in a long, so the shifts cannot turn
        	// the value negative.
        	long mask = 0;
        	for (String seg : IPs) {
        		mask = (mask << 8) | Integer.parseInt(seg);
        	}
        	long hostBits = ~mask & 0xFFFFFFFFL;
        	if ((hostBits & (hostBits + 1)) != 0) return false;
        	String fourSeg = IPs [3];
        	int fourSegInt ;
        	try {
        		fourSegInt = Integer.valueOf(fourSeg);
        	} catch (Exception e) {
			return false;
		}
        	if(fourSegInt < (255))
        	{
        		return true ;
        	} else {
			return false ;
		}
        	
            
        }
        return false;
    }
    
    /**
     * Error dialogs use the error layout and title; the second argument goes straight to the
     * helper and is 0 by default.
     */
    private void showErrorDialog(final int msgId){
        showErrorDialog(msgId, 0);
    }
    private void showErrorDialog(final int msgId, final int dismiss){
        mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error, 
            msgId, dismiss);
    }
    
    
    /**
     * Casts mContext to Activity to find the focused view; nothing is done if no view has focus.
     */
    private void hideSoftKeyboard() {
        if (mContext != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && ((Activity) mContext).getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(), 0);
            }
        }
    }
}
