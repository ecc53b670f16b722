/*
 * Registers a shadow accelerometer and feeds events to ShakeDeviceCatcher's sensor listener,
 * counting its shake callbacks. A run of resting readings must give none; a run of strong ones
 * must give exactly one, with a 200 ms vibration.
 */
package com.welberel.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import stubs.host.VopTestRunner;

/** Accelerometer events: a phone at rest is no shake, a quarter second of strong movement is one. */
@RunWith(VopTestRunner.class)
public class SdkShakeDeviceCatcherTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept as a field because the listener lambda cannot change a local variable.
	 */
	private int shakes;

	@Test
	public void shakeCallsListenerAndVibratesButRestDoesNot() {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		ShakeDeviceCatcher catcher = new ShakeDeviceCatcher(app);
		catcher.setOnShakeListener(() -> shakes++);
		assertTrue(catcher.startListener());

		long t = 0;
		// Timestamps are in nanoseconds, so events arrive 50 ms apart and ten of them span 450 ms;
		// 9.8 on z alone is gravity, as on a phone lying still.
		for (int i = 0; i < 10; i++, t += 50000000L) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] {0f, 0f, 9.8f}).setTimestamp(t).build());
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shakes);

		// Timestamps carry on from the resting run. Ten strong readings, 14 on x and 6 on y, count
		// as a single shake rather than ten.
		for (int i = 0; i < 10; i++, t += 50000000L) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] {14f, 6f, 9.8f}).setTimestamp(t).build());
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shakes);
		// The shadow vibrator records how long it was last asked to run: 200 ms for the shake.
		assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		catcher.stopListener();
	}
}
