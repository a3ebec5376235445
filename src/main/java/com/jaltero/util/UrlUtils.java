package com.jaltero.util;

import android.net.Uri;

/**
 * URL helpers.
 */
public class UrlUtils {

	/** The last segment of the URL's path, decoded, without the query: "http://h/a%20b.mp4?x" gives "a b.mp4". */
	public static String getFileNameFromUrl(String url) {
		return Uri.parse(url).getLastPathSegment();
	}
}
