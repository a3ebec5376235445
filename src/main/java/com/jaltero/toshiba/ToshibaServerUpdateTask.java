/*
 * Applies one discovered-server change to the fragment's serverInfos list and then tells the list
 * adapter to redraw. For a Samba-type add, it copies name and path between the new server and
 * listed entries with the same host, with replace setting the direction. It then appends the
 * server only if the list does not contain it and its name matches one of three Toshiba patterns.
 * A Samba-type removal drops it, and any other type only triggers the redraw.
 */
package com.jaltero.toshiba;

import android.widget.BaseAdapter;

import com.jaltero.autonetwork.ServerInfo;
import com.jaltero.autonetwork.ServerType;

final class ToshibaServerUpdateTask implements Runnable {
	ToshibaServerUpdateTask(ToshibaServerListFragment fragment, ServerInfo server, boolean add, boolean replace) {
		this.fragment = fragment;
		this.server = server;
		this.add = add;
		this.replace = replace;
	}

	public final void run() {
		ServerType serverType = server.getType();
		// A null type would throw NullPointerException at this switch.
		switch (serverType) {
		// Only Samba entries change the list. Other types only refresh the adapter.
		case SAMBA_SERVER:
			if (add) {
				// With replace true, listed entries with the same host take the new name and path;
				// with replace false, the new server takes a listed entry's name and path, so an
				// existing label survives rediscovery. Every match is visited, so with several
				// matches the last one wins.
				if (replace) {
					int i = 0;
					for (i = 0; i < fragment.serverInfos.size(); i++) {
						ServerInfo listed = fragment.serverInfos.get(i);
						if (listed.getHost().equals(server.getHost())) {
							listed.setName(server.getName());
							listed.setPath(server.getPath());
						}
					}
				} else {
					int i = 0;
					for (i = 0; i < fragment.serverInfos.size(); i++) {
						ServerInfo listed = fragment.serverInfos.get(i);
						if (listed.getHost().equals(server.getHost())) {
							server.setName(listed.getName());
							server.setPath(listed.getPath());
						}
					}

				}
				// The name checks are case-sensitive: "TSB-WADP-01" is added, but "tsb-wadp-01" is
				// not, because it fails the startsWith check and contains neither of the other
				// patterns.
				if (!fragment.serverInfos.contains(server)) {
					// only Toshiba devices are listed
					if (server.getName().contains("Toshiba wssd"))
						fragment.serverInfos.add(server);
					else if (server.getName().contains("tsb-whdd"))
						fragment.serverInfos.add(server);
					else if (server.getName().startsWith("TSB-WADP-"))
						fragment.serverInfos.add(server);
				}
			} else {
				// Removal relies on contains/remove equality, not on the host comparison used
				// above.
				fragment.serverInfos.remove(server);
			}
			break;
		}
		((BaseAdapter) fragment.getListAdapter()).notifyDataSetChanged();
	}

	final ToshibaServerListFragment fragment;
	private final ServerInfo server;
	private final boolean add;
	private final boolean replace;
}
