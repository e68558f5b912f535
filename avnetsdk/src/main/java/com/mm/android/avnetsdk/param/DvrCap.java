package com.mm.android.avnetsdk.param;

/**
 * Capabilities of a device from its login reply; nType is the internal type LoginResponse derives.
 */
public class DvrCap {
	// 报警输入个数在登录回复的第14字节, 报警输出在第15字节
	public static int alarminputCount(int nType, byte[] loginHeader) {
		// & 0xFF reads the byte unsigned, so counts run from 0 to 255. nType is not used.
		return loginHeader[14] & 0xFF;
	}

	public static int alarmoutputCount(int nType, byte[] loginHeader) {
		return loginHeader[15] & 0xFF;
	}

	// 未知类型(25)不支持透明串口和对讲
	public static boolean transability(int nType) {
		// 25 is the nType LoginResponse gives to type 255 and to unknown types.
		return nType != 25;
	}

	public static boolean talkability(int nType) {
		return nType != 25;
	}
}
