/*
 * Part of the stand-in host (Robolectric): the test runner of the app's tests and of the start
 * command. It starts the stand-in printer and the stand-in servers once per JVM and keeps them
 * (stubs.printer, stubs.server, and snmp4j that they share with the app) out of Robolectric's
 * sandbox, so one instance of each serves the whole JVM; it keeps org.apache.http out of it, so
 * https through DefaultHttpClient works. Each test starts as a fresh process would: the support
 * library's process-wide LocalBroadcastManager is new, and the app's cache folder name is the one it
 * starts with (Constants.init makes it absolute). As on a phone, external storage is mounted and the
 * app holds the storage permissions its manifest declares before it starts (robolectric.properties
 * has the application made when first used: here, after the grants).
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import android.Manifest;
import android.app.UiAutomation;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import com.lenovo.vop.Constants;
import com.lenovo.vop.print.wps.WPSServiceImpl;

import stubs.printer.StandInPrinter;
import stubs.server.StubServer;
import stubs.wps.WpsOffice;

public class VopTestRunner extends RobolectricTestRunner {

	public VopTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			StandInPrinter.shared();
			StubServer.start();
			// the JDK's TLS tables are built now, before Robolectric installs Conscrypt as a
			// security provider, which they can't be built from
			SSLContext.getDefault().createSSLEngine();
		} catch (IOException | NoSuchAlgorithmException e) {
			throw new InitializationError(e);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("org.snmp4j.")
				.doNotAcquirePackage("stubs.printer.")
				.doNotAcquirePackage("stubs.server.")
				.build();
	}

	@Override
	protected Class<? extends TestLifecycle> getTestLifecycleClass() {
		return FreshProcess.class;
	}

	/** Runs in the sandbox before each test: receivers of an earlier test's screens are gone. */
	public static class FreshProcess extends DefaultTestLifecycle {
		/** The app's cache folder name as a new process has it. */
		private static final String CACHE_DIR = Constants.CACHE_DIR;

		@Override
		public void beforeTest(Method method) {
			super.beforeTest(method);
			Constants.CACHE_DIR = CACHE_DIR;
			try {
				Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
				instance.setAccessible(true);
				instance.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			UiAutomation user = ShadowInstrumentation.getInstrumentation().getUiAutomation();
			user.grantRuntimePermission("com.lenovo.vop", Manifest.permission.READ_EXTERNAL_STORAGE);
			user.grantRuntimePermission("com.lenovo.vop", Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// the office app is installed: a bind to its conversion service reaches the stand-in
			Intent office = new Intent().setClassName(WPSServiceImpl.OFFICE_PACKAGE, WPSServiceImpl.OFFICE_SERVICE);
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(office,
					office.getComponent(), Robolectric.setupService(WpsOffice.class).onBind(office));
		}
	}
}
