package com.jaltero.toshiba;

import com.jaltero.autonetwork.ServerInfo;
import com.jaltero.autonetwork.ServerType;

/**
 * Turns device events into ServerInfo entries of the type given at construction.
 */
final class ToshibaDeviceListener implements b.a.e {
	ToshibaDeviceListener(ToshibaServerListFragment fragment, ServerType type) {
		this.fragment = fragment;
		this.server = type;
	}

	public final void a(b.a.c event) {
		ServerInfo info = new ServerInfo();
		info.setServerType(server);
		String[] ipAddrs = event.d().f();
		// Only the first reported address is kept.
		info.setAddress(ipAddrs[0]);
		info.setName(event.d().c());
		info.setPath(String.valueOf(event.d().i()));
		// "a" reports the device as added and "b" as removed.
		fragment.updateServer(info, true);
	}

	public final void b(b.a.c event) {
		ServerInfo info = new ServerInfo();
		info.setServerType(server);
		String[] ipAddrs = event.d().f();
		info.setAddress(ipAddrs[0]);
		info.setName(event.d().c());
		info.setPath(String.valueOf(event.d().i()));
		fragment.updateServer(info, false);
	}

	public final void c(b.a.c event) {
		// Forwarded only while the fragment has a listener set.
		if (fragment.listener != null)
			fragment.listener.a(event.b(), event.c());
	}

	final ToshibaServerListFragment fragment;
	private final ServerType server;
}
