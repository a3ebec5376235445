package com.jaltero.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;

/**
 * Small string and file helpers.
 */
public class CommonUtils {

	/** The last part of a path or URL ("/a/b.mp3" gives "b.mp3"). */
	public static String getFileName(String path) {
		if (path == null)
			return null;
		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** The last folder of a path, with or without a trailing "/". */
	public static String getFolderName(String path) {
		return getFileName(path);
	}

	/** A size in bytes as text, e.g. "1.5 MB". */
	public static String formatFileSize(long bytes) {
		if (bytes < 1024)
			return bytes + " B";
		String[] units = { "KB", "MB", "GB", "TB" };
		double size = bytes;
		int unit = -1;
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", size, units[unit]);
	}

	/** A playlist file: m3u, pls or cue. */
	public static boolean isPlaylistFile(String name) {
		return PlaylistUtils.isM3u(name) || PlaylistUtils.isPls(name) || PlaylistUtils.isCue(name);
	}

	/** Writes the text to the file (UTF-8), replacing what it held. */
	public static void writeToFile(String path, String text) {
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
			try {
				writer.write(text);
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			AppLog.error("CommonUtils", "cannot write " + path + ": " + e);
		}
	}
}
