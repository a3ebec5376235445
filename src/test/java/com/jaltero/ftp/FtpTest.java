package com.jaltero.ftp;

import static com.jaltero.TestDevice.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;
import com.jaltero.TestDevice;
import com.jaltero.autonetwork.ServerInfo;
import com.jaltero.goodplayer.GoodPlayerHelper;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayer.gui.PreferencesActivity;
import com.jaltero.goodplayerpro.MainActivity;
import com.jaltero.goodplayerpro.PlaybackManager;
import com.jaltero.goodplayerpro.R;
import com.jaltero.network.download.DownloadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The FTP screens from MainActivity's side menu, against an Apache FtpServer on loopback (user
 * "user"/"secret" and anonymous share one folder) that holds music/a.mp3, music/b.mp3, music/c.txt,
 * intro.mp3, gone.mp3, readme.txt and .cache/.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File home;
	private File downloads;
	private FtpServer server;
	private int port;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestDevice.resetSingletons(ServerStore.class, GoodPlayerHelper.class, PlaybackManager.class, DownloadManager.class);
		downloads = new File(TestDevice.sdcard(tmp.newFolder("sdcard")), "Download");
		TestDevice.bindAudioService();
		// The device is on Wi-Fi with address 127.0.0.1, so the scan and mDNS stay on loopback.
		TestDevice.wifi("127.0.0.1", true);

		home = tmp.newFolder("ftp");
		new File(home, "music").mkdir();
		new File(home, ".cache").mkdir();
		for (String name : new String[] { "music/a.mp3", "music/b.mp3", "music/c.txt", "intro.mp3", "gone.mp3", "readme.txt" })
			Files.write(new File(home, name).toPath(), ("data of " + name).getBytes(StandardCharsets.UTF_8));
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.destroy();
		if (server != null)
			server.stop();
	}

	private void startServer(int onPort) throws Exception {
		server = serve(home, onPort);
		port = ((DefaultFtpServer) server).getListener("default").getPort();
	}

	/** Apache FtpServer on 127.0.0.1 at onPort (0: any free one), serving home to user/secret and to anonymous. */
	public static FtpServer serve(File home, int onPort) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(onPort);
		factory.addListener("default", listener.createListener());
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		for (String name : new String[] { "user", "anonymous" }) {
			BaseUser user = new BaseUser();
			user.setName(name);
			user.setPassword(name.equals("user") ? "secret" : null);
			user.setHomeDirectory(home.getAbsolutePath());
			user.setAuthorities(Arrays.asList(new WritePermission()));
			factory.getUserManager().save(user);
		}
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	/** Runs the UI thread until the condition holds, for 30 s at most. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		TestDevice.await(30, 50, () -> "timed out", condition);
	}

	private FtpServerListFragment openServerList() {
		controller = TestDevice.startMain();
		main = controller.get();
		TestDevice.open(main, "FTP");
		return (FtpServerListFragment) screen();
	}

	private Fragment screen() {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
	}

	private String rows() {
		return TestDevice.rows(((ListFragment) screen()).getListView());
	}

	/** Waits for the file list to show these rows. */
	private void awaitFiles(String rows) throws InterruptedException {
		await(() -> screen() instanceof FtpFileListFragment && ((FtpFileListFragment) screen()).getView() != null
				&& rows.equals(rows()));
	}

	private void tap(String row) {
		ListView list = TestDevice.layout(((ListFragment) screen()).getListView());
		for (int i = 0; i < list.getCount(); i++)
			if (row.equals(list.getItemAtPosition(i).toString()))
				shadowOf(list).performItemClick(i);
		ShadowLooper.idleMainLooper();
	}

	private void contextItem(int id, String row) {
		ListView list = ((ListFragment) screen()).getListView();
		int position = 0;
		while (!row.equals(list.getItemAtPosition(position).toString()))
			position++;
		TestDevice.contextItem(screen(), id, new AdapterView.AdapterContextMenuInfo(null, position, 0));
	}

	private void addServer(String host, String alias, String user, String password, String onPort) {
		screen().getView().findViewById(R.id.add_shared_server).performClick();
		fill(DialogInterface.BUTTON_POSITIVE, R.id.ftp_server_address_input, host, R.id.ftp_server_alias_input, alias,
				R.id.ftp_user_name_input, user, R.id.ftp_password_input, password, R.id.ftp_port_input, onPort);
	}

	@Test
	public void serversAreAddedEditedAndDeleted() {
		openServerList();
		addServer(" ", "Nothing", "user", "secret", "2121");
		assertEquals("", rows());
		addServer("127.0.0.1", "Home", "user", "secret", "");
		assertEquals("[FTP]Home-user", rows());
		assertEquals("21", ServerStore.getInstance(main).getFtpServers().get(0).getPort());
		addServer("127.0.0.1", "Again", "user", "secret", "21");
		assertEquals(main.getString(R.string.exsit_ftp_server_info), ShadowToast.getTextOfLatestToast());
		assertEquals("[FTP]Home-user", rows());

		contextItem(R.id.edit_server_info, "[FTP]Home-user");
		fill(DialogInterface.BUTTON_POSITIVE, R.id.ftp_server_alias_input, "Box");
		assertEquals("[FTP]Box-user", rows());
		contextItem(R.id.delete_server_info, "[FTP]Box-user");
		assertEquals("", rows());

		// Settings' clear entry forgets the added servers.
		addServer("127.0.0.1", "Home", "user", "secret", "21");
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		Preference clear = prefs.findPreference("clear_add_servers");
		clear.getOnPreferenceClickListener().onPreferenceClick(clear);
		((FtpServerListFragment) screen()).refreshListView();
		assertEquals("", rows());
	}

	@Test
	public void browsePlayDownloadDeleteAndExport() throws Exception {
		startServer(0);
		FtpServerInfo saved = new FtpServerInfo();
		saved.setHost("127.0.0.1");
		saved.setUser("user");
		saved.setPassword("secret");
		saved.setPort(String.valueOf(port));
		ServerStore.getInstance(RuntimeEnvironment.getApplication()).addFtpServer(saved);
		openServerList();
		tap("[FTP]127.0.0.1-user");
		// Folders first; dot-folders and files that don't play are left out.
		awaitFiles("music,gone.mp3,intro.mp3");
		String base = "ftp://user:secret@127.0.0.1:" + port + "/";

		contextItem(R.id.network_download, "intro.mp3");
		await(() -> new File(downloads, "intro.mp3").length() == "data of intro.mp3".length());

		// A file gone from the server fails to download.
		new File(home, "gone.mp3").delete();
		contextItem(R.id.network_download, "gone.mp3");
		await(() -> DownloadManager.getInstance().getPendingTasks().get(0).status == 5);

		contextItem(R.id.network_delete, "intro.mp3");
		fill(DialogInterface.BUTTON_POSITIVE);
		await(() -> "music,gone.mp3".equals(rows()));
		assertTrue(!new File(home, "intro.mp3").exists());

		tap("music");
		awaitFiles("a.mp3,b.mp3");
		tap("b.mp3");
		await(() -> PlaybackManager.getInstance().getCurrentMedia() != null);
		assertEquals(base + "music/b.mp3", PlaybackManager.getInstance().getCurrentMedia().getLocation());
		assertEquals(2, PlaybackManager.getInstance().getPlaylist().size());

		// Only what is picked in select mode goes to the playlist (b.mp3 was only played).
		FtpFileListFragment files = (FtpFileListFragment) screen();
		files.startActionMode();
		tap("a.mp3");
		Field mode = files.getClass().getSuperclass().getDeclaredField("actionMode");
		mode.setAccessible(true);
		((ActionMode) mode.get(files)).getMenu().performIdentifierAction(R.id.cab_action_new_playlist, 0);
		ShadowLooper.idleMainLooper();
		fill(DialogInterface.BUTTON_POSITIVE);
		assertEquals("#EXTINF:0,a.mp3\n" + base + "music/a.mp3\n", new String(Files.readAllBytes(
				new File(main.getFilesDir(), "NewPlaylist.m3u").toPath()), StandardCharsets.UTF_8));

		main.getSupportFragmentManager().popBackStackImmediate();
		awaitFiles("music,gone.mp3");
	}

	@Test
	public void serverFoundByMdnsIsOpenedAsGuestUntilItGoes() throws Exception {
		startServer(0);
		FtpServerListFragment list = openServerList();
		await(() -> list.serviceListener != null);
		// Registered once the screen listens, it is announced to it.
		JmDNS responder = JmDNS.create(InetAddress.getByName("127.0.0.1"), "responder");
		try {
			responder.registerService(ServiceInfo.create("_ftp._tcp.local.", "Test FTP", port, ""));
			await(() -> rows().equals("[FTP]Test FTP"));
			tap("[FTP]Test FTP");
			fill(DialogInterface.BUTTON_NEGATIVE);
			awaitFiles("music,gone.mp3,intro.mp3");
			assertEquals("anonymous", main.getCurrentFtpServerInfo().getUser());
			// Its files' URLs carry an empty password ("anonymous:@"), which downloads take as one.
			contextItem(R.id.network_download, "intro.mp3");
			await(() -> new File(downloads, "intro.mp3").length() == "data of intro.mp3".length());

			main.getSupportFragmentManager().popBackStackImmediate();
			responder.unregisterAllServices();
			await(() -> rows().equals(""));
		} finally {
			responder.close();
		}
	}

	@Test
	public void serverFoundByScanKeepsItsLogin() throws Exception {
		startServer(21);
		FtpServerListFragment list = openServerList();
		await(() -> list.serverList.size() == 1);
		ServerInfo found = list.serverList.get(0);
		assertEquals("127.0.0.1:21", found.getHost() + ":" + found.getPath());
		tap(found.toString());
		fill(DialogInterface.BUTTON_POSITIVE, R.id.auto_smb_user_name_input, "user", R.id.auto_smb_password_input,
				"secret");
		awaitFiles("music,gone.mp3,intro.mp3");

		// The second time, the kept login opens it at once.
		main.getSupportFragmentManager().popBackStackImmediate();
		ShadowDialog.reset();
		tap(found.toString());
		awaitFiles("music,gone.mp3,intro.mp3");
		assertEquals("secret", main.getCurrentFtpServerInfo().getPassword());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}
}
