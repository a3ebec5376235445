/*
 * Read-only content provider behind search suggestions. A static UriMatcher maps URI shapes to
 * four codes: getType turns each code into a MIME type, and query runs a ServerStore media search
 * for the suggestion and media-table codes. That search uses the lowercased first selection
 * argument, and each code has its own column set. Item and shortcut URIs match, but query returns
 * null for them, and insert, update and delete always throw.
 */
package com.jaltero.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jaltero.goodplayer.ServerStore;
import com.jaltero.util.AppLog;

import java.util.Locale;

public class SearchSuggestionProvider extends ContentProvider {
	public SearchSuggestionProvider() {
	}

	/**
	 * Log tag passed to the AppLog calls in this class.
	 */
	String tag = "SearchSuggestionProvider";

	/**
	 * The UriMatcher entries are keyed on this authority, so URIs with any other authority give
	 * NO_MATCH.
	 */
	public static String authority = "com.jaltero.search.SearchSuggestionProvider";
    /**
     * Base URI of the media table, which the matcher maps to MEDIA_DIR.
     */
    public static final Uri contentUri = Uri.parse("content://" + authority
            + "/mediatable");

    private static final int MEDIA_DIR = 0;
    private static final int MEDIA_ITEM = 1;
    private static final int SEARCH_SUGGEST = 2;
    private static final int SHORTCUT_REFRESH = 3;

    /**
     * Built once when the class loads; an unmatched URI yields NO_MATCH, which falls into the
     * default branches of getType and query.
     */
    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "mediatable", MEDIA_DIR);
        // # matches only a numeric path segment, so mediatable/42 is MEDIA_ITEM while
        // mediatable/abc matches nothing.
        uriMatcher.addURI(authority, "mediatable/#", MEDIA_ITEM);
        uriMatcher.addURI(authority, "search_suggest_query", SEARCH_SUGGEST);
        // Both forms map to SEARCH_SUGGEST, with or without a trailing segment; query ignores that
        // segment and reads the key from selectionArgs.
        uriMatcher.addURI(authority, "search_suggest_query/*", SEARCH_SUGGEST);
        uriMatcher.addURI(authority, "search_suggest_shortcut", SHORTCUT_REFRESH);
        uriMatcher.addURI(authority, "search_suggest_shortcut/*", SHORTCUT_REFRESH);
    }

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		// Each matched code maps to a MIME type, and the two search codes use SearchManager's
		// constants.
		switch (uriMatcher.match(uri)) {
        case MEDIA_DIR:
            return "vnd.android.cursor.dir/vnd.com.jaltero.mediatable";
        case MEDIA_ITEM:
            return "vnd.android.cursor.item/vnd.com.jaltero.mediatable";
        case SEARCH_SUGGEST:
            return SearchManager.SUGGEST_MIME_TYPE;
        case SHORTCUT_REFRESH:
            return SearchManager.SHORTCUT_MIME_TYPE;
        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean onCreate() {
		AppLog.debug(tag, "onCreate");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] starProjection, String selection,
			String[] selectionArgs, String sortOrder) {

		AppLog.debug(tag, "search query:" + uri);
        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
        case SEARCH_SUGGEST:
            // The key comes from selectionArgs rather than the URI, so a null array is rejected;
            // an empty array would fail at index 0 with ArrayIndexOutOfBoundsException.
            if (selectionArgs == null) {
                throw new IllegalArgumentException(
                		"selectionArgs must be provided for the Uri: " + uri);
            }
            String key = selectionArgs[0];
            AppLog.debug(tag, "query key:" + key);
            // The key is lowercased with the default locale, so "Movie" becomes "movie";
            // ServerStore receives only the lowercased form.
            String lowerKey = key.toLowerCase(Locale.getDefault());
            // SUGGEST_COLUMN_TEXT_1 is the text the search UI shows for a row, and
            // SUGGEST_COLUMN_INTENT_DATA the data placed in the intent when it is picked.
            String[] projection = new String[] {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.TITLE,
                    SearchManager.SUGGEST_COLUMN_TEXT_1,
                    SearchManager.SUGGEST_COLUMN_INTENT_DATA
            };

			cursor = ServerStore.getInstance(getContext()).searchMedia(lowerKey, projection);
            break;

        case MEDIA_DIR:
            if (selectionArgs == null) {
                throw new IllegalArgumentException(
                        "selectionArgs must be provided for the Uri: " + uri);
            }
            // This case reuses the key and lowerKey variables declared in the case above, which
            // share the switch block's scope.
            key = selectionArgs[0];
            lowerKey = key.toLowerCase(Locale.getDefault());
            // Unlike the suggestion projection, this one asks for a "location" column and no
            // suggestion columns.
            String[] dirProjection = new String[] {
                    MediaStore.Video.Media._ID,
                    "location",
                    MediaStore.Video.Media.TITLE
            };
			cursor = ServerStore.getInstance(getContext()).searchMedia(lowerKey, dirProjection);
            break;
        case MEDIA_ITEM:
        // These codes match but are not searched, so query returns a null cursor for them.
        case SHORTCUT_REFRESH:
            break;

        default:
            throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

}
