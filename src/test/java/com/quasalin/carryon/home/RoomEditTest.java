/*
 * Drives the room edit screen from the home page's rooms panel to create and change rooms. Saving
 * stores the room name, puts each ticked unit in the room and writes a large and a mini picture
 * named after the room id. One test creates a room from the add tile with a camera photo, then
 * follows it to the home page and device control. The other edits an existing room: it renames it,
 * ticks units and picks a gallery picture, then unticks a unit and renames it again. setUp opens
 * the rooms panel before each test, and clickUnit relays out the list so that its rows show the
 * new tick state.
 */
package com.quasalin.carryon.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.quasalin.carryon.AppTestSupport;
import com.quasalin.carryon.R;
import com.quasalin.carryon.TestViews;
import com.quasalin.carryon.activity.DeviceControlActivity;
import com.quasalin.carryon.activity.HomePageActivity;
import com.quasalin.carryon.activity.RoomEditActivity;
import com.quasalin.carryon.db.data.Room;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Room edit stores a room's name, picture and units; the home page and device control show them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeFlow.PhoneApp.class)
public class RoomEditTest {
	/**
	 * The controller is kept so tests can pause and resume the home page, which makes it show what
	 * was saved.
	 */
	private ActivityController<HomePageActivity> homeController;
	private HomePageActivity home;

	@Before
	public void setUp() throws Exception {
		HomeFlow.reset();
		homeController = HomeFlow.openGateway();
		home = homeController.get();
		// The room tiles live in the all-control panel, so setUp switches to it and idles the
		// looper so the switch runs.
		home.findViewById(R.id.tv_all_control).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void newRoomWithPhotoAndUnitShowsOnHomePageAndInDeviceControl() throws Exception {
		// The add tile opens the edit screen for a new room, whose list of assigned units is
		// hidden.
		HomeFlow.tile(home, home.getString(R.string.room_add)).performClick();
		final RoomEditActivity edit = HomeFlow.next(home, RoomEditActivity.class).get();
		assertFalse(edit.findViewById(R.id.layout_classified).isShown());
		// Saving with no name shows a toast and keeps the screen open.
		edit.findViewById(R.id.tv_right).performClick();
		assertEquals(edit.getString(R.string.err_room_name_empt), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		((EditText) edit.findViewById(R.id.et_room_name)).setText("Office");
		ListView unassigned = (ListView) edit.findViewById(R.id.lv_unclassified);
		// After reset all three units have no room, and each is labelled from the aircon_name
		// format with its number.
		assertEquals(3, unassigned.getAdapter().getCount());
		assertTrue(TestViews.shownTexts(edit).contains(edit.getString(R.string.aircon_name, 3)));
		// List row 1 is the unit at bus address 2, as the checks after saving show.
		clickUnit(unassigned, 1);
		edit.findViewById(R.id.iv_room_pic).performLongClick();
		// The long click on the picture opens the picture choice; passing true takes the camera
		// path with a red photo.
		HomeFlow.pickPicture(edit, true, Color.RED);
		Bitmap shown = HomeFlow.picture(edit.findViewById(R.id.iv_room_pic));
		assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
		edit.findViewById(R.id.tv_right).performClick();
		// The save finishes the screen only after some work, so the test polls for it.
		AppTestSupport.waitUntil("room saved", () -> edit.isFinishing());

		Room office = HomeFlow.room("Office");
		// Only the ticked unit moves into the new room; the other two keep room id 0.
		assertEquals(office.getRoomId(), HomeFlow.unit(2).getRoomId());
		assertEquals(0, HomeFlow.unit(1).getRoomId());
		assertEquals(0, HomeFlow.unit(3).getRoomId());
		// The large picture is stored as room_<id>.png, 640 pixels wide, and the red colour
		// survives the crop.
		Bitmap big = BitmapFactory.decodeFile(HomeFlow.file("room_" + office.getRoomId() + ".png").getPath());
		assertEquals(640, big.getWidth());
		assertEquals(Color.RED, big.getPixel(320, 137));

		homeController.pause().resume();
		ShadowLooper.idleMainLooper();
		// Six rooms fill the first page, the add tile goes to the second.
		assertEquals(2, ((ViewPager) home.findViewById(R.id.pager_room)).getAdapter().getCount());
		View tile = HomeFlow.tile(home, "Office");
		// The new room and the add tile sit on different pages of the pager.
		assertNotSame(HomeFlow.pageOf(tile), HomeFlow.pageOf(HomeFlow.tile(home, home.getString(R.string.room_add))));
		Bitmap mini = HomeFlow.picture(tile.findViewById(R.id.iv_room));
		// The mini picture is 320 pixels wide, half the large one, and is what the tile shows.
		assertEquals(320, mini.getWidth());
		assertEquals(Color.RED, mini.getPixel(160, 69));

		// A short click on the tile opens device control for the room, with its name, one unit
		// page for its single unit and the large picture.
		tile.performClick();
		ActivityController<DeviceControlActivity> control = HomeFlow.next(home, DeviceControlActivity.class);
		assertTrue(TestViews.shownTexts(control.get()).contains("Office"));
		assertEquals(1, ((ViewPager) control.get().findViewById(R.id.pager_aircon)).getAdapter().getCount());
		assertTrue(big.sameAs(HomeFlow.picture(control.get().findViewById(R.id.iv_room_pic))));
		control.pause();
	}

	@Test
	public void editedRoomTakesUnitsAndGalleryPictureAndGivesUnitsBack() throws Exception {
		String kitchen = home.getString(R.string.room_kichen);
		// A long click on an existing tile opens the edit screen with the room's name filled in.
		HomeFlow.tile(home, kitchen).performLongClick();
		final RoomEditActivity edit = HomeFlow.next(home, RoomEditActivity.class).get();
		assertEquals(kitchen, ((EditText) edit.findViewById(R.id.et_room_name)).getText().toString());
		((EditText) edit.findViewById(R.id.et_room_name)).setText("Cookery");
		ListView unassigned = (ListView) edit.findViewById(R.id.lv_unclassified);
		// Rows 0 and 2 are the units at bus addresses 1 and 3.
		clickUnit(unassigned, 0);
		clickUnit(unassigned, 2);
		edit.findViewById(R.id.iv_room_pic).performLongClick();
		HomeFlow.pickPicture(edit, false, Color.GREEN);
		edit.findViewById(R.id.tv_right).performClick();
		AppTestSupport.waitUntil("room saved", () -> edit.isFinishing());

		// Renaming changes the stored name, so no room named kitchen is left, and the unit at
		// address 2 stays out of the room.
		assertNull(HomeFlow.room(kitchen));
		Room room = HomeFlow.room("Cookery");
		assertEquals(room.getRoomId(), HomeFlow.unit(1).getRoomId());
		assertEquals(0, HomeFlow.unit(2).getRoomId());
		assertEquals(room.getRoomId(), HomeFlow.unit(3).getRoomId());
		Bitmap mini = BitmapFactory.decodeFile(HomeFlow.file("room_" + room.getRoomId() + "_mini.png").getPath());
		assertEquals(Color.GREEN, mini.getPixel(160, 69));

		homeController.pause().resume();
		ShadowLooper.idleMainLooper();
		View tile = HomeFlow.tile(home, "Cookery");
		// After reload, the tile shows the stored mini picture.
		assertTrue(mini.sameAs(HomeFlow.picture(tile.findViewById(R.id.iv_room))));
		tile.performLongClick();
		final RoomEditActivity again = HomeFlow.next(home, RoomEditActivity.class).get();
		ListView assigned = (ListView) again.findViewById(R.id.lv_classified);
		// The reopened screen lists the room's two units as ticked; unticking row 0 gives the unit
		// at address 1 back after saving, and the unit at address 3 stays in the room.
		assertEquals(2, assigned.getAdapter().getCount());
		assertTrue(((CheckBox) assigned.getChildAt(1).findViewById(R.id.cb_select)).isChecked());
		clickUnit(assigned, 0);
		((EditText) again.findViewById(R.id.et_room_name)).setText("Scullery");
		again.findViewById(R.id.tv_right).performClick();
		AppTestSupport.waitUntil("room saved", () -> again.isFinishing());
		assertEquals(0, HomeFlow.unit(1).getRoomId());
		assertEquals(room.getRoomId(), HomeFlow.unit(3).getRoomId());
		// Renamed without a new picture, the room keeps the one picked before.
		assertEquals(room.getRoomId(), HomeFlow.room("Scullery").getRoomId());
		// Both picture files must still hold the green picture.
		for (String name : new String[] {".png", "_mini.png"}) {
			Bitmap kept = BitmapFactory.decodeFile(HomeFlow.file("room_" + room.getRoomId() + name).getPath());
			assertEquals(Color.GREEN, kept.getPixel(kept.getWidth() / 2, kept.getHeight() / 2));
		}
	}

	/** Ticks or unticks the unit in the list; its box follows. */
	private static void clickUnit(ListView list, int row) {
		// The row's tick state is read before the click so the check after it can demand the
		// opposite.
		boolean before = ((CheckBox) list.getChildAt(row).findViewById(R.id.cb_select)).isChecked();
		org.robolectric.Shadows.shadowOf(list).performItemClick(row);
		// The click's list update is posted, so the looper is idled. Measure and layout then run
		// so the ListView rebinds its child rows; without them getChildAt would return the row
		// views bound before the click.
		ShadowLooper.idleMainLooper();
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		assertEquals(!before, ((CheckBox) list.getChildAt(row).findViewById(R.id.cb_select)).isChecked());
	}
}
