package com.jaltero.toshiba;

/**
 * Stops mDNS discovery; no SMB port scan.
 */
final class ToshibaStopDiscoveryTask implements Runnable {
	ToshibaStopDiscoveryTask(ToshibaServerListFragment fragment) {
		this.fragment = fragment;
	}

	public final void run() {
		ToshibaServerListFragment.stopServiceDiscovery(fragment);
	}

	final ToshibaServerListFragment fragment;
}
