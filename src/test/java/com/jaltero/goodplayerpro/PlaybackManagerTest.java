/*
 * Drives the audio service through the PlaybackManager singleton, with playback time advanced by
 * idling the Robolectric main looper. Each test creates AudioService and registers its binder, so
 * that binding from the application reaches it. Tests then play lists of temporary files sized to
 * a chosen length and assert on the manager, the LibVLC instance, ServerStore, shared preferences,
 * sent broadcasts and the service's foreground notification. Singletons are reset both before and
 * after each test, so state from one test does not reach the next.
 */
package com.jaltero.goodplayerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.jaltero.TestDevice;
import com.jaltero.goodplayer.GoodPlayerHelper;
import com.jaltero.goodplayer.MediaItem;
import com.jaltero.goodplayer.RepeatType;
import com.jaltero.goodplayer.ServerStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.LibVLC;

/** The player service through PlaybackManager. The LibVLC stand-in plays a file at 16 bytes a ms. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackManagerTest {
	/**
	 * Holds the media and playlist files each test writes; JUnit removes it after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private ServiceController<AudioService> service;
	private PlaybackManager pm;

	/** Singletons of an earlier test hold its application and service. */
	private static void resetSingletons() throws Exception {
		// Called by both setUp and tearDown, so leftovers are dropped even when a test fails
		// before its tearDown work completes.
		TestDevice.resetSingletons(PlaybackManager.class, LibVLC.class, EventHandler.class, ServerStore.class, GoodPlayerHelper.class);
	}

	@Before
	public void setUp() throws Exception {
		resetSingletons();
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(AudioService.class).create();
		// The binder comes from the created service's onBind, so a bind from the application gets
		// this very service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.get().onBind(new Intent()));
		pm = PlaybackManager.getInstance();
	}

	@After
	public void tearDown() throws Exception {
		pm.release();
		service.destroy();
		resetSingletons();
	}

	/** Local media files of the given lengths in seconds. */
	private List<MediaItem> media(int... seconds) throws IOException {
		List<MediaItem> list = new ArrayList<MediaItem>();
		for (int i = 0; i < seconds.length; i++) {
			File f = tmp.newFile("m" + i + ".mp3");
			FileOutputStream out = new FileOutputStream(f);
			// Each second is 16000 bytes of zeros, so media(5) writes 80000 bytes and plays for
			// 5000 ms.
			out.write(new byte[seconds[i] * 16000]);
			out.close();
			list.add(new MediaItem(LibVLC.PathToURI(f.getPath()), false));
		}
		return list;
	}

	private void play(List<MediaItem> list, int index, boolean restore) {
		pm.playMediaList(list, index, restore);
		// Idles so work posted by playMediaList has run before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	private static void run(int seconds) {
		// Advances the main looper's clock by this many seconds and runs everything due; this is
		// how an item reaches its end.
		ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
	}

	private boolean broadcastSent(String action) {
		// Looks through every broadcast the application has sent during this test.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (action.equals(i.getAction()))
				return true;
		return false;
	}

	@Test
	public void playListBindsTheServicePlaysAndOpensThePlayer() throws IOException {
		List<MediaItem> list = media(5, 5);
		play(list, 1, false);

		assertTrue(pm.isPlaying());
		assertEquals(list.get(1), pm.getCurrentMedia());
		assertEquals(list, pm.getPlaylist());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(HustPlayerActivity.class.getName(), started.getComponent().getClassName());

		// The service's own list, given back, plays from another index
		play(pm.getPlaylist(), 0, false);
		assertEquals(list.get(0), pm.getCurrentMedia());

		// An index past the end plays nothing, not the item before.
		play(list, 2, false);
		assertNull(pm.getCurrentMedia());
		assertFalse(pm.isPlaying());
	}

	@Test
	public void cueSheetTracksPlayFromTheirOffsets() throws IOException {
		media(600);
		File cue = tmp.newFile("album.cue");
		FileOutputStream out = new FileOutputStream(cue);
		// m0.mp3 is 600 s long; track 02's INDEX 04:00:00 is 4 minutes, so moving to it seeks to
		// 240000 ms.
		out.write(("FILE \"m0.mp3\" MP3\nTRACK 01 AUDIO\nTITLE \"One\"\nINDEX 01 00:00:00\n"
				+ "TRACK 02 AUDIO\nTITLE \"Two\"\nINDEX 01 04:00:00\n").getBytes("UTF-8"));
		out.close();
		pm.playPlaylist(cue.getPath(), cue.getName());
		ShadowLooper.idleMainLooper();
		assertEquals("One", pm.getCurrentMedia().getTitle());
		assertTrue(pm.isPlaying());

		pm.next();
		assertEquals("Two", pm.getCurrentMedia().getTitle());
		assertEquals(240000, LibVLC.getExistingInstance().getTime());
	}

	@Test
	public void emptyPlaylistFileAfterAnotherListPlaysNothing() throws IOException {
		play(media(5), 0, false);
		File m3u = tmp.newFile("empty.m3u");
		// An empty .m3u file replaces the playing list, leaving no current item and nothing
		// playing.
		pm.playPlaylist(m3u.getPath(), m3u.getName());
		ShadowLooper.idleMainLooper();
		assertNull(pm.getCurrentMedia());
		assertFalse(pm.isPlaying());
	}

	@Test
	public void onceModePlaysToTheEndThenBroadcastsTheEnd() throws IOException {
		List<MediaItem> list = media(1, 1);
		play(list, 0, false);
		// Both items last one second, so one second ends item 0. The repeat type set by default
		// moves on to item 1 without a playlist-end broadcast.
		run(1);
		assertEquals(list.get(1), pm.getCurrentMedia());
		assertTrue(pm.isPlaying());
		assertFalse(broadcastSent(HustPlayerActivity.REACH_PLAYLIST_END));

		// The player's menu sets the repeat type each time it shows; the same type keeps the history.
		pm.setRepeatType(RepeatType.ONCE);
		// Another second ends item 1, the last; under ONCE playback stops, the current item clears
		// and the end is broadcast.
		run(1);
		assertTrue(broadcastSent(HustPlayerActivity.REACH_PLAYLIST_END));
		assertFalse(pm.isPlaying());
		assertNull(pm.getCurrentMedia());
	}

	@Test
	public void repeatRules() throws IOException {
		List<MediaItem> list = media(1, 1, 1);
		// Starting at index 2, the last of three, lets the wrap cases below be seen.
		play(list, 2, false);

		// SINGLE: the end replays the item, next moves on
		pm.setRepeatType(RepeatType.SINGLE);
		// One second ends item 2; under SINGLE the same item plays again.
		run(1);
		assertEquals(list.get(2), pm.getCurrentMedia());
		assertTrue(pm.isPlaying());
		pm.next();
		// next from index 2 of 3 wraps to index 0 even under SINGLE.
		assertEquals(list.get(0), pm.getCurrentMedia());

		// All: the end of the last item wraps to the first
		pm.setRepeatType(RepeatType.All);
		pm.playAt(2);
		ShadowLooper.idleMainLooper();
		// One second ends item 2 after playAt(2), and All wraps to index 0.
		run(1);
		assertEquals(list.get(0), pm.getCurrentMedia());

		// Previous goes back through the history, then by index with wrap
		pm.previous();
		// Item 2 played just before item 0, so previous returns to it.
		assertEquals(list.get(2), pm.getCurrentMedia());
		pm.setRepeatType(RepeatType.ONCE);
		pm.playAt(0);
		pm.previous();
		// From index 0 of 3, one step back with wrap lands on index 2.
		assertEquals(list.get(2), pm.getCurrentMedia());
	}

	@Test
	public void shuffleRules() throws IOException {
		List<MediaItem> list = media(1, 1, 1, 1);
		play(list, 0, false);
		pm.toggleShuffle();
		assertTrue(pm.isShuffle());

		// All: never the same item twice in a row
		pm.setRepeatType(RepeatType.All);
		// Twenty steps check that shuffle under All never repeats the current item.
		for (int i = 0; i < 20; i++) {
			MediaItem before = pm.getCurrentMedia();
			pm.next();
			assertFalse(before.equals(pm.getCurrentMedia()));
		}

		// ONCE: each item plays once, then the list ends
		pm.setRepeatType(RepeatType.ONCE);
		HashSet<MediaItem> played = new HashSet<MediaItem>();
		played.add(pm.getCurrentMedia());
		// The starting item plus three one-second ends must cover all four items; any repeat would
		// leave the set smaller than 4.
		for (int i = 0; i < 3; i++) {
			run(1);
			played.add(pm.getCurrentMedia());
		}
		assertEquals(4, played.size());
		// One more second ends the fourth item, so ONCE broadcasts the playlist end.
		run(1);
		assertTrue(broadcastSent(HustPlayerActivity.REACH_PLAYLIST_END));
	}

	@Test
	public void positionIsSavedAndRestored() throws IOException {
		List<MediaItem> list = media(10);
		String uri = list.get(0).getLocation();
		// The library gets a record for the file first, so the service has one to update.
		ServerStore store = ServerStore.getInstance(app);
		store.addMedia(new MediaItem(uri, false));

		play(list, 0, false);
		// The Playing event fills in the stored length
		assertEquals(10000, store.getMedia(uri).getLength());
		run(5);
		pm.pause();
		assertEquals(4000, store.getMedia(uri).getTime());
		// The last played URI is kept under LastMedia in the VlcSharedPreferences file.
		assertEquals(uri, app.getSharedPreferences("VlcSharedPreferences", Application.MODE_PRIVATE).getString("LastMedia", null));

		// false resumes at the saved position, true starts at 0
		play(list, 0, false);
		assertEquals(4000, LibVLC.getExistingInstance().getTime());
		play(list, 0, true);
		assertEquals(0, LibVLC.getExistingInstance().getTime());
	}

	@Test
	public void notificationOnlyWithBackgroundPlay() throws IOException {
		List<MediaItem> list = media(5);
		play(list, 0, false);
		// Without the enable_background preference, playing brings up no foreground notification.
		assertNull(shadowOf(service.get()).getLastForegroundNotification());

		// commit writes synchronously, so the pause below already sees the preference.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_background", true).commit();
		pm.pause();
		ShadowLooper.idleMainLooper();
		assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
		assertEquals(3, shadowOf(service.get()).getLastForegroundNotificationId());
	}

	@Test
	public void mediaButtonsHeadsetAndSleep() throws IOException {
		List<MediaItem> list = media(5, 5);
		play(list, 0, false);

		// Media buttons arrive as an application broadcast with the key event as extra; PLAY_PAUSE
		// while playing pauses.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
		ShadowLooper.idleMainLooper();
		assertFalse(pm.isPlaying());

		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
		ShadowLooper.idleMainLooper();
		assertEquals(list.get(1), pm.getCurrentMedia());
		assertTrue(pm.isPlaying());

		// ACTION_AUDIO_BECOMING_NOISY, as when a headset is unplugged, pauses but keeps the
		// current item.
		app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		ShadowLooper.idleMainLooper();
		assertFalse(pm.isPlaying());
		assertEquals(list.get(1), pm.getCurrentMedia());

		// The sleep action stops playback and clears the current item.
		app.sendBroadcast(new Intent("org.videolan.vlc.SleepIntent"));
		ShadowLooper.idleMainLooper();
		assertNull(pm.getCurrentMedia());
	}

	@Test
	public void audioFocusLossLowersTheVolume() throws IOException {
		play(media(5), 0, false);
		ShadowAudioManager am = shadowOf((AudioManager) app.getSystemService(Application.AUDIO_SERVICE));
		// Uses the listener the service passed with its most recent audio focus request.
		AudioManager.OnAudioFocusChangeListener listener = am.getLastAudioFocusRequest().listener;

		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		// A transient loss keeps playing at volume 36; regaining focus restores 100.
		assertEquals(36, LibVLC.getExistingInstance().getVolume());
		assertTrue(pm.isPlaying());
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(100, LibVLC.getExistingInstance().getVolume());

		// A permanent loss pauses
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertFalse(pm.isPlaying());
	}
}
