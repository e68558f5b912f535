package com.mm.android.avnetsdk.protocolstack;

/**
 * One protocol packet: a 32-byte header (command in byte 0, little-endian body length at byte 4)
 * and its body.
 */
public interface IPDU {
	/**
	 * May return null when no packet can be built, as LoginResponse always does.
	 */
	public byte[] Serialize();

	/**
	 * Takes the whole packet, header included.
	 */
	public boolean Deserialize(byte[] serialize);
}
