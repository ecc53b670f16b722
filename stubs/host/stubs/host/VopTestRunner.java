/*
 * Part of the stand-in host (Robolectric): the test runner of the app's tests and of the start
 * command. It starts the stand-in printer and the stand-in servers once per JVM, and keeps the stand-in printer and servers (stubs.printer, stubs.server, and snmp4j that
 * they share with the app) out of Robolectric's sandbox, so one instance of each serves the whole
 * JVM, and keeps org.apache.http out of it, so https through DefaultHttpClient works.
 */
package stubs.host;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.printer.StandInPrinter;
import stubs.server.StubServer;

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
}
