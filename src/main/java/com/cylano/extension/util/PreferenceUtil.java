/*
 * Reads and writes the config path string in the plugin's preference store, which comes from the
 * Activator singleton and is cast to ScopedPreferenceStore.
 */
package com.cylano.extension.util;

import com.cylano.extension.Activator;
import com.cylano.extension.constant.PreferenceConstants;

import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class PreferenceUtil {
	public static ScopedPreferenceStore getPreferenceStore() {
		return (ScopedPreferenceStore) Activator.getDefault().getPreferenceStore();
	}

	public static void setConfigPathValue(String value) {
		getPreferenceStore().setValue(PreferenceConstants.PREFERENCES_CONFIG_PATH_STRING, value);
	}

	public static String getConfigPathValue() {
		return getPreferenceStore().getString(PreferenceConstants.PREFERENCES_CONFIG_PATH_STRING);
	}

}
