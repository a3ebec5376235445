/*
 * Forwards a click on the next button to the control's listener as a go-next request, and ignores
 * it while no listener is set.
 */
package com.jaltero.goodplayer.widget;

import android.view.View;

final class GoNextClickListener implements View.OnClickListener {
	final PlayerControlClassic playerControl;
	
	 GoNextClickListener(PlayerControlClassic playerControl) {
	    this.playerControl = playerControl;
	 }
	
	 @Override
	 public final void onClick(View v) {
		 if (playerControl.listener != null)
			 playerControl.listener.onGoNextButtonClicked();
	 }
}
