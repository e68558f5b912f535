package com.mm.android.avnetsdk.param;

import java.util.List;

/**
 * Progress of a record download: nDownIndex of nTotal files done.
 */
public interface IAV_DownFileListener {
	/**
	 * For example, nTotal 4 with nDownIndex 2 means two of four files are done.
	 */
	public int onDownPos(int nTotal, int nDownIndex);

	public void onRecordInfo(Object userParam, AV_Time startTime, AV_Time endTime, List<RecordInfo> recordInfos);
}
