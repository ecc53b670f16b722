package com.lenovo.vop.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.lenovo.vop.printer.ABCPrinter;

/** What the tests share: running the main looper while the app's worker threads answer. */
public final class Host {

	private Host() {
	}

	/** Runs the main looper in small steps until the condition holds; false when timeoutMs passes first. */
	public static boolean waitFor(long timeoutMs, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}

	/** Drops the ABCPrinter singleton, so a test starts with a printer layer of its own application. */
	public static void resetPrinterLayer() {
		try {
			Field f = ABCPrinter.class.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
