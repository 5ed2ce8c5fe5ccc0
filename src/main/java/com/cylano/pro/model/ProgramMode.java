/*
 * Two programming modes, JTAG and ICSP, with no attached behavior.
 */
package com.cylano.pro.model;

/**
 * 烧录模式
 */
public enum ProgramMode {
	JTAG, ICSP
}
