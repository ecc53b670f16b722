/*
 * Stand-in for the Android launcher and device (the app's host here is Robolectric): starts the app
 * the way Android would, the application first, then the MAIN/LAUNCHER activity, and follows each
 * activity and service that it starts while the loopers run. It then prints the screen that shows
 * as a view tree with ids and texts and saves a PNG screenshot (target/screen.png). The stand-in
 * printer and servers run beside it (VopTestRunner starts them). -Dstart.tap=<id name>,... taps
 * each of those views once when it shows, as the user would (the first launch's feature picture
 * asks for a tap).
 * Run through the README's start command; it is no test.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(VopTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(Launch.class);
		r.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity top = null;
		long end = System.currentTimeMillis() + Long.getLong("start.seconds", 20) * 1000;
		while (intent != null && System.currentTimeMillis() < end) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			System.out.println("start activity: " + cls.getName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			top = c.get();
			intent = null;
			while (intent == null && System.currentTimeMillis() < end) {
				tap(top);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				ShadowLooper.idleMainLooper();
				Thread.sleep(50);
				startServices(app);
				intent = shadowOf(app).getNextStartedActivity();
				if (intent != null && intent.getComponent() == null) {
					intent.setComponent(intent.resolveActivity(app.getPackageManager()));
				}
			}
		}
		View decor = top.getWindow().getDecorView();
		System.out.println("screen: " + top.getClass().getName());
		dump(decor, "");
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}

	private final java.util.List<String> taps = new java.util.ArrayList<String>(
			java.util.Arrays.asList(System.getProperty("start.tap", "").split(",")));

	private void tap(Activity activity) {
		for (String name : new java.util.ArrayList<String>(taps)) {
			int id = name.isEmpty() ? 0 : activity.getResources().getIdentifier(name, "id", activity.getPackageName());
			View v = id == 0 ? null : activity.findViewById(id);
			if (v != null && v.isShown()) {
				System.out.println("tap: " + name);
				v.performClick();
				taps.remove(name);
			}
		}
	}

	/** Android runs a service that the app starts: the host here does it for each one asked for. */
	private static void startServices(android.app.Application app) throws ClassNotFoundException {
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			if (service.getComponent() == null) {
				continue;
			}
			System.out.println("start service: " + service.getComponent().getClassName());
			Robolectric.buildService(Class.forName(service.getComponent().getClassName())
					.asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
		}
	}

	private static void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = v.getId() == View.NO_ID ? "" : " #" + idName(v);
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), indent + "  ");
			}
		}
	}

	private static String idName(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return String.valueOf(v.getId());
		}
	}
}
