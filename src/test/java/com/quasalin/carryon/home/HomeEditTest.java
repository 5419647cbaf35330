/*
 * Drives home editing the way a user reaches it: the gateway's home page menu opens settings,
 * settings opens the home edit screen, and that screen checks and saves the home's name and banner
 * picture. HomeFlow.reset clears stored devices, rooms and units before the test, so the stored
 * home name starts out null. The test then reads back the stored record and picture file, and
 * reloads the home page to see them shown.
 */
package com.quasalin.carryon.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quasalin.carryon.AppTestSupport;
import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.TestViews;
import com.quasalin.carryon.activity.HomeEditActivity;
import com.quasalin.carryon.activity.HomePageActivity;
import com.quasalin.carryon.activity.UserInfoSettingActivity;
import com.quasalin.carryon.view.MixImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** From the settings, home edit saves the home's name and banner picture; the home page shows them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeFlow.PhoneApp.class)
public class HomeEditTest {

	/**
	 * Runs before the test, so the simulated LAN, account server and database start from the same
	 * state in every run.
	 */
	@Before
	public void setUp() throws Exception {
		HomeFlow.reset();
	}

	@Test
	public void homeNameAndBannerSavedFromSettingsShowOnHomePage() throws Exception {
		ActivityController<HomePageActivity> homeController = HomeFlow.openGateway();
		final HomePageActivity home = homeController.get();
		// The right title-bar view opens the popup menu, and item 3 of its list leads to settings.
		home.findViewById(R.id.tv_right).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		shadowOf((ListView) menu.getContentView().findViewById(R.id.lv_popwindow)).performItemClick(3);
		// Settings is not started at once by the click, so the test polls until an intent is
		// queued before reading it.
		AppTestSupport.waitUntil("settings opened", () -> shadowOf(home).peekNextStartedActivity() != null);
		UserInfoSettingActivity settings = HomeFlow.next(home, UserInfoSettingActivity.class).get();
		settings.findViewById(R.id.home_edit_relativelayout).performClick();
		HomeEditActivity edit = HomeFlow.next(settings, HomeEditActivity.class).get();
		EditText name = (EditText) edit.findViewById(R.id.et_home_name);
		// With no name stored, the field shows the default home string.
		assertEquals(edit.getString(R.string.home), name.getText().toString());

		// An empty name is refused: a toast asks for a name, the screen stays open and the stored
		// record's home name stays null.
		name.setText("");
		edit.findViewById(R.id.tv_right).performClick();
		assertEquals(edit.getString(R.string.plz_enter_name), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertNull(BaseApplication.mHelper.getManageDeviceDao().queryForId(HomeFlow.MAC).getHomeName());

		name.setText("Lake house");
		edit.findViewById(R.id.layout_change_pic).performClick();
		// Passing false takes the gallery path, so a blue 600 by 400 picture is picked and
		// confirmed through CropActivity.
		HomeFlow.pickPicture(edit, false, Color.BLUE);
		edit.findViewById(R.id.tv_right).performClick();
		assertTrue(edit.isFinishing());

		assertEquals("Lake house", BaseApplication.mHelper.getManageDeviceDao().queryForId(HomeFlow.MAC).getHomeName());
		Bitmap saved = BitmapFactory.decodeFile(HomeFlow.file("home_pic.png").getPath());
		// The stored banner is 339 pixels wide, not the 600 of the picked picture, so the cropped
		// result was saved, and it kept the colour.
		assertEquals(339, saved.getWidth());
		assertEquals(Color.BLUE, saved.getPixel(170, 90));

		// Pausing and resuming makes the home page show the stored name, and a banner bitmap equal
		// to the saved file.
		homeController.pause().resume();
		assertTrue(TestViews.shownTexts(home).contains("Lake house"));
		Bitmap banner = ((MixImageView) home.findViewById(R.id.mix_banner)).getSrcResBitmap();
		assertTrue(saved.sameAs(banner));
	}
}
