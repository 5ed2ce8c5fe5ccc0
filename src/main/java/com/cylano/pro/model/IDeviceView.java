/*
 * Callbacks the device view implements, all taking no arguments and returning nothing.
 */
package com.cylano.pro.model;

/**
 * 设备视图
 */
public interface IDeviceView {

	void refresh();

	void readDeviceData();

	void writeDeviceData();

	void clearDeviceData();

	void validateDeviceData();

	void eraseDeviceData();

	void importDeviceData();

	void exportDeviceData();
}
