/*
 * Drives the account screens under Robolectric through Flow helpers. It checks what the screens
 * show, via toasts and started activities, and what AccountServer and BaseApplication.mSettingUnit
 * hold afterwards. USER, PASS and MAIL belong to an account that exists before each test.
 * Flow.reset runs before every test and Flow.cleanUp after it.
 */
package com.quasalin.carryon.account;

import static com.quasalin.carryon.account.Flow.MAIL;
import static com.quasalin.carryon.account.Flow.PASS;
import static com.quasalin.carryon.account.Flow.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quasalin.carryon.AppTestSupport;
import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.activity.DeviceListActivity;
import com.quasalin.carryon.activity.FindPasswordActivity;
import com.quasalin.carryon.activity.RegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.account.AccountServer;

/** Register, login, find password and exit, from the login screen through the account stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		Flow.reset();
	}

	@After
	public void tearDown() {
		Flow.cleanUp();
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private static Activity registerScreen() throws Exception {
		Activity login = AppTestSupport.startLauncher();
		Flow.tap(login, R.id.register);
		return Flow.next(login, RegisterActivity.class);
	}

	private static void fillRegister(Activity register, String user, String password, String confirm, String email) {
		Flow.type(register, R.id.edit_Username, user);
		Flow.type(register, R.id.password, password);
		Flow.type(register, R.id.confim_password, confirm);
		Flow.type(register, R.id.email, email);
	}

	@Test
	public void registerLogsTheNewUserInAndOpensTheDeviceList() throws Exception {
		Activity register = registerScreen();
		fillRegister(register, "dave_02", "pass_02", "pass_02", "dave@mail.example");
		// The register screen's submit button has the id btn_login. Success shows
		// register_success, starts the device list and finishes the register screen.
		assertEquals(register.getString(R.string.register_success), Flow.tapForToast(register, R.id.btn_login));
		Flow.next(register, DeviceListActivity.class);
		assertTrue(register.isFinishing());
		// The account reaches the server with the typed password and address.
		assertEquals("pass_02", AccountServer.passwordOf("dave_02"));
		assertEquals("dave@mail.example", AccountServer.emailOf("dave_02"));
		assertEquals("dave_02", BaseApplication.mSettingUnit.getUserName());
		assertEquals("", BaseApplication.mSettingUnit.getPassword()); // not to be remembered
	}

	@Test
	public void registerChecksEachFieldAndRefusesATakenName() throws Exception {
		Activity register = registerScreen();
		// Each row holds a user name, password, confirmation, address and the name of the expected
		// string resource. A four-character name and a name of symbols fail the user name, and the
		// same two shapes fail the password. The remaining rows use a different confirmation, the
		// address x@mail, and finally the existing USER.
		String[][] cases = {
				{ "ab_1", "pass_02", "pass_02", "x@mail.example", "err_username" },
				{ "@@@@@@@", "pass_02", "pass_02", "x@mail.example", "err_username" },
				{ "dave_02", "pa_1", "pa_1", "x@mail.example", "err_password" },
				{ "dave_02", "!!!!!!!", "!!!!!!!", "x@mail.example", "err_password" },
				{ "dave_02", "pass_02", "pass_03", "x@mail.example", "password_inconformity" },
				{ "dave_02", "pass_02", "pass_02", "x@mail", "err_email" },
				{ USER, "pass_02", "pass_02", "x@mail.example", "already_register" } };
		for (String[] c : cases) {
			fillRegister(register, c[0], c[1], c[2], c[3]);
			// The expected text is looked up by resource name at run time, so the table can hold
			// plain names.
			int id = register.getResources().getIdentifier(c[4], "string", register.getPackageName());
			// The message names the failing row. The fields are retyped on the same screen each
			// round.
			assertEquals(c[0] + "/" + c[1], register.getString(id), Flow.tapForToast(register, R.id.btn_login));
		}
		// No row may change an account or create dave_02, and no screen may open.
		assertEquals(PASS, AccountServer.passwordOf(USER));
		assertNull(AccountServer.passwordOf("dave_02"));
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void loginStoresTheUserOpensTheDeviceListAndFillsTheFieldsNextTime() throws Exception {
		Activity list = Flow.login(USER, PASS);
		assertEquals(list.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertEquals(USER, BaseApplication.mSettingUnit.getUserName());
		assertTrue(BaseApplication.mSettingUnit.isRememberPassword());
		// A fresh launch must refill both fields and tick the box from the stored settings.
		Activity again = AppTestSupport.startLauncher();
		assertEquals(USER, text(again, R.id.user_name));
		assertEquals(PASS, text(again, R.id.password));
		assertTrue(((CheckBox) again.findViewById(R.id.cb_remember_pass)).isChecked());
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		Activity login = AppTestSupport.startLauncher();
		// The checks come in order: empty name, then empty password, then a wrong password, each
		// with its own toast.
		assertEquals(login.getString(R.string.please_input_username), Flow.tapForToast(login, R.id.btn_login));
		Flow.type(login, R.id.user_name, USER);
		assertEquals(login.getString(R.string.please_input_password), Flow.tapForToast(login, R.id.btn_login));
		Flow.type(login, R.id.password, "wrong_1");
		assertEquals(login.getString(R.string.login_name_error), Flow.tapForToast(login, R.id.btn_login));
		assertNull(shadowOf(login).getNextStartedActivity());
		// A refused login stores no user name.
		assertEquals("", BaseApplication.mSettingUnit.getUserName());
	}

	private static Activity findPasswordScreen() throws Exception {
		Activity login = AppTestSupport.startLauncher();
		Flow.tap(login, R.id.forget_password);
		return Flow.next(login, FindPasswordActivity.class);
	}

	private static void fillNewPassword(Activity find, String code, String password) {
		Flow.type(find, R.id.verification_code_edit_view, code);
		Flow.type(find, R.id.password, password);
		Flow.type(find, R.id.confim_password, password);
	}

	@Test
	public void findPasswordMailsACodeAndSetsTheNewPasswordForTheNextLogin() throws Exception {
		Activity find = findPasswordScreen();
		Flow.type(find, R.id.email, MAIL);
		assertEquals(find.getString(R.string.get_ver_code_success), Flow.tapForToast(find, R.id.bet_get_ver_code));
		// The code is read back from AccountServer, as if from the mail, and the new password is
		// typed twice.
		fillNewPassword(find, AccountServer.lastCodeFor(MAIL), "fresh_2");
		assertEquals(find.getString(R.string.change_password_success), Flow.tapForToast(find, R.id.btn_confirm));
		assertTrue(find.isFinishing());
		assertEquals("fresh_2", AccountServer.passwordOf(USER));
		// Logging in with the new password must now succeed.
		Flow.login(USER, "fresh_2");
	}

	@Test
	public void findPasswordRefusesAnUnknownAddressAndAWrongCode() throws Exception {
		Activity find = findPasswordScreen();
		Flow.type(find, R.id.email, "nobody@mail.example");
		assertEquals(find.getString(R.string.user_not_exist), Flow.tapForToast(find, R.id.bet_get_ver_code));
		Flow.type(find, R.id.email, MAIL);
		Flow.tapForToast(find, R.id.bet_get_ver_code);
		String code = AccountServer.lastCodeFor(MAIL);
		// Picks a code sure to differ from the mailed one: 111111 if that one is 000000, else
		// 000000.
		fillNewPassword(find, code.equals("000000") ? "111111" : "000000", "fresh_2");
		assertEquals(find.getString(R.string.check_ver_fail), Flow.tapForToast(find, R.id.btn_confirm));
		// A wrong code keeps the screen open and the old password.
		assertFalse(find.isFinishing());
		assertEquals(PASS, AccountServer.passwordOf(USER));
	}

	@Test
	public void backTwiceOnTheDeviceListOrTheLoginScreenEndsTheApp() throws Exception {
		final Activity list = Flow.login(USER, PASS);
		BaseApplication app = (BaseApplication) list.getApplication();
		// exitStatus must give 0 when the block ends the app and null when it does not. The first
		// back only warns with double_click_exit.
		assertEquals(Integer.valueOf(0), Flow.exitStatus(() -> {
			list.onBackPressed();
			assertEquals(list.getString(R.string.double_click_exit), ShadowToast.getTextOfLatestToast());
			assertFalse(list.isFinishing());
			list.onBackPressed();
		}));
		assertTrue(list.isFinishing());
		// Exiting finishes the list and empties the application's activity list.
		assertTrue(app.mActivityList.isEmpty());
		final Activity login = AppTestSupport.startLauncher();
		// The login screen behaves the same way: one back is not enough, and the second ends the
		// app.
		assertNull(Flow.exitStatus(() -> login.onBackPressed()));
		assertEquals(Integer.valueOf(0), Flow.exitStatus(() -> login.onBackPressed()));
		assertTrue(login.isFinishing());
	}
}
