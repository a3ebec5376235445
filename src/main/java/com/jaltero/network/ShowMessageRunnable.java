/*
 * When run, shows the given message as a toast in the fragment's activity, so it must run on the
 * UI thread.
 */
package com.jaltero.network;

import com.jaltero.goodplayer.DeviceUtils;

final class ShowMessageRunnable implements Runnable {

	final SharedServerFileListFragment fragment;

	private final String message;

	ShowMessageRunnable(SharedServerFileListFragment _fragment, String message) {
		this.fragment = _fragment;
		this.message = message;
	}

	@Override
	public final void run() {
		DeviceUtils.showToast(fragment.getActivity(), message);
	}
}
