/*
 * Holds one network server's type, host, name, path and credentials for the server list. Two
 * entries count as equal when their type and name match, which lets list lookups and removals find
 * an entry without comparing host or path.
 */
package com.jaltero.autonetwork;

public final class ServerInfo {
	
	/**
	 * These public static labels are what getDisplayName returns for each type, and they can be
	 * reassigned at run time.
	 */
	public static String upnpServerName = "UPnPServer";
	public static String sambaServerName = " SMBServer";
	public static String webDavServerName = "WebDavServer";
	public static String ftpServerName = "FTPServer";
	/**
	 * Starts as UNKNOWN_SERVER, so an entry whose type is never set displays as "[Unknown]".
	 */
	private ServerType type = ServerType.UNKNOWN_SERVER;
    private String host;
    private String name;
    private String path;
    private String user;
    private String password;

    public final ServerType getType()
    {
      return this.type;
    }

    public final void setType(ServerType type)
    {
      this.type = type;
    }

	public final void setHost(final String host) {
		this.host = host;
	}

	public final String getHost() {
		return this.host;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getName() {
		return this.name;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final String getPath() {
		return this.path;
	}

	public final void setUser(String user) {
		this.user = user;
	}

	public final String getUser() {
		return this.user;
	}

	public final void setPassword(final String password) {
		this.password = password;
	}

	public final String getPassword() {
		return this.password;
	}
	
	public final String getDisplayName() {
		String str = "[Unknown]";

        switch (this.type) {
        case UPNP_SERVER:
			str = upnpServerName;
			break;
		case SAMBA_SERVER:
			str = sambaServerName;
			break;
		case WEBDAV_SERVER:
			str = webDavServerName;
			break;
		case FTP_SERVER:
			str = ftpServerName;
			break;
		default:
			break;
		}

		return str;
	}

	/**
	 * Example: two SAMBA entries named "NAS" on different hosts are equal. If type or name differ,
	 * an object is equal only to itself.
	 */
	public final boolean equals(Object object) {
		ServerInfo other = (ServerInfo) object;

        return ((this.type != other.type) || (!this.name.equals(other.name)))
                ? super.equals(object)
                : true;
	}

	/**
	 * Example: an FTP entry named "box" prints as "[FTP]box", while SFTP, FlashAir and unknown
	 * types print "[Unknown]" before the name.
	 */
	public final String toString() {
		String str = "[Unknown]";

        switch (this.type) {
        case UPNP_SERVER:
			str = "[UPnP]";
			break;
		case SAMBA_SERVER:
			str = "[SMB]";
            break;
		case WEBDAV_SERVER:
			str = "[WebDAV]";
            break;
		case FTP_SERVER:
			str = "[FTP]";
            break;
		default:
			break;
		}

		return str + this.name;
	}
}
