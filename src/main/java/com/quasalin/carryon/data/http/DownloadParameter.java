/*
 * Plain holder for a download's final save path and its temporary file path, both null until set.
 */
package com.quasalin.carryon.data.http;

public class DownloadParameter {

	private String saveFilePath;
	private String tempFilePath;

	public String getSaveFilePath() {
		return saveFilePath;
	}

	public void setSaveFilePath(String saveFilePath) {
		this.saveFilePath = saveFilePath;
	}

	public String getTempFilePath() {
		return tempFilePath;
	}

	public void setTempFilePath(String tempFilePath) {
		this.tempFilePath = tempFilePath;
	}
}
