/*
 * Runs JtagUtil and ProgramUtil operations against an AdapterStandIn opened on ttyUSB9 before each
 * test and closed after it. The adapter records each frame sent, which takeFrames hands over as
 * hex text and then drops, and it keeps the written memory, so tests check both frames and
 * read-back bytes. Console output is matched from an offset taken before each step, so earlier
 * text cannot match. The tests cover the connect sequence, writes, erases and reads, chunked reads
 * into Memory with validation, and stopping once the progress dialog is closed.
 */
package com.cylano.extension.util;

import static com.cylano.extension.WorkbenchExtension.consoleText;
import static com.cylano.extension.WorkbenchExtension.ui;
import static com.cylano.extension.WorkbenchExtension.waitForConsole;
import static com.cylano.extension.WorkbenchExtension.waitForShell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylano.extension.AdapterStandIn;
import com.cylano.extension.WorkbenchExtension;
import com.cylano.extension.communicate.DeviceManager;
import com.cylano.extension.communicate.Messages;
import com.cylano.extension.dialog.ProgressBarDialog;
import com.cylano.pro.model.Memory;
import com.cylano.pro.model.ProgramMode;
import com.cylano.pro.model.jtag.ActiveModel;
import com.cylano.pro.model.jtag.DataModel;
import com.cylano.pro.model.jtag.WriteFlashMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The JTAG connect sequence, erase, write, read into memory, validate, through the stand-in.
 */
@ExtendWith(WorkbenchExtension.class)
public class JtagUtilTest {

	private AdapterStandIn adapter;

	@BeforeEach
	public void openAdapter() throws Exception {
		adapter = new AdapterStandIn("ttyUSB9");
		DeviceManager.SelDevice("ttyUSB9");
		assertTrue(DeviceManager.open());
	}

	@AfterEach
	public void closeAdapter() throws Exception {
		DeviceManager.close();
		adapter.close();
	}

	/** count bytes counting up from first, as hex */
	private static List<String> bytes(int first, int count) {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			list.add(ByteConvertor.toHex((byte) (first + i)));
		}
		return list;
	}

	private static DataModel model(String address, List<String> value) {
		DataModel model = new DataModel();
		model.setAddress(address);
		// The length is stored as hex text, so four values give "4" and 0x40 values give "40".
		model.setAddressLength(Integer.toHexString(value.size()));
		model.setValue(value);
		return model;
	}

	@Test
	public void jtagConnectSequence() throws Exception {
		int start = consoleText().length();
		ProgramUtil.preWriteDevice(ProgramMode.JTAG);
		// In JTAG mode, preWriteDevice sends these five frames in this order and reports each step
		// on the console.
		assertEquals(List.of("68 6F 00 00 D7 28 16", "68 75 02 00 00 00 DF 20 16", "68 75 02 00 01 00 E0 1F 16",
				"68 72 08 00 01 02 41 00 30 00 00 00 56 A9 16", "68 62 00 00 CA 35 16"), adapter.takeFrames());
		waitForConsole(start, "IDLE Succeed!");
		waitForConsole(start, "Key Command Succeed!");
		waitForConsole(start, "Trim Succeed!");
		waitForConsole(start, "Halt Succeed!");
		ProgramUtil.preWriteDevice(ProgramMode.ICSP);
		assertTrue(JtagUtil.resetJtag(false));
		assertTrue(JtagUtil.idleJtag(false));
		assertEquals(List.of(), adapter.takeFrames(), "ICSP and the switched-off steps send nothing");

		ActiveModel active = new ActiveModel();
		active.setMode("01");
		active.setVersion("02");
		active.setPower("03");
		active.setChipCode("04");
		active.setFeature("05");
		active.setSuperCodeLength("04");
		active.setSuperCodeValue("A1B2C3D4");
		active.setKeyCount("02");
		active.setKeyValue("EEFF");
		assertTrue(JtagUtil.resetJtag(true));
		assertTrue(JtagUtil.activeJtag(active));
		assertTrue(JtagUtil.selectCPUJtag(0x12345678L));
		assertTrue(JtagUtil.selectCPUJtag("00000001"));
		assertTrue(JtagUtil.sendDMIWRCommandJtag("10", "AABBCCDD"));
		assertTrue(JtagUtil.sigJtag("10000000", "100"));
		assertTrue(JtagUtil.checkXml());
		List<String> frames = adapter.takeFrames();
		// Multi-byte values go out lowest byte first: 0x12345678 becomes 78 56 34 12, AABBCCDD
		// becomes DD CC BB AA, and the super code A1B2C3D4 becomes D4 C3 B2 A1.
		assertTrue(frames.get(0).startsWith("68 64 02 00 00 00 "), frames.get(0));
		assertTrue(frames.get(1).startsWith("68 60 2B 00 01 02 03 04 05 04 D4 C3 B2 A1 02 EE FF 00 "), frames.get(1));
		assertTrue(frames.get(2).startsWith("68 71 04 00 78 56 34 12 "), frames.get(2));
		assertTrue(frames.get(3).startsWith("68 71 04 00 01 00 00 00 "), frames.get(3));
		assertTrue(frames.get(4).startsWith("68 72 08 00 01 02 10 00 DD CC BB AA "), frames.get(4));
		// The sigJtag address 10000000 appears as 00 00 00 10, and its length 100 appears as 00
		// 01.
		assertTrue(frames.get(5).startsWith("68 75 08 00 06 00 00 00 00 10 00 01 "), frames.get(5));
		waitForConsole(start, "Reset Succeed!");
		waitForConsole(start, "Active Succeed!");
	}

	@Test
	public void eraseWriteAndReadBack() throws Exception {
		assertTrue(JtagUtil.flush64WriteJtag("10000000", bytes(0, 0x80)));
		// readJtag takes its length in hex, so "80" reads 128 bytes.
		assertEquals(bytes(0, 0x80), JtagUtil.readJtag("10000000", "80"));
		assertTrue(JtagUtil.flushFastWriteJtag("10000100", "40", bytes(0x40, 8)));
		assertTrue(JtagUtil.ramWriteJtag("20000000", bytes(0xA0, 4)));
		assertEquals(bytes(0x40, 8), JtagUtil.readJtag("10000100", "8"));
		assertEquals(bytes(0xA0, 4), JtagUtil.readJtag("20000000", "4"));
		ProgramUtil.jtagWriteDevice(0x10000200L, 0x10, bytes(0x10, 0x10), WriteFlashMode.BASE);
		ProgramUtil.jtagWriteDevice(0x10000210L, 0x10, bytes(0x20, 0x10), WriteFlashMode.FAST);
		// The BASE and FAST writes of 0x10 bytes each lie next to each other, so one read of 0x20
		// returns 0x10 to 0x2F.
		assertEquals(bytes(0x10, 0x20), JtagUtil.readJtag("10000200", "20"));
		ProgramUtil.prepareFCBOriginWrite();
		// The origin and copy preparations differ in the byte left at F90006F0: 55 after the first
		// and AA after the second.
		assertEquals(List.of("C5", "6A", "A6", "5C", "FF"), JtagUtil.readJtag("F9000690", "5"));
		assertEquals(List.of("55"), JtagUtil.readJtag("F90006F0", "1"));
		ProgramUtil.prepareFCBCopyWrite();
		assertEquals(List.of("AA"), JtagUtil.readJtag("F90006F0", "1"));

		assertTrue(JtagUtil.eraseJtag("10000000", "10", "10", "00"));
		assertEquals(Collections.nCopies(0x10, "FF"), JtagUtil.readJtag("10000000", "10"));
		// Only the first 0x10 bytes were erased; the bytes up to 0x1000007F keep their values.
		assertEquals(bytes(0x10, 0x70), JtagUtil.readJtag("10000010", "70"));

		// Drops earlier frames so the count below sees only the loop erase.
		adapter.takeFrames();
		int start = consoleText().length();
		assertTrue(JtagUtil.loopEraseJtag("10000010", "1F8", "80", "01"));
		List<String> all = JtagUtil.readJtag("10000000", "210");
		// The loop covers 0x10000010 to 0x10000207. Together with the 0x10 bytes erased before,
		// the first 0x208 bytes read are all FF. The last eight keep 0x18 to 0x1F from the BASE
		// write at 0x10000200.
		assertEquals(Collections.nCopies(0x208, "FF"), all.subList(0, 0x208));
		assertEquals(bytes(0x18, 8), all.subList(0x208, 0x210), "the bytes past the range stay");
		// 0x1F8 bytes in 0x80 blocks start at 0x10000010, 0x10000090, 0x10000110 and 0x10000190,
		// and the last of these is logged here.
		waitForConsole(start, "Erase 10000190...");
		waitForConsole(start, "Loop Erase End...");
		assertEquals(4, adapter.takeFrames().stream().filter(f -> f.startsWith("68 75 0B 00 04 00")).count(),
				"0x1F8 bytes in blocks of 0x80: four erases");
	}

	@Test
	public void readIntoMemoryInChunksAndValidate() throws Exception {
		List<String> data = bytes(0, 0x1000);
		// These four chosen bytes lie at 0x3F0, inside the 0x400-byte Memory used below.
		// getConfirmation's answer changes once they are erased.
		data.set(0x3F0, "58");
		data.set(0x3F1, "32");
		data.set(0x3F2, "59");
		data.set(0x3F3, "68");
		assertTrue(JtagUtil.ramWriteJtag("10000000", data));
		adapter.takeFrames();
		assertEquals(String.join("", data.subList(0, 0x900)), ProgramUtil.readDevice(null, 0x10000000L, 0x900));
		// Each read frame carries its length in bytes 10 and 11, lowest first. At three characters
		// per byte, the substrings pick these out and swap them, showing that the 0x900 bytes are
		// read as 0x800 and then 0x100.
		assertEquals(List.of("0800", "0100"), adapter.takeFrames().stream().map(f -> f.substring(33, 35) + f.substring(30, 32)).toList());

		Memory memory = new Memory(0x10000000L, 0x400);
		memory.setChanged(true);
		MemoryUtil.setMemoryAddressData(memory);
		// 0x400 bytes give 0x100 four-byte words, each keyed by its address and written in byte
		// order.
		assertEquals(0x100, memory.getAddressDataMap().size());
		assertEquals("00010203", memory.getAddressDataMap().get(0x10000000L));
		assertEquals("LOCK", MemoryUtil.getConfirmation(memory));
		// Loading the memory clears its changed flag.
		assertFalse(memory.isChanged());
		assertTrue(JtagUtil.eraseJtag("100003F0", "4", "4", "00"));
		// Only 0x10 bytes from 0x100003F0 are read again. The word at 0x100003FC keeps FC to FF,
		// since the erase covered just 0x3F0 to 0x3F3.
		MemoryUtil.setMemoryAddressData(null, memory, 0x100003F0L, 0x10);
		assertEquals("ERASE", MemoryUtil.getConfirmation(memory));
		assertEquals("FCFDFEFF", memory.getAddressDataMap().get(0x100003FCL));

		int start = consoleText().length();
		assertTrue(JtagUtil.loopReadJtag(new NullProgressMonitor(), model("10000000", data.subList(0, 0x810))));
		waitForConsole(start, "00 01 02 03 04 05 06 07 08 09 0A 0B");
		NullProgressMonitor cancelled = new NullProgressMonitor();
		cancelled.setCanceled(true);
		// A monitor cancelled up front makes loopReadJtag return false and log the message checked
		// next.
		assertFalse(JtagUtil.loopReadJtag(cancelled, model("10000000", data.subList(0, 0x900))));
		waitForConsole(start, Messages.ICSPOperationFactory_234);

		assertTrue(JtagUtil.validateWrite(new NullProgressMonitor(), List.of(model("10000000", data.subList(0, 0x40)),
				model("10000800", data.subList(0x800, 0x840)))));
		waitForConsole(start, "Validate Succeed!");
		// The second model expects 77 to 7A at 0x10000100, where the device holds 00 to 03, so
		// validation fails and names that address.
		assertFalse(JtagUtil.validateWrite(new NullProgressMonitor(), List.of(model("10000000", data.subList(0, 0x40)),
				model("10000100", bytes(0x77, 4)))));
		waitForConsole(start, "Validate Error!Address 10000100 writed failed");
	}

	@Test
	public void closedProgressDialogStopsTheRead() throws Exception {
		ProgressBarDialog dialog = ui(() -> new ProgressBarDialog(
				PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), "Read"));
		// open runs later on the UI thread, so this thread can go on to find and close the shell.
		Display.getDefault().asyncExec(dialog::open);
		Shell shell = waitForShell("Read Progress");
		ui(() -> {
			shell.close();
			return null;
		});
		Memory memory = new Memory(0x10000000L, 0x1000);
		memory.getAddressDataMap().put(0x10000000L, "12345678");
		MemoryUtil.setMemoryAddressData(dialog, memory);
		// With the dialog closed, setMemoryAddressData leaves the map empty, dropping the entry
		// put in before, and jtagReadDevice returns null.
		assertTrue(memory.getAddressDataMap().isEmpty());
		assertNull(ProgramUtil.jtagReadDevice(dialog, 0x10000000L, 0x1000));
		assertEquals(List.of(), adapter.takeFrames(), "nothing is read once the dialog is closed");
	}
}
