/*
 * Shared listener list for the receivers. Subclasses fan each broadcast out to mListeners, and
 * register subscribes them to their actions.
 */
package com.welberel.sdk.listener.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseReceiver<T> extends BroadcastReceiver {

    protected List<T> mListeners = new ArrayList<T>();
    
    /**
     * Null is ignored. Duplicates are kept, so a listener added twice is called twice per event.
     */
    public void registerListener(T listener) {
        if(listener != null) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(T listener){
        if(listener != null) {
            mListeners.remove(listener);
        }
    }
    
    public void clearListener() {
        mListeners.clear();
    }

    public abstract void register(Context context);
}
