package com.jaltero.autonetwork;

import b.a.c;
import b.a.e;

/**
 * Turns discovery events into ServerInfo entries of the given type and hands them to the fragment.
 */
final class DeviceEventListener implements e {
	DeviceEventListener(final AllSharedServerListFragment fragment, final ServerType serverType) {
		this.fragment = fragment;
		this.serverType = serverType;
	}

	public final void a(c paramDeviceEvent) {
		ServerInfo localServerInfo = new ServerInfo();
		localServerInfo.setType(this.serverType);
		// Only element 0 of the array becomes the host, so an empty array throws here.
		localServerInfo.setHost(paramDeviceEvent.d()
                                                .f()[0]);
		localServerInfo.setName(paramDeviceEvent.d().c());
		localServerInfo.setPath(String.valueOf(paramDeviceEvent.d()
                                                               .i()));
		// a passes true and b passes false as the flag; otherwise the two handlers build identical
		// entries.
		AllSharedServerListFragment.access$1200(this.fragment, localServerInfo, true);
	}

	public final void b(c paramDeviceEvent) {
		ServerInfo localServerInfo = new ServerInfo();
		localServerInfo.setType(this.serverType);
		localServerInfo.setHost(paramDeviceEvent.d()
                                                .f()[0]);
		localServerInfo.setName(paramDeviceEvent.d().c());
		localServerInfo.setPath(String.valueOf(paramDeviceEvent.d()
                                                               .i()));
		AllSharedServerListFragment.access$1200(this.fragment, localServerInfo, false);
	}

	public final void c(c paramDeviceEvent) {
		// A null serviceDiscovery means the event is ignored.
		if (this.fragment.serviceDiscovery != null) {
            this.fragment.serviceDiscovery.a(paramDeviceEvent.b(), paramDeviceEvent.c());
        }
	}

	final AllSharedServerListFragment fragment;
	private final ServerType serverType;
}
