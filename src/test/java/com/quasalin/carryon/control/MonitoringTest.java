/*
 * Checks the monitoring screen opened from the home page's menu. Units 2 and 3 go in the second
 * room, unit 3 reports an error code and unit 1 is removed from the simulated gateway, so it no
 * longer answers. AsyncTasks are held in a paused executor: the rows are first read with the
 * communication-fault text, then again after runAll with each unit's queried result. Tapping the
 * unanswering unit starts nothing, and tapping unit 2 opens AirInfoActivity with its seeded state.
 */
package com.quasalin.carryon.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.quasalin.carryon.AppTestSupport;
import com.quasalin.carryon.R;
import com.quasalin.carryon.TestViews;
import com.quasalin.carryon.activity.AirInfoActivity;
import com.quasalin.carryon.activity.DeviceMonitoringPageActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.device.AirUnit;
import stubs.device.SimulatedLan;

/** The home menu's monitoring lists the units by room with their error codes. */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {

	@Before
	public void setUp() throws Exception {
		ControlScreens.reset();
	}

	@Test
	public void unitsByRoomShowTheirErrorsAndANormalOneOpensItsState() throws Exception {
		// Set before the gateway opens, so unit 3's query answers with this code, later shown in
		// hex as E1a.
		SimulatedLan.getUnit(ControlScreens.MAC, 3).errorCode = 0x1a;
		AirUnit two = SimulatedLan.getUnit(ControlScreens.MAC, 2);
		two.state.power = 1;
		two.state.mode = 4;
		// Unit 2's seeded state is what the info screen must show at the end: heating and this raw
		// 44 shown as 22.0℃.
		two.state.temp = 44;
		Activity home = ControlScreens.openGateway();
		ControlScreens.putInRoom(ControlScreens.rooms().get(1), 2, 3);
		SimulatedLan.getGateway(ControlScreens.MAC).units.remove(1); // unit 1 no longer answers
		home.findViewById(R.id.tv_right).performClick();
		ListView menu = (ListView) shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popwindow);
		// The third item of the home menu opens monitoring.
		shadowOf(menu).performItemClick(2);
		final Activity monitoring;
		ExpandableListView rooms;
		PausedExecutorService queries = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(queries); // the rows are drawn before the units answer
		monitoring = ControlScreens.next(home, DeviceMonitoringPageActivity.class).get();
		rooms = (ExpandableListView) monitoring.findViewById(R.id.lv_device_monitoring);
		// Six groups: the five rooms the gateway's first opening creates, plus the unassigned
		// group that holds unit 1.
		assertEquals(6, rooms.getExpandableListAdapter().getGroupCount());
		rooms.expandGroup(1);
		shadowOf(Looper.getMainLooper()).idle();
		// While the queries are held, the rows show the communication-fault text.
		assertTrue(TestViews.shownTexts(monitoring).contains("通信异常"));
		ShadowPausedAsyncTask.overrideExecutor(null);
		queries.runAll();
		AppTestSupport.waitUntil("error codes", () -> TestViews.shownTexts(monitoring).contains("运行正常"));
		List<String> shown = TestViews.shownTexts(monitoring);
		// Each group header shows its name followed by its unit count; the second room then lists
		// unit 2 as normal and unit 3 with its error code.
		assertEquals(List.of("餐厅", "0", "厨房", "2", "空调2", "运行正常", "空调3", "故障代码：E1a", "客厅", "0", "卧室", "0", "书房", "0", "未分配", "1"),
				shown.subList(shown.indexOf("餐厅"), shown.size()));
		((View) ControlScreens.withText(rooms, "空调3").getParent()).performClick();
		rooms.collapseGroup(1);
		rooms.expandGroup(5);
		shadowOf(Looper.getMainLooper()).idle();
		shown = TestViews.shownTexts(monitoring);
		assertEquals(List.of("空调1", "通信异常"), shown.subList(shown.indexOf("未分配") + 2, shown.size()));
		((View) ControlScreens.withText(rooms, "空调1").getParent()).performClick();
		// Unit 1 does not answer, so tapping its row starts no screen.
		assertNull(shadowOf(monitoring).peekNextStartedActivity());
		rooms.expandGroup(1);
		shadowOf(Looper.getMainLooper()).idle();
		((View) ControlScreens.withText(rooms, "空调2").getParent()).performClick();
		final Activity info = ControlScreens.next(monitoring, AirInfoActivity.class).get();
		AppTestSupport.waitUntil("unit state", () -> TestViews.shownTexts(info).contains("制热"));
		// The info screen shows the unit's room, power, both temperatures, fan, vane and who
		// controls it.
		assertTrue(TestViews.shownTexts(info).containsAll(List.of("安装地点:厨房", "开", "22.0℃", "26.0℃", "中风", "位置1", "手机和空调共同控制")));
	}
}
