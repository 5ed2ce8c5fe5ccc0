/*
 * Tests Frame: building it from bytes or hex strings, its frame and success checks, the message
 * each error flag gives, and real exchanges with an AdapterStandIn process over ttyUSB9 through
 * DeviceManager. Some tests lower the read timeout to 300 ms. After each test the timeout goes
 * back to 1000 ms and the port is closed.
 */
package com.cylano.extension.frame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylano.extension.AdapterStandIn;
import com.cylano.extension.WorkbenchExtension;
import com.cylano.extension.communicate.DeviceManager;
import com.cylano.extension.communicate.IMessages;
import com.cylano.extension.util.ByteConvertor;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Frame rules, error flags, and ISP byte/string I/O through the stand-in's UART loopback.
 */
@ExtendWith(WorkbenchExtension.class)
public class FrameTest {

	@AfterEach
	public void closePort() {
		DeviceManager.close();
		DeviceManager.setReadTimeout(1000);
	}

	/** A frame 68 kind len data SUM ~SUM 16, its checksums made as the code makes them. */
	private static byte[] frame(int kind, int... data) {
		// A frame has seven bytes besides the data: head 0x68, kind, length, one byte left at 0,
		// the data from index 4, then sum, complement and tail 0x16.
		byte[] bytes = new byte[data.length + 7];
		bytes[0] = 0x68;
		bytes[1] = (byte) kind;
		bytes[2] = (byte) data.length;
		for (int i = 0; i < data.length; i++) {
			bytes[4 + i] = (byte) data[i];
		}
		// The sum is computed while its own slot and the last two are still 0. For example,
		// frame(0x55) gives 68 55 00 00 BD 42 16, since 0x68 + 0x55 = 0xBD and ~0xBD = 0x42.
		bytes[bytes.length - 3] = ByteConvertor.format(bytes);
		bytes[bytes.length - 2] = (byte) ~bytes[bytes.length - 3];
		bytes[bytes.length - 1] = 0x16;
		return bytes;
	}

	@Test
	public void frameRules() {
		byte[] success = frame(0x55, 0x12, 0xAB);
		Frame frame = new Frame(success);
		assertTrue(frame.isFrame());
		assertTrue(frame.isSuccess());
		assertTrue(frame.isHandSuccess());
		assertEquals(List.of("12", "AB"), frame.getData());
		assertTrue(new Frame(List.of("68", "55", "00", "00", "BD", "42", "16")).isSuccess());

		byte[] badHead = success.clone();
		badHead[0] = 0x69;
		byte[] badTail = success.clone();
		badTail[badTail.length - 1] = 0x17;
		byte[] badSum = success.clone();
		badSum[4] = 0x13;
		// Each array breaks one rule: the head, the tail, the checksum after a data byte changes,
		// and a six-byte array that is one byte shorter than the smallest frame.
		for (byte[] bad : new byte[][] { badHead, badTail, badSum, { 0x68, 0x55, 0, 0, (byte) 0xBD, 0x16 } }) {
			assertFalse(new Frame(bad).isFrame());
		}
		assertFalse(new Frame(frame(0xAA, 0x02)).isSuccess());
		assertFalse(new Frame((List<String>) null).isSuccess(), "an empty answer is no frame");
		// 0x80 becomes -128 as a signed byte, so this checks that the length is read as unsigned.
		Frame long80 = new Frame(frame(0x55, new int[0x80]));
		assertEquals(0x80, long80.getLength());
		assertEquals(0x80, long80.getDataArea().length);
	}

	@Test
	public void errorFlagsGiveTheirMessages() {
		// Error frames are kind 0xAA, with the flag as their first data byte.
		assertEquals(IMessages.ERROR_FLAG_SUMCHECK, new Frame(frame(0xAA, 0x02)).handleError());
		assertEquals(IMessages.MESSAGE_ERROR_TIMEOUT, new Frame(frame(0xAA, 0x01)).handleError());
		assertEquals(IMessages.ERROR_FLAG_NoNorLarge, new Frame(frame(0xAA, 0x0F)).handleError());
		assertEquals(IMessages.ERROR_DEBUG_KERNELBUSY, new Frame(frame(0xAA, 0x8A)).handleError());
		assertEquals("", new Frame(frame(0xAA, 0x0B)).handleError(), "a set-address error says nothing");
		assertEquals("捕获到传输异常", new Frame(frame(0xAA, 0x99)).handleError());
		// The byte after flag 06 picks the area named in the message, 01 or 02. Here the next
		// bytes 34 12 give the address 0x1234, low byte first.
		assertEquals("程序区" + IMessages.MESSAGE_ERROR_SEARCHEMPTY + ":首个地址(首)：0x1234。",
				new Frame(frame(0xAA, 0x06, 0x01, 0x34, 0x12, 0x00, 0x00)).handleError());
		assertEquals("数据区" + IMessages.MESSAGE_ERROR_SEARCHEMPTY + ":首个地址(首)：0x0。",
				new Frame(frame(0xAA, 0x06, 0x02, 0x00, 0x1C, 0x00, 0x00)).handleError());
		assertEquals("下位机未响应异常", new Frame(frame(0x55)).handleError(), "a success frame is no error frame");
		// Seven zero bytes have no valid head, so they count as no answer.
		assertEquals("下位机未响应异常", new Frame(new byte[7]).handleError());
	}

	@Test
	public void theAdapterAnswersBadChecksumsUnknownCommandsAndSilence() throws Exception {
		try (AdapterStandIn adapter = new AdapterStandIn("ttyUSB9")) {
			DeviceManager.SelDevice("ttyUSB9");
			assertTrue(DeviceManager.open());
			DeviceManager.setReadTimeout(300);
			byte[] badSum = frame(0xE4);
			// Zeroing the sum of a 0xE4 frame with no data makes the adapter answer with a
			// checksum error.
			badSum[4] = 0;
			assertEquals(IMessages.ERROR_FLAG_SUMCHECK, new Frame(badSum).sendFrame().handleError());
			assertEquals(IMessages.ERROR_FLAG_UNDEFINE, new Frame(frame(0x99)).sendFrame().handleError());
			// Sends only the start of a frame that announces 0x10 data bytes, so the next frame
			// finds the adapter partway through a frame.
			DeviceManager.write(new byte[] { 0x68, 0x01, 0x10, 0x00 });
			assertEquals("下位机未响应异常", new Frame(frame(0xE4)).sendFrame().handleError(),
					"the adapter waits for the rest of a started frame and does not answer");
		}
	}

	@Test
	public void ispStringsAndBytesGoThroughTheUartLoopback() throws Exception {
		try (AdapterStandIn adapter = new AdapterStandIn("ttyUSB9", "--usart")) {
			DeviceManager.SelDevice("ttyUSB9");
			assertTrue(DeviceManager.open());
			DeviceManager.setReadTimeout(300);
			Frame isp = new Frame();
			isp.ISPWriteStr("hello", true);
			assertEquals("hello\r\n", isp.ISPReadStr());
			isp.ISPWriteByte((byte) 0xA5);
			assertEquals(0xA5, isp.ISPReadByte());
			isp.ISPWriteStr("line without end", false);
			assertEquals("line without end", isp.ISPReadStr(), "reads until nothing more comes");
			isp.ISPWriteStr("stale", false);
			// Gives the stale bytes time to come back before the buffer is cleared.
			Thread.sleep(200);
			isp.ISPClearBuff();
			assertEquals("", isp.ISPReadStr());
			assertTrue(DeviceManager.DriverExitUsart());
			assertEquals("Ver:00-01-05-00-00-00", DeviceManager.getDeviceVer(), "frames are answered after USART mode");
		}
	}
}
