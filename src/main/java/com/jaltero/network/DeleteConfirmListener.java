package com.jaltero.network;

import android.content.DialogInterface;

/**
 * Confirming a delete starts a new thread that runs DeleteFileTask for the item, so destroyObject
 * is called off the UI thread.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {

	final SharedServerFileListFragment fragment;
	private final MediaObject item;

	DeleteConfirmListener(SharedServerFileListFragment _fragment, MediaObject item) {
		fragment = _fragment;
		this.item = item;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		(new Thread(new DeleteFileTask(this, item))).start();
	}
}
