/*
 * Shows the user's account screen, with nickname, e-mail, a stored portrait and the app version,
 * and links to home editing, account management, e-mail change and a help page. The e-mail address
 * comes from the "Email" extra of the current intent and is read on every resume. Because
 * onNewIntent replaces the stored intent, a changed address shows up when the screen comes back.
 * Resource string arrays and the package info are loaded once in init, and initView fills the
 * labels from them and from the settings unit.
 */
package com.quasalin.carryon.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasalin.carryon.R;
import com.quasalin.carryon.common.BitmapUtil;
import com.quasalin.carryon.common.Constants;
import com.quasalin.carryon.common.Settings;
import com.quasalin.carryon.net.aircon.AirConParse;

import java.io.File;

public class UserInfoSettingActivity extends TitleActivity {

	private RelativeLayout email_setting_relativelayout,
			account_manage_relativelayout, home_edit_relativelayout,
			Help_relativelayout;
	private String[] windstringarray, pendulumStringarray, AirOrAppStringarray;
	private TextView text_mode, text_temper_dispaly, text_inner_real_temper,
			text_wind_dispaly, text_pendlumleaf_dispaly,
			text_apporAir_control_dispaly, text_power, tv_email, tv_nickname;
	private AirConParse parse;
	private String[] PowerState;
	private PackageInfo mPackInfo;
	private ImageView iv_portrait;
	private TextView tv_version_name;
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.layout_userinfo_setting);
		findView();
		init();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getIntent returns the intent stored by setIntent in onNewIntent, so reading the address
		// here, and not in onCreate, picks up a new address each time the screen returns.
		email = getIntent().getExtras().getString("Email");
		initView();
	}

	/** The e-mail change screen opens this screen again with the new address (single task). */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent would keep returning the first intent and onResume would
		// show the old address.
		setIntent(intent);
	}

	private void findView() {
		email_setting_relativelayout = (RelativeLayout) findViewById(R.id.email_edit_relativelayout);
		account_manage_relativelayout = (RelativeLayout) findViewById(R.id.account_manage_relativelayout);
		home_edit_relativelayout = (RelativeLayout) findViewById(R.id.home_edit_relativelayout);
		Help_relativelayout = (RelativeLayout) findViewById(R.id.Help_relativelayout);

		text_mode = (TextView) findViewById(R.id.tv_mode);
		text_temper_dispaly = (TextView) findViewById(R.id.tv_airinfo_temp_set);
		text_inner_real_temper = (TextView) findViewById(R.id.tv_airinfo_inner_realtem);
		text_wind_dispaly = (TextView) findViewById(R.id.tv_air_info_windspeed);
		text_pendlumleaf_dispaly = (TextView) findViewById(R.id.tv_airinfo_pendulumleaf);
		text_apporAir_control_dispaly = (TextView) findViewById(R.id.tv_airinfo_Control_mode);
		text_power = (TextView) findViewById(R.id.tv_airinfo_power);

		tv_email = (TextView) findViewById(R.id.tv_email_userinfo_setting);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);

		iv_portrait = (ImageView) findViewById(R.id.iv_portrait);

		tv_version_name = (TextView) findViewById(R.id.tv_version);
	}

	private void init() {
		setBackVisible();
		setTitle(R.string.userinfo_setting_tile);
		parse = AirConParse.getInstance();
		windstringarray = getResources().getStringArray(R.array.fan_speed_array);
		pendulumStringarray = getResources().getStringArray(R.array.pendulumleaf_array);
		AirOrAppStringarray = getResources().getStringArray(R.array.AppOrAir);
		PowerState = getResources().getStringArray(R.array.PowerSate);
		PackageManager packageManager = getPackageManager();
		try {
			// If the package lookup fails, mPackInfo stays null; the error is only printed.
			mPackInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void setListener() {
		// 家庭编辑
		home_edit_relativelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the home editing screen with no extras.
				Intent intent = new Intent(mActivity, HomeEditActivity.class);
				startActivity(intent);
			}
		});

		// 账号管理
		account_manage_relativelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, AccountManageActivity.class);
				startActivity(intent);
			}
		});

		// 邮箱修改
		email_setting_relativelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, ChangeRegisterEmailActivity.class);
				// The address now shown is passed as "old_Email" to the change screen.
				intent.putExtra("old_Email", email);
				startActivity(intent);
			}
		});

		// 用户帮助
		Help_relativelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens WebActivity on the bundled help.html asset, with the page title passed in
				// the "title" extra.
				Intent intent = new Intent();
				intent.setClass(UserInfoSettingActivity.this, WebActivity.class);
				intent.putExtra(Constants.help_url, "file:///android_asset/help.html");
				intent.putExtra("title", "常见问题");
				startActivity(intent);
			}
		});
	}

	private void initView() {
		tv_nickname.setText(mApplication.mSettingUnit.getUserName());
		tv_email.setText(email);
		// The portrait is stored per user name, e.g. USER_PATH/<name>/user_portirait.png, so a
		// different login shows that user's picture.
		String picPath = Settings.USER_PATH + File.separator
				+mApplication.mSettingUnit.getUserName()+File.separator + "user_portirait.png";
		File portraitfile = new File(picPath);
		// When no portrait file exists, the image view keeps whatever its layout sets.
		if (portraitfile.exists()) {
			Bitmap bitmap = BitmapUtil.getBitmapFromFile(portraitfile);
			iv_portrait.setImageDrawable(new BitmapDrawable(BitmapUtil.toImageCircle(bitmap)));
		}
		// The version label is the prefix text followed by the versionName from the package info
		// read in init.
		tv_version_name.setText("版本号：" + mPackInfo.versionName);
	}

}
