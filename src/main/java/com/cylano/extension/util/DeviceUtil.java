/*
 * Checks that a device answers: it opens the device through DeviceManager, and if that open fails
 * it closes and opens once more before asking for the device version. A non-null version means
 * success. A null version or any exception returns false and writes an error message.
 */
package com.cylano.extension.util;

import com.cylano.extension.communicate.DeviceManager;
import com.cylano.extension.communicate.WriteMessage;

/**
 * <p>
 * <b>DeviceUtil</b>用于设备通用方法类
 * </p>
 *
 */
public class DeviceUtil {
	/**
	 * 校验设备版本
	 * 
	 * @return 结果
	 */
	public static boolean checkDevice() {
		// The read timeout is set before probing and stays in effect after this method returns.
		DeviceManager.setReadTimeout(100L);
		boolean result = true;
		try {
			// 尝试打开设备
			if (!DeviceManager.open()) {
				// The result of the second open is not checked; the version query that follows
				// decides the outcome.
				DeviceManager.close();
				DeviceManager.open();
			}
			// 获取设备版本
			if (DeviceManager.getDeviceVer() != null) {
				result = true;
			} else {
				result = false;
				WriteMessage.getDefault().writeErrMessage(com.cylano.extension.communicate.Messages.ICSPOperationFactory_266);
			}
		} catch (Exception e) {
			result = false;
			WriteMessage.getDefault().writeErrMessage(com.cylano.extension.communicate.Messages.ICSPOperationFactory_267);
		}
		return result;
	}

}
