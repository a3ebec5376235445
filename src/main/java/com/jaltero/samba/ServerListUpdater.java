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
		// Only case 2, SAMBA_SERVER, changes the list. UPNP (case 1) and every other type fall
		// through unchanged.
		switch (getServerTypeMap()[type.ordinal()]) {
		case 1:
			break;
		case 2:
			// called in ui thread
			if (add) {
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
				// The duplicate check goes by ServerInfo.equals.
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

	private static int[] serverTypeMap;

	/**
	 * Maps enum ordinals to fixed case numbers, so the switch does not depend on declaration
	 * order. A constant missing at run time is skipped through NoSuchFieldError. The lazy cache is
	 * unsynchronised, so a race only rebuilds an identical array.
	 */
	private static int[] getServerTypeMap() {
		int[] cached = serverTypeMap;
		if (cached != null) {
			return cached;
		} else {
			int[] map = new int[ServerType.values().length];
			try {
				map[ServerType.FLASHAIR_SERVER.ordinal()] = 6;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[ServerType.FTP_SERVER.ordinal()] = 4;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[ServerType.SAMBA_SERVER.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[ServerType.SFTP_SERVER.ordinal()] = 5;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[ServerType.UNKNOWN_SERVER.ordinal()] = 7;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[ServerType.UPNP_SERVER.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[ServerType.WEBDAV_SERVER.ordinal()] = 3;
			} catch (NoSuchFieldError e) {
			}
			serverTypeMap = map;
			return map;
		}
	}
}
