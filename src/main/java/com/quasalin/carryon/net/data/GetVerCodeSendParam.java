package com.quasalin.carryon.net.data;

/**
 * Asks for a verification code to be mailed to a registered address.
 */
public class GetVerCodeSendParam {
	/**
	 * The registered address that receives the code. An unregistered address is refused.
	 */
	private String email;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
