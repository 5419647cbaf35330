/*
 * DAO for managed devices with String ids. It looks a device up by MAC and deletes a device
 * together with its folder on disk. clearTable sends every row through deleteDevice, so each
 * device's folder goes along with its row.
 */
package com.quasalin.carryon.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.quasalin.carryon.common.CommonUnit;
import com.quasalin.carryon.common.FileUtils;
import com.quasalin.carryon.common.Settings;
import com.quasalin.carryon.db.data.ManageDevice;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class ManageDeviceDao extends BaseDaoImpl<ManageDevice, String> {

	public ManageDeviceDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), ManageDevice.class);

	}

	public ManageDeviceDao(ConnectionSource connectionSource, Class<ManageDevice> dataClass) throws SQLException {
		super(connectionSource, dataClass);

	}

	/**
	 * Returns the first row whose deviceMac matches, or null when there is none. No ordering is
	 * set, so when several rows share a MAC, which one comes back depends on the database.
	 */
	public ManageDevice getDeviceByMac(String deviceMac) throws SQLException {
		QueryBuilder<ManageDevice, String> queryBuilder = queryBuilder();
		queryBuilder.where().eq("deviceMac", deviceMac);
		PreparedQuery<ManageDevice> preparedQuery = queryBuilder.prepare();
		List<ManageDevice> listDevice = query(preparedQuery);
		if (!listDevice.isEmpty()) {
			return listDevice.get(0);
		}
		return null;
	}

	/**
	 * Deletes the row and then the device folder inside one transaction. If the file step throws,
	 * the transaction rolls the row delete back.
	 */
	public void deleteDevice(final ManageDevice manageDevice) throws SQLException {
		TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				delete(manageDevice);
				// The folder is DEVICE_PATH plus the MAC passed through CommonUnit.clearMacSplit,
				// the same folder RoomDao writes room images into.
				File file = new File(Settings.DEVICE_PATH + File.separator + CommonUnit.clearMacSplit(manageDevice.getDeviceMac()));
				FileUtils.deleteFile(file);
				return null;
			}

		});
	}

	/**
	 * Calls deleteDevice for every device instead of deleting rows directly, so the folders are
	 * removed as well. On an empty table nothing happens.
	 */
	public void clearTable() throws SQLException {
		TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				List<ManageDevice> listManageDevice = queryForAll();
				for (ManageDevice device : listManageDevice) {
					deleteDevice(device);
				}
				return null;
			}

		});

	}
}
