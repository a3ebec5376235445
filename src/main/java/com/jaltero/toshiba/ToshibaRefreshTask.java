package com.jaltero.toshiba;

/**
 * Refresh only repeats UPnP discovery; no SIP or SMB port scan.
 */
final class ToshibaRefreshTask implements Runnable {
	ToshibaRefreshTask(ToshibaServerListFragment fragment) {
		this.fragment = fragment;
	}

	public final void run() {
		fragment.doUpnpScan();
	}

	final ToshibaServerListFragment fragment;
}
