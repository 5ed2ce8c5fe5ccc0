/*
 * Manages a single serial port through static fields: it scans the system's ports, probes each one
 * with a version request to find responding devices, opens the chosen port with the ICSP settings,
 * and moves framed bytes over its streams. getDevice drives the scan through findPort, openPort,
 * getDeviceVer and close, leaving the first responder in portName and every responder in
 * proNameList, and open then reopens portName for work. All command methods go through write and
 * read on the shared in/out streams, so a port must already be open before they are called, and
 * timeoutset bounds every read.
 */
package com.cylano.extension.communicate;

import com.cylano.extension.frame.Frame;
import com.cylano.extension.frame.IFrame;
import com.cylano.extension.util.ByteConvertor;
import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Platform;

/**
 * 设备管理类
 */
@SuppressWarnings("unused")
public class DeviceManager {
    public static boolean isProModeICSP = true;
    /**
     * 单例实例
     */
    private static DeviceManager serialTool = null;
    /**
     * The first entry is matched against the port description as it is, the second against the
     * lower-cased description, so ports whose description contains either word are left out of
     * every scan.
     */
    private static String [] filterKeyValue={"蓝牙","bluetooth"};
    /**
     * 搜索设备标志
     */
    public static  boolean isFindSetFlag = false;
    /**
     * ICSP波特率
     */
    public static int portBaut = 230400;
    /**
     * ICSP数据位长度
     */
    public static int portDataBits = 8;
    /**
     * ICSP停止位长度
     */
    public static int portStopBits = SerialPort.ONE_STOP_BIT;
    /**
     * ICSP停止位长度
     */
    public static int portStopBitsTry = 2;
    /**
     * ICSP校验方式
     */
    public static int portParity = SerialPort.NO_PARITY;
    /**
     * ISCP读取数据超时时间
     */
    public static long timeoutset = 1000;
    /**
     * ISP和OFFLINE写入超时时间
     */
    public static long ISP_TIME_OUT_VALUE = 2000;
    /**
     * ISCP输入stream的大小
     */
    public static int inputStreamSize = 4096;
    /**
     * ISCP输出stream的大小
     */
    public static int outputStreamSize  = 4096;
    /**
     * 已经选择的设备端口
     **/
    public static String portName = null;
    /**
     * 设备列表
     **/
    public static List<String> commList = null;
    /**
     * 设备名称列表
     **/
    public static List<String> proNameList = null;
    /**
     * 串口
     */
    private static SerialPort serialPort = null;
    /**
     * 输入流
     */
    public static InputStream in = null;
    /**
     * 输出流
     */
    public static OutputStream out = null;
    /**
     * 读取数据
     */
    public static String VarMess1 = "00";
    /**
     * 读取数据
     */
    public static String VarMess2 = "00";
    /**
     * 读取数据
     */
    public static String VarMess3 = "00";
    /**
     * 读取数据
     */
    public static String VarMess4 = "00";
    /**
     * 读取数据
     */
    public static String VarMess5 = "00";
    /**
     * 读取数据
     */
    public static String VarMess6 = "00";
    /**
     * 是否设置ICSP or 查找ICSP设备
     */
    public static boolean PortSetType = false;
    /*
     * 构造函数
     */
    private DeviceManager() {
    }

    static {
        try {
            // Sets the default port name COM1, which stays in place until SelDevice or getDevice
            // replaces it.
            if (serialTool == null) {
                serialTool = new DeviceManager();
                portName = "COM1";
            } 
        } catch (Exception e) {
            portName = "COM1";
            e.printStackTrace();
        }
    }

    public static DeviceManager getUniqueInstance() {
        if (serialTool == null) {
        	serialTool = new DeviceManager();
        }
        return serialTool;
    }
  //操作系统判断是否为windows
    private static boolean isWindows(){
        return (Platform.getOS().equals(Platform.OS_WIN32));
    }
    
    public static  boolean hasDevice(){
    	// Only checks that a SerialPort object is held; it does not test whether that port is
    	// still open.
    	if(serialPort!=null){
    		return true;
    	}else{
    		return false;
    	}
    }
    
    /**
     * @return 设备列表
     */
    public static List<String> getExistALLPortList(){
        // Returns the list from the last scan without rescanning, so it is null until getDevice or
        // getALLPortList has run.
        return commList;
    }
    
    /**
     * @return 设备名称列表
     */
    public static List<String> getExistALLProList(){
        return proNameList;
    }
    
  /**
  * @return 获得所有可用串口
  */ 
    public static List<String> getALLPortList(){
   
        // Each call runs a full rescan, which closes any open port and probes every listed port
        // before returning.
        getDevice();
        return commList;

    }
    /*
     * @return 获得所有可用串口名称
     */
      public static List<String> getALLProList(){
          return proNameList;

      }
    

    /*
     * 选择一个设备
     */
    public static void SelDevice(String name){
        portName = name;
    }
    /*
     * 获取设备版本
     */
    public static String getDeviceVer(){
    	byte[] buffer = null;
    	// Sends the exit sequence first and waits 16 ms, so a chip left in download mode can
    	// answer the version request.
    	DriverExitUsart();
		try {
			Thread.sleep(16);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			Thread.currentThread().interrupt();
		}
		// Command E4 with zero data length. The two check bytes are complements of each other:
		// 0x4C + 0xB3 = 0xFF, the same relation RunONControl computes as -x-1.
		buffer = new byte[]{ByteConvertor.hexToByte(IFrame.FRAME_HEAD),//帧头
        		ByteConvertor.hexToByte("E4"), //帧命令
                ByteConvertor.hexToByte("00"), //长度
                ByteConvertor.hexToByte("00"), //长度
                //数据
                ByteConvertor.hexToByte("4C"), //校验和
                ByteConvertor.hexToByte("B3"), //校验异或
                ByteConvertor.hexToByte(IFrame.FRAME_TAIL)};//帧尾
    	write(buffer);
    	byte[] received = new byte[13];
    	// The read result is not checked; success is decided only by Frame.isSuccess on the 13
    	// received bytes.
    	read(received);
    	Frame frame = new Frame(received);
		// A successful reply must carry at least six data entries, since indices 0 to 5 are read
		// and joined, giving for example Ver:01-02-03-04-05-06.
		if(frame.isSuccess()){
			VarMess1 = frame.getData().get(0);
			VarMess2 = frame.getData().get(1);
			VarMess3 = frame.getData().get(2);
			VarMess4 = frame.getData().get(3);
			VarMess5 = frame.getData().get(4);
			VarMess6 = frame.getData().get(5);
			return "Ver:"+VarMess1+"-"+VarMess2+"-"+VarMess3+"-"+VarMess4+"-"+VarMess5+"-"+VarMess6;
		}
       return null;
    }
    
    /*
     * 复位设备
     */
    public static boolean DriverSetRst(){
    	byte[] buffer = null;
		// Command F0 with no data; again 0x58 + 0xA7 = 0xFF, so the second check byte is the
		// complement of the first.
		buffer = new byte[]{ByteConvertor.hexToByte(IFrame.FRAME_HEAD),//帧头
        		ByteConvertor.hexToByte("F0"), //帧命令
                ByteConvertor.hexToByte("00"), //长度
                ByteConvertor.hexToByte("00"), //长度
                //数据
                ByteConvertor.hexToByte("58"), //校验和
                ByteConvertor.hexToByte("A7"), //校验异或
                ByteConvertor.hexToByte(IFrame.FRAME_TAIL)};//帧尾
		write(buffer);
		byte[] received = new byte[7];
		read(received);
		Frame frame = new Frame(received);
		if(frame.isSuccess()){
			return true;
		}
    	return false;
    }
    
    /*
     * 芯片工作状态控制
     */
    public static boolean RunONControl(boolean isOpen){
		// The frame holds no data, so its seven bytes are head, command, two length bytes, two
		// check bytes and tail.
		byte[] buffer = new byte[7];
		buffer[0] = ByteConvertor.hexToByte(IFrame.FRAME_HEAD);//帧头
    	if(isOpen){
    		buffer[1] = ByteConvertor.hexToByte(IFrame.POWER_ON_RUN);//帧命令
    	}else{
    		buffer[1] = ByteConvertor.hexToByte(IFrame.POWER_DOWN_RUN);//帧命令
    	}
			
        // Subtraction binds tighter than &, so this is (7 - 7) & 0xFF = 0; both length bytes come
        // out zero for this fixed size.
        buffer[2] = ByteConvertor//长度
                .hexToByte(Integer.toHexString(buffer.length - 7 & 0xFF));
        buffer[3] = ByteConvertor//长度
                .hexToByte(Integer
                        .toHexString((buffer.length - 7 & 0xFF00) / 256));
        //新的和校验方式
        buffer[buffer.length - 3] = ByteConvertor.format(buffer);
        //新的异或校验
        buffer[buffer.length - 2] = (byte) (-buffer[buffer.length - 3] - 1);
        buffer[buffer.length - 1]= ByteConvertor.hexToByte(IFrame.FRAME_TAIL);//帧尾
        // Unlike the other commands, the exchange goes through Frame.sendFrame instead of the
        // write and read methods here.
        IFrame frame = new Frame(buffer);
		Frame received = frame.sendFrame();

        if (received.isSuccess()) {
            return true;
        }
        // On failure the error text comes from the reply frame's handleError and is reported
        // through WriteMessage before returning false.
        WriteMessage.getDefault().writeErrMessage(received.handleError());
        return false;
    }
    
    /*
     * 退出芯片下载模式
     */
    public static boolean DriverExitUsart(){
    	byte[] buffer = null;
		// Six raw bytes without a checksum or tail; no reply is read, so the method returns true
		// whatever the device does.
		buffer = new byte[]{ByteConvertor.hexToByte("AA"),//帧头
				ByteConvertor.hexToByte("55"),//帧头
				ByteConvertor.hexToByte("55"),//帧头
				ByteConvertor.hexToByte("AA"),//帧命令 
	            ByteConvertor.hexToByte("FE"),//帧命令
	            ByteConvertor.hexToByte("01")};//帧命令
		write(buffer);
		return true;
    }
    
    /*
     * 获取设备状态是否处理空闲状态
     */
    public static boolean DriverIsOffline(){
    	byte[] buffer = null;
		// Command E1 with no data; 0x49 + 0xB6 = 0xFF, so the two check bytes follow the same
		// complement rule.
		buffer = new byte[]{ByteConvertor.hexToByte(IFrame.FRAME_HEAD),//帧头
        		ByteConvertor.hexToByte("E1"), //帧命令
                ByteConvertor.hexToByte("00"), //长度
                ByteConvertor.hexToByte("00"), //长度
                //数据
                ByteConvertor.hexToByte("49"), //校验和
                ByteConvertor.hexToByte("B6"), //校验异或
                ByteConvertor.hexToByte(IFrame.FRAME_TAIL)};//帧尾
		write(buffer);
		byte[] received = new byte[8];
		read(received);
		Frame frame = new Frame(received);
		if(frame.isSuccess()){
			// Returns true when the reply succeeds and its first data entry is missing or anything
			// other than "00"; a first entry of "00" or a failed reply gives false.
			if(frame.getData() == null || frame.getData().isEmpty() || !"00".equals(frame.getData().get(0))){
				return true;
			}
		}else{
			return false;
		}
		return false;
    }
    
    /*
     * 获取设备
     */
    public static Device getDevice(){
    	SerialPort serialPortOK = null;
        // Any port left open is closed before scanning; if close throws, the shared references are
        // dropped anyway.
        if(serialPort != null){
            try {
                close();
            }catch (Exception e) {
                in=null;
                out =null;
                serialPort = null;
                }
            }
        // Probes use a 100 ms read timeout, and timeoutset stays at 100 after the scan until
        // setTimeout or setReadTimeout changes it.
        setReadTimeout(100);
        // Cleared so that the first responding port found below becomes the selected one.
        portName = null;
        isFindSetFlag = false;
        proNameList = new ArrayList<String>();
        try {
        		// If findPort fails it returns null, the loop below is skipped and the device is
        		// reported as absent.
        		commList = findPort();
        }
        catch (Exception e) {
        }
        List<String> proNameListFilter = new ArrayList<String>();
        if(proNameListFilter.size()>0){
        	if(commList != null) {
        		if(commList.size() > 0){
        			commList.removeAll(proNameListFilter);
        		}
        	}
        }
        if(commList != null) {
        	if(commList.size() > 0){
        		for(String  pname: commList){
        			// Each candidate is opened, its streams bound, queried for its version and
        			// then closed again, so only one port is open at a time.
        			serialPort = openPort(pname, 100);
        			if(serialPort == null) {continue;}
        			try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
        			in = serialPort.getInputStream();
        			out = serialPort.getOutputStream();
        			// Every port that answers joins proNameList, but only the first answer sets
        			// portName and the kept SerialPort object.
        			if(getDeviceVer()!=null){
        				if(portName == null){
        					portName = pname;
        					serialPortOK = serialPort;
                        }
        				proNameList.add(pname);
        				isFindSetFlag = true;
        				close();
        				continue;
        			}else{
        				close();
            			continue;
        			}
        		}
        	}
        }
        // Points serialPort at the first responder's object and publishes its description; with no
        // responder the description is cleared and isDeviceExist is false.
        if(isFindSetFlag==true && serialPortOK != null){
        	serialPort = serialPortOK;
        	Device.DevicePortName = serialPort.getPortDescription();
            Device.isDeviceExist = true;
            return Device.getUniqueInstance();
        }
        Device.DevicePortName = "";
        Device.isDeviceExist = false;
        return Device.getUniqueInstance();
    }
    
    /*
     * 查找串口列表
     */
    public static final ArrayList<String> findPort() {
        try {
        	// Ports are listed by system name, such as COM3, while filtering uses the descriptive
        	// name.
        	SerialPort portList[] = SerialPort.getCommPorts();
        	List<String> portNameList = new ArrayList<String>();
            for(SerialPort port: portList){
               String portName = port.getSystemPortName();
               String portDes = port.getDescriptivePortName();
               if(	portDes.contains(filterKeyValue[0]) ||
            		portDes.toLowerCase().contains(filterKeyValue[1]) 
            	){
            		continue;
            	}
               portNameList.add(portName);
            }
            // Removes repeated system names, so a port listed twice is probed only once.
            portNameList = portNameList.stream().distinct().collect(Collectors.toList());
            return (ArrayList<String>) portNameList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
  //获取数据读取的超时时间
    public static long getTimeout() {
        return timeoutset;
    }

    //设置设备读取超时时间
	public static void setReadTimeout(long timeset){
		timeoutset = timeset;
	}

    //设置设备超时时间
	public static void setTimeout(long timeset){
		timeoutset = timeset;
	}

    /*
     * @param portName 设备端口名称如COM1
     */
    @SuppressWarnings("resource")
	public static final SerialPort openPort(String portName, int timeout) {
        SerialPort commPort;
        try {
        	// The port is opened with its default settings; getDevice's probe relies on those
        	// defaults before getDeviceVer writes.
        	commPort = SerialPort.getCommPort(portName);
            boolean succ = commPort.openPort(100);
            if(!succ){
            	return null;
            }
            if (commPort instanceof SerialPort) {
                return commPort;
            } else{
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }
    
    /*
     * 根据当前的参数配置ICSP串口
     */
    public static final boolean setparams() {
         try{
        	 // If no port is held the call throws, and the method returns false instead.
        	 serialPort.setComPortParameters(portBaut, portDataBits, portStopBits, portParity);
            return true;}
         catch (Exception e1){
        	 return false;
         }
    }
    
    /*
     * 根据传入的通信参数配置ICSP串口
     */
    public static final boolean setparams(int baudrate,int dataBits,int stopBits,int parity) {
         try{
        	 // Applies the given values directly, without changing the stored portBaut and related
        	 // fields used by open.
        	 serialPort.setComPortParameters(baudrate, dataBits, stopBits, parity);
            return true;}
         catch (Exception e1){
        	 return false;
         }
    }
    
    /**
     * 以自定义波特率打开
     */
    public static final boolean open() {
         try{
        	 SerialPort commPort;
        	 // Uses portName, so SelDevice or a successful getDevice must run first; any failure
        	 // while opening returns false.
        	 commPort = SerialPort.getCommPort(portName);
        	 // Opens with no safety sleep and the configured 4096-byte send and receive queue
        	 // sizes.
        	 boolean succ = commPort.openPort(0,outputStreamSize,inputStreamSize);
        	 if(!succ){
        		 return false;
        	 }
        	 if (commPort instanceof SerialPort) {
     			serialPort = commPort;
     		 }
        	 else{
        		 return false;
        	 }
        	 try{serialPort.setComPortParameters(portBaut, portDataBits, portStopBits, portParity);
        	 // DTR and RTS are raised after the parameters are applied; close lowers them again
        	 // before releasing the port.
        	 serialPort.setDTR();
        	 serialPort.setRTS();
        	 in = serialPort.getInputStream();
        	 out = serialPort.getOutputStream();
        	 // isWorkState is what setDTR and setRTS check, so those methods only act on a port
        	 // opened here.
        	 Device.isWorkState = true;
        	 return true;
        	 }catch(Exception e)
        	 {
        		 Device.isWorkState = false;
        		 return false;
        	 }
         }
         catch(Exception e)
         {
        	 Device.isWorkState = false;
        	 return false;
         }
    }
    
    //关闭串口
    public static final boolean close() {
        // Each resource is released in its own try block, so a failure on one stream still lets
        // the port close; the method always returns true.
        try {
            if(in!=null){
            	in.close();
            	in=null;
            }
        } catch (IOException e1) {
        	in=null;}
        try {
            if (out != null) {
                out.close();
                out =null;
                }
            } catch (IOException e1) {
            	out=null;}
        Device.isWorkState = false;
        try {
        	if(serialPort != null){
                serialPort.clearDTR();
                serialPort.clearRTS();
        		serialPort.closePort();
        		serialPort = null;
        	}
        }
        catch (Exception e1) {
        	serialPort = null;
        	}
        return true;
    }

    //写数据
    public static void write(int b) {
        write(new byte[] {(byte) b});
    }
    //写数据
    public static void write(byte[] buffer) {
        try {
        	out.write(buffer);
        	out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //写数据
    public static void write(byte[] buffer, int offset, int length) {
        // length is used as an end index, not a count: offset 2 and length 5 copy buffer[2] to
        // buffer[4], three bytes.
        byte[] writeBytes = new byte[length - offset];
        for (int i = offset; i < length; ++i) {
            writeBytes[i - offset] = buffer[i];
        }
        try {
        	out.write(writeBytes);
        	out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    //读取数据
    public static int read() {
        byte[] buffer = new byte[] {-1};
        read(buffer);
        // The byte is returned signed, so a received 0xFF gives -1, the same value left in the
        // buffer when nothing arrives.
        return buffer[0];
    }
    //读数据
    public static int read(byte[] buffer) {
        return read(buffer, 0, buffer.length);
    }
    //读数据
    public static int read(byte[] buffer, int offset, int length) {
    	// As in write, length is an end index: read(buffer) passes 0 and buffer.length, so the
    	// whole array must be filled.
    	int remaining = length - offset;
    	int offsetstart = offset;
    	if (serialPort == null) {
            return -1;
        }
        long starttime = System.currentTimeMillis();
        byte[] bytes = null;
        try {
            while (remaining > 0) {
                int bufferLength = 0;
                // Polls available() without sleeping, taking either everything waiting or just the
                // bytes still needed.
                if ((bufferLength = in.available()) != 0) {
                    if (remaining > bufferLength) {
                        bytes = new byte[bufferLength];
                        int bytesRead = in.read(bytes);
                        if (bytesRead == -1) {
                            in.close();
                            return -1;
                        } else {
                            for (int b = 0; b < bufferLength; b++) {
                                buffer[b + offsetstart] = bytes[b];
                            }
                        }
                        offsetstart += bufferLength;
                        remaining -= bufferLength;
                    } else {
                        bytes = new byte[remaining];
                        int bytesRead = in.read(bytes);
                        if (bytesRead == -1) {
                            in.close();
                            return -1;
                        } else {
                            for (int b = 0; b < remaining; b++) {
                                buffer[b + offsetstart] = bytes[b];
                            }
                        }
                        remaining = 0;
                    }

                } else {
                    long watchtime = System.currentTimeMillis();
                    // The timeout counts from the start of the call, not from the last byte
                    // received; on expiry the input stream is closed and -1 returned.
                    if (watchtime > starttime + timeoutset) {
                        in.close();
                        return -1;
                    }
                }

            }
        } catch (Exception e) {
        }
        // Exceptions inside the loop are swallowed and end up here: any unfilled byte gives -1, a
        // full buffer gives 1.
        if (remaining > 0) { return -1; }

        return 1;
    }
    //清除读缓冲区
    public static void cleanreadbuf() {
        byte[] bytes = null;
        int bufferLength = 0;
        try {
            // Drains whatever is waiting right now; bytes arriving after available() reports zero
            // are left in place.
            while ((bufferLength = in.available()) != 0) {

                bytes = new byte[bufferLength];
                int bytesRead = in.read(bytes);
                if (bytesRead == -1) {
                    return;

                }
            }
        } catch (IOException e) {
        }
    }
    //清除写缓冲区
    public static void cleanwritebuf() {
        try {
        	out.flush();

        } catch (IOException e) {
        }
    }
    //串口DTR
    public static void setDTR(boolean istrue) {
    	try{
    		// Changes the line only when a port is held and open has marked it working; otherwise
    		// the call does nothing.
    		if(serialPort != null && Device.isWorkState == true){
    			if(istrue){
            		serialPort.setDTR();
            	}else{
            		serialPort.clearDTR();
            	}
        	}     		
    	}catch (Exception e) {}
        
    }
    //串口RTS
    public static void setRTS(boolean istrue) {
    	try{
    		// Same guard as setDTR: the RTS line is only touched on a port opened through open.
    		if(serialPort != null && Device.isWorkState == true){
    			if(istrue){
            		serialPort.setRTS();
            	}else{
            		serialPort.clearRTS();
            	}
        	}
    	}catch (Exception e) {}
    	 
    }
}
