package cn.norvavio.moffice.service.impl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.host.VopTestRunner;

/** The office app binds MOfficeService; it loads its implementation once and hands out its binder. */
@RunWith(VopTestRunner.class)
public class SdkMOfficeServiceTest {

	@Test
	public void bindLoadsImplementationOnce() {
		MOfficeService service = Robolectric.buildService(MOfficeService.class).create().get();
		IBinder binder = service.onBind(new Intent());
		assertNotNull(binder);
		assertSame(binder, service.onBind(new Intent()));
	}
}
