/*
 * ORMLite row for a sub-device entry, stored in subDeviceTable and tied to its parent device by
 * the MAC string rather than by a foreign key, with a sub-device number, a name and a room id.
 */
package com.quasalin.carryon.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quasalin.carryon.db.dao.SubDeviceDao;

import java.io.Serializable;

/**
 * 子设备
 */
@DatabaseTable(daoClass = SubDeviceDao.class, tableName = "subDeviceTable")
public class SubDevice implements Serializable {
    private static final long serialVersionUID = 7663790160487955368L;

    /**
     * The database assigns this on insert, so a new object holds 0 until it is created.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String deviceMac;
    @DatabaseField
    private int subDeviceId;
    /**
     * Defaults to an empty string, so an unnamed entry is not stored as null unless it is set that
     * way.
     */
    @DatabaseField
    private String subDeviceName = "";
    @DatabaseField
    private int roomId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public int getSubDeviceId() {
        return subDeviceId;
    }

    public void setSubDeviceId(int subDeviceId) {
        this.subDeviceId = subDeviceId;
    }

    public String getSubDeviceName() {
        return subDeviceName;
    }

    public void setSubDeviceName(String subDeviceName) {
        this.subDeviceName = subDeviceName;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }
}
