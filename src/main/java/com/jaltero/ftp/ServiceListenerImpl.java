package com.jaltero.ftp;

import com.jaltero.autonetwork.ServerInfo;
import com.jaltero.autonetwork.ServerType;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

final class ServiceListenerImpl implements ServiceListener {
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
    public final void serviceResolved(ServiceEvent event) {
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setType(serverType);
        // Only the first address is used (an IPv4 one comes first).
        serverInfo.setHost(event.getInfo().getHostAddresses()[0]);
        serverInfo.setName(event.getInfo().getName());
        // The value goes into path because connectToServer later reads the port from path.
        serverInfo.setPath(String.valueOf(event.getInfo().getPort()));
        fragment.postServerUpdate(serverInfo, true, true);
    }

    @Override
    public final void serviceRemoved(ServiceEvent event) {
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setType(serverType);
        // A service that is gone has no addresses left: the entry is matched by type and name.
        serverInfo.setName(event.getInfo().getName());
        fragment.postServerUpdate(serverInfo, false, true);
    }

    @Override
    public final void serviceAdded(ServiceEvent event) {
        fragment.jmdns.requestServiceInfo(event.getType(), event.getName());
    }
}
