package com.quasalin.carryon.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.net.BLNetworkParser;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Calendar;

public class CommonUnit {

	public static void toastShow(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toastShow(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void longtoastShow(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	public static void longtoastShow(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Opens the activity with one extra, read there with getIntExtra.
	 */
	public static void toActivity(Context context, Class<?> target, String key, int value) {
		Intent intent = new Intent(context, target);
		intent.putExtra(key, value);
		context.startActivity(intent);
	}

	/**
	 * Opens the activity with one extra, read there with getStringExtra.
	 */
	public static void toActivity(Context context, Class<?> target, String key, String value) {
		Intent intent = new Intent(context, target);
		intent.putExtra(key, value);
		context.startActivity(intent);
	}

	/**
	 * Opens the activity with one extra, read there with getSerializableExtra.
	 */
	public static void toActivity(Context context, Class<?> target, String key, Serializable value) {
		Intent intent = new Intent(context, target);
		intent.putExtra(key, value);
		context.startActivity(intent);
	}

	/**
	 * The MAC without its ':' separators, as used for the device folder names.
	 */
	public static String clearMacSplit(String mac) {
		// mac must not be null.
		return mac.replace(":", "");
	}

	public static int dip2px(Context context, float dp) {
		// Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, so 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Bytes as lower-case hex pairs, e.g. {0x0a, 0xff} gives "0aff".
	 */
	public static String toHexString(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// & 0xff turns the signed byte into 0-255, so -1 prints as ff.
			builder.append(String.format("%02x", b & 0xff));
		}
		return builder.toString();
	}

	/**
	 * Today's weekday: 0 is Sunday, 6 is Saturday.
	 */
	public static int getWeekByDate() {
		// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7).
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	public static int getHourByMill(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinByMill(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar.get(Calendar.MINUTE);
	}

	public static boolean isWifiConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// No Wi-Fi network info counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * The gateway address of the current Wi-Fi network in dotted form; null when there is no DHCP
	 * information.
	 */
	public static String getGateway(Context context) {
		WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo info = manager.getDhcpInfo();
		if (info == null) {
			return null;
		}
		int ip = info.gateway;
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	/**
	 * The host part of the URL; an empty string when the URL cannot be parsed.
	 */
	public static String getUrlHost(String url) {
		try {
			return new URL(url).getHost();
		} catch (MalformedURLException e) {
			return "";
		}
	}

	/**
	 * The resolved IP address of the host, or null when it is empty or cannot be resolved.
	 */
	public static String getInetAddress(String host) {
		if (TextUtils.isEmpty(host)) {
			return null;
		}
		try {
			// May block on a name lookup.
			return InetAddress.getByName(host).getHostAddress();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/**
	 * Asks the control device for its Wi-Fi firmware version; returns the network library's
	 * reply.
	 */
	public static String querywifiversionnow() {
		// Requires BaseApplication.mControlDevice to be set.
		return BaseApplication.mBlNetwork.requestDispatch(BLNetworkParser.WIFI_version(BaseApplication.mControlDevice.getDeviceMac()));
	}
}
