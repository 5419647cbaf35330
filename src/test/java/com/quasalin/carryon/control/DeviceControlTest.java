/*
 * Drives a room's air-conditioner control screen through ControlScreens against the simulated LAN.
 * The first test opens a room holding units 2 and 3 and checks that the first page shows unit 2's
 * seeded state and timer. It then sends each control and waits until both the simulated unit and
 * the page reflect it. The second test makes requests fail by taking the gateway offline, and
 * cancels a wait before the unit answers by holding AsyncTasks in a paused executor; later polls
 * must still update the page. Each test starts from ControlScreens.reset and ends with
 * ControlScreens.leave, which pauses the opened screen so its pollers stop before the next test.
 */
package com.quasalin.carryon.control;

import static com.quasalin.carryon.control.ControlScreens.res;
import static com.quasalin.carryon.control.ControlScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quasalin.carryon.AppTestSupport;
import com.quasalin.carryon.R;
import com.quasalin.carryon.activity.DeviceControlActivity;
import com.quasalin.carryon.data.DeviceConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.device.AirUnit;
import stubs.device.SimulatedLan;

/** A room's control screen, one page per unit, each control sent to the unit. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {

	@Before
	public void setUp() throws Exception {
		ControlScreens.reset();
	}

	@After
	public void tearDown() {
		ControlScreens.leave();
	}

	@Test
	public void roomPagesItsUnitsShowsTheirStateAndSendsEachControl() throws Exception {
		final AirUnit unit = SimulatedLan.getUnit(ControlScreens.MAC, 2);
		// Seeded on the simulated unit before openRoom, so the page's first view of unit 2 already
		// includes it; the assertions below expect it back as 07:30 with power on.
		ControlScreens.timer(unit, 7, 30, 0xff, 1); // every day, once
		DeviceControlActivity control = ControlScreens.openRoom(2, 3).get();
		ViewPager pager = (ViewPager) control.findViewById(R.id.pager_aircon);
		// Units 2 and 3 were put in the room, so the pager holds one page per unit, and page 0 is
		// unit 2.
		assertEquals(2, pager.getAdapter().getCount());
		// ControlScreens.page waits until the connecting overlay is gone, so the field checks
		// below read polled state rather than what the page shows before connecting.
		final View page = ControlScreens.page(control, 0);
		assertEquals("空调2", text(page, R.id.air_number_display));
		assertEquals(R.drawable.close, res(page, R.id.iv_power));
		assertEquals("制冷", text(page, R.id.tv_mode));
		assertEquals("26.0℃", text(page, R.id.tv_temp));
		assertEquals(R.drawable.fan_2, res(page, R.id.iv_fan_speed));
		assertEquals(R.drawable.leaf1, res(page, R.id.iv_pendulumleafspeed));
		// The room temperature is read from the activity, not from the page, so it is looked up on
		// control.
		assertEquals("26.0℃", ((android.widget.TextView) control.findViewById(R.id.tv_real_temp)).getText().toString());
		assertEquals("07:30", text(page, R.id.tv_Schedule_On_time));
		assertEquals("开", text(page, R.id.tv_Schedule_Power));
		assertEquals("每天", text(page, R.id.tv_monday));
		assertEquals("空调3", text(ControlScreens.page(control, 1), R.id.air_number_display));

		page.findViewById(R.id.iv_power).performClick();
		// Each wait needs both sides: the simulated unit's state shows the request arrived, and
		// the icon shows the page redrew from the answer.
		AppTestSupport.waitUntil("power on", () -> unit.state.power == 1 && res(page, R.id.iv_power) == R.drawable.open);
		page.findViewById(R.id.tv_mode).performClick();
		// The mode control opens a popup window rather than a dialog, so the heat choice is found
		// in the application's latest popup.
		shadowOf(control.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_heat).performClick();
		AppTestSupport.waitUntil("heating", () -> unit.state.mode == 4 && text(page, R.id.tv_mode).equals("制热"));
		page.findViewById(R.id.layout_temp).performClick();
		// The wheel is set by index; index 2 must give the raw unit value 40, which the page shows
		// as 20.0℃.
		ControlScreens.pick(2);
		AppTestSupport.waitUntil("20 degrees", () -> unit.state.temp == 40 && text(page, R.id.tv_temp).equals("20.0℃"));
		page.findViewById(R.id.layout_fan_speed).performClick();
		ControlScreens.pick(0);
		AppTestSupport.waitUntil("low fan", () -> unit.state.fanSpeed == 1 && res(page, R.id.iv_fan_speed) == R.drawable.fan_1);
		page.findViewById(R.id.layout_pendulumleaf_speed).performClick();
		ControlScreens.pick(4);
		AppTestSupport.waitUntil("free vane", () -> unit.state.pendulumleaf == 5 && res(page, R.id.iv_pendulumleafspeed) == R.drawable.leaf_free);
		// These two controls switch who controls the unit, and App_air_who_control must follow: 1
		// after the first, 0 after the second.
		page.findViewById(R.id.app_control).performClick();
		AppTestSupport.waitUntil("app control", () -> unit.state.App_air_who_control == 1);
		page.findViewById(R.id.app_air_control).performClick();
		AppTestSupport.waitUntil("panel control", () -> unit.state.App_air_who_control == 0);
		// Unit 3 shares the room but got no control, so its power must still be 0; a control sent
		// to the wrong page's unit would change it.
		assertEquals(0, SimulatedLan.getUnit(ControlScreens.MAC, 3).state.power);
	}

	@Test
	public void failedOrCancelledRequestsAnswerAndThePageKeepsPolling() throws Exception {
		final AirUnit unit = SimulatedLan.getUnit(ControlScreens.MAC, 2);
		ActivityController<DeviceControlActivity> c = ControlScreens.openRoom(2);
		final View page = ControlScreens.page(c.get(), 0);
		// With the simulated gateway OFFLINE, the power control and the timer query both end in
		// the timeout toast.
		SimulatedLan.getGateway(ControlScreens.MAC).status = DeviceConstants.DeviceState.OFFLINE;
		page.findViewById(R.id.iv_power).performClick();
		AppTestSupport.waitUntil("control refused", () -> "设备响应超时，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		// Cleared so the next wait cannot be met by the toast left from the power click.
		ShadowToast.reset();
		page.findViewById(R.id.Schedule_flayout).performClick();
		AppTestSupport.waitUntil("timer query refused", () -> "设备响应超时，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		// A refused timer query must not start the timer list.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		SimulatedLan.getGateway(ControlScreens.MAC).status = DeviceConstants.DeviceState.LOCAL;
		unit.state.power = 1; // switched on at its panel
		// The unit changed without any control from the app; a pause and resume restarts polling,
		// and the page must pick up the change from the poll alone.
		c.pause().resume();
		AppTestSupport.waitUntil("polled power shown", () -> res(page, R.id.iv_power) == R.drawable.open);
		// The held executor keeps the heat request's AsyncTask from running, so the waiting dialog
		// can be cancelled before the unit receives anything.
		PausedExecutorService controls = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(controls); // the unit answers only after the wait is cancelled
		page.findViewById(R.id.tv_mode).performClick();
		shadowOf(c.get().getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_heat).performClick();
		ShadowDialog.getLatestDialog().cancel();
		// Runs the main-thread work of the cancel before the held request is released.
		shadowOf(Looper.getMainLooper()).idle();
		// The default executor is restored before runAll, so any task the held one starts is not
		// held again.
		ShadowPausedAsyncTask.overrideExecutor(null);
		controls.runAll();
		// The cancelled request still reaches the unit; the page only shows heating after the next
		// poll.
		AppTestSupport.waitUntil("heating sent", () -> unit.state.mode == 4);
		c.pause().resume();
		AppTestSupport.waitUntil("polled mode shown", () -> text(page, R.id.tv_mode).equals("制热"));
	}
}
