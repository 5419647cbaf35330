/*
 * Opens gateway 1 from the device list and checks what its LoginTask leaves behind: the default
 * rooms, the found units and room pictures stored for the gateway. It then checks the home page's
 * titles and banner, switches between the all-control and room-control panels, and clicks each
 * item of the title-bar menu. The menu clicks are ordered so that item 1, which finishes the home
 * page, comes last. HomeFlow.reset puts a logged-in account and one found gateway in place before
 * the test.
 */
package com.quasalin.carryon.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quasalin.carryon.AppTestSupport;
import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.TestViews;
import com.quasalin.carryon.activity.DeviceConfigActivity;
import com.quasalin.carryon.activity.DeviceMonitoringPageActivity;
import com.quasalin.carryon.activity.HomePageActivity;
import com.quasalin.carryon.activity.UserInfoSettingActivity;
import com.quasalin.carryon.db.data.Room;
import com.quasalin.carryon.db.data.SubDevice;
import com.quasalin.carryon.view.MixImageView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Opening a gateway leads to its home page, whose panels switch and whose menu opens the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeFlow.PhoneApp.class)
public class HomePageTest {

	@Before
	public void setUp() throws Exception {
		HomeFlow.reset();
	}

	@Test
	public void openedGatewayShowsHomeSwitchesPanelsAndMenuOpensScreens() throws Exception {
		final HomePageActivity home = HomeFlow.openGateway().get();
		// LoginTask stored the default rooms and the units found on the gateway.
		List<Room> rooms = BaseApplication.mHelper.getRoomDao().queryByMac(HomeFlow.MAC);
		// Five default rooms are stored for the gateway, and the restaurant comes first in the
		// order the DAO returns them.
		assertEquals(5, rooms.size());
		assertEquals(home.getString(R.string.room_restaurant), rooms.get(0).getRoomName());
		List<SubDevice> units = BaseApplication.mHelper.getSubDeviceDao().queryEqDeviceMac(HomeFlow.MAC);
		// Three units are stored; the third has room id 0, the value the room tests also read for
		// a unit in no room.
		assertEquals(3, units.size());
		assertEquals(0, units.get(2).getRoomId());
		// Each stored room gets a mini picture named after its id in the gateway's folder.
		assertTrue(HomeFlow.file("room_" + rooms.get(0).getRoomId() + "_mini.png").isFile());

		List<String> shown = TestViews.shownTexts(home);
		assertTrue(shown.contains(home.getString(R.string.home_page)));
		assertTrue(shown.contains(home.getString(R.string.home)));
		assertNotNull(((MixImageView) home.findViewById(R.id.mix_banner)).getSrcResBitmap());

		// The looper is idled so the posted panel switch runs; after that the tab view is gone
		// from the hierarchy, and the rooms panel shows the kitchen and add tiles.
		home.findViewById(R.id.tv_all_control).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(home.findViewById(R.id.tv_all_control));
		shown = TestViews.shownTexts(home);
		assertTrue(shown.contains(home.getString(R.string.room_kichen)));
		assertTrue(shown.contains(home.getString(R.string.room_add)));
		// Switching back the same way brings back the room-control panel with its power button.
		home.findViewById(R.id.tv_room_control).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(home.findViewById(R.id.tv_room_control));
		assertTrue(home.findViewById(R.id.iv_power_on).isShown());

		// Item 0 opens device config and item 2 opens monitoring; each started intent is taken by
		// next so the following check sees only its own.
		menu(home, 0);
		HomeFlow.next(home, DeviceConfigActivity.class);
		menu(home, 2);
		HomeFlow.next(home, DeviceMonitoringPageActivity.class);
		menu(home, 3);
		// Settings starts only after some work, so the test polls before reading the intent, then
		// checks that settings shows the e-mail of the account added in reset.
		AppTestSupport.waitUntil("settings opened", () -> shadowOf(home).peekNextStartedActivity() != null);
		Activity settings = HomeFlow.next(home, UserInfoSettingActivity.class).get();
		assertTrue(TestViews.shownTexts(settings).contains("alice@example.com"));
		menu(home, 1);
		// Item 1 finishes the home page, which is why it runs last.
		assertTrue(home.isFinishing());
	}

	/** Opens the title bar's menu and clicks its item. */
	private static void menu(HomePageActivity home, int item) {
		// Each call opens a fresh popup, so the latest one the application shadow recorded is this
		// menu.
		home.findViewById(R.id.tv_right).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ListView items = (ListView) menu.getContentView().findViewById(R.id.lv_popwindow);
		// The menu always offers four items; the check fails if an item is added or dropped.
		assertEquals(4, items.getAdapter().getCount());
		shadowOf(items).performItemClick(item);
		// Any item click closes the popup.
		assertTrue(!menu.isShowing());
	}
}
