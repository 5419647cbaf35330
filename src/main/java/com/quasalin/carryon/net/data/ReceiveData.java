package com.quasalin.carryon.net.data;

/**
 * Account service reply; errcode holds a LoginAndRegisterResultCode value.
 */
public class ReceiveData {
	/**
	 * Shared by every account reply. Subclasses such as QueryEmailReceiveData add their own
	 * fields.
	 */
	private int errcode;

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}
}
