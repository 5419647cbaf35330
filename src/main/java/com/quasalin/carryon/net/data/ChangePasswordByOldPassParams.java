/*
 * Holder for a password change request: the user name, the current password that proves the
 * account, and the new one. It has setters and getters only, with no check on any value.
 */
package com.quasalin.carryon.net.data;

/**
 * Changes a password, proven by the old one.
 */
public class ChangePasswordByOldPassParams {
	private String userName;
	private String oldPasswd;
	private String newPasswd;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOldPasswd() {
		return oldPasswd;
	}

	public void setOldPasswd(String oldPasswd) {
		this.oldPasswd = oldPasswd;
	}

	public String getNewPasswd() {
		return newPasswd;
	}

	public void setNewPasswd(String newPasswd) {
		this.newPasswd = newPasswd;
	}
}
