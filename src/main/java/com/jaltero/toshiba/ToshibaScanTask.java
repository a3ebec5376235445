package com.jaltero.toshiba;

/**
 * Discovery job for the Toshiba list. The three scans run one after another inside a single run()
 * call.
 */
final class ToshibaScanTask implements Runnable {
	ToshibaScanTask(ToshibaServerListFragment fragment) {
		this.fragment = fragment;
	}

	public final void run() {
		fragment.doUpnpScan();
		fragment.doSipScan();
		// SMB ports: NetBIOS session service and direct SMB
		fragment.scanServers(new int[] { 139, 445 });
	}

	final ToshibaServerListFragment fragment;
}
