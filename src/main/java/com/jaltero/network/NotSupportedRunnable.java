/*
 * DeleteFileTask posts this to the UI thread to show the not_supported_action toast, because a
 * toast must be shown from the UI thread.
 */
package com.jaltero.network;

import com.jaltero.goodplayer.DeviceUtils;
import com.jaltero.goodplayerpro.R;

final class NotSupportedRunnable implements Runnable {

	final DeleteFileTask task;

	NotSupportedRunnable(DeleteFileTask _task) {
		task = _task;
	}

	@Override
	public final void run() {
		DeviceUtils.showToast(task.listener.fragment.getActivity(), R.string.not_supported_action);
	}
}
