package com.jaltero.samba;

import com.jaltero.autonetwork.ServerInfo;
import com.jaltero.autonetwork.ServerType;

final class DiscoveryServiceListener implements b.a.e {

	final SambaServerListFragment fragment;

	private final ServerType serverType;

	DiscoveryServiceListener(SambaServerListFragment fragment,
			ServerType serverType) {
		this.fragment = fragment;
		this.serverType = serverType;
	}

	@Override
	public final void a(b.a.c event) {
		ServerInfo smbServer = new ServerInfo();
		smbServer.setType(serverType);
		// Only the first entry of f() is used as the host.
		smbServer.setHost(event.d().f()[0]);
		smbServer.setName(event.d().c());
		smbServer.setPath(String.valueOf(event.d().i()));
		// Passes updateExisting, so entries already listed under the same host take this name and
		// path.
		this.fragment.updateAutoServer(smbServer, true, true);
	}

	@Override
	public final void b(b.a.c event) {
		ServerInfo smbServer = new ServerInfo();
		smbServer.setType(serverType);
		smbServer.setHost(event.d().f()[0]);
		smbServer.setName(event.d().c());
		smbServer.setPath(String.valueOf(event.d().i()));

		// Removal relies on ServerInfo equality with the listed entry.
		this.fragment.updateAutoServer(smbServer, false, true);
	}

	@Override
	public final void c(b.a.c event) {
		if (this.fragment.jmDns != null) {
			// Passes the event's b() and c() back to jmDns.a.
			this.fragment.jmDns.a(event.b(), event.c());
		}
	}
}
