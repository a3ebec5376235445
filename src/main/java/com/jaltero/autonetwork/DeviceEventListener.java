package com.jaltero.autonetwork;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

/**
 * Turns discovery events into ServerInfo entries of the given type and hands them to the fragment.
 */
final class DeviceEventListener implements ServiceListener {
	DeviceEventListener(final AllSharedServerListFragment fragment, final ServerType serverType) {
		this.fragment = fragment;
		this.serverType = serverType;
	}

	public final void serviceResolved(ServiceEvent event) {
		ServerInfo serverInfo = new ServerInfo();
		serverInfo.setType(this.serverType);
		// Only element 0 of the array becomes the host (an IPv4 one comes first).
		serverInfo.setHost(event.getInfo()
                                                .getHostAddresses()[0]);
		serverInfo.setName(event.getInfo().getName());
		serverInfo.setPath(String.valueOf(event.getInfo()
                                                               .getPort()));
		// serviceResolved passes true and serviceRemoved false as the flag.
		AllSharedServerListFragment.showDiscoveredServer(this.fragment, serverInfo, true);
	}

	public final void serviceRemoved(ServiceEvent event) {
		ServerInfo serverInfo = new ServerInfo();
		serverInfo.setType(this.serverType);
		// A service that is gone has no addresses left: the entry is matched by type and name.
		serverInfo.setName(event.getInfo().getName());
		AllSharedServerListFragment.showDiscoveredServer(this.fragment, serverInfo, false);
	}

	public final void serviceAdded(ServiceEvent event) {
		// A null mdnsService means the event is ignored.
		if (this.fragment.mdnsService != null) {
            this.fragment.mdnsService.requestServiceInfo(event.getType(), event.getName());
        }
	}

	final AllSharedServerListFragment fragment;
	private final ServerType serverType;
}
