/*
 * Handles the search button of a DirectStreamingListFragment: when its URL field holds non-blank
 * text, that text, trimmed, goes to playDirectUrl; otherwise the click does nothing.
 */
package com.jaltero.network;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {
	final DirectStreamingListFragment fragment;

	SearchClickListener(DirectStreamingListFragment directStreamingListFragment) {
		this.fragment = directStreamingListFragment;
	}

	@Override
	public final void onClick(View view) {
		if (!(fragment.urlInput.getText() == null || fragment.urlInput.getText()
				.toString().trim().length() <= 0)) {
			this.fragment.playDirectUrl(this.fragment.urlInput.getText()
					.toString().trim());
		}

	}
}
