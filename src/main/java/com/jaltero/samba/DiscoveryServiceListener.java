package com.jaltero.samba;

import com.jaltero.autonetwork.ServerInfo;
import com.jaltero.autonetwork.ServerType;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

final class DiscoveryServiceListener implements ServiceListener {

	final SambaServerListFragment fragment;

	private final ServerType serverType;

	DiscoveryServiceListener(SambaServerListFragment fragment,
			ServerType serverType) {
		this.fragment = fragment;
		this.serverType = serverType;
	}

	@Override
	public final void serviceResolved(ServiceEvent event) {
		ServerInfo smbServer = new ServerInfo();
		smbServer.setType(serverType);
		// Only the first address is used as the host.
		smbServer.setHost(event.getInfo().getHostAddresses()[0]);
		smbServer.setName(event.getInfo().getName());
		smbServer.setPath(String.valueOf(event.getInfo().getPort()));
		// Passes updateExisting, so entries already listed under the same host take this name and
		// path.
		this.fragment.updateAutoServer(smbServer, true, true);
	}

	@Override
	public final void serviceRemoved(ServiceEvent event) {
		ServerInfo smbServer = new ServerInfo();
		smbServer.setType(serverType);
		// A service that is gone has no addresses left: the entry is matched by type and name.
		smbServer.setName(event.getInfo().getName());

		// Removal relies on ServerInfo equality with the listed entry.
		this.fragment.updateAutoServer(smbServer, false, true);
	}

	@Override
	public final void serviceAdded(ServiceEvent event) {
		if (this.fragment.jmDns != null) {
			// Asks for the service's address and port, which come to serviceResolved.
			this.fragment.jmDns.requestServiceInfo(event.getType(), event.getName());
		}
	}
}
