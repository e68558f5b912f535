package com.mm.android.avnetsdk.utilty;

public class ExtByte {
	/**
	 * Writes nValue at nOffset, little-endian, as the protocol's DWORD fields are.
	 */
	public static void DWORD(byte[] buffer, int nOffset, int nValue) {
		// Low byte first: 0x12345678 is written as 78 56 34 12, and negative values go as two's
		// complement.
		buffer[nOffset] = (byte) nValue;
		buffer[nOffset + 1] = (byte) (nValue >> 8);
		buffer[nOffset + 2] = (byte) (nValue >> 16);
		buffer[nOffset + 3] = (byte) (nValue >> 24);
	}
}
