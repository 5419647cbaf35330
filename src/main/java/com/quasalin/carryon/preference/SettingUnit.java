/*
 * Keeps the login name, password, remember-password flag and first-login flag in one private
 * preferences file; getters fall back to defaults for absent keys and each setter commits its own
 * edit.
 */
package com.quasalin.carryon.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingUnit {

    private SharedPreferences mPreferences;
    private boolean rememberPassword;

    /**
     * SettingUnit 公共信息
     */
    private static final String FILE_NAME = "SETTING_FILE";

    /**
     * 用户名字符串
     */
    private static final String USER_NAME = "user_name";

    /**
     * 密码字符串
     */
    private static final String PASSWORD = "password";

    /**
     * 设置第一次进入APP
     */
    private static final String FIRST_LOGIN = "first_login";

    /**
     * 是否记住密码
     */
    private static final String REMEMBER_PASSWORD = "remember_Password";

    public SettingUnit(Context context) {
        super();
        // Every instance opens the same file by name, so separate SettingUnit objects read and
        // write shared values.
        this.mPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }


    public String getUserName() {
        return mPreferences.getString(USER_NAME, "");
    }


    public String getPassword() {
        return mPreferences.getString(PASSWORD, "");
    }

    public boolean isFirstLogin() {
        // Defaults to true, so a fresh install reports a first login until setFirstLogin(false) is
        // stored.
        return mPreferences.getBoolean(FIRST_LOGIN, true);
    }

    public void setFirstLogin(boolean firstLogin) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(FIRST_LOGIN, firstLogin);
        // commit() writes before returning, on the calling thread, and its success result is not
        // checked.
        editor.commit();
    }

    public boolean isRememberPassword() {
        return mPreferences.getBoolean(REMEMBER_PASSWORD, false);
    }

    public void setRememberPassword(boolean rememberPassword) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(REMEMBER_PASSWORD, rememberPassword);
        editor.commit();
    }


    /**
     * Name, password and flag go out in one commit, and the setRememberPassword call after it
     * stores the same flag again in a second commit. With rememberPassword false, any earlier
     * saved password is overwritten with an empty string.
     */
    public void login(String userName, String password, boolean rememberPassword) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(USER_NAME, userName);
        // the password is kept only when the user asks for it to be remembered
        editor.putString(PASSWORD, rememberPassword ? password : "");
        editor.putBoolean(REMEMBER_PASSWORD, rememberPassword);
        editor.commit();
        setRememberPassword(rememberPassword);
    }


    /**
     * Stores psd as given, whatever the remember flag holds.
     */
    public void SetPassword(String psd) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PASSWORD, psd);
        editor.commit();
    }
    public void SetUserName(String name) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(USER_NAME, name);
        editor.commit();
    }
}
