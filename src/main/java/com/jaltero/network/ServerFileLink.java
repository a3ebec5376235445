/*
 * Holds a title and URL pair; toString shows the URL, falls back to the title when the URL is
 * null, then to a fixed string.
 */
package com.jaltero.network;

public final class ServerFileLink {
	private String title;
	private String url;

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	@Override
	public final String toString() {
		return url !=null?url:title !=null?title:"haha error";
	}
}
