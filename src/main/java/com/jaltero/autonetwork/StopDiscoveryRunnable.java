package com.jaltero.autonetwork;

/**
 * Stops the fragment's mDNS discovery, the step that StartScanRunnable runs first.
 */
final class StopDiscoveryRunnable implements Runnable {
	StopDiscoveryRunnable(final AllSharedServerListFragment fragment) {
		this.fragment = fragment;
	}

	public final void run() {
		AllSharedServerListFragment.stopServiceDiscovery(fragment);
	}

	final AllSharedServerListFragment fragment;
}
