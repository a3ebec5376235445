package com.jaltero.goodplayer.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.jaltero.goodplayer.CallbackTask;
import com.jaltero.goodplayerpro.R;

import java.io.File;

/**
 * Dialogs shown by several screens. The file actions run their task once the action is done.
 */
public class Dialogs {

	/** Asks for a new name and renames the file in its folder. */
	public static Dialog createRenameDialog(Context context, String path, final CallbackTask onDone) {
		final File file = new File(path);
		final EditText editText = new EditText(context);
		editText.setText(file.getName());
		return new AlertDialog.Builder(context)
				.setTitle(R.string.rename)
				.setView(editText)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = editText.getText().toString().trim();
						if (name.length() > 0 && file.renameTo(new File(file.getParentFile(), name)) && onDone != null)
							onDone.run();
					}
				})
				.setNegativeButton(android.R.string.cancel, null).create();
	}

	/** Asks before deleting the file. */
	public static Dialog createDeleteDialog(Context context, String path, final CallbackTask onDone) {
		final File file = new File(path);
		return new AlertDialog.Builder(context)
				.setTitle(R.string.delete)
				.setMessage(file.getName())
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (file.delete() && onDone != null)
							onDone.run();
					}
				})
				.setNegativeButton(android.R.string.cancel, null).create();
	}

	/** Asks before deleting the selected files; the task deletes them. */
	public static Dialog createDeleteSelectedDialog(Context context, final CallbackTask onConfirm) {
		return new AlertDialog.Builder(context)
				.setTitle(R.string.delete)
				.setMessage(R.string.delete_selected_confirm)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onConfirm.run();
					}
				})
				.setNegativeButton(android.R.string.cancel, null).create();
	}

	/** Asks before adding the selected files to the downloads; the task adds them. */
	public static Dialog createDownloadDialog(Context context, final CallbackTask onConfirm) {
		return new AlertDialog.Builder(context)
				.setTitle(R.string.download)
				.setMessage(R.string.add_to_download)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onConfirm.run();
					}
				})
				.setNegativeButton(android.R.string.cancel, null).create();
	}

	/** The speed, audio boost and delay controls of the player, in one dialog. */
	public static void showMoreControls(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.video_player_more_controls, null);
		AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOwnerActivity(activity);
		dialog.show();
	}
}
