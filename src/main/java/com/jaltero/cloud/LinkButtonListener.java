/*
 * Handles the link button of a DropBoxCloud. When linked, it unlinks the shared session, clears
 * the saved "prefs" values and switches the fragment to the unlinked state; otherwise it starts
 * OAuth2 authentication, whose result DropBoxCloud.onResume reads later.
 */
package com.jaltero.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.jaltero.goodplayerpro.GoodPlayerApplication;

final class LinkButtonListener implements android.view.View.OnClickListener {

	final DropBoxCloud owner;

	LinkButtonListener(DropBoxCloud cloud) {
		owner = cloud;
	}

	public final void onClick(View v) {
		
		if (owner.linked) {
			// Unlink from Dropbox
			GoodPlayerApplication.mApi.getSession().unlink();

			// Clear our stored keys
			SharedPreferences.Editor editor = owner.getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
			// Removes every value in "prefs", not only the two token keys.
			editor.clear();
			editor.commit();
			
			//Set UI
			owner.setLinked(false);
		} else {
			// Start the remote authentication
			GoodPlayerApplication.mApi.getSession().startOAuth2Authentication(owner.getActivity());
		}
	}
}
