/*
 * Exercises unit 2's timer screens, reached from its control page: the timer list, the add screen
 * and its day picker. Each child's result is handed back by hand with returnResult, because the
 * tests build every activity themselves. One test adds a timer with on and off times, deletes the
 * seeded one and saves; it then checks the bytes stored on the simulated unit and the page's
 * next-timer display. The other test checks each refusal message, including the cap of four list
 * entries. openTimers sets the control and page fields that the first test uses again after
 * saving.
 */
package com.quasalin.carryon.control;

import static com.quasalin.carryon.control.ControlScreens.next;
import static com.quasalin.carryon.control.ControlScreens.returnResult;
import static com.quasalin.carryon.control.ControlScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.quasalin.carryon.AppTestSupport;
import com.quasalin.carryon.R;
import com.quasalin.carryon.TestViews;
import com.quasalin.carryon.activity.AddCanlenderActivity;
import com.quasalin.carryon.activity.CanlendarRepeatActivity;
import com.quasalin.carryon.activity.DeviceControlActivity;
import com.quasalin.carryon.activity.DeviceTimerListActivity;
import com.quasalin.carryon.net.aircon.AirTimerInfo;
import com.quasalin.carryon.view.WheelView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.device.AirUnit;
import stubs.device.SimulatedLan;

/** A unit's timers, listed, added with their days, deleted and saved to the unit. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {
	/**
	 * The cap message, checked both when saving the list and when the add button is tapped at the
	 * limit.
	 */
	private static final String FOUR_AT_MOST = "定时最多只能设置4个";
	private static final String PICK_A_DAY = "请至少选择一天";
	private AirUnit unit;
	private ActivityController<DeviceControlActivity> control;
	private View page;

	@Before
	public void setUp() throws Exception {
		ControlScreens.reset();
		unit = SimulatedLan.getUnit(ControlScreens.MAC, 2);
	}

	@After
	public void tearDown() {
		ControlScreens.leave();
	}

	@Test
	public void timersAreAddedWithTheirDaysDeletedAndSavedToTheUnit() throws Exception {
		ControlScreens.timer(unit, 7, 30, 0xff, 1); // every day, once
		Activity list = openTimers();
		assertTrue(TestViews.shownTexts(list).containsAll(List.of("07:30", "每天")));
		Activity add = startAdd(list);
		// Turns the off time on as well, so the new timer carries both an on and an off entry.
		add.findViewById(R.id.im_calendar_off).performClick();
		add.findViewById(R.id.rl_canlendar_on_time).performClick();
		time(8, 15);
		add.findViewById(R.id.rl_mode_heat).performClick();
		// The three picks are wheel positions; the unit bytes checked at the end (mode 4, temper
		// 42, wind speed 1) must follow from them.
		ControlScreens.pick(4);
		add.findViewById(R.id.rl_temper_set).performClick();
		ControlScreens.pick(3);
		add.findViewById(R.id.rl_wind_speed_set).performClick();
		ControlScreens.pick(0);
		days(add, R.id.monday_relay, R.id.friday_relay);
		// The repeat label lists the picked days, each preceded by two spaces.
		assertEquals("  周一  周五", text(add.getWindow().getDecorView(), R.id.tv_calendar_repeat_set));
		save(add);
		returnResult(list, add);
		ListView rows = (ListView) list.findViewById(R.id.editdevice_timerlist_lv);
		shadowOf(Looper.getMainLooper()).idle();
		// Three rows: the seeded timer plus the new timer's on and off entries.
		assertEquals(3, rows.getAdapter().getCount());
		// Long-presses row 0, the seeded 07:30 timer, and takes the dialog's first item, which
		// deletes it.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> shown = TestViews.shownTexts(list);
		assertFalse(shown.contains("07:30"));
		assertTrue(shown.containsAll(List.of("08:15", "开", "18:00", "关", "21.0℃", "低风", "制热")));
		// Saving the list writes the timers to the unit, shows the success toast and closes the
		// list.
		save(list);
		AppTestSupport.waitUntil("saved", () -> list.isFinishing());
		assertEquals("定时设置成功", ShadowToast.getTextOfLatestToast());
		AirTimerInfo t = unit.timers;
		// Two unit timers, one for each remaining row: index 0 is the 08:15 on entry (power 1),
		// index 1 the 18:00 off entry (power 0).
		assertEquals(2, t.timer_count);
		// Both entries carry week byte 34, the value the app stored for the Monday and Friday
		// picked above.
		assertEquals("8:15 1 34 4 42 1", t.hour[0] + ":" + t.minute[0] + " " + t.power[0] + " " + t.week[0] + " " + t.mode[0] + " " + t.temper[0] + " " + t.wind_speed[0]);
		assertEquals("18:0 0 34", t.hour[1] + ":" + t.minute[1] + " " + t.power[1] + " " + t.week[1]);
		// control was paused in openTimers; resuming it lets the page poll the unit again.
		control.resume(); // back on the unit's page, which polls the saved timers
		AppTestSupport.waitUntil("next timer shown", () -> text(page, R.id.tv_Schedule_temp_set).equals("21.0℃"));
		// The page shows only the labels of the picked days.
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_friday).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.tv_sunday).getVisibility());
	}

	@Test
	public void timerLimitsAnswerWithTheirMessages() throws Exception {
		// Three seeded timers; an added timer with both on and off entries brings the list to
		// five, past the cap of four.
		for (int h = 6; h < 9; h++)
			ControlScreens.timer(unit, h, 0, 0x7f, 1);
		Activity list = openTimers();
		Activity add = startAdd(list);
		// Turning the on time off leaves neither time set, which is the first refusal.
		add.findViewById(R.id.iv_canlendar_on).performClick();
		refused(add, "请至少设置开机或关机时间");
		// The on time is back, but no day has been picked yet.
		add.findViewById(R.id.iv_canlendar_on).performClick();
		refused(add, PICK_A_DAY);
		add.findViewById(R.id.repeat_relativelayout).performClick();
		Activity repeat = next(add, CanlendarRepeatActivity.class).get();
		// The repeat screen refuses to save with no day ticked.
		refused(repeat, PICK_A_DAY);
		repeat.findViewById(R.id.sunday_relay).performClick();
		save(repeat);
		returnResult(add, repeat);
		add.findViewById(R.id.repeat_relativelayout).performClick();
		repeat = next(add, CanlendarRepeatActivity.class).get(); // again: the chosen day is ticked
		assertEquals(View.VISIBLE, repeat.findViewById(R.id.iv_sunday_hock).getVisibility());
		assertEquals(View.INVISIBLE, repeat.findViewById(R.id.iv_monday_hock).getVisibility());
		save(repeat);
		returnResult(add, repeat);
		add.findViewById(R.id.im_calendar_off).performClick();
		add.findViewById(R.id.rl_canlendar_off_time).performClick();
		// An off time of 15:00 is refused with the same-time message; 16:00 below is accepted.
		time(15, 0);
		refused(add, "同一天不能设置相同的时间");
		add.findViewById(R.id.rl_canlendar_off_time).performClick();
		time(16, 0);
		save(add);
		returnResult(list, add);
		// The list refuses to save five entries, and the unit keeps its three timers.
		refused(list, FOUR_AT_MOST);
		assertEquals(3, unit.timers.timer_count);
		list.findViewById(R.id.iv_add_calendar).performClick();
		assertEquals(FOUR_AT_MOST, ShadowToast.getTextOfLatestToast());
		// At the cap the add button only shows the toast and starts no screen.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	/** Opens the unit's page and its timer list by the schedule button. */
	private Activity openTimers() throws Exception {
		control = ControlScreens.openRoom(2);
		page = ControlScreens.page(control.get(), 0);
		page.findViewById(R.id.Schedule_flayout).performClick();
		// The timer query goes to the unit before the list starts, so this waits for the started
		// intent instead of checking once.
		AppTestSupport.waitUntil("timer list", () -> shadowOf(control.get()).peekNextStartedActivity() != null);
		// Paused so the page stops polling while the timer screens are in front; the first test
		// resumes it afterwards.
		control.pause();
		return next(control.get(), DeviceTimerListActivity.class).get();
	}

	private static Activity startAdd(Activity list) {
		list.findViewById(R.id.iv_add_calendar).performClick();
		return next(list, AddCanlenderActivity.class).get();
	}

	/** Picks the days on the repeat screen and brings them back. */
	private static void days(Activity add, int... days) {
		add.findViewById(R.id.repeat_relativelayout).performClick();
		Activity repeat = next(add, CanlendarRepeatActivity.class).get();
		for (int d : days)
			repeat.findViewById(d).performClick();
		save(repeat);
		returnResult(add, repeat);
	}

	/** Turns the latest time wheels and confirms. */
	private static void time(int hour, int minute) {
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.wheel_hour)).setCurrentItem(hour);
		((WheelView) d.findViewById(R.id.wheel_min)).setCurrentItem(minute);
		d.findViewById(R.id.time_set_confirm).performClick();
	}

	private static void save(Activity a) {
		// Each of these screens saves through its tv_right view.
		a.findViewById(R.id.tv_right).performClick();
	}

	/** Save answers with the message and the screen stays. */
	private static void refused(Activity a, String message) {
		// Cleared first so an earlier toast cannot pass the check; idle runs the save's
		// main-thread work before the toast is read.
		ShadowToast.reset();
		save(a);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		// A refused save must leave the screen open.
		assertFalse(a.isFinishing());
	}
}
