/*
 * The static block loads the bundle com.cylano.extension.dialog.messages through NLS and fills
 * each public static String field from the entry whose key matches the field's name.
 */
package com.cylano.extension.dialog;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.cylano.extension.dialog.messages"; //$NON-NLS-1$
	public static String OK;
	public static String CANCEL;
	public static String INFORMATION;
	public static String DEBUG;
	public static String WARNING;
	public static String ERROR;
	
	public static String PORT_SELECT_DIALOG_0;
	
	public static String PLEASE_WAIT_FOR_COMPLETION;
	public static String PROGRESS_BAR;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
