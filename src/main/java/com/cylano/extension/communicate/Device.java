package com.cylano.extension.communicate;

/**
 * 设备类
 */
public class Device {
    private Device(){
    }
    /**
     * Device实例
     */
    private static Device device = null;
    /**
     * 设备是否存在
     */
    public static boolean isDeviceExist = false;
    /**
     * 设备串口名称描述如（Silicon Labs CP210x USB to UART Bridge Bridge (COM3)）
     */
    public static String DevicePortName = "";
    /**
     * 设备USB名称描述如（Silicon Labs CP2102N USB to UART Bridge Controller）
     */
    public static String DeviceUSBName = "";
    /**
     * 设备工作状态
     */
    public static boolean isWorkState = false;

    static {
        // The static block creates the instance when the class loads, so getUniqueInstance's null
        // check never fires.
        if (device == null) {
            device = new Device();
        }

    }

    /**
     * 单例方法
     */
    public static Device getUniqueInstance() {
        if (device == null)
            device = new Device();
        return device;
    }

    /**
     * Delegates to DeviceManager.close(), releasing the serial port and both streams.
     */
    public static void close() {
        DeviceManager.getUniqueInstance();
        DeviceManager.close();
    }

}
