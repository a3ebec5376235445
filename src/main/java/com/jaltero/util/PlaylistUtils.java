package com.jaltero.util;

import com.jaltero.network.StreamItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;

/**
 * Reads play list files (m3u, pls, cue sheets, plain lists) into StreamItems of name and URL.
 * Entries that are not URLs are paths, relative to the play list's folder, and become file:// MRLs.
 */
public class PlaylistUtils {

	public static boolean isM3u(String path) {
		String p = path.toLowerCase();
		return p.endsWith(".m3u") || p.endsWith(".m3u8");
	}

	public static boolean isPls(String path) {
		return path.toLowerCase().endsWith(".pls");
	}

	public static boolean isCue(String path) {
		return path.toLowerCase().endsWith(".cue");
	}

	/** #EXTINF:seconds,title gives the next entry's name. */
	public static void parseM3u(String path, ArrayList<StreamItem> out) {
		String name = null;
		for (String line : readLines(path)) {
			if (line.startsWith("#EXTINF:")) {
				int comma = line.indexOf(',');
				name = comma >= 0 ? line.substring(comma + 1).trim() : null;
			} else if (!line.startsWith("#")) {
				out.add(newItem(path, line, name));
				name = null;
			}
		}
	}

	/** FileN, TitleN and LengthN (seconds; -1 for streams) lines of a [playlist] section. */
	public static void parsePls(String path, ArrayList<StreamItem> out) {
		ArrayList<String> files = new ArrayList<String>();
		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<Long> lengths = new ArrayList<Long>();
		for (String line : readLines(path)) {
			int eq = line.indexOf('=');
			if (eq < 0)
				continue;
			String key = line.substring(0, eq).trim().toLowerCase();
			String value = line.substring(eq + 1).trim();
			int n;
			try {
				if (key.startsWith("file"))
					n = Integer.parseInt(key.substring(4));
				else if (key.startsWith("title"))
					n = Integer.parseInt(key.substring(5));
				else if (key.startsWith("length"))
					n = Integer.parseInt(key.substring(6));
				else
					continue;
			} catch (NumberFormatException e) {
				continue;
			}
			if (n < 1)
				continue;
			while (files.size() < n) {
				files.add(null);
				titles.add(null);
				lengths.add(0L);
			}
			if (key.startsWith("file"))
				files.set(n - 1, value);
			else if (key.startsWith("title"))
				titles.set(n - 1, value);
			else {
				try {
					lengths.set(n - 1, Long.parseLong(value) * 1000);
				} catch (NumberFormatException e) {
					// No length
				}
			}
		}
		for (int i = 0; i < files.size(); i++) {
			if (files.get(i) == null)
				continue;
			StreamItem item = newItem(path, files.get(i), titles.get(i));
			if (lengths.get(i) > 0)
				item.setLength(lengths.get(i));
			out.add(item);
		}
	}

	/**
	 * One item per TRACK, on the URL of the FILE it is in; its length is the start offset in ms
	 * (INDEX 01 mm:ss:ff, 75 frames a second).
	 */
	public static void parseCue(String path, ArrayList<StreamItem> out) {
		String file = null;
		StreamItem track = null;
		for (String line : readLines(path)) {
			String upper = line.toUpperCase();
			if (upper.startsWith("FILE ")) {
				// FILE "name" TYPE, or FILE name TYPE
				String f = line.substring(5).trim();
				int space = f.lastIndexOf(' ');
				file = f.startsWith("\"") ? unquote(f) : space > 0 ? f.substring(0, space) : f;
				track = null;
			} else if (upper.startsWith("TRACK ") && file != null) {
				track = newItem(path, file, null);
				track.setName(track.getName() + " " + line.substring(6).trim().split("\\s+")[0]);
				out.add(track);
			} else if (upper.startsWith("TITLE ") && track != null) {
				track.setName(unquote(line.substring(6)));
			} else if (upper.startsWith("INDEX 01 ") && track != null) {
				String[] t = line.substring(9).trim().split(":");
				if (t.length == 3) {
					try {
						long ms = (Long.parseLong(t[0]) * 60 + Long.parseLong(t[1])) * 1000 + Long.parseLong(t[2]) * 1000 / 75;
						track.setLength(ms);
					} catch (NumberFormatException e) {
						// Track starts at 0
					}
				}
			}
		}
	}

	/** One entry a line; lines starting with # are comments. */
	public static void parseDefault(String path, ArrayList<StreamItem> out) {
		for (String line : readLines(path)) {
			if (!line.startsWith("#"))
				out.add(newItem(path, line, null));
		}
	}

	private static StreamItem newItem(String playlistPath, String entry, String name) {
		String url = entry;
		if (!entry.contains("://")) {
			File file = new File(entry.replace('\\', '/'));
			if (!file.isAbsolute())
				file = new File(new File(playlistPath).getParentFile(), file.getPath());
			url = LibVLC.PathToURI(file.getPath());
		}
		if (name == null || name.length() == 0)
			name = CommonUtils.getFileName(entry.replace('\\', '/'));
		return new StreamItem(name, url);
	}

	private static String unquote(String s) {
		s = s.trim();
		if (s.startsWith("\"")) {
			int end = s.indexOf('"', 1);
			return end > 0 ? s.substring(1, end) : s.substring(1);
		}
		return s;
	}

	/** The trimmed lines that are not empty; none when the file can't be read. */
	private static ArrayList<String> readLines(String path) {
		ArrayList<String> lines = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.replace("\uFEFF", "").trim();
				if (line.length() > 0)
					lines.add(line);
			}
		} catch (IOException e) {
			AppLog.warn("PlaylistUtils", "Can't read " + path + ": " + e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// Closed
				}
			}
		}
		return lines;
	}
}
