/*
 * Fills and updates a Memory model's address-to-hex map, whose keys are byte addresses four apart
 * and whose values each hold one 4-byte word as 8 hex characters. Device contents come from
 * ProgramUtil.readDevice. The other overloads merge, remove or record default values from a
 * caller's map over the range from the start address to start plus size. The changed flag is
 * cleared after a full device read or a clear, and set when a merge alters a word.
 */
package com.cylano.extension.util;

import com.cylano.pro.model.BitUnit;
import com.cylano.pro.model.IException;
import com.cylano.pro.model.Memory;

import java.util.Map;

public class MemoryUtil {
	public static BitUnit getBitUnitFromString(String bitUnit) {
		// Matching ignores case, and any text other than kb, k, mb or m falls back to KB; a null
		// argument throws NullPointerException.
		switch (bitUnit.toLowerCase()) {
		case "kb", "k" -> {
			return BitUnit.KB;
		}
		case "mb", "m" -> {
			return BitUnit.MB;
		}
		default -> {
			return BitUnit.KB;
		}
		}
	}

	public static String getConfirmation(Memory memory) {
		// read word
		String cMessage = memory.getAddressDataMap().get(memory.getStartAddress() + Long.parseLong("3F0", 16)).toUpperCase();
		// Big endian > Little endian
		String confirmationString = ByteConvertor.reverseHexBytes(cMessage);
		// The word read at start + 0x3F0 is byte-reversed before matching. Any word other than the
		// four listed gives "ERROR". If no word is stored at that address, the lookup returns null
		// and toUpperCase throws.
		switch (confirmationString) {
		case "68593258" -> {
			return "LOCK";
		}
		case "85622658" -> {
			return "UNLOCK";
		}
		case "FFFFFFFF" -> {
			return "ERASE";
		}
		case "B57AA75B" -> {
			return "ReadOnly";
		}
		default -> {
			return "ERROR";
		}
		}
	}

	public static void setMemoryAddressData(Memory memory) {
		setMemoryAddressData(null, memory);
	}

	public static void setMemoryAddressData(IException exceptionModel, Memory memory) {
		// The map is cleared before the read, so a failed read (null below) leaves it empty with
		// the changed flag unchanged.
		if (memory.getAddressDataMap().size() > 0) {
			memory.getAddressDataMap().clear();
		}
		String hexString = ProgramUtil.readDevice(exceptionModel,memory.getStartAddress(), memory.getSize());
		if (hexString == null) {
			return;
		}
		// size / 4 drops any trailing bytes; for example, start 0x1000 and size 10 store keys
		// 0x1000 and 0x1004 only.
		for (int i = 0; i < memory.getSize() / 4; i++) {
			// 4 bytes as 8 hex chars
			String hex = hexString.substring(i * 8, i * 8 + 8);
			long key = memory.getStartAddress() + i * 4;
			memory.getAddressDataMap().put(key, hex);
		}
		memory.setChanged(false);
	}

	/**
	 * Unlike the two-argument form, this neither clears the map nor touches the changed flag, so
	 * it only adds or overwrites the words in the given range.
	 */
	public static void setMemoryAddressData(IException exceptionModel, Memory memory, long startAddress, long size) {
		String hexString = ProgramUtil.readDevice(exceptionModel,startAddress, size);
		if (hexString == null) {
			return;
		}
		for (int i = 0; i < size / 4; i++) {
			// 4 bytes as 8 hex chars
			String hex = hexString.substring(i * 8, i * 8 + 8);
			long key = startAddress + i * 4;
			memory.getAddressDataMap().put(key, hex);
		}
	}

	public static void setMemoryAddressData(Memory memory, Map<Long, String> addressValueMap) {
		for (int i = 0; i < memory.getSize() / 4; i++) {
			long key = memory.getStartAddress() + i * 4;
			String oldString = memory.getAddressDataMap().get(key);
			String newString = addressValueMap.get(key);
			if (CustomUtil.isStringValidate(newString)) {
				if (!newString.equals(oldString)) {
					memory.getAddressDataMap().put(key, newString);
					memory.setChanged(true);
				}
			}
		}
	}

	public static void clearMemoryAddressData(Memory memory, Map<Long, String> addressValueMap) {
		// Remove the addresses that appear in both maps.
		for (int i = 0; i < memory.getSize() / 4; i++) {
			long key = memory.getStartAddress() + i * 4;
			// A key is removed only when it is present in both maps; the values themselves are not
			// compared.
			if (memory.getAddressDataMap().containsKey(key) && addressValueMap.containsKey(key)) {
				memory.getAddressDataMap().remove(key);
			}
		}
		memory.setChanged(false);
	}

	public static void setMemoryDefaultAddressData(Memory memory, Map<Long, String> addressValueMap) {
		for (int i = 0; i < memory.getSize() / 4; i++) {
			long key = memory.getStartAddress() + i * 4;
			String newString = addressValueMap.get(key);
			if (CustomUtil.isStringValidate(newString)) {
				memory.getDefaultAddressDataMap().put(key, newString);
			}
		}
	}

}
