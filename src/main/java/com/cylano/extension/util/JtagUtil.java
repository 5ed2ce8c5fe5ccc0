/*
 * Builds binary command frames for a JTAG programming link, sends them through Frame, and turns
 * each reply into a boolean or a data list while writing status and error text to the console.
 * Each command builder fills a fixed-layout byte array: frame head, a control code, a two-byte
 * little-endian payload length, the payload, a checksum from ByteConvertor.format, its bitwise
 * complement, and the frame tail. Flash commands share one control code and are told apart by the
 * first payload byte: 00 key, 01 trim, 02 write, 03 fast write, 04 erase, 05 read, 06 sig.
 * loopEraseJtag and loopReadJtag split large ranges into calls to eraseJtag and readJtag, and
 * validateWrite reads data back through readJtag to compare it. The class holds no state; each
 * method builds and sends its own frame.
 */
package com.cylano.extension.util;

import com.cylano.extension.communicate.WriteMessage;
import com.cylano.extension.frame.Frame;
import com.cylano.extension.frame.IFrame;
import com.cylano.pro.model.jtag.ActiveModel;
import com.cylano.pro.model.jtag.DataModel;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * JTAG Util
 * 
 */
public class JtagUtil {

	/**
	 * check config file
	 * 
	 */
	public static boolean checkXml() {
		return true;
	}

	/**
	 * jtag reset
	 * 
	 */
	public static boolean resetJtag(boolean isReset) {
		// When the flag is false nothing is sent and the method reports success, so a disabled
		// step never fails the caller's sequence.
		if (!isReset) {
			return true;
		}
		// Nine bytes make a 4-byte header, 2 payload bytes and a 3-byte trailer, so the length
		// field is 9 - 7 = 2.
		byte[] bTemp = new byte[9];
		bTemp[0] = ByteConvertor.hexToByte(IFrame.FRAME_HEAD);
		bTemp[1] = ByteConvertor.hexToByte(IFrame.JTAG_RESET_CONTROL);
		// Low byte of the payload length; the next line takes the high byte, which is (2 & 0xff00)
		// / 256 = 0 here.
		bTemp[2] = ByteConvertor.hexToByte(Integer
				.toHexString((bTemp.length - 7) & 0xff));
		bTemp[3] = ByteConvertor.hexToByte(Integer
				.toHexString((((bTemp.length - 7) & 0xff00) / 256)));
		bTemp[4] = ByteConvertor.hexToByte("00");
		bTemp[5] = ByteConvertor.hexToByte("00");
		// The checksum is computed while the last three slots still hold zero, and it must be
		// stored before the next line, which derives from it.
		bTemp[bTemp.length - 3] = ByteConvertor.format(bTemp);
		// For a byte c, (byte)(-c - 1) equals ~c; a checksum of 0x12 gives 0xED.
		bTemp[bTemp.length - 2] = (byte) (-bTemp[bTemp.length - 3] - 1);
		bTemp[bTemp.length - 1] = ByteConvertor.hexToByte(IFrame.FRAME_TAIL);
		// The outgoing frame is logged in hex before sending, so a failed exchange still leaves a
		// record.
		ChiponLogUtil.printDownloadHistory(ByteConvertor.toHexs(bTemp));
		// 发送指令
		IFrame frame = new Frame(bTemp);
		// sendFrame returns the reply frame; only its isSuccess decides the result, and on failure
		// the text from handleError goes to the error console.
		Frame recvFrame = frame.sendFrame();
		// 判断是否成功
		if (recvFrame.isSuccess()) {
			WriteMessage.getDefault().writeMessage("Reset Succeed!");
			return true;
		} else {
			WriteMessage.getDefault().writeErrMessage(
					recvFrame.handleError());
		}
		return false;
	}

	/**
	 * jtag idle
	 * 
	 */
	public static boolean idleJtag(boolean isIdle) {
		if (!isIdle) {
			return true;
		}
		// Seven bytes leave no payload, so the two length bytes are written directly as 00 00,
		// which matches 7 - 7 = 0, and the checksum lands at index 4.
		byte[] bTemp = new byte[7];
		bTemp[0] = ByteConvertor.hexToByte(IFrame.FRAME_HEAD);
		bTemp[1] = ByteConvertor.hexToByte(IFrame.JTAG_IDLE_CONTROL);
		bTemp[2] = ByteConvertor.hexToByte("00");
		bTemp[3] = ByteConvertor.hexToByte("00");
		bTemp[bTemp.length - 3] = ByteConvertor.format(bTemp);
		bTemp[bTemp.length - 2] = (byte) (-bTemp[bTemp.length - 3] - 1);
		bTemp[bTemp.length - 1] = ByteConvertor.hexToByte(IFrame.FRAME_TAIL);
		ChiponLogUtil.printDownloadHistory(ByteConvertor.toHexs(bTemp));
		// 发送指令
		IFrame frame = new Frame(bTemp);
		Frame recvFrame = frame.sendFrame();
		// 判断是否成功
		if (recvFrame.isSuccess()) {
			WriteMessage.getDefault().writeMessage("IDLE Succeed!");
			return true;
		} else {
			WriteMessage.getDefault().writeErrMessage(
					recvFrame.handleError());
		}
		return false;
	}

	/**
	 * jtag active
	 * 
	 * @param activeModel
	 *            mode, version, power, chip code, feature, super code and keys
	 */
	public static boolean activeJtag(ActiveModel activeModel) {
		// The array has a fixed size of 50, so the length field is always 43 (0x2B) whatever the
		// key length. The mode through super-code-length bytes fill indexes 4 to 9, the super code
		// fills 10 to 13, and the key count fills 14.
		byte[] bTemp = new byte[50];
		int index = 0;
		bTemp[index++] = ByteConvertor.hexToByte(IFrame.FRAME_HEAD);
		bTemp[index++] = ByteConvertor.hexToByte(IFrame.JTAG_ACTIVE_CONTROL);
		bTemp[index++] = ByteConvertor.hexToByte(Integer
				.toHexString(bTemp.length - 7 & 0xff));
		bTemp[index++] = ByteConvertor.hexToByte(Integer
				.toHexString((bTemp.length - 7 & 0xff00) / 256));
		bTemp[index++] = ByteConvertor.hexToByte(activeModel.getMode());
		bTemp[index++] = ByteConvertor.hexToByte(activeModel.getVersion());
		bTemp[index++] = ByteConvertor.hexToByte(activeModel.getPower());
		bTemp[index++] = ByteConvertor.hexToByte(activeModel.getChipCode());
		bTemp[index++] = ByteConvertor.hexToByte(activeModel.getFeature());
		bTemp[index++] = ByteConvertor.hexToByte(activeModel
				.getSuperCodeLength());
		// The super code is parsed as hex and sent least significant byte first: "12345678"
		// becomes 78 56 34 12. Digits above the eighth are dropped, and non-hex text throws
		// NumberFormatException.
		bTemp[index++] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(activeModel.getSuperCodeValue(), 16) & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(activeModel.getSuperCodeValue(), 16) >> 8 & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(activeModel.getSuperCodeValue(), 16) >> 16 & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(activeModel.getSuperCodeValue(), 16) >> 24 & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(activeModel.getKeyCount());
		// Each pair of hex characters becomes one byte, so "A1B2" gives A1 B2. An odd-length key
		// makes substring throw. Keys start at index 15 and the trailer at 47, so 32 bytes (64 hex
		// digits) fit. Unused slots stay zero and still enter the checksum.
		for (int i = 0; i < activeModel.getKeyValue().length(); i += 2) {
			bTemp[index++] = ByteConvertor.hexToByte(activeModel
					.getKeyValue().substring(i, i + 1)
					+ activeModel.getKeyValue().substring(i + 1, i + 2));
		}
		bTemp[bTemp.length - 3] = ByteConvertor.format(bTemp);
		bTemp[bTemp.length - 2] = (byte) (-bTemp[bTemp.length - 3] - 1);
		bTemp[bTemp.length - 1] = ByteConvertor.hexToByte(IFrame.FRAME_TAIL);
		ChiponLogUtil.printDownloadHistory(ByteConvertor.toHexs(bTemp));
		// 发送指令
		IFrame frame = new Frame(bTemp);
		Frame recvFrame = frame.sendFrame();
		// 判断是否成功
		if (recvFrame.isSuccess()) {
			WriteMessage.getDefault().writeMessage("Active Succeed!");
			return true;
		} else {
			WriteMessage.getDefault().writeErrMessage(
					recvFrame.handleError());
		}
		return false;
	}

	/**
	 * jtag halt
	 */
	public static boolean haltJtag() {
		// Same zero-payload layout as idleJtag with the halt control code, but there is no flag:
		// the command is always sent.
		byte[] bTemp = new byte[7];
		bTemp[0] = ByteConvertor.hexToByte(IFrame.FRAME_HEAD);
		bTemp[1] = ByteConvertor.hexToByte(IFrame.JTAG_HALT_CONTROL);
		bTemp[2] = ByteConvertor.hexToByte("00");
		bTemp[3] = ByteConvertor.hexToByte("00");
		bTemp[bTemp.length - 3] = ByteConvertor.format(bTemp);
		bTemp[bTemp.length - 2] = (byte) (-bTemp[bTemp.length - 3] - 1);
		bTemp[bTemp.length - 1] = ByteConvertor.hexToByte(IFrame.FRAME_TAIL);
		ChiponLogUtil.printDownloadHistory(ByteConvertor.toHexs(bTemp));
		// 发送指令
		IFrame frame = new Frame(bTemp);
		Frame recvFrame = frame.sendFrame();
		// 判断是否成功
		if (recvFrame.isSuccess()) {
			WriteMessage.getDefault().writeMessage("Halt Succeed!");
			return true;
		} else {
			WriteMessage.getDefault().writeErrMessage(
					recvFrame.handleError());
		}
		return false;
	}

	/**
	 * loop erase JTAG flash, one block at a time
	 * 
	 * @param address
	 * @param addressLength
	 * @param blockSize
	 * @param kind
	 */
	public static boolean loopEraseJtag(String address, String addressLength, String blockSize, String kind) {
		// Worked case: address 0, length 1000, block 400 (hex). The loop erases at 0, 400 and 800
		// and leaves 400 remaining, then the tail step erases C00 with length 400, four commands
		// in all.
		boolean isSuccess = true;
		long lAddress = Long.parseLong(address, 16);
		long lAddressLength = Long.parseLong(addressLength, 16);
		int iBlockSize = Integer.parseInt(blockSize, 16);
		WriteMessage.getDefault().writeMessage("Loop Erase Start...");
		// The loop runs only while more than one full block remains, so the final block, full or
		// partial, is handled after it. Full blocks pass blockSize as their length too.
		while (lAddressLength - iBlockSize > 0) {
			WriteMessage.getDefault().writeMessage(
					"Erase " + Long.toHexString(lAddress) + "...");
			isSuccess = eraseJtag(Long.toHexString(lAddress), blockSize, blockSize, kind);
			// The address advances before the failure check. After a break isSuccess is false, so
			// the tail step below is skipped.
			lAddress += iBlockSize;
			lAddressLength -= iBlockSize;
			if (!isSuccess) {
				break;
			}
		}
		// The remainder here is at most one block, so casting it to int loses nothing.
		if (isSuccess && lAddressLength > 0) {
			WriteMessage.getDefault().writeMessage(
					"Erase " + Long.toHexString(lAddress) + "...");
			isSuccess = eraseJtag(Long.toHexString(lAddress),
					Integer.toHexString((int) lAddressLength), blockSize, kind);
		}
		// The end message is written whether the erase succeeded or not; the return value carries
		// the outcome.
		WriteMessage.getDefault().writeMessage("Loop Erase End...");
		return isSuccess;
	}

	/**
	 * jtag erase
	 * 
	 */
	public static boolean eraseJtag(String address, String addressLength, String blockSize, String kind) {
		// Eighteen bytes hold an 11-byte payload: sub-command 04 00, a 4-byte address, 2-byte
		// length, 2-byte block size and a kind byte.
		byte[] bTemp = new byte[18];
		bTemp[0] = ByteConvertor.hexToByte(IFrame.FRAME_HEAD);
		bTemp[1] = ByteConvertor.hexToByte(IFrame.JTAG_FLUSH_CONTROL);
		bTemp[2] = ByteConvertor.hexToByte(Integer
				.toHexString((bTemp.length - 7) & 0xFF));
		bTemp[3] = ByteConvertor.hexToByte(Integer
				.toHexString(((bTemp.length - 7) & 0xFF00) / 256));
		bTemp[4] = ByteConvertor.hexToByte("04");
		bTemp[5] = ByteConvertor.hexToByte("00");
		// The address goes out least significant byte first across indexes 6 to 9.
		bTemp[6] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(address, 16) & 0xFF, 16));
		bTemp[7] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(address, 16) >> 8 & 0xFF, 16));
		bTemp[8] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(address, 16) >> 16 & 0xFF, 16));
		bTemp[9] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(address, 16) >> 24 & 0xFF, 16));
		// Only the low 16 bits of the length and block size are encoded, so 1400 becomes 00 14 and
		// anything above FFFF wraps.
		bTemp[10] = ByteConvertor.hexToByte(Integer.toString(
				Integer.parseInt(addressLength, 16) & 0xFF, 16));
		bTemp[11] = ByteConvertor.hexToByte(Integer.toString(
				Integer.parseInt(addressLength, 16) >> 8 & 0xFF, 16));
		bTemp[12] = ByteConvertor.hexToByte(Integer.toString(
				Integer.parseInt(blockSize, 16) & 0xFF, 16));
		bTemp[13] = ByteConvertor.hexToByte(Integer.toString(
				Integer.parseInt(blockSize, 16) >> 8 & 0xFF, 16));
		// kind is passed straight through as one hex byte.
		bTemp[14] = ByteConvertor.hexToByte(kind);
		bTemp[bTemp.length - 3] = ByteConvertor.format(bTemp);
		bTemp[bTemp.length - 2] = (byte) (-bTemp[bTemp.length - 3] - 1);
		bTemp[bTemp.length - 1] = ByteConvertor.hexToByte(IFrame.FRAME_TAIL);
		ChiponLogUtil.printDownloadHistory(ByteConvertor.toHexs(bTemp));
		// 发送指令
		IFrame frame = new Frame(bTemp);
		Frame recvFrame = frame.sendFrame();
		// 判断是否成功
		if (recvFrame.isSuccess()) {
			return true;
		} else {
			WriteMessage.getDefault().writeErrMessage(
					recvFrame.handleError());
		}
		return false;
	}

	/**
	 * jtag key command
	 * 
	 */
	public static boolean keyJtag() {
		// Same 9-byte shape as resetJtag, but it uses the flash control code with sub-command 00
		// 00.
		byte[] bTemp = new byte[9];
		bTemp[0] = ByteConvertor.hexToByte(IFrame.FRAME_HEAD);
		bTemp[1] = ByteConvertor.hexToByte(IFrame.JTAG_FLUSH_CONTROL);
		bTemp[2] = ByteConvertor.hexToByte(Integer
				.toHexString((bTemp.length - 7) & 0xff));
		bTemp[3] = ByteConvertor.hexToByte(Integer
				.toHexString((((bTemp.length - 7) & 0xff00) / 256)));
		bTemp[4] = ByteConvertor.hexToByte("00");
		bTemp[5] = ByteConvertor.hexToByte("00");
		bTemp[bTemp.length - 3] = ByteConvertor.format(bTemp);
		bTemp[bTemp.length - 2] = (byte) (-bTemp[bTemp.length - 3] - 1);
		bTemp[bTemp.length - 1] = ByteConvertor.hexToByte(IFrame.FRAME_TAIL);
		ChiponLogUtil.printDownloadHistory(ByteConvertor.toHexs(bTemp));
		// 发送指令
		IFrame frame = new Frame(bTemp);
		Frame recvFrame = frame.sendFrame();
		// 判断是否成功
		if (recvFrame.isSuccess()) {
			WriteMessage.getDefault().writeMessage("Key Command Succeed!");
			return true;
		} else {
			WriteMessage.getDefault().writeErrMessage(
					recvFrame.handleError());
		}
		return false;
	}

	/**
	 * jtag trim
	 * 
	 */
	public static boolean trimJtag() {
		byte[] bTemp = new byte[9];
		bTemp[0] = ByteConvertor.hexToByte(IFrame.FRAME_HEAD);
		bTemp[1] = ByteConvertor.hexToByte(IFrame.JTAG_FLUSH_CONTROL);
		bTemp[2] = ByteConvertor.hexToByte(Integer
				.toHexString((bTemp.length - 7) & 0xff));
		bTemp[3] = ByteConvertor.hexToByte(Integer
				.toHexString((((bTemp.length - 7) & 0xff00) / 256)));
		// Sub-command 01 is the only byte that sets this frame apart from keyJtag.
		bTemp[4] = ByteConvertor.hexToByte("01");
		bTemp[5] = ByteConvertor.hexToByte("00");
		bTemp[bTemp.length - 3] = ByteConvertor.format(bTemp);
		bTemp[bTemp.length - 2] = (byte) (-bTemp[bTemp.length - 3] - 1);
		bTemp[bTemp.length - 1] = ByteConvertor.hexToByte(IFrame.FRAME_TAIL);
		ChiponLogUtil.printDownloadHistory(ByteConvertor.toHexs(bTemp));
		// 发送指令
		IFrame frame = new Frame(bTemp);
		Frame recvFrame = frame.sendFrame();
		// 判断是否成功
		if (recvFrame.isSuccess()) {
			WriteMessage.getDefault().writeMessage("Trim Succeed!");
			return true;
		} else {
			WriteMessage.getDefault().writeErrMessage(
					recvFrame.handleError());
		}
		return false;
	}

	/**
	 * jtag fast flash write
	 * 
	 */
	public static boolean flushFastWriteJtag(String address, String blockSize,
			List<String> dataList) {
		// The list size goes through a hex string and back, so the count field below equals
		// dataList.size().
		String length = Integer.toHexString(dataList.size());
		// 17 + n bytes: 4 header, 2 sub-command, 4 address, 2 count, 2 block size, n data, 3
		// trailer. For n = 256 the payload is 266 (0x10A), giving length bytes 0A 01 and count
		// bytes 00 01.
		byte[] bTemp = new byte[17 + dataList.size()];
		int index = 0;
		bTemp[index++] = ByteConvertor.hexToByte(IFrame.FRAME_HEAD);
		bTemp[index++] = ByteConvertor.hexToByte(IFrame.JTAG_FLUSH_CONTROL);
		bTemp[index++] = ByteConvertor.hexToByte(Integer
				.toHexString(bTemp.length - 7 & 0xFF));
		bTemp[index++] = ByteConvertor.hexToByte(Integer
				.toHexString((bTemp.length - 7 & 0xFF00) / 256));
		bTemp[index++] = ByteConvertor.hexToByte("03");
		bTemp[index++] = ByteConvertor.hexToByte("00");
		bTemp[index++] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(address, 16) & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(address, 16) >> 8 & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(address, 16) >> 16 & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(address, 16) >> 24 & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(Integer.toString(
				Integer.parseInt(length, 16) & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(Integer.toString(
				Integer.parseInt(length, 16) >> 8 & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(Integer.toString(
				Integer.parseInt(blockSize, 16) & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(Integer.toString(
				Integer.parseInt(blockSize, 16) >> 8 & 0xFF, 16));
		// Each list entry becomes one byte, in list order, and the data ends exactly at the
		// checksum slot.
		for (int i = 0; i < dataList.size(); i++) {
			bTemp[index++] = ByteConvertor.hexToByte(dataList.get(i));
		}
		bTemp[bTemp.length - 3] = ByteConvertor.format(bTemp);
		bTemp[bTemp.length - 2] = (byte) (-bTemp[bTemp.length - 3] - 1);
		bTemp[bTemp.length - 1] = ByteConvertor.hexToByte(IFrame.FRAME_TAIL);
		ChiponLogUtil.printDownloadHistory(ByteConvertor.toHexs(bTemp));
		// 发送指令
		IFrame frame = new Frame(bTemp);
		Frame recvFrame = frame.sendFrame();
		// 判断是否写入成功
		if (recvFrame.isSuccess()) {
			return true;
		} else {
			WriteMessage.getDefault().writeErrMessage(
					recvFrame.handleError());
		}
		return false;
	}

	/**
	 * jtag flash write
	 * 
	 */
	public static boolean flush64WriteJtag(String address, List<String> dataList) {

		// The layout matches the fast write but has no block-size field, hence 15 + n bytes and
		// sub-command 02.
		String length = Integer.toHexString(dataList.size());
		byte[] bTemp = new byte[15 + dataList.size()];
		int index = 0;
		bTemp[index++] = ByteConvertor.hexToByte(IFrame.FRAME_HEAD);
		bTemp[index++] = ByteConvertor.hexToByte(IFrame.JTAG_FLUSH_CONTROL);
		bTemp[index++] = ByteConvertor.hexToByte(Integer
				.toHexString(bTemp.length - 7 & 0xFF));
		bTemp[index++] = ByteConvertor.hexToByte(Integer
				.toHexString((bTemp.length - 7 & 0xFF00) / 256));
		bTemp[index++] = ByteConvertor.hexToByte("02");
		bTemp[index++] = ByteConvertor.hexToByte("00");
		bTemp[index++] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(address, 16) & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(address, 16) >> 8 & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(address, 16) >> 16 & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(address, 16) >> 24 & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(Integer.toString(
				Integer.parseInt(length, 16) & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(Integer.toString(
				Integer.parseInt(length, 16) >> 8 & 0xFF, 16));
		for (int i = 0; i < dataList.size(); i++) {
			bTemp[index++] = ByteConvertor.hexToByte(dataList.get(i));
		}
		bTemp[bTemp.length - 3] = ByteConvertor.format(bTemp);
		bTemp[bTemp.length - 2] = (byte) (-bTemp[bTemp.length - 3] - 1);
		bTemp[bTemp.length - 1] = ByteConvertor.hexToByte(IFrame.FRAME_TAIL);
		ChiponLogUtil.printDownloadHistory(ByteConvertor.toHexs(bTemp));
		// 发送指令
		IFrame frame = new Frame(bTemp);
		Frame recvFrame = frame.sendFrame();
		// 判断是否写入成功
		if (recvFrame.isSuccess()) {
			return true;
		} else {
			WriteMessage.getDefault().writeErrMessage(
					recvFrame.handleError());
		}
		return false;
	}

	/**
	 * jtag ram write
	 * 
	 */
	public static boolean ramWriteJtag(String address, List<String> dataList) {
		String length = Integer.toHexString(dataList.size());
		// This uses its own control code and a different field order: address and count come
		// first, and the 02 00 pair follows the count instead of leading the payload.
		byte[] bTemp = new byte[15 + dataList.size()];
		int index = 0;
		bTemp[index++] = ByteConvertor.hexToByte(IFrame.FRAME_HEAD);
		bTemp[index++] = ByteConvertor.hexToByte(IFrame.JTAG_RAM_WRITE_CONTROL);
		bTemp[index++] = ByteConvertor.hexToByte(Integer
				.toHexString(bTemp.length - 7 & 0xFF));
		bTemp[index++] = ByteConvertor.hexToByte(Integer
				.toHexString((bTemp.length - 7 & 0xFF00) / 256));
		bTemp[index++] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(address, 16) & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(address, 16) >> 8 & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(address, 16) >> 16 & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(address, 16) >> 24 & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(Integer.toString(
				Integer.parseInt(length, 16) & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(Integer.toString(
				Integer.parseInt(length, 16) >> 8 & 0xFF, 16));
		// These two fixed bytes sit between the count and the data. Moving them would shift every
		// data byte.
		bTemp[index++] = ByteConvertor.hexToByte("02");
		bTemp[index++] = ByteConvertor.hexToByte("00");
		for (int i = 0; i < dataList.size(); i++) {
			bTemp[index++] = ByteConvertor.hexToByte(dataList.get(i));
		}
		bTemp[bTemp.length - 3] = ByteConvertor.format(bTemp);
		bTemp[bTemp.length - 2] = (byte) (-bTemp[bTemp.length - 3] - 1);
		bTemp[bTemp.length - 1] = ByteConvertor.hexToByte(IFrame.FRAME_TAIL);
		ChiponLogUtil.printDownloadHistory(ByteConvertor.toHexs(bTemp));
		// 发送指令
		IFrame frame = new Frame(bTemp);
		Frame recvFrame = frame.sendFrame();
		// 判断是否写入成功
		if (recvFrame.isSuccess()) {
			return true;
		} else {
			WriteMessage.getDefault().writeErrMessage(
					recvFrame.handleError());
		}
		return false;
	}

	/**
	 * loop Read JTAG flash in blocks of 0x800 bytes
	 * 
	 */
	public static boolean loopReadJtag(IProgressMonitor monitor, DataModel dataModel) {
		boolean isSuccess = true;
		long lAddress = Long.parseLong(dataModel.getAddress(), 16);
		// Blocks are read 0x800 (2048) bytes at a time.
		int iBlockSize = Integer.parseInt("0800", 16);
		long lAddressLength = Long.parseLong(dataModel.getAddressLength(),
				16);
		// The text starts with CRLF, so the dump begins on a fresh console line.
		String readAll = "\r\n";
		// Strict comparison: for length 1000 one block of 800 is read here and the remaining 800
		// by the tail step.
		while (lAddressLength > iBlockSize) {
			List<String> returnResult = readJtag(Long.toHexString(lAddress),
					"0800");
			// A null reply means readJtag already reported the error; nothing gathered so far is
			// printed.
			if (returnResult == null) {
				isSuccess = false;
				break;
			}
			for (String string : returnResult) {
				readAll += string + " ";
				// The line break depends on the total text length. With two-character values each
				// adds 3, starting from 2, so length reaches 62 after 20 values and every later
				// line also holds 20.
				if (readAll.length() % 31 == 0) {
					readAll += "\r\n";
				}
			}
			// 递增地址
			lAddress += iBlockSize;
			lAddressLength -= iBlockSize;
			// Cancellation is checked only after a whole block has been read. done() is called
			// here before the cancel message.
			if (monitor.isCanceled()) {
				isSuccess = false;
				monitor.done();
				WriteMessage.getDefault().writeMessage(
						com.cylano.extension.communicate.Messages.ICSPOperationFactory_234);
				break;
			}
		}
		// 读取剩余部分
		if (isSuccess && lAddressLength > 0) {
			List<String> returnResult = readJtag(Long.toHexString(lAddress),
					Integer.toHexString((int) lAddressLength));
			if (null != returnResult) {
				for (String string : returnResult) {
					readAll += string + " ";
					if (readAll.length() % 31 == 0) {
						readAll += "\r\n";
					}
				}
			} else {
				isSuccess = false;
			}
			// A cancel after the tail read returns at once, so nothing is printed even though the
			// data was read.
			if (monitor.isCanceled()) {
				isSuccess = false;
				monitor.done();
				WriteMessage.getDefault().writeMessage(
						com.cylano.extension.communicate.Messages.ICSPOperationFactory_234);
				return isSuccess;
			}
		}
		if (isSuccess) {
			// The whole dump is written as one message, and only when every read succeeded.
			WriteMessage.getDefault().writeMessage(readAll);
		}
		return isSuccess;
	}

	/**
	 * JTAG Read
	 * 
	 */
	public static List<String> readJtag(String address, String length) {
		// Fifteen bytes give an 8-byte payload: sub-command 05 00, a 4-byte address and a 2-byte
		// length, with no data.
		byte[] bTemp = new byte[15];
		bTemp[0] = ByteConvertor.hexToByte(IFrame.FRAME_HEAD);
		bTemp[1] = ByteConvertor.hexToByte(IFrame.JTAG_FLUSH_CONTROL);
		bTemp[2] = ByteConvertor.hexToByte(Integer
				.toHexString(bTemp.length - 7 & 0xFF));
		bTemp[3] = ByteConvertor.hexToByte(Integer
				.toHexString((bTemp.length - 7 & 0xFF00) / 256));
		bTemp[4] = ByteConvertor.hexToByte("05");
		bTemp[5] = ByteConvertor.hexToByte("00");
		bTemp[6] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(address, 16) & 0xFF, 16));
		bTemp[7] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(address, 16) >> 8 & 0xFF, 16));
		bTemp[8] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(address, 16) >> 16 & 0xFF, 16));
		bTemp[9] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(address, 16) >> 24 & 0xFF, 16));
		// Only the low 16 bits of the length are sent, so one read is capped at FFFF bytes.
		bTemp[10] = ByteConvertor.hexToByte(Integer.toString(
				Integer.parseInt(length, 16) & 0xFF, 16));
		bTemp[11] = ByteConvertor.hexToByte(Integer.toString(
				Integer.parseInt(length, 16) >> 8 & 0xFF, 16));
		bTemp[bTemp.length - 3] = ByteConvertor.format(bTemp);
		bTemp[bTemp.length - 2] = (byte) (-bTemp[bTemp.length - 3] - 1);
		bTemp[bTemp.length - 1] = ByteConvertor.hexToByte(IFrame.FRAME_TAIL);
		ChiponLogUtil.printDownloadHistory(ByteConvertor.toHexs(bTemp));
		// 发送指令
		IFrame frame = new Frame(bTemp);
		Frame recvFrame = frame.sendFrame();
		// 判断是否读取成功
		if (recvFrame.isSuccess()) {
			// The reply's data list is returned; null signals failure to loopReadJtag and
			// validateWrite.
			return recvFrame.getData();
		} else {
			WriteMessage.getDefault().writeErrMessage(
					recvFrame.handleError());
		}
		return null;
	}

	/**
	 * Validate Write
	 * 
	 */
	public static boolean validateWrite(IProgressMonitor monitor, List<DataModel> checkModels) {
		// An empty model list sends nothing, prints the success message and returns true.
		boolean isWriteCorrect = true;
		for (DataModel dataModel : checkModels) {
			// Each model is read back at its own address for exactly as many bytes as it holds
			// values.
			String length = Integer.toHexString(dataModel.getValue().size());
			List<String> readValue = readJtag(dataModel.getAddress(), length);
			// Checking stops at the first mismatch or failed read, so later models are not
			// checked.
			if (readValue == null || !isSameList(readValue, dataModel.getValue())) {
				isWriteCorrect = false;
				WriteMessage.getDefault().writeErrMessage(
						"Validate Error!Address " + dataModel.getAddress()
								+ " writed failed");
				break;
			}
			// Cancellation is checked only after a model has matched.
			if (monitor.isCanceled()) {
				isWriteCorrect = false;
				monitor.done();
				WriteMessage.getDefault().writeMessage(
						com.cylano.extension.communicate.Messages.ICSPOperationFactory_234);
				break;
			}
		}
		if (isWriteCorrect) {
			WriteMessage.getDefault().writeMessage("Validate Succeed!");
		}
		return isWriteCorrect;
	}

	/**
	 * Compares both lists as concatenated strings with blank entries skipped. Splitting does not
	 * matter, so ["AB","CD"] equals ["ABCD"], but case does, so "0a" differs from "0A".
	 */
	private static boolean isSameList(List<String> read, List<String> value) {
		String rValue = "";
		String vValue = "";
		for (String string : read) {
			if (judgeValidValue(string)) {
				rValue += string;
			}
		}
		for (String string : value) {
			if (judgeValidValue(string)) {
				vValue += string;
			}
		}
		return rValue.equals(vValue);
	}

	/**
	 * Rejects null, empty and the exact strings space, CR, LF and CRLF; a string of two spaces
	 * still counts as data.
	 */
	private static boolean judgeValidValue(String value) {
		if (value == null || value.length() <= 0 || value.equals(" ")
				|| value.equals("\n") || value.equals("\r")
				|| value.equals("\r\n")) {
			return false;
		}
		return true;
	}

	/**
	 * jtag program sig model
	 * 
	 */
	public static boolean sigJtag(final String address, final String length) {
		// Same layout as readJtag but with sub-command 06. Only success is reported, and the
		// reply's data is not returned.
		byte[] bTemp = new byte[15];
		bTemp[0] = ByteConvertor.hexToByte(IFrame.FRAME_HEAD);
		bTemp[1] = ByteConvertor.hexToByte(IFrame.JTAG_FLUSH_CONTROL);
		bTemp[2] = ByteConvertor.hexToByte(Integer
				.toHexString(bTemp.length - 7 & 0xFF));
		bTemp[3] = ByteConvertor.hexToByte(Integer
				.toHexString((bTemp.length - 7 & 0xFF00) / 256));
		bTemp[4] = ByteConvertor.hexToByte("06");
		bTemp[5] = ByteConvertor.hexToByte("00");
		bTemp[6] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(address, 16) & 0xFF, 16));
		bTemp[7] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(address, 16) >> 8 & 0xFF, 16));
		bTemp[8] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(address, 16) >> 16 & 0xFF, 16));
		bTemp[9] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(address, 16) >> 24 & 0xFF, 16));
		bTemp[10] = ByteConvertor.hexToByte(Integer.toString(
				Integer.parseInt(length, 16) & 0xFF, 16));
		bTemp[11] = ByteConvertor.hexToByte(Integer.toString(
				Integer.parseInt(length, 16) >> 8 & 0xFF, 16));
		bTemp[bTemp.length - 3] = ByteConvertor.format(bTemp);
		bTemp[bTemp.length - 2] = (byte) (-bTemp[bTemp.length - 3] - 1);
		bTemp[bTemp.length - 1] = ByteConvertor.hexToByte(IFrame.FRAME_TAIL);
		ChiponLogUtil.printDownloadHistory(ByteConvertor.toHexs(bTemp));
		// 发送指令
		IFrame frame = new Frame(bTemp);
		Frame recvFrame = frame.sendFrame();
		// 判断是否成功
		if (recvFrame.isSuccess()) {
			return true;
		} else {
			WriteMessage.getDefault().writeErrMessage(
					recvFrame.handleError());
		}
		return false;
	}

	/**
	 * select cpu id
	 * 
	 * @param cpuIndex
	 */
	public static boolean selectCPUJtag(long cpuIndex) {
		// 知识点：java中long转hex
		String tmp = Long.toHexString(cpuIndex);
		// 进行格式化
		String cpuID = String.format("%8s", tmp).replace(' ', '0');
		// The hex text is left-padded with zeros to eight digits, so 5 gives "00000005". A
		// negative index yields sixteen hex digits, which Long.parseLong in the string overload
		// rejects.
		return selectCPUJtag(cpuID);
	}

	/**
	 * select cpu id
	 * 
	 */

	public static boolean selectCPUJtag(final String cpuIndex) {
		// 发送选择CPU指令
		byte[] bTemp = new byte[11];
		// Eleven bytes carry a 4-byte payload: the CPU index, least significant byte first.
		bTemp[0] = ByteConvertor.hexToByte(IFrame.FRAME_HEAD);
		bTemp[1] = ByteConvertor.hexToByte(IFrame.JTAG_SELECT_CPU_CONTROL);
		bTemp[2] = ByteConvertor.hexToByte(Integer
				.toHexString(bTemp.length - 7 & 0xFF));
		bTemp[3] = ByteConvertor.hexToByte(Integer
				.toHexString((bTemp.length - 7 & 0xFF00) / 256));
		// "00000005" becomes 05 00 00 00; digits above the eighth are dropped.
		bTemp[4] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(cpuIndex, 16) & 0xFF, 16));
		bTemp[5] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(cpuIndex, 16) >> 8 & 0xFF, 16));
		bTemp[6] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(cpuIndex, 16) >> 16 & 0xFF, 16));
		bTemp[7] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(cpuIndex, 16) >> 24 & 0xFF, 16));
		bTemp[bTemp.length - 3] = ByteConvertor.format(bTemp);
		bTemp[bTemp.length - 2] = (byte) (-bTemp[bTemp.length - 3] - 1);
		bTemp[bTemp.length - 1] = ByteConvertor.hexToByte(IFrame.FRAME_TAIL);
		// This frame is logged with printHistory rather than printDownloadHistory.
		ChiponLogUtil.printHistory(ByteConvertor.toHexs(bTemp));
		// 发送指令
		IFrame frame = new Frame(bTemp);
		Frame recvFrame = frame.sendFrame();
		// 判断是否成功
		if (recvFrame.isSuccess()) {
			return true;
		} else {
			WriteMessage.getDefault().writeErrMessage(
					recvFrame.handleError());
		}
		return false;
	}

	/**
	 * Sends a DMI write with fixed address "41" and value "30", producing the payload 01 02 41 00
	 * 30 00 00 00.
	 */
	public static boolean sendResetCommand() {
		// default address and value
		String addr = "41";
		String value = "30";
		return sendDMIWRCommandJtag(addr, value);
	}
	/**
	 * DMI write command
	 * 
	 * @param address
	 * @param value
	 */
	public static boolean sendDMIWRCommandJtag(String address, String value) {
		// 组装DMI写指令
		byte[] bTemp = new byte[15];
		// Fifteen bytes give an 8-byte payload: two fixed bytes, a 2-byte address and a 4-byte
		// value.
		int index = 0;
		bTemp[index++] = ByteConvertor.hexToByte(IFrame.FRAME_HEAD);
		bTemp[index++] = ByteConvertor.hexToByte(IFrame.JTAG_DMI_CONTROL);
		bTemp[index++] = ByteConvertor.hexToByte(Integer
				.toHexString((bTemp.length - 7) & 0xff));
		bTemp[index++] = ByteConvertor.hexToByte(Integer
				.toHexString((((bTemp.length - 7) & 0xff00) / 256)));
		// These fixed bytes 01 02 come before the address in the payload.
		bTemp[index++] = ByteConvertor.hexToByte("01");
		bTemp[index++] = ByteConvertor.hexToByte("02");
		// Only the low 16 bits of the address are sent, least significant byte first.
		bTemp[index++] = ByteConvertor.hexToByte(Integer.toString(
				Integer.parseInt(address, 16) & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(Integer.toString(
				Integer.parseInt(address, 16) >> 8 & 0xFF, 16));
		// The value goes out as four bytes, least significant first, so "30" becomes 30 00 00 00.
		bTemp[index++] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(value, 16) & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(value, 16) >> 8 & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(value, 16) >> 16 & 0xFF, 16));
		bTemp[index++] = ByteConvertor.hexToByte(Long
				.toString(Long.parseLong(value, 16) >> 24 & 0xFF, 16));
		// This frame is not logged before sending.
		bTemp[bTemp.length - 3] = ByteConvertor.format(bTemp);
		bTemp[bTemp.length - 2] = (byte) (-bTemp[bTemp.length - 3] - 1);
		bTemp[bTemp.length - 1] = ByteConvertor.hexToByte(IFrame.FRAME_TAIL);
		// 发送指令
		IFrame frame = new Frame(bTemp);
		Frame recvFrame = frame.sendFrame();
		// The reply decides the result, and on failure the text from handleError goes to the error
		// console.
		if (recvFrame.isSuccess()) {
			return true;
		}
		WriteMessage.getDefault().writeErrMessage(
				recvFrame.handleError());
		return false;
	}	

}
