/*
 * Final string keys for preference entries. The class holds only constants and no state, so
 * callers must use these exact strings when they store or read a preference.
 */
package com.cylano.extension.constant;

public class PreferenceConstants {
	public static final String PREFERENCES_FILTER_DOWNLOAD_BOOLEAN = "preferences.filter.download.boolean";

	public static final String PREFERENCES_FILTER_DEBUG_REGISTER_BOOLEAN = "preferences.filter.debug.register.boolean";
	
	public static final String PREFERENCES_FILTER_DEBUG_WATCH_BOOLEAN = "preferences.filter.debug.watch.boolean";
	
	/**
	 * This is the only key here ending in ".string"; every other key ends in ".boolean".
	 */
	public static final String PREFERENCES_CONFIG_PATH_STRING = "preferences.config.path.string";
	
	public static final String PREFERENCES_PRINT_COMMAND_BOOLEAN = "preferences.print.command.boolean";

	public static final String PREFERENCES_PRINT_RESPONSE_BOOLEAN = "preferences.print.response.boolean";
}
