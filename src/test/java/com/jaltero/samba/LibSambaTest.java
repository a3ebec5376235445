/*
 * Exercises LibSamba's listing and reading calls against a real Samba server that is started once
 * for the class in a temporary folder. startServer lays out the share: a "My Music" folder with a
 * subfolder, an mp3 and a text file, plus a 200000-byte movie of seeded random bytes at the top.
 * One test lists the share, then opens the folder by the id that listing returned, and checks
 * escaped URLs, sizes and a failed login. The other test seeks into the movie and reads it in
 * chunks, comparing the bytes it gets with what was written.
 */
package com.jaltero.samba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jaltero.network.MediaObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * LibSamba on jcifs against the test Samba server: a folder's listing as the file list screen reads
 * it, and a file read as a download reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class LibSambaTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The login sits in the URL's user part, so each call built from MEDIA signs in as the test
	 * user. The trailing slash lets file names be appended directly.
	 */
	private static final String MEDIA = "smb://" + SambaServer.USER + ":" + SambaServer.PASSWORD + "@127.0.0.1/media/";
	private static SambaServer server;
	/**
	 * startServer fills this from Random(1), so the read test has the exact bytes to compare
	 * against.
	 */
	private static byte[] movie = new byte[200000];

	@BeforeClass
	public static void startServer() throws Exception {
		server = new SambaServer(tmp.getRoot());
		new File(server.share, "My Music/Live").mkdirs();
		Files.write(new File(server.share, "My Music/a b.mp3").toPath(), new byte[1234]);
		Files.write(new File(server.share, "My Music/notes.txt").toPath(), new byte[10]);
		// Random bytes rather than zeros make a read from the wrong offset fail the comparison.
		new Random(1).nextBytes(movie);
		Files.write(new File(server.share, "movie.mkv").toPath(), movie);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/**
	 * Joins titles with commas in list order, e.g. "a b.mp3,notes.txt"; an empty list gives "".
	 */
	private static String titles(ArrayList<MediaObject> items) {
		StringBuilder titles = new StringBuilder();
		for (MediaObject item : items)
			titles.append(titles.length() > 0 ? "," : "").append(item.getTitle());
		return titles.toString();
	}

	@Test
	public void listsFoldersAndPlayableFiles() {
		LibSamba samba = LibSamba.getInstance();
		ArrayList<MediaObject> folders = new ArrayList<MediaObject>();
		ArrayList<MediaObject> files = new ArrayList<MediaObject>();
		assertEquals(0, samba.getPlayableContentList(MEDIA, folders, files));
		assertEquals("My Music", titles(folders));
		// The id is MEDIA plus the folder name with its space escaped as %20, ending in a slash.
		assertEquals(MEDIA + "My%20Music/", folders.get(0).getId());
		assertEquals(true, folders.get(0).isContainer());
		assertEquals("movie.mkv", titles(files));
		assertEquals(200000, files.get(0).getLength());

		// A folder opens by its id, as the file list screen opens it.
		String music = folders.get(0).getId();
		folders.clear();
		files.clear();
		// Unlike the playable listing above, getContentList is expected to list notes.txt too.
		assertEquals(0, samba.getContentList(music, folders, files));
		assertEquals("Live", titles(folders));
		assertEquals("a b.mp3,notes.txt", titles(files));
		assertEquals(music + "a%20b.mp3", files.get(0).getUrl());
		assertEquals(1234, samba.getFileSize(files.get(0).getUrl()));

		// A wrong password is reported as -1, not thrown.
		assertEquals(-1, samba.getContentList("smb://" + SambaServer.USER + ":wrong@127.0.0.1/media/", folders, files));
	}

	@Test
	public void readsAFileFromAnOffset() {
		LibSamba samba = LibSamba.getInstance();
		String url = MEDIA + "movie.mkv";
		assertEquals(0, samba.openDir(MEDIA));
		assertEquals(movie.length, samba.getFileSize(url));
		int fd = samba.openFile(url);
		// seek returns the new offset.
		assertEquals(1000, samba.seek(fd, 1000));
		byte[] read = new byte[movie.length - 1000];
		byte[] buffer = new byte[8192];
		int total = 0;
		// Copies each chunk at the running total until read returns 0 or less. If every read fills
		// the buffer, 199000 bytes take 24 reads of 8192 and one of 2392.
		for (int length; (length = samba.read(fd, buffer, buffer.length)) > 0; total += length)
			System.arraycopy(buffer, 0, read, total, length);
		assertEquals(read.length, total);
		assertArrayEquals(Arrays.copyOfRange(movie, 1000, movie.length), read);
		// A missing file opens as -1.
		assertEquals(-1, samba.openFile(MEDIA + "none.mkv"));
	}
}
