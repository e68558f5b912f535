/*
 * Mutable record of one device: its type, name, address, login port and credentials, the AV_HANDLE
 * from the avnetsdk library, two online flags, camera lists and digital output names. The array
 * fields are allocated at their fixed maximum sizes when the object is built. The getters hand out
 * those same arrays, so writing into a returned array changes this object. The counts are set
 * separately, and nothing here keeps them in step with the array contents; slots past a count stay
 * null or zero.
 */
package com.rennodor.tools;

import com.mm.android.avnetsdk.param.AV_HANDLE;

public class DevInfo {
	
	/**
	 * Length of all four per-camera arrays, so their indexes run from 0 to 63.
	 */
	private static final int MAX_CAMERA_NUM = 64;
	private static final int MAX_DO_NUM = 256;// 最大数字输出数

	private String DevType = "";// 设备类型
	private String ServerName = "";// 设备名称
	private String IpAddress = "";// 设备IP
	private int LoginPort;// 登录端口
	private String UserName = "";// 用户名
	private String Password = "";// 密码
	/**
	 * Null until setDh_log_handle is called.
	 */
	private AV_HANDLE dh_log_handle;
	/**
	 * Both flags start false, and this class does not tie them to the handle.
	 */
	private boolean M_OnlineStatus;
	private boolean R_OnlineStatus;

	// 录像信息
	private int TotalCamNum; // Remote gl.CameraNum 总共有多少路数据
	private int AllCamNum; //// Remote gl.CamNum总的视频个数
	private String[] AllCameraDesList = new String[MAX_CAMERA_NUM];// 每个摄像头的名称
	private String[] CameraDesList = new String[MAX_CAMERA_NUM];// 每个摄像头的名称
	/**
	 * An int array, so unset slots read 0 rather than null.
	 */
	private int[] CameraIndex = new int[MAX_CAMERA_NUM]; // 对应的全局编号
	private String[] SiteName = new String[MAX_CAMERA_NUM]; // 对应各数字服务下的IP
	
	// 开关量信息
	private int TotalDONum;// 数字输入出口个数
	/**
	 * Has 256 slots, so a TotalDONum above 256 has no room for its names.
	 */
	private String[] DODesList = new String[MAX_DO_NUM]; 

	public String getDevType() {
		return DevType;
	}

	public void setDevType(String devType) {
		DevType = devType;
	}

	public String getServerName() {
		return ServerName;
	}

	public void setServerName(String serverName) {
		ServerName = serverName;
	}

	public String getIpAddress() {
		return IpAddress;
	}

	public void setIpAddress(String ipAddress) {
		IpAddress = ipAddress;
	}

	public int getLoginPort() {
		return LoginPort;
	}

	public void setLoginPort(int loginPort) {
		LoginPort = loginPort;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public boolean isM_OnlineStatus() {
		return M_OnlineStatus;
	}

	public void setM_OnlineStatus(boolean m_OnlineStatus) {
		M_OnlineStatus = m_OnlineStatus;
	}

	public boolean isR_OnlineStatus() {
		return R_OnlineStatus;
	}

	public void setR_OnlineStatus(boolean r_OnlineStatus) {
		R_OnlineStatus = r_OnlineStatus;
	}

	public int getTotalCamNum() {
		return TotalCamNum;
	}

	public void setTotalCamNum(int totalCamNum) {
		TotalCamNum = totalCamNum;
	}

	public int getAllCamNum() {
		return AllCamNum;
	}

	public void setAllCamNum(int allCamNum) {
		AllCamNum = allCamNum;
	}

	public String[] getAllCameraDesList() {
		return AllCameraDesList;
	}

	/**
	 * Setters replace the array reference itself. A shorter array passed in here makes indexes
	 * below 64 throw.
	 */
	public void setAllCameraDesList(String[] allCameraDesList) {
		AllCameraDesList = allCameraDesList;
	}


	public String[] getCameraDesList() {
		return CameraDesList;
	}

	public void setCameraDesList(String[] cameraDesList) {
		CameraDesList = cameraDesList;
	}

	public int[] getCameraIndex() {
		return CameraIndex;
	}

	public void setCameraIndex(int[] cameraIndex) {
		CameraIndex = cameraIndex;
	}

	public String[] getSiteName() {
		return SiteName;
	}

	public void setSiteName(String[] siteName) {
		SiteName = siteName;
	}

	public int getTotalDONum() {
		return TotalDONum;
	}

	public void setTotalDONum(int totalDONum) {
		TotalDONum = totalDONum;
	}

	public String[] getDODesList() {
		return DODesList;
	}

	public void setDODesList(String[] dODesList) {
		DODesList = dODesList;
	}

	public AV_HANDLE getDh_log_handle() {
		return dh_log_handle;
	}

	public void setDh_log_handle(AV_HANDLE dh_log_handle) {
		this.dh_log_handle = dh_log_handle;
	}

	

}
