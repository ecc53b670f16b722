/*
 * Detects a shake from accelerometer readings and reports it to a listener with a 200 ms
 * vibration. startListener registers the catcher for accelerometer events and stopListener
 * unregisters it. Each event is marked as accelerating or not and appended to a time-windowed
 * queue whose samples are recycled through a pool. When the queue holds at least 0.25 s of samples
 * and enough of them are accelerating, the queue is emptied and a message is posted to a handler,
 * which calls the listener.
 */
package com.welberel.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.List;

public class ShakeDeviceCatcher implements SensorEventListener {
	private static final int ACCELERATION_THRESHOLD = 13;
	private static final int ACTION_SHAKE_DEVICE = 0;
	Sensor mAccelerometer;
	SensorManager mSensorManager;
	Vibrator mVibrator;
	Context mContext;
	OnShakeListener listener;
	private final SampleQueue queue = new SampleQueue();
	
	public ShakeDeviceCatcher(Context context){
		mContext = context;
		mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);  
	}
	
	/**
	 * Returns true at once if a sensor is already held, so a second call does not register twice;
	 * returns false when the device has no accelerometer.
	 */
	public boolean startListener(){
		if (mAccelerometer != null) {
			return true;
		}
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (mAccelerometer != null) {
			mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_FASTEST);
		}
		return mAccelerometer == null ? false : true;
	}

	/**
	 * Clearing both fields lets a later startListener look up the sensor and register again.
	 */
	public void stopListener(){
		if (mAccelerometer != null) {
			mSensorManager.unregisterListener(this, mAccelerometer);
			mSensorManager = null;
			mAccelerometer = null;
		}
		
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		boolean isAccelerating = isAccelerating(event);
		long timestamp = event.timestamp;
		queue.add(timestamp, isAccelerating);
		// Emptying the queue means the next shake needs a fresh 0.25 s of samples. Removing
		// pending messages first collapses rapid detections into a single notification.
		if (queue.isShaking()) {
			queue.clear();
			mHandler.removeMessages(ACTION_SHAKE_DEVICE);
			mHandler.sendEmptyMessage(ACTION_SHAKE_DEVICE);
		}
	}

	public void setOnShakeListener(OnShakeListener listener){
		this.listener = listener;
	}
	
	public interface OnShakeListener {
		public void onShake();
	}
	
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the catcher, so
	 * onShake and the vibration run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == ACTION_SHAKE_DEVICE) {
				if (listener != null) {
					listener.onShake();
				}
				mVibrator.vibrate(200); 
			}
		}
	};
	
	/**
	 * Compares squared magnitudes to avoid a square root: 13 squared is 169, so a device at rest
	 * (about 9.8 m/s², squared about 96) is not accelerating.
	 */
	private boolean isAccelerating(SensorEvent sensorEvent) {
		float x = sensorEvent.values[0];
		float y = sensorEvent.values[1];
		float z = sensorEvent.values[2];
		return x * x + y * y + z * z > ACCELERATION_THRESHOLD * ACCELERATION_THRESHOLD;
	}
	
	static class Sample{
		long timestamp;
		boolean accelerating;
		Sample next;
	}
	
	/**
	 * A free list linked through Sample.next: acquire pops the head or allocates when the list is
	 * empty, and release pushes a sample back.
	 */
	static class SamplePool {
		private Sample head;

		Sample acquire(){
			Sample sample = this.head;
			if (sample == null){
				sample = new Sample();
			}else {
				this.head = sample.next;
			}
			return sample;
		}
		
		void release(Sample sample){
			sample.next = this.head;
			this.head = sample;
		}
	}
	
	static class SampleQueue {
		/**
		 * Event timestamps are in nanoseconds, so these windows are 0.5 s and 0.25 s.
		 */
		private static final long MAX_WINDOW_SIZE = 500000000L;
		private static final long MIN_WINDOW_SIZE = 250000000L;
		private static final int MIN_QUEUE_SIZE = 4;
		private Sample oldest;
		private Sample newest;
		private int sampleCount;
		private int acceleratingCount;
		private final SamplePool pool = new SamplePool();

		void add(long timestamp, boolean accelerating) {
			// Purging against the new timestamp minus 0.5 s happens before the add, so the new
			// sample is never dropped.
			purge(timestamp - MAX_WINDOW_SIZE);
			Sample sample = pool.acquire();
			sample.timestamp = timestamp;
			sample.accelerating = accelerating;
			sample.next = null;
			if (newest != null) {
				newest.next = sample;
			}
			newest = sample;
			if (oldest == null){
				oldest = sample;
			}
			// Both counters change only alongside list links, which keeps the ratio in isShaking
			// consistent.
			sampleCount = sampleCount + 1;
			if (accelerating){
				acceleratingCount = acceleratingCount + 1;
			}
		}
		void clear(){
			while (oldest != null) {
				Sample sample = oldest;
				oldest = sample.next;
				pool.release(sample);
			}
			newest = null;
			sampleCount = 0;
			acceleratingCount = 0;
		}

		// Drops samples older than the cutoff, keeping at least MIN_QUEUE_SIZE samples
		void purge(long cutoff) {
			// Purging stops once fewer than four samples remain, so at least three old samples
			// survive and the queue holds at least four after the add.
			while ((sampleCount >= MIN_QUEUE_SIZE) && (oldest != null) && (cutoff - oldest.timestamp > 0L)) {
				Sample sample = oldest;
				if (sample.accelerating) {
					acceleratingCount = (acceleratingCount - 1);
				}
				sampleCount = (sampleCount - 1);
				oldest = sample.next;
				if (oldest == null) {
					newest = null;
				}
				pool.release(sample);
			}
		}

		List<Sample> asList() {
			ArrayList list = new ArrayList();
			for (Sample sample = oldest; sample != null; sample = sample.next){
				list.add(sample);
			}
			return list;
		}

		// Shaking when the window spans at least MIN_WINDOW_SIZE and three quarters of samples are accelerating
		boolean isShaking() {
			// The shifts round down: with 10 samples the bar is 5 + 2 = 7, and with 3 samples it
			// is 1 + 0 = 1.
			return (newest != null) && (oldest != null) && (newest.timestamp - oldest.timestamp >= MIN_WINDOW_SIZE) && (acceleratingCount >= (sampleCount >> 1) + (sampleCount >> 2));
		}
	}
}
