/*
 * Builds a 32-byte request, command 0xcc, that pauses or resumes a download on one channel.
 */
package com.mm.android.avnetsdk.protocolstack;

public class DownloadFilePauseRequest implements IPDU {

	public  int   m_nChannelID;
	public  boolean m_bPause;
	
	public DownloadFilePauseRequest (){
		
		m_bPause = false;
		m_nChannelID = 0;
	}
	
	public void setChannelID(int nChannelID)
	{
		this.m_nChannelID = nChannelID;
	}
	
	public void setPause(boolean pause)
	{
		this.m_bPause = pause;
	}
	
	@Override
	public byte[] Serialize() {
		
		byte[] data = new byte[32];	
		data[0] = (byte)0xcc;	
		// The flag is inverted on the wire: resume sends 1, pause sends 0.
		data[1] = (byte)((this.m_bPause == false) ? 1 : 0);
		// Channels are sent one-based, so channel 0 becomes 1.
		data[8] = (byte)(m_nChannelID + 1);
		return data;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
}
