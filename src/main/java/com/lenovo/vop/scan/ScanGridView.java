/*
 * A GridView that asks its parent not to intercept touches on every dispatched event, so gestures
 * stay with the grid inside another scrolling container.
 */
package com.lenovo.vop.scan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class ScanGridView extends GridView{

    
    public ScanGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanGridView(Context context) {
        super(context);
    }
    

    public ScanGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override  
    public boolean dispatchTouchEvent(MotionEvent ev) {  
        getParent().requestDisallowInterceptTouchEvent(true);//请求父容器不要拦截我的触摸事件  
        return super.dispatchTouchEvent(ev);  
    }  
    
  
    /**
     * Consumes down and move actions and lets all others through; this class never registers it as
     * a listener.
     */
    public boolean onTouch(View v, MotionEvent event) {  
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_MOVE)) {  
            return true;  
        }  
       
        return false;  
    }
}
