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

	public final void serviceResolved(ServiceEvent paramDeviceEvent) {
		ServerInfo localServerInfo = new ServerInfo();
		localServerInfo.setType(this.serverType);
		// Only element 0 of the array becomes the host (an IPv4 one comes first).
		localServerInfo.setHost(paramDeviceEvent.getInfo()
                                                .getHostAddresses()[0]);
		localServerInfo.setName(paramDeviceEvent.getInfo().getName());
		localServerInfo.setPath(String.valueOf(paramDeviceEvent.getInfo()
                                                               .getPort()));
		// serviceResolved passes true and serviceRemoved false as the flag.
		AllSharedServerListFragment.showDiscoveredServer(this.fragment, localServerInfo, true);
	}

	public final void serviceRemoved(ServiceEvent paramDeviceEvent) {
		ServerInfo localServerInfo = new ServerInfo();
		localServerInfo.setType(this.serverType);
		// A service that is gone has no addresses left: the entry is matched by type and name.
		localServerInfo.setName(paramDeviceEvent.getInfo().getName());
		AllSharedServerListFragment.showDiscoveredServer(this.fragment, localServerInfo, false);
	}

	public final void serviceAdded(ServiceEvent paramDeviceEvent) {
		// A null mdnsService means the event is ignored.
		if (this.fragment.mdnsService != null) {
            this.fragment.mdnsService.requestServiceInfo(paramDeviceEvent.getType(), paramDeviceEvent.getName());
        }
	}

	final AllSharedServerListFragment fragment;
	private final ServerType serverType;
}
