/*
 * Static helpers for the plugin: config and user file paths under the workspace or the install
 * location, file lookup inside an OSGi bundle, small boolean and string conversions, Intel HEX
 * reading and writing, and SWT shell lookup. The HEX helpers compose: parseHexFile yields record
 * bytes by absolute address, splitAddressMap cuts them into 4-byte words keyed by address,
 * combineAddressMap regroups contiguous words into blocks of up to 16 bytes, and writeHexFile
 * emits such a map as a file. No state is kept between calls.
 */
package com.cylano.extension.util;

import com.cylano.extension.communicate.WriteMessage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

@SuppressWarnings("restriction")
public class CustomUtil {
	/**
	 * 获取设备配置文件
	 * 
	 * @return
	 */
	public static String getConfigFilePath() {
		// The path is built by plain string concatenation, so it uses forward slashes under
		// whichever base getPlatformPath picks.
		return CustomUtil.getPlatformPath() + "/config/default.copro";
	}

	/**
	 * 获取用户文件夹路径
	 * 
	 * @return
	 */
	public static String getUserFolderPath() {
		return CustomUtil.getPlatformPath() + "/user";
	}

	/**
	 * 获取用户文件路径
	 * 
	 * @return
	 */
	public static String getUserFilePath(String userName) {
		return CustomUtil.getPlatformPath() + "/user/" + userName + ".xml";
	}

	/**
	 * 获取平台路径
	 * 
	 * @return 路径
	 */
	public static String getPlatformPath() {
		// Platform.inDevelopmentMode and inDebugMode reflect the -dev and -debug launch options.
		// Either one makes the base the workspace root; otherwise the installation directory is
		// used.
		String workplacePath;
		boolean inDeveloperMode = Platform.inDevelopmentMode();
		boolean inDebugMode = Platform.inDebugMode();
		/**若为开发模式，默认为工作区路径，否则是安装目录*/
		if (inDebugMode || inDeveloperMode) {
			workplacePath = CustomUtil.getPlatformDefaultPath();
		} else {
			workplacePath = CustomUtil.getPlatformInstallPath();
		}
		return workplacePath;
	}

	/**
	 * 获取平台路径
	 * 
	 * @return 路径
	 */
	public static String getPlatformInstallPath() {
		// On Windows the install URL path looks like /C:/app/, which checkPathByOs turns into
		// C:/app.
		String workspacePath = Platform.getInstallLocation().getURL().getPath();
		workspacePath = CustomUtil.checkPathByOs(workspacePath);
		return workspacePath;
	}

	/**
	 * 获取平台路径
	 * 
	 * @return 路径
	 */
	public static String getPlatformDefaultPath() {
		// toOSString uses backslashes on Windows, and checkPathByOs below converts them to forward
		// slashes.
		String workspacePath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
		workspacePath = CustomUtil.checkPathByOs(workspacePath);
		return workspacePath;
	}

	/**
	 * 检查系统为WINDOWS还是LINUX
	 * 
	 * @param path
	 * @return
	 */
	public static String checkPathByOs(String path) {
		// 源路径处理
		path = path.replaceAll("//", "/");
		// Only Windows paths are normalised further. Other systems keep everything except the
		// collapsed double slashes.
		if (System.getProperty("os.name").startsWith("Window")) {
			// In regex form this pattern matches one literal backslash, so every backslash becomes
			// a forward slash.
			path = path.replaceAll("\\\\", "/");
			// Drops the slash that URL paths put before the drive letter, turning /C:/x into C:/x.
			if (path.startsWith("/")) {
				path = path.substring(1, path.length());
			}
			if (path.startsWith("\\")) {
				path = path.substring(2, path.length());
			}
			// One trailing slash is removed so callers can append "/config" or "/user" without
			// doubling it.
			if (path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			if (path.endsWith("\\")) {
				path = path.substring(0, path.length() - 2);
			}
		}
		return path;
	}

	/**
	 * 获取文件路径
	 * 
	 * @param entry
	 *            文件
	 * @param bundle
	 *            包
	 * @return 路径
	 */
	public static String getFilePathFromPlugin(String entry, Bundle bundle) {
		/**定义url*/
		URL url = null;
		/**定义bath*/
		IPath path = null;
		/** 从bundle根路径递归查找文件，取第一个匹配项 **/
		String result = "";
		// Searches the bundle recursively from its root for entries matching the name or pattern
		// and takes only the first match. A null enumeration means no match and gives "".
		Enumeration<URL> enu = bundle.findEntries("/", entry, true);
		if (enu == null) {
			result = "";
		} else {
			if (enu.hasMoreElements()) {
				url = enu.nextElement();
			}
			try {
				// FileLocator.toFileURL turns the bundle-internal URL into a file: URL on disk.
				// Any exception from this lookup makes the method return "" instead of throwing.
				String pluginPath = FileLocator.toFileURL(url).getPath();
				path = new Path(pluginPath);
				result = path.makeAbsolute().toOSString();
			} catch (Exception e) {
				return "";
			}
		}
		return result;
	}

	// -----------------------------------------------------------
	/**
	 * 判断字符串是否合理，非空
	 * 
	 * @param value
	 *            字符串
	 * @return 结果
	 */
	// -----------------------------------------------------------
	public static boolean isStringValidate(String value) {
		// True only for a non-null string with at least one character; whitespace-only strings
		// count as valid.
		if (value != null && value.length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	// -----------------------------------------------------------
	/**
	 * 布尔值转化为数字
	 * 
	 * @param value
	 *            布尔值
	 * @return 结果
	 */
	// -----------------------------------------------------------
	public static int convertBooleanToInt(boolean value) {
		return value ? 1 : 0;
	}

	// -----------------------------------------------------------
	/**
	 * 布尔值转化为"1"或"0"
	 * 
	 * @param value
	 *            布尔值
	 * @return 结果
	 */
	// -----------------------------------------------------------
	public static String convertBooleanToIntValue(boolean value) {
		return value ? "1" : "0";
	}

	// -----------------------------------------------------------
	/**
	 * 转化为布尔值
	 * 
	 * @param value
	 *            字符
	 * @return 结果
	 */
	// -----------------------------------------------------------
	public static boolean convertCharToBooleanValue(char value) {
		// Only '0' maps to false; any other character, including ' ' or 'x', maps to true.
		return value == '0' ? false : true;
	}

	// -----------------------------------------------------------
	/**
	 * 转化字符到数字
	 * 
	 * @param value
	 *            字符
	 * @return 结果
	 */
	// -----------------------------------------------------------
	public static int convertCharToIntegerValue(char value) {
		// Only '0' maps to 0; every other character maps to 1.
		return value == '0' ? 0 : 1;
	}

	// -----------------------------------------------------------
	/**
	 * 从末尾倒数索引处替换字符串
	 * 
	 * @param content
	 *            源字符串
	 * @param newValue
	 *            新字符串
	 * @param reverseIndex
	 *            替换索引
	 * @return 结果
	 */
	// -----------------------------------------------------------
	public static String replaceStringValue(String content, String newValue, int reverseIndex) {
		// reverseIndex counts back from the last character, which is index 0. newValue overwrites
		// as many characters as it has, moving forward from there. For example, ("abcdef", "XY",
		// 2) starts at index 3 and gives "abcXYf". If newValue runs past the end,
		// StringIndexOutOfBoundsException is thrown.
		int number=content.length()-1;
		int startIndex = number-reverseIndex;
		int newValueSize=newValue.length();
		return content.substring(0, startIndex) + newValue + content.substring(startIndex+newValueSize);
	}
	
	// -----------------------------------------------------------
	/**
	 * 解析HEX文件，按完整地址存储每条数据记录
	 *
	 */
	// -----------------------------------------------------------
	public static Map<Long, byte[]> parseHexFile(String hexFilePath) {
		// currentAddress holds the base set by the most recent type 2 or type 4 record and applies
		// to every data record after it. It starts at 0.
		Map<Long, byte[]> dataMap=new HashMap<Long, byte[]>();
		long currentAddress = 0;
		
        try (BufferedReader br = new BufferedReader(new FileReader(hexFilePath))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Lines without a leading colon, such as blank lines, are skipped. A malformed hex
                // field throws NumberFormatException out of the method.
                if (line.startsWith(":")) {
                	String hexLine = line.substring(1); // 去除冒号
                	int byteCount = Integer.parseInt(hexLine.substring(0, 2), 16); // 字节数
                	int address = Integer.parseInt(hexLine.substring(2, 6), 16); // 地址
                	int recordType = Integer.parseInt(hexLine.substring(6, 8), 16); // 记录类型
                    // Only the data bytes are taken; the two checksum digits after them are not
                    // read.
                    String data = hexLine.substring(8, 8 + byteCount * 2); // 数据部分
                    byte[] bytes = new byte[byteCount]; // 将字符串转换为字节数组
                    for (int i = 0; i < byteCount; i++) {
                        int b = Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
                        bytes[i] = (byte) b;
                    }
                    switch (recordType) {
                        case 4: // 扩展线性地址记录
                            // For example, data "0800" sets the base to 0x08000000.
                            currentAddress = Long.parseLong(data, 16) << 16; // 左移16位
                            break;
                        case 2: // 扩展段地址记录
                            // For example, data "1000" sets the base to 0x10000.
                            currentAddress = Long.parseLong(data, 16) << 4; // 左移4位
                            break;
                        case 0: // 数据记录
                            // For example, a record at offset 0x0100 under base 0x08000000 is
                            // stored at key 0x08000100. A second record at the same full address
                            // replaces the first.
                            long fullAddress = currentAddress + address; // 计算完整的数据地址
                            dataMap.put(fullAddress, bytes);
                            break;
                        case 8:
                        case 5:
                        case 1:
                            break; // 结束记录或开始地址记录，可以跳过不处理
                        default:
                        	// The unknown record is reported and parsing continues with the next
                        	// line.
                        	WriteMessage.getDefault().writeErrMessage("Unsupported record type: " + recordType);
                            break;
                    }
                }
            }
			
        } catch (IOException e) {
            // On a read error the map is still returned, holding whatever records were parsed
            // before the failure.
            e.printStackTrace();
            WriteMessage.getDefault().writeErrMessage("Could not read the hex file: " + e.getMessage());
        }
		
		return dataMap;
	}
	
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Formatter adds 256 to a negative Byte for %X, so -1 becomes "FF". The output is
            // uppercase with no separators.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
    
    public static String padToMultipleOfEight(String value) {
        int length = value.length();
        // Pads with 'F' up to the next multiple of eight characters, so "ABCDEF" becomes
        // "ABCDEFFF". A length already divisible by eight, including zero, is returned unchanged.
        int padding = 8 - (length % 8);
        if (padding == 8) {
            return value;
        }
        StringBuilder paddedValue = new StringBuilder(value);
        for (int i = 0; i < padding; i++) {
            paddedValue.append('F');
        }
        return paddedValue.toString();
    }
    
	/**
	 * 将每4个字节换一个地址存储
	 * @param dataMap
	 */
	public static Map<Long, String> splitAddressMap(Map<Long, byte[]> dataMap) {
		Map<Long, String> newMap=new HashMap<Long, String>();
		for(Map.Entry<Long, byte[]> entry : dataMap.entrySet()) {
			long key=entry.getKey();
			// Each record becomes 8-character words at key, key+4, and so on. For example, 6 bytes
			// 00 11 22 33 44 55 at 0x100 give 0x100 → "00112233" and 0x104 → "4455FFFF". A word
			// landing on a key already filled by another record overwrites it.
			String value=CustomUtil.padToMultipleOfEight(CustomUtil.bytesToHex(entry.getValue()));
			int size=(value.length())/8;
			for(int i=0;i<size;i++) {
				long splitAddress=key+i*4;
				String splitValue=value.substring(i*8, (i+1)*8);
				newMap.put(splitAddress, splitValue);
			}
		}
		return newMap;
	}

	
	
	/**
	 * 合并地址
	 * @param splitDataMap
	 * @return
	 */
	public static Map<Long, byte[]> combineAddressMap(Map<Long, String> splitDataMap) {
		// The TreeMap puts keys in ascending address order, which the contiguity check below
		// depends on.
		Map<Long, String> sortedDataMap = new TreeMap<>(splitDataMap);
		
		Map<Long, byte[]> combineMap=new HashMap<Long, byte[]>();
		int checkSize=0;
		long startAddress=-1;
		String buffer="";
		for(Map.Entry<Long, String> entry : sortedDataMap.entrySet()) {
			// checkSize words have been buffered since startAddress, so the next contiguous key is
			// startAddress + checkSize*4. Any gap flushes the partial block at its own start
			// address. For example, words at 0x100 and 0x108 produce two 4-byte blocks.
			if(startAddress!=-1 && entry.getKey()!=startAddress+checkSize*4) {
				try {
					combineMap.put(startAddress, Hex.decodeHex(buffer.toCharArray()));
					checkSize=0;
					buffer="";
				} catch (DecoderException e) {
					e.printStackTrace();
				} 
			}
			
			if(checkSize==0) {
				startAddress=entry.getKey();
			}
			
			buffer+=entry.getValue();
			
			// The fourth word completes a 16-byte block, which is stored, and the state resets.
			// Words at 0x100..0x10C therefore become one block at 0x100, and 0x110 starts a new
			// one.
			if(checkSize==3) {
				try {
					combineMap.put(startAddress, Hex.decodeHex(buffer.toCharArray()));
				} catch (DecoderException e) {
					e.printStackTrace();
				}
				checkSize=0;
				buffer="";
				startAddress=-1;
			}else {
				checkSize++;
			}
		}
		// Flushes the last partial block, if any, after the loop.
		if(startAddress!=-1) {
			try {
				combineMap.put(startAddress, Hex.decodeHex(buffer.toCharArray()));
			} catch (DecoderException e) {
				e.printStackTrace();
			}
		}
		return combineMap;
	}
	
	
	
	/**
	 * 创建hex
	 * @param hexFilePath
	 * @param dataMap
	 */
    public static void writeHexFile(String hexFilePath, Map<Long, byte[]> dataMap) throws IOException {
    	// Sorting by address means records come out in ascending order, and equal high halves end
    	// up next to each other.
    	Map<Long, byte[]> sortedDataMap = new TreeMap<>(dataMap);
    	List<String> dataList=new ArrayList<String>();
    	
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(hexFilePath))) {
            for(Map.Entry<Long, byte[]> entry : sortedDataMap.entrySet()) {
                long address = entry.getKey();
                byte[] data = entry.getValue();
                
                // 写入扩展线性地址记录
                int highAddress = (int) (address >> 16);
                // The checksum is the two's complement of the byte sum. For 0x0800 the bytes 02 00
                // 00 04 08 00 sum to 0x0E, so the line is ":020000040800f2". This checksum is
                // written in lowercase, while data records use uppercase.
                String highAddressString=String.format("%04X", highAddress);
                String checkString="02000004"+highAddressString;
                int checksum = 0;
                for (int i = 0; i < checkString.length(); i += 2) {
                    checksum += Integer.parseInt(checkString.substring(i, i + 2), 16);
                }
                checksum = (0x100 - (checksum & 0xFF)) & 0xFF;
                highAddressString=":02000004"+highAddressString + String.format("%02x", checksum);
                // dataList keeps each extended address line from being written more than once.
                if(!dataList.contains(highAddressString)) {
                	dataList.add(highAddressString);
                    writer.write(highAddressString);
                    writer.newLine();
                }
                

                // 写入数据记录
                for (int i = 0; i < data.length; i += 32) {
                    int length = Math.min(32, data.length - i);
                    StringBuilder sb = new StringBuilder(":");
                    sb.append(String.format("%02X", length));
                    sb.append(String.format("%04X", (address + i) & 0xFFFF));
                    sb.append("00");
                    // Only the low 8 bits of the sum matter, so adding the whole shifted address
                    // still gives the right checksum. Record type 00 adds nothing. For example,
                    // bytes 01 02 at 0x0010 sum to 0x15 and give ":020010000102EB".
                    int sum = length + (int) ((address + i) & 0xFF) + (int) ((address + i) >> 8);
                    for (int j = 0; j < length; j++) {
                        byte b = data[i + j];
                        sb.append(String.format("%02X", b & 0xFF));
                        sum += (b & 0xFF);
                    }
                    sum = (0x100 - (sum & 0xFF)) & 0xFF;
                    sb.append(String.format("%02X", sum));
                    writer.write(sb.toString());
                    writer.newLine();
                }

            }

            // 写入结束记录
            writer.write(":00000001FF");
        }
    }
	

	
	public static String[] getEnumNames(Class<? extends Enum<?>> e) {
		Enum<?>[] items = e.getEnumConstants();
		if (items == null)
			return new String[0];
		String[] result = new String[items.length];
		// Names come out in declaration order. A class that is not an enum makes getEnumConstants
		// return null, which gives an empty array.
		for (int i = 0; i < items.length; i++)
			result[i] = items[i].name();
		return result;
	}
	
    public static <E extends Enum<E>> String[] getAllLiterals(Class<E> enumType, Function<E, String> functionCode) {
        
        E[] enumConstants = enumType.getEnumConstants();
        String[] literalCodes = new String[enumConstants.length];
        for (int i = 0; i < enumConstants.length; i++) {
            // 获取枚举字面量
            literalCodes[i] = functionCode.apply(enumConstants[i]);
        }
		return literalCodes;
    }
	

	/**
	 * 计算校验和
	 * @param sendData
	 * @return
	 */
	public static String getChecksums(String sendData) {
		int checksum = 0;
		for (int i = 0; i < sendData.length(); i += 2) {
			// Reads the string as consecutive two-digit hex pairs; an odd length throws
			// StringIndexOutOfBoundsException.
			checksum += Integer.parseInt(sendData.substring(i, i + 2), 16);
		}
		// Two's complement of the low byte, returned as lowercase hex. For example, "0200000408
		// 00" without the space sums to 0x0E and gives "f2". A zero sum gives 0x100, which the
		// mask turns into "00".
		checksum=0x100-(checksum & 0xFF);
		return String.format("%02x", checksum&0xFF);
	}

	
	/**
	 * 获取活动的shell
	 * @return
	 */
	public static Shell getActiveShellSafely() {
	    // SWT allows getShells and getActiveShell only on the UI thread. Called from another
	    // thread they throw SWTException.
	    Display display = PlatformUI.getWorkbench().getDisplay();
	    Shell[] allShells = display.getShells();
	    if (allShells.length > 0) {
	        Shell activeShell = display.getActiveShell();
	        if (activeShell != null) {
	            return activeShell;
	        } else {
	            for (Shell shell : allShells) {
	                // With no active shell, the first visible shell is returned. If no shell is
	                // open or none is visible, the method returns null.
	                if (shell.isVisible()) {
	                    return shell;
	                }
	            }
	        }
	    }
	    return null;
	}
	
	/**
	 * 获取单次发送长度
	 * 
	 * @return 8到128字节的单次发送长度选项
	 */
	public static String[] getSingleWriteSizeItems() {
		List<String> itemArray = new ArrayList<String>();
		// Yields 16 entries, "8bytes" through "128bytes" in steps of 8.
		for(int i=1;i<17;i++) {
			itemArray.add(8*i+"bytes");
		}
		return itemArray.toArray(new String[itemArray.size()]);	
	}


}
