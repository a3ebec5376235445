/*
 * Posts a NotifyAdapterRunnable to the activity's UI thread, because adapter change notices must
 * be made there; run itself can be called from any thread.
 */
package com.jaltero.localfolder;

final class RefreshOnUiRunnable implements Runnable {

	final LocalFileListFragment fragment;

	RefreshOnUiRunnable(LocalFileListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.getActivity().runOnUiThread(new NotifyAdapterRunnable(this));
	}
}
