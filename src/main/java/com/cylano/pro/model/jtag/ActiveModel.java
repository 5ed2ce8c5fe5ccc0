/*
 * Plain bean holding the nine JTAG activation parameters as strings, each with a getter and a
 * setter. Nothing is parsed, checked or defaulted here, so every field stays null until it is set.
 * Callers own the format of the hex text they store.
 */
package com.cylano.pro.model.jtag;

/**
 * JTAG激活参数（十六进制字符串）
 */
public class ActiveModel {
	private String mode;
	private String version;
	private String power;
	private String chipCode;
	private String feature;
	/**
	 * The length and the value are stored independently, and setting one neither changes nor
	 * checks the other. The same holds for keyCount and keyValue.
	 */
	private String superCodeLength;
	private String superCodeValue;
	private String keyCount;
	private String keyValue;

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getChipCode() {
		return chipCode;
	}

	public void setChipCode(String chipCode) {
		this.chipCode = chipCode;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getSuperCodeLength() {
		return superCodeLength;
	}

	public void setSuperCodeLength(String superCodeLength) {
		this.superCodeLength = superCodeLength;
	}

	public String getSuperCodeValue() {
		return superCodeValue;
	}

	public void setSuperCodeValue(String superCodeValue) {
		this.superCodeValue = superCodeValue;
	}

	public String getKeyCount() {
		return keyCount;
	}

	public void setKeyCount(String keyCount) {
		this.keyCount = keyCount;
	}

	public String getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}
}
