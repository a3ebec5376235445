package com.jaltero.goodplayer;

import java.util.HashMap;

/**
 * The media library in memory, by location.
 */
public class GoodPlayerHelper {
	private static GoodPlayerHelper instance;

	final HashMap<String, MediaItem> mediaItems = new HashMap<String, MediaItem>();

	public static synchronized GoodPlayerHelper getInstance() {
		if (instance == null)
			instance = new GoodPlayerHelper();
		return instance;
	}

	/** null when the location is not in the library. */
	public MediaItem getMedia(String location) {
		synchronized (mediaItems) {
			return mediaItems.get(location);
		}
	}
}
