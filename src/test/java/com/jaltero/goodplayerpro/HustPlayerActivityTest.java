package com.jaltero.goodplayerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaltero.goodplayer.MediaItem;
import com.jaltero.goodplayer.RepeatType;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayer.interfaces.IAudioService;
import com.jaltero.player.PlaybackAudioBoostControl;
import com.jaltero.player.PlaybackSpeedControl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.videolan.libvlc.LibVLC;

@RunWith(RobolectricTestRunner.class)
public class HustPlayerActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private ServiceController<AudioService> serviceController;
	private IAudioService service;
	private ActivityController<HustPlayerActivity> controller;

	@Before
	public void bindAudioService() {
		app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent().setClassName(app, AudioService.class.getName());
		serviceController = Robolectric.buildService(AudioService.class).create();
		IBinder binder = serviceController.get().onBind(intent);
		service = (IAudioService) binder;
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, AudioService.class), binder);
	}

	@After
	public void closePlayer() {
		if (controller != null)
			controller.pause().stop().destroy();
		PlaybackManager.getInstance().release();
		serviceController.destroy();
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

	/** Plays first.mp4 (90 s) and second.mp4 (20 s) through the PlaybackManager. */
	private Intent playList() throws IOException {
		ArrayList<MediaItem> list = new ArrayList<MediaItem>();
		list.add(new MediaItem(media("first.mp4", 90), false));
		list.add(new MediaItem(media("second.mp4", 20), false));
		return play(list);
	}

	private Intent play(ArrayList<MediaItem> list) {
		PlaybackManager.getInstance().playMediaList(list, 0, true);
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedActivity();
	}

	private static void click(HustPlayerActivity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void showsTheListPlayedByThePlaybackManager() throws IOException {
		Intent started = playList();
		assertEquals(HustPlayerActivity.class.getName(), started.getComponent().getClassName());

		HustPlayerActivity player = startPlayer(started);
		assertEquals("first", player.getSupportActionBar().getTitle());
		assertEquals("01:30", text(player, R.id.player_overlay_length));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("00:03", text(player, R.id.player_overlay_time));
		SeekBar seekBar = (SeekBar) player.findViewById(R.id.player_overlay_seekbar);
		assertEquals(90000, seekBar.getMax());
		assertTrue(seekBar.getProgress() >= 3000 && seekBar.getProgress() < 4000);

		// At the end of the list the player closes.
		ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
		assertTrue(player.isFinishing());
	}

	@Test
	public void playsMediaOpenedByAnotherApp() throws IOException {
		playList();
		String file = media("clip.mp4", 5);
		HustPlayerActivity player = startPlayer(new Intent(Intent.ACTION_VIEW, Uri.parse(file)));
		LibVLC libVlc = LibVLC.getExistingInstance();
		assertTrue(libVlc.isPlaying());
		// The service, bound for the list before, now holds the opened file.
		assertEquals(file, PlaybackManager.getInstance().getCurrentMedia().getLocation());
		assertEquals("clip", player.getSupportActionBar().getTitle());
		assertEquals("00:05", text(player, R.id.player_overlay_length));
		controller.pause().stop().destroy();

		// A stream plays from its URL, with no length.
		player = startPlayer(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8/live/radio.mp3")));
		assertTrue(libVlc.isPlaying());
		assertEquals("radio", player.getSupportActionBar().getTitle());
		assertEquals(0, libVlc.getLength());
		controller.pause().stop().destroy();

		// A play list file plays its first entry under its name.
		File m3u = folder.newFile("radio.m3u");
		FileOutputStream out = new FileOutputStream(m3u);
		out.write("#EXTM3U\n#EXTINF:-1,Morning%20show\nhttp://127.0.0.1:8/morning.mp3\nhttp://127.0.0.1:8/news.mp3\n".getBytes("UTF-8"));
		out.close();
		player = startPlayer(new Intent(Intent.ACTION_VIEW, Uri.fromFile(m3u)));
		assertEquals("Morning show", player.getSupportActionBar().getTitle());
		assertEquals("http://127.0.0.1:8/morning.mp3", player.mediaPath);
		assertEquals(View.VISIBLE, player.findViewById(R.id.audio_cover).getVisibility());
		assertTrue(libVlc.isPlaying());
	}

	/** A mail app's attachment provider: one attachment, named by the test. */
	public static class AttachmentProvider extends ContentProvider {
		static String name;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			cursor.addRow(new Object[] { name });
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return "video/mp4"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void copiesAMailAttachmentToDownloadsAndPlaysIt() throws IOException {
		Robolectric.setupContentProvider(AttachmentProvider.class, "com.fsck.k9.attachmentprovider");
		AttachmentProvider.name = "holiday.mp4";
		File download = new File(Environment.getExternalStorageDirectory(), "Download");
		download.mkdirs();
		Uri uri = Uri.parse("content://com.fsck.k9.attachmentprovider/1/2/VIEW");
		// The attachment's bytes (the provider's stream; a file descriptor can't be closed here).
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[7 * 16000]));
		startPlayer(new Intent(Intent.ACTION_VIEW, uri));
		File copy = new File(download, "holiday.mp4");
		assertEquals(7 * 16000, copy.length());
		assertTrue(LibVLC.getExistingInstance().isPlaying());
		assertEquals(7000, LibVLC.getExistingInstance().getLength());
		controller.pause().stop().destroy();

		// A name that leads out of the folder is refused with the error dialog.
		AttachmentProvider.name = "../escape.mp4";
		startPlayer(new Intent(Intent.ACTION_VIEW, uri));
		assertFalse(new File(download.getParentFile(), "escape.mp4").exists());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.encountered_error_title), shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void listWhoseFirstFileIsMissingShowsTheErrorDialog() throws IOException {
		// With the service bound, the list loads at once and the player starts before libVLC's events.
		PlaybackManager.getInstance().bind(app);
		ShadowLooper.idleMainLooper();
		ArrayList<MediaItem> list = new ArrayList<MediaItem>();
		list.add(new MediaItem(LibVLC.PathToURI(folder.getRoot() + "/gone.mp4"), false));
		list.add(new MediaItem(media("second.mp4", 20), false));
		PlaybackManager.getInstance().playMediaList(list, 0, true);
		startPlayer(shadowOf(app).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.encountered_error_title), shadowOf(dialog).getTitle());
	}

	private static int playIcon(HustPlayerActivity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.player_overlay_play)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void controlsDriveThePlayer() throws IOException {
		HustPlayerActivity player = startPlayer(playList());
		LibVLC libVlc = LibVLC.getExistingInstance();
		click(player, R.id.player_overlay_play);
		assertFalse(libVlc.isPlaying());
		assertEquals(R.drawable.ic_player_play, playIcon(player));
		long paused = libVlc.getTime();
		click(player, R.id.player_overlay_forward);
		assertEquals(paused + 10000, libVlc.getTime());
		click(player, R.id.player_overlay_backward);
		click(player, R.id.player_overlay_backward);
		assertEquals(0, libVlc.getTime());
		click(player, R.id.player_overlay_play);
		assertTrue(libVlc.isPlaying());
		assertEquals(R.drawable.ic_player_pause, playIcon(player));

		click(player, R.id.goNext);
		assertEquals("second", player.getSupportActionBar().getTitle());
		assertEquals("00:20", text(player, R.id.player_overlay_length));
		click(player, R.id.goPrevious);
		assertEquals("first", player.getSupportActionBar().getTitle());

		// Dragging the seek bar seeks and shows the target time.
		SeekBar seekBar = (SeekBar) player.findViewById(R.id.player_overlay_seekbar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 45000, true);
		assertEquals(45000, libVlc.getTime(), 100);
		assertEquals("00:45", text(player, R.id.player_overlay_info));

		// The time text switches the length to the time left.
		click(player, R.id.player_overlay_time);
		assertTrue(text(player, R.id.player_overlay_length).startsWith("- 00:4"));

		// Locked, the overlay hides and taps only show the unlock button.
		click(player, R.id.lock_overlay);
		assertEquals("Locked", text(player, R.id.player_overlay_info));
		assertEquals(View.INVISIBLE, player.findViewById(R.id.progress_overlay).getVisibility());
		player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(View.INVISIBLE, player.findViewById(R.id.progress_overlay).getVisibility());
		click(player, R.id.lock_overlay_glow);
		assertEquals(View.VISIBLE, player.findViewById(R.id.progress_overlay).getVisibility());
		assertEquals(View.INVISIBLE, player.findViewById(R.id.lock_overlay_glow).getVisibility());
	}

	@Test
	public void sizeButtonStepsTheAspectMode() throws IOException {
		HustPlayerActivity player = startPlayer(playList());
		// The surface comes up: libVLC gets it and reports a 640 x 480 video.
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.player_surface);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceChanged(surface.getHolder(), PixelFormat.RGBX_8888, 640, 480);
		ShadowLooper.idleMainLooper();
		View decor = player.getWindow().getDecorView();
		View frame = player.findViewById(R.id.player_surface_frame);
		int width = Math.min(decor.getWidth(), decor.getHeight());
		assertEquals(width * 3 / 4, frame.getLayoutParams().height);

		click(player, R.id.player_overlay_size);
		assertEquals("Fit horizontal", text(player, R.id.player_overlay_info));
		click(player, R.id.player_overlay_size);
		assertEquals("Fit vertical", text(player, R.id.player_overlay_info));
		int height = Math.max(decor.getWidth(), decor.getHeight());
		assertEquals(height * 4 / 3, frame.getLayoutParams().width);
	}

	@Test
	public void menuSetsRepeatShuffleBackgroundAndDecoder() throws IOException {
		HustPlayerActivity player = startPlayer(playList());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 21).putExtra("scale", 50));
		ShadowLooper.idleMainLooper();
		assertEquals("42%", player.menuBatteryInfo.getTitle().toString());
		shadowOf(player).clickMenuItem(R.id.video_player_menu_playback_repeat_once);
		assertEquals(RepeatType.SINGLE.ordinal(), service.getRepeatType());
		assertEquals("1", prefs.getString("repeat_type", null));
		shadowOf(player).clickMenuItem(R.id.video_player_menu_playback_repeat_all);
		assertEquals(RepeatType.All.ordinal(), service.getRepeatType());
		shadowOf(player).clickMenuItem(R.id.video_player_menu_playback_shuffle);
		assertTrue(PlaybackManager.getInstance().isShuffle());
		assertTrue(prefs.getBoolean("enable_shuffle", false));

		// Software decoding is on; choosing hardware decoding reloads the media where it was.
		LibVLC libVlc = LibVLC.getExistingInstance();
		libVlc.setTime(30000);
		shadowOf(player).clickMenuItem(R.id.video_player_menu_hardware_decode);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		assertTrue(libVlc.useIOMX());
		assertTrue(prefs.getBoolean("enable_iomx", false));
		assertEquals(29500, libVlc.getTime(), 100);

		// With background playback on, leaving the screen keeps playing.
		shadowOf(player).clickMenuItem(R.id.video_player_menu_playback_background);
		assertTrue(prefs.getBoolean("enable_background", false));
		controller.pause();
		assertTrue(libVlc.isPlaying());
		controller.resume();
	}

	@Test
	public void moreControlsSetSpeedBoostAndDelays() throws IOException {
		HustPlayerActivity player = startPlayer(playList());
		LibVLC libVlc = LibVLC.getExistingInstance();
		shadowOf(player).clickMenuItem(R.id.video_player_menu_more_control);
		Dialog dialog = ShadowDialog.getLatestDialog();

		PlaybackSpeedControl speed = (PlaybackSpeedControl) dialog.findViewById(R.id.playback_speed_control);
		speed.seekBar.setProgress(150);
		assertEquals(2.0f, libVlc.getRate(), 0.001f);
		assertEquals("2.00x", ((TextView) speed.findViewById(R.id.seek_text_hint)).getText().toString());
		speed.findViewById(R.id.reset).performClick();
		assertEquals(1.0f, libVlc.getRate(), 0.001f);

		PlaybackAudioBoostControl boost = (PlaybackAudioBoostControl) dialog.findViewById(R.id.playback_audio_boost_control);
		boost.seekBar.setProgress(150);
		assertEquals(250, libVlc.getVolume());
		assertEquals("250%", ((TextView) boost.findViewById(R.id.seek_text_hint)).getText().toString());
		boost.findViewById(R.id.reset).performClick();
		assertEquals(100, libVlc.getVolume());

		// Each click moves a delay by 100 ms; libVLC counts in microseconds.
		dialog.findViewById(R.id.audio_plus).performClick();
		dialog.findViewById(R.id.audio_plus).performClick();
		assertEquals(200000, libVlc.getAudioDelay());
		assertEquals("+200 ms", ((TextView) dialog.findViewById(R.id.audio_delay_hint)).getText().toString());
		dialog.findViewById(R.id.subtitle_minus).performClick();
		assertEquals(-100000, libVlc.getSpuDelay());
		assertEquals("-100 ms", ((TextView) dialog.findViewById(R.id.subtitle_delay_hint)).getText().toString());
	}

	@Test
	public void subtitleTrackChoiceIsKeptWithTheMedia() throws IOException {
		HustPlayerActivity player = startPlayer(playList());
		LibVLC libVlc = LibVLC.getExistingInstance();
		String location = PlaybackManager.getInstance().getCurrentMedia().getLocation();
		ServerStore.getInstance(app).addMedia(new MediaItem(location, false));
		// The media has a subtitle file; its tracks are read when playback starts again.
		libVlc.addSubtitleTrack(folder.newFile("first.srt").getPath());
		click(player, R.id.player_overlay_play);
		click(player, R.id.player_overlay_play);
		assertEquals(1, libVlc.getSpuTrack());

		shadowOf(player).clickMenuItem(R.id.video_player_menu_subtitle_track);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Disable", dialog.getListView().getAdapter().getItem(0));
		assertEquals("first.srt", dialog.getListView().getAdapter().getItem(1));
		shadowOf(dialog).clickOnItem(0);
		assertEquals(-1, libVlc.getSpuTrack());
		assertEquals(-1, ServerStore.getInstance(app).getMedia(location).getSpuTrack());
	}

	@Test
	public void dvdTitleChapterAndAudioTrackCanBeChosen() throws IOException {
		File videoTs = folder.newFolder("disc", "VIDEO_TS");
		for (String name : new String[] { "VIDEO_TS.IFO", "VTS_01_0.IFO", "VTS_01_1.VOB", "VTS_02_0.IFO",
				"VTS_02_1.VOB", "VTS_02_2.VOB", "VTS_02_3.VOB" })
			new File(videoTs, name).createNewFile();
		// Title 1 has three audio streams (the count at 0x202 of its IFO).
		byte[] ifo = new byte[0x204];
		ifo[0x203] = 3;
		FileOutputStream out = new FileOutputStream(new File(videoTs, "VTS_01_0.IFO"));
		out.write(ifo);
		out.close();
		ArrayList<MediaItem> list = new ArrayList<MediaItem>();
		list.add(new MediaItem(media("trailer.mp4", 10), false));
		list.add(new MediaItem("dvd://" + videoTs.getParent(), false));
		HustPlayerActivity player = startPlayer(play(list));
		LibVLC libVlc = LibVLC.getExistingInstance();
		assertEquals(View.INVISIBLE, player.findViewById(R.id.player_overlay_dvd_title).getVisibility());
		click(player, R.id.goNext);
		assertEquals(View.VISIBLE, player.findViewById(R.id.player_overlay_dvd_title).getVisibility());
		// A DVD starts on its last audio track; the menu chooses another.
		assertEquals(3, libVlc.getAudioTrack());
		shadowOf(player).clickMenuItem(R.id.video_player_menu_audio_track);
		AlertDialog tracks = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(4, tracks.getListView().getAdapter().getCount());
		shadowOf(tracks).clickOnItem(1);
		assertEquals(1, libVlc.getAudioTrack());

		click(player, R.id.player_overlay_dvd_title);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Title 02", dialog.getListView().getAdapter().getItem(1));
		shadowOf(dialog).clickOnItem(1);
		assertEquals(1, libVlc.getTitle());

		// The chapter list is the chosen title's.
		click(player, R.id.player_overlay_dvd_chapter);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(2);
		assertEquals(2, libVlc.getChapter());
	}
}
