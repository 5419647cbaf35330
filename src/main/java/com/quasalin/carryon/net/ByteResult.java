package com.quasalin.carryon.net;

/**
 * The SDK's reply to a passthrough request, read by Gson: the result code, its message and the
 * bytes the device answered (a JSON array of signed numbers).
 */
public class ByteResult {
	private int code;
	private String msg;
	/**
	 * Stays null when the reply has no data field.
	 */
	private byte[] data;

	public int getCode() {
		return code;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
