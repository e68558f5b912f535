/*
 * Serializable description of one server: its address and login, DNS settings, device type and
 * online state, and the names of its cameras, sensors and alarm outputs, each list with its own
 * count.
 */
package com.rennodor.tools;

import java.io.Serializable;

public class tServerDetailInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final int CEN_MAX_CAMERANUM=64;
	private static final int CEN_MAX_SENSORNUM=256;
	private static final int CEN_MAX_ALARMOUTNUM=256;
	public String strServerName;						//服务名
	public String strIP;
	public String strLoginUser;
	public String strLoginPwd;
	/**
	 * The per-camera arrays hold 64 slots, and the sensor and alarm output arrays hold 256. A
	 * count larger than its array cannot be used as a loop bound over that array without throwing.
	 */
	public String [] strCameraInSite=new String [CEN_MAX_CAMERANUM];
	public int nPort;												//端口
	public int nDvsType;			
	public int nDNSCheckIP;							//是否启用域名
	public String strDNSServerIP;
	public int nDNSPort;
	public int nCameraNum;									//视频数
	public String [] strCameraDes=new String [CEN_MAX_CAMERANUM];
	public int[] nSiteRec=new int[CEN_MAX_CAMERANUM];		//录像状态 
	public int nSensorNum;									//感应器数
	public String [] strSensorDes=new String [CEN_MAX_SENSORNUM];						
	public int nAlarmOutNum;				
	public String [] strAlarmOutDes=new String [CEN_MAX_ALARMOUTNUM];						
	public String strDeviceInfo;
	public int nOnline;											//server是否在线
	public int nMaxCameraNum;
	public int nMaxConnectCameraNum;		
	public String strGroupName;			
	public String strTemp;			
	/**
	 * Every number starts at -1 to mark it as unset and every string starts empty, while the
	 * String array slots stay null and the nSiteRec slots stay 0.
	 */
	tServerDetailInfo(){
		strServerName=new String();
		strIP=new String();					
		strLoginUser=new String();	
		strLoginPwd=new String();
		strCameraInSite=new String [CEN_MAX_CAMERANUM];				
		nPort=-1;										
		nDvsType=-1;		
		nDNSCheckIP=-1;				
		strDNSServerIP=new String();		
		nDNSPort=-1;
		nCameraNum=-1;					
		strCameraDes=new String [CEN_MAX_CAMERANUM];
		nSiteRec=new int[CEN_MAX_CAMERANUM];			
		nSensorNum=-1;						
		strSensorDes=new String [CEN_MAX_SENSORNUM];					
		nAlarmOutNum=-1;					
		strAlarmOutDes=new String [CEN_MAX_ALARMOUTNUM];		
		strDeviceInfo=new String();				
		nOnline=-1;	
		nMaxCameraNum=-1;			
		nMaxConnectCameraNum=-1;		
		strGroupName=new String();			
		strTemp=new String();		
	}
	
}
