package com.quasalin.carryon.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.quasalin.carryon.AppTestSupport;
import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.activity.DeviceListActivity;
import com.quasalin.carryon.activity.HomePageActivity;
import com.quasalin.carryon.activity.UserInfoSettingActivity;
import com.quasalin.carryon.common.FileUtils;
import com.quasalin.carryon.common.Settings;
import com.quasalin.carryon.data.VersionAndUpdateInfo;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.account.AccountServer;
import stubs.device.SimulatedLan;

/** The steps a user takes that the account tests share, and the stand-ins' state around each test. */
final class Flow {
	static final String USER = "carol_01";
	static final String PASS = "secret1";
	static final String MAIL = "carol@mail.example";

	private Flow() {
	}

	/** Fresh stand-ins with the account USER / PASS / MAIL, and no app state left from other tests. */
	static void reset() throws Exception {
		// Reset runs before the account is added, so the account is there whatever reset clears.
		AccountServer.start();
		AccountServer.reset();
		AccountServer.addAccount(USER, PASS, MAIL);
		SimulatedLan.reset();
		// These fields are static, so they outlive a single test unless they are cleared here.
		BaseApplication.allDeviceList.clear();
		BaseApplication.mControlDevice = null;
		BaseApplication.mVersionUpdateInfo = new VersionAndUpdateInfo();
		// Removes whatever an earlier test's login left in the user's folder.
		FileUtils.deleteFile(new File(Settings.USER_PATH, USER));
	}

	/** Stops the app's device refresh thread and closes its database. */
	static void cleanUp() {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		// The field is cleared before the thread is stopped. The join is capped at 5 seconds, so a
		// thread that ignores the interrupt cannot hang the run.
		Thread refresh = app.mDeviceRefreshThread;
		app.mDeviceRefreshThread = null;
		if (refresh != null) {
			refresh.interrupt();
			try {
				refresh.join(5000);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set for the caller rather than swallowing it.
				Thread.currentThread().interrupt();
			}
		}
		if (BaseApplication.mHelper != null) {
			// Releases the helper through the manager, and clears the field so the next test opens
			// its own database.
			OpenHelperManager.releaseHelper();
			BaseApplication.mHelper = null;
		}
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the view a while after the last tap (the app ignores taps closer than a second). */
	static void tap(Activity a, int id) {
		// Two seconds of main-looper time passes the one-second guard and also runs whatever was
		// posted in the meantime.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		a.findViewById(id).performClick();
	}

	/** Taps the view and returns the text of the toast that follows. */
	static String tapForToast(Activity a, int id) throws Exception {
		// Counted before the tap, so a toast from an earlier step cannot end the wait.
		final int shown = ShadowToast.shownToastCount();
		tap(a, id);
		AppTestSupport.waitUntil("a toast", () -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the activity has started one of the class (others, e.g. the first-use config screen, are passed over). */
	static Intent started(final Activity from, final Class<?> cls) throws Exception {
		// A one-element array, because the lambda cannot assign a local variable.
		final Intent[] found = new Intent[1];
		AppTestSupport.waitUntil(cls.getSimpleName(), () -> {
			Intent next;
			// Drains started intents in order and drops those of other classes. It stops at the
			// match, so later intents stay queued for the next call.
			while (found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null)
				if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName()))
					found[0] = next;
			return found[0] != null;
		});
		return found[0];
	}

	/** Creates and resumes the activity of the intent, as Android does when it is started. */
	static Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() creates, starts, post-creates and resumes the activity, and makes its window
		// visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static Activity next(Activity from, Class<?> cls) throws Exception {
		return open(started(from, cls));
	}

	/** From the launcher: types the name and password, ticks "remember" and logs in; returns the device list. */
	static Activity login(String user, String password) throws Exception {
		Activity login = AppTestSupport.startLauncher();
		type(login, R.id.user_name, user);
		type(login, R.id.password, password);
		((CheckBox) login.findViewById(R.id.cb_remember_pass)).setChecked(true);
		tap(login, R.id.btn_login);
		return next(login, DeviceListActivity.class);
	}

	/** Taps the gateway that the device list shows and returns the home page. */
	static Activity home(Activity list) throws Exception {
		final ListView devices = (ListView) list.findViewById(R.id.lv_device);
		// The list fills in the background, so row 0 is tapped only once it exists.
		AppTestSupport.waitUntil("the gateway in the list", () -> devices.getAdapter().getCount() > 0);
		shadowOf(devices).performItemClick(0);
		return next(list, HomePageActivity.class);
	}

	/** Logs in, opens the gateway's home page and takes the settings entry of its menu. */
	static Activity settings() throws Exception {
		Activity home = home(login(USER, PASS));
		home.findViewById(R.id.tv_right).performClick();
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// The menu is a popup, so it is the newest window. Position 3 is its settings entry.
		ListView menu = (ListView) windows.get(windows.size() - 1).findViewById(R.id.lv_popwindow);
		shadowOf(menu).performItemClick(3);
		return next(home, UserInfoSettingActivity.class);
	}

	interface Step {
		void run() throws Exception;
	}

	/**
	 * Being a SecurityException, it can be thrown from checkExit, and it carries the requested
	 * status out.
	 */
	private static final class ExitRefused extends SecurityException {
		final int status;

		ExitRefused(int status) {
			this.status = status;
		}
	}

	/** Runs the step with System.exit refused; returns the status the app exited with, or null if it did not. */
	static Integer exitStatus(Step step) throws Exception {
		SecurityManager old = System.getSecurityManager();
		// Every permission is granted, so only an exit is refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitRefused(status);
			}
		});
		try {
			step.run();
			return null;
		} catch (Throwable t) {
			// The refusal may come back wrapped by the app or a thread, so the whole cause chain
			// is searched.
			for (Throwable c = t; c != null; c = c.getCause())
				if (c instanceof ExitRefused)
					return ((ExitRefused) c).status;
			// Any other failure is rethrown unchanged.
			throw t;
		} finally {
			// The previous manager is restored even when the step fails.
			System.setSecurityManager(old);
		}
	}
}
