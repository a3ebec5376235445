/*
 * Forwards a click on the previous button to the control's listener as a go-previous request, and
 * ignores it while no listener is set.
 */
package com.jaltero.goodplayer.widget;

import android.view.View;

final class GoPreviousClickListener implements View.OnClickListener {
	final PlayerControlClassic playerControl;

	 GoPreviousClickListener(PlayerControlClassic playerControl) {
	    this.playerControl = playerControl;
	 }

	 @Override
	 public final void onClick(View v) {
		 if (playerControl.listener != null)
			 playerControl.listener.onGoPreviousButtonClicked();
	 }
}
