/*
 * Tests two update paths: the app update that the device list offers after login, and the gateway
 * firmware upgrade reached through the device editor. Before login, AccountServer is given a
 * version record, file or firmware entry, and SimulatedLan reports the gateway's running version,
 * so each test fixes which side is newer. The app update ends with System.exit(0), so that step
 * runs under Flow.exitStatus and the notification and started intents are inspected afterwards.
 * Firmware tests first wait for BaseApplication.mVersionUpdateInfo, shared app state that the home
 * page fills asynchronously.
 */
package com.quasalin.carryon.account;

import static com.quasalin.carryon.account.Flow.PASS;
import static com.quasalin.carryon.account.Flow.USER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasalin.carryon.AppTestSupport;
import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.TestViews;
import com.quasalin.carryon.activity.DeviceEditActivity;
import com.quasalin.carryon.activity.VersionActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.account.AccountServer;
import stubs.device.SimulatedLan;

/** The app's update from the device list, and the gateway's firmware upgrade from the device editor. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Key under which SimulatedLan holds the gateway whose version the firmware tests read back.
	 */
	private static final String GATEWAY = "02:5a:00:00:00:01";

	@Before
	public void setUp() throws Exception {
		Flow.reset();
	}

	@After
	public void tearDown() {
		Flow.cleanUp();
	}

	@Test
	public void newerAppIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
		String url = "http://upgrade.example/soft/OEM/app/carryon-2.apk";
		// Fixed seed 7 gives the same bytes every run, and any truncated or altered download fails
		// the byte comparison at the end.
		byte[] apk = new byte[300000];
		new Random(7).nextBytes(apk);
		AccountServer.putFile(url, apk);
		// Version 2 lies above the 1 that the last test treats as running, so login raises the
		// update question carrying "Faster rooms".
		AccountServer.setAppVersion(2, "Faster rooms", url);
		Flow.login(USER, PASS);
		AppTestSupport.waitUntil("the update question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		final AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Faster rooms", shadowOf(ask).getMessage().toString());
		final Application app = RuntimeEnvironment.getApplication();
		final NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		final Notification[] shown = new Notification[1];
		// exitStatus returns null when the app never exits, which also fails this comparison.
		assertEquals(Integer.valueOf(0), Flow.exitStatus(() -> {
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// one task at a time: the notification is taken before a fast download removes it
			for (int i = 0; i < 100 && (shown[0] = shadowOf(notifications).getNotification(1)) == null; i++)
				shadowOf(Looper.getMainLooper()).runOneTask();
			// The condition is never true, so this step can only end through the exception raised
			// by the refused System.exit.
			AppTestSupport.waitUntil("the installer", () -> false);
		}));
		// The notification's RemoteViews are inflated into real views so its progress bar and text
		// can be read.
		View progress = shown[0].contentView.apply(app, new FrameLayout(app));
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.notify_pb)).getProgress());
		assertEquals(app.getString(R.string.update_content, 100), ((TextView) progress.findViewById(R.id.notify_text)).getText().toString());
		// The last notification seen showed 100 percent, and none remain once the download is
		// done.
		assertEquals(0, shadowOf(notifications).size());
		Intent install = shadowOf(app).getNextStartedActivity();
		// Skips other started activities until the ACTION_VIEW intent that hands the file to the
		// installer.
		while (install != null && !Intent.ACTION_VIEW.equals(install.getAction()))
			install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals(new File(app.getFilesDir(), "update.apk"), new File(install.getData().getPath())); // where only the app writes
	}

	/** Once the home page has read the firmware list: back to the device list, long press on the gateway, "edit". */
	private static Activity editor(Activity list, Activity home) throws Exception {
		// The home page reads the firmware list asynchronously; the editor's upgrade mark depends
		// on it.
		AppTestSupport.waitUntil("the firmware list", () -> BaseApplication.mVersionUpdateInfo.getWifi_version_new() != null);
		home.findViewById(R.id.back).performClick();
		ListView devices = (ListView) list.findViewById(R.id.lv_device);
		// The long-click listener is called directly for row 0, the gateway; getChildAt(0) needs
		// the list to have laid out that row.
		devices.getOnItemLongClickListener().onItemLongClick(devices, devices.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return Flow.next(list, DeviceEditActivity.class);
	}

	@Test
	public void newerGatewayFirmwareIsOfferedAndSentUntilTheGatewayReportsIt() throws Exception {
		// Firmware 17 for type 0 is newer than the 16 the gateway reports, shown as "V16" on the
		// version screen.
		AccountServer.addFirmware(0, "17", "http://localhost/fw/gateway-17.bin");
		Activity list = Flow.login(USER, PASS);
		Activity home = Flow.home(list);
		Activity edit = editor(list, home);
		AppTestSupport.waitUntil("the upgrade mark", () -> edit.findViewById(R.id.wifiwareimage).getVisibility() == View.VISIBLE);
		Flow.tap(edit, R.id.upgrade_relativelayout);
		Activity version = Flow.next(edit, VersionActivity.class);
		assertTrue(TestViews.shownTexts(version).contains("V16"));
		assertEquals(version.getString(R.string.update_success), Flow.tapForToast(version, R.id.bt_confirm_upgrade));
		// The upgrade counts as done only when the gateway itself reports 17, after which the
		// version screen closes.
		assertEquals(17, SimulatedLan.getGateway(GATEWAY).version);
		assertTrue(version.isFinishing());
	}

	@Test
	public void noUpdateIsOfferedForTheVersionsAlreadyRunning() throws Exception {
		// Both offered versions equal the running ones, so neither the update question nor the
		// upgrade mark should appear.
		AccountServer.setAppVersion(1, "Same", "http://upgrade.example/soft/OEM/app/carryon-1.apk");
		AccountServer.addFirmware(0, "16", "http://localhost/fw/gateway-16.bin");
		Activity list = Flow.login(USER, PASS);
		Activity editor = editor(list, Flow.home(list));
		// Waits until the gateway's running version has been read, so the checks below run after
		// the comparison was made.
		AppTestSupport.waitUntil("the gateway's version", () -> "16".equals(BaseApplication.mVersionUpdateInfo.getWifi_version_now()));
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertNotEquals(list.getString(R.string.version_update), String.valueOf(shadowOf(shown).getTitle()));
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.wifiwareimage).getVisibility());
		Flow.tap(editor, R.id.upgrade_relativelayout);
		Activity version = Flow.next(editor, VersionActivity.class);
		// The gateway keeps 16 and the version screen reports no_version_upgrade.
		assertEquals(version.getString(R.string.no_version_upgrade), Flow.tapForToast(version, R.id.bt_confirm_upgrade));
		assertEquals(16, SimulatedLan.getGateway(GATEWAY).version);
	}
}
