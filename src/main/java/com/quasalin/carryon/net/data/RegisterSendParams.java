/*
 * Holds the chosen user name, password and e-mail address of a new account, with plain getters and
 * setters and no check on any value.
 */
package com.quasalin.carryon.net.data;

/**
 * Registration request body.
 */
public class RegisterSendParams {
	private String userName;
	private String passwd;
	private String email;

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
