package com.jaltero.goodplayer;

import android.content.Context;

import com.jaltero.util.CommonUtils;
import com.jaltero.util.MediaFileFilter;

import java.io.File;
import java.util.HashMap;

import org.videolan.libvlc.LibVLC;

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

	/**
	 * Reads the media folders in the background and puts every media file found into the library
	 * (ServerStore keeps it, with what was stored of it before).
	 */
	public void scanMedia(Context context) {
		final ServerStore store = ServerStore.getInstance(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (File folder : store.getMediaFolders())
					scanFolder(store, folder);
			}
		}, "MediaScan").start();
	}

	void scanFolder(ServerStore store, File folder) {
		File[] files = folder.listFiles(new MediaFileFilter());
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory()) {
				scanFolder(store, file);
			} else if (!CommonUtils.isPlaylistFile(file.getName())) {
				String location = LibVLC.PathToURI(file.getAbsolutePath());
				MediaItem item = store.getMedia(location);
				if (item == null) {
					item = new MediaItem(location, false);
					store.addMedia(item);
				}
				synchronized (mediaItems) {
					if (!mediaItems.containsKey(location))
						mediaItems.put(location, item);
				}
			}
		}
	}

	/** A download has ended: its file joins the library when it lies in a media folder. */
	public void onDownloadCompleted(Context context) {
		scanMedia(context);
	}

	/** Forgets the library in memory (after files were renamed or deleted) and reads it again. */
	public void reload(Context context) {
		synchronized (mediaItems) {
			mediaItems.clear();
		}
		scanMedia(context);
	}
}
