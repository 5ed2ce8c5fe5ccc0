/*
 * Wraps the JTAG helper calls used to read and write device memory and to prepare a device for
 * writing. Each operation raises the DeviceManager read timeout around its JTAG calls and then
 * sets it to 1000, so whatever timeout the caller had set is not restored. readDevice delegates to
 * jtagReadDevice, which returns the joined hex text of every chunk it reads.
 */
package com.cylano.extension.util;

import com.cylano.extension.communicate.DeviceManager;
import com.cylano.pro.model.IException;
import com.cylano.pro.model.ProgramMode;
import com.cylano.pro.model.jtag.WriteFlashMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProgramUtil {

	public static String readDevice(IException exceptionModel, long startAddress, long length) {
		return jtagReadDevice(exceptionModel, startAddress, length);
	}

	public static String jtagReadDevice(IException exceptionModel, long startAddress, long length) {
		List<String> hexBuffer = new ArrayList<>();
		int count = 0;
		String maxSize = "0800";
		DeviceManager.setReadTimeout(5000);
		// Reads in 0x800-byte chunks. For example, length 0x1900 reads full chunks at start,
		// start+0x800 and start+0x1000, then the remaining 0x100 at start+0x1800. A length of
		// exactly 0x800 is read by the final call alone.
		while (length > Long.parseLong(maxSize, 16)) {
			// Cancellation is checked only between full chunks; it restores the timeout and
			// returns null, discarding what was already read.
			if (exceptionModel != null && exceptionModel.isExceptionClosed()) {
				DeviceManager.setReadTimeout(1000);
				return null;
			}
			hexBuffer.addAll(JtagUtil.readJtag(Long.toHexString(startAddress + count * Long.parseLong(maxSize, 16)), maxSize));
			length -= Long.parseLong(maxSize, 16);
			count++;
		}
		hexBuffer.addAll(JtagUtil.readJtag(Long.toHexString(startAddress + count * Long.parseLong(maxSize, 16)), Long.toHexString(length)));
		DeviceManager.setReadTimeout(1000);
		return String.join("", hexBuffer);
	}

	public static void jtagWriteDevice(long startAddress, long length, List<String> hexBuffer, WriteFlashMode writeMode) {
		DeviceManager.setReadTimeout(5000);
		// Only FAST mode passes the length on; BASE derives the amount from the buffer alone.
		switch (writeMode) {
		case BASE -> {
			JtagUtil.flush64WriteJtag(Long.toHexString(startAddress), hexBuffer);
		}
		case FAST -> {
			JtagUtil.flushFastWriteJtag(Long.toHexString(startAddress), Long.toHexString(length), hexBuffer);
		}
		}
		DeviceManager.setReadTimeout(1000);
	}

	public static void preWriteDevice(ProgramMode mode) {
		switch (mode) {
		// For JTAG, the idle, key, trim, reset and halt steps run in this order under a 2000 ms
		// timeout; ICSP and every other mode do nothing.
		case JTAG:
			DeviceManager.setReadTimeout(2000);
			JtagUtil.idleJtag(true);
			JtagUtil.keyJtag();
			JtagUtil.trimJtag();
			JtagUtil.sendResetCommand();
			JtagUtil.haltJtag();
			DeviceManager.setReadTimeout(1000);
			break;
		case ICSP:
		default:
			break;
		}
	}

	/**
	 * Writes the FCB key sequence, then 0x55 at F90006F0.
	 */

	public static void prepareFCBOriginWrite() {
		// Both prepare methods send the same four-byte sequence first and differ only in the
		// single byte then written at F90006F0.
		JtagUtil.flushFastWriteJtag("F9000690", "4", Arrays.asList("C5", "6A", "A6", "5C"));
		JtagUtil.flushFastWriteJtag("F90006F0", "1", Arrays.asList("55"));
	}

	/**
	 * Writes the FCB key sequence, then 0xAA at F90006F0.
	 */

	public static void prepareFCBCopyWrite() {
		JtagUtil.flushFastWriteJtag("F9000690", "4", Arrays.asList("C5", "6A", "A6", "5C"));
		JtagUtil.flushFastWriteJtag("F90006F0", "1", Arrays.asList("AA"));
	}

}
