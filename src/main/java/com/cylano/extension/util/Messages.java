/*
 * Holds localized message strings for the extension through Eclipse NLS. The static initializer
 * calls NLS.initializeMessages, which fills each public static String field from the bundle entry
 * of the same name. Callers such as ResetDriver read fields like RestDriver_1 directly. Adding a
 * message means adding both a field here and a matching key in the bundle, because fields are
 * bound by exact name.
 */
package com.cylano.extension.util;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * This base name is resolved as a properties bundle, so messages.properties must sit in this
	 * package.
	 */
	private static final String BUNDLE_NAME = "com.cylano.extension.util.messages"; //$NON-NLS-1$

	public static String LinkProjectScriptFile_0;
	public static String LinkProjectScriptFile_1;
	public static String LinkProjectScriptFile_2;

	public static String LinkProjectScriptFile_3;
	public static String LinkProjectScriptFile_4;
	public static String LinkProjectScriptFile_5;

	public static String PowerOffHandler_0;
	public static String PowerOffHandler_1;
	public static String PowerOffHandler_2;

	public static String PowerOnHandler_0;
	public static String PowerOnHandler_1;
	public static String PowerOnHandler_2;

	public static String ReadDeviceHandler_0;
	public static String ReadDeviceHandler_1;
	public static String ReadDeviceHandler_2;

	/**
	 * Only exact name matches with bundle keys matter, so gaps in the numbering need no filler
	 * fields.
	 */
	public static String ResetDeviceHandler_3;
	public static String ResetDeviceHandler_4;
	public static String ResetDeviceHandler_5;

	public static String RestDriver_0;
	public static String RestDriver_1;
	public static String RestDriver_10;
	public static String RestDriver_11;
	public static String RestDriver_17;
	public static String RestDriver_18;
	public static String RestDriver_19;
	public static String RestDriver_20;
	public static String RestDriver_21;
	public static String RestDriver_24;
	public static String RestDriver_25;
	public static String RestDriver_28;
	public static String RestDriver_29;
	public static String RestDriver_3;
	public static String RestDriver_30;
	public static String RestDriver_5;
	public static String RestDriver_8;
	public static String RestDriver_9;

	public static String UploadHexFileHandler_0;
	public static String UploadHexFileHandler_1;
	public static String UploadHexFileHandler_2;

	public static String UploadHexFileHandler_3;
	public static String UploadHexFileHandler_4;
	public static String UploadHexFileHandler_5;

	public static String UploadHexFileHandler_7;
	public static String UploadHexFileHandler_8;
	public static String UploadHexFileHandler_9;

	public static String ShowCurrentProjectBuildConfig_1;
	public static String ShowCurrentProjectBuildConfig_2;
	public static String BYTE_CONVERTOR_ERROR1;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor keeps the class a holder for static fields only.
	 */
	private Messages() {
	}
}
