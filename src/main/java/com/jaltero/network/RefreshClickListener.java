/*
 * A click opens the fragment's server dialog by calling showServerDialog with null and false.
 */
package com.jaltero.network;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {

	final DirectStreamingListFragment fragment;

	RefreshClickListener(DirectStreamingListFragment _fragment) {
		fragment = _fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.showServerDialog(null, false);
	}
}
