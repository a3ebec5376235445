package com.jaltero.ftp;

import com.jaltero.autonetwork.ServerInfo;
import com.jaltero.autonetwork.ServerType;

final class ServiceListenerImpl implements b.a.e {
    final FtpServerListFragment fragment;
    private final ServerType serverType;

    ServiceListenerImpl(FtpServerListFragment fragment, ServerType serverType) {
        this.fragment = fragment;
        this.serverType = serverType;
    }

    /**
     * Posts an add with updateFields set to true, so these values replace the name and path of a
     * listed entry with the same host.
     */
    @Override
    public final void a(b.a.c event) {
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setType(serverType);
        // Only the first element of f() is used, so an empty array throws here.
        serverInfo.setHost(event.d().f()[0]);
        serverInfo.setName(event.d().c());
        // The value goes into path because connectToServer later reads the port from path.
        serverInfo.setPath(String.valueOf(event.d().i()));
        fragment.postServerUpdate(serverInfo, true, true);
    }

    @Override
    public final void b(b.a.c event) {
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setType(serverType);
        serverInfo.setHost(event.d().f()[0]);
        serverInfo.setName(event.d().c());
        serverInfo.setPath(String.valueOf(event.d().i()));
        // Removal works only if ServerInfo equality matches the entry already in serverList.
        fragment.postServerUpdate(serverInfo, false, true);
    }

    @Override
    public final void c(b.a.c event) {
        fragment.jmdns.a(event.b(), event.c());
    }
}
