package com.jaltero.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.format.Formatter;

import com.jaltero.goodplayer.GoodPlayerHelper;
import com.jaltero.goodplayer.MediaItem;
import com.jaltero.goodplayerpro.GoodPlayerApplication;

import java.io.File;

import org.videolan.libvlc.LibVLC;

/**
 * Path, file and network helpers shared by the file lists and the downloads.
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

	/** The folder downloads go to, Download on the external storage, made when missing. */
	public static File getDownloadDirectory() {
		File dir = new File(Environment.getExternalStorageDirectory(), "Download");
		dir.mkdirs();
		return dir;
	}

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Free bytes on the volume of the download folder. */
	public static long getAvailableSpace() {
		return getDownloadDirectory().getUsableSpace();
	}

	public static boolean fileExists(String dir, String name) {
		return new File(dir, name).exists();
	}

	public static boolean deleteFile(String dir, String name) {
		return new File(dir, name).delete();
	}

	/** name, or name(1), name(2)... before its extension, the first that the folder does not hold. */
	public static String getUniqueFileName(String dir, String name) {
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		String extension = dot > 0 ? name.substring(dot) : "";
		String unique = name;
		for (int i = 1; fileExists(dir, unique); i++)
			unique = base + "(" + i + ")" + extension;
		return unique;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The device is on a Wi-Fi network. */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/** The device's address on the Wi-Fi network as text, e.g. "192.168.1.5": discovery runs there. */
	public static String getWifiAddress() {
		WifiManager wifi = (WifiManager) GoodPlayerApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
		return Formatter.formatIpAddress(wifi.getConnectionInfo().getIpAddress());
	}

	public static boolean isNetworkAvailable() {
		return isNetworkAvailable(GoodPlayerApplication.getAppContext());
	}
}
