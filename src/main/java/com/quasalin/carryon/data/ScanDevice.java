package com.quasalin.carryon.data;

/**
 * One gateway as listed by the SDK's probe_list reply; Gson fills it, so the field names are the
 * JSON keys. It is also sent back to the SDK by device_add.
 */
public class ScanDevice {
	/**
	 * Gson matches these field names to the JSON keys, so renaming a field stops it being filled.
	 */
	private String mac;
	private String type;
	private String name;
	private int lock;
	private long password;
	private int id;
	private int subdevice;
	private String key;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLock() {
		return lock;
	}

	public void setLock(int lock) {
		this.lock = lock;
	}

	public long getPassword() {
		return password;
	}

	public void setPassword(long password) {
		this.password = password;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSubdevice() {
		return subdevice;
	}

	public void setSubdevice(int subdevice) {
		this.subdevice = subdevice;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
