/*
 * Prompts for a password for a named printer and reports the result through OnSetPasswordListener.
 * OK passes the entered text to onSetPassword and then cancels; Cancel only cancels. Cancelling
 * ends in dismissal, so the dismiss listener calls onCancle after either button, and after OK the
 * listener gets onSetPassword followed by onCancle.
 */
package com.lenovo.vop.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.vop.R;

public class SetPasswordDialog extends VOPDialog {
	private TextView tvMsg;
	private EditText etPsw;
	private Button btnOk, btnCancle;
	private OnSetPasswordListener l;
	
	public SetPasswordDialog(Context context, String printerName,
			OnSetPasswordListener l) {
		super(context);
		this.l = l;
		
		// 设置窗口的布局样式
		setContentView(R.layout.set_password_dialog_layout);
		
		// 设置窗口的标题
		setTitle(context.getString(R.string.account_dialog_promote));
		
		// 设置提示文本
		tvMsg = (TextView) findViewById(R.id.set_password_text);
		// The printer name fills the format argument of the message string.
		tvMsg.setText(context.getString(R.string.search_printer_dialog_message_title, printerName));
		
		// 获取密码输入框
		etPsw = (EditText) findViewById(R.id.set_password_et);
		
		// 设置按钮
		btnOk = (Button) findViewById(R.id.set_password_confrim);
		btnCancle = (Button) findViewById(R.id.set_password_cancle);
		
		addListener();
	}
	
	private void addListener() {
		// 确定按钮监听器
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With a null listener, both buttons just close the dialog.
				if (l != null) {
					l.onSetPassword(etPsw.getText().toString());
				}
				cancel();  // 调用父类的方法
			}
		});
		
		// 取消按钮监听器
		btnCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		
		// 窗口消失监听器
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (l != null) {
					l.onCancle();
				}
			}
		});
	}
	
	public interface OnSetPasswordListener {
		public void onSetPassword(String password);
		public void onCancle();
	}

}
