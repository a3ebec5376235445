/*
 * Runs on a worker thread. A negative result from destroyObject posts a not-supported toast to the
 * UI thread; any other result removes the item from the fragment.
 */
package com.jaltero.network;

final class DeleteFileTask implements Runnable {

	final DeleteConfirmListener listener;
	private final MediaObject item;

	DeleteFileTask(DeleteConfirmListener _listener, MediaObject item) {
		listener = _listener;
		this.item = item;
	}

	@Override
	public final void run() {
		if (listener.fragment.destroyObject(item) < 0) {
			listener.fragment.getActivity().runOnUiThread(new NotSupportedRunnable(this));
		} else {
			listener.fragment.removeItem(item);
		}
	}
}
