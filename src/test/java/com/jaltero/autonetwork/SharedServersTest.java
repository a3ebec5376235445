package com.jaltero.autonetwork;

import static com.jaltero.TestDevice.fill;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltero.TestDevice;
import com.jaltero.ftp.FtpFileListFragment;
import com.jaltero.ftp.FtpServerInfo;
import com.jaltero.ftp.FtpTest;
import com.jaltero.goodplayer.GoodPlayerHelper;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayerpro.MainActivity;
import com.jaltero.goodplayerpro.PlaybackManager;
import com.jaltero.goodplayerpro.R;
import com.jaltero.network.MediaObject;
import com.jaltero.network.WebDavConfig;
import com.jaltero.network.download.DownloadManager;
import com.jaltero.samba.SambaFileListFragment;
import com.jaltero.samba.SambaServer;
import com.jaltero.samba.SambaServerInfo;
import com.jaltero.upnp.UPnPFileListFragment;
import com.jaltero.upnp.UPnPMediaServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The shared-servers screen from MainActivity's side menu, with servers on loopback: an Apache
 * FtpServer (user "user"/"secret" and anonymous, one file a.mp3), the test smbd (share "media"), a
 * JmDNS responder and the in-process UPnP media server. The device is on Wi-Fi at 127.0.0.1, so the scan stays on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedServersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private FtpServer ftp;
	private UPnPMediaServer upnp;
	private JmDNS responder;
	private SambaServer smbd;
	private static final String UPNP = "Shared Test Server";

	@Before
	public void setUp() throws Exception {
		TestDevice.resetSingletons(ServerStore.class, GoodPlayerHelper.class, PlaybackManager.class, DownloadManager.class);
		TestDevice.sdcard(tmp.newFolder("sdcard"));
		TestDevice.bindAudioService();
		TestDevice.wifi("127.0.0.1", true);
	}

	@After
	public void tearDown() throws Exception {
		if (upnp != null)
			upnp.stop();
		if (controller != null)
			controller.destroy();
		if (ftp != null)
			ftp.stop();
		if (smbd != null)
			smbd.stop();
		// Its goodbyes take seconds: they are said in the background.
		if (responder != null)
			new Thread(() -> {
				try {
					responder.close();
				} catch (IOException e) {
				}
			}).start();
		PlaybackManager.getInstance().release();
	}

	private int startFtp(int port) throws Exception {
		File home = tmp.newFolder("ftp");
		Files.write(new File(home, "a.mp3").toPath(), new byte[10]);
		ftp = FtpTest.serve(home, port);
		return ((DefaultFtpServer) ftp).getListener("default").getPort();
	}

	/** Runs the UI thread until the condition holds, for 30 s at most. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		TestDevice.await(30, 50, () -> "timed out", condition);
	}

	private AllSharedServerListFragment openList() {
		controller = TestDevice.startMain();
		main = controller.get();
		TestDevice.open(main, "Shared servers");
		return (AllSharedServerListFragment) screen();
	}

	private Fragment screen() {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
	}

	private ListView list() {
		return TestDevice.layout(((ListFragment) screen()).getListView());
	}

	/** What the rows show, e.g. "[UPnP]Shared Test Server,[FTP]Home-user". */
	private List<String> texts() {
		ListView list = list();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			texts.add(row instanceof TextView ? ((TextView) row).getText().toString()
					: list.getItemAtPosition(i).toString());
		}
		return texts;
	}

	/**
	 * The rows, without UPnP devices other than this test's: other test runs on this machine may
	 * host theirs on loopback.
	 */
	private String rows() {
		List<String> rows = texts();
		rows.removeIf(row -> row.startsWith("[UPnP]") && !row.equals("[UPnP]" + UPNP));
		return String.join(",", rows);
	}

	private int position(String row) {
		return texts().indexOf(row);
	}

	private void tap(String row) {
		shadowOf(list()).performItemClick(position(row));
		ShadowLooper.idleMainLooper();
	}

	private void contextItem(int id, String row) {
		TestDevice.contextItem(screen(), id, new AdapterView.AdapterContextMenuInfo(null, position(row), 0));
	}

	/** Adds a server of that kind (0 Samba, 1 WebDAV, 2 FTP) with the add button's dialogs. */
	private void add(int kind, Object... fields) {
		screen().getView().findViewById(R.id.add_shared_server).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
		fill(DialogInterface.BUTTON_POSITIVE, fields);
	}

	/** Waits for the screen's scan to end. */
	private static void awaitScan(AllSharedServerListFragment list) throws Exception {
		Field field = AllSharedServerListFragment.class.getDeclaredField("scanThread");
		field.setAccessible(true);
		Thread scan = (Thread) field.get(list);
		await(() -> scan.getState() == Thread.State.TERMINATED);
	}

	/** Waits for a file list of that kind to show these rows. */
	private void awaitFiles(Class<?> kind, String rows) throws InterruptedException {
		await(() -> kind.isInstance(screen()) && screen().getView() != null && rows.equals(rows()));
	}

	private void back() {
		main.getSupportFragmentManager().popBackStackImmediate();
		ShadowDialog.reset();
	}

	@Test
	public void everyKindIsListedAndFoundOnesGo() throws Exception {
		ServerStore store = ServerStore.getInstance(RuntimeEnvironment.getApplication());
		FtpServerInfo saved = new FtpServerInfo();
		saved.setHost("127.0.0.1");
		saved.setAlias("Home");
		store.addFtpServer(saved);
		WebDavConfig dav = new WebDavConfig();
		dav.setDisplayName("Dav");
		store.addWebDavServer(dav);
		SambaServerInfo nas = new SambaServerInfo();
		nas.setAddress("127.0.0.1");
		nas.setUserName("");
		store.addSambaServer(nas);
		upnp = new UPnPMediaServer(UPNP).start();
		int port = startFtp(0);
		responder = JmDNS.create(InetAddress.getByName("127.0.0.1"), "responder");
		for (String type : new String[] { "smb", "webdav", "ftp" })
			responder.registerService(ServiceInfo.create("_" + type + "._tcp.local.", "Found " + type, port, ""));
		AllSharedServerListFragment list = openList();
		// A server the scan finds on 127.0.0.1 joins the row found there by mDNS.
		String all = "[SMB]127.0.0.1,[UPnP]" + UPNP + ",[SMB]Found smb,[WebDAV]Dav-user,[WebDAV]Found webdav,"
				+ "[FTP]Home-anonymous,[FTP]Found ftp";
		await(() -> all.equals(rows()));

		// A refresh while the scan runs, and another, leave it to end as before.
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		awaitScan(list);
		assertEquals(all, rows());

		// A found FTP server opens at its own port, as guest too.
		tap("[FTP]Found ftp");
		fill(DialogInterface.BUTTON_NEGATIVE);
		awaitFiles(FtpFileListFragment.class, "a.mp3");
		assertEquals("anonymous:" + port, main.getCurrentFtpServerInfo().getUser() + ":"
				+ main.getCurrentFtpServerInfo().getPort());
		back();
		responder.unregisterAllServices();
		upnp.stop();
		await(() -> "[SMB]127.0.0.1,[WebDAV]Dav-user,[FTP]Home-anonymous".equals(rows()));
	}

	@Test
	public void serversAreAddedEditedAndDeleted() throws Exception {
		// Off Wi-Fi, no scan adds rows.
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		openList();
		add(0, R.id.samba_server_address_input, " ", R.id.samba_user_name_input, "smbtest");
		assertEquals("", rows());
		add(0, R.id.samba_server_address_input, "127.0.0.1/media", R.id.samba_server_alias_input, "Nas",
				R.id.samba_user_name_input, "smbtest", R.id.samba_password_input, "secret");
		assertEquals("[SMB]Nas-smbtest", rows());
		contextItem(R.id.edit_server_info, "[SMB]Nas-smbtest");
		fill(DialogInterface.BUTTON_POSITIVE, R.id.samba_server_alias_input, "Box");
		assertEquals("[SMB]Box-smbtest", rows());
		contextItem(R.id.delete_server_info, "[SMB]Box-smbtest");
		assertEquals("", rows());

		add(2, R.id.ftp_server_address_input, " ", R.id.ftp_user_name_input, "user");
		assertEquals("", rows());
		add(2, R.id.ftp_server_address_input, "127.0.0.1", R.id.ftp_server_alias_input, "Home",
				R.id.ftp_user_name_input, "user", R.id.ftp_password_input, "secret", R.id.ftp_port_input, "");
		assertEquals("[FTP]Home-user", rows());
		assertEquals("21", ServerStore.getInstance(main).getFtpServers().get(0).getPort());
		contextItem(R.id.edit_server_info, "[FTP]Home-user");
		fill(DialogInterface.BUTTON_POSITIVE, R.id.ftp_user_name_input, "other");
		assertEquals("[FTP]Home-other", rows());
		contextItem(R.id.delete_server_info, "[FTP]Home-other");
		assertEquals("", rows());

		// WebDAV needs a user and a password; a URL without scheme gets http.
		add(1, R.id.server_address_input, "127.0.0.1:8080/dav/a.mp3", R.id.user_name_input, "me",
				R.id.password_input, "", R.id.server_alias_input, "Dav");
		assertEquals("", rows());
		add(1, R.id.server_address_input, "127.0.0.1:8080/dav/a.mp3", R.id.user_name_input, "me",
				R.id.password_input, "my word", R.id.server_alias_input, "Dav");
		assertEquals("[WebDAV]Dav-me", rows());
		contextItem(R.id.edit_server_info, "[WebDAV]Dav-me");
		fill(DialogInterface.BUTTON_POSITIVE, R.id.server_alias_input, "Box");
		assertEquals("[WebDAV]Box-me", rows());
		tap("[WebDAV]Box-me");
		await(() -> PlaybackManager.getInstance().getCurrentMedia() != null);
		assertEquals("http://me:my%20word@127.0.0.1:8080/dav/a.mp3",
				PlaybackManager.getInstance().getCurrentMedia().getLocation());
		contextItem(R.id.delete_server_info, "[WebDAV]Box-me");
		assertEquals("", rows());
	}

	@Test
	public void foundServersOpenWithAKeptOrGivenLogin() throws Exception {
		startFtp(21);
		smbd = new SambaServer(tmp.newFolder("smb"));
		Files.write(new File(smbd.share, "b.mp3").toPath(), new byte[10]);
		SambaServerInfo saved = new SambaServerInfo();
		saved.setAddress("127.0.0.1/media");
		saved.setAlias("Media");
		saved.setUserName(SambaServer.USER);
		saved.setPassword(SambaServer.PASSWORD);
		ServerStore.getInstance(RuntimeEnvironment.getApplication()).addSambaServer(saved);
		upnp = new UPnPMediaServer(UPNP).start();
		// A login kept from before for the FTP server on 127.0.0.1.
		ServerInfo login = new ServerInfo();
		login.setType(ServerType.FTP_SERVER);
		login.setHost("127.0.0.1");
		login.setUser("user");
		login.setPassword("secret");
		ServerStore.getInstance(RuntimeEnvironment.getApplication()).saveServer(login);
		AllSharedServerListFragment list = openList();
		await(() -> position("[FTP]localhost") >= 0 && position("[SMB]localhost") >= 0
				&& position("[UPnP]" + UPNP) >= 0);
		ServerInfo found = list.ftpServers.get(0);
		assertEquals("127.0.0.1:21", found.getHost() + ":" + found.getPath());

		tap("[FTP]localhost");
		awaitFiles(FtpFileListFragment.class, "a.mp3");
		assertEquals("user", main.getCurrentFtpServerInfo().getUser());
		// Without it, the login given is used and kept.
		back();
		contextItem(R.id.delete_server_info, "[FTP]localhost");
		tap("[FTP]localhost");
		fill(DialogInterface.BUTTON_POSITIVE, R.id.auto_smb_user_name_input, "user", R.id.auto_smb_password_input,
				"secret");
		awaitFiles(FtpFileListFragment.class, "a.mp3");
		assertEquals("secret", ServerStore.getInstance(main).queryServer(found).getPassword());

		back();
		tap("[SMB]Media-smbtest");
		awaitFiles(SambaFileListFragment.class, "b.mp3");
		back();
		tap("[SMB]localhost");
		fill(DialogInterface.BUTTON_POSITIVE, R.id.auto_smb_user_name_input, SambaServer.USER,
				R.id.auto_smb_password_input, SambaServer.PASSWORD);
		awaitFiles(SambaFileListFragment.class, "media");
		assertEquals("smb://smbtest:secret@127.0.0.1/media/", ((MediaObject) list().getItemAtPosition(0)).getUrl());

		back();
		tap("[UPnP]" + UPNP);
		awaitFiles(UPnPFileListFragment.class, "Music,Videos");
	}
}
