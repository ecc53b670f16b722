/*
 * Tests drive MediaPlayerService with the start intents its callers send and observe it two ways:
 * through local broadcasts, which one receiver appends to a shared list, and through the service's
 * static play state. Each test first registers shadow media info for the song URI, so the
 * Robolectric player knows the clip's length or when it fails. The test then registers the
 * receiver for the actions it expects and starts the service. tearDown unregisters the receiver
 * and destroys any service built, so the next test starts clean.
 */
package com.welberel.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.lenovo.vop.testing.Host;

import stubs.host.VopTestRunner;

/** MediaPlayerService driven by intents as its callers send them, reporting by local broadcasts. */
@RunWith(VopTestRunner.class)
public class SdkMediaPlayerServiceTest {

	/**
	 * The same string keys the shadow player's media info and goes in the play intent, so the two
	 * must match exactly.
	 */
	private static final String SONG = "file:///sdcard/Music/song.mp3";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * last() scans this synchronized list while holding its lock, since iterating a synchronized
	 * list requires the caller to lock it.
	 */
	private final List<Intent> reports = Collections.synchronizedList(new ArrayList<Intent>());
	private final BroadcastReceiver listener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reports.add(intent);
		}
	};
	/**
	 * Stays null until a test builds the service, which is why tearDown checks before destroying
	 * it.
	 */
	private ServiceController<MediaPlayerService> service;

	@After
	public void tearDown() {
		LocalBroadcastManager.getInstance(app).unregisterReceiver(listener);
		if (service != null) {
			service.destroy();
		}
	}

	/**
	 * Returns the newest report with the given action by scanning backwards, or null when none has
	 * arrived yet.
	 */
	private Intent last(String action) {
		synchronized (reports) {
			for (int i = reports.size() - 1; i >= 0; i--) {
				if (action.equals(reports.get(i).getAction())) {
					return reports.get(i);
				}
			}
		}
		return null;
	}

	@Test
	public void playsFileReportsProgressPausesOnUnplugAndCompletes() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(3000, 100));
		IntentFilter filter = new IntentFilter(MediaPlayerService.ACTION_PLAY_STATECHANGED);
		filter.addAction(MediaPlayerService.ACTION_PLAYING);
		filter.addAction(MediaPlayerService.ACTION_PLAY_COMPLETED);
		LocalBroadcastManager.getInstance(app).registerReceiver(listener, filter);

		service = Robolectric.buildService(MediaPlayerService.class).create();
		service.withIntent(new Intent(MediaPlayerService.ACTION_PLAY).putExtra(MediaPlayerService.EXTRA_IN_URI, SONG)
				.putExtra(MediaPlayerService.EXTRA_IN_TITLE, "Song")).startCommand(0, 1);
		// Waiting for a position above 0 shows that playback is actually advancing, not merely
		// started.
		assertTrue(Host.waitFor(5000, () -> {
			Intent p = last(MediaPlayerService.ACTION_PLAYING);
			return p != null && p.getLongExtra(MediaPlayerService.EXTRA_POSITION, 0) > 0;
		}));
		assertEquals(MediaPlayerService.State.Playing, last(MediaPlayerService.ACTION_PLAY_STATECHANGED)
				.getSerializableExtra(MediaPlayerService.EXTRA_STATE));
		assertEquals(3000L, last(MediaPlayerService.ACTION_PLAYING).getLongExtra(MediaPlayerService.EXTRA_DURATION, 0));

		// Headphones unplugged: MusicIntentReceiver asks the service to pause.
		app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		// Running the main looper delivers the noisy-audio broadcast to the receiver. Robolectric
		// only records the service start that the receiver asks for, so the test fetches that
		// intent and delivers it itself as start 2.
		shadowOf(Looper.getMainLooper()).idle();
		Intent pause = shadowOf(app).getNextStartedService();
		assertEquals(MediaPlayerService.ACTION_PAUSE, pause.getAction());
		service.withIntent(pause).startCommand(0, 2);
		assertEquals(MediaPlayerService.State.Paused, MediaPlayerService.getPlayState());

		// Toggling from Paused resumes playback, and the clip plays to its 3000 ms end; the 10 s
		// wait leaves room for the remaining time.
		service.withIntent(new Intent(MediaPlayerService.ACTION_TOGGLE_PLAYBACK)).startCommand(0, 3);
		assertTrue(Host.waitFor(10000, () -> last(MediaPlayerService.ACTION_PLAY_COMPLETED) != null));
		assertEquals(MediaPlayerService.State.Stopped, MediaPlayerService.getPlayState());
	}

	@Test
	public void playerErrorIsReportedWithItsUriAndStops() {
		ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(3000, 100);
		// The shadow player raises an unknown error with extra 0 at 500 ms into playback, before
		// the clip would finish.
		broken.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), broken);
		LocalBroadcastManager.getInstance(app).registerReceiver(listener, new IntentFilter(MediaPlayerService.ACTION_PLAY_ERROR));

		service = Robolectric.buildService(MediaPlayerService.class).create();
		service.withIntent(new Intent(MediaPlayerService.ACTION_PLAY).putExtra(MediaPlayerService.EXTRA_IN_URI, SONG)
				.putExtra(MediaPlayerService.EXTRA_IN_TITLE, "Song")).startCommand(0, 1);
		assertTrue(Host.waitFor(5000, () -> last(MediaPlayerService.ACTION_PLAY_ERROR) != null));
		// The error report names the failing URI under the same extra key that the play request
		// used.
		assertEquals(SONG, last(MediaPlayerService.ACTION_PLAY_ERROR).getStringExtra(MediaPlayerService.EXTRA_IN_URI));
		assertEquals(MediaPlayerService.State.Stopped, MediaPlayerService.getPlayState());
	}
}
