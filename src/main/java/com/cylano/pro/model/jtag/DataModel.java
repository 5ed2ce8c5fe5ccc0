/*
 * Holds one data block: its start address and length as strings, plus its byte values as a list of
 * strings.
 */
package com.cylano.pro.model.jtag;

import java.util.List;

/**
 * JTAG数据块：起始地址、长度（十六进制）和字节数据（十六进制）
 */
public class DataModel {
	private String address;
	private String addressLength;
	private List<String> value;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddressLength() {
		return addressLength;
	}

	public void setAddressLength(String addressLength) {
		this.addressLength = addressLength;
	}

	public List<String> getValue() {
		return value;
	}

	/**
	 * Keeps the list passed in rather than a copy, so later changes to that list show through
	 * getValue.
	 */
	public void setValue(List<String> value) {
		this.value = value;
	}
}
