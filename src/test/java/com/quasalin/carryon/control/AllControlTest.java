/*
 * Tests the all-control page opened from the gateway's home page, where one command goes to
 * several air-conditioner units at once. ControlScreens resets the LAN and opens the gateway; each
 * test then picks units and settings, taps the send button tv_right and reads each unit's state
 * back from SimulatedLan through the state helper. The third test holds the page's AsyncTask sends
 * in a paused executor so the picks can change between the tap and the send, showing which picks
 * the commands carry.
 */
package com.quasalin.carryon.control;

import static com.quasalin.carryon.control.ControlScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.quasalin.carryon.AppTestSupport;
import com.quasalin.carryon.R;
import com.quasalin.carryon.activity.AllControlPageActivity;
import com.quasalin.carryon.net.aircon.AirConInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.device.SimulatedLan;

/** The home page's all-control panel switches all units or the picked ones. */
@RunWith(RobolectricTestRunner.class)
public class AllControlTest {

	@Before
	public void setUp() throws Exception {
		// Gives every test the same units and states on the simulated gateway.
		ControlScreens.reset();
	}

	@Test
	public void allOnSendsTheChosenSettingsToEveryUnit() throws Exception {
		Activity home = ControlScreens.openGateway();
		home.findViewById(R.id.iv_power_on).performClick();
		final Activity page = ControlScreens.next(home, AllControlPageActivity.class).get();
		View root = page.getWindow().getDecorView();
		// ll_choose_all picks every unit, so all three must end in the same state.
		page.findViewById(R.id.ll_choose_all).performClick();
		page.findViewById(R.id.tv_mode).performClick();
		// The mode choices sit in the app's latest popup window rather than in the page's own
		// views.
		shadowOf(page.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_heat).performClick();
		page.findViewById(R.id.temper_set_relativelayout).performClick();
		// Each setting tap opens a chooser that ControlScreens.pick answers with the given index.
		ControlScreens.pick(4);
		page.findViewById(R.id.wind_set_relativelayout).performClick();
		ControlScreens.pick(0);
		page.findViewById(R.id.pendulumleaf_set_relativelayout).performClick();
		ControlScreens.pick(2);
		page.findViewById(R.id.apporair_control_display).performClick();
		ControlScreens.pick(1);
		// The chosen settings are checked on the page before sending, so a wrong pick fails here
		// rather than in the unit states.
		assertEquals("制热 22 低风 位置3 仅手机控制", text(root, R.id.tv_mode) + " " + text(root, R.id.temp_display) + " "
				+ text(root, R.id.wind_display) + " " + text(root, R.id.pendulumleaf_display) + " " + text(root, R.id.apporair_control_display));
		page.findViewById(R.id.tv_right).performClick();
		// A completed send closes the page, which is what this waits for.
		AppTestSupport.waitUntil("sent", () -> page.isFinishing());
		assertEquals("控制指令已发送", ShadowToast.getTextOfLatestToast());
		for (int u = 1; u <= 3; u++)
			assertEquals("unit " + u, "1 4 44 1 3 1", state(u));
	}

	@Test
	public void offSwitchesOnlyThePickedUnitsAndNeedsAPick() throws Exception {
		final Activity page = offPage();
		// With no unit picked, the tap only raises the toast and the page stays open.
		page.findViewById(R.id.tv_right).performClick();
		assertEquals("请先选择空调", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		ListView units = (ListView) page.findViewById(R.id.lv_all_controllist);
		// Rows 0 and 2 are units 1 and 3: those turn off below while unit 2 keeps power 1.
		shadowOf(units).performItemClick(0);
		shadowOf(units).performItemClick(2);
		page.findViewById(R.id.tv_right).performClick();
		AppTestSupport.waitUntil("sent", () -> page.isFinishing());
		assertEquals("控制指令已发送", ShadowToast.getTextOfLatestToast());
		// Only the power field differs between units; the other fields keep their starting values.
		assertEquals("0 2 52 2 1 0", state(1));
		assertEquals("1 2 52 2 1 0", state(2));
		assertEquals("0 2 52 2 1 0", state(3));
	}

	@Test
	public void aCancelledSendStillGoesToTheUnitsPickedAtTheTap() throws Exception {
		Activity page = offPage();
		ListView units = (ListView) page.findViewById(R.id.lv_all_controllist);
		shadowOf(units).performItemClick(0);
		shadowOf(units).performItemClick(2);
		// Send tasks wait in this executor until runAll.
		PausedExecutorService sends = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(sends); // the picks change before the commands go out
		page.findViewById(R.id.tv_right).performClick();
		// Cancelling the progress dialog does not drop the queued send; idling lets the cancel be
		// handled first.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping row 2 again unpicks unit 3 and row 1 picks unit 2, yet units 1 and 3 still go
		// off, so the send keeps the picks made at the tap.
		shadowOf(units).performItemClick(2);
		shadowOf(units).performItemClick(1);
		sends.runAll();
		// Restores the default executor so later AsyncTasks run normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		shadowOf(Looper.getMainLooper()).idle();
		// After the cancel the page stays open even though the commands went out.
		assertFalse(page.isFinishing());
		assertEquals(0, SimulatedLan.getUnit(ControlScreens.MAC, 1).state.power);
		assertEquals(1, SimulatedLan.getUnit(ControlScreens.MAC, 2).state.power);
		assertEquals(0, SimulatedLan.getUnit(ControlScreens.MAC, 3).state.power);
	}

	/** With every unit on, the all-control page that the home page's off button opens. */
	private static Activity offPage() throws Exception {
		// All units start on, so the off command's effect shows in each unit's power.
		for (int u = 1; u <= 3; u++)
			SimulatedLan.getUnit(ControlScreens.MAC, u).state.power = 1;
		Activity home = ControlScreens.openGateway();
		home.findViewById(R.id.iv_power_off).performClick();
		return ControlScreens.next(home, AllControlPageActivity.class).get();
	}

	/** power, mode, temperature, fan, vane, controller as the unit reports them. */
	private static String state(int unit) {
		AirConInfo s = SimulatedLan.getUnit(ControlScreens.MAC, unit).state;
		return s.power + " " + s.mode + " " + s.temp + " " + s.fanSpeed + " " + s.pendulumleaf + " " + s.App_air_who_control;
	}
}
