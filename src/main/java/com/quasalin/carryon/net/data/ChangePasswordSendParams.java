package com.quasalin.carryon.net.data;

/**
 * Sets a new password for the account of an e-mail address, proven by the mailed code.
 */
public class ChangePasswordSendParams {
	private String email;
	/**
	 * The code mailed to email after a GetVerCodeSendParam request. It stands in for the old
	 * password as proof.
	 */
	private String identifyingCode;
	private String newPasswd;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIdentifyingCode() {
		return identifyingCode;
	}

	public void setIdentifyingCode(String identifyingCode) {
		this.identifyingCode = identifyingCode;
	}

	public String getNewPasswd() {
		return newPasswd;
	}

	public void setNewPasswd(String newPasswd) {
		this.newPasswd = newPasswd;
	}
}
