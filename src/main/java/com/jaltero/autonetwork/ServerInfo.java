package com.jaltero.autonetwork;

/**
 * A server list entry. All string fields start as null and the type starts as UNKNOWN_SERVER.
 */
public final class ServerInfo {
	
	public static String upnpServerName = "UPnPServer";
	public static String sambaServerName = " SMBServer";
	public static String webDavServerName = "WebDavServer";
	public static String ftpServerName = "FTPServer";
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

    public final void setType(ServerType paramServerType)
    {
      this.type = paramServerType;
    }

	public final void setHost(final String paramString) {
		this.host = paramString;
	}

	public final String getHost() {
		return this.host;
	}

	public final void setName(String arg) {
		this.name = arg;
	}

	public final String getName() {
		return this.name;
	}

	public final void setPath(String arg) {
		this.path = arg;
	}

	public final String getPath() {
		return this.path;
	}

	public final void setUser(String arg) {
		this.user = arg;
	}

	public final String getUser() {
		return this.user;
	}

	public final void setPassword(final String paramString) {
		this.password = paramString;
	}

	public final String getPassword() {
		return this.password;
	}
	
	/**
	 * Only four types have a display name. SFTP, FlashAir and unknown all fall back to
	 * "[Unknown]".
	 */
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
	 * Equal when type and name match; otherwise it falls back to identity. The argument must be a
	 * ServerInfo, and this instance needs a non-null name when the types match.
	 */
	public final boolean equals(Object paramObject) {
		ServerInfo localServerInfo = (ServerInfo) paramObject;

        return ((this.type != localServerInfo.type) || (!this.name.equals(localServerInfo.name)))
                ? super.equals(paramObject)
                : true;
	}

	/**
	 * Example: an SMB entry named "nas" gives "[SMB]nas", and a null name gives "[SMB]null".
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

		return new StringBuilder(String.valueOf(str)).append(this.name)
                                                     .toString();
	}
}
