/*
 * Serializable login and rights record for one client user.
 */
package com.rennodor.tools;

import java.io.Serializable;

public class tClientUserRight implements Serializable {
	private static final long serialVersionUID = 1L;
	//用户名
	public String strUserName;
	//密码
	public String strPwd;
	//远程控制等级 
	public int nYTConLevel;
	//图像传送等级
	public int nImageLevel;
	//最多视频数 
	public int nMaxVideoNum;
	//是否重新检索
	public int nReSearch;
	/**
	 * The strings start empty, and every level and count starts at -1.
	 */
	tClientUserRight(){
		strUserName = new String ();
		strPwd = new String();
		nYTConLevel = -1;
		nImageLevel = -1;
		nMaxVideoNum = -1;
		nReSearch = -1;
	}
}
