package com.cylano.extension.util;

import com.cylano.extension.Activator;

import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class PreferenceUtil {
	public static ScopedPreferenceStore getPreferenceStore() {
		return (ScopedPreferenceStore) Activator.getDefault().getPreferenceStore();
	}

	public static void setConfigPathValue(String value) {
		getPreferenceStore().setValue("preferences.config.path.string", value);
	}

	public static String getConfigPathValue() {
		return getPreferenceStore().getString("preferences.config.path.string");
	}

}
