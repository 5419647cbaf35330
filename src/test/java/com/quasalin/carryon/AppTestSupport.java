package com.quasalin.carryon;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quasalin.carryon.db.data.ManageDevice;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.device.SimulatedLan;

/** Helpers that the tests share: the launcher activity, and waiting for background work. */
public final class AppTestSupport {
	private AppTestSupport() {
	}

	/** Starts the activity that the manifest names as the launcher, as Android does. */
	public static Activity startLauncher() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Reads the launcher from the manifest, so the tests follow the screen the app really
		// opens on. It is null if the manifest names no launcher.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() takes the activity through create, start and resume to visible, as a real start
		// does.
		return Robolectric.buildActivity(launcher, launch).setup().get();
	}

	/** Runs the main looper until the condition holds, while background tasks go on; fails after ten seconds. */
	public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// Ten seconds of wall time, not looper time.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs the work posted to the main thread, such as callbacks from background tasks.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			// The short pause lets background threads make progress between checks.
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Stores a gateway of the simulated LAN as the refresh thread stores one that the SDK found. */
	public static void storeFound(String mac) throws Exception {
		SimulatedLan.Gateway g = SimulatedLan.getGateway(mac);
		ManageDevice d = new ManageDevice();
		d.setDeviceMac(g.mac);
		d.setDeviceName(g.name);
		d.setPassword(g.password);
		// type is held as text; non-numeric text throws here.
		d.setDeviceType(Short.parseShort(g.type));
		d.setDeviceLock(g.lock);
		d.setPublicKey(g.key);
		d.setTerminalId(g.id);
		d.setSubDevice(g.units.size());
		// createOrUpdate replaces a row with the same id rather than failing on it.
		BaseApplication.mHelper.getManageDeviceDao().createOrUpdate(d);
	}

	/** The next activity that the given one started, created and resumed. */
	public static Activity startNext(Activity from) {
		// Takes the intent off Robolectric's queue, so each started activity is returned only
		// once.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			fail("no activity was started from " + from.getClass().getSimpleName());
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(cls, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
