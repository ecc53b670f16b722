/*
 * Stand-in for com.google.zxing.client.android.CaptureActivity, the QR code scanner of the
 * zxing Android app (a camera device; no jar with it is served). Plain stand-in: the user types or
 * pastes the code's text (layout res/layout/capture_stub.xml) and OK returns RESULT_OK with the
 * String extra "result_text"; back returns RESULT_CANCELED.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lenovo.vop.R;

public class CaptureActivity extends Activity {

    public static final String RESULT_TEXT = "result_text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_stub);
        setResult(RESULT_CANCELED);
        findViewById(R.id.capture_stub_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = ((EditText) findViewById(R.id.capture_stub_text)).getText().toString();
                Intent data = new Intent();
                data.putExtra(RESULT_TEXT, text);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
