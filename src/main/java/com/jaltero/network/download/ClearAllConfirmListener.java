/*
 * Runs when the clear-all dialog is confirmed: it reads the checkbox at that moment and asks the
 * fragment's taskManager to delete all tasks, with or without their files.
 */
package com.jaltero.network.download;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class ClearAllConfirmListener implements DialogInterface.OnClickListener {
	private final CheckBox deleteFileCheckBox;
	final ClearAllClickListener parent;
	
	ClearAllConfirmListener(ClearAllClickListener parent, CheckBox checkBox) {
		this.parent = parent;
		this.deleteFileCheckBox = checkBox;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The checked state is passed unchanged as the deleteFiles flag.
		if(deleteFileCheckBox.isChecked()) {
			parent.fragment.taskManager.deleteAllTasks(true);
		} else {
			parent.fragment.taskManager.deleteAllTasks(false);
		}
	}

}
