package com.rennodor.tools;

public class tagDOInfo {
	/**
	 * iTotalDOCount should stay within 32.
	 */
	public static final int MAX_DONUM=32;			// 数字输出 通道数
	public int iTotalDOCount = 0;						// 数字输出数
	public String[] szDOName = new String[MAX_DONUM];   // 数字输出名称
	public int[] iDOStatus =new int[MAX_DONUM];			// 数字输出状态
	
}
