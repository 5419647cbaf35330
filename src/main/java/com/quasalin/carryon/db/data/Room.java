/*
 * ORMLite entity for one row of roomTable: an id the database generates, the MAC of the device the
 * room belongs to, and the room's name. RoomDao is the DAO class ORMLite creates for this table.
 */
package com.quasalin.carryon.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quasalin.carryon.db.dao.RoomDao;

import java.io.Serializable;

/**
 * 房间
 */
@DatabaseTable(daoClass = RoomDao.class, tableName = "roomTable")
public class Room implements Serializable {
    private static final long serialVersionUID = 2861457402319736841L;

    /**
     * Assigned by the database on create; a new room holding -1 still gets a fresh id.
     */
    @DatabaseField(generatedId = true)
    private int roomId;
    /**
     * A plain string column holding the owning device's MAC, not an ORMLite foreign field.
     */
    @DatabaseField
    private String deviceMac;
    @DatabaseField
    private String roomName;

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
