/*
 * Starts the app as Android would, through the manifest's launcher intent. It checks that
 * BaseApplication is the application and LoginActivity opens. It also checks that the name,
 * password, remember-password, login, register and forgotten-password controls are visible, along
 * with the login text.
 */
package com.quasalin.carryon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quasalin.carryon.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	@Test
	public void launcherFromManifestIsTheLoginScreenWithItsFields() throws Exception {
		Activity activity = AppTestSupport.startLauncher();
		assertTrue(activity.getApplication() instanceof BaseApplication);
		assertTrue(activity instanceof LoginActivity);
		EditText name = (EditText) activity.findViewById(R.id.user_name);
		EditText password = (EditText) activity.findViewById(R.id.password);
		Button login = (Button) activity.findViewById(R.id.btn_login);
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals(View.VISIBLE, password.getVisibility());
		assertEquals(View.VISIBLE, ((CheckBox) activity.findViewById(R.id.cb_remember_pass)).getVisibility());
		// isShown also requires every ancestor to be visible, unlike the getVisibility checks
		// above.
		assertTrue(login.isShown());
		assertTrue(activity.findViewById(R.id.register).isShown());
		assertTrue(activity.findViewById(R.id.forget_password).isShown());
		// The search covers the whole window, so any visible text view showing the login string
		// passes.
		assertTrue(TestViews.shownTexts(activity).contains(activity.getString(R.string.login)));
	}
}
