/*
 * Splits the body of a search reply into 32-byte entries and decodes each one into a DIRINFO2;
 * receive-only, so Serialize returns null.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.classstruct.DIRINFO2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records found by a search, 32 bytes each: [0..5] start and [6..11] end (as
 * ProtocolDefine.putTime), [12] card, [13] audio or video, [14] alarm, [15] record type,
 * [16..19] file size, [20..23] start cluster (little-endian), [24] drive, [25] HInt,
 * [26] important record id.
 */
public class SearchRecordResponse implements IPDU {

	public DIRINFO2[] m_searchResult = new DIRINFO2[0];

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		if (serialize == null || serialize.length < 32) {
			return false;
		}
		// Whole entries only: a 32-byte header with 70 body bytes gives 2 records and ignores the
		// last 6, and a header alone gives an empty array.
		m_searchResult = new DIRINFO2[(serialize.length - 32) / 32];
		// The little-endian view reads the two int fields at absolute offsets; every other field
		// is a single byte read directly.
		ByteBuffer byteBuf = ByteBuffer.wrap(serialize).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < m_searchResult.length; i++) {
			int p = 32 + i * 32;
			DIRINFO2 dir = new DIRINFO2();
			// Years add 2000 to an unsigned byte, so 12 becomes 2012; other byte fields except
			// nAudioOrVideo keep Java's sign, so 0xFF reads as -1.
			dir.nSYear = 2000 + (serialize[p] & 0xff);
			dir.nSMonth = serialize[p + 1];
			dir.nSDay = serialize[p + 2];
			dir.nSHour = serialize[p + 3];
			dir.nSMin = serialize[p + 4];
			dir.nSSec = serialize[p + 5];
			dir.nEYear = 2000 + (serialize[p + 6] & 0xff);
			dir.nEMonth = serialize[p + 7];
			dir.nEDay = serialize[p + 8];
			dir.nEHour = serialize[p + 9];
			dir.nEMin = serialize[p + 10];
			dir.nESec = serialize[p + 11];
			dir.nCardNo = serialize[p + 12];
			dir.nAudioOrVideo = serialize[p + 13] & 0xff;
			dir.alarm = serialize[p + 14];
			dir.RecType = serialize[p + 15];
			// Bytes 00 10 00 00 give 0x1000, a size of 4096.
			dir.nFileSize = byteBuf.getInt(p + 16);
			dir.nStartCluster = byteBuf.getInt(p + 20);
			dir.nDriveNo = serialize[p + 24];
			dir.HInt = serialize[p + 25];
			dir.ImportantRecID = serialize[p + 26];
			m_searchResult[i] = dir;
		}
		return true;
	}
}
