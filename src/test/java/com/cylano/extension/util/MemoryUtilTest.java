/*
 * Checks how MemoryUtil changes a Memory. It copies in only entries inside the memory's range that
 * have a non-empty value. It sets the changed flag only when a value actually changes. Clearing
 * removes the given addresses and resets the flag.
 */
package com.cylano.extension.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylano.pro.model.Memory;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Memory maps change and set the changed flag as MemoryUtil says.
 */
public class MemoryUtilTest {

	@Test
	public void addressMapsInsideTheMemoryChangeIt() {
		// The range is 0x100 to 0x10F, so 0x200 falls outside; the empty value at 0x104 is skipped
		// as well.
		Memory memory = new Memory(0x100, 0x10);
		Map<Long, String> values = Map.of(0x100L, "11111111", 0x104L, "", 0x200L, "22222222");

		MemoryUtil.setMemoryAddressData(memory, values);
		assertEquals(Map.of(0x100L, "11111111"), memory.getAddressDataMap());
		assertTrue(memory.isChanged());

		memory.setChanged(false);
		MemoryUtil.setMemoryAddressData(memory, values);
		assertFalse(memory.isChanged(), "the same value again is no change");

		MemoryUtil.setMemoryDefaultAddressData(memory, values);
		assertEquals(Map.of(0x100L, "11111111"), memory.getDefaultAddressDataMap());

		memory.setChanged(true);
		// Only the key matters here; the value "x" differs from the stored one, yet the entry is
		// still removed.
		MemoryUtil.clearMemoryAddressData(memory, Map.of(0x100L, "x"));
		assertTrue(memory.getAddressDataMap().isEmpty());
		assertFalse(memory.isChanged());
	}
}
