package com.jaltero.network;

import java.io.IOException;

/**
 * The name of a host found on the local network, asked of the host itself (its NetBIOS name).
 */
public final class HostNameResolver {
	private final String host;

	public HostNameResolver(String host) {
		this.host = host;
	}

	/** The host's name, or null when it gives none. */
	public String getHostName() {
		try {
			String name = new NetbiosNameQuery(host).queryName().trim();
			return name.length() > 0 ? name : null;
		} catch (IOException e) {
			return null;
		}
	}
}
