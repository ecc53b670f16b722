/*
 * A ListView meant to sit inside a ScrollView. While a finger is down on the list, it asks the
 * parent ScrollView not to intercept touches, so drags scroll the list. It lifts that block on
 * release or cancel. setParentSrcollView must be called before touches arrive, because the toggle
 * calls the stored parent directly.
 */
package com.lenovo.vop.adapterandlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

public class MyListView extends ListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private ScrollView parentScrollView;

    public void setParentSrcollView(ScrollView parent) {
        parentScrollView = parent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setParentScrollAble(false);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setParentScrollAble(true);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void setParentScrollAble(boolean flag) {
        // The flag is inverted: false on press means interception is disallowed.
        parentScrollView.requestDisallowInterceptTouchEvent(!flag);
    }

}
