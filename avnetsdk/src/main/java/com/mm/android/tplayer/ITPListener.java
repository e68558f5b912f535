package com.mm.android.tplayer;

/**
 * Events of a TPTCPClient, called on its receive thread.
 */
public interface ITPListener {
	/**
	 * buffer holds nLen bytes: what the last call left plus what arrived; returns how many
	 * trailing bytes are not a whole packet yet and must be kept for the next call.
	 */
	public int onData(int nConnId, byte[] buffer, int nLen);

	/**
	 * Called after each successful write, with the id that was passed to write.
	 */
	public int onSendDataAck(int nConnId, int nId);

	public int onDisconnect(int nConnId);

	public int onReconnect(int nConnId);
}
