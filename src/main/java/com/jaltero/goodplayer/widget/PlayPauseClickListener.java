/*
 * Passes a click on the play button straight to the control's listener as onPlayPause; the click
 * is ignored while no listener is set.
 */
package com.jaltero.goodplayer.widget;

import android.view.View;

final class PlayPauseClickListener implements View.OnClickListener {
	final PlayerControlClassic playerControl;

	 PlayPauseClickListener(PlayerControlClassic playerControl) {
	    this.playerControl = playerControl;
	 }

	 @Override
	 public final void onClick(View v) {
		 if (playerControl.listener != null)
			 playerControl.listener.onPlayPause();
	 }
}
