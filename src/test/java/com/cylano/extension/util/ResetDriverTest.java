/*
 * Runs ResetDriverFun with no, one and two adapters present, then checks the port left in
 * DeviceManager.portName and the console report. One adapter is chosen without asking; with none,
 * the port stays COM1; with two, a selection dialog opens and the chosen item becomes the port. An
 * adapter reporting old firmware makes the reset print an update request.
 */
package com.cylano.extension.util;

import static com.cylano.extension.WorkbenchExtension.consoleText;
import static com.cylano.extension.WorkbenchExtension.controls;
import static com.cylano.extension.WorkbenchExtension.press;
import static com.cylano.extension.WorkbenchExtension.ui;
import static com.cylano.extension.WorkbenchExtension.waitForConsole;
import static com.cylano.extension.WorkbenchExtension.waitForShell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.cylano.extension.AdapterStandIn;
import com.cylano.extension.WorkbenchExtension;
import com.cylano.extension.communicate.DeviceManager;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Reset the adapter and check its firmware.
 */
@ExtendWith(WorkbenchExtension.class)
public class ResetDriverTest {

	@Test
	public void oneAdapterIsChosenAndOldFirmwareIsReported() throws Exception {
		try (AdapterStandIn adapter = new AdapterStandIn("ttyUSB9")) {
			int start = consoleText().length();
			// With a single adapter, the call returns by itself without a dialog.
			new ResetDriver().ResetDriverFun();
			waitForConsole(start, "; adapters: ttyUSB9 ; chosen port: ttyUSB9 (ICSP mode)");
			assertEquals("ttyUSB9", DeviceManager.portName);
		}
		int start = consoleText().length();
		// These extra arguments give the adapter a version reply that the reset reports as version
		// 3, below the required 5.
		try (AdapterStandIn adapter = new AdapterStandIn("ttyUSB9", "--version", "00", "01", "03", "00", "00", "00")) {
			new ResetDriver().ResetDriverFun();
		}
		waitForConsole(start, "The adapter firmware version 3 is older than the required version 5; please update the adapter.");
	}

	@Test
	public void noAdapterLeavesCom1() {
		int start = consoleText().length();
		new ResetDriver().ResetDriverFun();
		waitForConsole(start, "; adapters: ; chosen port:  --  no adapter found (ICSP mode)");
		assertEquals("COM1", DeviceManager.portName);
	}

	@Test
	public void twoAdaptersOpenThePortDialog() throws Exception {
		try (AdapterStandIn first = new AdapterStandIn("ttyUSB8"); AdapterStandIn second = new AdapterStandIn("ttyUSB9")) {
			int start = consoleText().length();
			// The reset runs on another thread because it waits for the dialog, which this thread
			// answers.
			CompletableFuture<Void> reset = CompletableFuture.runAsync(() -> new ResetDriver().ResetDriverFun());
			Shell dialog = waitForShell("Select the adapter port");
			String chosen = ui(() -> {
				Combo combo = (Combo) controls(dialog).stream().filter(Combo.class::isInstance).findFirst().get();
				// The second entry is picked and its text kept, so it can be compared with the
				// port the reset settles on.
				String item = combo.getItem(1);
				combo.select(1);
				press(dialog, "OK");
				return item;
			});
			reset.get(30, TimeUnit.SECONDS);
			assertEquals(chosen, DeviceManager.portName);
			waitForConsole(start, "; chosen port: " + chosen + " (ICSP mode)");
			// Neither adapter triggers the firmware warning here.
			assertFalse(consoleText().substring(start).contains("older than"));
		}
	}
}
