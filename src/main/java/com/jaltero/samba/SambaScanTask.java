package com.jaltero.samba;

/**
 * Discovery job for the Samba list. The three scans run one after another inside a single run()
 * call.
 */
final class SambaScanTask implements Runnable {
	SambaScanTask(SambaServerListFragment fragment) {
		this.fragment = fragment;
	}

	public final void run() {
		fragment.doUpnpScan();
		fragment.doSipScan();
		// SMB ports: NetBIOS session service and direct SMB
		fragment.scanServers(new int[] { 139, 445 });
	}

	final SambaServerListFragment fragment;
}
