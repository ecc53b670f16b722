/*
 * Strip of tab icons that lays the shown icons out in equal slots and moves a background image
 * under the selected one. icons maps every tab key to its ImageView; tabIcons is the ordered list
 * of shown icons, which addShowTabs replaces. selectedIcon decides where tabBg goes. A click only
 * reports the tab key to the listener; the highlight moves when setSelectedTab is called, which
 * asks for a new layout.
 */
package com.lenovo.vop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabIconLayout extends FrameLayout implements View.OnClickListener{

	HashMap<String,ImageView> icons=new HashMap<String,ImageView>();
	List<ImageView> tabIcons=new ArrayList<ImageView>();
	ImageView selectedIcon;
	ImageView tabBg;
	OnTabChangedListener tabListener;
	/**
	 * Read only in the two-argument constructor used for XML inflation; the other constructors
	 * leave it at 0.
	 */
	int padding;

	public TabIconLayout(Context context) {
		super(context);
	}

	public TabIconLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		padding=getResources().getDimensionPixelSize(R.dimen.tab_icon_padding);
	}

	public TabIconLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		icons.put(TabPageController.TAB_KEY_PRINT, (ImageView)findViewById(R.id.icon_tab_print));
		icons.put(TabPageController.TAB_KEY_COPY, (ImageView)findViewById(R.id.icon_tab_copy));
		icons.put(TabPageController.TAB_KEY_SCAN, (ImageView)findViewById(R.id.icon_tab_scan));
		icons.put(TabPageController.TAB_KEY_SETTING, (ImageView)findViewById(R.id.icon_tab_setting));
		tabIcons.add(icons.get(TabPageController.TAB_KEY_PRINT));
		tabIcons.add(icons.get(TabPageController.TAB_KEY_COPY));
		tabIcons.add(icons.get(TabPageController.TAB_KEY_SCAN));
		tabIcons.add(icons.get(TabPageController.TAB_KEY_SETTING));
		for(ImageView view : icons.values()){
			view.setOnClickListener(this);
		}
		selectedIcon=tabIcons.get(0);
		tabBg=(ImageView) findViewById(R.id.tab_icon_bg);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width=getWidth()-2*padding;
		// Divides by icons.size(), which is four keys, so each slot is a quarter of the usable
		// width even when fewer tabs are shown. Example: width 400 and padding 20 leave 360, so
		// slots are 90 wide.
		int iconWidth=width/icons.size();
		int x=padding;
		for(int i=0;i<tabIcons.size();i++){
			ImageView iconView=tabIcons.get(i);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iconView.getLayoutParams();
			// Centers the icon in slot i. Example: a 60 px icon at i = 1 gives l = 20 - (60 - 90)
			// / 2 + 90 = 125 and r = 185, centered in the slot from 110 to 200; icons sit on the
			// bottom edge.
			int l=x-(iconView.getMeasuredWidth()-iconWidth)/2+iconWidth*i+lp.leftMargin;
			int r=l+iconView.getMeasuredWidth();
			iconView.setVisibility(View.VISIBLE);
			iconView.layout(l, bottom-top-iconView.getMeasuredHeight(), r, bottom-top);
		}
		for(Map.Entry<String, ImageView> entry : icons.entrySet()){
			ImageView iv=entry.getValue();
			if(!tabIcons.contains(iv)){
				iv.setVisibility(View.GONE);
			}
		}
		// tabBg is centered on the selected slot with the same formula, using its own width and
		// the selected icon's left margin.
		int index=tabIcons.indexOf(selectedIcon);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) selectedIcon.getLayoutParams();
		int l=x-(tabBg.getMeasuredWidth()-iconWidth)/2+iconWidth*index+lp.leftMargin;
		int r=l+tabBg.getMeasuredWidth();
		tabBg.layout(l, bottom-top-tabBg.getMeasuredHeight(), r, bottom-top);
	}
	
	/**
	 * The order of the keys sets the slot order, and the selection resets to the first key.
	 */
	public void addShowTabs(String... tabKeys){
		tabIcons.clear();
		for(int i=0;i<tabKeys.length;i++){
			ImageView icon=icons.get(tabKeys[i]);
			tabIcons.add(icon);
		}
		selectedIcon=tabIcons.get(0);
		requestLayout();
	}
	
	public void setTabEnable(boolean enable){
		for(Map.Entry<String, ImageView> entry : icons.entrySet()){
			ImageView iv=entry.getValue();
			iv.setEnabled(enable);
		}
	}
	
	public void setSelectedTab(String tabKey){
		ImageView icon=icons.get(tabKey);
		// Keys that are already selected or not shown are ignored, so no new layout is asked for.
		if(icon!=selectedIcon && tabIcons.contains(icon)){
			selectedIcon=icon;
			requestLayout();
		}
	}
	
	public void setOnTabChangedListener(OnTabChangedListener listener){
		tabListener=listener;
	}

	@Override
	public void onClick(View v) {
		for(Map.Entry<String, ImageView> entry : icons.entrySet()){
			if(entry.getValue()==v){
				if(tabListener!=null){
					tabListener.onTabChanged(entry.getKey());
				}
				break;
			}
		}
	}
	
	public void setPrintTabIcon(boolean isCloud){
		ImageView iv=(ImageView)findViewById(R.id.icon_tab_print);
		if(isCloud){
			iv.setImageResource(R.drawable.icon_tab_print_cloud);
		}else{
			iv.setImageResource(R.drawable.icon_tab_print);
		}
	}

}
