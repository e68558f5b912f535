/*
 * Holds a record file's name and its start and end times, built empty, from a time pair, or as a
 * copy of another record.
 */
package com.mm.android.avnetsdk.param;

public class RecordInfo
{
    public String     m_fileName;
    public AV_Time    m_endTime;
	public AV_Time    m_startTime;

    /**
     * Shares the source's AV_Time objects instead of copying them.
     */
    public RecordInfo(RecordInfo recordInfo)
    {
        this.m_startTime = recordInfo.m_startTime;
        this.m_endTime = recordInfo.m_endTime;
        this.m_fileName = recordInfo.m_fileName;
    }

    public RecordInfo(AV_Time sTime,AV_Time eTime)
    {
        this.m_startTime = sTime;
        this.m_endTime = eTime;
    }

    public RecordInfo()
    {
        this.m_startTime = new AV_Time();
        this.m_endTime = new AV_Time();
    }
}
