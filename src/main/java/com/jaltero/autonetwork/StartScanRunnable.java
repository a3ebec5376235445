/*
 * Restarts mDNS discovery by stopping and then starting it. It then scans the local network on
 * ports 139 and 445, conventionally used for SMB, and on port 21 for FTP.
 */
package com.jaltero.autonetwork;

final class StartScanRunnable implements Runnable {
	StartScanRunnable(final AllSharedServerListFragment fragment) {
		this.fragment = fragment;
	}

	public final void run() {
		AllSharedServerListFragment.stopServiceDiscovery(this.fragment);
		AllSharedServerListFragment.startServiceDiscovery(this.fragment);
		AllSharedServerListFragment.scanLocalNetwork(this.fragment, new int[] { 139, 445, 21 });
	}

	final AllSharedServerListFragment fragment;
}
