/*
 * Checks PlaylistUtils' M3U, PLS, CUE and plain-list parsers on small files written into a JUnit
 * temporary folder. Each test writes a playlist, checks the format test, parses it into a
 * StreamItem list, then checks names, URLs and lengths. Relative entries are expected as file URIs
 * under the folder, which dirUri() builds.
 */
package com.jaltero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltero.network.StreamItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes text as UTF-8 into a new file in the temporary folder and returns its path; newFile
	 * fails if the name exists already.
	 */
	private String write(String name, String text) throws IOException {
		File f = tmp.newFile(name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f.getPath();
	}

	private String dirUri() {
		return "file://" + tmp.getRoot().getPath() + "/";
	}

	@Test
	public void m3uNamesFromExtinfAndRelativePathsAsFileUris() throws IOException {
		// Covers a byte order mark, an upper-case extension, an EXTINF title, a space in a path, a
		// blank line, an http URL and an absolute path.
		String path = write("a.M3U", "\uFEFF#EXTM3U\n#EXTINF:120,First Song\nsub/one two.mp3\n\n"
				+ "http://127.0.0.1:8080/s.mp3\n/abs/x.ogg\n");
		assertTrue(PlaylistUtils.isM3u(path));
		ArrayList<StreamItem> items = new ArrayList<StreamItem>();
		PlaylistUtils.parseM3u(path, items);

		// The blank line and the "#" lines give no entries, which leaves three.
		assertEquals(3, items.size());
		assertEquals("First Song", items.get(0).getName());
		assertEquals(dirUri() + "sub/one%20two.mp3", items.get(0).getUrl());
		// Without an EXTINF line the name is the URL's last path segment.
		assertEquals("s.mp3", items.get(1).getName());
		assertEquals("http://127.0.0.1:8080/s.mp3", items.get(1).getUrl());
		assertEquals("file:///abs/x.ogg", items.get(2).getUrl());
	}

	@Test
	public void plsEntriesByNumber() throws IOException {
		// File2 comes before File1 here, to show that entries follow their number rather than line
		// order.
		String path = write("b.pls", "[playlist]\nNumberOfEntries=2\nFile2=http://127.0.0.1/radio\nTitle2=Radio\n"
				+ "Length2=-1\nFile1=c.mp3\nLength1=61\nVersion=2\n");
		assertTrue(PlaylistUtils.isPls(path));
		ArrayList<StreamItem> items = new ArrayList<StreamItem>();
		PlaylistUtils.parsePls(path, items);

		assertEquals(2, items.size());
		assertEquals(dirUri() + "c.mp3", items.get(0).getUrl());
		assertEquals("c.mp3", items.get(0).getName());
		// Length1=61 seconds becomes 61000 ms.
		assertEquals(61000, items.get(0).getLength());
		assertEquals("Radio", items.get(1).getName());
		// Length2=-1, a stream of unknown length, becomes 0.
		assertEquals(0, items.get(1).getLength());
	}

	@Test
	public void cueTracksCarryTheirStartOffset() throws IOException {
		String path = write("c.cue", "PERFORMER \"Band\"\nFILE \"album.flac\" WAVE\n  TRACK 01 AUDIO\n"
				+ "    TITLE \"Intro\"\n    INDEX 01 00:00:00\n  TRACK 02 AUDIO\n    TITLE \"Second Song\"\n"
				+ "    INDEX 00 03:10:00\n    INDEX 01 03:12:37\n");
		assertTrue(PlaylistUtils.isCue(path));
		ArrayList<StreamItem> items = new ArrayList<StreamItem>();
		PlaylistUtils.parseCue(path, items);

		assertEquals(2, items.size());
		assertEquals("Intro", items.get(0).getName());
		assertEquals(0, items.get(0).getLength());
		// The INDEX 01 at 03:12:37 counts, not INDEX 00: 3×60000 + 12×1000 + 37×1000/75 (493) =
		// 192493 ms.
		assertEquals("Second Song", items.get(1).getName());
		assertEquals(dirUri() + "album.flac", items.get(1).getUrl());
		// 3:12 and 37 of 75 frames
		assertEquals(192493, items.get(1).getLength());
	}

	@Test
	public void plainListSkipsCommentsAndMissingFileGivesNothing() throws IOException {
		// The "#" line is skipped and the "\r\n" ending must not leak into the URL.
		String path = write("d.txt", "# list\nx.mp3\r\nhttp://127.0.0.1/y\n");
		ArrayList<StreamItem> items = new ArrayList<StreamItem>();
		PlaylistUtils.parseDefault(path, items);
		assertEquals(2, items.size());
		assertEquals(dirUri() + "x.mp3", items.get(0).getUrl());

		items.clear();
		// A playlist that does not exist gives an empty list instead of an exception.
		PlaylistUtils.parseM3u(tmp.getRoot().getPath() + "/none.m3u", items);
		assertEquals(0, items.size());
	}
}
