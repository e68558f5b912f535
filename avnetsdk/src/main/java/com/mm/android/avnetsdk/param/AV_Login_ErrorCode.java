package com.mm.android.avnetsdk.param;

/**
 * Why a login failed; the same value becomes the SDK's last error.
 */
public class AV_Login_ErrorCode {
	/**
	 * ParamHelper.loginErrorConvert falls back to this code for any result code it does not map.
	 */
	public static final int AV_Login_Error = 100;			// 登录失败
	public static final int AV_Login_Error_Password = 101;	// 密码错误
	public static final int AV_Login_Error_User = 102;		// 用户不存在
	public static final int AV_Login_Error_Timeout = 103;	// 登录无应答
	public static final int AV_Login_Error_Connect = 104;	// 连接失败
	public static final int AV_Login_Error_Device = 105;	// 不支持的设备
}
