package com.jaltero.goodplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.jaltero.goodplayerpro.GoodPlayerApplication;

import java.util.ArrayList;
import java.util.Locale;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

/**
 * Device, version and player helpers.
 */
public class DeviceUtils {

	public static boolean isFroyoOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean isGingerbreadOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isIcsOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isJellyBeanOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/** A software navigation bar: ICS or later without a hardware menu key. */
	public static boolean hasNavBar() {
		return isIcsOrLater() && !ViewConfiguration.get(GoodPlayerApplication.getAppContext()).hasPermanentMenuKey();
	}

	/** The combined system bar of Honeycomb to Jelly Bean tablets (devices that are not phones). */
	public static boolean hasCombBar() {
		TelephonyManager tm = (TelephonyManager) GoodPlayerApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		boolean phone = tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return !phone && isHoneycombOrLater() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN;
	}

	/** The player, set up from the preferences the first time; where it can't start, every call fails. */
	public static synchronized LibVLC getLibVlcInstance() throws LibVlcException {
		LibVLC instance = LibVLC.getExistingInstance();
		Context context = GoodPlayerApplication.getAppContext();
		if (instance == null) {
			instance = LibVLC.getInstance();
			applyPreferences(PreferenceManager.getDefaultSharedPreferences(context));
		}
		instance.init(context);
		return instance;
	}

	/** Hands the player settings of the preferences to the player. */
	public static void applyPreferences(SharedPreferences pref) {
		LibVLC instance = LibVLC.getExistingInstance();
		if (instance == null)
			return;
		instance.setIomx(pref.getBoolean("enable_iomx", false));
		instance.setAout(Integer.valueOf(pref.getString("aout", isAudioHwSupported() ? "2" : "0")));
		instance.setChroma(pref.getString("chroma_format", "RV32"));
		instance.setSubtitlesEncoding(pref.getString("subtitles_text_encoding", ""));
		instance.setTimeStretching(pref.getBoolean("enable_time_stretching_audio", false));
		instance.setVout(Integer.valueOf(pref.getString("vout", "0")));
		instance.setFrameSkip(pref.getBoolean("enable_frame_skip", false));
		instance.setDeblocking(pref.getBoolean("enable_deblocking", false));
		instance.setVerboseMode(pref.getBoolean("enable_verbose_mode", false));
		instance.setNetworkCaching(Integer.valueOf(pref.getString("network_caching", "0")));
		instance.setSubtitlesFontSize(Integer.valueOf(pref.getString("subtitles_font_size", "0")));
		instance.setSubtitlesFontColor(Integer.valueOf(pref.getString("subtitles_font_color", "0")));
		instance.setSubtitlesFontStyle(Integer.valueOf(pref.getString("subtitles_font_style", "0")));
	}

	/** [h:]mm:ss, with "-" in front of a negative time. */
	public static String millisToString(long millis) {
		boolean negative = millis < 0;
		millis = Math.abs(millis) / 1000;
		long sec = millis % 60;
		long min = (millis / 60) % 60;
		long hours = millis / 3600;
		String time = hours > 0
				? String.format(Locale.US, "%d:%02d:%02d", hours, min, sec)
				: String.format(Locale.US, "%02d:%02d", min, sec);
		return negative ? "-" + time : time;
	}

	/** A volume in percent, e.g. "250%". */
	public static String formatVolume(int volume) {
		return volume + "%";
	}

	/** A playback rate, e.g. "1.50x". */
	public static String formatSpeed(float rate) {
		return String.format(Locale.US, "%.2fx", rate);
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** The storage roots: the external storage, then the ones SECONDARY_STORAGE names. */
	public static String[] getStoragePaths() {
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(Environment.getExternalStorageDirectory().getPath());
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary != null) {
			for (String path : secondary.split(":"))
				if (path.length() > 0 && !paths.contains(path))
					paths.add(path);
		}
		return paths.toArray(new String[paths.size()]);
	}

	/** A large or extra large screen. */
	public static boolean isTablet() {
		int size = GoodPlayerApplication.getAppContext().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** Density-independent pixels in pixels of this screen, rounded. */
	public static int dpToPx(int dp) {
		return (int) (dp * GoodPlayerApplication.getAppResources().getDisplayMetrics().density + 0.5F);
	}

	/** The headset setting is a two-state preference (ICS or later). */
	public static boolean hasHeadsetSupport() {
		return isIcsOrLater();
	}

	/** The Java AudioTrack output ("2") is there from Gingerbread on. */
	public static boolean isAudioHwSupported() {
		return isGingerbreadOrLater();
	}
}
