/*
 * Defines four output levels, from NORMAL up to ERROR, and nothing else.
 */
package com.cylano.extension.util;

public class LogUtil {
	public enum OutputLevel {
		NORMAL, DEBUG, WARNING, ERROR
	}

}
