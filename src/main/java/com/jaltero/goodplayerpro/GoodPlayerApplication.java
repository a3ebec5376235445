package com.jaltero.goodplayerpro;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Keeps the application context for the classes that have none of their own, and sets up the
 * image loader that the lists load their thumbnails with.
 */
public class GoodPlayerApplication extends Application {
	private static GoodPlayerApplication instance;
	/** The Dropbox API of the last Dropbox screen made, which its downloads go through too. */
	public static DropboxAPI<AndroidAuthSession> mApi;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static Context getAppContext() {
		return instance;
	}

	public static Resources getAppResources() {
		return instance.getResources();
	}
}
