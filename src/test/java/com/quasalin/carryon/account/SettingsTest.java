/*
 * Tests the account settings reached from the home page's menu, end to end under Robolectric. Each
 * test logs in as the shared account, walks into settings, drives one screen, then checks both
 * what the screens show and what AccountServer holds afterwards. The private helpers
 * changePassword, changeEmail and portraitFrom each run a whole screen sequence and assert the
 * toast raised by the confirm tap, so tests differ only in their inputs and later checks. Expected
 * toasts are named by string resource and resolved through getId, so they follow the app's own
 * texts.
 */
package com.quasalin.carryon.account;

import static com.quasalin.carryon.account.Flow.MAIL;
import static com.quasalin.carryon.account.Flow.PASS;
import static com.quasalin.carryon.account.Flow.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;


import com.quasalin.carryon.AppTestSupport;
import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.TestViews;
import com.quasalin.carryon.activity.AccountManageActivity;
import com.quasalin.carryon.activity.ChangePassActivity;
import com.quasalin.carryon.activity.ChangeRegisterEmailActivity;
import com.quasalin.carryon.activity.CropActivity;
import com.quasalin.carryon.activity.UserInfoSettingActivity;
import com.quasalin.carryon.activity.WebActivity;
import com.quasalin.carryon.common.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.account.AccountServer;

/** The settings reached from the home page's menu: e-mail, password, portrait and help. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	/**
	 * Every test starts with only the USER/PASS/MAIL account on the server, no device list or
	 * control device, and no saved folder for the user.
	 */
	@Before
	public void setUp() throws Exception {
		Flow.reset();
	}

	/**
	 * Without this the device refresh thread started by one test's login would keep running into
	 * the next test, and the shared database helper would stay open.
	 */
	@After
	public void tearDown() {
		Flow.cleanUp();
	}

	/**
	 * Returns the password screen so callers can check whether it closed. Each call logs in
	 * afresh, so two calls in one test walk the whole path twice.
	 */
	private static Activity changePassword(String old, String password, String confirm, String toast) throws Exception {
		Activity settings = Flow.settings();
		Flow.tap(settings, R.id.account_manage_relativelayout);
		Activity manage = Flow.next(settings, AccountManageActivity.class);
		Flow.tap(manage, R.id.change_pass_linearlayout);
		Activity change = Flow.next(manage, ChangePassActivity.class);
		Flow.type(change, R.id.edit_oldPasswd, old);
		Flow.type(change, R.id.password, password);
		Flow.type(change, R.id.confim_password, confirm);
		// The toast name is resolved at run time, e.g. "old_pass_error" becomes its R.string id;
		// an unknown name yields 0, and getString then throws rather than matching.
		assertEquals(change.getString(getId(change, toast)), Flow.tapForToast(change, R.id.btn_confirm));
		return change;
	}

	private static Activity changeEmail(String email, String password, String toast) throws Exception {
		Activity settings = Flow.settings();
		Flow.tap(settings, R.id.email_edit_relativelayout);
		Activity change = Flow.next(settings, ChangeRegisterEmailActivity.class);
		// Checks that the screen shows the server's current address before anything is typed.
		assertEquals(MAIL, ((TextView) change.findViewById(R.id.tv_old_eamil)).getText().toString());
		Flow.type(change, R.id.tv_new_email, email);
		Flow.type(change, R.id.tv_login_pass, password);
		assertEquals(change.getString(getId(change, toast)), Flow.tapForToast(change, R.id.bt_confirm_change_email));
		return change;
	}

	private static int getId(Activity a, String name) {
		return a.getResources().getIdentifier(name, "string", a.getPackageName());
	}

	@Test
	public void settingsEntryOfTheHomeMenuShowsTheAccountEmail() throws Exception {
		Activity settings = Flow.settings();
		assertTrue(TestViews.shownTexts(settings).contains(MAIL));
		assertTrue(TestViews.shownTexts(settings).contains(USER));
	}

	@Test
	public void changedPasswordIsTheOneTheNextLoginNeeds() throws Exception {
		// Success closes the screen and changes the password held by AccountServer.
		Activity change = changePassword(PASS, "newer_3", "newer_3", "change_password_success");
		assertTrue(change.isFinishing());
		assertEquals("newer_3", AccountServer.passwordOf(USER));
		// Although Flow.login ticked "remember", the relaunched login screen shows an empty
		// password field after the change, and the old password is refused with login_name_error.
		Activity login = AppTestSupport.startLauncher();
		assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
		Flow.type(login, R.id.password, PASS);
		assertEquals(login.getString(R.string.login_name_error), Flow.tapForToast(login, R.id.btn_login));
		// Flow.login only returns once DeviceListActivity has started, so this fails the test
		// unless the new password logs in.
		Flow.login(USER, "newer_3");
	}

	@Test
	public void changePasswordRefusesAWrongOldPasswordAndAMismatchedConfirmation() throws Exception {
		assertFalse(changePassword("wrong_1", "newer_3", "newer_3", "old_pass_error").isFinishing());
		// Both refusals leave the screen open, and the server still holds PASS, so neither attempt
		// changed the account.
		Activity change = changePassword(PASS, "newer_3", "newer_4", "password_inconformity");
		assertFalse(change.isFinishing());
		assertEquals(PASS, AccountServer.passwordOf(USER));
	}

	@Test
	public void changedEmailIsShownInSettings() throws Exception {
		Activity change = changeEmail("carol@new.example", PASS, "change_register_email_success");
		// On success the e-mail screen starts the settings screen again; Flow.started skips any
		// other intents started before it.
		Intent back = Flow.started(change, UserInfoSettingActivity.class);
		// a single task: Android hands the intent to the settings screen below, as done here
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, change.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
		// mActivityList holds the app's live activities; get() throws if no settings screen is
		// among them. The new intent is delivered before the resume, in Android's order.
		Activity settings = ((BaseApplication) change.getApplication()).mActivityList.stream()
				.filter(a -> a instanceof UserInfoSettingActivity).findFirst().get();
		new Instrumentation().callActivityOnNewIntent(settings, back);
		new Instrumentation().callActivityOnResume(settings);
		assertTrue(TestViews.shownTexts(settings).contains("carol@new.example"));
		assertEquals("carol@new.example", AccountServer.emailOf(USER));
	}

	@Test
	public void changeEmailRefusesAWrongPasswordAndABadAddress() throws Exception {
		assertFalse(changeEmail("carol@new.example", "wrong_1", "login_name_error").isFinishing());
		// A wrong password gets login_name_error and an address without a domain ending gets
		// err_email; after both the server still holds MAIL.
		changeEmail("carol@new", PASS, "err_email");
		assertEquals(MAIL, AccountServer.emailOf(USER));
	}

	/** Takes a picture with the chooser's item (0 camera, 1 gallery), crops and saves it; returns what settings then show. */
	private static Bitmap portraitFrom(int item, int color) throws Exception {
		Activity settings = Flow.settings();
		Flow.tap(settings, R.id.account_manage_relativelayout);
		Activity manage = Flow.next(settings, AccountManageActivity.class);
		manage.findViewById(R.id.account_image_relativelayout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Intent asked = shadowOf(manage).getNextStartedActivity();
		// A 678×360 picture of one colour, so whatever region the crop keeps, its centre pixel has
		// that colour; PNG at quality 100 keeps the colour exact.
		Bitmap photo = Bitmap.createBitmap(678, 360, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		Intent answer = null;
		if (item == 0) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
			// The camera path names its output file through EXTRA_OUTPUT; the test writes the PNG
			// there as a camera app would and answers with no data intent.
			Files.write(Paths.get(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), png.toByteArray());
		} else {
			assertEquals(Intent.ACTION_PICK, asked.getAction());
			Uri picked = Uri.parse("content://media/external/images/media/7");
			// The gallery path returns a content URI; registering the bytes under it lets the
			// app's content resolver read the PNG when it opens that URI.
			shadowOf(manage.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
			answer = new Intent().setData(picked);
		}
		shadowOf(manage).receiveResult(asked, Activity.RESULT_OK, answer);
		// Only a successful capture or pick leads the manage screen to start CropActivity, which
		// Flow.started waits for.
		Intent cropping = Flow.started(manage, CropActivity.class);
		Activity crop = Flow.open(cropping);
		Flow.tap(crop, R.id.btn_save);
		assertTrue(crop.isFinishing());
		// Robolectric does not return the crop screen's result by itself, so its code and intent
		// are handed back to the manage screen here.
		shadowOf(manage).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// tv_right closes the manage screen, after which the portrait file must exist in the
		// user's folder.
		manage.findViewById(R.id.tv_right).performClick();
		assertTrue(manage.isFinishing());
		assertTrue(new File(Settings.USER_PATH + File.separator + USER, "user_portirait.png").isFile());
		// Resuming the settings screen is what makes it show the saved portrait; the casts fail if
		// it shows none or a non-bitmap drawable.
		new Instrumentation().callActivityOnResume(settings);
		return ((BitmapDrawable) ((ImageView) settings.findViewById(R.id.iv_portrait)).getDrawable()).getBitmap();
	}

	@Test
	public void portraitFromTheCameraIsCroppedSavedAndShownInSettings() throws Exception {
		Bitmap shown = portraitFrom(0, Color.RED);
		assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	@Test
	public void portraitFromTheGalleryIsCroppedSavedAndShownInSettings() throws Exception {
		Bitmap shown = portraitFrom(1, Color.BLUE);
		assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	/**
	 * Checks the web screen loaded the asset's URL and that the asset exists: open throws if it
	 * does not, and close releases the stream.
	 */
	private static void assertHelpPage(Activity from, String asset) throws Exception {
		Activity web = Flow.next(from, WebActivity.class);
		WebView page = (WebView) web.findViewById(R.id.web);
		assertEquals("file:///android_asset/" + asset, shadowOf(page).getLastLoadedUrl());
		web.getAssets().open(asset).close();
	}

	@Test
	public void helpOfLoginAndOfSettingsOpensTheHelpPagesFromAssets() throws Exception {
		// The login screen's help loads faq.html and the settings screen's help loads help.html.
		Activity login = AppTestSupport.startLauncher();
		Flow.tap(login, R.id.tv_help);
		assertHelpPage(login, "faq.html");
		Activity settings = Flow.settings();
		Flow.tap(settings, R.id.Help_relativelayout);
		assertHelpPage(settings, "help.html");
	}
}
