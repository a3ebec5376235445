package com.jaltero.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltero.android.ui.ThumbnailDrawable;
import com.jaltero.goodplayerpro.MainActivity;
import com.jaltero.goodplayerpro.R;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The UPnP device list, from MainActivity's side menu, against a media server the test hosts on
 * loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class UPnPDeviceListTest {
	private UPnPMediaServer server;
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName(UPnPMediaServer.ADDRESS));
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setConnectionInfo(wifi);
		server = new UPnPMediaServer("Test Media Server").start();
	}

	@After
	public void tearDown() {
		server.stop();
		controller.destroy();
	}

	private static ListView laidOut(ListView list) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		return list;
	}

	/** Runs the UI thread until the condition holds, for 20 s at most. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean();) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void serverIsListedWithItsIconUntilItGoes() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ListView sidebar = (ListView) main.findViewById(R.id.sidebar);
		int entry = 0;
		while (!"UPnP".equals(sidebar.getItemAtPosition(entry).toString()))
			entry++;
		shadowOf(sidebar).performItemClick(entry);
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder)
				.getView().findViewById(android.R.id.list);

		await(() -> laidOut(list).getChildCount() == 1);
		View row = list.getChildAt(0);
		assertEquals("Test Media Server", ((TextView) row.findViewById(R.id.list_file_title)).getText().toString());
		await(() -> row.findViewById(R.id.list_file_thumbnail).getBackground() instanceof ThumbnailDrawable);

		server.stop();
		await(() -> laidOut(list).getCount() == 0);
	}
}
