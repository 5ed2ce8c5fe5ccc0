/*
 * On its first call, getVerManager builds and caches a static map from keys such as "B1V2" to
 * minimum firmware strings such as "R15". ResetDriver parses these minimums as hex after removing
 * the R.
 */
package com.cylano.extension.util;

import java.util.HashMap;
import java.util.Map;

public class VersionManager {

	private static Map<String, String> verManager = null;

	public VersionManager() {
	}

	public static Map<String, String> getVerManager() {
		if (verManager == null) {
			verManager = new HashMap<String, String>();
			verManager.put("B0V1", "R5");
			verManager.put("B0V2", "R5");
			verManager.put("B1V1", "R1");
			verManager.put("B1V2", "R15");
			verManager.put("B2V1", "R5");
			verManager.put("B2V2", "R1");
		}
		return verManager;

	}

}
