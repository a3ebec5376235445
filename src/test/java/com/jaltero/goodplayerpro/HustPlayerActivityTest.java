package com.jaltero.goodplayerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaltero.goodplayer.MediaItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.videolan.libvlc.LibVLC;

@RunWith(RobolectricTestRunner.class)
public class HustPlayerActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private ActivityController<HustPlayerActivity> controller;

	@Before
	public void bindAudioService() {
		app = RuntimeEnvironment.getApplication();
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		Intent intent = new Intent().setClassName(app, AudioService.class.getName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, AudioService.class), service.onBind(intent));
	}

	@After
	public void closePlayer() {
		if (controller != null)
			controller.pause().stop().destroy();
		PlaybackManager.getInstance().release();
	}

	/** A local media file; the player stand-in gives it size / 16 ms of length. */
	private String media(String name, int seconds) throws IOException {
		File file = folder.newFile(name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[seconds * 16000]);
		out.close();
		return LibVLC.PathToURI(file.getPath());
	}

	private HustPlayerActivity startPlayer(Intent intent) {
		controller = Robolectric.buildActivity(HustPlayerActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	private static String text(HustPlayerActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheListPlayedByThePlaybackManager() throws IOException {
		ArrayList<MediaItem> list = new ArrayList<MediaItem>();
		list.add(new MediaItem(media("first.mp4", 90), false));
		list.add(new MediaItem(media("second.mp4", 20), false));
		PlaybackManager.getInstance().playMediaList(list, 0, true);
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(HustPlayerActivity.class.getName(), started.getComponent().getClassName());

		HustPlayerActivity player = startPlayer(started);
		assertEquals("first", player.getSupportActionBar().getTitle());
		assertEquals("01:30", text(player, R.id.player_overlay_length));
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("00:03", text(player, R.id.player_overlay_time));
		SeekBar seekBar = (SeekBar) player.findViewById(R.id.player_overlay_seekbar);
		assertEquals(90000, seekBar.getMax());
		assertTrue(seekBar.getProgress() >= 3000 && seekBar.getProgress() < 4000);
	}
}
