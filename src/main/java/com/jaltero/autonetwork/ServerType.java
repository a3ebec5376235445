/*
 * Kinds of server the list can hold; UNKNOWN_SERVER is ServerInfo's default.
 */
package com.jaltero.autonetwork;

public enum ServerType {
	UPNP_SERVER, SAMBA_SERVER, WEBDAV_SERVER, FTP_SERVER, SFTP_SERVER, FLASHAIR_SERVER, UNKNOWN_SERVER;
}
