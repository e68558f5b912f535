/*
 * One search entry as SearchRecordResponse decodes it: the start (nS) and end (nE) times with
 * four-digit years, then the entry's other fields.
 */
package com.mm.android.avnetsdk.protocolstack.classstruct;

// 录像文件信息
public class DIRINFO2 {
	public int nSYear, nSMonth, nSDay, nSHour, nSMin, nSSec;
	public int nEYear, nEMonth, nEDay, nEHour, nEMin, nESec;
	public int nCardNo;
	public int nAudioOrVideo;
	public int alarm;
	public int nFileSize;
	public int nStartCluster;
	public int nDriveNo;
	public int HInt;
	public int ImportantRecID;
	public int RecType;
}
