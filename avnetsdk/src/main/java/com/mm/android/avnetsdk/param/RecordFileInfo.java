/*
 * A record file as the SDK keeps it: DIRINFO2's fields under the same names, start and end as
 * AV_Time objects that exist from construction, and a download-finished flag.
 */
package com.mm.android.avnetsdk.param;

public class RecordFileInfo {
	public int nCardNo;
	public int nAudioOrVideo;		// 0-图片, 0x10-录像
	public int alarm;
	public int nFileSize;
	public int nStartCluster;
	public int nDriveNo;
	public int HInt;
	public int ImportantRecID;
	public int RecType;
	public AV_Time startTime = new AV_Time();
	public AV_Time endTime = new AV_Time();
	public boolean bDownloadFinished = false;
}
