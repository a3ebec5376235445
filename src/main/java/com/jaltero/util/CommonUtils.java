package com.jaltero.util;

import com.jaltero.network.StreamItem;

import java.util.ArrayList;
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
