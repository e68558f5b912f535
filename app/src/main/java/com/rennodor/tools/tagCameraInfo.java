/*
 * Camera count with up to 64 camera titles.
 */
package com.rennodor.tools;

//视频信息
public class tagCameraInfo {
	public static final int MAX_CAMERANUM=64;		// 视频通道数
	public int iCameraNum=0;		// 有效视频通道数
	public String[] chCameraDes = new String[MAX_CAMERANUM]; // CameraTitle
}
