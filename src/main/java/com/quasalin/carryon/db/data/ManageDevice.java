/*
 * Persisted record of an added device, stored through ORMLite in deviceTable with its MAC as the
 * primary key; fields marked @DatabaseField map to columns, while the connection state, LAN
 * address and unscanned count are held only in memory and are empty again when a row is reloaded.
 * Equality and hashing both use the MAC alone, so two instances for one device match in sets and
 * maps whatever their other fields hold. Being Serializable, the whole object, unpersisted fields
 * included, can be passed through Java serialization.
 */
package com.quasalin.carryon.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quasalin.carryon.db.dao.ManageDeviceDao;

import java.io.Serializable;

/**
 * 设备属性（已添加）
 */
@DatabaseTable(daoClass = ManageDeviceDao.class, tableName = "deviceTable")
public class ManageDevice implements Serializable {
    /**
     * Fixed so that serialized copies stay readable after compatible changes to the fields.
     */
    private static final long serialVersionUID = 4391860011044988877L;
    
    /**
     * Primary key: the table holds at most one row per MAC, and lookups by id use this string.
     */
    @DatabaseField(id = true)
    // 设备唯一识别码
    private String deviceMac;
    @DatabaseField
    // 设备名称
    private String deviceName;
    // 设备状态（已连接，未连接等）
    private String DeviceState;
    @DatabaseField
    // 设备类型
    private int deviceType;
    @DatabaseField
    // 密码
    private long password;
    @DatabaseField
    // 是否加锁
    private int deviceLock;
    @DatabaseField
    // 公密钥
    private String publicKey;
    @DatabaseField
    // 用户ID
    private int terminalId;
    @DatabaseField
    // 子设备
    private int subDevice;
    @DatabaseField
    // 家ID
    private String homeName;
    /**
     * Starts true for a new object; ORMLite overwrites it with the stored value when it loads a
     * row.
     */
    @DatabaseField
    // 是否第一次登陆
    private boolean firstLogin = true;

    /**
     * Not mapped to a column, so it is empty after a device is read back from the table.
     */
    private String lanAddr;
    /**
     * Kept only in memory like lanAddr, and starts at 0.
     */
    private int unScanCount;

    /**
     * ORMLite builds objects through this no-argument constructor before it fills the fields.
     */
    public ManageDevice() {
        super();
    }

    @Override
    public boolean equals(Object o) {
        // A failed cast for a non-ManageDevice argument, or a null argument, lands in the catch
        // and yields false; a null MAC on either side also gives false, even when comparing an
        // object with itself.
        boolean resultflag = false;
        try {
            String mac1 = this.deviceMac;
            String mac2 = ((ManageDevice) o).getDeviceMac();
            if (mac1 != null && mac2 != null && mac1.equals(mac2)) {
                resultflag = true;
            }
        }
        catch (Exception e) {
            return resultflag;
        }
        return resultflag;
    }

    /** From the MAC, as equals is, so equal devices share a hash bucket. */
    @Override
    public int hashCode() {
        return deviceMac == null ? 0 : deviceMac.hashCode();
    }

    public long getPassword() {
        return password;
    }

    public void setPassword(long password) {
        this.password = password;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceLock() {
        return deviceLock;
    }

    public void setDeviceLock(int deviceLock) {
        this.deviceLock = deviceLock;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public int getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(int terminalId) {
        this.terminalId = terminalId;
    }

    public int getSubDevice() {
        return subDevice;
    }

    public void setSubDevice(int subDevice) {
        this.subDevice = subDevice;
    }

    public String getLanAddr() {
        return lanAddr;
    }

    public void setLanAddr(String lanAddr) {
        this.lanAddr = lanAddr;
    }

    public int getUnScanCount() {
        return unScanCount;
    }

    public void setUnScanCount(int unScanCount) {
        this.unScanCount = unScanCount;
    }

    public String getDeviceState() {
        return DeviceState;
    }

    public void setDeviceState(String deviceState) {
        DeviceState = deviceState;
    }

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }
}
