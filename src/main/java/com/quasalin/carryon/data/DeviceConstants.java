/*
 * Constants grouped into nested holders: one int device-type code, string labels for device
 * connection states, and the command names sent to a device.
 */
package com.quasalin.carryon.data;

public class DeviceConstants {
	public final static class DeviceType {
		public final static int AIRCON = 20094;
	}
	
	public final static class DeviceState {
		public static final String LOCAL = "LOCAL";
		public static final String REMOTE = "REMOTE";
		public static final String OFFLINE = "OFFLINE";
		public static final String NOT_INIT = "NOT_INIT";
	}
	
	public final static class Command {
		public static final String CONTROL = "control";
		/**
		 * The TIMER constant carries the string "configuration", not "timer".
		 */
		public static final String TIMER = "configuration";
		public static final String REFRESH = "refresh";
	}
}
