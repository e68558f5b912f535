/*
 * Serializable connection details and online state for one site.
 */
package com.rennodor.tools;

import java.io.Serializable;

public class tConSite implements Serializable {
	private static final long serialVersionUID = 1L;
	//site名称
	public String strSiteName;
	public String strIP;												//IP地址
	public String strLoginUser;									//登陆用户名
	public String strLoginPwd;									//密码
	public long nPort;												//端口
	public int nSiteOnline;	
	/**
	 * Port and online flag start at -1, and the text fields start empty.
	 */
	tConSite(){
		strSiteName=new String();
		strIP=new String();
		strLoginUser=new String();
		strLoginPwd=new String();
		nPort=-1;
		nSiteOnline=-1;
	}
}
