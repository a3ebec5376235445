package com.jaltero.samba;

/**
 * Discovery job for the Samba list, on the scan thread: mDNS discovery starts anew, then the hosts
 * are probed on the SMB ports.
 */
final class SambaScanTask implements Runnable {
	SambaScanTask(SambaServerListFragment fragment) {
		this.fragment = fragment;
	}

	public final void run() {
		new StopDiscoveryRunnable(fragment).run();
		fragment.startServiceDiscovery();
		// SMB ports: NetBIOS session service and direct SMB
		fragment.scanServers(new int[] { 139, 445 });
	}

	final SambaServerListFragment fragment;
}
