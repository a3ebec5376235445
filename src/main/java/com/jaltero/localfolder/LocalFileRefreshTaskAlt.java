package com.jaltero.localfolder;

import com.jaltero.goodplayer.CallbackTask;
import com.jaltero.goodplayer.GoodPlayerHelper;

/**
 * Same steps as LocalFileRefreshTask: reload through GoodPlayerHelper, then refresh the list.
 */
final class LocalFileRefreshTaskAlt extends CallbackTask {

	final LocalFileListFragment fragment;

	LocalFileRefreshTaskAlt(LocalFileListFragment localfilelistfragment) {
		fragment = localfilelistfragment;
	}

	@Override
	public final void execute(Object obj) {
		fragment.getActivity();
		GoodPlayerHelper.getInstance().reload(fragment.getActivity());
		// Must follow reload, or the list shows stale data.
		fragment.refreshListView();
	}

}
