/*
 * Wraps a native library behind a singleton: the first getInstanceBLNetwork call caches the
 * context, the telephony device ID and the build model, and each requestDispatch sends a JSON
 * string plus those two values to the native function and returns its string reply.
 */
package cn.com.broadlink.blnetwork;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class BLNetwork {

	private static BLNetwork singleton = null;
	private static Context mconContext;
	private static String mIMEIString;
	private static String mNameString;

	private BLNetwork() {

	}

	public static BLNetwork getInstanceBLNetwork(Object context) {

		if (singleton == null) {

			synchronized (BLNetwork.class) {
				mconContext = (Context) context;

				singleton = new BLNetwork();

				TelephonyManager telephonyManager = (TelephonyManager) ((Context) context)
						.getSystemService(Context.TELEPHONY_SERVICE);
				mIMEIString = telephonyManager.getDeviceId();

				mNameString = Build.MODEL;
			}
		}
		return singleton;
	}

	static {
		// Loads the library when the class initializes, before any native call can run.
		System.loadLibrary("BLNetwork");
	}

	public String requestDispatch(String json) {
		return broadlink_request_dispatch(json, mIMEIString, mNameString);
	}

	native String broadlink_request_dispatch(String json, String imeistring,
			String name);
}
