/*
 * Lets the user send the Wi-Fi name and password a device should join, shows a progress ring while
 * that request runs, and turns the same button into a cancel while it does. Each resume pre-fills
 * the SSID from the current connection and the password stored for that SSID through WiFiInfoUnit.
 * A tap either sends an easy-config request through the application's network unit or, when
 * mInConfig is set, a cancel request. The callback's onPreExecute calls startConfigProgress and
 * its onPostExecute calls stopConfigProgress; the two share mInConfig, mProgressTimer and the
 * fields' enabled state.
 */
package com.quasalin.carryon.activity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.common.CommonUnit;
import com.quasalin.carryon.net.AsyncTaskCallBack;
import com.quasalin.carryon.net.BLNetworkParser;
import com.quasalin.carryon.preference.WiFiInfoUnit;
import com.quasalin.carryon.view.CircleProgress;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceConfigActivity extends TitleActivity {

	private EditText mETSsid;
	private EditText mETPwd;
	private CircleProgress mCPConfig;
	private TextView mTVConfig;

	/**
	 * True between startConfigProgress and stopConfigProgress; it decides whether a tap on
	 * mTVConfig cancels or starts a configuration.
	 */
	private boolean mInConfig = false;

	/**
	 * Non-null only while progress is ticking; startConfigProgress checks it so a second start
	 * does not add a second timer.
	 */
	private Timer mProgressTimer;

	private WiFiInfoUnit mInfoUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.layout_deviceconfig);
		findView();
		init();
		setListener();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The fields are re-read on every resume, so on returning from another screen they match
		// the current connection and its stored password.
		checkWifi();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a configuration still running must not keep the progress timer going
		stopConfigProgress();
	}

	private void findView() {
		mETSsid = (EditText) findViewById(R.id.et_ssid);
		mETPwd = (EditText) findViewById(R.id.et_pwd);
		mCPConfig = (CircleProgress) findViewById(R.id.cp_config);
		mTVConfig = (TextView) findViewById(R.id.tv_config);
	}

	private void init() {
		setBackVisible();
		setTitle(R.string.add_device);

		mInfoUnit = new WiFiInfoUnit(mActivity);
	}

	private void setListener() {

		mTVConfig.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mInConfig) {
					mApplication.mNetUnit.sendData(BLNetworkParser.cancelConfig(), new AsyncTaskCallBack() {

						@Override
						public void onPreExecute() {

						}

						@Override
						public void onPostExecute(String returnMSG) {
							Log.i("_broadlink", returnMSG);
						}
					});
				} else {
					if (CommonUnit.isWifiConnect(mActivity)) {
						closeInputMethod();
						// The password is stored under the typed SSID before the request is sent,
						// so checkWifi refills it later even if configuration fails.
						mInfoUnit.setPassword(mETSsid.getText().toString(), mETPwd.getText().toString());
						String gatewayip = CommonUnit.getGateway(DeviceConfigActivity.this);
						mApplication.mNetUnit.sendData(BLNetworkParser.easyConfig(mETSsid.getText().toString(), mETPwd.getText().toString(), gatewayip),
								new AsyncTaskCallBack() {

							WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

							// The lock is created once per tap, acquired in onPreExecute and
							// released in onPostExecute; on Android, Wi-Fi multicast packets are
							// only received while such a lock is held.
							WifiManager.MulticastLock multicastLock = wifiManager.createMulticastLock("BroadLinkMulticastLock");

							@Override
							public void onPreExecute() {
								//open multicast lock
								multicastLock.acquire();
								startConfigProgress();
							}

							@Override
							public void onPostExecute(String returnMSG) {
								// Result codes: 0 and 1 show their own toast and leave the screen,
								// -1 shows nothing and stays, and any other value, e.g. 3, shows
								// err_network and stays with the fields re-enabled for another
								// try.
								int code = BLNetworkParser.getResultCode(returnMSG);
								//close multicast lock
								multicastLock.release();
								stopConfigProgress();

								if (code == 0) {
									CommonUnit.toastShow(mActivity, R.string.config_success);
									back();
								} else if (code == 1) {
									CommonUnit.toastShow(mActivity, R.string.config_finish);
									back();
								} else if (code != -1) {
									CommonUnit.toastShow(mActivity, R.string.err_network);
								}
							}
						});
					} else {
						CommonUnit.toastShow(mActivity, R.string.err_network_ont_wifi);
					}
				}
			}
		});
	}

	private void initView() {

	}

	/**
	 * 用当前连接的WiFi名称填入SSID，并填入已保存的密码
	 */
	public void checkWifi() {
		// Starting empty means a failure while reading the connection leaves the field untouched.
		String ssid = "";
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		try {
			// The quote handling below strips every double quote, so a reported "HomeNet" becomes
			// HomeNet, and quotes inside a name are lost as well.
			WifiInfo info = wifi.getConnectionInfo();
			/** 显示 WiFi热点信息 */
			String CurInfoStr = "" + info.toString();
			/** 显示 WiFi热点名称 */
			String CurSsidStr = "" + info.getSSID().toString();
			/** getSSID() puts a UTF-8 name in double quotes; a bare name is taken as it is */
			if (!CurSsidStr.startsWith("\"")) {
				ssid += CurSsidStr;
			} else {
				// 去掉引号
				ssid += CurSsidStr.replaceAll("\"", "");
			}
		} catch (Exception e) {
			// Any exception while reading the connection info, such as a null SSID, falls back to
			// no name.
			ssid = "";
		}
		// The field is only overwritten when connected to Wi-Fi and a name was read; otherwise
		// whatever the user typed stays.
		if (CommonUnit.isWifiConnect(this) && !TextUtils.isEmpty(ssid)) {
			mETSsid.setText(ssid);
		}
		// The password always follows the SSID text now in the field, whether it was just filled
		// in or typed by the user.
		mETPwd.setText(mInfoUnit.getPassword(mETSsid.getText().toString()));
	}

	private void startConfigProgress() {
		mInConfig = true;
		mETSsid.setEnabled(false);
		mETPwd.setEnabled(false);
		mTVConfig.setText(R.string.cancel);

		if (mProgressTimer == null) {
			mProgressTimer = new Timer();
			// Ticks start at once and repeat every 1000 ms, so the ring counts elapsed seconds;
			// the Timer thread may not touch views, hence runOnUiThread.
			mProgressTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mCPConfig.setMainProgress(mCPConfig.getMainProgress() + 1);
						}
					});
				}
			}, 0, 1000);
		}
	}

	private void stopConfigProgress() {
		mInConfig = false;
		mETSsid.setEnabled(true);
		mETPwd.setEnabled(true);
		mTVConfig.setText(R.string.config);

		if (mProgressTimer != null) {
			// A cancelled Timer cannot schedule again, so the reference is cleared and the next
			// start builds a fresh one.
			mProgressTimer.cancel();
			mProgressTimer = null;
		}
		mCPConfig.setMainProgress(0);
	}

	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Without a focused view there is no window token to hide the keyboard from.
		if (mActivity.getCurrentFocus() != null && mActivity.getCurrentFocus().getWindowToken() != null) {
			// 关闭软键盘
			imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
