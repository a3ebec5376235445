package com.jaltero.network;

public final class StreamItem {

	private String url;

	private String name;

	/**
	 * Stays 0 until setLength is called.
	 */
	private long length = 0;

	/**
	 * @param name
	 * @param url
	 */
	public StreamItem(String name, String url) {
		this.name = name;
		this.url = url;
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @param length
	 *            the length to set
	 */
	public final void setLength(long length) {
		this.length = length;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the url
	 */
	public final String getUrl() {
		return url;
	}

	/**
	 * @return the length
	 */
	public final long getLength() {
		return length;
	}

	/**
	 * Returns only the name, so anything that shows the item by toString displays the name, not
	 * the URL.
	 */
	@Override
	public final String toString() {
		return name;
	}
}
