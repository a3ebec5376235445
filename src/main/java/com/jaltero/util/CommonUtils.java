package com.jaltero.util;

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
}
