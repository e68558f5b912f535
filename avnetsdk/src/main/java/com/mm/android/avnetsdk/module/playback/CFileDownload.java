package com.mm.android.avnetsdk.module.playback;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avnetsdk.protocolstack.DownloadFileStopRequest;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avnetsdk.utilty.ExtByte;

/**
 * Download of one record file on a channel. The request is 0xAB: [8] channel + 1, [9] download
 * type, [12..17] start and [18..23] end of the file, [24..27] its start cluster, [28] its drive;
 * the device answers with 0xBB packets for the channel and a header-only 0xBB at the end.
 */
public class CFileDownload implements IPDU {
	private CDevice m_device;
	private int m_nType;
	private RecordFileInfo m_fileInfo;
	private int m_nChannelID;

	/**
	 * fileInfo is read only by Serialize, so the null passed by an object that only serves
	 * stopDownload is never touched.
	 */
	public CFileDownload(CDevice device, int nType, RecordFileInfo fileInfo, int nChannelID) {
		m_device = device;
		m_nType = nType;
		m_fileInfo = fileInfo;
		m_nChannelID = nChannelID;
	}

	/**
	 * The object itself is the PDU that is sent. True means pushOperate returned 0.
	 */
	public boolean startDownload() {
		COperate op = new COperate();
		op.setSendPDU(this);
		return m_device.pushOperate(op) == 0;
	}

	/**
	 * Stops whatever download runs on the channel; true also when none runs.
	 */
	public boolean stopDownload() {
		DownloadFileStopRequest pdu = new DownloadFileStopRequest();
		pdu.m_nChannelID = m_nChannelID;
		COperate op = new COperate();
		op.setSendPDU(pdu);
		return m_device.pushOperate(op) == 0;
	}

	@Override
	public byte[] Serialize() {
		// Bytes not set below stay 0. The request is a bare 32-byte header with no body.
		byte[] data = new byte[32];
		data[0] = (byte) 0xab;
		// Only the low 8 bits of the channel number are sent.
		data[8] = (byte) (m_nChannelID + 1);
		data[9] = (byte) m_nType;
		ProtocolDefine.putTime(data, 12, m_fileInfo.startTime);
		ProtocolDefine.putTime(data, 18, m_fileInfo.endTime);
		ExtByte.DWORD(data, 24, m_fileInfo.nStartCluster);
		data[28] = (byte) m_fileInfo.nDriveNo;
		return data;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
}
