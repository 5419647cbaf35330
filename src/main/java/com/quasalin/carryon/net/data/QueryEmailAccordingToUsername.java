package com.quasalin.carryon.net.data;

/**
 * Asks for the e-mail address registered for a user name.
 */
public class QueryEmailAccordingToUsername {
	/**
	 * The only key of the query. The address comes back in QueryEmailReceiveData.
	 */
	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
