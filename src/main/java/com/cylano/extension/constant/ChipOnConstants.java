/*
 * Two public static identifier strings for the administrator and the super user; they are not
 * final, so any code can reassign them at runtime.
 */
package com.cylano.extension.constant;

public class ChipOnConstants {
	public static String ADMIN_ID = "f135363d-1e62-4e81-b8fa-25d9e24eb7cb";//管理员id
	public static String SUPER_ID = "8e81f2e4-ae25-42d9-b33e-4718a38d342f";//超级用户id
}
