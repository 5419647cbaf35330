/*
 * Holds the current Wi-Fi version string and a list of update entries received from the server.
 */
package com.quasalin.carryon.data;

import java.util.ArrayList;

public class VersionAndUpdateInfo {
	
	
	
	public String getWifi_version_now() {
		return wifi_version_now;
	}
	public void setWifi_version_now(String wifi_version_now) {
		this.wifi_version_now = wifi_version_now;
	}
	public ArrayList<VersionUpdateFromServer> getWifi_version_new() {
		return wifi_version_new;
	}
	public void setWifi_version_new(ArrayList<VersionUpdateFromServer> wifi_version_new) {
		this.wifi_version_new = wifi_version_new;
	}
	/**
	 * Starts as "19" until a setter replaces it.
	 */
	private String wifi_version_now="19";
	/**
	 * Null until setWifi_version_new is called, and the getter returns this same list instance.
	 */
	private ArrayList<VersionUpdateFromServer> wifi_version_new;
}
