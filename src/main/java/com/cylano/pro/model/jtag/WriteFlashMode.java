/*
 * Two Flash write modes, BASE and FAST, with no attached data.
 */
package com.cylano.pro.model.jtag;

/**
 * JTAG写Flash方式
 */
public enum WriteFlashMode {
	BASE, FAST
}
