/*
 * Remembers one password per network in a private preferences file keyed by the SSID itself;
 * saving again for the same SSID replaces the old value, and an unknown SSID reads back empty.
 */
package com.quasalin.carryon.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class WiFiInfoUnit {

    private SharedPreferences mPreferences;

    // WiFiInfoUnit 公共信息
    private static final String FILE_NAME = "WIFI_INFO_FILE";

    public WiFiInfoUnit(Context context) {
        this.mPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getPassword(String SSID) {
        return mPreferences.getString(SSID,"");
    }
    public void setPassword(String SSID,String password) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(SSID,password);
        editor.commit();
    }
}
