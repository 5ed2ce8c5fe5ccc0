package com.cylano.extension.util;

import java.util.HashMap;
import java.util.Map;

public class VersionManager {

	private static Map<String, String> VerManager = null;

	public VersionManager() {
	}

	public static Map<String, String> getVerManager() {
		if (VerManager == null) {
			VerManager = new HashMap<String, String>();
			VerManager.put("B0V1", "R5");
			VerManager.put("B0V2", "R5");
			VerManager.put("B1V1", "R1");
			VerManager.put("B1V2", "R15");
			VerManager.put("B2V1", "R5");
			VerManager.put("B2V2", "R1");
		}
		return VerManager;

	}

}
