/*
 * Applies one server's appearance or disappearance to the fragment's Samba, FTP or WebDAV list,
 * then tells the list adapter to redraw. Adding merges the entry with listed ones on the same host
 * before a contains check. That check relies on ServerInfo.equals matching type and name, so a
 * server of the same type and name is not listed twice. Removing drops an entry with the same type
 * and name. Other types change no list but still trigger the redraw.
 */
package com.jaltero.autonetwork;

import android.widget.BaseAdapter;

final class UpdateServerListRunnable implements Runnable {
	UpdateServerListRunnable(final AllSharedServerListFragment fragment,
                             final ServerInfo server,
                             final boolean add,
                             final boolean updateExisting) {
		this.fragment = fragment;
		this.server = server;
		this.add = add;
		this.updateExisting = updateExisting;
	}

	public final void run() {
		ServerType type = this.server.getType();

        switch (type) {
		case SAMBA_SERVER:
			if (this.add) {
                // With updateExisting, the incoming name and path overwrite every stored entry on the
                // same host. Otherwise the stored name and path are copied onto the incoming
                // entry.
                if (this.updateExisting) {
                    for (ServerInfo listed : this.fragment.sambaServers) {
                        if (listed.getHost().equals(this.server.getHost())) {
                            listed.setName(this.server.getName());
                            listed.setPath(this.server.getPath());
                        }
                    }
                }
                else {
                    for (ServerInfo listed : this.fragment.sambaServers) {
                        if (listed.getHost().equals(this.server.getHost())) {
                            this.server.setName(listed.getName());
                            this.server.setPath(listed.getPath());
                        }
                    }
                }
                // Example: listed {host h, name "NAS"} and incoming {host h, name "nas2"} without
                // updateExisting: the incoming name becomes "NAS", contains finds a match and
                // nothing is added. With updateExisting, the listed entry is renamed "nas2" and
                // again matches.
                if (!this.fragment.sambaServers.contains(this.server))
					this.fragment.sambaServers.add(this.server);
				break;
			}
			// remove matches through equals, so an entry carrying only type and name, as built
			// when a service is removed, is enough to drop the listed one.
			this.fragment.sambaServers.remove(this.server);
			break;
		case FTP_SERVER:
			// FTP merging works like Samba's but copies only the name. A listed entry's path is
			// neither overwritten nor copied.
			if (this.add) {
                if (this.updateExisting) {
                    for (ServerInfo listed : this.fragment.ftpServers) {
                        if (listed.getHost().equals(this.server.getHost())) {
                            listed.setName(this.server.getName());
                        }
                    }
                }
                else {
                    for (ServerInfo listed : this.fragment.ftpServers) {
                        if (listed.getHost().equals(this.server.getHost())) {
                            this.server.setName(listed.getName());
                        }
                    }
                }
                if (!this.fragment.ftpServers.contains(this.server))
					this.fragment.ftpServers.add(this.server);
				break;
			}
			this.fragment.ftpServers.remove(this.server);
			break;
        // WebDAV entries skip host matching and ignore updateExisting.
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
		default:
			break;
		}

		((BaseAdapter) this.fragment.getListAdapter()).notifyDataSetChanged();
	}

	final AllSharedServerListFragment fragment;
	private final ServerInfo server;
	private final boolean add;
	private final boolean updateExisting;
}
