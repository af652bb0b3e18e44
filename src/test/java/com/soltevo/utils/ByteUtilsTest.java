/*
 * Checks ByteUtils' VLV reading, big-endian word and dword reading, bit reading, time formatting
 * and rounding on known values.
 */
package com.soltevo.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteUtilsTest {

	@Test
	public void convertsBytesVlvsAndTimes() {
		int[] size = new int[1];
		assertEquals(0x7F, ByteUtils.getVLV(new byte[] {0x7F}, 0, size));
		assertEquals(1, size[0]);
		// Starts at offset 1. The bytes 0x81 0x00 give 1×128 + 0 and take 2 bytes.
		assertEquals(128, ByteUtils.getVLV(new byte[] {0, (byte) 0x81, 0x00}, 1, size));
		assertEquals(2, size[0]);
		assertEquals(0x0FFFFFFF, ByteUtils.getVLV(new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x7F}, 0, size));
		assertEquals(4, size[0]);

		assertEquals(0x8001, ByteUtils.wordToInt(new byte[] {(byte) 0x80, 0x01}));
		// The dword is unsigned and read into a long, so it is not negative.
		assertEquals(0xFFFFFFFEL, ByteUtils.dwordToInt(new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE}));
		// The three bytes 0x03D090 make 250000, the test tune's tempo.
		assertEquals(250000, ByteUtils.intArrayToInt(new int[] {0x03, 0xD0, 0x90}, 3));
		assertEquals(1, ByteUtils.getBitFromByte((byte) 0xE7, 0));
		assertEquals(0, ByteUtils.getBitFromByte((byte) 0x60, 0));

		// 61234 ms is 1 minute, 1 second and 23 hundredths.
		assertEquals("01:01:23", ByteUtils.getTime(61234));
		assertEquals("00:00:05", ByteUtils.getTime(50));
		// 239999.6 rounds up, not down.
		assertEquals(240000, ByteUtils.double2int(239999.6, 1));
	}
}
