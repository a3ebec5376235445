package com.jaltero.goodplayer.gui.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.jaltero.goodplayer.MediaItem;

import java.io.File;

/**
 * Finds the cover art of a media: its own picture, or a cover image in the folder of a local file.
 */
public class CoverArtProvider {
	private static final String[] COVER_NAMES = { "cover.jpg", "folder.jpg", "albumart.jpg", "cover.png", "folder.png" };

	/** The cover scaled to the given width, or null when there is none. */
	public static Bitmap getCover(Context context, MediaItem item, int width) {
		Bitmap cover = item.getPicture();
		String location = item.getLocation();
		if (cover == null && location != null && location.startsWith("file://")) {
			File folder = new File(Uri.decode(location.substring(7))).getParentFile();
			for (int i = 0; folder != null && cover == null && i < COVER_NAMES.length; i++) {
				File file = new File(folder, COVER_NAMES[i]);
				if (file.isFile())
					cover = BitmapFactory.decodeFile(file.getPath());
			}
		}
		if (cover == null || cover.getWidth() <= 0)
			return null;
		int height = cover.getHeight() * width / cover.getWidth();
		return Bitmap.createScaledBitmap(cover, width, Math.max(1, height), true);
	}
}
