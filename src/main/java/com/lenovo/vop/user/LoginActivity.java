/*
 * Logs in with a phone number and an SMS verification code. The code button checks the network and
 * an 11-character number, requests a code, and starts a 60-second countdown on itself. The login
 * button checks the inputs and verifies the code. On success it moves to the main thread to look
 * the user up. A found user, or a newly created one when the lookup returns -3, is stored in
 * VOPApplication and the activity finishes. AuthListener turns verification error codes into
 * toasts.
 */
package com.lenovo.vop.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.printworks.apis.OnPNCfResultListener;
import com.lenovo.printworks.apis.OnUserResultListener;
import com.lenovo.printworks.apis.PrintWorksApis;
import com.lenovo.printworks.bean.UserInfo;
import com.lenovo.vop.R;
import com.lenovo.vop.VOPActivity;
import com.lenovo.vop.VOPApplication;
import com.lenovo.vop.utils.TimeCount;
import com.lenovo.vop.utils.ToastUtils;
import com.lenovo.vop.utils.Utils;

/**
 * APP登陆页面
 *
 */
public class LoginActivity extends VOPActivity implements View.OnClickListener {
	/** 本地广播管理器 */
	private LocalBroadcastManager mBroadcastManager;
	
    /** 返回按钮 */
	private Button mCloseBtn;
	
    /** 标题TextView */
	private TextView mTitleTv;
	
	/**
	 * Phone number entered as the login name, and also sent as the new user's mobile.
	 */
	private EditText mUserNameEt;
	
	/**
	 * Verification code typed by the user; it is only checked for being non-empty before it is
	 * sent.
	 */
	private EditText mAuthCodeEt;
	
    /** 获取验证码按钮 */
	private Button mGetAuthCodeBtn;
	
    /** 登陆按钮 */
	private Button mLoginBtn;
	
	/**
	 * Countdown that drives the label and clickability of the code button.
	 */
	private TimeCount mCount;
	
	/**
	 * Created along with the activity on the main thread. The verify callback posts to it so the
	 * user lookup starts on that thread.
	 */
	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		initView();
		initData();
	}
	
	/***************************************************************
	* Description: 初始化当前Activity的所有View
	***************************************************************/
	private void initView() {
		mTitleTv = (TextView) findViewById(R.id.title);
		mTitleTv.setText(getResources().getString(R.string.login_title));
		
		mCloseBtn = (Button) findViewById(R.id.close);
		mCloseBtn.setOnClickListener(this);
		
		mUserNameEt = (EditText) findViewById(R.id.login_username);
		mAuthCodeEt = (EditText) findViewById(R.id.login_virify_code);
		
		mGetAuthCodeBtn = (Button) findViewById(R.id.get_authcode_btn);
		mGetAuthCodeBtn.setOnClickListener(this);
		
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mLoginBtn.setOnClickListener(this);
	}
	
	/***************************************************************
	* Description: 初始化当前Activity所需数据
	***************************************************************/
	private void initData() {
		int daoJiShiTime=60;
		// 60 * 1000L gives 60000 ms in total with a tick every 1000 ms, so the countdown makes 60
		// one-second steps.
		mCount = new TimeCount(daoJiShiTime * 1000L, 1000L);//总时常，间隔时间
		mCount.setStartText(getResources().getString(R.string.login_count_send_btn_tv));
		mCount.setFinishText(getResources().getString(R.string.login_send_count_finish_tv));
		mCount.setPhoneButton(mGetAuthCodeBtn);
		
		mBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
    @Override
    protected void onDestroy() {
    	// Cancelling stops the countdown touching the button after the activity is gone if it is
    	// still running.
    	super.onDestroy();
    	// 销毁计时器
    	mCount.cancel();
    }
    
    @Override
    public void onClick(View v) {
    	int id = v.getId();
    	if ( id == R.id.close ) {
    		
    		finish();
    	} else if ( id == R.id.get_authcode_btn ) {
    		// 点击获取验证码按钮
    		if ( !Utils.isNetworkAvailable(this) ) {
				ToastUtils.showShort(this, R.string.please_check_network);
				return;
			}
    		
    		String userName = mUserNameEt.getText().toString();
    		if ( TextUtils.isEmpty(userName) ) {
				ToastUtils.showShort(this, R.string.user_name_isempty);
				return;
			}
			// Only the length is checked, and it must be exactly 11 characters. A 10-digit number
			// is rejected here, while any 11 characters pass.
			if ( userName.length() != 11 ) {
				ToastUtils.showShort(this, R.string.please_check_phone_number_iscorrect);
				return;
			}
    		if ( !TextUtils.isEmpty(userName) ) {
    			// 请求验证码
    			PrintWorksApis.getInstance(this).reqAuthCode(userName, new AuthListener() {
					// Nothing happens on success; any error code is turned into a toast by
					// AuthListener.onError.
					@Override
					public void onSuccess() {
						
					}
    			});
    			// 读秒时间
    			mCount.setPhoneClick(false);
    			// The countdown starts as soon as the request is sent, not when the server
    			// answers, so it also runs when the request fails.
    			mCount.start();
    		}
    		// 收起软键盘
    		hideSoftInput(mUserNameEt.getWindowToken(),0);
    	} else if ( id == R.id.login_btn ) {
    		// 点击登陆按钮
    		final String userName = mUserNameEt.getText().toString();
    		
    		// Checks run in order (empty name, wrong length, empty code) and stop at the first
    		// failure with its own toast.
    		if ( TextUtils.isEmpty(userName) ) {
				ToastUtils.showShort(this, R.string.please_check_account);
				return;
			} else if ( userName.length() != 11 ) {
				ToastUtils.showShort(this, R.string.please_check_phone_number_iscorrect);
				return;
			} else if ( TextUtils.isEmpty(mAuthCodeEt.getText().toString()) ) {
				ToastUtils.showShort(this, R.string.please_check_vertification);
				return;
			}
    		
    		PrintWorksApis.getInstance(this).vfAuthCode(userName, mAuthCodeEt.getText().toString(), new AuthListener() {
				@Override
				public void onSuccess() {
					// Hands the lookup to the main-thread handler instead of calling getUserInfo
					// directly from the verification callback.
					handler.post(new Runnable() {
						@Override
                        public void run() {
                            // 验证完成, 获取用户信息;
							getUserInfo(userName);
						}
					});
				}
    		});
			// 收起软键盘
    		hideSoftInput(mUserNameEt.getWindowToken(), 0);
    	}
    }
    
/***************************************************************************
 *   以下的内部类和方法，全部是到CRM 系统检查User是否存在，存在的话就获取该User信息，否则，就新增该User
 ****************************************************************************/
	// 查用户信息, CRM是否检索得到该用户?
	private void getUserInfo(final String userName) {

		// Uses the application context and calls getResources() on the activity. Status 0 with a
		// result stores the user and closes the screen. Status -3 goes to account creation, and
		// any other status leaves the screen unchanged with no message.
		PrintWorksApis.getInstance(VOPApplication.getInst()).getUserInfo(userName, new OnUserResultListener() {
            @Override
            public void onUserResult(int status, String requestId, UserInfo result) {
                if (status == 0 && result != null) {
                    ToastUtils.showShort(LoginActivity.this, getResources().getString(R.string.toast_login_success));

                    // 记住该User信息
                    VOPApplication.getInst().setUserInfo(result);

                    LoginActivity.this.finish();
                } else if (status == -3) {
                    // 新建一个User
                    UserInfo info = new UserInfo();
                    info.mobile = userName;
                    // Creates the account by uploading a UserInfo that has only the mobile set,
                    // then treats the returned user like a successful lookup.
                    PrintWorksApis.getInstance(VOPApplication.getInst()).updateUserInfo(info, new OnUserResultListener() {
                        @Override
                        public void onUserResult(int status, String requestId, UserInfo result) {
                            if (status == 0 && result != null) {
                                ToastUtils.showShort(LoginActivity.this, getResources().getString(R.string.toast_login_success));

                                // 记住该User信息
                                VOPApplication.getInst().setUserInfo(result);

                                LoginActivity.this.finish();
                            } else {
                                ToastUtils.showShort(LoginActivity.this, getResources().getString(R.string.toast_login_failed));
                            }
                        }
                    });

                }
            }
		});
	}

	/**
	 * Adapts OnPNCfResultListener: errcode 0 calls the subclass's onSuccess, and anything else
	 * goes to onError.
	 */
	abstract class AuthListener implements OnPNCfResultListener {
		public abstract void onSuccess();

		@Override
		public void onPNCfResult(int errcode, String message) {
			if (errcode == 0) {
				onSuccess();
			} else {
				onError(errcode, message);
			}
		}

		public void onError(int errcode, String message) {

			// Codes 1 and -1 have their own messages. Codes 2 and 3, and any code not listed, all
			// show the verification-code error.
			switch (errcode) {
               case 2:
            	   ToastUtils.showShort(LoginActivity.this, getResources().getString(R.string.toast_login_authcode_error));
                   break;
               case 3:
            	   ToastUtils.showShort(LoginActivity.this, getResources().getString(R.string.toast_login_authcode_error));
                   break;
               case 1: // 电话号码不合法
            	   ToastUtils.showShort(LoginActivity.this, getResources().getString(R.string.toast_login_phonenumber_error));
                   break;
               case -1: // 网络错误
            	   ToastUtils.showShort(LoginActivity.this, getResources().getString(R.string.toast_login_network_error));
                   break;
               default:
            	   ToastUtils.showShort(LoginActivity.this, getResources().getString(R.string.toast_login_authcode_error));
                   break;
			}
		}
	}
	
	/***************************************************************
	* Description: 隐藏Keyboard方法
	***************************************************************/
	private void hideSoftInput(IBinder token,int source){
	       // Passing 0 as the flags argument of hideSoftInputFromWindow means no special hide
	       // flags.
	       InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	       manager.hideSoftInputFromWindow(token, source);
	}
}
