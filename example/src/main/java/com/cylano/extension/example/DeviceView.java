/*
 * Records each IDeviceView callback as one line naming the method called, through the inherited
 * show. The view's list thus shows which device operations were invoked and in what order. None of
 * these calls does anything else.
 */
package com.cylano.extension.example;

import com.cylano.pro.model.IDeviceView;

/**
 * The product's device view (id com.cylano.pro.ui.view.device).
 */
public class DeviceView extends LinesView implements IDeviceView {

	@Override
	public void refresh() {
		show("refresh");
	}

	@Override
	public void readDeviceData() {
		show("readDeviceData");
	}

	@Override
	public void writeDeviceData() {
		show("writeDeviceData");
	}

	@Override
	public void clearDeviceData() {
		show("clearDeviceData");
	}

	@Override
	public void validateDeviceData() {
		show("validateDeviceData");
	}

	@Override
	public void eraseDeviceData() {
		show("eraseDeviceData");
	}

	@Override
	public void importDeviceData() {
		show("importDeviceData");
	}

	@Override
	public void exportDeviceData() {
		show("exportDeviceData");
	}
}
