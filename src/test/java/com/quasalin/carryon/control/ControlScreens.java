package com.quasalin.carryon.control;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasalin.carryon.AppTestSupport;
import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.activity.DeviceControlActivity;
import com.quasalin.carryon.activity.DeviceListActivity;
import com.quasalin.carryon.activity.HomePageActivity;
import com.quasalin.carryon.db.data.Room;
import com.quasalin.carryon.db.data.SubDevice;
import com.quasalin.carryon.net.aircon.AirTimerInfo;
import com.quasalin.carryon.view.WheelView;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.account.AccountServer;
import stubs.device.AirUnit;
import stubs.device.SimulatedLan;

/** The state the control tests start from (gateway 1 found and opened), and the moves they share. */
final class ControlScreens {
	/**
	 * Gateway 1 of the simulated LAN; every helper here stores and reads rooms and units under
	 * this MAC.
	 */
	static final String MAC = "02:5a:00:00:00:01";
	/**
	 * The screen openRoom opened last; leave pauses it so its pollers stop before the next test
	 * starts.
	 */
	private static ActivityController<DeviceControlActivity> opened;

	private ControlScreens() {
	}

	/** Fresh LAN and servers, no stored gateways, rooms or units. */
	static void reset() throws Exception {
		SimulatedLan.reset();
		AccountServer.start();
		AccountServer.reset();
		// Every store that the app reads gateways, rooms and units from is emptied, so no test
		// sees another test's devices.
		BaseApplication.allDeviceList.clear();
		BaseApplication.mControlDevice = null;
		BaseApplication.mHelper.getManageDeviceDao().deleteBuilder().delete();
		BaseApplication.mHelper.getRoomDao().deleteBuilder().delete();
		BaseApplication.mHelper.getSubDeviceDao().deleteBuilder().delete();
	}

	/** Pauses the control screen that openRoom opened, which stops its pollers. */
	static void leave() {
		if (opened != null)
			opened.pause();
		opened = null;
	}

	/**
	 * Stores gateway 1 as the LAN scan does, opens it from the device list (which stores its default
	 * rooms and its units) and returns the home page.
	 */
	static Activity openGateway() throws Exception {
		AppTestSupport.storeFound(MAC);
		ActivityController<DeviceListActivity> c = Robolectric.buildActivity(DeviceListActivity.class).setup();
		((BaseApplication) RuntimeEnvironment.getApplication()).mDeviceRefreshThread = null; // ends the LAN scan
		shadowOf(c.get()).clearNextStartedActivities(); // the first-start guide to adding a gateway
		final ListView lv = (ListView) c.get().findViewById(R.id.lv_device);
		// The row appears only after the list has loaded the stored gateway; reset left no others,
		// so exactly one row is expected.
		AppTestSupport.waitUntil("the gateway listed", () -> lv.getChildCount() == 1);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		AppTestSupport.waitUntil("the home page", () -> shadowOf(c.get()).peekNextStartedActivity() != null);
		c.pause(); // stops the list's refresh timer, as leaving it does
		return next(c.get(), HomePageActivity.class).get();
	}

	/** Opens the gateway, puts the units in its second room and opens that room from the home page. */
	static ActivityController<DeviceControlActivity> openRoom(int... units) throws Exception {
		Activity home = openGateway();
		// Index 1 is the second of the default rooms that opening the gateway stored.
		Room room = rooms().get(1);
		putInRoom(room, units);
		home.findViewById(R.id.tv_all_control).performClick();
		// Lets the room list that the all-control tap opens be drawn before it is searched.
		shadowOf(Looper.getMainLooper()).idle();
		((View) withText(home.getWindow().getDecorView(), room.getRoomName()).getParent()).performClick();
		// Recorded so that leave can pause it.
		opened = next(home, DeviceControlActivity.class);
		return opened;
	}

	/** The next activity that the given one started, created and resumed, with its controller. */
	static <A extends Activity> ActivityController<A> next(Activity from, Class<A> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails with the expected class's name if nothing was started or another screen was.
		assertTrue("started " + cls.getSimpleName(), intent != null && intent.getComponent().getClassName().equals(cls.getName()));
		// setup takes the screen through create, start and resume.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Hands the finished child's result to the activity that started it, as Android does. */
	static void returnResult(Activity parent, Activity child) {
		// Only a finished child has a result; the parent gets the child's start intent with its
		// result code and data.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The page of the i-th unit, once it shows the unit's state. */
	static View page(DeviceControlActivity control, int i) throws Exception {
		ViewPager pager = (ViewPager) control.findViewById(R.id.pager_aircon);
		final View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
		// The page shows the unit's state only once the connecting layout is GONE; before that its
		// fields are not the unit's.
		AppTestSupport.waitUntil("page " + i + " connected", () -> page.findViewById(R.id.layout_connecting).getVisibility() == View.GONE);
		return page;
	}

	/** Turns the latest wheel dialog to the index and confirms. */
	static void pick(int index) {
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.value_list)).setCurrentItem(index);
		d.findViewById(R.id.btn_yes).performClick();
	}

	/** Gives the unit one more stored timer: heating at 24 degrees, fan 2. */
	static void timer(AirUnit unit, int hour, int minute, int week, int power) {
		AirTimerInfo t = unit.timers;
		// The new timer fills slot timer_count, and the count then grows by one.
		int i = t.timer_count++;
		t.timper_on_off[i] = 1;
		t.hour[i] = (byte) hour;
		t.minute[i] = (byte) minute;
		t.week[i] = (byte) week;
		t.power[i] = (byte) power;
		// Mode 4 is heating. Temperatures are stored doubled: 48 is 24 degrees, just as 40 shows
		// as 20.0 on the page.
		t.mode[i] = 4;
		t.wind_speed[i] = 2;
		t.temper[i] = 48;
	}

	static List<Room> rooms() throws Exception {
		return BaseApplication.mHelper.getRoomDao().queryByMac(MAC);
	}

	/** Puts the units in the room, as editing the room does. */
	static void putInRoom(Room room, int... units) throws Exception {
		for (int u : units) {
			SubDevice s = BaseApplication.mHelper.getSubDeviceDao().queryEqDeviceMacSubDeviceId(MAC, u);
			s.setRoomId(room.getRoomId());
			BaseApplication.mHelper.getSubDeviceDao().update(s);
		}
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The drawable resource an ImageView shows. */
	static int res(View root, int id) {
		// Gives the id the drawable was created from, so tests can compare it with R.drawable
		// constants.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The first shown view (depth first) with this text. */
	static View withText(View root, String text) {
		// Subtrees that are GONE or INVISIBLE are skipped, so a hidden view with the same text is
		// never returned.
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		// null when no shown view carries exactly this text.
		return null;
	}
}
