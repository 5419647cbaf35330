/*
 * ORMLite helper for the app's SQLite database at schema version 2, with tables for managed
 * devices, rooms and sub-devices. Each DAO is built on its first request and then reused until
 * close. Any version change drops all three tables and rebuilds them through onCreate, so stored
 * rows do not survive an upgrade.
 */
package com.quasalin.carryon.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quasalin.carryon.db.data.ManageDevice;
import com.quasalin.carryon.db.data.Room;
import com.quasalin.carryon.db.data.SubDevice;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private ManageDeviceDao mManageDeviceDao = null;
	private RoomDao mRoomDao = null;
	private SubDeviceDao mSubDeviceDao = null;

	public DatabaseHelper(Context context) {
		// Raising this version number makes existing databases run onUpgrade, which wipes every
		// table.
		super(context, "oemmitsubishiheavyhaieraircon.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// The if-not-exists form lets onUpgrade call onCreate again without failing on a table
			// whose drop did not happen.
			TableUtils.createTableIfNotExists(connectionSource, ManageDevice.class);
			TableUtils.createTableIfNotExists(connectionSource, Room.class);
			TableUtils.createTableIfNotExists(connectionSource, SubDevice.class);
		} catch (SQLException e) {
			// The exception is only printed, so the helper carries on even when a table was not
			// created.
			e.printStackTrace();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag tells ORMLite to ignore errors, such as a table that is not there.
			TableUtils.dropTable(connectionSource, ManageDevice.class, true);
			TableUtils.dropTable(connectionSource, Room.class, true);
			TableUtils.dropTable(connectionSource, SubDevice.class, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Runs for every version change, whatever oldVersion and newVersion are.
		onCreate(db, connectionSource);

	}

	/**
	 * Built on first call and handed back on every later call.
	 */
	public ManageDeviceDao getManageDeviceDao() throws SQLException {
		if (mManageDeviceDao == null) {
			mManageDeviceDao = new ManageDeviceDao(this);
		}
		return mManageDeviceDao;
	}

	public RoomDao getRoomDao() throws SQLException {
		if (mRoomDao == null) {
			mRoomDao = new RoomDao(this);
		}
		return mRoomDao;
	}

	public SubDeviceDao getSubDeviceDao() throws SQLException {
		if (mSubDeviceDao == null) {
			mSubDeviceDao = new SubDeviceDao(this);
		}
		return mSubDeviceDao;
	}

	@Override
	public void close() {
		super.close();
		// Only this cached DAO is cleared, so after close getManageDeviceDao builds a new one
		// while the room and sub-device getters keep returning their old instances.
		mManageDeviceDao = null;
	}
}
