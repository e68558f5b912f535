/*
 * Receives TCP data from a device as the listener of its own client, cuts the stream into packets
 * with a 32-byte header, and hands each complete packet to the COperateData set on it. Login and
 * register replies are handled here first: they fill m_registerAck and signal m_registerEvent for
 * a thread waiting on the result. A disconnect is passed on to the device.
 */
package com.mm.android.avnetsdk.module.device;

import android.util.Log;

import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.utilty.Event;
import com.mm.android.avnetsdk.utilty.ParseVersionSix;
import com.mm.android.tplayer.ITPListener;
import com.mm.android.tplayer.TPTCPClient;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

public class CTcpSocket extends TPTCPClient implements ITPListener {

	private COperateData m_operateData = null;

	/**
	 * Set and notified when a register reply arrives, after m_registerAck has been filled.
	 */
	public Event m_registerEvent = new Event(false);
	public byte[] m_registerAck = new byte[64]; // 用于发送结果
	public int m_nRegisterLen = 0; // 注册响应数据包长度

	public int m_connectID = 0;

	public CDevice m_device = null;

	public CDevice getDevice() {
		return m_device;
	}

	public void setDevice(CDevice device) {
		m_device = device;
	}

	public int getConnectID() {
		return m_connectID;
	}

	public void setConnectID(int nConnectID) {
		m_connectID = nConnectID;
	}

	public CTcpSocket() {
		super.setListener(this);
	}

	public void setOperateData(COperateData operateData) {
		m_operateData = operateData;
	}

	@Override
	public int onData(int nConnId, byte[] buffer, int nLen) {
		boolean loop = true;
		int nUnDealLen = nLen;
		int nDealLen = 0;
		int nTotalLen;
		int nBodyLen;
		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
		while (loop) {
			if (nUnDealLen < 32) { // 收到的数据不够一包头，跳出等待再次收包
				break;
			}

			byteBuffer.position(nDealLen);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			nBodyLen = byteBuffer.getInt(nDealLen + 4);
			nTotalLen = 32 + nBodyLen;
			// nTotalLen < 32 catches int overflow when nBodyLen is near Integer.MAX_VALUE. On a bad
			// length, 0 is returned and the rest of the buffer is discarded.
			if (nBodyLen < 0 || nTotalLen < 32 || nTotalLen > buffer.length) {
				Log.d("channel", "totalLen " + nTotalLen);
				return 0;
			}
			if (nUnDealLen < nTotalLen) { // 数据不满足一个完整包，跳出循环，等待接收数据
				byteBuffer = null;
				break;
			}

			// 优先处理特殊包
			dealSpecialPacket(buffer, nDealLen, nTotalLen);
			if (m_operateData != null) {
				m_operateData.processPacket(buffer, nDealLen, nTotalLen);
			}
			nDealLen += nTotalLen;
			nUnDealLen = nLen - nDealLen;
		}
		return nUnDealLen;
	}

	private void dealSpecialPacket(byte[] pbuf, int offset, int nLen) {
		// Byte 9 of a header-only login reply is copied to the same index of m_registerAck.
		if ((byte) 0xB0 == pbuf[offset] && nLen == 32) {
			// 登录
			m_registerAck[9] = pbuf[offset + 9];
		} else if ((byte) 0xF1 == pbuf[offset] && nLen < 64) {
			// 注册
			synchronized (m_registerEvent) {
				// setEvent and notify run inside the lock, as Object.notify requires; notify wakes
				// one waiting thread.
				m_registerEvent.setEvent();
				m_registerEvent.notify();
			}
		} else if ((byte) 0xF4 == pbuf[offset] && nLen > 32) {
			// 注册透传
			String strContent = null;
			try {
				strContent = new String(pbuf, offset, nLen, "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// FaultCode OK writes 0 to byte 8 of m_registerAck and anything else writes 1; the
			// parsed values are stored under this socket's hash code.
			if (strContent.indexOf("Dahua.Device.Network.ControlConnection.AckSubChannel") != -1) {
				ParseVersionSix versionSix = ParseVersionSix.getInstance();
				versionSix.Parse(this.hashCode(), strContent);
				HashMap<String, String> keyValues = ParseVersionSix.getInstance().getKeyValue(this.hashCode());

				String result = keyValues.get("FaultCode");
				if (result != null && result.equals("OK")) {
					m_registerAck[8] = 0;
				} else {
					m_registerAck[8] = 1;
				}
				synchronized (m_registerEvent) {
					m_registerEvent.setEvent();
					m_registerEvent.notify();
				}
			}
		}
	}

	@Override
	public int onSendDataAck(int nConnId, int nId) {
		return 0;
	}

	@Override
	public int onDisconnect(int nConnId) {
		// 下发当前设备断链消息
		if (null != m_device) {
			m_device.onDisConnect();
		}
		return 0;
	}

	@Override
	public int onReconnect(int nConnId) {
		return 0;
	}

	/**
	 * Tries to connect up to nTryCount times and sleeps nSpanTime ms after each failed try, a
	 * failure being a negative result. It returns null once all tries fail: with 3 tries that all
	 * fail, the count reaches 0 after three connects and three sleeps.
	 */
	public static CTcpSocket connectWithRetry(String strDevIp, int nPort, int nTryCount, final int nSpanTime) {
		CTcpSocket tcpSocket = new CTcpSocket();
		int nRet = 0;
		while (nTryCount > 0) {
			nRet = tcpSocket.connect(strDevIp, nPort, CManager.instance().getNetWorkParam().nConnTime);
			if (nRet < 0) {
				try {
					Thread.sleep(nSpanTime);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
			--nTryCount;
		}

		if (nTryCount == 0) {
			tcpSocket = null;
		}

		return tcpSocket;
	}
}
