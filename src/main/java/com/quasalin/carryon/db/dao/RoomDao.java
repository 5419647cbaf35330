/*
 * DAO for rooms with Integer ids, each room tied to a device by its deviceMac column. It runs
 * lookups by MAC and by MAC plus room id, and deletes rooms by table or by MAC. createDefaultRoom
 * inserts five named rooms for a device and writes two scaled images for each into that device's
 * folder. The removal methods touch only database rows and leave image files on disk.
 */
package com.quasalin.carryon.db.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.quasalin.carryon.R;
import com.quasalin.carryon.common.BitmapUtil;
import com.quasalin.carryon.common.CommonUnit;
import com.quasalin.carryon.common.FileUtils;
import com.quasalin.carryon.common.Settings;
import com.quasalin.carryon.db.data.Room;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class RoomDao extends BaseDaoImpl<Room, Integer> {

	public RoomDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), Room.class);

	}

	public RoomDao(ConnectionSource connectionSource, Class<Room> dataClass) throws SQLException {
		super(connectionSource, dataClass);

	}

	/**
	 * Deletes every room row inside one transaction. No image files are removed.
	 */
	public void clearTable() throws SQLException {
		TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				List<Room> roomList = queryForAll();
				for (Room room : roomList) {
					delete(room);
				}
				return null;
			}

		});

	}

	/**
	 * Never returns null. If the query throws, the error is printed and the list stays empty,
	 * because addAll only runs after a successful query.
	 */
	public List<Room> queryByMac(String deviceMac) {
		QueryBuilder<Room, Integer> queryBuilder = queryBuilder();
		List<Room> listRoom = new ArrayList<Room>();
		try {
			queryBuilder.where().eq("deviceMac", deviceMac);
			PreparedQuery<Room> preparedQuery = queryBuilder.prepare();
			listRoom.addAll(query(preparedQuery));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listRoom;
	}
	
	
	/**
	 * Returns the first room matching both the MAC and roomId. Returns null when nothing matches
	 * or the query throws.
	 */
	public Room queryEqDeviceMacRoomID(String deviceMac,int roomid){
        QueryBuilder<Room, Integer> queryBuilder = queryBuilder();
        List<Room> listroom = null;
        try {
            listroom = queryBuilder.where().eq("deviceMac", deviceMac).and().eq("roomId", roomid).query();
            if(listroom != null && listroom.size() != 0)
                return listroom.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * Deletes rooms one by one by id, with no transaction, so a failure partway leaves the earlier
	 * deletes in place. A failed lookup yields an empty list, and then nothing is deleted.
	 */
	public void deleteByMac(String deviceMac) throws SQLException {
		List<Room> listRoom = new ArrayList<Room>();
		listRoom.addAll(queryByMac(deviceMac));
		for (int i = 0; i < listRoom.size(); i++) {
			deleteById(listRoom.get(i).getRoomId());
		}
	}

	/**
	 * Each of the five blocks does the same steps: create the row, load its drawable, resize it to
	 * 640x275 and save it, then shrink that result to 320x138 and save it as the mini copy.
	 */
	public void createDefaultRoom(Context context, String deviceMac) {
		String clearMac = CommonUnit.clearMacSplit(deviceMac);
		// %d is later filled with the room id. For example, room id 7 gives room_7.png and
		// room_7_mini.png under DEVICE_PATH/<cleared MAC>/.
		String savePath = Settings.DEVICE_PATH + File.separator + clearMac + File.separator + "room_%d.png";
		String miniSavePath = Settings.DEVICE_PATH + File.separator + clearMac + File.separator + "room_%d_mini.png";
		try {

			Room room = new Room();
			room.setDeviceMac(deviceMac);
			room.setRoomName(context.getResources().getString(R.string.room_restaurant));
			// The image paths call getRoomId only after create, so they depend on the insert
			// having filled in the id.
			create(room);
			// The cast assumes the drawable is a BitmapDrawable. Only SQLException is caught, so a
			// cast or file error propagates to the caller.
			Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.room_restaurant)).getBitmap();
			bitmap = BitmapUtil.changBitmapSize(bitmap, 640, 275);
			FileUtils.saveBitmapToFile(bitmap, String.format(savePath, room.getRoomId()));
			// The mini copy is scaled from the 640x275 bitmap just made, not from the drawable.
			// Halving 275 gives 137.5, which is written here as 138.
			bitmap = BitmapUtil.changBitmapSize(bitmap, 320, 138);
			FileUtils.saveBitmapToFile(bitmap, String.format(miniSavePath, room.getRoomId()));

			Room room1 = new Room();
			room1.setDeviceMac(deviceMac);
			room1.setRoomName(context.getResources().getString(R.string.room_kichen));
			create(room1);
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.room_kichen)).getBitmap();
			bitmap = BitmapUtil.changBitmapSize(bitmap, 640, 275);
			FileUtils.saveBitmapToFile(bitmap, String.format(savePath, room1.getRoomId()));
			bitmap = BitmapUtil.changBitmapSize(bitmap, 320, 138);
			FileUtils.saveBitmapToFile(bitmap, String.format(miniSavePath, room1.getRoomId()));

			Room room2 = new Room();
			room2.setDeviceMac(deviceMac);
			room2.setRoomName(context.getResources().getString(R.string.room_drawingroom));
			create(room2);
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.room_drawingroom)).getBitmap();
			bitmap = BitmapUtil.changBitmapSize(bitmap, 640, 275);
			FileUtils.saveBitmapToFile(bitmap, String.format(savePath, room2.getRoomId()));
			bitmap = BitmapUtil.changBitmapSize(bitmap, 320, 138);
			FileUtils.saveBitmapToFile(bitmap, String.format(miniSavePath, room2.getRoomId()));

			Room room3 = new Room();
			room3.setDeviceMac(deviceMac);
			room3.setRoomName(context.getResources().getString(R.string.room_bedroom));
			create(room3);
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.room_bedroom)).getBitmap();
			bitmap = BitmapUtil.changBitmapSize(bitmap, 640, 275);
			FileUtils.saveBitmapToFile(bitmap, String.format(savePath, room3.getRoomId()));
			bitmap = BitmapUtil.changBitmapSize(bitmap, 320, 138);
			FileUtils.saveBitmapToFile(bitmap, String.format(miniSavePath, room3.getRoomId()));

			Room room4 = new Room();
			room4.setDeviceMac(deviceMac);
			room4.setRoomName(context.getResources().getString(R.string.room_study));
			create(room4);
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.room_study)).getBitmap();
			bitmap = BitmapUtil.changBitmapSize(bitmap, 640, 275);
			FileUtils.saveBitmapToFile(bitmap, String.format(savePath, room4.getRoomId()));
			bitmap = BitmapUtil.changBitmapSize(bitmap, 320, 138);
			FileUtils.saveBitmapToFile(bitmap, String.format(miniSavePath, room4.getRoomId()));

		} catch (SQLException e) {
			// The rooms are not created in a transaction, so rooms inserted before the failure
			// stay in the table.
			e.printStackTrace();
		}
	}

}
