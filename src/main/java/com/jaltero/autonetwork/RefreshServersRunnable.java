package com.jaltero.autonetwork;

/**
 * Runs the same fragment step that StartScanRunnable runs first.
 */
final class RefreshServersRunnable implements Runnable {
	RefreshServersRunnable(final AllSharedServerListFragment fragment) {
		this.fragment = fragment;
	}

	public final void run() {
		AllSharedServerListFragment.stopServiceDiscovery(fragment);
	}

	final AllSharedServerListFragment fragment;
}
