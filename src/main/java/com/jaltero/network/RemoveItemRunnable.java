/*
 * Removes the item from the fragment's folders list or files list, chosen by isContainer, and from
 * the adapter, then redraws the list. It must run on the UI thread because it changes the adapter.
 */
package com.jaltero.network;

final class RemoveItemRunnable implements Runnable {

	final SharedServerFileListFragment fragment;

	private final MediaObject item;

	RemoveItemRunnable(SharedServerFileListFragment _fragment, MediaObject item) {
		this.fragment = _fragment;
		this.item = item;
	}

	@Override
	public final void run() {
		if (item.isContainer()) {
			fragment.folders.remove(item);
		} else {
			fragment.files.remove(item);
		}
		fragment.adapter.remove(item);
		fragment.adapter.notifyDataSetChanged();
	}
}
