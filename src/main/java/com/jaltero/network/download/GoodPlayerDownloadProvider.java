/*
 * Provides a content provider over the download table of a database opened through
 * DownloadDbHelper in onCreate. URIs on the provider's authority match "downloads" (code 4000) for
 * the whole table or "downloads/#" (code 4001) for one row by id. Insert accepts only the table
 * URI, update only a row URI, and query and delete accept both. Unmatched URIs throw
 * UnsupportedOperationException.
 */
package com.jaltero.network.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.jaltero.util.AppLog;

public class GoodPlayerDownloadProvider extends ContentProvider {
	static final UriMatcher URI_MATCHER;
	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		// 下载列表
		URI_MATCHER.addURI("com.jaltero.network.download.GoodPlayerDownloadProvider", "downloads", 4000);
		// 单个下载
		URI_MATCHER.addURI("com.jaltero.network.download.GoodPlayerDownloadProvider", "downloads/#", 4001);
	}
	/**
	 * Stays null until onCreate runs; every other method uses it without a check.
	 */
	private DownloadDbHelper dbHelper = null;

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		String table = "download";
		int count = 0;

		switch (URI_MATCHER.match(uri)) {
		case 4000:
			// The caller's where clause and arguments are passed through unchanged.
			count = dbHelper.deleteRows(table, where, whereArgs);
			break;
		case 4001:
			long id = ContentUris.parseId(uri);
			// The id comes from the URI's last segment. A value of 0 or less, such as
			// "downloads/0", deletes nothing and returns -1.
			if (id > 0) {
				count = dbHelper.deleteRows(table, "id=?",
						new String[] { String.valueOf(id) });
			} else {
				count = -1;
				AppLog.debug("GoodPlayerDownloadProvider",
						"delete download data error:" + uri);
			}
			break;
		default:
			throw new UnsupportedOperationException("Unknown URI "
					+ uri.toString());
		}

		return count;
	}

	@Override
	public String getType(Uri uri) {
		URI_MATCHER.match(uri);
		return null;
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		String table = null;
		Uri newuri = null;
		
		switch (URI_MATCHER.match(url)) {
		case 4000:
			table = "download";
			int newRowID = dbHelper.insertRow(table, initialValues);
			// A negative row id from the helper means the insert failed, and null is returned.
			if (newRowID < 0) {
				return null;
			}

			// For example, row 12 on the "downloads" URI returns "downloads/12".
			newuri = ContentUris.withAppendedId(url, newRowID);
			break;
		default:
			throw new UnsupportedOperationException("Unknown URI " + url.toString());
		}

		return newuri;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DownloadDbHelper(getContext(), "goodplayer_database_two");
		return true;
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String table = null;

		int match = URI_MATCHER.match(url);
		switch (match) {
		case 4000:
		case 4001:
			table = "download";
			break;
		default:
			throw new UnsupportedOperationException("Unknown URI " + url.toString());
		}

		// Both codes reach this same call with the caller's selection and sort order; the
		// projection is not passed on.
		return dbHelper.queryRows(table, selection, selectionArgs, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		String table = null;
		int count = 0;

		switch (URI_MATCHER.match(uri)) {
		// Only single-row URIs are updated; the table URI falls to the exception below.
		case 4001:
			long id = ContentUris.parseId(uri);
			table = "download";
			if (id > 0) {
				count = dbHelper.updateRows(table, values, "id=?",
						new String[] { String.valueOf(id) });
			} else {
				count = -1;
				AppLog.debug("GoodPlayerDownloadProvider",
						"update download data error:" + uri);
			}
			break;
		default:
			throw new UnsupportedOperationException("Unknown URI " + uri.toString());
		}

		return count;
	}

}
