/*
 * Storage mount callbacks; type is one of MediaMountReceiver's unmount constants.
 */
package com.welberel.sdk.listener;

import android.content.Context;

public interface MediaMountListener {
    
    public void onMounted(Context context);
    
    public void onUnMounted(Context context, int type);
}
