/*
 * On a dialog button click, deletes the fragment's selected task through its taskManager, passing
 * the checkbox state as the delete-file flag.
 */
package com.jaltero.network.download;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class DeleteTaskClickListener implements DialogInterface.OnClickListener {
	final DownloadManagerFragment fragment;
	private final CheckBox checkBox;
	
	DeleteTaskClickListener(DownloadManagerFragment fragment, CheckBox checkBox) {
		this.fragment = fragment;
		this.checkBox = checkBox;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// selectedTask is read at click time, so it must be set before the button is pressed.
		fragment.taskManager.deleteTask(fragment.selectedTask.getTaskId(), checkBox.isChecked());
	}

}
