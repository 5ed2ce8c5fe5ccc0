/*
 * Wraps one serial protocol frame: a head byte, a status byte, a two-byte little-endian data
 * length, the data bytes, a check byte computed by ByteConvertor.format, its bitwise complement,
 * and a tail byte, so a frame with n data bytes is n + 7 bytes long. Building a Frame from raw
 * bytes or hex strings splits the buffer into the length, data area and checksum fields. isFrame,
 * isSuccess, getData and handleError re-read the raw buffer instead of those fields. sendFrame
 * writes the buffer through DeviceManager and wraps the reply in a new Frame, while the ISP
 * methods pass single bytes or text lines straight to DeviceManager.
 */
package com.cylano.extension.frame;

import com.cylano.extension.communicate.DeviceManager;
import com.cylano.extension.communicate.IMessages;
import com.cylano.extension.util.ByteConvertor;
import com.cylano.extension.util.ChiponLogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 帧模型
 **/
public class Frame implements IFrame {


    /**
     * 完整帧
     */
    private byte[] buffer;

    /**
     * 获取长度(1字节--低位 2字节--高位)
     */
    private int length;

    /**
     * 数据区
     */
    private byte[] dataArea;

    /**
     * 校验位
     */
    private byte[] checksum;

    /**
     * 有参构造
     *
     * @param buffer 传入完整帧
     */
    public Frame(byte[] buffer) {

        // The buffer is kept as given even when it is too short to parse.
        this.buffer = buffer;

        // Seven bytes is the smallest frame, one with an empty data area. Shorter buffers skip
        // parsing, so length stays 0 and dataArea and checksum stay null.
        if (buffer != null && buffer.length > 6) {
            initBuffer(buffer);
        }
    }

    /**
     * 有参构造
     *
     * @param getData 传入完整帧
     */
    public Frame(List<String> getData) {

        byte[] buffer;
        // A null or empty list becomes a single zero byte. sendFrame relies on this for its
        // failure result, a frame that isFrame rejects.
        if (getData == null || getData.size() == 0) {
            buffer = new byte[1];
            buffer[0] = 0x00;
        } else {
            buffer = new byte[getData.size()];

            for (int i = 0; i < getData.size(); i++) {
                // Each string is one byte written in hex, e.g. "68" becomes 0x68.
                buffer[i] = ByteConvertor.hexToByte(getData.get(i));
            }
        }

        this.buffer = buffer;

        if (buffer != null && buffer.length > 6) {
            initBuffer(buffer);
        }

    }

    /**
     * 无参构造
     */
    public Frame() {

    }

    /**
     * 初始化buffer
     *
     * @param buffer
     */
    private void initBuffer(byte[] buffer) {
        int length = buffer.length;
        //头
        String hex = ByteConvertor.toHex(buffer[0]);
        // A wrong head byte returns before any field is set, leaving the defaults in place.
        if (!FRAME_HEAD.equalsIgnoreCase(hex)) {
            return;
        }
        //长度
        int dataAreaLength = (buffer[2] & 0xFF) + (buffer[3] & 0xFF) * 256;
        // The length is little-endian, and & 0xFF keeps bytes above 0x7F positive. For example,
        // bytes 2 and 3 of 0x10 and 0x01 give 16 + 1 * 256 = 272.
        setLength(dataAreaLength);

        //数据区
        if (getLength() >= 0) {
            // Copies the bytes from index 4 up to 4 + length - 1. The buffer must hold at least 4
            // + length bytes, or the copy throws ArrayIndexOutOfBoundsException out of the
            // constructor.
            byte[] tempBuffer = new byte[dataAreaLength];
            for (int i = 0; i < dataAreaLength; i++) {
                tempBuffer[i] = buffer[4 + i];
            }
            setDataArea(tempBuffer);
        }
        //校验位
        byte[] tempBuffer = new byte[2];
        // Stored in reverse of wire order: checksum[0] is the complement byte (second to last) and
        // checksum[1] is the check byte (third to last).
        tempBuffer[0] = buffer[length - 2];
        tempBuffer[1] = buffer[length - 3];
        setChecksum(tempBuffer);
    }

    /**
     * get 长度
     *
     * @return
     */
    @Override
    public int getLength() {
        return length;
    }

    /**
     * set长度
     *
     * @param length
     */
    @Override
    public void setLength(int length) {
        this.length = length;
    }

    /**
     * get数据区
     *
     * @return
     */
    @Override
    public byte[] getDataArea() {
        return dataArea;
    }

    /**
     * set数据区
     *
     * @param dataArea
     */
    @Override
    public void setDataArea(byte[] dataArea) {
        this.dataArea = dataArea;
    }

    /**
     * get校验位
     *
     * @return
     */
    @Override
    public byte[] getChecksum() {
        return checksum;
    }

    /**
     * set 校验位
     *
     * @param checksum
     */
    @Override
    public void setChecksum(byte[] checksum) {
        this.checksum = checksum;
    }

    /**
     * 判断是否是帧
     *
     * @return
     */
    @Override
    public boolean isFrame() {

        int i = buffer.length;

        // Frames of 6 bytes or fewer are rejected before any index near the end is read.
        if (i > 6) {
            String frameHead = ByteConvertor.toHex(buffer[0]);
            String frameTail = ByteConvertor.toHex(buffer[i - 1]);
            byte byteSum = ByteConvertor.format(buffer);
            // The complement test works because bytes widen to int, and a + b equals -1 only when
            // b is the bitwise complement of a. For example, 0x5A (90) and 0xA5 (-91) sum to -1.
            byte byteSumOpposite = buffer[i - 2];

            if (!frameHead.trim().equalsIgnoreCase(IFrame.FRAME_HEAD) ||
                    !frameTail.trim().equalsIgnoreCase(IFrame.FRAME_TAIL) ||
                    byteSum + byteSumOpposite != -1 ||
                    byteSum != buffer[i - 3]) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 判断是否成功成功
     *
     * @return
     */
    @Override
    public boolean isSuccess() {
        if (isFrame()) {
            // Byte 1 is the status byte; the hex "55" means success.
            if (IFrame.SUCCESS_FRAME.equalsIgnoreCase(ByteConvertor.toHex(buffer[1]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the same test as isSuccess: a valid frame whose status byte is "55".
     */
    @Override
    public boolean isHandSuccess() {
        if (isFrame()) {
            if (IFrame.SUCCESS_FRAME.equalsIgnoreCase(ByteConvertor.toHex(buffer[1]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 发送帧,返回接收帧数据
     *
     * @return
     */
    @Override
    public synchronized Frame sendFrame() {
        // Writes the buffer, then blocks reading the reply. The method is synchronized only on
        // this Frame instance, so calls on different Frame objects are not serialized by it.
        try {
            DeviceManager.write(buffer);
            return new Frame(receiveFrame());
        } catch (Exception e) {
            try {
                // Any exception from writing, reading or parsing closes the device and is
                // discarded. Errors from close are ignored too.
                DeviceManager.close();
            } catch (Exception e1) {
            }
        }
        // The fallback frame's buffer is {0x00}, so isFrame and isSuccess return false and
        // handleError returns the no-response message.
        return new Frame((List<String>) null);
    }

    private byte[] receiveFrame() {

        /**************************************************
         *
         * 读取返回内容
         *
         **************************************************/
        byte[] tempByte = new byte[4];
        // Reads head, status and the two length bytes first, to learn how many bytes remain.
        DeviceManager.read(tempByte);
        int dataAreaLength = Integer.parseInt(ByteConvertor.toHex(tempByte[2]), 16) + Integer.parseInt(ByteConvertor.toHex(tempByte[3]), 16) * 256;
        // The remaining bytes are the data, the check byte, the complement and the tail, so length
        // + 3. A length of 2 reads 5 more bytes, 9 in total.
        byte[] lastBytes = new byte[dataAreaLength + 3];
        DeviceManager.read(lastBytes);

        byte[] allBytes = null;
        if (tempByte.length > 0 && lastBytes != null && lastBytes.length > 0) {
            // Joins the header and the remaining bytes into one array in wire order, the same
            // layout the constructors parse.
            allBytes = new byte[tempByte.length + lastBytes.length];
            System.arraycopy(tempByte, 0, allBytes, 0, tempByte.length);
            System.arraycopy(lastBytes, 0, allBytes, tempByte.length, lastBytes.length);
        } else if (tempByte.length > 0) {
            allBytes = tempByte;
        }

        // Logs the whole reply as hex before returning it.
        ChiponLogUtil.printDownloadResponse(ByteConvertor.toHexs(allBytes));
        return allBytes;
    }

    /**
     * Reads the length again from raw bytes 2 and 3, overwriting the length field as a side
     * effect. Each data byte comes back as a hex string, and the list is empty when the length is
     * 0.
     */
    @Override
    public List<String> getData() {
        List<String> dataList = new ArrayList<>();

        //长度
        int dataAreaLength = Integer.parseInt(ByteConvertor.toHex(buffer[2]), 16) + Integer.parseInt(ByteConvertor.toHex(buffer[3]), 16) * 256;
        setLength(dataAreaLength);

        for (int i = 0; i < dataAreaLength; i++) {
            dataList.add(ByteConvertor.toHex(buffer[4 + i]));
        }
        return dataList;
    }

    /**
     * 解析错误帧
     *
     * @return
     */
    @Override
    public String handleError() {
        String message = "";
        // An error frame has status "AA", and its error flag is byte 4, the first data byte. The
        // switch compares with String.equals, so letter case must match exactly, unlike the
        // equalsIgnoreCase checks elsewhere.
        if (isFrame() && FAIL_FRAME.equalsIgnoreCase(ByteConvertor.toHex(buffer[1]))) {
            String flag = ByteConvertor.toHex(buffer[4]);
            // 对每一个错误标志进行处理
            switch (flag) {
                case IFrame.ERROR_FLAG_OVERTIME:
                    message = IMessages.MESSAGE_ERROR_TIMEOUT;
                    break;
                case IFrame.ERROR_FLAG_WRITEERROR:
                    message = IMessages.ERROR_FLAG_WRITEERROR;
                    break;
                case IFrame.ERROR_FLAG_ADDR:
                    message = IMessages.ERROR_FLAG_ADDR;
                    break;
                case IFrame.ERROR_FLAG_SEARCHEMPTY:

                    // Byte 5 names the region that was searched. It is matched against the
                    // AimStorage codes, and any other value gets the generic target text.
                    String emptywhere = ByteConvertor.toHex(buffer[5]);
                    if (emptywhere.equalsIgnoreCase(IFrame.AimStorageFlash)) {
                        message = "程序区" + IMessages.MESSAGE_ERROR_SEARCHEMPTY;
                    } else if (emptywhere.equalsIgnoreCase(IFrame.AimStorageCFGUser)) {
                        message = "数据区" + IMessages.MESSAGE_ERROR_SEARCHEMPTY;
                    } else if (emptywhere.equalsIgnoreCase(IFrame.AimStorageEEprom)) {
                        message = "EEprom区" + IMessages.MESSAGE_ERROR_SEARCHEMPTY;
                    } else {
                        message = "查空目标" + IMessages.MESSAGE_ERROR_SEARCHEMPTY;
                    }

                    // 查空地址
                    int errorAddress = Integer.parseInt(ByteConvertor.toHex(buffer[9]) + ByteConvertor.toHex(buffer[8]) +
                            ByteConvertor.toHex(buffer[7]) + ByteConvertor.toHex(buffer[6]), 16);
                    // The address is bytes 6 to 9, little-endian, built by joining their hex from
                    // byte 9 down: 00 1C 00 00 gives "00001C00", which is 0x1C00. For region byte
                    // 0x02 the code subtracts 0x1C00, then adds 0x400 if the result is negative.
                    // So 0x1C10 becomes 0x10, and 0x1B00 becomes -0x100 and then 0x300.
                    if (buffer[5] == 0x02) {
                        errorAddress = errorAddress - 0x1C00;
                        if (errorAddress < 0x00) {
                            errorAddress += 0x400;
                        }
                    }
                    // Integer.toHexString writes lowercase digits without leading zeros, e.g.
                    // 0x300 becomes ":…0x300".
                    message += ":首个地址(首)：0x" + Integer.toHexString(errorAddress);
                    message += "。";


                    break;
                case IFrame.ERROR_FLAG_OFFLINECRC:
                    message = IMessages.ERROR_FLAG_OFFLINECRC;
                    break;
                case IFrame.ERROR_FLAG_OFFLINESAVE:
                    message = IMessages.ERROR_FLAG_OFFLINESAVE;
                    break;
                case IFrame.ERROR_FLAG_READPRO:
                    message = IMessages.ERROR_FLAG_READPRO;
                    break;
                case IFrame.ERROR_FLAG_SETADDR:
                    // This flag deliberately yields an empty message.
                    message = "";
                    break;
                case IFrame.ERROR_FLAG_UNDEFINE:
                    message = IMessages.ERROR_FLAG_UNDEFINE;
                    break;
                case IFrame.ERROR_FLAG_UNKNOW:
                    message = IMessages.ERROR_FLAG_UNKNOW;
                    break;
                case IFrame.ERROR_FLAG_NoNorFlash:
                    message = IMessages.ERROR_FLAG_NoNorFlash;
                    break;
                case IFrame.ERROR_FLAG_NoNorLarge:
                    message = IMessages.ERROR_FLAG_NoNorLarge;
                    break;
                case IFrame.ERROR_FLAG_SUMCHECK:
                    message = IMessages.ERROR_FLAG_SUMCHECK;
                    break;
                case IFrame.ERROR_FLAG_NOTSKP:
                    message = IMessages.ERROR_FLAG_NOTSKP;
                    break;
                case IFrame.ERROR_FLAG_SKPWORK:
                    message = IMessages.ERROR_FLAG_SKPWORK;
                    break;
                case IFrame.ERROR_DEBUG_ERRIN:
                    message = IMessages.ERROR_DEBUG_ERRIN;
                    break;
                case IFrame.ERROR_DEBUG_FAIL:
                    message = IMessages.ERROR_DEBUG_FAIL;
                    break;
                case IFrame.ERROR_DEBUG_NORESPOND:
                    message = IMessages.ERROR_DEBUG_NORESPOND;
                    break;
                case IFrame.ERROR_DEBUG_TRANSE:
                    message = IMessages.ERROR_DEBUG_TRANSE;
                    break;
                case IFrame.ERROR_DEBUG_KERNEL:
                    message = IMessages.ERROR_DEBUG_KERNEL;
                    break;
                case IFrame.ERROR_DEBUG_SYSPOWER:
                    message = IMessages.ERROR_DEBUG_SYSPOWER;
                    break;
                case IFrame.ERROR_DEBUG_DEBUGPOWER:
                    message = IMessages.ERROR_DEBUG_DEBUGPOWER;
                    break;
                case IFrame.ERROR_DEBUG_KERNELBUSY:
                    message = IMessages.ERROR_DEBUG_KERNELBUSY;
                    break;
                case IFrame.ERROR_DEBUG_UNKNOW:
                    message = IMessages.ERROR_DEBUG_UNKNOW;
                    break;
                default:
                    // Any flag not listed gets a fixed transfer-exception text.
                    message = "捕获到传输异常";
                    break;
            }
        } else {
            // Reached both for invalid frames and for valid frames whose status is not "AA",
            // including success frames.
            message = "下位机未响应异常";
        }
        return message;
    }

    /**
     * ISP口清除缓冲区
     */
    @Override
    public void ISPClearBuff() {
        // Clears the read buffer, then the write buffer.
        DeviceManager.cleanreadbuf();
        DeviceManager.cleanwritebuf();
    }

    /**
     * ISP口写字节
     *
     * @param value
     */
    @Override
    public void ISPWriteByte(byte value) {
        // Wraps the byte in a one-element array for DeviceManager.write.
        DeviceManager.write(new byte[]{value});
    }


    /**
     * ISP口写字符串
     *
     * @param value
     */
    @Override
    public void ISPWriteStr(String value, boolean isAddCRLF) {
        // String.getBytes uses the platform default charset. With isAddCRLF, 0x0D 0x0A is
        // appended, so "AT" is sent as 41 54 0D 0A.
        byte[] bys = value.getBytes();
        byte[] sentbytes = new byte[bys.length];
        if (isAddCRLF) {
            sentbytes = new byte[bys.length + 2];
        }
        System.arraycopy(bys, 0, sentbytes, 0, bys.length);
        if (isAddCRLF) {
            sentbytes[bys.length] = 0x0D;
            sentbytes[bys.length + 1] = 0x0A;
        }
        DeviceManager.write(sentbytes);
    }

    @Override
    public String ISPReadStr() {
        byte[] bys = new byte[1];
        String readbufString = "";
        // The loop ends on -1, on a zero byte (not appended), or on LF (appended). A normal line
        // therefore ends with "\n" and keeps any "\r" before it.
        while (DeviceManager.read(bys, 0, 1) != -1) {
            if (bys[0] != 0) {
                readbufString += (char) bys[0];
                if (bys[0] == 10)
                    break;
            } else {
                break;
            }
        }
        return readbufString;
    }

    /**
     * ISP口读一个字节
     *
     * @return
     */
    @Override
    public int ISPReadByte() {
        byte[] tempByte = new byte[1];
        DeviceManager.read(tempByte);
        // & 0xff maps the signed byte to the range 0–255, e.g. -1 becomes 255.
        return tempByte[0] & 0xff;
    }
}
