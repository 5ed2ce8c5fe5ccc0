/*
 * Pins ByteConvertor's static helpers with fixed inputs and expected outputs: parsing hex into a
 * signed byte, printing bytes as hex, summing frame bytes, and converting between binary, hex and
 * decimal strings.
 */
package com.cylano.extension.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * The ByteConvertor rules.
 */
public class ByteConvertorTest {

	@Test
	public void hexToByteWrapsPast127AndGivesZeroForBadInput() {
		assertEquals(127, ByteConvertor.hexToByte("7F"));
		// Values above 0x7F come back negative, so 0x80 is -128 and 0xFF is -1.
		assertEquals(-128, ByteConvertor.hexToByte("80"));
		assertEquals(-1, ByteConvertor.hexToByte("ff"));
		// Only the low byte of a longer value is kept, so 0x1FF also gives -1; input that is not
		// hex gives 0.
		assertEquals(-1, ByteConvertor.hexToByte("1FF"));
		assertEquals(0, ByteConvertor.hexToByte("zz"));
	}

	@Test
	public void hexStrings() {
		assertEquals("AB", ByteConvertor.toHex((byte) 0xAB));
		assertEquals("6800FF", ByteConvertor.toHexs(new byte[] { 0x68, 0, (byte) 0xFF }));
		assertEquals("0A FF", ByteConvertor.printHexString(new byte[] { 0x0A, (byte) 0xFF }));
		// With arguments 1 and 3, only the bytes at indices 1 and 2 are printed, each followed by
		// a space.
		assertEquals("00 FF ", ByteConvertor.format(new byte[] { 1, 0, (byte) 0xFF }, 1, 3));
	}

	@Test
	public void checksumsSkipTheirOwnBytes() {
		byte[] frame = { 0x68, (byte) 0xE4, 0, 0, 0x4C, (byte) 0xB3, 0x16 };
		// None of the three sums counts the last two bytes; formatFromOne starts at the first byte
		// and byteSum at the second, while format's 0x4C shows both leading bytes drop out as
		// well.
		assertEquals(0x4C, ByteConvertor.format(frame));
		assertEquals((byte) (0x68 + 0xE4 + 0x4C), ByteConvertor.formatFromOne(frame));
		assertEquals((byte) (0xE4 + 0x4C), ByteConvertor.byteSum(frame));
	}

	@Test
	public void binaryAndHexConversionsKeepTheirWidth() {
		assertEquals("00001111", ByteConvertor.hexToBinary("0F", 16));
		// Hex output is lower case.
		assertEquals("0f", ByteConvertor.binaryToHex("00001111"));
		assertEquals("0a", ByteConvertor.decimalToHex(10, 2));
		// The binary string is padded with leading zeros to width 5.
		assertEquals("00101", ByteConvertor.binaryComplement("101", 5));
	}

	@Test
	public void reverseHexBytesSwapsByteOrderAndRefusesOddLength() {
		assertEquals("44332211", ByteConvertor.reverseHexBytes("11223344"));
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> ByteConvertor.reverseHexBytes("123"));
		assertEquals("The hex string must have an even number of digits.", e.getMessage());
	}
}
