/*
 * Shuts down mDNS discovery for the fragment by removing the listener under the type it was added
 * with and closing JmDNS. Both fields are cleared, so a second run does nothing.
 */
package com.jaltero.samba;

import java.io.IOException;

final class StopDiscoveryRunnable implements Runnable {

	final SambaServerListFragment fragment;

	StopDiscoveryRunnable(SambaServerListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		if (this.fragment.jmDns != null) {
			if (this.fragment.serviceListener != null) {
				this.fragment.jmDns.removeServiceListener(fragment.serviceType,
						this.fragment.serviceListener);
				this.fragment.serviceListener = null;
			}
			try {
				this.fragment.jmDns.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.fragment.jmDns = null;
		}
	}
}
