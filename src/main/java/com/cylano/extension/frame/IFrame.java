/*
 * Declares the frame operations that Frame implements, along with the protocol's code tables, each
 * code written as a two-character uppercase hex string. Frame turns raw bytes into such strings
 * with ByteConvertor.toHex and compares them with these constants. FRAME_HEAD and FRAME_TAIL bound
 * a frame, and SUCCESS_FRAME and FAIL_FRAME mark the status byte. The ERROR_ codes choose the
 * message in handleError, and the AimStorage codes name the region in a search-empty error. The
 * command, register and JTAG codes are grouped by name prefix and are not read by Frame.
 */
package com.cylano.extension.frame;

import java.util.List;

/**
 * 桢模型
 **/
public interface IFrame {

    /**
     * Version codes, kept as hex strings like every other constant here.
     */
    public static final String ProtocolVer = "01";
    public static final String HardwareVer = "50";

    /**
     * 帧头
     */
    public static final String FRAME_HEAD = "68";

    /**
     * 帧尾
     */
    public static final String FRAME_TAIL = "16";

    /**
     * handleError compares byte 5 of a search-empty error only with Flash, CFGUser and EEprom.
     * General and FlashRow therefore fall through to the generic target text.
     */
    public static final String AimStorageGeneral = "00";
    public static final String AimStorageFlash = "01";
    public static final String AimStorageCFGUser = "02";
    public static final String AimStorageEEprom = "03";
    public static final String AimStorageFlashRow = "04";

    /**
     * Command codes run in sequence from 01 to 0D, counting OFFLINE and CUSTOMIZE below.
     */
    public static final String VLOTAGE_VDD = "01";
    public static final String POWER_ON_PROGRAM = "02";
    public static final String POWER_ON_RUN = "03";
    public static final String POWER_DOWN_PROGRAM = "04";
    public static final String POWER_DOWN_RUN = "05";
    public static final String ERASE = "06";
    public static final String READ = "07";
    public static final String WRITE = "08";
    public static final String SELIP = "09";
    public static final String MULWRITE = "0A";
    public static final String SEARCH_EMPTY = "0B";

    // 脱机烧录
    public static final String OFFLINE = "0C";

    // 加载硅服务和空片参数
    public static final String CUSTOMIZE = "0D";
    /**
     * LOADTRIM and BASE_COMMAND sit outside the 01–0D command run.
     */
    public static final String LOADTRIM = "15";
    public static final String BASE_COMMAND = "00";

    /**
     * The speed value 06 is set apart from the debug command codes, which run 80–8C, plus 93 and
     * 95.
     */
    public static final String Debug_Speed_Vaule = "06";
    public static final String Debug_Speed = "80";
    public static final String Debug_Handele = "81";
    public static final String Debug_Start = "82";
    public static final String Debug_Start1 = "95";
    public static final String Debug_Step = "83";
    public static final String Debug_Break = "84";
    public static final String Debug_Watch = "85";
    public static final String Debug_SFR = "86";
    public static final String Debug_R = "87";
    public static final String Debug_Pause = "88";
    public static final String Debug_ReRun = "89";
    public static final String Debug_Abort = "8A";
    public static final String Debug_Run = "8B";
    public static final String Debug_Flash = "8C";
    public static final String Debug_EEprom = "93";

    /**
     * R0–R15 map to 00–0F, and R16–R31 map to 20–2F. xPSR, MSP, PSP and CONTROL take 10, 11, 12
     * and 14, so no two registers share a value.
     */
    public static final String R0 = "00";
    public static final String R1 = "01";
    public static final String R2 = "02";
    public static final String R3 = "03";
    public static final String R4 = "04";
    public static final String R5 = "05";
    public static final String R6 = "06";
    public static final String R7 = "07";
    public static final String R8 = "08";
    public static final String R9 = "09";
    public static final String R10 = "0A";
    public static final String R11 = "0B";
    public static final String R12 = "0C";
    public static final String R13 = "0D";
    public static final String R14 = "0E";
    public static final String R15 = "0F";
    public static final String R16 = "20";
    public static final String R17 = "21";
    public static final String R18 = "22";
    public static final String R19 = "23";
    public static final String R20 = "24";
    public static final String R21 = "25";
    public static final String R22 = "26";
    public static final String R23 = "27";
    public static final String R24 = "28";
    public static final String R25 = "29";
    public static final String R26 = "2A";
    public static final String R27 = "2B";
    public static final String R28 = "2C";
    public static final String R29 = "2D";
    public static final String R30 = "2E";
    public static final String R31 = "2F";
    public static final String xPSR = "10";
    public static final String MSP = "11";
    public static final String PSP = "12";
    public static final String CONTROL = "14";

    /**
     * 通写成功帧
     */
    public static final String SUCCESS_FRAME = "55";

    /**
     * 通写错误帧
     */
    public static final String FAIL_FRAME = "AA";

    // 脱机烧录的值
    public static final String OFFLINE_PROGRAM = "0C";

    // 握手Flag
    public static final String OFFLINE_PROGRAM_HANDSHAKE = "01";

    // 烧录数据
    public static final String OFFLINE_PROGRAM_SENDSEP = "02";

    // 烧录芯片ID
    public static final String OFFLINE_PROGRAM_SENDPID = "03";

    // 芯片Flash地址
    public static final String OFFLINE_PROGRAM_HANDFLASH = "04";

    // 发送文件信息
    public static final String OFFLINE_PROGRAM_SENDMESS = "05";

    // 发送文件CRC-32校验
    public static final String OFFLINE_PROGRAM_SENDCRC = "06";

    // 结束下载
    public static final String OFFLINE_PROGRAM_FINISH = "07";

    // 超时错误
    public static final String ERROR_FLAG_OVERTIME = "01";

    // 校验错误
    public static final String ERROR_FLAG_SUMCHECK = "02";

    // 操作失败
    public static final String ERROR_FLAG_NOTSKP = "03";

    // 为进入工作模式
    public static final String ERROR_FLAG_SKPWORK = "04";

    // 写入失败
    public static final String ERROR_FLAG_WRITEERROR = "05";

    // 查空错误
    public static final String ERROR_FLAG_SEARCHEMPTY = "06";

    // 地址越界失败
    public static final String ERROR_FLAG_ADDR = "07";

    // 脱机CRC错误
    public static final String ERROR_FLAG_OFFLINECRC = "08";

    // 脱机保护错误
    public static final String ERROR_FLAG_OFFLINESAVE = "09";

    // 内码保护错误
    public static final String ERROR_FLAG_READPRO = "0A";

    // 置IP地址失败
    public static final String ERROR_FLAG_SETADDR = "0B";

    // 目标芯片未定义
    public static final String ERROR_FLAG_UNDEFINE = "0C";

    // 未知目标芯片
    public static final String ERROR_FLAG_UNKNOW = "0D";
    /**
     * These two flags extend the error run 01–0D to 0F. Every ERROR_ value must stay distinct,
     * because handleError uses them as switch case labels and a duplicate label does not compile.
     */
    public static final String ERROR_FLAG_NoNorFlash = "0E";
    public static final String ERROR_FLAG_NoNorLarge = "0F";


    // 运行状态的命令消息
    public static final String ERROR_DEBUG_ERRIN = "80";
    /**
     * Debug error codes use 80, 84–8A and 8F. Like the flags above, they are matched against byte
     * 4 of an "AA" frame.
     */
    public static final String ERROR_DEBUG_FAIL = "84";
    public static final String ERROR_DEBUG_KERNEL = "85";
    public static final String ERROR_DEBUG_NORESPOND = "86";
    public static final String ERROR_DEBUG_TRANSE = "87";
    public static final String ERROR_DEBUG_SYSPOWER = "88";
    public static final String ERROR_DEBUG_DEBUGPOWER = "89";
    public static final String ERROR_DEBUG_KERNELBUSY = "8A";
    public static final String ERROR_DEBUG_UNKNOW = "8F";

    //************************************************
    //            JTAG CMD模式代码
    //************************************************

    //JTAG 在线调试-ACTIVE CONTROL
    public static final String JTAG_ACTIVE_CONTROL = "60";

    //JTAG 在线调试-HALT CONTROL
    public static final String JTAG_HALT_CONTROL = "62";

    //JTAG 在线调试-FLUSH CONTROL
    public static final String JTAG_FLUSH_CONTROL = "75";

    //JTAG 在线调试-RAM WRITE CONTROL
    public static final String JTAG_RAM_WRITE_CONTROL = "67";

    //JTAG 在线调试-SELECT CPU CONTROL
    public static final String JTAG_SELECT_CPU_CONTROL = "71";

    //JTAG 在线调试-IDLE CONTROL
    public static final String JTAG_IDLE_CONTROL = "6F";

    //JTAG 在线调试-RESET CONTROL
    public static final String JTAG_RESET_CONTROL = "64";

    //JTAG 在线调试 DMI CONTROL
    public static final String JTAG_DMI_CONTROL = "72";

    /**
     * 是否是帧
     *
     * @return
     */
    boolean isFrame();


    /**
     * 判断是否通信成功
     *
     * @return
     */
    boolean isSuccess();

    /**
     * Frame implements this with the same test as isSuccess: a valid frame whose status byte is
     * "55".
     */
    boolean isHandSuccess();

    /**
     * 设置校验帧
     *
     * @param checksum
     */
    void setChecksum(byte[] checksum);

    /**
     * 获取校验帧
     *
     * @return
     */
    byte[] getChecksum();

    /**
     * 设置数据块
     *
     * @param dataArea
     */
    void setDataArea(byte[] dataArea);

    /**
     * 获取数据块
     *
     * @return
     */
    byte[] getDataArea();

    /**
     * 设置长度
     *
     * @param length
     */
    void setLength(int length);

    /**
     * 获取长度
     *
     * @return
     */
    int getLength();

    /**
     * 发送命令
     *
     * @return
     */
    Frame sendFrame();

    /**
     * 获取数据 int转
     *
     * @return
     */
    List<String> getData();

    /**
     * 捕获错误类型
     */
    String handleError();


    /**
     * ISP口清除缓冲区
     */
    void ISPClearBuff();

    /**
     * ISP口写字节
     *
     * @param value
     */
    void ISPWriteByte(byte value);


    /**
     * ISP口写字符串
     *
     * @param value
     */
    void ISPWriteStr(String value, boolean isAddCRLF);

    /**
     * ISP口读字符串
     * @return
     */
    String ISPReadStr();

    /**
     * ISP口读一个字节
     *
     * @return
     */
    int ISPReadByte();
}
