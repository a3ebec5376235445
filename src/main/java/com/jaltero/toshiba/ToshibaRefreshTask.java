package com.jaltero.toshiba;

/**
 * Stops mDNS discovery; no SMB port scan.
 */
final class ToshibaRefreshTask implements Runnable {
	ToshibaRefreshTask(ToshibaServerListFragment fragment) {
		this.fragment = fragment;
	}

	public final void run() {
		ToshibaServerListFragment.stopServiceDiscovery(fragment);
	}

	final ToshibaServerListFragment fragment;
}
