/*
 * Blinks a set of registered cart ImageViews between two drawables once per second, using a
 * Handler message that reposts itself, and one lazily created instance shared by all callers.
 * Adding a view starts the cycle if no message 0 is pending. Each tick swaps the drawable on every
 * registered view and queues the next tick only while the list is non-empty. Clearing cancels the
 * pending tick, puts a resting drawable back on each view and empties the list. The type passed in
 * the latest addShopCartImageView call picks the drawable pair for all views.
 */
package com.lenovo.vop.printer.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.lenovo.vop.R;

import java.util.ArrayList;
import java.util.List;

public class FlickerShopCart {
    static FlickerShopCart instance;
    static final int DELAY = 1000;
    int type;
    int index = 0;
    /**
     * Even index values show the resting drawable for the type and odd values show shopping_car,
     * so index 0, 1, 2 gives rest, car, rest. When the list is empty no next tick is queued, so
     * the blinking stops by itself.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (shopcartView.size() > 0) {
                for (ImageView mView : shopcartView) {
                    if (type == 1) {
                        mView.setImageResource(index % 2 == 0 ? R.drawable.shop_car_less :R.drawable.shopping_car);
                    } else if (type == 2) {
                        mView.setImageResource(index % 2 == 0 ? R.drawable.shop_car_normal :R.drawable.shopping_car);
                    }
                }
                index++;
                // Removing before reposting means only one tick stays queued at a time.
                removeMessages(0);
                sendEmptyMessageDelayed(0, DELAY);
            }
        }
    };
    List<ImageView> shopcartView = new ArrayList<ImageView>();

    public static FlickerShopCart getInst() {
        if (instance == null) {
            synchronized (FlickerShopCart.class) {
                if (instance == null) {
                    instance = new FlickerShopCart();
                }
            }
        }
        return instance;
    }

    private FlickerShopCart() {
    }

    public void addShopCartImageView(ImageView v,int type) {
        if (!shopcartView.contains(v)) {
            shopcartView.add(v);
        }
        // The hasMessages check keeps a second add from starting a parallel cycle.
        if (!handler.hasMessages(0)) {
            handler.sendEmptyMessageDelayed(0, DELAY);
        }
        this.type = type;
    }

    public void removeShopCartImageView(ImageView v){
        boolean remove = shopcartView.remove(v);
        Log.i("info", "remove=" + remove);
        for (ImageView iv:shopcartView) {
            Log.i("info", "mView=" + iv);
        }
    }
    
    /**
     * The resting image matches the blink's even phase, so views end in the non-highlighted state.
     */
    public void clearShopCartView(){
        handler.removeMessages(0);
        for (ImageView mView : shopcartView) {
            if (type == 1) {
                mView.setImageResource(R.drawable.shop_car_less);
            } else {
                mView.setImageResource(R.drawable.shop_car_normal);
            }
        }
        shopcartView.clear();
    }

}
