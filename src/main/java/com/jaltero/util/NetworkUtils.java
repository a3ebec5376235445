package com.jaltero.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.jaltero.goodplayer.GoodPlayerHelper;
import com.jaltero.goodplayer.MediaItem;

import java.io.File;

import org.videolan.libvlc.LibVLC;

/**
 * Path and file helpers shared by the file lists.
 */
public class NetworkUtils {

	/** The name joined to the folder with one "/". */
	public static String buildFilePath(String dir, String name) {
		return new File(dir, name).getPath();
	}

	/**
	 * Grabs a frame of the video in the background, scaled to width x height, as the picture of its
	 * library entry, then runs onDone (on that background thread).
	 */
	public static void createThumbnail(final String path, final int width, final int height, final Runnable onDone) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(path);
					Bitmap frame = retriever.getFrameAtTime();
					MediaItem item = GoodPlayerHelper.getInstance().getMedia(LibVLC.PathToURI(path));
					if (frame != null && item != null)
						item.setPicture(BitmapUtils.scaleBitmap(frame, width, height));
				} catch (RuntimeException e) {
					AppLog.error("NetworkUtils", "no thumbnail for " + path + ": " + e);
				} finally {
					try {
						retriever.release();
					} catch (Exception e) {
						// nothing more to free
					}
				}
				if (onDone != null)
					onDone.run();
			}
		}).start();
	}
}
