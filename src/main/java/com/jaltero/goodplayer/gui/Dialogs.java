package com.jaltero.goodplayer.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.jaltero.goodplayerpro.R;

/**
 * Dialogs shown by several screens.
 */
public class Dialogs {

	/** The speed, audio boost and delay controls of the player, in one dialog. */
	public static void showMoreControls(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.video_player_more_controls, null);
		AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOwnerActivity(activity);
		dialog.show();
	}
}
