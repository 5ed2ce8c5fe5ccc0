/*
 * Tests DeviceManager against an AdapterStandIn process serving the pseudo-terminal ttyUSB9,
 * inside the workbench that WorkbenchExtension starts. DeviceManager keeps its port and device
 * state in static fields, so closing the port after each test stops one test's connection from
 * reaching the next. Console checks take the console length before a call as the search start, so
 * only text written after that point counts.
 */
package com.cylano.extension.communicate;

import static com.cylano.extension.WorkbenchExtension.consoleText;
import static com.cylano.extension.WorkbenchExtension.waitForConsole;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylano.extension.AdapterStandIn;
import com.cylano.extension.WorkbenchExtension;
import com.cylano.extension.util.DeviceUtil;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Finding and connecting the adapter, chip power/run control and adapter commands.
 */
@ExtendWith(WorkbenchExtension.class)
public class DeviceManagerTest {

	@AfterEach
	public void closePort() {
		DeviceManager.close();
	}

	@Test
	public void findsAndConnectsTheAdapter() throws Exception {
		// getDeviceVer gives back the six version options joined by dashes after "Ver:", as
		// checked below.
		try (AdapterStandIn adapter = new AdapterStandIn("ttyUSB9", "--version", "00", "01", "05", "00", "00", "07")) {
			DeviceManager.getDevice();
			assertTrue(Device.isDeviceExist);
			assertTrue(DeviceManager.hasDevice());
			assertEquals("ttyUSB9", DeviceManager.portName);
			assertEquals(List.of("ttyUSB9"), DeviceManager.getALLProList());
			assertTrue(DeviceManager.getExistALLPortList().contains("ttyUSB9"));
			assertTrue(DeviceManager.getALLPortList().contains("ttyUSB9"), "the port list searches again");
			assertEquals(List.of("ttyUSB9"), DeviceManager.getExistALLProList());

			assertTrue(DeviceManager.open());
			assertTrue(Device.isWorkState);
			assertEquals("Ver:00-01-05-00-00-07", DeviceManager.getDeviceVer());
			// Device.close ends only the work state. checkDevice still succeeds while the
			// AdapterStandIn process is running.
			Device.close();
			assertFalse(Device.isWorkState);
			assertTrue(DeviceUtil.checkDevice());
		}
		// This runs after the try block has closed the AdapterStandIn, so the chosen port no
		// longer answers.
		DeviceManager.close();
		int start = consoleText().length();
		assertFalse(DeviceUtil.checkDevice(), "no adapter on the chosen port");
		waitForConsole(start, Messages.ICSPOperationFactory_267);
	}

	@Test
	public void runControlAndAdapterCommands() throws Exception {
		try (AdapterStandIn adapter = new AdapterStandIn("ttyUSB9", "--fail", "05=86")) {
			DeviceManager.SelDevice("ttyUSB9");
			assertTrue(DeviceManager.open());
			int start = consoleText().length();
			assertTrue(DeviceManager.RunONControl(true));
			assertFalse(DeviceManager.RunONControl(false), "the stand-in answers power-off with an error frame");
			waitForConsole(start, IMessages.ERROR_DEBUG_NORESPOND);
			assertTrue(DeviceManager.DriverSetRst());
			assertFalse(DeviceManager.DriverIsOffline(), "state 00 is idle");
			assertTrue(DeviceManager.DriverExitUsart());
			// In each frame the fifth byte is the low byte of the sum of the bytes before it, for
			// example 0x68 + 0x03 = 0x6B, and the sixth byte is its complement, 0x94.
			assertEquals(List.of("68 03 00 00 6B 94 16", "68 05 00 00 6D 92 16", "68 F0 00 00 58 A7 16",
					"68 E1 00 00 49 B6 16"), adapter.takeFrames());
		}
	}
}
