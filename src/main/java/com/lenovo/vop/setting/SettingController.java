/*
 * Base for the inline setting panels. bindView stores the panel view, and showSetting overlays
 * that view on a clicked row inside the row's RelativeLayout and scrolls to it. dismissSetting
 * detaches the view and scrolls back to the top. A panel counts as visible exactly when its view
 * has a parent, and the touch and back handlers use that to close it. bindView must run before any
 * other method.
 */
package com.lenovo.vop.setting;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lenovo.vop.utils.SharePerUtils;

public abstract class SettingController {
    protected View rootView;
    protected SettingFragment settingFragment;
    protected Context context;

    public SettingController(Context context, SettingFragment fragment) {
        this.context = context;
        this.settingFragment = fragment;
    }

    /**
     * 加载UI
     *
     * @param view
     */
    public void bindView(View view) {
        this.rootView = view;
        rootView.setClickable(true);
    }

    /**
     * The anchor's parent must be a RelativeLayout. The panel is aligned to the anchor's left, top
     * and right, so it covers the row at the row's width. Adding a panel that is still attached
     * makes addView throw, so callers must dismiss first.
     */
    public void showSetting(final View anchor) {
        RelativeLayout parent = (RelativeLayout) anchor.getParent();
        // 添加齿轮按钮界面,指定位置
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(//
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_LEFT, anchor.getId());
        lp.addRule(RelativeLayout.ALIGN_TOP, anchor.getId());
        lp.addRule(RelativeLayout.ALIGN_RIGHT, anchor.getId());
        parent.addView(rootView, lp);

        // After 200 ms, scrolls the fragment's ScrollView down to the anchor's top.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                settingFragment.getScrollView().smoothScrollTo(0, anchor.getTop());
            }
        }, 200l);
    }

    public void dismissSetting() {
        settingFragment.hideSoftInput(rootView.getWindowToken(), 0);
        RelativeLayout parent = (RelativeLayout) rootView.getParent();
        // This guard lets dismissSetting run when the panel is already detached.
        if (null != parent) {
            parent.removeView(rootView);
        }
        settingFragment.getScrollView().smoothScrollTo(0, 0);
    }

    /**
     * 返回true拦截事件，不做下面的传递，否则就不拦截
     *
     * @param event
     * @return
     */
    public boolean onDispatchTouchEvent(MotionEvent event) {
        if (!isVisible()) {
            return false;
        }
        // Only a press outside the panel's on-screen rectangle closes it and returns true. Presses
        // inside and all other actions return false. The event's getX/getY are compared with
        // screen coordinates, so they must be in that same space.
        if (event.getAction() == MotionEvent.ACTION_DOWN && rootView != null) {
            int location[] = new int[2];
            // 获取设置面板在屏幕上的坐标
            rootView.getLocationOnScreen(location);
            Rect rect = new Rect(location[0], location[1], //
                    location[0] + rootView.getWidth(), location[1] + rootView.getHeight());
            boolean ret = rect.contains((int) event.getX(), (int) event.getY());
            if (!ret) {
                dismissSetting();
            }
            return !ret;
        } else {
            return false;
        }
    }

    /**
     * 判断当前控制器是否显示
     *
     * @return
     */
    public boolean isVisible() {
        return rootView.getParent() != null;
    }

    /**
     * 返回真表示拦截Back工作，控制器处理；否则走Back默认流程
     *
     * @return
     */
    public boolean onBackPressed() {
        if (isVisible()) {
            dismissSetting();
            return true;
        }
        return false;
    }

    /**
     * 判断是否已提示过管理员密码
     *
     * @return
     */
    public boolean isShowDailog() {
        boolean isHaveToast = SharePerUtils.getBooleanSp(context, SettingFragment.class.getName() + "password");
        return isHaveToast;
    }

}
