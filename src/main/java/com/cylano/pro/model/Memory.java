/*
 * Plain holder for one memory region: its start address, its size, two address-to-word maps for
 * current and default data, and a changed flag.
 */
package com.cylano.pro.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 存储区：起始地址、大小，以及按4字节地址存放的数据
 */
public class Memory {
	private long startAddress;
	private long size;
	/**
	 * 地址-数据（8位十六进制字）
	 */
	private Map<Long, String> addressDataMap = new HashMap<Long, String>();
	/**
	 * 地址-默认数据
	 */
	private Map<Long, String> defaultAddressDataMap = new HashMap<Long, String>();
	/**
	 * 数据是否被修改
	 */
	private boolean changed = false;

	public Memory(long startAddress, long size) {
		this.startAddress = startAddress;
		this.size = size;
	}

	public long getStartAddress() {
		return startAddress;
	}

	public long getSize() {
		return size;
	}

	/**
	 * Returns the live map, so edits go straight into this region. Such edits do not set changed;
	 * only setChanged updates that flag.
	 */
	public Map<Long, String> getAddressDataMap() {
		return addressDataMap;
	}

	public Map<Long, String> getDefaultAddressDataMap() {
		return defaultAddressDataMap;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}
}
