/*
 * Calls each ViewUtil method once and checks that the device view and the tool view logged one
 * line per call, in call order. Refresh and the device data actions go to the device view; the two
 * tool button calls go to the tool view.
 */
package com.cylano.extension.util;

import static com.cylano.extension.WorkbenchExtension.ui;
import static com.cylano.extension.WorkbenchExtension.view;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cylano.extension.WorkbenchExtension;
import com.cylano.extension.example.DeviceView;
import com.cylano.extension.example.ToolView;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Each ViewUtil call reaches the device or the tool view.
 */
@ExtendWith(WorkbenchExtension.class)
public class ViewUtilTest {

	@Test
	public void eachCallReachesItsView() {
		DeviceView device = (DeviceView) view("com.cylano.pro.ui.view.device");
		ToolView tool = (ToolView) view("com.cylano.pro.ui.view.tool");
		// All calls are made inside one ui block, before either view's lines are read.
		ui(() -> {
			ViewUtil.refreshDeviceView();
			ViewUtil.readDeviceData();
			ViewUtil.writeDeviceData();
			ViewUtil.clearDeviceData();
			ViewUtil.validateDeviceData();
			ViewUtil.eraseDeviceData();
			ViewUtil.importDeviceData();
			ViewUtil.exportDeviceData();
			ViewUtil.enableToolBtn();
			ViewUtil.disableToolBtn();
			return null;
		});
		assertEquals(List.of("refresh", "readDeviceData", "writeDeviceData", "clearDeviceData", "validateDeviceData",
				"eraseDeviceData", "importDeviceData", "exportDeviceData"), device.getLines());
		assertEquals(List.of("enableToolBtn", "disableToolBtn"), tool.getLines());
	}
}
