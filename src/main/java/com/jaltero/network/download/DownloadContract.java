/*
 * Holds the content URIs for the download provider: a root URI on its authority and, under it, the
 * downloads path used for the download table.
 */
package com.jaltero.network.download;

import android.net.Uri;

public final class DownloadContract {
	public static final Uri CONTENT_URI = Uri.parse("content://com.jaltero.network.download.GoodPlayerDownloadProvider");

	public static final class DownloadsTable {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(DownloadContract.CONTENT_URI, "downloads");
	}
}
