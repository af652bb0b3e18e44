/*
 * Masks 0xFF and 0x01 keep an int's low byte and lowest bit.
 */
package com.soltevo.utils;

public interface UtilsConst{
	public static final int FIRST_BYTE_MASK = 0xFF;
	public static final int FIRST_BIT_MASK = 0x01;
	public static final int FIRST_BYTE_MASK32 = 0xFF;
}
