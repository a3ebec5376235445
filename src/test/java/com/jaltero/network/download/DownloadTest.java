/*
 * Drives the download manager against a real HTTP server on loopback. The server's handler serves
 * byte arrays registered by name, logs the path, Range and Authorization header of each request,
 * and can hold a response midway on a shared latch. Each test registers files, then either queues
 * tasks as the app does or writes task rows straight into the provider. It then polls the
 * singletons until statuses or sizes settle and compares the saved files byte for byte. Screen
 * tests open the Downloads fragment and read, tap and long-press its expandable rows through
 * helpers that turn group and child indexes into views. A last test checks that the SSL socket
 * factory rejects a trusted certificate issued for another host.
 */
package com.jaltero.network.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jaltero.TestDevice;
import com.jaltero.goodplayer.GoodPlayerHelper;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayerpro.MainActivity;
import com.jaltero.goodplayerpro.PlaybackManager;
import com.jaltero.goodplayerpro.R;
import com.jaltero.network.EasySSLProtocolSocketFactory;
import com.jaltero.util.NetworkUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.LibVLC;

/**
 * The download jobs against an HTTP server on loopback. Files named "held..." send their first
 * half, then wait for the gate before the rest; "chunked..." go without a length; "auth..." need
 * user:pass; "whole..." are sent whole whatever the range asks.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One MiB. Held files are 2 * HALF, so a held task stops at exactly HALF bytes until the gate
	 * opens.
	 */
	private static final int HALF = 1024 * 1024;
	/**
	 * Filled by file() before anything is queued, and read by serve() on the server's threads.
	 */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/**
	 * Synchronized because handler threads add entries while the test thread searches them. An
	 * entry reads "name range" plus the Authorization value if one was sent, e.g. "cut.bin
	 * bytes=3000-8000". A request without Range logs "null" in place of the range.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * A single count, so one countDown releases every held response at once. tearDown opens it
	 * too, so a held handler does not wait out its 20 seconds.
	 */
	private final CountDownLatch gate = new CountDownLatch(1);
	private HttpServer server;
	private String base;
	private File downloads;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestDevice.resetSingletons(DownloadManager.class, ServerStore.class, GoodPlayerHelper.class, PlaybackManager.class);
		downloads = new File(TestDevice.sdcard(tmp.newFolder("sdcard")), "Download");
		TestDevice.bindAudioService();

		// Port 0 lets the system pick a free port, which base then reads back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::serve);
		// A cached pool gives each request its own thread, so two held responses can wait on the
		// gate while other files are still served.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		// Releases any held handler before the server stops.
		gate.countDown();
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		// The path without its leading slash is the key into files.
		String name = exchange.getRequestURI().getPath().substring(1);
		String range = exchange.getRequestHeaders().getFirst("Range");
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		requests.add(name + " " + range + (auth != null ? " " + auth : ""));
		byte[] data = files.get(name);
		// An unregistered name gets 404. A name starting with "auth" gets 401 unless its header
		// matches exactly. Length -1 sends the status with no body.
		if (data == null || (name.startsWith("auth") && !"Basic dXNlcjpwYXNz".equals(auth))) {
			exchange.sendResponseHeaders(data == null ? 404 : 401, -1);
			exchange.close();
			return;
		}
		// substring(6) skips "bytes=" and stops at the dash, so "bytes=3000-8000" gives 3000. With
		// no Range, or for a "whole" name, it starts at 0. A "whole" name then answers 200 with
		// all 8000 bytes even when 3000- was asked.
		int from = range == null || name.startsWith("whole") ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
		// A length of 0 makes HttpServer send the body chunked, with no Content-Length. Otherwise
		// the length is the bytes left from the start offset.
		exchange.sendResponseHeaders(from > 0 ? 206 : 200, name.contains("chunked") ? 0 : data.length - from);
		OutputStream out = exchange.getResponseBody();
		try {
			// Holding only applies to a fresh request. A resumed one (from > 0) gets its remainder
			// at once.
			if (name.startsWith("held") && from == 0) {
				out.write(data, 0, HALF);
				// The flush pushes the first half to the client, so it can count HALF bytes while
				// the handler waits.
				out.flush();
				// The wait is bounded, so a test that never opens the gate still lets the handler
				// finish.
				gate.await(20, TimeUnit.SECONDS);
				from = HALF;
			}
			out.write(data, from, data.length - from);
		} catch (IOException | InterruptedException e) {
			// the client has gone
		}
		exchange.close();
	}

	/**
	 * Seeding with the name's hash makes the content repeatable, and the array is returned to
	 * compare with the saved file.
	 */
	private byte[] file(String name, int size) {
		byte[] data = new byte[size];
		new Random(name.hashCode()).nextBytes(data);
		files.put(name, data);
		return data;
	}

	/** Queues the URL as the file-list screens do. */
	private int queue(String url, String name, long size) {
		DownloadTask task = new DownloadTask();
		task.setSourceUrl(url);
		task.setFileName(name);
		task.setDirectory(NetworkUtils.getDownloadDirectory().getAbsolutePath());
		task.setTotalSize(size);
		// The tests expect the returned id to be the existing task's id when the URL is already
		// queued, together with a toast.
		return DownloadManager.getInstance().addTask(task);
	}

	/**
	 * Idles the main looper first, so work the manager posted there runs before polling starts.
	 */
	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		ShadowLooper.idleMainLooper();
		TestDevice.await(10, 10, () -> what, done);
	}

	/**
	 * Looks in pending tasks, then completed ones. It gives null when the id is in neither, e.g.
	 * before a re-queued task is listed.
	 */
	private static DownloadTask task(int id) {
		for (DownloadTask task : DownloadManager.getInstance().getPendingTasks())
			if (task.getTaskId() == id)
				return task;
		for (DownloadTask task : DownloadManager.getInstance().getCompletedTasks())
			if (task.getTaskId() == id)
				return task;
		return null;
	}

	/** Stores a task row as the program left it: that many of its bytes on disk, in that state. */
	private void storedTask(String name, int total, int done, int status) {
		ContentValues row = new ContentValues();
		row.put("url", base + name);
		row.put("filename", name);
		row.put("filefolderpath", downloads.getPath());
		row.put("totalsize", total);
		row.put("downloadsize", done);
		row.put("status", status);
		row.put("tasktype", 0);
		RuntimeEnvironment.getApplication().getContentResolver().insert(DownloadContract.DownloadsTable.CONTENT_URI, row);
	}

	private byte[] read(String name) throws IOException {
		return Files.readAllBytes(new File(downloads, name).toPath());
	}

	/**
	 * Keeps the activity in main, which contextItem and the menu clicks need.
	 */
	private DownloadManagerFragment openScreen() {
		main = TestDevice.startMain().get();
		TestDevice.open(main, "Downloads");
		return (DownloadManagerFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
	}

	private ExpandableListView list(DownloadManagerFragment screen) {
		return TestDevice.layout(screen.listView);
	}

	/** The texts of the screen's rows, e.g. "Downloading(1)|a.bin Waiting|Downloaded(0)". */
	private String rows(DownloadManagerFragment screen) {
		// A row with no tag is a group header TextView. viewType 1 is a downloading row, written
		// as name and status. Any other tagged row is a completed one, written by name.
		ExpandableListView list = list(screen);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			Object holder = list.getChildAt(i).getTag();
			text.append(i > 0 ? "|" : "");
			if (holder == null)
				text.append(((TextView) list.getChildAt(i)).getText());
			else if (((DownloadViewHolder) holder).viewType == 1)
				text.append(((DownloadViewHolder) holder).fileNameText.getText()).append(' ')
						.append(((DownloadViewHolder) holder).statusText.getText());
			else
				text.append(((DownloadViewHolder) holder).completedNameText.getText());
		}
		return text.toString();
	}

	/** Taps a row: a group header (child -1) opens or closes it. */
	private void tap(DownloadManagerFragment screen, int group, int child) {
		ExpandableListView list = list(screen);
		// Packs the group or child position and maps it to a flat list position. Subtracting the
		// first visible position then gives the index among the list's child views.
		int flat = list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
		ShadowLooper.idleMainLooper();
	}

	/** Picks an item of a row's context menu, as the activity hands it to its screens. */
	private void contextItem(DownloadManagerFragment screen, int group, int child, int id) {
		ExpandableListView list = list(screen);
		long packed = ExpandableListView.getPackedPositionForChild(group, child);
		View row = list.getChildAt(list.getFlatListPosition(packed) - list.getFirstVisiblePosition());
		TestDevice.contextItem(main, id, new ExpandableListView.ExpandableListContextMenuInfo(row, packed, 0));
	}

	private static void confirm(boolean deleteFiles) {
		// The dialog's view is the checkbox that decides whether the files are deleted along with
		// the tasks.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) shadowOf(dialog).getView()).setChecked(deleteFiles);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void queueRunsTwoAtOnceAndStreamsEachIntoTheDownloadFolder() throws Exception {
		byte[] one = file("held1.bin", 2 * HALF);
		byte[] two = file("held2.bin", 2 * HALF);
		byte[] three = file("auth-chunked.bin", 300000);
		// Only the first task is given a size up front; the other two pass 0.
		final int first = queue(base + "held1.bin", "one", 2 * HALF);
		final int second = queue(base + "held2.bin", "two.bin", 0);
		// Credentials in the URL's user part must come back as the Authorization header that
		// serve() checks.
		String authUrl = base.replace("http://", "http://user:pass@") + "auth-chunked.bin";
		final int third = queue(authUrl, "three.bin", 0);

		// Both held files stop at HALF, so both must be running at once.
		waitFor("two running", () -> task(first).getDownloadedSize() == HALF && task(second).getDownloadedSize() == HALF);
		assertEquals(2, DownloadManager.getInstance().ongoingTasks.size());
		// A third task stays waiting while two run.
		assertEquals(0, task(third).status);
		// Queuing the same URL again returns the first task's id instead of a new task.
		assertEquals(first, queue(base + "held1.bin", "again", 0));
		ShadowLooper.idleMainLooper();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.download_task_already_exist),
				ShadowToast.getTextOfLatestToast());

		// Opening the gate lets both held files finish, which frees a slot for the third.
		gate.countDown();
		waitFor("all done", () -> DownloadManager.getInstance().getCompletedTasks().size() == 3);
		// The name gets the URL's extension; a second task does not take the same name.
		assertArrayEquals(one, read("one.bin"));
		assertArrayEquals(two, read("two.bin"));
		assertArrayEquals(three, read("three.bin"));
		// The chunked reply carried no length, yet the file must match in full. The request shows
		// a range from 0 and the credentials sent as a header.
		assertTrue(requests.contains("auth-chunked.bin bytes=0- Basic dXNlcjpwYXNz"));
	}

	@Test
	public void screenPausesAndResumesATaskByTapAndPlaysTheFile() throws Exception {
		byte[] data = file("held.mp4", 2 * HALF);
		DownloadManagerFragment screen = openScreen();
		assertEquals(main.getString(R.string.download_manager), main.getSupportActionBar().getTitle().toString());
		final int id = queue(base + "held.mp4", "held.mp4", 0);
		waitFor("first half", () -> task(id).getDownloadedSize() == HALF);
		// Expands the downloading group so its rows are laid out.
		tap(screen, 0, -1);
		assertEquals("Downloading(1)|held.mp4 Downloading|Downloaded(0)", rows(screen));

		final DownloadWorker worker = DownloadManager.getInstance().ongoingTasks.get(0);
		// Tapping a running row pauses it. The gate is then opened, so the worker ends with part
		// of the second half written.
		tap(screen, 0, 0);
		gate.countDown();
		waitFor("paused", () -> worker.getStatus() == android.os.AsyncTask.Status.FINISHED);
		assertEquals("Downloading(1)|held.mp4 Paused|Downloaded(0)", rows(screen));
		long onDisk = new File(downloads, "held.mp4").length();
		// The paused file is longer than the first half but shorter than the whole.
		assertTrue(onDisk > HALF && onDisk < data.length);

		tap(screen, 0, 0);
		waitFor("resumed", () -> task(id).status == 3);
		// Resuming asks for the rest from the size on disk, e.g. bytes=1500000-2097152.
		assertTrue(requests.contains("held.mp4 bytes=" + onDisk + "-" + data.length));
		assertArrayEquals(data, read("held.mp4"));
		tap(screen, 1, -1);
		assertEquals("Downloading(0)|Downloaded(1)|held.mp4", rows(screen));

		// Tapping a completed row plays it, so the current media is the file's path as a LibVLC
		// URI.
		tap(screen, 1, 0);
		assertEquals(LibVLC.PathToURI(new File(downloads, "held.mp4").getPath()),
				PlaybackManager.getInstance().getCurrentMedia().getLocation());
	}

	@Test
	public void screenContextMenusStartPauseDeleteClearAndSort() throws Exception {
		file("a.bin", 1000);
		file("b.bin", 3000);
		file("held1.bin", 2 * HALF);
		file("held2.bin", 2 * HALF);
		file("c.bin", 10);
		DownloadManagerFragment screen = openScreen();
		final int b = queue(base + "b.bin", "b.bin", 0);
		// b and a are finished one after the other, so b completes first.
		waitFor("b done", () -> task(b).status == 3);
		final int a = queue(base + "a.bin", "a.bin", 0);
		waitFor("a done", () -> task(a).status == 3);
		final int held1 = queue(base + "held1.bin", "held1.bin", 0);
		final int held2 = queue(base + "held2.bin", "held2.bin", 0);
		// Both held files occupy the two slots, so c stays waiting.
		waitFor("both running", () -> task(held1).getDownloadedSize() == HALF && task(held2).getDownloadedSize() == HALF);
		final int c = queue(base + "c.bin", "c.bin", 0);
		tap(screen, 0, -1);
		tap(screen, 1, -1);
		assertEquals("Downloading(3)|held1.bin Downloading|held2.bin Downloading|c.bin Waiting|Downloaded(2)|a.bin|b.bin",
				rows(screen));

		// Child 2 of group 0 is c.bin, the waiting task.
		contextItem(screen, 0, 2, R.id.downloading_menu_pause);
		assertEquals(6, task(c).status);
		// The screen redraws its rows every second.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("Downloading(3)|held1.bin Downloading|held2.bin Downloading|c.bin Paused|Downloaded(2)|a.bin|b.bin",
				rows(screen));
		contextItem(screen, 0, 2, R.id.downloading_menu_start);
		assertEquals(0, task(c).status);

		// Name again is descending; size then ascending (c's size is not known yet).
		shadowOf(main).clickMenuItem(R.id.menu_sort_name);
		assertEquals("Downloading(3)|held2.bin Downloading|held1.bin Downloading|c.bin Waiting|Downloaded(2)|b.bin|a.bin",
				rows(screen));
		shadowOf(main).clickMenuItem(R.id.menu_sort_size);
		// Size ascending puts c first with size 0. held1 and held2 have equal sizes and keep the
		// order the name sort left.
		assertEquals("Downloading(3)|c.bin Waiting|held2.bin Downloading|held1.bin Downloading|Downloaded(2)|a.bin|b.bin",
				rows(screen));

		// With size order, child 1 of the completed group is b.bin (3000 bytes). The confirm below
		// deletes its file too.
		contextItem(screen, 1, 1, R.id.downloaded_menu_delete);
		confirm(true);
		assertFalse(new File(downloads, "b.bin").exists());
		contextItem(screen, 0, 0, R.id.downloading_menu_delete);
		// Deleting the waiting c.bin without the box checked leaves its file in place.
		confirm(false);
		assertTrue(new File(downloads, "c.bin").exists());
		assertEquals("Downloading(2)|held2.bin Downloading|held1.bin Downloading|Downloaded(1)|a.bin", rows(screen));

		// Clearing all with the box checked removes every row, the files on disk and the rows in
		// the provider.
		screen.getView().findViewById(R.id.clear_all).performClick();
		confirm(true);
		assertEquals("Downloading(0)|Downloaded(0)", rows(screen));
		assertFalse(new File(downloads, "a.bin").exists());
		assertFalse(new File(downloads, "held1.bin").exists());
		Cursor rows = main.getContentResolver().query(DownloadContract.DownloadsTable.CONTENT_URI, null, null, null, null);
		assertEquals(0, rows.getCount());
		rows.close();
	}

	@Test
	public void tasksComeBackFromTheDatabaseAfterARestart() throws Exception {
		byte[] done = file("done.bin", 5000);
		byte[] cut = file("cut.bin", 8000);
		final int doneId = queue(base + "done.bin", "done.bin", 0);
		waitFor("done", () -> task(doneId).status == 3);
		// A task that was running when the process ended, with its first bytes on disk.
		Files.write(new File(downloads, "cut.bin").toPath(), Arrays.copyOf(cut, 3000));
		// Status 2 with 3000 of 8000 bytes done, next to a file that holds those 3000 bytes.
		storedTask("cut.bin", 8000, 3000, 2);

		// Dropping the manager makes the next getInstance build it again from the provider, as
		// after a restart.
		TestDevice.resetSingletons(DownloadManager.class);
		DownloadManagerFragment screen = openScreen();
		// Opening the screen brings the stored task back and resumes it, so two tasks end up
		// completed.
		waitFor("resumed", () -> DownloadManager.getInstance().getCompletedTasks().size() == 2);
		tap(screen, 1, -1);
		assertEquals("Downloading(0)|Downloaded(2)|cut.bin|done.bin", rows(screen));
		// The resume starts at the stored 3000 bytes rather than at 0.
		assertTrue(requests.contains("cut.bin bytes=3000-8000"));
		assertArrayEquals(cut, read("cut.bin"));
		assertArrayEquals(done, read("done.bin"));

		// Both rows are stored with status 3. Ordering by filename puts cut.bin first.
		Cursor rows = main.getContentResolver().query(DownloadContract.DownloadsTable.CONTENT_URI, null, "status=3",
				null, "filename");
		assertEquals(2, rows.getCount());
		rows.moveToFirst();
		assertEquals("cut.bin", rows.getString(rows.getColumnIndexOrThrow("filename")));
		rows.close();
	}

	@Test
	public void aFinishedDownloadWhoseFileIsGoneIsFetchedAgainUnderItsNewId() throws Exception {
		byte[] data = file("gone.bin", 3000);
		final int first = queue(base + "gone.bin", "gone.bin", 0);
		waitFor("first done", () -> task(first).status == 3);
		// The task stays completed while its file is gone.
		assertTrue(new File(downloads, "gone.bin").delete());
		final int again = queue(base + "gone.bin", "gone.bin", 0);
		// Queuing again gives the id of the provider row now stored for that URL, and the download
		// runs again.
		assertEquals(DownloadTaskDb.findTaskByUrl(base + "gone.bin").getTaskId(), again);
		waitFor("again done", () -> task(again) != null && task(again).status == 3);
		assertArrayEquals(data, read("gone.bin"));
	}

	@Test
	public void aResumeThatTheServerAnswersWithTheWholeFileWritesItFromTheStart() throws Exception {
		byte[] data = file("whole.bin", 8000);
		downloads.mkdirs();
		Files.write(new File(downloads, "whole.bin").toPath(), Arrays.copyOf(data, 3000));
		// A paused task (6) with 3000 bytes on disk, resumed by hand below.
		storedTask("whole.bin", 8000, 3000, 6);
		final int id = DownloadTaskDb.findTaskByUrl(base + "whole.bin").getTaskId();
		DownloadManager.getInstance().resumeTask(id);
		waitFor("done", () -> task(id).status == 3);
		// The request asked for 3000-8000, but the server sent all 8000 bytes with a 200. The file
		// must equal the data, so the write started from byte 0 and did not append.
		assertTrue(requests.contains("whole.bin bytes=3000-8000"));
		assertArrayEquals(data, read("whole.bin"));
	}

	@Test
	public void failedDownloadShowsItsErrorAndTheNextOneStarts() throws Exception {
		file("held.bin", 2 * HALF);
		byte[] next = file("next.bin", 2000);
		DownloadManagerFragment screen = openScreen();
		tap(screen, 0, -1);
		final int held = queue(base + "held.bin", "held.bin", 0);
		final int missing = queue(base + "missing.bin", "missing.bin", 0);
		queue(base + "next.bin", "next.bin", 0);
		// Refresh redraws the rows before any task has started, so all three show Waiting.
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		assertEquals("Downloading(3)|held.bin Waiting|missing.bin Waiting|next.bin Waiting|Downloaded(0)", rows(screen));

		// held.bin sits at the gate and missing.bin gets a 404, so next.bin takes the freed slot
		// and is the only completed task.
		waitFor("next done", () -> DownloadManager.getInstance().getCompletedTasks().size() == 1);
		assertEquals(5, task(missing).status);
		assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		// The failure shows a single toast.
		assertEquals(1, ShadowToast.shownToastCount());
		assertArrayEquals(next, read("next.bin"));
		assertEquals("Downloading(2)|held.bin Downloading|missing.bin Error|Downloaded(1)", rows(screen));

		// The server goes: the running task fails, and so does a retry.
		server.stop(0);
		// Stopping the server cuts the held response, so the running task fails too.
		waitFor("held failed", () -> task(held).status == 5);
		// Tapping the failed row retries it, which fails again with the server gone.
		tap(screen, 0, 1);
		waitFor("retry failed", () -> task(missing).status == 5 && DownloadManager.getInstance().ongoingTasks.isEmpty());
		assertEquals("Downloading(2)|held.bin Error|missing.bin Error|Downloaded(1)", rows(screen));
	}

	/** The platform's own SSL provider, whose default trust store a system property names. */
	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF)
	public void sslSocketsRefuseACertificateThatNamesAnotherHost() throws Exception {
		File store = new File(tmp.getRoot(), "other.p12");
		// Makes a PKCS12 store whose key and certificate name only other.example. keytool must
		// exit with 0 for the test to go on.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "other",
				"-keyalg", "RSA", "-dname", "CN=other.example", "-ext", "SAN=dns:other.example", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(store, "secret".toCharArray()), "secret".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		// Only key managers are given: the server presents the certificate and checks no client.
		context.init(keys.getKeyManagers(), null, null);
		// A backlog of 1 on loopback is enough for the single client below.
		final ServerSocket listener = context.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// Accepts one connection and handshakes, so the client has a peer to talk to. The
		// handshake failing here is expected.
		new Thread(() -> {
			try (Socket peer = listener.accept()) {
				((SSLSocket) peer).startHandshake();
			} catch (IOException e) {
				// the client has refused it
			}
		}).start();
		// The certificate is trusted, as the factory's default trust store holds it.
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		// The factory's socket connects to localhost and handshakes. The certificate is trusted,
		// so a refusal can only come from the host name it carries.
		try (SSLSocket socket = (SSLSocket) new EasySSLProtocolSocketFactory().createSocket("localhost", listener.getLocalPort())) {
			socket.startHandshake();
			fail("a certificate for other.example was taken for localhost");
		} catch (SSLHandshakeException e) {
			// refused: the certificate does not name localhost
		} finally {
			// The properties are cleared whatever happened, so later tests do not inherit this
			// trust store.
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
			listener.close();
		}
	}
}
