package com.jaltero.toshiba;

/**
 * Discovery job for the Toshiba list, on the scan thread: mDNS discovery starts anew, then the hosts
 * are probed on the SMB ports, one after another inside a single run() call.
 */
final class ToshibaScanTask implements Runnable {
	ToshibaScanTask(ToshibaServerListFragment fragment) {
		this.fragment = fragment;
	}

	public final void run() {
		ToshibaServerListFragment.stopServiceDiscovery(fragment);
		ToshibaServerListFragment.startServiceDiscovery(fragment);
		// SMB ports: NetBIOS session service and direct SMB
		ToshibaServerListFragment.scanServers(fragment, new int[] { 139, 445 });
	}

	final ToshibaServerListFragment fragment;
}
