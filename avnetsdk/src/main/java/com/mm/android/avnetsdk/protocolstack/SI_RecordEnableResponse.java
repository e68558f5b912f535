/*
 * Parses the record-query capability reply into a new RecordEnable holding the first body byte as
 * a signed value; a packet under 33 bytes is rejected and m_recordEnable stays as it was, null
 * before any success.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.classstruct.RecordEnable;

// 录像查询能力(类型25): 正文第0字节为1时支持新的A5查询
public class SI_RecordEnableResponse implements IPDU {

	public RecordEnable m_recordEnable = null;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		if (serialize == null || serialize.length < 33) {
			return false;
		}
		m_recordEnable = new RecordEnable();
		m_recordEnable.isSupportNewA5Query = serialize[32];
		return true;
	}
}
