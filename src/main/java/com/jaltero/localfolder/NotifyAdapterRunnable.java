/*
 * Tells the file list's adapter that its data changed, reaching it through the owning
 * RefreshOnUiRunnable's fragment.
 */
package com.jaltero.localfolder;

final class NotifyAdapterRunnable implements Runnable {

	final RefreshOnUiRunnable owner;

	NotifyAdapterRunnable(RefreshOnUiRunnable owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.fragment.adapter.notifyDataSetChanged();
	}

}
