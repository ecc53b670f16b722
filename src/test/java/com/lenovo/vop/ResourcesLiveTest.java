package com.lenovo.vop;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.host.VopTestRunner;

/** The manifest's application class is created and a layout of the app inflates from the resource APK. */
@RunWith(VopTestRunner.class)
public class ResourcesLiveTest {

	@Test
	public void manifestApplicationAndLayoutAreLive() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof VOPApplication);
		View v = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.start_activity_layout, null);
		assertNotNull(v.findViewById(R.id.start_viewpager));
	}
}
