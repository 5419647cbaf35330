package com.quasalin.carryon.net.data;

/**
 * Reply to the e-mail query: the result code plus the registered address.
 */
public class QueryEmailReceiveData extends ReceiveData {
	/**
	 * Stays null when the reply has no email field.
	 */
	private String email;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
