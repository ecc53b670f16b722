/*
 * Tab bar that keeps a RadioGroup of radio buttons and a nested TabIconLayout in step. A check
 * change runs onCheckedChanged, whether it comes from a tap, from setSelectedTab, or from an icon
 * click relayed through onTabIconListener. That method swaps the shadow background, moves the icon
 * highlight and tells the outer listener. addShowTabs sets which keys appear, and in what order,
 * in both views.
 */
package com.lenovo.vop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabTitleLayout extends RelativeLayout implements RadioGroup.OnCheckedChangeListener{
	public static final String TAB_KEY_PRINT="print";
	public static final String TAB_KEY_COPY="copy";
	public static final String TAB_KEY_SCAN="scan";
	public static final String TAB_KEY_SETTING="setting";
	/**
	 * Indexed by position among the shown tabs, not by key. Example: with "copy" and "setting"
	 * shown, checking setting (index 1) uses tab_shadow_copy_bg.
	 */
	private static int[] tabBgRes={R.drawable.tab_shadow_print_bg,
									R.drawable.tab_shadow_copy_bg,
									R.drawable.tab_shadow_scan_bg,
									R.drawable.tab_shadow_setting_bg};

	private RadioButton mPrintRb,mCopyRb,mScanRb,mSettingRb;
	private RadioGroup mTabBar;
	private View mTabBgView;
	private Map<String,RadioButton> mRadioBtnMap;
	private List<RadioButton> mShowTabList;
	private OnTabChangedListener tabListener;
	private TabIconLayout mTabIconLayout;

	public TabTitleLayout(Context context) {
        super(context);
        
    }
	public TabTitleLayout(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }
	public TabTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTabIconLayout=(TabIconLayout)findViewById(R.id.tab_icon_layout);
		mTabIconLayout.setOnTabChangedListener(onTabIconListener);
		mPrintRb=(RadioButton)findViewById(R.id.tab_print);
		mCopyRb=(RadioButton)findViewById(R.id.tab_copy);
		mScanRb=(RadioButton)findViewById(R.id.tab_scan);
		mSettingRb=(RadioButton)findViewById(R.id.tab_setting);
		mTabBgView=findViewById(R.id.tab_bg_layout);
		mTabBar=(RadioGroup) findViewById(R.id.tab_bar);
		mTabBar.setOnCheckedChangeListener(this);
		mRadioBtnMap=new HashMap<String, RadioButton>();
		mRadioBtnMap.put(TAB_KEY_PRINT, mPrintRb);
		mRadioBtnMap.put(TAB_KEY_COPY, mCopyRb);
		mRadioBtnMap.put(TAB_KEY_SCAN, mScanRb);
		mRadioBtnMap.put(TAB_KEY_SETTING, mSettingRb);
		mShowTabList=new ArrayList<RadioButton>();
		mShowTabList.add(mPrintRb);
		mShowTabList.add(mCopyRb);
		mShowTabList.add(mScanRb);
		mShowTabList.add(mSettingRb);
		
		// Runs once, after the group has a width. Buttons with weight 1 get a fixed width of group
		// width / 4 (for example 480 / 4 = 120), and the listener then removes itself.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				int btnWidth = mTabBar.getWidth() / mRadioBtnMap.size();
				for(Map.Entry<String, RadioButton> entry:mRadioBtnMap.entrySet()){
					RadioButton rb = entry.getValue();
					RadioGroup.LayoutParams lp=(RadioGroup.LayoutParams)rb.getLayoutParams();
					if(lp.weight==1){
						lp.weight=0;
						lp.width=btnWidth;
						rb.setLayoutParams(lp);
					}
				}
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}
	
	public void addShowTabs(String... tabKeys){
		mShowTabList.clear();
		// Null or no keys hides the group but keeps its space, and the icon strip is left
		// unchanged.
		if(tabKeys==null || tabKeys.length==0){
			mTabBar.setVisibility(View.INVISIBLE);
			return;
		}
		mTabBar.setVisibility(View.VISIBLE);
		List<String> keys=Arrays.asList(tabKeys);
		for(String key:keys){
			RadioButton rb = mRadioBtnMap.get(key);
			rb.setVisibility(View.VISIBLE);
			mShowTabList.add(rb);
		}
		for(Map.Entry<String, RadioButton> entry:mRadioBtnMap.entrySet()){
			RadioButton rb = entry.getValue();
			if(!mShowTabList.contains(rb)){
				rb.setVisibility(View.GONE);
			}
		}
		mTabIconLayout.addShowTabs(tabKeys);
	}
	
	public String getCurrentSelectedTab(){
		// Gives null when no button is checked, because -1 matches no case in getTabById.
		return getTabById(mTabBar.getCheckedRadioButtonId());
	}
	
	public void setSelectedTab(String tabKey){
		RadioButton rb = mRadioBtnMap.get(tabKey);
		// Only shown tabs can be selected; check() then also fires onCheckedChanged, which
		// notifies the listener.
		if(mShowTabList.contains(rb)){
			mTabIconLayout.setSelectedTab(tabKey);
			int id=getCheckIdByTab(tabKey);
			mTabBar.check(id);
		}
	}
	
	public void setOnTabChangedListener(OnTabChangedListener listener){
		tabListener=listener;
	}
	
	public void setTabIconVisible(boolean visible){
		mTabIconLayout.setVisibility(visible?View.VISIBLE:View.GONE);
		int paddingTop=0;
		// With the icon strip hidden, the top padding becomes 10 dp, for example 20 px at density
		// 2; when it is visible, the padding is 0.
		if(!visible){
        	float dm=getResources().getDisplayMetrics().density;
        	paddingTop=(int)(10*dm);
        }
		setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), getPaddingBottom());
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton rb=(RadioButton) group.findViewById(checkedId);
		// Covers a checkedId of -1 after the check is cleared, and any id whose button is not
		// checked.
		if(rb==null || !rb.isChecked()){
			return;
		}
		int index=mShowTabList.indexOf(rb);
		if(index!=-1){
			mTabBgView.setBackgroundResource(tabBgRes[index]);
		}
		String key=getTabById(checkedId);
		mTabIconLayout.setSelectedTab(key);
		if(tabListener!=null){
			tabListener.onTabChanged(key);
		}
	}
	public void setTabEnable(boolean enable){
		mTabIconLayout.setTabEnable(enable);
		for(Map.Entry<String, RadioButton> entry:mRadioBtnMap.entrySet()){
			RadioButton rb = entry.getValue();
			rb.setEnabled(enable);
		}
	}
	private OnTabChangedListener onTabIconListener=new OnTabChangedListener() {

		@Override
		public void onTabChanged(String tabKey) {
			int checkId=getCheckIdByTab(tabKey);
			mTabBar.check(checkId);
		}
	};
	public int getCheckIdByTab(String key){
		// An unknown key gives 0.
		if(key.equals(TAB_KEY_PRINT)){
			return R.id.tab_print;
		}else if(key.equals(TAB_KEY_COPY)){
			return R.id.tab_copy;
		}else if(key.equals(TAB_KEY_SCAN)){
			return R.id.tab_scan;
		}else if(key.equals(TAB_KEY_SETTING)){
			return R.id.tab_setting;
		}
		return 0;
	}
	public void setPrintTabIconAndString(boolean isCloud){
		// Switches both the icon and the label between the cloud and local print forms.
		mTabIconLayout.setPrintTabIcon(isCloud);
		if(isCloud){
			mPrintRb.setText(R.string.tab_cloud_print);
		}else{
			mPrintRb.setText(R.string.tab_print);
		}
	}
	/**
	 * 通过RadioButton的ID获取所对应的tab标签
	 * @param tabId
	 * @return
	 */
	public String getTabById(int tabId){
		// Ids that match no tab button give null.
		String key=null;
		switch (tabId) {
		case R.id.tab_print:
			key=TAB_KEY_PRINT;
			break;
		case R.id.tab_copy:
			key=TAB_KEY_COPY;
			break;
		case R.id.tab_scan:
			key=TAB_KEY_SCAN;
			break;
		case R.id.tab_setting:
			key=TAB_KEY_SETTING;
			break;
		}
		return key;
	}
}
