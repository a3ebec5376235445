/*
 * Plays the URL typed into the fragment's urlInput when the keyboard's Go action fires. It returns
 * true only when a non-blank URL was played, which marks the event as consumed. Other actions and
 * blank input return false, so default handling goes on.
 */
package com.jaltero.network;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {

	final DirectStreamingListFragment fragment;

	SearchEditorActionListener(DirectStreamingListFragment _fragment) {
		fragment = _fragment;
	}

	@Override
	public final boolean onEditorAction(TextView v, int action, KeyEvent event) {
		boolean handled = false;
		if (action == EditorInfo.IME_ACTION_GO) {
			if (fragment.urlInput.getText() != null
					&& fragment.urlInput.getText().toString().trim().length() > 0) {
				fragment.playDirectUrl(fragment.urlInput.getText().toString().trim());
				handled = true;
			}
		}
		return handled;
	}
}
