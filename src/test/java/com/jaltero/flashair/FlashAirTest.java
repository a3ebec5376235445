package com.jaltero.flashair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltero.TestDevice;
import com.jaltero.android.ui.ThumbnailDrawable;
import com.jaltero.goodplayer.GoodPlayerHelper;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayerpro.MainActivity;
import com.jaltero.goodplayerpro.PlaybackManager;
import com.jaltero.goodplayerpro.R;
import com.jaltero.network.download.DownloadManager;

import flashair.FlashAirCard;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The FlashAir jobs from MainActivity's side menu, against the stand-in card serving a folder the
 * test fills (the hosts file of the test run points "flashair" at 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public class FlashAirTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File card;
	private File sdcard;
	private FlashAirCard device;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestDevice.resetSingletons(DownloadManager.class, ServerStore.class, GoodPlayerHelper.class, PlaybackManager.class);
		sdcard = TestDevice.sdcard(tmp.newFolder("sdcard"));
		TestDevice.bindAudioService();
		card = tmp.newFolder("card");
		new File(card, "DCIM").mkdir();
		device = new FlashAirCard(card, 80);
	}

	@After
	public void tearDown() {
		device.stop();
	}

	/** Opens the FlashAir screen from the side menu. */
	private void open() {
		main = TestDevice.startMain().get();
		TestDevice.open(main, "FlashAir");
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		TestDevice.await(20, 20, () -> "timed out", condition);
	}

	private FlashAirFileListFragment screen() {
		return (FlashAirFileListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
	}

	private ListView list() {
		return TestDevice.layout(screen().getListView());
	}

	/** Waits for the screen to list that many rows, and gives the first row's name. */
	private String loaded(int rows) throws InterruptedException {
		await(() -> screen().getListView().getCount() == rows);
		return ((FlashAirFile) list().getItemAtPosition(0)).getName();
	}

	private void tap(int position) {
		shadowOf(list()).performItemClick(position);
		ShadowLooper.idleMainLooper();
	}

	private byte[] clip() throws Exception {
		return clip("clip.mp4");
	}

	private byte[] clip(String name) throws Exception {
		byte[] data = new byte[300000];
		new Random(1).nextBytes(data);
		Files.write(new File(card, "DCIM/" + name).toPath(), data);
		return data;
	}

	@Test
	public void listPagesIntoAFolderBackAndRefresh() throws Exception {
		for (int i = 0; i < 120; i++)
			Files.write(new File(card, String.format("f%03d.jpg", i)).toPath(), new byte[2048]);
		clip();
		open();
		assertEquals("DCIM", loaded(100));
		View row = list().getChildAt(1);
		assertEquals("f000.jpg", ((TextView) row.findViewById(R.id.list_file_title)).getText().toString());
		assertEquals("2.0 KB", ((TextView) row.findViewById(R.id.list_file_size)).getText().toString());
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-"
				+ today.get(Calendar.DAY_OF_MONTH), ((TextView) row.findViewById(R.id.file_date)).getText().toString());
		assertTrue(row.findViewById(R.id.list_file_thumbnail).getBackground() instanceof ThumbnailDrawable);

		// Scrolled near the end, the next 30 rows (here the last 21) join the list.
		ListView list = list();
		list.setSelection(95);
		list();
		screen().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(121, list.getCount());
		assertEquals("f119.jpg", ((FlashAirFile) list.getItemAtPosition(120)).getName());

		tap(0);
		assertEquals("clip.mp4", loaded(1));
		assertEquals("DCIM", main.getSupportActionBar().getTitle().toString());
		assertEquals("/DCIM/clip.mp4", ((FlashAirFile) list().getItemAtPosition(0)).getPath());
		main.onBackPressed();
		assertEquals("DCIM", loaded(100));

		new File(card, "MISC").mkdir();
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		await(() -> "MISC".equals(((FlashAirFile) screen().getListView().getItemAtPosition(1)).getName()));
	}

	@Test
	public void tappedFilePlaysFromTheCard() throws Exception {
		clip();
		open();
		loaded(1);
		tap(0);
		assertEquals("clip.mp4", loaded(1));
		tap(0);
		assertEquals("http://flashair/DCIM/clip.mp4", PlaybackManager.getInstance().getCurrentMedia().getLocation());
		assertEquals("clip.mp4", PlaybackManager.getInstance().getCurrentMedia().getTitle());
	}

	@Test
	public void downloadArrivesWhole() throws Exception {
		byte[] data = clip();
		open();
		loaded(1);
		tap(0);
		loaded(1);
		TestDevice.contextItem(main, R.id.cloud_download, new AdapterView.AdapterContextMenuInfo(list().getChildAt(0), 0, 0));
		await(() -> DownloadManager.getInstance().getCompletedTasks().size() == 1);
		assertArrayEquals(data, Files.readAllBytes(new File(sdcard, "Download/clip.mp4").toPath()));
	}

	@Test
	public void fileWithASpaceInItsNameDownloadsAndPlaysEncoded() throws Exception {
		byte[] data = clip("day 1.jpg");
		open();
		loaded(1);
		tap(0);
		assertEquals("day 1.jpg", loaded(1));
		TestDevice.contextItem(main, R.id.cloud_download, new AdapterView.AdapterContextMenuInfo(list().getChildAt(0), 0, 0));
		await(() -> DownloadManager.getInstance().getCompletedTasks().size() == 1);
		assertArrayEquals(data, Files.readAllBytes(new File(sdcard, "Download/day 1.jpg").toPath()));
		tap(0);
		assertEquals("http://flashair/DCIM/day%201.jpg", PlaybackManager.getInstance().getCurrentMedia().getLocation());
	}
}
