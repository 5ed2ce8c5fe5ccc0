/*
 * Static helpers that turn hex text into bytes and bytes into hex text, compute one-byte additive
 * checksums over fixed slices of a frame, and convert between binary and hex digit strings with
 * left zero padding. Every method is independent and keeps no state. decimalToHex is the one
 * chained call: it pads a binary string with binaryComplement and hands it to binaryToHex.
 */
package com.cylano.extension.util;

public class ByteConvertor {
	// -----------------------------------------------------------
	/**
	 * 将16进制转化为字节
	 */
	
	// -----------------------------------------------------------
	public static byte hexToByte(String hexStr) {
		// The text is parsed as a full int, so strings longer than two digits are accepted and
		// folded into one byte below.
		int byteVal = 0;
		try {
			byteVal = Integer.parseInt(hexStr, 16);
		} catch (NumberFormatException e) {
			// Text that is not valid hex, including an empty string or null, yields 0 instead of
			// throwing.
			byteVal = 0;
			return (byte) byteVal;
		}
		byte result = 0;
		// The remainder keeps the sign of byteVal, so v lies in -255..255 and is folded into the
		// signed byte range. Examples: "FF" gives 255 and then -1; "1FF" gives 511, 511 % 256 =
		// 255, and then -1; "-1" stays -1.
		int v = byteVal % 256;
		if (byteVal < 0) {
			result = (byte) (v < -128 ? 256 + v : v);
		} else {
			result = (byte) (v > 127 ? v - 256 : v);
		}
		return result;
	}

	// -----------------------------------------------------------
	/**
	 * 将字节转化为16进制
	 * 
	 * @param b
	 * @return
	 */
	// -----------------------------------------------------------
	public static String toHex(byte b) {
		// The shift binds tighter than the mask, so the first character comes from the high nibble
		// and the second from the low nibble. For example, byte -1 (0xFF) gives "FF" and 0x0A
		// gives "0A", always in uppercase with two characters.
		return "" + "0123456789ABCDEF".charAt(0xf & b >> 4) + "0123456789ABCDEF".charAt(b & 0xf);
	}

	// -----------------------------------------------------------
	/**
	 * 将字节数组，转化为十六进制的字符串
	 * 
	 * @param bytes
	 * @return
	 */
	// -----------------------------------------------------------
	public static String toHexs(byte[] bytes) {
		StringBuffer sbf = new StringBuffer();
		for (byte b : bytes) {
			sbf.append(toHex(b));
		}
		return sbf.toString();
	}

	// -----------------------------------------------------------
	/**
	 * 将字节数组，转化为十六进制的字符串
	 * 
	 * @param srcBytes
	 *            字节流
	 * @param len
	 *            长度
	 * @return 十六进制字符串
	 */
	// -----------------------------------------------------------
	public static String toS19(byte[] srcBytes, int len) {
		// The first two bytes are appended as raw characters and the later bytes as two hex digits
		// each. len counts every byte, including the two character bytes. For example, bytes
		// 'S','1',0x13,0x00,0x7F with len 4 give "S11300".
		StringBuffer destBuff = new StringBuffer();
		int dataLen = 0;
		for (byte b : srcBytes) {
			// 前两个字节保留为ASCII码
			if (dataLen++ > 1) {
				// dataLen has already been incremented here, so it equals the 1-based position of
				// b. The loop stops at the first byte whose position is greater than len.
				if (dataLen > len) {
					break;
				} else {
					destBuff.append(toHex(b));
				}
			} else {
				destBuff.append((char) b);
			}
		}
		return destBuff.toString();
	}

	// -----------------------------------------------------------
	/**
	 * 校验和格式化
	 * 
	 * @param data
	 *            数组
	 * @return 校验和
	 */
	// -----------------------------------------------------------
	public static byte format(byte[] data) {
		int sum = 0;
		// Sums the unsigned values of every byte except the last three and keeps the low 8 bits.
		// For example, [1,2,3,4,5] gives 3. An array shorter than four bytes gives 0.
		for (int i = 0; i < data.length - 3; i++) { // 校验
			sum += (data[i] & 0xff);
		}
		return (byte) (sum % 256);
	}

	// -----------------------------------------------------------
	/**
	 * 校验和格式化
	 * 
	 * @param data
	 *            数组
	 * @return 校验和
	 */
	// -----------------------------------------------------------
	public static byte formatFromOne(byte[] data) {
		int sum = 0;
		// Starts at index 0 and excludes only the last two bytes. For example, [1,2,3,4,5] gives
		// 6.
		for (int i = 0; i < data.length - 2; i++) { // 校验
			sum += (data[i] & 0xff);
		}
		return (byte) (sum % 256);
	}

	// -----------------------------------------------------------
	/**
	 * 计算校验和
	 * 
	 * @param data
	 *            字节数据
	 * @return 校验和
	 */
	// -----------------------------------------------------------
	public static byte byteSum(byte[] data) {
		int sum = 0;
		// Skips the first byte as well as the last two. For example, [1,2,3,4,5] gives 2+3 = 5.
		for (int i = 1; i < data.length - 2; i++) { // 校验
			sum += (data[i] & 0xff);
		}
		return (byte) (sum % 256);
	}

	// -----------------------------------------------------------
	/**
	 * 格式化美化输出
	 * 
	 * @param data
	 *            数组
	 * @return 以空格分隔的十六进制字符串
	 */
	// -----------------------------------------------------------
	public static String format(byte[] data, int minSize, int maxSize) {
		StringBuilder sbf = new StringBuilder();
		// Covers indices minSize inclusive to maxSize exclusive. Each byte is followed by a space,
		// including the last one, so [0x0A,0xFF] over 0..2 gives "0A FF ". Indices outside the
		// array throw ArrayIndexOutOfBoundsException.
		for (int i = minSize; i < maxSize; i++) {
			sbf.append(String.format("%02X ", data[i] & 0xff));
		}
		return sbf.toString();
	}

	// -----------------------------------------------------------
	/**
	 * 二进制字符串左侧补零至指定长度
	 * 
	 * @param data
	 * @param size
	 * @return
	 */
	// -----------------------------------------------------------
	public static String binaryComplement(String data, int size) {
		// Pads on the left with zeros only. A string already size characters or longer is returned
		// unchanged.
		while (data.length() < size) {
			data = "0" + data;
		}
		return data;
	}
	

	// -----------------------------------------------------------
	/**
	 * 十六进制转二进制
	 * 
	 * @param hex
	 * @param radix
	 * @return
	 */
	// -----------------------------------------------------------
	public static String hexToBinary(String hex, int radix) {
		// The input is parsed in the given radix, but the padding width always assumes four bits
		// per input character. For example, ("0A", 16) gives "1010", which is padded to 8 digits
		// as "00001010". Text that does not parse, or that exceeds the long range, throws
		// NumberFormatException.
		String binary = Long.toBinaryString(Long.parseLong(hex, radix));
		int digit = hex.length() * 4;
		if (binary.length() < digit) {
			StringBuffer sbf = new StringBuffer();
			for (int j = 0; j < (digit - binary.length()); j++) {
				sbf.append("0");
			}
			binary = sbf.toString().trim() + binary;
		}
		return binary;
	}

	// -----------------------------------------------------------
	/**
	 * 二进制转十六进制
	 * 
	 * @param binary
	 * @return
	 */
	// -----------------------------------------------------------
	public static String binaryToHex(String binary) {
		// Long.toString gives lowercase digits without leading zeros, and they are then padded to
		// binary.length()/4 digits. For example, "00001010" gives "a", which is padded to "0a".
		String hex = Long.toString(Long.parseLong(binary, 2), 16);
		int digit = binary.length() / 4;
		if (hex.length() < digit) {
			StringBuffer sbf = new StringBuffer();
			for (int j = 0; j < (digit - hex.length()); j++) {
				sbf.append("0");
			}
			hex = sbf.toString().trim() + hex;
		}
		return hex;
	}

	// -----------------------------------------------------------
	/**
	 * 十进制转16进制
	 * 
	 * @param value
	 * @param bytes
	 * @return
	 */
	// -----------------------------------------------------------
	public static String decimalToHex(int value, int bytes) {
		// bytes * 4 bits means the argument sets the number of hex digits in the result. For
		// example, value 10 with bytes 4 is padded to 16 bits and gives "000a".
		String binaryString = Integer.toBinaryString(value);
		binaryString = binaryComplement(binaryString, bytes * 4);
		return binaryToHex(binaryString);
	}
	
	// -----------------------------------------------------------
	/**
	 * 转化字节数组为十六进制编码
	 * 
	 * @param b
	 * @return
	 */
	// -----------------------------------------------------------
	public static String printHexString(byte[] b) {
		StringBuffer sbf = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			
			// The mask gives 0..255, and single digits get a leading zero. The output is uppercase
			// pairs separated by single spaces with no trailing space, so [0x0A,0xFF] gives "0A
			// FF" and an empty array gives "".
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sbf.append(hex.toUpperCase()+" ");
		}
		return sbf.toString().trim();
	}

    
    //将十六进制的字符串，根据两个数位，进行分割头尾颠倒
    public static String reverseHexBytes(String hexString) {
        // Null or an odd number of characters throws IllegalArgumentException. Non-hex pairs throw
        // NumberFormatException from parseInt below.
        if (hexString == null || hexString.length() % 2 != 0) {
            throw new IllegalArgumentException(Messages.BYTE_CONVERTOR_ERROR1);
        }

        // 字符串转换为字节数组
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length(); i += 2) {
            bytes[i / 2] = (byte) Integer.parseInt(hexString.substring(i, i + 2), 16);
        }

        // 反转字节数组
        for (int i = 0; i < bytes.length / 2; i++) {
            byte temp = bytes[i];
            bytes[i] = bytes[bytes.length - 1 - i];
            bytes[bytes.length - 1 - i] = temp;
        }

        // 字节数组转换回字符串
        StringBuilder hexStringBuilder = new StringBuilder();
        for (byte b : bytes) {
        	hexStringBuilder.append(String.format("%02X", b));
        }

        return hexStringBuilder.toString();
    }
	
}
