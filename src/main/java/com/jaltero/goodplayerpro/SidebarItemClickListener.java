/*
 * Handles taps on sidebar entries. Tapping the entry whose id matches the shown fragment's tag, or
 * tapping when no fragment is shown, just returns to the content. Any other entry clears the
 * fragment back stack, records its id as current and sends message 3 with the entry to the
 * activity's handler.
 */
package com.jaltero.goodplayerpro;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jaltero.goodplayer.gui.SidebarAdapter;

final class SidebarItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {
	final MainActivity activity;
	private final ListView listView;

	SidebarItemClickListener(MainActivity activity, ListView listView) {
		this.activity = activity;
		this.listView = listView;
	}

	/**
	 * 未激活fragment处理
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SidebarAdapter.SidebarEntry entry = (SidebarAdapter.SidebarEntry) listView
				.getItemAtPosition(position);
		Fragment fragment = activity.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_placeholder);
		if (fragment == null || entry.id.equals(fragment.getTag())) {
			activity.menu.showContent();
		} else {
			// A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the new screen starts
			// with an empty back stack.
			activity.getSupportFragmentManager().popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			activity.currentFragmentId = entry.id;
			// The switch goes through the handler's queue, so even with a zero delay it runs only
			// after this click callback returns.
			Message message = activity.handler
					.obtainMessage(3);
			message.obj = entry;
			activity.handler.sendMessageDelayed(message, 0);
		}
	}
}
