/*
 * Tests CustomUtil's Intel HEX handling end to end. A file is parsed into blocks keyed by absolute
 * address, split into 4-byte words, combined back into blocks, written and parsed again, and the
 * bytes must match. A second test pins how words are grouped into blocks. A third checks small
 * string, checksum and enum helpers, plus MemoryUtil's unit parsing.
 */
package com.cylano.extension.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylano.pro.model.BitUnit;
import com.cylano.pro.model.ProgramMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Intel HEX round trip and the CustomUtil rules.
 */
public class CustomUtilTest {

	@TempDir
	Path dir;

	/** Every byte of a parsed HEX map under its own address. */
	private static Map<Long, Integer> bytesByAddress(Map<Long, byte[]> map) {
		Map<Long, Integer> result = new TreeMap<>();
		map.forEach((address, bytes) -> {
			for (int i = 0; i < bytes.length; i++) {
				// Masking stores each byte as 0 to 255, so the padding byte expected below can be
				// written as 0xFF.
				result.put(address + i, bytes[i] & 0xFF);
			}
		});
		return result;
	}

	@Test
	public void hexFileRoundTripsThroughTheWordMap() throws Exception {
		Path in = dir.resolve("in.hex");
		// The first record sets the upper address to 0x0800, so the data records at 0x0000, 0x0010
		// and 0x0020 land at 0x08000000, 0x08000010 and 0x08000020. The last line is the
		// end-of-file record.
		Files.write(in, List.of(":020000040800F2", ":10000000000102030405060708090A0B0C0D0E0F78",
				":10001000101112131415161718191A1B1C1D1E1F68", ":03002000AABBCCAC", ":00000001FF"));
		Map<Long, byte[]> parsed = CustomUtil.parseHexFile(in.toString());
		// There is one entry per data record: two of 16 bytes and one of 3.
		assertEquals(3, parsed.size());
		assertArrayEquals(new byte[] { (byte) 0xAA, (byte) 0xBB, (byte) 0xCC }, parsed.get(0x08000020L));

		Map<Long, String> words = CustomUtil.splitAddressMap(parsed);
		assertEquals("00010203", words.get(0x08000000L));
		assertEquals("AABBCCFF", words.get(0x08000020L), "a short record is padded with FF to a whole word");

		Path out = dir.resolve("out.hex");
		CustomUtil.writeHexFile(out.toString(), CustomUtil.combineAddressMap(words));
		List<String> lines = Files.readAllLines(out);
		// The checksum of the written address record comes out in lower case.
		assertEquals(":020000040800f2", lines.get(0));
		assertEquals(":00000001FF", lines.get(lines.size() - 1));

		Map<Long, Integer> expected = bytesByAddress(parsed);
		// The written file carries the FF that padded the three-byte record, so the expected map
		// gains it at 0x08000023.
		expected.put(0x08000023L, 0xFF);
		assertEquals(expected, bytesByAddress(CustomUtil.parseHexFile(out.toString())));
	}

	@Test
	public void combineStartsANewBlockAtAGapAndAfterFourWords() {
		Map<Long, String> words = new TreeMap<>();
		// This puts five words at 0x0, 0x4, 0x8, 0xC and 0x10, then one more at 0x40 after a gap.
		for (long a = 0; a < 0x14; a += 4) {
			words.put(a, "0000000" + a / 4);
		}
		words.put(0x40L, "FFFFFFFF");
		Map<Long, byte[]> blocks = CustomUtil.combineAddressMap(words);
		// The first four words fill a 16-byte block at 0, the fifth starts a new 4-byte block at
		// 0x10, and the word after the gap forms its own block.
		assertEquals(3, blocks.size());
		assertEquals(16, blocks.get(0L).length);
		assertEquals(4, blocks.get(0x10L).length);
		assertEquals("FFFFFFFF", CustomUtil.bytesToHex(blocks.get(0x40L)));
	}

	@Test
	public void stringAndEnumHelpers() {
		// Here the two characters before the last one are replaced.
		assertEquals("ABCDExyH", CustomUtil.replaceStringValue("ABCDEFGH", "xy", 2));
		// This is the same checksum as the address record in the HEX file above.
		assertEquals("f2", CustomUtil.getChecksums("020000040800"));
		assertEquals("12345678", CustomUtil.padToMultipleOfEight("12345678"));
		// Short input is filled with F up to eight characters.
		assertEquals("123FFFFF", CustomUtil.padToMultipleOfEight("123"));
		String[] sizes = CustomUtil.getSingleWriteSizeItems();
		assertEquals(16, sizes.length);
		assertEquals("8bytes", sizes[0]);
		assertEquals("128bytes", sizes[15]);
		assertFalse(CustomUtil.isStringValidate(""));
		assertFalse(CustomUtil.isStringValidate(null));
		assertTrue(CustomUtil.isStringValidate("0"));
		assertEquals("1", CustomUtil.convertBooleanToIntValue(true));
		assertEquals(0, CustomUtil.convertCharToIntegerValue('0'));
		assertTrue(CustomUtil.convertCharToBooleanValue('1'));
		assertArrayEquals(new String[] { "KB", "MB" }, CustomUtil.getEnumNames(BitUnit.class));
		assertArrayEquals(new String[] { "jtag", "icsp" },
				CustomUtil.getAllLiterals(ProgramMode.class, m -> m.name().toLowerCase()));
		assertEquals(BitUnit.MB, MemoryUtil.getBitUnitFromString("M"));
		assertEquals(BitUnit.KB, MemoryUtil.getBitUnitFromString("kb"));
		// An unknown unit falls back to KB.
		assertEquals(BitUnit.KB, MemoryUtil.getBitUnitFromString("GB"));
	}
}
