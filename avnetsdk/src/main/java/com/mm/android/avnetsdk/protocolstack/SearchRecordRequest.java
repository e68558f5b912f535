/*
 * Builds the 32-byte 0xA6 record-search header from the values stored by setParam; it carries no
 * body and is send-only.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.AV_Time;

/**
 * Record search (0xA6), answered by 0xB6 with up to 16 records: [8] channel, [9] record type,
 * [10] stream, [11] 0 first page / 1 next page, [12..17] start, [18..23] end, [24] by time,
 * [25] new A5 protocol.
 */
public class SearchRecordRequest implements IPDU {

	private AV_Time m_startTime;
	private AV_Time m_endTime;
	private int m_nChannel;
	private int m_nRecordType;
	private int m_nSubType;
	private int m_nFindType;
	private boolean m_bByTime;
	private boolean m_bNewA5Proto;

	/**
	 * Must run before Serialize, because putTime reads both times and a null one throws.
	 */
	public void setParam(AV_Time startTime, AV_Time endTime, int nChannel, int nRecordType, int nSubType,
			int nFindType, boolean bByTime, boolean bNewA5Proto) {
		m_startTime = startTime;
		m_endTime = endTime;
		m_nChannel = nChannel;
		m_nRecordType = nRecordType;
		m_nSubType = nSubType;
		m_nFindType = nFindType;
		m_bByTime = bByTime;
		m_bNewA5Proto = bNewA5Proto;
	}

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32];
		data[0] = (byte) 0xa6;
		// The channel is written as given, with no +1 as in the talk and download requests.
		data[8] = (byte) m_nChannel;
		data[9] = (byte) m_nRecordType;
		data[10] = (byte) m_nSubType;
		data[11] = (byte) m_nFindType;
		// Years are stored as year minus 2000 in one byte, so 2012 becomes 12 and a year outside
		// 2000 to 2255 wraps.
		ProtocolDefine.putTime(data, 12, m_startTime);
		ProtocolDefine.putTime(data, 18, m_endTime);
		data[24] = (byte) (m_bByTime ? 1 : 0);
		data[25] = (byte) (m_bNewA5Proto ? 1 : 0);
		return data;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
}
