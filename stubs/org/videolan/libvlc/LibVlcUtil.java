package org.videolan.libvlc;

import android.os.Build;

/**
 * Stand-in for org.videolan.libvlc.LibVlcUtil of the native VLC player (not served): keeps the
 * message of the last failed player set-up, and tells whether the device's CPU is one the native
 * library is built for.
 */
public class LibVlcUtil {
	private static String errorMsg = null;

	public static String getErrorMsg() {
		return errorMsg;
	}

	static void setErrorMsg(String msg) {
		errorMsg = msg;
	}

	/** The CPU types (ABIs) the native library is built for. */
	private static final String[] LIBRARY_ABIS = { "armeabi-v7a", "arm64-v8a", "x86", "x86_64" };

	public static boolean hasCompatibleCPU() {
		for (String abi : Build.SUPPORTED_ABIS) {
			for (String libraryAbi : LIBRARY_ABIS) {
				if (libraryAbi.equals(abi))
					return true;
			}
		}
		return false;
	}
}
