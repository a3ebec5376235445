/*
 * Asks the control's listener for a relative seek of +10000 on each click of the forward button;
 * nothing happens without a listener.
 */
package com.jaltero.goodplayer.widget;

import android.view.View;

final class SeekForwardClickListener implements View.OnClickListener {
	final PlayerControlClassic playerControl;

	 SeekForwardClickListener(PlayerControlClassic playerControl) {
	    this.playerControl = playerControl;
	 }

	 @Override
	 public final void onClick(View v) {
		 if (playerControl.listener != null)
			 playerControl.listener.onSeek(10000);
	 }
}
