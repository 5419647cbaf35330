package com.quasalin.carryon.data;

import java.io.Serializable;

/**
 * One gateway firmware release from the firmware list (filled by Gson): the version number
 * as a string and the firmware download address. Passed between activities as an extra.
 */
public class VersionUpdateFromServer implements Serializable {
	/**
	 * Fixed, so a serialized extra still reads back after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	private String version;
	private String url;

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}
}
