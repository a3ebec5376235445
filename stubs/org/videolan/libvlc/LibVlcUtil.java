package org.videolan.libvlc;

/**
 * Stand-in for org.videolan.libvlc.LibVlcUtil of the native VLC player (not served): keeps the
 * message of the last failed player set-up.
 */
public class LibVlcUtil {
	private static String errorMsg = null;

	public static String getErrorMsg() {
		return errorMsg;
	}

	static void setErrorMsg(String msg) {
		errorMsg = msg;
	}
}
