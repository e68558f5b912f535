/*
 * Parses the talk-format reply into one AV_Audio_Format per 4-byte body entry; receive-only, so
 * Serialize returns null, and a rejected packet leaves the previous array in place.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.AV_Audio_Format;

/**
 * Talk formats (type 10): 4 bytes each, encode type, bits per sample and the little-endian
 * sample rate.
 */
public class SI_TalkPropertyResponse implements IPDU {

	public AV_Audio_Format[] m_audioFormats = new AV_Audio_Format[0];

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		if (serialize == null || serialize.length < 32) {
			return false;
		}
		// Trailing bytes short of a whole entry are ignored: a 42-byte packet has a 10-byte body
		// and gives 2 formats.
		m_audioFormats = new AV_Audio_Format[(serialize.length - 32) / 4];
		for (int i = 0; i < m_audioFormats.length; i++) {
			int nPos = 32 + i * 4;
			AV_Audio_Format format = new AV_Audio_Format();
			format.nEncodeType = serialize[nPos] & 0xff;
			format.nBitsPerSample = serialize[nPos + 1] & 0xff;
			// Low byte first: bytes 0x40 0x1F give 0x1F40, that is 8000 Hz.
			format.nSamplesPerSecond = (serialize[nPos + 2] & 0xff) | (serialize[nPos + 3] & 0xff) << 8;
			m_audioFormats[i] = format;
		}
		return true;
	}
}
