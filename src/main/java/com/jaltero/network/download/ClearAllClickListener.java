/*
 * Shows a confirmation dialog with a delete-file checkbox when its view is clicked. The positive
 * button hands that checkbox to ClearAllConfirmListener, which reads it only after confirmation.
 * The cancel button just closes the dialog.
 */
package com.jaltero.network.download;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.jaltero.goodplayerpro.R;

final class ClearAllClickListener implements View.OnClickListener {
	final DownloadManagerFragment fragment;
	
	ClearAllClickListener(DownloadManagerFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onClick(View view) {
		// A new, unchecked checkbox is built on each click, so one dialog's choice never carries
		// into the next.
		CheckBox deleteFileCheckBox = new CheckBox(fragment.getActivity());
		deleteFileCheckBox.setText(R.string.delete_file);
		new AlertDialog.Builder(fragment.getActivity())
		    .setTitle(R.string.validation)
		    .setMessage(R.string.clear_all_download)
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setView(deleteFileCheckBox)
		    .setPositiveButton(android.R.string.yes, new ClearAllConfirmListener(this, deleteFileCheckBox))
		    .setNegativeButton(android.R.string.cancel,  null)
		    .show();
	}

}
