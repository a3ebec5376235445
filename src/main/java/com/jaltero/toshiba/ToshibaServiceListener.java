package com.jaltero.toshiba;

import com.jaltero.autonetwork.ServerInfo;
import com.jaltero.autonetwork.ServerType;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

/**
 * Turns device events into ServerInfo entries of the type given at construction.
 */
final class ToshibaServiceListener implements ServiceListener {
	ToshibaServiceListener(ToshibaServerListFragment fragment, ServerType type) {
		this.fragment = fragment;
		this.serverType = type;
	}

	public final void serviceResolved(ServiceEvent event) {
		ServerInfo info = new ServerInfo();
		info.setType(serverType);
		String[] ipAddrs = event.getInfo().getHostAddresses();
		// Only the first reported address is kept.
		info.setHost(ipAddrs[0]);
		info.setName(event.getInfo().getName());
		info.setPath(String.valueOf(event.getInfo().getPort()));
		// Resolved reports the device as added and removed as removed.
		ToshibaServerListFragment.updateFoundServer(fragment, info, true);
	}

	public final void serviceRemoved(ServiceEvent event) {
		ServerInfo info = new ServerInfo();
		info.setType(serverType);
		// A service that is gone has no addresses left: the entry is matched by type and name.
		info.setName(event.getInfo().getName());
		ToshibaServerListFragment.updateFoundServer(fragment, info, false);
	}

	public final void serviceAdded(ServiceEvent event) {
		// Forwarded only while the fragment has a discovery service.
		if (fragment.mdnsService != null)
			fragment.mdnsService.requestServiceInfo(event.getType(), event.getName());
	}

	final ToshibaServerListFragment fragment;
	private final ServerType serverType;
}
