/*
 * Serializable bundle of up to 16 video sites, up to 256 server details, a 256 by 64 camera rights
 * table and one user rights record.
 */
package com.rennodor.tools;

import java.io.Serializable;
import java.lang.reflect.Array;

public class tCenterServerInfo implements Serializable {
	private static final long serialVersionUID = 1L ;
	private static final int CEN_MAX_SERVERNUM=256;   //最多服务
	private static final int CEN_MAX_SITENUM=16;  //最多Site
	private static final int CEN_MAX_CAM_NUM=64;
	public long nSiteNum=0;
	public tConSite [] videoSite=new tConSite[CEN_MAX_SITENUM];
	public long nServerNum=0;	
	public int [][] cameraRight;
	public tServerDetailInfo[] serverDetailInfo;
	public tClientUserRight userRight;	
	tCenterServerInfo(){
		int [] nsize = {CEN_MAX_SERVERNUM,CEN_MAX_CAM_NUM};
		// Array.newInstance with dimensions {256, 64} builds the same all-zero table as new
		// int[256][64]. The site and server slots stay null until filled.
		cameraRight = (int [][])Array.newInstance(int.class,nsize);	
		serverDetailInfo = new tServerDetailInfo[CEN_MAX_SERVERNUM];
		userRight = new tClientUserRight();
	}
}
