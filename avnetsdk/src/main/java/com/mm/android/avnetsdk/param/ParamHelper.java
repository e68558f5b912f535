package com.mm.android.avnetsdk.param;

public class ParamHelper {
	/**
	 * Maps the result code of a refused login reply (header byte 9) to AV_Login_ErrorCode.
	 */
	public static int loginErrorConvert(int nResultCode) {
		// Only 1, 2 and 11 are told apart; for example, 5 gives 100. LoginResponse forces 11 for
		// type 12, which gives 105.
		switch (nResultCode) {
		case 1:
			return AV_Login_ErrorCode.AV_Login_Error_Password;
		case 2:
			return AV_Login_ErrorCode.AV_Login_Error_User;
		case 11:
			return AV_Login_ErrorCode.AV_Login_Error_Device;
		default:
			return AV_Login_ErrorCode.AV_Login_Error;
		}
	}
}
