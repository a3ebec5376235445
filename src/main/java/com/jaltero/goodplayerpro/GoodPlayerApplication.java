package com.jaltero.goodplayerpro;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

/**
 * Keeps the application context for the classes that have none of their own.
 */
public class GoodPlayerApplication extends Application {
	private static GoodPlayerApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Context getAppContext() {
		return instance;
	}

	public static Resources getAppResources() {
		return instance.getResources();
	}
}
