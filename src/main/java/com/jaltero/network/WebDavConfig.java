/*
 * Holds the URL, user name, password and optional display name of one WebDAV server, and builds
 * its list label in toString.
 */
package com.jaltero.network;

public final class WebDavConfig {

	/** Url of server. */
	private String url = "http://www.webdav.example/";

	/** username. */
	private String user = "user";

	/** password of the user */
	private String password = "YOUR_PASSWORD";
	
	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getUser() {
		return user;
	}

	public final void setUser(String user) {
		this.user = user;
	}

	public final String getPassword() {
		return password;
	}

	public final void setPassword(String password) {
		this.password = password;
	}
	
	public final String getDisplayName() {
		return displayName;
	}

	public final void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	private String displayName;
	
	@Override
	public final String toString(){
		// A non-empty displayName replaces the URL in the label, and a non-empty user is added
		// after a dash. For example, displayName "Media" with user "guest" gives
		// "[WebDAV]Media-guest", while no display name and an empty user give "[WebDAV]" followed
		// by the URL.
		if (displayName != null && displayName.length() > 0) {
			return "[WebDAV]" + displayName + ((user != null && user.length() > 0)?("-"+user):"");
		}
		return "[WebDAV]" + url + ((user != null && user.length() > 0)?("-"+user):"");
	}
}
