package com.mm.android.avnetsdk.param;

/**
 * Network parameters of the SDK, in milliseconds where they are times.
 */
public class AV_NetWorkParam {
	/**
	 * One try by default, so a failed connect is not repeated.
	 */
	public int nConntryNum = 1;			// 连接尝试次数
	public int nConnTime = 3000;		// 连接超时
	public int nWaitTime = 3000;		// 等待应答超时
	public int nConnSpanTime = 100;		// 子连接重试间隔
}
