package com.jaltero;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.jaltero.goodplayerpro.AudioService;
import com.jaltero.goodplayerpro.MainActivity;
import com.jaltero.goodplayerpro.R;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The steps the tests share: the device they run on, and a user's acts on MainActivity's screens. */
public class TestDevice {

	/** Drops these singletons: an earlier test's hold its application. */
	public static void resetSingletons(Class<?>... singletons) throws Exception {
		for (Class<?> c : singletons) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Makes the folder the mounted external storage. */
	public static File sdcard(File root) {
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return root;
	}

	/** Lets the program bind AudioService, as on a device. */
	public static void bindAudioService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent().setClassName(app, AudioService.class.getName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, AudioService.class),
				Robolectric.buildService(AudioService.class).create().get().onBind(intent));
	}

	/**
	 * Puts the device on Wi-Fi at that address, so scans and mDNS stay on loopback; connected: the
	 * connectivity service also has Wi-Fi connected.
	 */
	public static WifiInfo wifi(String address, boolean connected) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName(address));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		if (connected)
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
					ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
							ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		return wifi;
	}

	/** Starts MainActivity as the launcher does, and runs what it posts. */
	public static ActivityController<MainActivity> startMain() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	/** Taps the side menu's entry with that label. */
	public static void open(MainActivity main, String label) {
		ListView sidebar = (ListView) main.findViewById(R.id.sidebar);
		int entry = 0;
		while (!label.equals(sidebar.getItemAtPosition(entry).toString()))
			entry++;
		shadowOf(sidebar).performItemClick(entry);
		ShadowLooper.idleMainLooper();
	}

	/** Lays the list out on a tall screen, so that its rows have views. */
	public static <T extends ListView> T layout(T list) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		return list;
	}

	/** The list's items as they read, e.g. "Live,a b.mp3". */
	public static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			rows.append(i > 0 ? "," : "").append(list.getItemAtPosition(i));
		return rows.toString();
	}

	/** Picks an item of a row's context menu, as the activity hands it to its screens. */
	public static void contextItem(MainActivity main, int id, ContextMenu.ContextMenuInfo row) {
		main.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menuItem(id, row));
		ShadowLooper.idleMainLooper();
	}

	/** Picks an item of a row's context menu on the screen itself. */
	public static void contextItem(Fragment screen, int id, ContextMenu.ContextMenuInfo row) {
		screen.onContextItemSelected(menuItem(id, row));
		ShadowLooper.idleMainLooper();
	}

	private static MenuItem menuItem(int id, ContextMenu.ContextMenuInfo row) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return row;
			}
		};
	}

	/** Fills the latest dialog's fields (id, text, ...) and presses the button. */
	public static void fill(int button, Object... fields) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < fields.length; i += 2)
			((EditText) dialog.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Runs the UI thread every step ms until the condition holds; past that many seconds, fails with the message. */
	public static void await(int seconds, int step, Supplier<String> message, BooleanSupplier condition)
			throws InterruptedException {
		for (long end = System.currentTimeMillis() + seconds * 1000; !condition.getAsBoolean();) {
			assertTrue(message.get(), System.currentTimeMillis() < end);
			Thread.sleep(step);
			ShadowLooper.idleMainLooper();
		}
	}
}
