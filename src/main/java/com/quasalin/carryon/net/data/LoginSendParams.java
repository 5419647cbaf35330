/*
 * Holds the user name and password of a login, with plain getters and setters and no check on
 * either value.
 */
package com.quasalin.carryon.net.data;

/**
 * Login request body.
 */
public class LoginSendParams {
	private String userName;
	private String passwd;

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
}
