package com.jaltero.util;

import com.jaltero.goodplayerpro.GoodPlayerApplication;
import com.jaltero.network.StreamItem;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Small string and file helpers.
 */
public class CommonUtils {

	/** The last part of a path or URL ("/a/b.mp3" gives "b.mp3"), with or without a trailing "/". */
	public static String getFileName(String path) {
		if (path == null)
			return null;
		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** The scheme a server URL typed without one gets, and the other one it may have. */
	public static final String defaultScheme = "http";
	public static final String alternateScheme = "https";

	/** The URL names its scheme, as in "http://host/". */
	public static boolean hasScheme(String url) {
		return url.contains("://");
	}

	/** The URL's scheme is the default one, in any case ("HTTP://host/"). */
	public static boolean startsWithDefaultScheme(String url) {
		return url.regionMatches(true, 0, defaultScheme + "://", 0, defaultScheme.length() + 3);
	}

	/** The URL's scheme is the other one, in any case ("Https://host/"). */
	public static boolean startsWithAlternateScheme(String url) {
		return url.regionMatches(true, 0, alternateScheme + "://", 0, alternateScheme.length() + 3);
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

	/** A speed in bytes per second as text, e.g. "1.5 MB/s". */
	public static String formatSpeed(float bytesPerSecond) {
		return formatFileSize((long) bytesPerSecond) + "/s";
	}

	/** The last part of the path or URL has an extension, e.g. "a.mp4". */
	public static boolean hasFileExtension(String path) {
		return getFileName(path).lastIndexOf('.') > 0;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** A playlist file: m3u, pls or cue. */
	public static boolean isPlaylistFile(String name) {
		return PlaylistUtils.isM3u(name) || PlaylistUtils.isPls(name) || PlaylistUtils.isCue(name);
	}

	/** A file the player can open (media or playlist), judged by the extension of its name or URL. */
	public static boolean isPlayableFile(String name) {
		int dot = name.lastIndexOf('.');
		return dot >= 0 && MediaFileFilter.EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.ENGLISH));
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

	/** The app's playlist file of that name, in its files folder. */
	public static String getPlaylistPath(String name) {
		return NetworkUtils.buildFilePath(GoodPlayerApplication.getAppContext().getFilesDir().getAbsolutePath(), name);
	}

	/** Writes the playlist text to the app's playlist file of that name. */
	public static void writePlaylist(String name, String text) {
		writeToFile(getPlaylistPath(name), text);
	}

	/** The text with the characters a file name can't hold replaced by "_", e.g. "a/b:c" gives "a_b_c". */
	public static String toFileName(String s) {
		return s.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	/** A download source that can't be fetched: an entry without URL. */
	public static boolean shouldSkipDownload(String url) {
		return isEmpty(url);
	}

	private static final String[] AUDIO_EXTENSIONS = { ".mp3", ".ogg", ".oga", ".opus", ".flac", ".wav", ".wma",
			".aac", ".m4a", ".ape", ".mka", ".amr", ".ac3", ".mpc", ".wv", ".mid", ".midi" };

	/** A delay given in µs (libVLC's unit), shown in ms with its sign, e.g. "+100 ms". */
	public static String formatDelay(long delay) {
		return String.format(Locale.US, "%+d ms", delay / 1000);
	}

	/** An audio file, judged by the extension of its location. */
	public static boolean isAudio(String location) {
		String p = location.toLowerCase(Locale.US);
		for (String ext : AUDIO_EXTENSIONS) {
			if (p.endsWith(ext))
				return true;
		}
		return false;
	}

	/** A DVD: a disc image, a VIDEO_TS folder or a dvd:// MRL. */
	public static boolean isDvd(String location) {
		String p = location.toLowerCase(Locale.US);
		return p.startsWith("dvd://") || p.endsWith(".iso") || p.contains("video_ts");
	}

	/** A local play list file (m3u, pls), whose entries are most often stream URLs. */
	public static boolean isNetworkPlaylist(String location) {
		return (location.startsWith("file://") || location.startsWith("/"))
				&& (PlaylistUtils.isM3u(location) || PlaylistUtils.isPls(location));
	}

	/** Reads the play list file at path into name and URL items, by its kind. */
	public static void parsePlaylist(String path, ArrayList<StreamItem> out) {
		if (PlaylistUtils.isM3u(path))
			PlaylistUtils.parseM3u(path, out);
		else if (PlaylistUtils.isPls(path))
			PlaylistUtils.parsePls(path, out);
		else if (PlaylistUtils.isCue(path))
			PlaylistUtils.parseCue(path, out);
		else
			PlaylistUtils.parseDefault(path, out);
	}
}
