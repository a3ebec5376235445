/*
 * Callback that reloads GoodPlayerHelper for the fragment's activity and then rebuilds the
 * fragment's list, so the list is refreshed after the reload.
 */
package com.jaltero.localfolder;

import com.jaltero.goodplayer.CallbackTask;
import com.jaltero.goodplayer.GoodPlayerHelper;

final class LocalFileRefreshTask extends CallbackTask {

	final LocalFileListFragment fragment;

	LocalFileRefreshTask(LocalFileListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void execute(Object obj) {
		GoodPlayerHelper.getInstance().reload(fragment.getActivity());
		fragment.refreshListView();
	}
}
