package com.quasalin.carryon.net.data;

/**
 * Result of a network library command, read with Gson; code 0 means success.
 */
public class CommonResult {
	/**
	 * Stays 0 when the reply has no code field, and 0 reads as success.
	 */
	private int code;

	public int getCode() {
		return code;
	}
}
