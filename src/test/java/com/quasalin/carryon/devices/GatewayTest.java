/*
 * Covers the gateway screens against the simulated LAN and account server. These are the device
 * list with stored and found gateways, Wi-Fi setup from the first run and from the home menu, and
 * opening, deleting and editing a gateway's name, lock and icon. Two shadows apply to every test:
 * RecordingSdk keeps each JSON request the app sends to the SDK so tests can assert on the last
 * one of a command, and PacedClock lets BaseApplication's refresh thread sleep in real time. setUp
 * clears the SDK state, the gateway, room and unit tables and the device files, then logs in;
 * tearDown ends the refresh thread and stops the account server. Helpers find a gateway's row by
 * the MAC shown in it and wait for rows, since the list fills from a background scan.
 */
package com.quasalin.carryon.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetwork.BLNetwork;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.table.TableUtils;
import com.quasalin.carryon.AppTestSupport;
import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.TestViews;
import com.quasalin.carryon.activity.CropActivity;
import com.quasalin.carryon.activity.DeviceConfigActivity;
import com.quasalin.carryon.activity.DeviceListActivity;
import com.quasalin.carryon.activity.HomePageActivity;
import com.quasalin.carryon.common.FileUtils;
import com.quasalin.carryon.common.Settings;
import com.quasalin.carryon.data.VersionAndUpdateInfo;
import com.quasalin.carryon.db.data.ManageDevice;
import com.quasalin.carryon.db.data.Room;
import com.quasalin.carryon.db.data.SubDevice;
import com.quasalin.carryon.view.CircleProgress;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.account.AccountServer;
import stubs.device.AirUnit;
import stubs.device.ShadowBLNetwork;
import stubs.device.SimulatedLan;

/** The gateways: the device list, Wi-Fi setup, opening, deleting and editing a gateway. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GatewayTest.RecordingSdk.class, GatewayTest.PacedClock.class })
public class GatewayTest {
	static final String MAC = "02:5a:00:00:00:01"; // on the LAN
	static final String WAITING = "02:5a:00:00:00:02"; // waits for easyconfig

	/** The SDK stand-in, also keeping every request that the app sends it. */
	@Implements(BLNetwork.class)
	public static class RecordingSdk extends ShadowBLNetwork {
		/**
		 * Copy-on-write, so last() can iterate on the test thread while requests made on other
		 * threads are added.
		 */
		static final List<JsonObject> sent = new CopyOnWriteArrayList<JsonObject>();

		/**
		 * Replaces BLNetwork's static initializer with an empty one, so loading the class under
		 * this shadow runs none of its own static code.
		 */
		@Implementation
		protected static void __staticInitializer__() {
		}

		@Implementation
		protected String broadlink_request_dispatch(String json, String imei, String name) {
			// Recorded before the parent shadow answers, so requests whose answer is a failure are
			// kept too.
			sent.add(JsonParser.parseString(json).getAsJsonObject());
			return super.broadlink_request_dispatch(json, imei, name);
		}

		/** The last request with this command (and this MAC, unless null), or null. */
		static JsonObject last(String command, String mac) {
			// Scans every request and overwrites found on each match, so the latest match wins; a
			// request without a command never matches.
			JsonObject found = null;
			for (JsonObject o : sent)
				if (o.has("command") && o.get("command").getAsString().equals(command)
						&& (mac == null || mac.equals(o.get("mac").getAsString())))
					found = o;
			return found;
		}
	}

	/**
	 * The paused looper's SystemClock.sleep only moves the fake clock, so BaseApplication's refresh
	 * thread would spin; here a sleep off the main thread also waits up to 100 ms of real time.
	 */
	@Implements(value = SystemClock.class, isInAndroidSdk = false)
	public static class PacedClock extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			// Only threads other than the main one get the real wait, capped at 100 ms so long
			// sleeps do not stall a test; the fake clock still advances by the full amount below.
			if (Looper.myLooper() != Looper.getMainLooper())
				try {
					Thread.sleep(Math.min(millis, 100));
				} catch (InterruptedException e) {
					// Restores the interrupt flag so a caller that checks it still sees the
					// interrupt.
					Thread.currentThread().interrupt();
				}
			ShadowPausedSystemClock.sleep(millis);
		}
	}

	// Kept so tearDown can reach the refresh thread.
	private BaseApplication app;

	@Before
	public void setUp() throws Exception {
		SimulatedLan.reset();
		AccountServer.start();
		AccountServer.reset();
		RecordingSdk.sent.clear();
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		BaseApplication.allDeviceList.clear();
		BaseApplication.mBlNetwork = null;
		// the SDK's singleton may carry the plain stand-in of an earlier test class
		ReflectionHelpers.setStaticField(BLNetwork.class, "singleton", null);
		BaseApplication.mControlDevice = null;
		BaseApplication.mVersionUpdateInfo = new VersionAndUpdateInfo();
		// Empties the stored gateways, rooms and units, so each test starts with none.
		for (Class<?> table : new Class<?>[] { ManageDevice.class, Room.class, SubDevice.class })
			TableUtils.clearTable(BaseApplication.mHelper.getConnectionSource(), table);
		FileUtils.deleteFile(new File(Settings.DEVICE_PATH));
		BaseApplication.mSettingUnit.login("ann", "secret", true); // as LoginActivity does
	}

	@After
	public void tearDown() throws Exception {
		Thread refresh = app.mDeviceRefreshThread;
		app.mDeviceRefreshThread = null; // ends its loop
		// The join waits up to 5 s for the loop to see the null field, so the thread stops before
		// the next test's setUp clears its data.
		if (refresh != null)
			refresh.join(5000);
		AccountServer.stop();
	}

	@Test
	public void deviceListShowsStoredAndFoundGatewaysWithTheirStateAndStoresThem() throws Exception {
		// away is reachable only remotely, reset has a stale stored key, and joins appears while
		// the list is shown.
		String away = "02:5a:00:00:00:07", reset = "02:5a:00:00:00:08", joins = "02:5a:00:00:00:0a";
		// REMOTE status: the list must show the online icon for it rather than the local one, and
		// register it with the SDK by device_add.
		SimulatedLan.addGateway(away, "Attic").status = "REMOTE";
		AppTestSupport.storeFound(away);
		SimulatedLan.Gateway porch = SimulatedLan.addGateway(reset, "Porch", 1);
		AppTestSupport.storeFound(reset);
		ManageDevice stale = BaseApplication.mHelper.getManageDeviceDao().getDeviceByMac(reset);
		stale.setPublicKey("key before a reset"); // the gateway was reset since it was stored
		BaseApplication.mHelper.getManageDeviceDao().createOrUpdate(stale);
		// false keeps the list from starting the first-run Wi-Fi setup.
		DeviceListActivity list = openList(false).get();
		// A gateway joins while the list is shown. ListView fails on its next layout if the
		// adapter's content changed without a notification, so whenever the list's timer has
		// queued its hand-over, the adapter must still hold what the list was last told.
		SimulatedLan.addGateway(joins, "Hall");
		ListView lv = (ListView) list.findViewById(R.id.lv_device);
		// For up to 10 s: wait until the list's timer has posted work to the main looper, compare
		// the count the ListView last saw with the adapter's, then run the posted work.
		for (long end = System.currentTimeMillis() + 10000; row(list, joins) == null && System.currentTimeMillis() < end;) {
			while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end)
				Thread.sleep(5);
			// Checked while the hand-over is queued but has not yet run; a mismatch here is the
			// state in which the ListView fails on its next layout.
			assertEquals(lv.getCount(), lv.getAdapter().getCount());
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Ends with a clear failure if the 10 s loop stopped without the new row.
		waitForRow(list, joins);

		assertTrue(RecordingSdk.last("network_init", null).getAsJsonPrimitive("main_tcp_ser").isString()); // a host
		assertNotNull(RecordingSdk.last("device_add", away));
		assertEquals(R.drawable.device_local, stateIcon(list, MAC));
		assertEquals(R.drawable.device_online, stateIcon(list, away));
		assertTrue(TestViews.shownTexts(list).contains("AC Gateway 1"));
		ManageDevice found = BaseApplication.mHelper.getManageDeviceDao().getDeviceByMac(MAC);
		SimulatedLan.Gateway g = SimulatedLan.getGateway(MAC);
		assertEquals("AC Gateway 1", found.getDeviceName());
		assertEquals(g.key, found.getPublicKey());
		assertEquals(g.password, found.getPassword());
		// The stored unit count matches the three units the simulated gateway reports.
		assertEquals(3, found.getSubDevice());
		// The stale stored key must be replaced by the gateway's current one, and a device_delete
		// must be sent for it.
		AppTestSupport.waitUntil("the reset gateway's new key",
				() -> porch.key.equals(BaseApplication.mHelper.getManageDeviceDao().getDeviceByMac(reset).getPublicKey()));
		assertNotNull(RecordingSdk.last("device_delete", reset));
		// The stored name comes from the gateway itself.
		assertEquals("Porch", BaseApplication.mHelper.getManageDeviceDao().getDeviceByMac(reset).getDeviceName());
	}

	@Test
	public void wifiSetupOnFirstRunSendsTheNetworkShowsProgressAndTheNewGatewayJoinsTheList() throws Exception {
		// Wi-Fi is set before the list opens, so the setup screen can fill the SSID field from it.
		onWifi("HomeNet");
		// true makes the list start the Wi-Fi setup screen itself, which startNext then takes.
		DeviceListActivity list = openList(true).get();
		final Activity config = AppTestSupport.startNext(list);
		EditText ssid = (EditText) config.findViewById(R.id.et_ssid);
		assertEquals("HomeNet", ssid.getText().toString());
		((EditText) config.findViewById(R.id.et_pwd)).setText("wifi-pass");
		TextView button = (TextView) config.findViewById(R.id.tv_config);
		button.performClick();
		// Once the progress circle moves, the button must read cancel and the SSID field must be
		// locked.
		AppTestSupport.waitUntil("progress", () -> ((CircleProgress) config.findViewById(R.id.cp_config)).getMainProgress() > 0);
		assertEquals(config.getString(R.string.cancel), button.getText().toString());
		assertFalse(ssid.isEnabled());
		// The screen finishes by itself once the waiting gateway has received the network.
		AppTestSupport.waitUntil("the end of the setup", config::isFinishing);

		assertEquals(config.getString(R.string.config_success), ShadowToast.getTextOfLatestToast());
		assertEquals("HomeNet", SimulatedLan.getGateway(WAITING).ssid);
		JsonObject sent = RecordingSdk.last("easyconfig", null);
		assertEquals("wifi-pass", sent.get("password").getAsString());
		// The SDK is sent the DHCP gateway address that onWifi set, the loopback address.
		assertEquals(InetAddress.getLoopbackAddress().getHostAddress(), sent.get("dst").getAsString());
		// A fresh setup screen shows the password, so a successful setup keeps it.
		Activity again = Robolectric.buildActivity(DeviceConfigActivity.class).setup().get();
		assertEquals("wifi-pass", ((EditText) again.findViewById(R.id.et_pwd)).getText().toString());
		// The configured gateway is found by the list's scan and stored under the name it reports.
		waitForRow(list, WAITING);
		assertEquals("AC Gateway 2", BaseApplication.mHelper.getManageDeviceDao().getDeviceByMac(WAITING).getDeviceName());
	}

	@Test
	public void wifiSetupFromTheHomeMenuRefusesWithoutWifiReportsAnSdkRefusalAndCancels() throws Exception {
		AppTestSupport.storeFound(MAC);
		DeviceListActivity list = openList(false).get();
		// Opening the gateway leads to the home page, whose menu offers adding a device.
		openGateway(list);
		Activity home = AppTestSupport.startNext(list);
		home.findViewById(R.id.tv_right).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_popwindow);
		menu.performItemClick(null, 0, 0); // add device
		final Activity config = AppTestSupport.startNext(home);
		final TextView button = (TextView) config.findViewById(R.id.tv_config);
		button.performClick();
		// Without Wi-Fi the setup is refused before any easyconfig request is sent.
		assertEquals(config.getString(R.string.err_network_ont_wifi), ShadowToast.getTextOfLatestToast());
		assertNull(RecordingSdk.last("easyconfig", null));

		onWifi("HomeNet");
		button.performClick(); // the SSID field is still empty
		// The empty SSID ends in the network error toast, and the screen stays open.
		AppTestSupport.waitUntil("the refusal", () -> config.getString(R.string.err_network).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(config.isFinishing());

		((EditText) config.findViewById(R.id.et_ssid)).setText("HomeNet");
		button.performClick();
		// The wait needs both the cancel label and an easyconfig request carrying the typed SSID,
		// so the click below cancels a running setup.
		AppTestSupport.waitUntil("the setup to run", () -> config.getString(R.string.cancel).equals(button.getText().toString())
				&& "HomeNet".equals(RecordingSdk.last("easyconfig", null).get("ssid").getAsString()));
		// Counted so the check below shows that cancelling adds no toast.
		int toasts = ShadowToast.shownToastCount();
		button.performClick();
		AppTestSupport.waitUntil("the cancel", () -> config.getString(R.string.config).equals(button.getText().toString()));
		assertNotNull(RecordingSdk.last("cancel_easyconfig", null));
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(0, ((CircleProgress) config.findViewById(R.id.cp_config)).getMainProgress());
		// The setup was cancelled, so the waiting gateway never appeared on the LAN.
		assertNull(SimulatedLan.getGateway(WAITING));
		assertFalse(config.isFinishing());
	}

	@Test
	public void openingAGatewayStoresItsUnitsCreatesTheRoomsOnceAndOpensTheHomePage() throws Exception {
		AppTestSupport.storeFound(MAC);
		DeviceListActivity list = openList(false).get();
		openGateway(list);
		Activity home = AppTestSupport.startNext(list);
		assertTrue(home instanceof HomePageActivity);
		assertTrue(TestViews.shownTexts(home).contains(home.getString(R.string.home_page)));
		// Units 1 to 3 of the simulated gateway are stored.
		assertEquals(Arrays.asList(1, 2, 3), unitsOf(MAC));
		// The gateway's first opening creates five rooms.
		assertEquals(5, BaseApplication.mHelper.getRoomDao().queryByMac(MAC).size());
		// The stored gateway must no longer be marked as a first login after being opened once.
		assertFalse(BaseApplication.mHelper.getManageDeviceDao().getDeviceByMac(MAC).isFirstLogin());

		// A unit added on the gateway must be stored on the next opening, while the room count
		// stays five.
		SimulatedLan.getGateway(MAC).units.put(4, new AirUnit(4));
		openGateway(list);
		// getNextStartedActivity also removes the intent, so later checks on the list see only
		// newer screens.
		assertEquals(HomePageActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Arrays.asList(1, 2, 3, 4), unitsOf(MAC));
		assertEquals(5, BaseApplication.mHelper.getRoomDao().queryByMac(MAC).size());
	}

	@Test
	public void deletingAGatewayFromTheListRemovesItWithItsRoomsAndUnits() throws Exception {
		AppTestSupport.storeFound(MAC);
		final DeviceListActivity list = openList(false).get();
		openGateway(list);
		SimulatedLan.getGateway(MAC).status = "OFFLINE"; // gone from the LAN, so the refresh does not find it again
		// Item 1 of the long-press menu is delete; the dialog's right button below confirms it.
		longPress(list, MAC, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		AppTestSupport.waitUntil("the row to go", () -> row(list, MAC) == null);

		// The gateway must be gone from the stored gateways, rooms and units, from the SDK and
		// from the in-memory device list.
		assertNull(BaseApplication.mHelper.getManageDeviceDao().getDeviceByMac(MAC));
		assertTrue(BaseApplication.mHelper.getRoomDao().queryByMac(MAC).isEmpty());
		assertTrue(unitsOf(MAC).isEmpty());
		assertNotNull(RecordingSdk.last("device_delete", MAC));
		assertTrue(BaseApplication.allDeviceList.stream().noneMatch(d -> MAC.equals(d.getDeviceMac())));
	}

	@Test
	public void editingAGatewaySendsAndKeepsNameAndLockAndShowsTheCroppedCameraIconInTheList() throws Exception {
		AppTestSupport.storeFound(MAC);
		ActivityController<DeviceListActivity> listCtl = openList(false);
		final DeviceListActivity list = listCtl.get();
		// editFromList pauses the list before taking the edit screen, as leaving the list would.
		final Activity edit = editFromList(listCtl);
		EditText name = (EditText) edit.findViewById(R.id.et_device_name);
		assertEquals("AC Gateway 1", name.getText().toString());
		name.setText("Living room");
		edit.findViewById(R.id.whether_lock).performClick();
		edit.findViewById(R.id.layout_device_icon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // camera
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		// Filled red, so a pixel of the list icon can show that the shown picture is this shot.
		shot.eraseColor(0xffff0000);
		// Writes the shot to the path the camera intent names in EXTRA_OUTPUT and returns
		// RESULT_OK with no data, as a camera that writes to that path does.
		FileUtils.saveBitmapToFile(shot, ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		crop(edit);
		edit.findViewById(R.id.tv_right).performClick(); // save
		AppTestSupport.waitUntil("the edit screen to close", edit::isFinishing);

		SimulatedLan.Gateway g = SimulatedLan.getGateway(MAC);
		assertEquals("Living room", g.name);
		// One click on the lock sets it to 1 on the gateway and in storage.
		assertEquals(1, g.lock);
		ManageDevice kept = BaseApplication.mHelper.getManageDeviceDao().getDeviceByMac(MAC);
		assertEquals("Living room", kept.getDeviceName());
		assertEquals(1, kept.getDeviceLock());
		// Resuming the list makes it show the new name and icon.
		listCtl.resume();
		AppTestSupport.waitUntil("the new name", () -> TestViews.shownTexts(list).contains("Living room"));
		Bitmap icon = ((BitmapDrawable) ((ImageView) row(list, MAC).findViewById(R.id.iv_device)).getDrawable()).getBitmap();
		// The 300x200 shot ends up 70 px wide in the list, and the pixel at (35,35) is still red.
		assertEquals(70, icon.getWidth());
		assertEquals(0xffff0000, icon.getPixel(35, 35));
	}

	@Test
	public void editScreenListsTheUnitsShowsTheFirmwareTakesAGalleryIconAndDeletesTheGateway() throws Exception {
		AppTestSupport.storeFound(MAC);
		// Version 21 is expected back as V21 on the upgrade screen.
		SimulatedLan.getGateway(MAC).version = 21;
		ActivityController<DeviceListActivity> listCtl = openList(false);
		final DeviceListActivity list = listCtl.get();
		openGateway(list);
		// Takes the home page intent, so the startNext in editFromList returns the edit screen.
		shadowOf(list).getNextStartedActivity();
		PausedExecutorService lan = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(lan); // the screen shows before the gateway tells its firmware
		final Activity edit = editFromList(listCtl);
		// The firmware request is still held in the paused executor, so none has reached the SDK.
		assertNull(RecordingSdk.last("device_firmware", MAC));
		ShadowPausedAsyncTask.overrideExecutor(null);
		lan.runAll();
		// Lets the screen take in the firmware answer on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		edit.findViewById(R.id.tv_subdevice_list).performClick();
		Activity units = AppTestSupport.startNext(edit);
		List<String> shown = TestViews.shownTexts(units);
		// The unit list names each of the three units and shows the unassigned label.
		for (int i = 1; i <= 3; i++)
			assertTrue(shown.contains(units.getString(R.string.aircon_name, i)));
		assertTrue(shown.contains(units.getString(R.string.air_not_distributed)));
		edit.findViewById(R.id.upgrade_relativelayout).performClick();
		assertTrue(TestViews.shownTexts(AppTestSupport.startNext(edit)).contains("V21"));

		edit.findViewById(R.id.layout_device_icon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // gallery
		Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// A content URI under the gallery intent's data; the resolver is told to return the saved
		// picture for it.
		Uri picked = Uri.withAppendedPath(gallery.getData(), "7");
		File picture = new File(Settings.CACHE_PATH, "gallery.png");
		FileUtils.saveBitmapToFile(Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888), picture.getPath());
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new FileInputStream(picture));
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		crop(edit);
		// The crop again comes out 70 px wide, this time from a 120x90 picture.
		assertEquals(70, ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.iv_device_icon)).getDrawable()).getBitmap().getWidth());

		SimulatedLan.getGateway(MAC).status = "OFFLINE"; // gone from the LAN, so the refresh does not find it again
		edit.findViewById(R.id.device_editor_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		AppTestSupport.waitUntil("the edit screen to close", edit::isFinishing);
		assertNull(BaseApplication.mHelper.getManageDeviceDao().getDeviceByMac(MAC));
		assertNotNull(RecordingSdk.last("device_delete", MAC));
		listCtl.resume();
		// Once resumed, the list drops the deleted gateway's row.
		AppTestSupport.waitUntil("the row to go", () -> row(list, MAC) == null);
	}

	@Test
	public void aGatewayThatIsGoneCannotBeOpenedOrRenamedAndAnEmptyNameIsRefused() throws Exception {
		String gone = "02:5a:00:00:00:09";
		SimulatedLan.addGateway(gone, "Garage");
		AppTestSupport.storeFound(gone);
		SimulatedLan.reset(); // the gateway has left the LAN
		ActivityController<DeviceListActivity> listCtl = openList(false);
		final DeviceListActivity list = listCtl.get();
		View r = waitForRow(list, gone);
		// Stored but no longer on the LAN, so the row shows the offline icon.
		assertEquals(R.drawable.device_offline, stateIcon(list, gone));
		ListView lv = (ListView) list.findViewById(R.id.lv_device);
		// Tapping the gone gateway must show the not-exist error, start nothing and store no
		// units.
		lv.performItemClick(r, lv.getPositionForView(r), 0);
		final String notExist = list.getString(R.string.err_not_exist);
		AppTestSupport.waitUntil("the error", () -> notExist.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(list).getNextStartedActivity());
		assertTrue(unitsOf(gone).isEmpty());

		// Item 0 of the long-press menu opens the edit screen.
		longPress(list, gone, 0);
		listCtl.pause();
		final Activity edit = AppTestSupport.startNext(list);
		EditText name = (EditText) edit.findViewById(R.id.et_device_name);
		// An empty name is refused before any device_update is sent.
		name.setText("");
		edit.findViewById(R.id.tv_right).performClick();
		assertEquals(edit.getString(R.string.err_name_empt), ShadowToast.getTextOfLatestToast());
		assertNull(RecordingSdk.last("device_update", gone));
		name.setText("Shed");
		ShadowToast.reset();
		edit.findViewById(R.id.tv_right).performClick();
		// A valid name still fails for a gateway that is gone; the screen stays open and the
		// stored name is unchanged.
		AppTestSupport.waitUntil("the error", () -> notExist.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
		assertEquals("Garage", BaseApplication.mHelper.getManageDeviceDao().getDeviceByMac(gone).getDeviceName());
	}

	// ---------------------------------------------------------------- helpers


	/** Puts the device on a Wi-Fi network with this SSID; its gateway address is the loopback one. */
	private static void onWifi(String ssid) {
		Context c = RuntimeEnvironment.getApplication();
		// Marks a connected Wi-Fi network so the app's network check passes.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wifi = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		byte[] a = InetAddress.getLoopbackAddress().getAddress();
		dhcp.gateway = (a[0] & 0xff) | (a[1] & 0xff) << 8 | (a[2] & 0xff) << 16 | (a[3] & 0xff) << 24;
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	private ActivityController<DeviceListActivity> openList(boolean firstRun) {
		// firstRun decides whether the list starts the Wi-Fi setup screen on opening.
		BaseApplication.mSettingUnit.setFirstLogin(firstRun);
		return Robolectric.buildActivity(DeviceListActivity.class).setup();
	}

	/** Taps the gateway's row and waits until the list starts the next screen. */
	private void openGateway(final DeviceListActivity list) throws Exception {
		// The row appears only after the list's scan, so this waits for it.
		View r = waitForRow(list, MAC);
		ListView lv = (ListView) list.findViewById(R.id.lv_device);
		// Clicks through the ListView with the row's real position, so its item-click listener
		// sees the row as a user tap would.
		lv.performItemClick(r, lv.getPositionForView(r), 0);
		// peek leaves the intent in place for the caller's startNext.
		AppTestSupport.waitUntil("the next screen", () -> shadowOf(list).peekNextStartedActivity() != null);
	}

	/** Long-presses the gateway's row and picks 0 (edit) or 1 (delete). */
	private void longPress(Activity list, String mac, int choice) throws Exception {
		View r = waitForRow(list, mac);
		ListView lv = (ListView) list.findViewById(R.id.lv_device);
		int position = lv.getPositionForView(r);
		// Calls the long-click listener directly, passing the row's position as both position and
		// id.
		lv.getOnItemLongClickListener().onItemLongClick(lv, r, position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
	}

	private Activity editFromList(ActivityController<DeviceListActivity> listCtl) throws Exception {
		longPress(listCtl.get(), MAC, 0);
		// Paused before the edit screen is taken, as leaving the list would; a later resume makes
		// the list show edits.
		listCtl.pause();
		return AppTestSupport.startNext(listCtl.get());
	}

	/** Crops the picture that the edit screen hands to CropActivity and returns the crop to it. */
	private static void crop(Activity edit) {
		ShadowActivity.IntentForResult toCrop = shadowOf(edit).getNextStartedActivityForResult();
		Activity crop = Robolectric.buildActivity(CropActivity.class, toCrop.intent).setup().get();
		crop.findViewById(R.id.btn_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		// Hands the crop's result back to the edit screen under the intent it started the crop
		// with.
		shadowOf(edit).receiveResult(toCrop.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
	}

	private static List<Integer> unitsOf(String mac) throws Exception {
		List<Integer> ids = new ArrayList<Integer>();
		// Unit ids in the order the DAO query returns them; the tests compare them with ascending
		// lists.
		for (SubDevice d : BaseApplication.mHelper.getSubDeviceDao().queryEqDeviceMac(mac))
			ids.add(d.getSubDeviceId());
		return ids;
	}

	private View waitForRow(final Activity list, final String mac) throws Exception {
		// The wait only shows that the row exists, so the row is looked up again to return it.
		AppTestSupport.waitUntil("the row of " + mac, () -> row(list, mac) != null);
		return row(list, mac);
	}

	private static View row(Activity list, String mac) {
		ListView lv = (ListView) list.findViewById(R.id.lv_device);
		// Only rows laid out as children are searched, so a gateway scrolled out of view is not
		// found.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View child = lv.getChildAt(i);
			if (mac.equals(((TextView) child.findViewById(R.id.tv_mac)).getText().toString()))
				return child;
		}
		return null;
	}

	private static int stateIcon(Activity list, String mac) {
		ImageView state = (ImageView) row(list, mac).findViewById(R.id.iv_state);
		// The drawable resource the state icon was created from, compared with R.drawable ids.
		return shadowOf(state.getDrawable()).getCreatedFromResId();
	}
}
