/*
 * Holds application-wide setup and shared state. onCreate builds the storage folders, settings and
 * net units, opens the ORMLite database helper and installs a crash handler. querAllDevice loads
 * the stored devices, registers each with the native network singleton through JSON requests, then
 * starts a thread that polls the native layer every three seconds and writes new or changed
 * devices to the database and the static allDeviceList. UpdateTask downloads an APK behind a
 * progress notification and launches the installer, and finish tears everything down and ends the
 * process.
 */
package com.quasalin.carryon;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import cn.com.broadlink.blnetwork.BLNetwork;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.quasalin.carryon.activity.DeviceListActivity;
import com.quasalin.carryon.common.CrashHandler;
import com.quasalin.carryon.common.FileUtils;
import com.quasalin.carryon.common.Settings;
import com.quasalin.carryon.data.ScanDevice;
import com.quasalin.carryon.data.VersionAndUpdateInfo;
import com.quasalin.carryon.data.http.ApkAccessor;
import com.quasalin.carryon.data.http.DownloadAccessor;
import com.quasalin.carryon.data.http.DownloadParameter;
import com.quasalin.carryon.db.dao.DatabaseHelper;
import com.quasalin.carryon.db.dao.ManageDeviceDao;
import com.quasalin.carryon.db.data.ManageDevice;
import com.quasalin.carryon.net.BLNetworkParser;
import com.quasalin.carryon.net.NetUnit;
import com.quasalin.carryon.preference.SettingUnit;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApplication extends Application {
	/**
	 * Activities added here are finished and dropped by clearActivityList, which finish calls
	 * before the process exits.
	 */
	public List<Activity> mActivityList = new ArrayList<Activity>();

	public static SettingUnit mSettingUnit;
	public static NetUnit mNetUnit;
	public static BLNetwork mBlNetwork;
	/**
	 * Non-null while polling should continue; the loop checks this field on each pass, so setting
	 * it to null, as finish does, ends the loop after the current pass.
	 */
	public DeviceRefreshThread mDeviceRefreshThread = null;

	/**
	 * In-memory mirror of the device table, refilled by querAllDevice and appended to or edited in
	 * place by the refresh thread.
	 */
	public static List<ManageDevice> allDeviceList = new ArrayList<ManageDevice>();

	public static VersionAndUpdateInfo mVersionUpdateInfo = new VersionAndUpdateInfo();

	public static ManageDevice mControlDevice;

	/**
	 * Obtained once in initDataBaseDao and released in finish; querAllDevice and the refresh
	 * thread take their DAO from it, so it must be set before either runs.
	 */
	public static DatabaseHelper mHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		// start runs first because it sets the Settings paths and creates the setting and net
		// units that later code reads.
		start();
		initDataBaseDao();

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
	}

	public void start() {

		Settings.P_HEIGHT = getResources().getDisplayMetrics().heightPixels;
		Settings.P_WIDTH = getResources().getDisplayMetrics().widthPixels;
		Settings.STATUS_HEIGHT = getStatusBarHeight();

		final String appPath = "mitsubishiheavyhaier/aircon";
		String basePath;
		// Uses external storage when it is mounted, otherwise the app's internal files folder; the
		// sub-folder layout below is the same either way.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()))
			basePath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + appPath;
		else
			basePath = getFilesDir().getPath() + File.separator
					+ appPath;
		Settings.BASE_PATH = basePath;
		Settings.TEMP_PATH = basePath + File.separator + "temp";
		Settings.CACHE_PATH = basePath + File.separator + "cache";
		Settings.DEVICE_PATH = basePath + File.separator + "Device";
		Settings.USER_PATH = basePath + File.separator + "userinfo";

		new File(Settings.BASE_PATH).mkdirs();
		new File(Settings.TEMP_PATH).mkdirs();
		new File(Settings.CACHE_PATH).mkdirs();
		new File(Settings.DEVICE_PATH).mkdirs();
		new File(Settings.USER_PATH).mkdirs();
		new File(Settings.DEVICE_PATH, ".nomedia").mkdirs();

		mSettingUnit = new SettingUnit(this);
		mNetUnit = new NetUnit();
	}

	public void clearActivityList() {
		for (int index = 0; index < mActivityList.size(); index++) {
			Activity activity = mActivityList.get(index);
			activity.finish();
		}
		mActivityList.clear();
	}

	/**
	 * Order matters: activities close, the cache folder is deleted, polling is stopped and the
	 * helper released, and only then does System.exit end the process, so nothing placed after it
	 * would run.
	 */
	public void finish() {
		clearActivityList();
		FileUtils.deleteFile(new File(Settings.CACHE_PATH));
		Log.d("_broadlink", "Application_Finish");
		if (mDeviceRefreshThread != null) {
			mDeviceRefreshThread.interrupt();
		}

		mDeviceRefreshThread = null;
		mBlNetwork = null;
		if (mHelper != null) {
			OpenHelperManager.releaseHelper();
			mHelper = null;
		}
		System.gc();
		System.exit(0);
	}

	/**
	 * Looks up the hidden status_bar_height resource id by reflection on the platform's internal R
	 * class and converts it to pixels; any failure is swallowed and 0 is returned.
	 */
	private int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
		}
		return statusBarHeight;
	}

	/**
	 * Creates the native singleton on first use and sends the init request; the JSON reply's code
	 * and msg are only logged, and an unparsable reply is just printed.
	 */
	public void initBLNetWork() {
		if (mBlNetwork == null) {
			mBlNetwork = BLNetwork.getInstanceBLNetwork(this);
		}
		String message = mBlNetwork.requestDispatch(BLNetworkParser.init());
		try {
			JSONObject jMessage = new JSONObject(message);
			Log.d("_broadlink",
					"==========code:" + jMessage.getInt("code") + ";msg:"
							+ jMessage.getString("msg") + "==========");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initDataBaseDao() {
		if (mHelper == null) {
			mHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
	}

	public void startRefreshDevice() {
		if (mDeviceRefreshThread == null) {
			mDeviceRefreshThread = new DeviceRefreshThread();
			mDeviceRefreshThread.start();
		}
	}

	/**
	 * Initializes the native layer if needed, reloads allDeviceList from the database, registers
	 * every stored device natively, then starts polling; a database error skips the registrations,
	 * but polling still starts.
	 */
	public void querAllDevice() {
		if (mBlNetwork == null) {
			initBLNetWork();
		}
		try {
			ManageDeviceDao manageDeviceDao = mHelper.getManageDeviceDao();
			allDeviceList.clear();
			manageDeviceDao.queryForAll();
			allDeviceList.addAll(manageDeviceDao.queryForAll());
			for (ManageDevice device : allDeviceList) {
				ScanDevice scanDevice = new ScanDevice();
				scanDevice.setName(device.getDeviceName());
				scanDevice.setType(String.valueOf(device.getDeviceType()));
				scanDevice.setId(device.getTerminalId());
				scanDevice.setLock(device.getDeviceLock());
				scanDevice.setMac(device.getDeviceMac());
				scanDevice.setPassword(device.getPassword());
				scanDevice.setKey(device.getPublicKey());
				scanDevice.setSubdevice(device.getSubDevice());
				mBlNetwork.requestDispatch(BLNetworkParser.addDevice(scanDevice));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		startRefreshDevice();
	}

	private UpdateTask mUpdateTask;

	/**
	 * Only one download runs at a time; calls are ignored until onPostExecute or stopUpdate clears
	 * mUpdateTask.
	 */
	public void updateApk(String updateUrl) {
		if (mUpdateTask == null) {
			mUpdateTask = new UpdateTask();
			mUpdateTask.execute(updateUrl);
		}
	}

	public void stopUpdate() {
		if (mUpdateTask != null) {
			mUpdateTask.stop();
			mUpdateTask = null;
		}
	}

	/**
	 * The notification is built in onPreExecute, refreshed on progress and cancelled in
	 * onPostExecute, always under id 1, so each notify replaces the same entry.
	 */
	public class UpdateTask extends AsyncTask<String, Integer, File> {
		public Notification getNotification() {
			return mNotification;
		}

		private ApkAccessor mApkAccessor;

		private Notification mNotification;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		@Override
		protected void onPreExecute() {
			mNotification = new Notification(R.drawable.icon,
					getString(R.string.update_title),
					System.currentTimeMillis());
			mNotification.flags |= Notification.FLAG_NO_CLEAR;

			mNotification.contentView = new RemoteViews(getPackageName(),
					R.layout.notification_layout);
			mNotification.contentView.setTextViewText(R.id.notify_text,
					getString(R.string.update_content, 0));
			mNotification.contentView.setProgressBar(R.id.notify_pb, 100, 0,
					false);
			Intent notificationIntent = new Intent(BaseApplication.this,
					DeviceListActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(
					BaseApplication.this, 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			mNotification.contentIntent = contentIntent;
			mNotificationManager.notify(1, mNotification);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mNotification.contentView.setTextViewText(R.id.notify_text,
					getString(R.string.update_content, values[0]));
			mNotification.contentView.setProgressBar(R.id.notify_pb, 100,
					values[0], false);
			mNotificationManager.notify(1, mNotification);
		}

		@Override
		protected void onPostExecute(File result) {
			mNotificationManager.cancel(1);
			mUpdateTask = null;
			// A null result means the download failed, so the notification just disappears and
			// nothing is installed.
			if (result != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(result),
						"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Hands the saved file to the system package installer, then tears the app down.
				startActivity(intent);

				finish();
				System.exit(0);
			}
		}

		@Override
		protected File doInBackground(String... params) {
			// The package is kept in the app's own files folder, where no other app can write it.
			DownloadParameter downloadParam = new DownloadParameter();
			// The download is written to update.apk.tmp and saved as update.apk; the File built
			// below must name the same save path.
			downloadParam.setTempFilePath(getFilesDir().getPath() + File.separator
					+ "update.apk.tmp");
			downloadParam.setSaveFilePath(getFilesDir().getPath() + File.separator
					+ "update.apk");

			mApkAccessor = new ApkAccessor(BaseApplication.this);
			mApkAccessor.setOnProgressListener(
					new DownloadAccessor.OnProgressListener() {
						@Override
						public void onProgress(long progress, long total) {
							// Percent of total, for example 3,000,000 of 12,000,000 bytes gives
							// 300,000,000 / 12,000,000 = 25; the multiplication is done in long
							// before the int cast.
							publishProgress((int) (progress * 100 / total));
						}
					}, 2000);
			Boolean result = mApkAccessor.execute(params[0], downloadParam);
			publishProgress(100);

			if (result == null || !result.booleanValue())
				return null;
			File apk = new File(getFilesDir(), "update.apk");
			// readable by the package installer, still writable by this app alone
			apk.setReadable(true, false);
			return apk;
		}

		/**
		 * mApkAccessor is still null if doInBackground has not created it yet, and then only the
		 * notification is cancelled.
		 */
		public void stop() {
			if (mApkAccessor != null)
				mApkAccessor.stop();
			mNotificationManager.cancel(1);
		}
	}

	private class DeviceRefreshThread extends Thread {
		private Gson mGson = new Gson();
		private ManageDeviceDao mManageDeviceDao;
		private String mJsonList = BLNetworkParser.listUpdateDevice();

		/**
		 * If the DAO cannot be obtained the field stays null, and every pass then throws inside
		 * the try and is only printed.
		 */
		public DeviceRefreshThread() {
			try {
				mManageDeviceDao = mHelper.getManageDeviceDao();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			while (mDeviceRefreshThread != null) {
				try {
					SystemClock.sleep(3000);
					String stringList = mBlNetwork
							.requestDispatch(mJsonList);
					JSONObject jList;
					jList = new JSONObject(stringList);
					jList.getJSONArray("list");
					// Gson maps each object in the list array onto ScanDevice fields; a reply
					// without list throws JSONException, caught below, and the next pass tries
					// again.
					List<ScanDevice> listDevice = mGson.fromJson(jList
							.getJSONArray("list").toString(),
							new TypeToken<ArrayList<ScanDevice>>() {
							}.getType());

					if (listDevice == null)
						continue;
					for (int i = 0; i < listDevice.size(); i++) {
						final ScanDevice scanDevice = listDevice.get(i);
						if (scanDevice == null)
							continue;
						ManageDevice localDevice = mManageDeviceDao
								.getDeviceByMac(scanDevice.getMac());
						if (localDevice == null) {
							localDevice = new ManageDevice();
							localDevice.setDeviceMac(scanDevice.getMac());
							localDevice.setDeviceName(scanDevice.getName());
							localDevice.setPassword(scanDevice.getPassword());
							// A non-numeric type throws NumberFormatException, which the catch
							// below turns into abandoning the rest of this pass.
							localDevice.setDeviceType(Short
									.parseShort(scanDevice.getType()));
							localDevice.setDeviceLock(scanDevice.getLock());
							localDevice.setPublicKey(scanDevice.getKey());
							localDevice.setTerminalId(scanDevice.getId());
							localDevice.setSubDevice(scanDevice.getSubdevice());
							mManageDeviceDao.createOrUpdate(localDevice);
							allDeviceList.add(localDevice);
							mBlNetwork.requestDispatch(BLNetworkParser.addDevice(scanDevice));
						} else {
							// A change in lock, password, key or terminal id makes the device be
							// removed from and re-added to the native layer with the reported
							// data.
							if ((localDevice.getDeviceLock() != scanDevice
									.getLock())
									|| (localDevice.getPassword() != scanDevice
											.getPassword())
									|| (!localDevice.getPublicKey().equals(
											scanDevice.getKey()))
									|| (localDevice.getTerminalId() != scanDevice
											.getId())) {
								mBlNetwork.requestDispatch(BLNetworkParser
										.deleteDevice(scanDevice.getMac()));
								mBlNetwork.requestDispatch(BLNetworkParser
										.addDevice(scanDevice));
								// A locked report (1) stores only the lock flag and keeps the old
								// password; otherwise the reported password is taken and the lock
								// cleared.
								if (scanDevice.getLock() == 1) {
									localDevice.setDeviceLock(1);
								} else {
									localDevice.setPassword(scanDevice
											.getPassword());
									localDevice.setDeviceLock(0);
								}
								localDevice.setDeviceName(scanDevice.getName());
								localDevice.setPublicKey(scanDevice.getKey());
								localDevice.setTerminalId(scanDevice.getId());
								mManageDeviceDao.createOrUpdate(localDevice);

								// Applies the same edit to the matching in-memory entry so readers
								// of allDeviceList see it without a reload; break stops at the
								// first MAC match.
								for (ManageDevice listedDevice : allDeviceList) {
									if (listedDevice.getDeviceMac().equals(
											scanDevice.getMac())) {
										if (scanDevice.getLock() == 1) {
											listedDevice.setDeviceLock(1);
										} else {
											listedDevice.setPassword(scanDevice
													.getPassword());
											listedDevice.setDeviceLock(0);
										}
										listedDevice.setDeviceName(scanDevice.getName());
										listedDevice.setPublicKey(scanDevice.getKey());
										listedDevice.setTerminalId(scanDevice
												.getId());
										break;
									}
								}
							}
						}
					}
				} catch (Exception e2) {
					// A failure in one pass is printed and the loop carries on.
					e2.printStackTrace();
				}

			}
		}
	}
}
