/*
 * Shows an about panel whose version text is a format string filled with the app's version name,
 * and closes the settings panel when its title is tapped.
 */
package com.lenovo.vop.setting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lenovo.vop.R;

public class AboutController extends SettingController implements View.OnClickListener {

	TextView settingVersion;
	/**
	 * Inflates its own layout at construction and hands it to bindView, which wires the title and
	 * the version text.
	 */
	public AboutController(Context mContext, SettingFragment settingFrag) {
		super(mContext, settingFrag);
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.setting_about_layout, null);
        bindView(contentView);
	}

	@Override
	public void bindView(View view){
		super.bindView(view);
		
		 //点击标题栏退出
        view.findViewById(R.id.setting_pop_title).setOnClickListener(this);
        
        settingVersion = (TextView)view.findViewById(R.id.setting_about_version_text);
        // The string resource is a format pattern whose placeholder takes the version name from
        // the package manager; if the package lookup fails, the text view keeps whatever text the
        // layout gave it.
        String text = settingFragment.getString(R.string.setting_about_version_text);
        try {
			PackageInfo pi =settingFragment.getActivity().getPackageManager()
			    .getPackageInfo(settingFragment.getActivity().getPackageName(),0);
			settingVersion.setText(String.format(text, pi.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 标题栏退出设置
		case R.id.setting_pop_title:
			dismissSetting();
			break;
		}
	}
}
