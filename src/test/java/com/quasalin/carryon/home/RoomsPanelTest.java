package com.quasalin.carryon.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The rooms panel pages the room tiles; a room opens its device control, the add tile and a long press open room edit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeFlow.PhoneApp.class)
public class RoomsPanelTest {

	@Before
	public void setUp() throws Exception {
		HomeFlow.reset();
	}

	@Test
	public void roomTilesOpenDeviceControlAndRoomEdit() throws Exception {
		HomePageActivity home = HomeFlow.openGateway().get();
		home.findViewById(R.id.tv_all_control).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((ViewPager) home.findViewById(R.id.pager_room)).getAdapter().getCount());
		View kitchen = HomeFlow.tile(home, home.getString(R.string.room_kichen));
		View add = HomeFlow.tile(home, home.getString(R.string.room_add));
		assertSame(HomeFlow.pageOf(kitchen), HomeFlow.pageOf(add));
		// The tile shows the room's mini picture from the gateway's folder.
		Room room = HomeFlow.room(home.getString(R.string.room_kichen));
		Bitmap mini = BitmapFactory.decodeFile(HomeFlow.file("room_" + room.getRoomId() + "_mini.png").getPath());
		assertTrue(mini.sameAs(HomeFlow.picture(kitchen.findViewById(R.id.iv_room))));

		kitchen.performClick();
		DeviceControlActivity control = HomeFlow.next(home, DeviceControlActivity.class).get();
		assertEquals(room.getRoomId(), ((Room) control.getIntent().getSerializableExtra(DeviceControlActivity.DATA_ROOM)).getRoomId());
		assertTrue(TestViews.shownTexts(control).contains(home.getString(R.string.room_kichen)));

		kitchen.performLongClick();
		RoomEditActivity edit = HomeFlow.next(home, RoomEditActivity.class).get();
		assertEquals(room.getRoomId(), ((Room) edit.getIntent().getSerializableExtra(RoomEditActivity.ROOM_DATA)).getRoomId());
		assertTrue(TestViews.shownTexts(edit).contains(home.getString(R.string.room_edit)));

		add.performClick();
		Intent adding = shadowOf(home).peekNextStartedActivity();
		assertFalse(adding.hasExtra(RoomEditActivity.ROOM_DATA));
		edit = HomeFlow.next(home, RoomEditActivity.class).get();
		assertTrue(TestViews.shownTexts(edit).contains(home.getString(R.string.room_add)));
	}
}
