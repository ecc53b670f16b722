/*
 * Hosts the user center screen by putting UserCenterFragment in main_frame and managing the title
 * bar around it. The right icon follows the login state through a VOPApplication listener, and the
 * printer switch icon follows printer state through an ABCPrinter callback. Both listeners are
 * registered in onCreate and removed in onDestroy. Back presses go first to a visible VOPFragment,
 * then finish the activity.
 */
package com.lenovo.vop.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;

import com.lenovo.printworks.bean.UserInfo;
import com.lenovo.vop.R;
import com.lenovo.vop.VOPActivity;
import com.lenovo.vop.VOPApplication;
import com.lenovo.vop.VOPFragment;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.printer.IPrinterChangedCallback;
import com.lenovo.vop.printer.PrinterState;

import java.util.List;

public class UserCenterActivity extends VOPActivity  {
	
	private ImageButton mSwitchBtn;
	private ImageButton mRightBtn;
	private VOPApplication.OnLoginChangeListener mLoginChangeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		mSwitchBtn = (ImageButton)findViewById(R.id.title_printer_switch);
		mRightBtn = (ImageButton)findViewById(R.id.title_right);
		UserInfo userInfo = VOPApplication.getInst().getUserInfo();
		// Sets the initial icon from the current user; later changes arrive through
		// mLoginChangeListener.
		if(userInfo!=null){
		    mRightBtn.setImageResource(R.drawable.icon_title_user);
		}else{
		    mRightBtn.setImageResource(R.drawable.icon_title_user_unlogin);
		}
		
		FragmentManager manager = getSupportFragmentManager();  
		FragmentTransaction transaction = manager.beginTransaction(); 
		Fragment f = Fragment.instantiate(this, UserCenterFragment.class.getName());
		transaction.replace(R.id.main_frame, f,  UserCenterFragment.class.getName());
		transaction.commitAllowingStateLoss();
		// Runs the replace immediately so the fragment is attached before onCreate continues.
		manager.executePendingTransactions();
		
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
		
		ABCPrinter.getInst().registerStateListener(printerCallback);
		
		mLoginChangeListener = new VOPApplication.OnLoginChangeListener() {

            @Override
            public void onLoginChanged(boolean isLogin) {
                if(isLogin){
                    mRightBtn.setImageResource(R.drawable.icon_title_user);
                }else{
                    mRightBtn.setImageResource(R.drawable.icon_title_user_unlogin);
                }
            }
        };
		VOPApplication.getInst().addOnLoginChangeListener(mLoginChangeListener);
	}
	
	/**
	 * Created as a field when the activity is constructed, so it already exists when onCreate
	 * registers it and onDestroy unregisters it.
	 */
	IPrinterChangedCallback printerCallback = new IPrinterChangedCallback() {
		
		@Override
		public void onTonverChanged(int toner) {
		}
		
		@Override
		public void onStateChanged(final PrinterState ps) {
			// Posts to the UI thread so the ImageButton is changed there whichever thread
			// ABCPrinter calls from.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					int res = 0;
					// OFFLINE shows the black icon and ERROR the red one; every other state shows
					// green.
					switch (ps.state) {
					case OFFLINE:
						res = R.drawable.icon_printer_close_black;
						break;
					case ERROR:
						res = R.drawable.icon_printer_close_red;
						break;
					default:
						res = R.drawable.icon_printer_close_green;
						break;
					}
					mSwitchBtn.setImageResource(res);
				}
			});
		}
		
		
		@Override
		public void onPrinterChanged(PrintBean pb) {
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the listeners added in onCreate so ABCPrinter and the application no longer call
		// back into this activity.
		ABCPrinter.getInst().unregisterStateListener(printerCallback);
		VOPApplication.getInst().removeOnLoginChangeListener(mLoginChangeListener);
	}
	
	@Override
    public void onBackPressed() {
        // With an empty back stack, each VOPFragment is asked to handle the press. Otherwise the
        // default behaviour pops the back stack.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

            List<Fragment> fragments = getSupportFragmentManager().getFragments();

            // When the manager reports no fragment list, the press is ignored and the activity
            // stays open.
            if (fragments == null) {
                return;
            }

            for (Fragment fragment : fragments) {
                if (fragment != null && fragment instanceof VOPFragment) {
                    VOPFragment baseFragment = (VOPFragment) fragment;
                    // A visible VOPFragment that consumes the press stops here. Otherwise finish()
                    // is called, and the loop still goes on through the remaining fragments.
                    if (baseFragment.isVisible() && baseFragment.onBackPressed()) {
                        return;
                    }
                    this.finish();
                }
            }
        } else {
            super.onBackPressed();
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only forwards the result to the superclass.
	    super.onActivityResult(requestCode, resultCode, data);
	}
}
