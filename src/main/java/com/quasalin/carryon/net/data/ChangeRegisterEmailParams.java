/*
 * Holder for an e-mail change request: the user name, the login password that proves the account,
 * and the new address. It has setters and getters only, with no check on any value.
 */
package com.quasalin.carryon.net.data;

/**
 * Changes the registered e-mail address, proven by the login password.
 */
public class ChangeRegisterEmailParams {
	private String userName;
	private String passwd;
	private String newEmail;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getNewEmail() {
		return newEmail;
	}

	public void setNewEmail(String newEmail) {
		this.newEmail = newEmail;
	}
}
