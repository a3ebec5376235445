package com.jaltero.samba;

import static com.jaltero.TestDevice.fill;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltero.TestDevice;
import com.jaltero.goodplayer.GoodPlayerHelper;
import com.jaltero.goodplayer.MediaItem;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayerpro.MainActivity;
import com.jaltero.goodplayerpro.PlaybackManager;
import com.jaltero.goodplayerpro.R;
import com.jaltero.network.download.DownloadManager;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Samba jobs from MainActivity's side menu, against the test Samba server (share "media" on
 * 127.0.0.1:445, filled anew for each test). The device is on Wi-Fi at 127.0.0.1, so the port scan
 * and mDNS stay on loopback; the scan finds the test server there as "localhost".
 */
@RunWith(RobolectricTestRunner.class)
public class SambaTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final String LOGIN = SambaServer.USER + ":" + SambaServer.PASSWORD;
	/**
	 * The folder URL the app is expected to build from the saved server: the login, then the
	 * address with its space escaped.
	 */
	private static final String MUSIC = "smb://" + LOGIN + "@127.0.0.1/media/My%20Music/";
	/**
	 * A saved server's row text is "[SMB]", its alias, "-" and its user name, here
	 * "[SMB]Music-smbtest".
	 */
	private static final String SAVED = "[SMB]Music-" + SambaServer.USER;
	private static SambaServer server;
	private File sdcard;
	/**
	 * An instance field, refilled by setUp from Random(1), so the downloaded copy can be compared
	 * byte for byte.
	 */
	private byte[] song = new byte[300000];
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@BeforeClass
	public static void startServer() throws Exception {
		// The server is shared by all tests; setUp restores its files before each one.
		server = new SambaServer(tmp.newFolder("smb"));
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		// Resetting these singletons keeps saved servers, downloads and playback from one test out
		// of the next.
		TestDevice.resetSingletons(DownloadManager.class, ServerStore.class, GoodPlayerHelper.class, PlaybackManager.class);
		sdcard = TestDevice.sdcard(tmp.newFolder());
		TestDevice.bindAudioService();
		TestDevice.wifi("127.0.0.1", false);
		// Removes the tree that earlier tests may have changed or deleted parts of; movie.mkv
		// needs no removal because Files.write overwrites it.
		new ProcessBuilder("rm", "-rf", server.share.getPath() + "/My Music").start().waitFor();
		new File(server.share, "My Music/Live").mkdirs();
		new Random(1).nextBytes(song);
		Files.write(new File(server.share, "My Music/a b.mp3").toPath(), song);
		Files.write(new File(server.share, "My Music/c.mp3").toPath(), new byte[10]);
		Files.write(new File(server.share, "My Music/notes.txt").toPath(), new byte[10]);
		Files.write(new File(server.share, "My Music/Live/d.mp3").toPath(), new byte[10]);
		Files.write(new File(server.share, "movie.mkv").toPath(), new byte[100]);
		controller = TestDevice.startMain();
		main = controller.get();
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	/** The server with the share's folder "My Music", as the add dialog saves it. */
	private void addServer() {
		TestDevice.open(main, "Samba");
		main.findViewById(R.id.add_shared_server).performClick();
		// fill enters the fields and presses the positive button. The address names share and
		// folder with an unescaped space, and the login is saved with it.
		fill(DialogInterface.BUTTON_POSITIVE, R.id.samba_server_address_input, "127.0.0.1/media/My Music",
				R.id.samba_server_alias_input, "Music", R.id.samba_user_name_input, SambaServer.USER,
				R.id.samba_password_input, SambaServer.PASSWORD);
	}

	/** Adds the server and opens it: its folder "My Music". */
	private void browseMusic() throws InterruptedException {
		addServer();
		tap(SAVED);
		// The folder shows only subfolders and playable files, so notes.txt is expected to be
		// absent.
		awaitRows("Live,a b.mp3,c.mp3");
	}

	private void await(BooleanSupplier condition) throws InterruptedException {
		// The failure message reads the rows only at timeout, showing what the list held instead.
		TestDevice.await(20, 20, () -> "timed out; rows: " + rows(), condition);
	}

	private void awaitRows(String rows) throws InterruptedException {
		await(() -> rows.equals(rows()));
	}

	private ListView list() {
		// Looked up afresh on each call, so it follows whichever screen navigation has put in the
		// placeholder.
		return TestDevice.layout((ListView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder)
				.getView().findViewById(android.R.id.list));
	}

	/** The rows as they read, e.g. "Live,a b.mp3". */
	private String rows() {
		return TestDevice.rows(list());
	}

	private int position(String row) {
		// Rows are split on commas, so a title containing a comma cannot be found; a duplicate
		// title yields its first position.
		int position = Arrays.asList(rows().split(",")).indexOf(row);
		assertTrue(row + " in " + rows(), position >= 0);
		return position;
	}

	private void tap(String row) {
		shadowOf(list()).performItemClick(position(row));
		// Runs the tasks the click posted, so the next screen or dialog exists before the test
		// goes on.
		ShadowLooper.idleMainLooper();
	}

	/** Picks an item of a row's context menu, as the activity hands it to its screen. */
	private void contextItem(int id, String row) {
		// The menu info carries only the row position, with no view and an id of 0.
		TestDevice.contextItem(main, id, new AdapterView.AdapterContextMenuInfo(null, position(row), 0));
	}

	/**
	 * Searches the view tree depth-first for a TextView whose text is exactly the given text, and
	 * returns the first match in child order, or null.
	 */
	private static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		// Checking instanceof in the condition ends the loop at once for a leaf view.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void savedServerOpensWithItsLoginIntoFoldersAndBack() throws Exception {
		browseMusic();
		tap("Live");
		awaitRows("d.mp3");
		main.onBackPressed();
		awaitRows("Live,a b.mp3,c.mp3");
		main.onBackPressed();
		// The server list may also hold servers found by the scan, so only the saved row's place
		// at the end is checked.
		await(() -> rows().endsWith(SAVED));
	}

	@Test
	public void savedServerIsEditedAndDeleted() throws Exception {
		addServer();
		contextItem(R.id.edit_server_info, SAVED);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The edit dialog shows the address as it was entered, space unescaped.
		assertEquals("127.0.0.1/media/My Music",
				((EditText) dialog.findViewById(R.id.samba_server_address_input)).getText().toString());
		fill(DialogInterface.BUTTON_POSITIVE, R.id.samba_server_alias_input, "Songs");
		assertTrue(rows().endsWith("[SMB]Songs-" + SambaServer.USER));
		// The edit changed the alias, yet the store still holds one server, so editing replaces
		// the entry rather than adding one.
		assertEquals(1, ServerStore.getInstance(main).getSambaServers().size());
		contextItem(R.id.delete_server_info, "[SMB]Songs-" + SambaServer.USER);
		assertFalse(rows().contains("Songs"));
		assertEquals(0, ServerStore.getInstance(main).getSambaServers().size());
	}

	@Test
	public void refreshWhileAScanRunsListsBothServers() throws Exception {
		TestDevice.open(main, "Samba");
		SambaServerInfo saved = new SambaServerInfo();
		saved.setAddress("127.0.0.1");
		ServerStore.getInstance(main).addSambaServer(saved);
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		// Right after refresh only the saved row shows; the scan then adds "localhost" ahead of
		// it.
		assertTrue(rows().endsWith("[SMB]127.0.0.1"));
		awaitRows("[SMB]localhost,[SMB]127.0.0.1");
	}

	@Test
	public void serverFoundByMdnsOpensWithTheLoginGiven() throws Exception {
		JmDNS responder = JmDNS.create(InetAddress.getByName("127.0.0.1"), "responder");
		try {
			// Advertises an SMB service named "Test SMB" on port 445 from loopback, where the
			// device's mDNS is listening.
			responder.registerService(ServiceInfo.create("_smb._tcp.local.", "Test SMB", 445, ""));
			TestDevice.open(main, "Samba");
			awaitRows("[SMB]Test SMB");
			tap("[SMB]Test SMB");
			fill(DialogInterface.BUTTON_POSITIVE, R.id.auto_smb_user_name_input, SambaServer.USER,
					R.id.auto_smb_password_input, SambaServer.PASSWORD);
			// Signed in at the server's root, the app lists its shares, here only "media".
			awaitRows("media");
			tap("media");
			awaitRows("My Music,movie.mkv");
			main.onBackPressed();
			// Two back presses leave the share and then the server, returning to the server list.
			main.onBackPressed();
			// The login is kept: the server opens at once.
			tap("[SMB]Test SMB");
			awaitRows("media");
		} finally {
			responder.close();
		}
	}

	@Test
	public void serverFoundByScanHasItsNetbiosNameAndOpensAsGuest() throws Exception {
		DatagramSocket nameService = new DatagramSocket(new InetSocketAddress("127.0.0.1", 137));
		Thread answer = new Thread(() -> {
			// A node status answer: the first name at 57, 15 characters and a suffix.
			byte[] reply = new byte[130];
			System.arraycopy("SMBTEST        ".getBytes(), 0, reply, 57, 15);
			try {
				// Answers each query with the same reply until closing the socket makes receive
				// throw, which ends the thread.
				while (true) {
					DatagramPacket query = new DatagramPacket(new byte[100], 100);
					nameService.receive(query);
					nameService.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
				}
			} catch (Exception e) {
			}
		});
		answer.start();
		try {
			TestDevice.open(main, "Samba");
			awaitRows("[SMB]SMBTEST");
		} finally {
			// Closed once the row appears; the row keeps the name it was given.
			nameService.close();
		}
		tap("[SMB]SMBTEST");
		// The negative button opens the server as a guest, with no login.
		fill(DialogInterface.BUTTON_NEGATIVE);
		awaitRows("media");
	}

	@Test
	public void scanProbesTheWholeSubnet() throws Exception {
		// A server at the subnet's host 230, on the NetBIOS session port.
		try (ServerSocket session = new ServerSocket(139, 50, InetAddress.getByName("127.0.0.230"))) {
			TestDevice.open(main, "Samba");
			await(() -> rows().contains("[SMB]127.0.0.230"));
		}
	}

	@Test
	public void tappedFilePlaysTheFolderFromIt() throws Exception {
		browseMusic();
		tap("c.mp3");
		await(() -> PlaybackManager.getInstance().isPlaying());
		// The playing item's location is MUSIC plus the tapped file's name.
		assertEquals(MUSIC + "c.mp3", PlaybackManager.getInstance().getCurrentMedia().getLocation());
		MediaItem first = PlaybackManager.getInstance().getPlaylist().get(0);
		// The playlist is the folder's playable files in list order, starting with a b.mp3: its
		// URL is escaped, its title is not.
		assertEquals(MUSIC + "a%20b.mp3", first.getLocation());
		assertEquals("a b.mp3", first.getTitle());
	}

	@Test
	public void deletesAFileAndAFolder() throws Exception {
		browseMusic();
		contextItem(R.id.network_delete, "c.mp3");
		fill(DialogInterface.BUTTON_POSITIVE);
		awaitRows("Live,a b.mp3");
		assertFalse(new File(server.share, "My Music/c.mp3").exists());
		contextItem(R.id.network_delete, "Live");
		fill(DialogInterface.BUTTON_POSITIVE);
		awaitRows("a b.mp3");
		// Live still held d.mp3, so deleting a folder removes it together with its contents.
		assertFalse(new File(server.share, "My Music/Live").exists());
	}

	@Test
	public void downloadsAFile() throws Exception {
		browseMusic();
		contextItem(R.id.network_download, "a b.mp3");
		await(() -> DownloadManager.getInstance().getCompletedTasks().size() == 1);
		// The file lands in the device storage's Download folder under its unescaped name, with
		// the content written in setUp.
		assertArrayEquals(song, Files.readAllBytes(new File(sdcard, "Download/a b.mp3").toPath()));
	}

	@Test
	public void exportsTheSelectedFilesAsAPlaylist() throws Exception {
		browseMusic();
		// Tapped before select mode, so c.mp3 starts playing rather than being selected; the saved
		// playlist holds only a b.mp3.
		tap("c.mp3");
		shadowOf(main).clickMenuItem(R.id.menu_select);
		tap("a b.mp3");
		findText(main.getWindow().getDecorView(), main.getString(R.string.save_as_playlist)).performClick();
		fill(DialogInterface.BUTTON_POSITIVE);
		// Each entry is an #EXTINF line with duration 0 and the title, then the file's escaped
		// URL.
		assertEquals("#EXTINF:0,a b.mp3\n" + MUSIC + "a%20b.mp3\n",
				new String(Files.readAllBytes(new File(main.getFilesDir(), "NewPlaylist.m3u").toPath())));
	}
}
