/*
 * Holds one saved SMB server (address, display alias, credentials and workgroup), with a toString
 * that gives its label in the server list.
 */
package com.jaltero.samba;

public final class SambaServerInfo {

	private String address;

	private String alias;

	private String userName;

	private String password;

	private String workgroup;

	public final String getAddress() {
		return address;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	public final String getAlias() {
		return alias;
	}

	public final void setAlias(String alias) {
		this.alias = alias;
	}

	public final String getUserName() {
		return userName;
	}

	public final void setUserName(String userName) {
		this.userName = userName;
	}

	public final String getPassword() {
		return password;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final String getWorkgroup() {
		return workgroup;
	}

	public final void setWorkgroup(String workgroup) {
		this.workgroup = workgroup;
	}

	@Override
	public final String toString() {
		// The label is "[SMB]" plus the alias, or the address when there is no alias, plus "-user"
		// when a user name is set. For example, alias "Home" with user "bob" gives
		// "[SMB]Home-bob", and address "nas" with no alias and no user gives "[SMB]nas".
		if (alias != null && alias.length() > 0)
			return "[SMB]"
					+ alias
					+ ((userName != null && userName.length() > 0) ? "-"
							+ userName : "");
		else
			return "[SMB]"
					+ address
					+ ((userName != null && userName.length() > 0) ? "-"
							+ userName : "");
	}

}
