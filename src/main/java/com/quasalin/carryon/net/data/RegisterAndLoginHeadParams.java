package com.quasalin.carryon.net.data;

/**
 * Request head: the timestamp is sent as a header and keys the body encryption.
 */
public class RegisterAndLoginHeadParams {
	/**
	 * One value serves both as the header and as the key, so send the same value that encrypted
	 * the body.
	 */
	private long timestamp;

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
