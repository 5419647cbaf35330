/*
 * DAO for sub-devices with Integer ids, filtered by room, by device MAC, or by both. The MAC-based
 * queries print SQL errors and return an empty list or null, so callers never see the exception.
 * deleteByMac removes one device's sub-devices one at a time, and clearTable empties the whole
 * table in a single transaction.
 */
package com.quasalin.carryon.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.quasalin.carryon.db.data.SubDevice;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SubDeviceDao extends BaseDaoImpl<SubDevice, Integer> {

	public SubDeviceDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), SubDevice.class);

	}

	public SubDeviceDao(ConnectionSource connectionSource, Class<SubDevice> dataClass) throws SQLException {
		super(connectionSource, dataClass);

	}

	/**
	 * Unlike the MAC queries below, this returns null when the query throws. A successful query
	 * with no matches gives ORMLite's empty list.
	 */
	public List<SubDevice> queryEqRoomId(int roomId) {
		List<SubDevice> list = null;
		try {
			list = queryForEq("roomId", roomId);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Relies on queryEqDeviceMac never returning null. The deletes are not wrapped in a
	 * transaction, so a failure partway keeps the earlier removals.
	 */
	public void deleteByMac(String deviceMac) throws SQLException {
		List<SubDevice> listSubDevice = new ArrayList<SubDevice>();
		listSubDevice.addAll(queryEqDeviceMac(deviceMac));
		for (int i = 0; i < listSubDevice.size(); i++) {
			deleteById(listSubDevice.get(i).getId());
		}
	}
	
	/**
	 * Returns the first sub-device matching both the MAC and subDeviceId. Returns null when
	 * nothing matches or the query throws.
	 */
	public SubDevice queryEqDeviceMacSubDeviceId(String deviceMac, int subDeviceId) {
		QueryBuilder<SubDevice, Integer> queryBuilder = queryBuilder();
		List<SubDevice> listSubDevice = null;
		try {
			listSubDevice = queryBuilder.where().eq("deviceMac", deviceMac).and().eq("subDeviceId", subDeviceId).query();
			if (listSubDevice != null && listSubDevice.size() != 0) {
				return listSubDevice.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns a fresh empty list instead of null when nothing matches or the query fails, so
	 * callers can always iterate the result.
	 */
	public List<SubDevice> queryEqDeviceMacAndRoomID(String deviceMac,int roomId) {
		QueryBuilder<SubDevice, Integer> queryBuilder = queryBuilder();
		List<SubDevice> listSubDevice = null;
		try {
			listSubDevice = queryBuilder.where().eq("deviceMac", deviceMac).and().eq("roomId", roomId).query();
			if (listSubDevice != null && listSubDevice.size() != 0) {
				return listSubDevice;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		listSubDevice = new ArrayList<SubDevice>();
		return listSubDevice;
	}


	public List<SubDevice> queryEqDeviceMac(String deviceMac) {
		QueryBuilder<SubDevice, Integer> queryBuilder = queryBuilder();
		List<SubDevice> listSubDevice = null;
		try {
			// Rows come back sorted by subDeviceId in ascending order. With no match or an error,
			// a new empty list is returned.
			listSubDevice = queryBuilder.orderBy("subDeviceId", true).where().eq("deviceMac", deviceMac).query();
			if (listSubDevice != null && listSubDevice.size() != 0) {
				return listSubDevice;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		listSubDevice = new ArrayList<SubDevice>();
		return listSubDevice;
	}

	/**
	 * The deletes run inside one transaction, so if one of them throws, the deletes before it are
	 * rolled back.
	 */
	public void clearTable() throws SQLException {
		TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				List<SubDevice> subDeviceList = queryForAll();
				for (SubDevice subDevice : subDeviceList) {
					delete(subDevice);
				}
				return null;
			}

		});
	}

}
