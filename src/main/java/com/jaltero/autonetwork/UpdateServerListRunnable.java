package com.jaltero.autonetwork;

import android.widget.BaseAdapter;

/**
 * Applies one add or remove of a ServerInfo to the fragment's per-type list, then notifies the
 * adapter. Adapter changes belong on the UI thread.
 */
final class UpdateServerListRunnable implements Runnable {
	UpdateServerListRunnable(final AllSharedServerListFragment fragment,
                             final ServerInfo server,
                             final boolean add,
                             final boolean updateOnly) {
		this.fragment = fragment;
		this.server = server;
		this.add = add;
		this.updateOnly = updateOnly;
	}

	public final void run() {
		ServerType type = this.server.getType();

        switch (type) {
		case SAMBA_SERVER:
			if (this.add) {
                // With updateOnly, the incoming name and path overwrite every stored entry on the
                // same host. Otherwise the stored name and path are copied onto the incoming
                // entry.
                if (this.updateOnly) {
                    for (ServerInfo localServerInfo2 : this.fragment.sambaServers) {
                        if (localServerInfo2.getHost().equals(this.server.getHost())) {
                            localServerInfo2.setName(this.server.getName());
                            localServerInfo2.setPath(this.server.getPath());
                        }
                    }
                }
                else {
                    for (ServerInfo localServerInfo1 : this.fragment.sambaServers) {
                        if (localServerInfo1.getHost().equals(this.server.getHost())) {
                            this.server.setName(localServerInfo1.getName());
                            this.server.setPath(localServerInfo1.getPath());
                        }
                    }
                }
                // contains uses ServerInfo.equals, which matches on type and name. Because the
                // name was just synced from any same-host entry, that entry is found and no
                // duplicate is added.
                if (!this.fragment.sambaServers.contains(this.server))
					this.fragment.sambaServers.add(this.server);
				break;
			}
			// Removal also goes through equals, so the first entry with the same type and name is
			// removed.
			this.fragment.sambaServers.remove(this.server);
			break;
		case FTP_SERVER:
			if (this.add) {
                // FTP syncs only the name by host; the path is left untouched.
                if (this.updateOnly) {
                    for (ServerInfo localServerInfo4 : this.fragment.ftpServers) {
                        if (localServerInfo4.getHost().equals(this.server.getHost())) {
                            localServerInfo4.setName(this.server.getName());
                        }
                    }
                }
                else {
                    for (ServerInfo localServerInfo3 : this.fragment.ftpServers) {
                        if (localServerInfo3.getHost().equals(this.server.getHost())) {
                            this.server.setName(localServerInfo3.getName());
                        }
                    }
                }
                if (!this.fragment.ftpServers.contains(this.server))
					this.fragment.ftpServers.add(this.server);
				break;
			}
			this.fragment.ftpServers.remove(this.server);
			break;
        // WebDAV entries skip host matching and ignore updateOnly.
        case WEBDAV_SERVER:
            if (add) {
                if (!this.fragment.webDavServers.contains(this.server)) {
                    this.fragment.webDavServers.add(this.server);
                }
            }
            else {
                this.fragment.webDavServers.remove(this.server);
            }
            break;
		// Other types leave every list unchanged, but the adapter is still notified.
		default:
			break;
		}

		((BaseAdapter) this.fragment.getListAdapter()).notifyDataSetChanged();
	}

	final AllSharedServerListFragment fragment;
	private final ServerInfo server;
	private final boolean add;
	private final boolean updateOnly;
}
