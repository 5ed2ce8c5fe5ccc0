/*
 * Checks the defaults that the registered initializer gives the print and filter preferences. It
 * also checks that a config path set through PreferenceUtil survives a save and is stored in the
 * instance-scope node of com.cylano.extension.
 */
package com.cylano.extension.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylano.extension.constant.PreferenceConstants;

import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.junit.jupiter.api.Test;

/**
 * The preference initializer registered in plugin.xml and the config path.
 */
public class PreferenceUtilTest {

	@Test
	public void defaultsComeFromTheInitializer() {
		ScopedPreferenceStore store = PreferenceUtil.getPreferenceStore();
		// Only the register and watch filters default to on; download filtering and both print
		// options default to off.
		assertFalse(store.getDefaultBoolean(PreferenceConstants.PREFERENCES_FILTER_DOWNLOAD_BOOLEAN));
		assertTrue(store.getDefaultBoolean(PreferenceConstants.PREFERENCES_FILTER_DEBUG_REGISTER_BOOLEAN));
		assertTrue(store.getDefaultBoolean(PreferenceConstants.PREFERENCES_FILTER_DEBUG_WATCH_BOOLEAN));
		assertFalse(store.getDefaultBoolean(PreferenceConstants.PREFERENCES_PRINT_COMMAND_BOOLEAN));
		assertFalse(store.getDefaultBoolean(PreferenceConstants.PREFERENCES_PRINT_RESPONSE_BOOLEAN));
	}

	@Test
	public void configPathSurvivesASave() throws Exception {
		PreferenceUtil.setConfigPathValue("/opt/chipon/config");
		PreferenceUtil.getPreferenceStore().save();
		assertEquals("/opt/chipon/config", PreferenceUtil.getConfigPathValue());
		// Reading the node directly shows that the value reached instance scope, not only the
		// store.
		assertEquals("/opt/chipon/config", org.eclipse.core.runtime.preferences.InstanceScope.INSTANCE
				.getNode("com.cylano.extension").get(PreferenceConstants.PREFERENCES_CONFIG_PATH_STRING, null));
	}
}
