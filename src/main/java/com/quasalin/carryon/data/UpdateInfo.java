package com.quasalin.carryon.data;

/**
 * The newest app release as published by the update server: its version code, the change
 * notes shown to the user and the package download address.
 */
public class UpdateInfo {
	/**
	 * An int version code, unlike the string version of a firmware release.
	 */
	private int version;
	private String updates;
	private String url;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getUpdates() {
		return updates;
	}

	public void setUpdates(String updates) {
		this.updates = updates;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
