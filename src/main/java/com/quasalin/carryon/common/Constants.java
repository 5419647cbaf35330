package com.quasalin.carryon.common;

/**
 * Account service addresses and shared keys. The host is a placeholder: requests reach the
 * service through the HTTP proxy configured for the process.
 */
public class Constants {
	private static final String ACCOUNT_HOST = "http://account.example/account/";

	/**
	 * Every endpoint is built on ACCOUNT_HOST, so changing it moves them all.
	 */
	public static final String LOGIN_URL = ACCOUNT_HOST + "login";
	public static final String REGISTER_URL = ACCOUNT_HOST + "register";
	/** Mails a verification code to a registered address. */
	public static final String GET_VER_CODE_URL = ACCOUNT_HOST + "vercode";
	/** Sets a new password with the mailed verification code. */
	public static final String CHANGE_PASSWORD_BY_EMAIl_URL = ACCOUNT_HOST + "password/reset";
	public static final String CHANGE_PASSWORD_BY_OLD_PASS = ACCOUNT_HOST + "password/change";
	public static final String CHANGE_Email_BY_OLD_PASS = ACCOUNT_HOST + "email/change";
	public static final String Query_Email_BY_Username = ACCOUNT_HOST + "email/query";

	/** Intent extra holding the page that WebActivity shows. */
	public static final String help_url = "help_url";
}
