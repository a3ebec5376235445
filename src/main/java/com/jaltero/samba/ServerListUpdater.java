/*
 * Applies one discovery result to the fragment's autoServers list on the UI thread and then tells
 * the list adapter to redraw, whatever the result's type. Added SMB entries are merged by host
 * with existing ones and appended when the list does not already contain them; removed ones are
 * taken out.
 */
package com.jaltero.samba;

import android.widget.BaseAdapter;

import com.jaltero.autonetwork.ServerInfo;
import com.jaltero.autonetwork.ServerType;

final class ServerListUpdater implements Runnable {

	final SambaServerListFragment fragment;

	private final boolean add;

	private final boolean updateExisting;

	private final ServerInfo server;

	ServerListUpdater(SambaServerListFragment fragment, ServerInfo server,
			boolean add, boolean updateExisting) {
		this.fragment = fragment;
		this.server = server;
		this.add = add;
		this.updateExisting = updateExisting;
	}

	@Override
	public final void run() {

		ServerType type = this.server.getType();
		// Only SAMBA_SERVER changes the list. UPNP_SERVER and every other type fall through
		// unchanged.
		switch (type) {
		case UPNP_SERVER:
			break;
		case SAMBA_SERVER:
			// called in ui thread
			if (add) {
				// DiscoveryServiceListener passes true, so its name and path overwrite every entry
				// with the same host. scanServers passes false, so a name and path already known
				// are kept.
				if (updateExisting) {
					for (ServerInfo item : this.fragment.autoServers) {
						if (item.getHost().equals(this.server.getHost())) {
							item.setName(this.server.getName());
							item.setPath(this.server.getPath());
						}
					}
				} else {
					// existing server information overwrite current
					for (ServerInfo item : this.fragment.autoServers) {
						if (item.getHost().equals(this.server.getHost())) {
							this.server.setName(item.getName());
							this.server.setPath(item.getPath());
						}
					}
				}
				// Both contains and remove find entries through ServerInfo.equals.
				if (!this.fragment.autoServers.contains(this.server)) {
					this.fragment.autoServers.add(this.server);
				}
			} else {
				this.fragment.autoServers.remove(this.server);
			}
			break;
		default:
			break;

		}
		((BaseAdapter) this.fragment.getListAdapter()).notifyDataSetChanged();
	}
}
