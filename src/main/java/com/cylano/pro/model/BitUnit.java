/*
 * Two storage capacity units, KB and MB, with no values attached.
 */
package com.cylano.pro.model;

/**
 * 存储容量单位
 */
public enum BitUnit {
	KB, MB
}
