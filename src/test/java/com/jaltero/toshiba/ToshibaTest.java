package com.jaltero.toshiba;

import static com.jaltero.TestDevice.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.jaltero.TestDevice;
import com.jaltero.flashair.FlashAirFile;
import com.jaltero.flashair.FlashAirFileListFragment;
import com.jaltero.goodplayer.GoodPlayerHelper;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayerpro.MainActivity;
import com.jaltero.goodplayerpro.PlaybackManager;
import com.jaltero.goodplayerpro.R;
import com.jaltero.network.download.DownloadManager;
import com.jaltero.samba.SambaServer;
import com.jaltero.samba.SambaServerInfo;
import com.jaltero.upnp.UPnPMediaServer;

import flashair.FlashAirCard;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Arrays;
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
 * The Toshiba screen from MainActivity's side menu. The device is on Wi-Fi at 127.0.0.1, so mDNS, UPnP
 * and the port scan stay on loopback; a device's share is the test Samba server's (127.0.0.1:445).
 */
@RunWith(RobolectricTestRunner.class)
public class ToshibaTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final String LOGIN = SambaServer.USER + ":" + SambaServer.PASSWORD;
	private static SambaServer server;
	private WifiInfo wifi;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new SambaServer(tmp.newFolder("smb"));
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		TestDevice.resetSingletons(DownloadManager.class, ServerStore.class, GoodPlayerHelper.class, PlaybackManager.class);
		TestDevice.bindAudioService();
		// Keeps the WifiInfo so a test can change its SSID before the activity starts.
		wifi = TestDevice.wifi("127.0.0.1", true);
		// The folder a browse of the "media" share is expected to list; mkdirs leaves it alone if
		// it exists.
		new File(server.share, "music").mkdirs();
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	private void startMain() {
		controller = TestDevice.startMain();
		main = controller.get();
	}

	private void await(BooleanSupplier condition) throws InterruptedException {
		TestDevice.await(20, 20, () -> "timed out; rows: " + rows(), condition);
	}

	private void awaitRows(String rows) throws InterruptedException {
		await(() -> rows.equals(rows()));
	}

	private Fragment screen() {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
	}

	private ListView list() {
		// The screen in the placeholder must be a ListFragment here; a screen of another kind
		// fails the cast.
		return TestDevice.layout(((ListFragment) screen()).getListView());
	}

	/** The rows as they read, e.g. "[SMB]Toshiba wssd-01,[SMB]Music-smbtest". */
	private String rows() {
		return TestDevice.rows(list());
	}

	private int position(String row) {
		int position = Arrays.asList(rows().split(",")).indexOf(row);
		assertTrue(row + " in " + rows(), position >= 0);
		return position;
	}

	private void tap(String row) {
		shadowOf(list()).performItemClick(position(row));
		ShadowLooper.idleMainLooper();
	}

	/** The Samba browser's URL, once it lists the rows given. */
	private String browsed(String rows) throws InterruptedException {
		awaitRows(rows);
		// The Samba browser keeps the URL it lists under the "ContainerObjectID" argument.
		return screen().getArguments().getString("ContainerObjectID");
	}

	private void edit(String row) {
		TestDevice.contextItem(main, R.id.edit_server_info, new AdapterView.AdapterContextMenuInfo(null, position(row), 0));
	}

	private static String field(int id) {
		// Reads a text field of the most recent dialog, e.g. the user name of an edit dialog.
		return ((EditText) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	private JmDNS announce(String name) throws Exception {
		JmDNS responder = JmDNS.create(InetAddress.getByName("127.0.0.1"), "responder");
		responder.registerService(ServiceInfo.create("_smb._tcp.local.", name, 445, ""));
		// The caller closes the responder to end the announcement.
		return responder;
	}

	@Test
	public void deviceFoundByMdnsOpensWithTheLoginGivenThenKept() throws Exception {
		JmDNS responder = announce("Toshiba wssd-01");
		try {
			startMain();
			TestDevice.open(main, "Toshiba");
			awaitRows("[SMB]Toshiba wssd-01");
			tap("[SMB]Toshiba wssd-01");
			fill(DialogInterface.BUTTON_POSITIVE, R.id.auto_smb_user_name_input, SambaServer.USER,
					R.id.auto_smb_password_input, SambaServer.PASSWORD);
			// After login the browser opens the host's root: login and address only, with a
			// trailing slash, listing the share "media".
			assertEquals("smb://" + LOGIN + "@127.0.0.1/", browsed("media"));
			main.onBackPressed();
			// No dialog this time: the login given above is kept and reused.
			tap("[SMB]Toshiba wssd-01");
			assertEquals("smb://" + LOGIN + "@127.0.0.1/", browsed("media"));
			main.onBackPressed();
			edit("[SMB]Toshiba wssd-01");
			// The edit dialog of a found device shows the user name saved at login.
			assertEquals(SambaServer.USER, field(R.id.auto_smb_user_name_input));
		} finally {
			responder.close();
		}
	}

	@Test
	public void deviceFoundByUPnPOpensWithTheDefaultLogin() throws Exception {
		UPnPMediaServer device = new UPnPMediaServer("Toshiba wssd-02").start();
		try {
			startMain();
			// MainActivity's device list has it before the screen opens.
			await(() -> {
				for (int i = 0; i < main.getDeviceListAdapter().getCount(); i++)
					if (device.name.equals(main.getDeviceListAdapter().getItem(i).toString()))
						return true;
				return false;
			});
			TestDevice.open(main, "Toshiba");
			awaitRows("[SMB]Toshiba wssd-02");
			tap("[SMB]Toshiba wssd-02");
			// Declining the login dialog opens the device as user "admin" with an empty password.
			fill(DialogInterface.BUTTON_NEGATIVE);
			assertEquals("smb://admin:@127.0.0.1/", browsed("media"));
		} finally {
			device.stop();
		}
	}

	@Test
	public void savedServerIsEditedOrLeftAndOpensWithItsLogin() throws Exception {
		startMain();
		SambaServerInfo saved = new SambaServerInfo();
		saved.setAddress("127.0.0.1/media");
		saved.setAlias("Music");
		saved.setUserName(SambaServer.USER);
		saved.setPassword(SambaServer.PASSWORD);
		ServerStore.getInstance(main).addSambaServer(saved);
		TestDevice.open(main, "Toshiba");
		edit("[SMB]Music-smbtest");
		assertEquals("127.0.0.1/media", field(R.id.samba_server_address_input));
		fill(DialogInterface.BUTTON_NEGATIVE, R.id.samba_server_alias_input, "Songs");
		// The negative button discards the alias typed in, leaving the row as it was.
		assertEquals("[SMB]Music-smbtest", rows());
		edit("[SMB]Music-smbtest");
		fill(DialogInterface.BUTTON_POSITIVE, R.id.samba_server_alias_input, "Songs");
		assertEquals("[SMB]Songs-smbtest", rows());
		assertEquals("127.0.0.1/media", ServerStore.getInstance(main).getSambaServers().get(0).getAddress());
		tap("[SMB]Songs-smbtest");
		assertEquals("smb://" + LOGIN + "@127.0.0.1/media/", browsed("music"));
	}

	@Test
	public void refreshRescans() throws Exception {
		JmDNS responder = announce("Toshiba wssd-03");
		try {
			startMain();
			TestDevice.open(main, "Toshiba");
			awaitRows("[SMB]Toshiba wssd-03");
			Field scan = ToshibaServerListFragment.class.getDeclaredField("scanThread");
			scan.setAccessible(true);
			((Thread) scan.get(screen())).join();
			SambaServerInfo saved = new SambaServerInfo();
			saved.setAddress("127.0.0.1");
			ServerStore.getInstance(main).addSambaServer(saved);
			shadowOf(main).clickMenuItem(R.id.menu_refresh);
			// Right after refresh only the saved row shows; the rescan then adds the mDNS device
			// ahead of it.
			assertEquals("[SMB]127.0.0.1", rows());
			awaitRows("[SMB]Toshiba wssd-03,[SMB]127.0.0.1");
		} finally {
			responder.close();
		}
	}

	@Test
	public void flashAirNetworkListsTheCardThatOpensItsFiles() throws Exception {
		File card = tmp.newFolder("card");
		new File(card, "DCIM").mkdir();
		// Serves the folder as a FlashAir card on port 80.
		FlashAirCard device = new FlashAirCard(card, 80);
		try {
			// Set before startMain, so the screen lists the card under this network name instead
			// of servers.
			shadowOf(wifi).setSSID("flashair_cam");
			startMain();
			TestDevice.open(main, "Toshiba");
			assertEquals("flashair_cam", rows());
			// The card is no server: its row offers nothing to edit or delete.
			ContextMenuBuilder menu = new ContextMenuBuilder(main);
			// Has the screen build the context menu for row 0 into an empty menu; nothing is
			// added.
			screen().onCreateContextMenu(menu, list(), new AdapterView.AdapterContextMenuInfo(null, 0, 0));
			assertEquals(0, menu.size());
			tap("flashair_cam");
			assertTrue(screen() instanceof FlashAirFileListFragment);
			await(() -> list().getCount() == 1);
			// The card's file list shows the one folder made in its root.
			assertEquals("DCIM", ((FlashAirFile) list().getItemAtPosition(0)).getName());
		} finally {
			device.stop();
		}
	}
}
