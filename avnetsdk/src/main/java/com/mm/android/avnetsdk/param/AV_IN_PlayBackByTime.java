/*
 * Input of AV_PlayBackByTime: channel, record and stream type, time range, listeners, user value,
 * and where the data and any download go.
 */
package com.mm.android.avnetsdk.param;

import com.mm.android.avplaysdk.IPlayView;

public class AV_IN_PlayBackByTime {
	public int nChannelID;
	public int nRecordType;
	public int nSubType;
	public Object pUserParam;
	public AV_Time stuStartTime;
	public AV_Time stuEndTime;
	public IAV_DataListener dataListener;
	public IAV_DownFileListener downLoadListener;
	public IAV_NetWorkListener netWorkListener;
	public IAV_PlayerEventListener playerEventListener;
	public String FilePath;		// 下载路径, null则不保存
	public boolean bOneFile;
	public IPlayView playView;	// null则数据交给dataListener
}
