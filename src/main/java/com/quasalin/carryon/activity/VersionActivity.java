/*
 * Shows the device's current firmware version and upgrades a Wi-Fi device's firmware. In auto mode
 * it uses the URL from the server-supplied update info; in manual mode it uses a URL the user
 * types in. onCreate must run findView before setListener and initView, since both use the views
 * it finds, and init reads the values the listeners need from the intent extras. Pressing confirm
 * starts UpdateTask. The task sends the upgrade command off the UI thread and polls the device
 * until it reports a newer version. It then shows a toast with the outcome and closes the screen.
 */
package com.quasalin.carryon.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.common.CommonUnit;
import com.quasalin.carryon.data.VersionUpdateFromServer;
import com.quasalin.carryon.db.data.ManageDevice;
import com.quasalin.carryon.net.BLNetworkParser;
import com.quasalin.carryon.net.ErrCodeParseUnit;
import com.quasalin.carryon.view.MyProgressDialog;

import java.io.UnsupportedEncodingException;

/**
 * 版本升级的Activity
 */
public class VersionActivity extends TitleActivity {

	private TextView tv_version_now;
	private ImageView iv_auto_upgrade;
	/* 自动升级和手动升级的标识,标识为0时就是手动升级,标识为1时是自动升级 */
	private int auto_upgrade = 1;
	private EditText ed_upgrade_url;
	private Button bt_confirm_upgrade;
	private VersionUpdateFromServer mversionupdateinfo;
	/* 当下设备目前版本 */
	private String version_now;
	/* 控制设备设置 */
	private ManageDevice mcontroldevice;
	/* wifi设备是否可以升级的标识 */
	private Boolean wifiwhethercanupgrade = false;
	/* 设备升级的View */
	private RelativeLayout upgrade_relativelayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_version_upgrade);

		findView();
		init();
		setListener();
		initView();
	}

	private void findView() {
		tv_version_now = (TextView) findViewById(R.id.tv_version_now);
		iv_auto_upgrade = (ImageView) findViewById(R.id.iv_auto_upgrade);
		ed_upgrade_url = (EditText) findViewById(R.id.ed_upgrade_url);
		bt_confirm_upgrade = (Button) findViewById(R.id.bt_confirm_upgrade);
	}

	private void init() {
		setBackVisible();
		setTitle(R.string.firmware_version_info);
		// All four values come from the launching intent's extras, and getExtras() is used
		// unchecked, so the screen must be started with a bundle. A missing flag reads as false,
		// and a missing current version falls back to a fixed default string.
		wifiwhethercanupgrade = this.getIntent().getExtras().getBoolean("wifiwhethercanupgrade");
		version_now = this.getIntent().getExtras().getString("wifiversion_now", "16");
		mcontroldevice = (ManageDevice) this.getIntent().getExtras().getSerializable("ManageDevice");
		mversionupdateinfo = (VersionUpdateFromServer) this.getIntent().getExtras().getSerializable("wifiversionupdate");
	}

	private void setListener() {
		iv_auto_upgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips between 1 (auto, on image) and 0 (manual, off image). The field
				// starts at 1, so a fresh screen is in auto mode.
				switch (auto_upgrade) {
				case 0:
					auto_upgrade = 1;
					iv_auto_upgrade.setImageResource(R.drawable.on);
					break;

				case 1:
					auto_upgrade = 0;
					iv_auto_upgrade.setImageResource(R.drawable.off);
					break;

				default:
					break;
				}

			}
		});

		bt_confirm_upgrade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果选择自动升级
				if (auto_upgrade == 1) {
					// Auto mode starts the task only when the caller flagged that an upgrade
					// exists, and then takes the URL from the server-supplied update info.
					// Otherwise it only shows a toast.
					if (wifiwhethercanupgrade) {
						UpdateTask updatetask = new UpdateTask(mActivity, mcontroldevice);
						updatetask.execute(mversionupdateinfo.getUrl().toString().trim());
					} else {
						CommonUnit.toastShow(mActivity, R.string.no_version_upgrade);
					}

				}
				// 如果选择手动升级
				else {
					// The typed URL is trimmed first, so input made only of spaces counts as empty
					// and gets a toast instead of starting the task.
					if (TextUtils.isEmpty(ed_upgrade_url.getText().toString().trim())) {
						CommonUnit.toastShow(mActivity, R.string.update_url_null);
					} else {
						UpdateTask updatetask = new UpdateTask(mActivity, mcontroldevice);
						updatetask.execute(ed_upgrade_url.getText().toString().trim());
					}
				}

			}
		});
	}

	private void initView() {
		// The version is shown with a V prefix, e.g. a stored 16 becomes V16.
		tv_version_now.setText("V" + version_now);
		closeInputMethod();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the soft keyboard when a touch reaching the activity goes down, then lets normal
		// handling continue.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			closeInputMethod();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 比较设备上的版本和已记录的版本
	 * 
	 * @param version1
	 *            设备现在版本
	 * @param verions2
	 *            已记录的版本
	 */
	private Boolean compare_version(String version1, String verions2) {
		// Both strings are parsed as whole numbers. The result is true only when the device value
		// is strictly larger: 17 against 16 gives true, 16 against 16 gives false.
		int version_device = Integer.parseInt(version1);
		int version_server = Integer.parseInt(verions2);

		// 设备版本大于已记录的版本时返回true
		if (version_device > version_server) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 隐藏软键盘
	 */
	private void closeInputMethod() {
		/* 点击到屏幕隐藏软键盘 */
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs the window token of the focused view, so with no focus or no token the call
		// is skipped.
		if (mActivity.getCurrentFocus() != null && mActivity.getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 执行更新CGI请求
	 */
	class UpdateTask extends AsyncTask<String, Void, String> {

		private Context mContext;
		private ManageDevice mcontrodevice;
		MyProgressDialog myProgressDialog;

		public UpdateTask(Context context, ManageDevice controldevice) {
			super();
			this.mContext = context;
			this.mcontrodevice = controldevice;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			/* 加载提示UI */
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.waiting);
			myProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String returnMsg = null;
			String url = params[0];

			// Resolves the URL's host to an address and puts it in the URL. When resolution yields
			// nothing, the URL is kept as it was. String.replace swaps every occurrence of the
			// host text.
			if (!TextUtils.isEmpty(url)) {
				String host = CommonUnit.getUrlHost(url);
				String ipaddress = CommonUnit.getInetAddress(host);
				if (!TextUtils.isEmpty(ipaddress)) {
					url = url.replace(host, ipaddress);
				}
			}

			try {
				url.getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			/* 发送升级命令 */
			String sendupgradedata = BLNetworkParser.WIFI_Upgrade(mcontrodevice.getDeviceMac(), url);
			String updatereturnMSG = BaseApplication.mBlNetwork.requestDispatch(sendupgradedata);
			if (updatereturnMSG != null) {
				if (0 == BLNetworkParser.getResultCode(updatereturnMSG)) {

					/* 每3秒轮询一次版本是否升级成功 如果升级成功就跳出循环 */
					for (int i = 0; i <= 20; i++) {

						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						String sendData = BLNetworkParser.WIFI_version(mcontrodevice.getDeviceMac());
						updatereturnMSG = BaseApplication.mBlNetwork.requestDispatch(sendData);
						if (updatereturnMSG != null) {
							if (0 == BLNetworkParser.getResultCode(updatereturnMSG)) {
								// 取得设备上版本号
								String deviceversionnumber = BLNetworkParser.getStringParam("version",
										updatereturnMSG);
								// 设备版本号大于已记录的版本号即升级成功
								if (compare_version(deviceversionnumber,
										BaseApplication.mVersionUpdateInfo.getWifi_version_now())) {
									// 设备升级成功后把最新版本号进行存储
									BaseApplication.mVersionUpdateInfo.setWifi_version_now(deviceversionnumber);
									// The new version was stored in the shared update info, so
									// later comparisons use it. This reply has result code 0, so
									// onPostExecute reports success.
									returnMsg = updatereturnMSG;
									break;
								}

							}
						}
					}
				} else {

					returnMsg = updatereturnMSG;
				}

			} else {
				returnMsg = updatereturnMSG;
			}

			return returnMsg;
		}

		@Override
		protected void onPostExecute(String result) {
			/* 取消提示UI */
			myProgressDialog.dismiss();
			// Every outcome closes the activity. Null means either no reply or no confirmed
			// upgrade. Code 0 means success. Any other code is turned into a message by
			// ErrCodeParseUnit.
			if (result != null) {
				if (0 == BLNetworkParser.getResultCode(result)) {
					CommonUnit.toastShow(mContext, R.string.update_success);
					VersionActivity.this.finish();
				} else {
					CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mActivity, BLNetworkParser.getResultCode(result)));
					VersionActivity.this.finish();
				}
			} else {
				CommonUnit.toastShow(mContext, R.string.err_network);
				VersionActivity.this.finish();
			}
		}
	}

}
