/*
 * Counts down and on each tick shows the remaining whole seconds followed by the start text on the
 * phone button; on finish it shows the finish text and makes that button clickable again.
 * setPhoneButton and setStartText must be called before start(), since onTick uses both; the code
 * button is used only by setCodeClick.
 */
package com.lenovo.vop.utils;

import android.os.CountDownTimer;
import android.widget.Button;

public class TimeCount extends CountDownTimer {
    private String mStarttext;
    private String mFinishtext;
    private Button mSendPhoneBtn;
    private Button mSendCodeBtn;

    public TimeCount(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59,400 ms left shows as 59.
        mSendPhoneBtn.setText(millisUntilFinished / 1000 + mStarttext);
    }

    public void onFinish() {
        mSendPhoneBtn.setText(mFinishtext);
        setPhoneClick(true);
    }

    public void setPhoneButton(Button btn) {
        mSendPhoneBtn = btn;
    }

    public void setCodeButton(Button btn) {
        mSendCodeBtn = btn;
    }

    public void setFinishText(String text) {
        mFinishtext = text;
    }

    public void setStartText(String text) {
        mStarttext = text;
    }

    public void setPhoneClick(boolean bool) {
        mSendPhoneBtn.setClickable(bool);
    }

    public void setCodeClick(boolean bool) {
        mSendCodeBtn.setClickable(bool);
    }

}
