/*
 * Matches incoming device packets to the work that waits for them. addOperate stores pending
 * request operations, keyed by their OpType or, for F5/F6 packets, by sequence ID. processPacket
 * reads the first header byte, and for some types a sub-type at byte 8, to find the type; it then
 * removes the matching pending operation and hands it a copy of the packet. Stream packets for
 * live view, capture, playback, talk and GPS skip that table and go straight to the handler
 * registered for their channel or kind. onDisConnect tells each live-view, playback and talk
 * handler that the link dropped.
 */
package com.mm.android.avnetsdk.module.device;

import android.util.Log;

import com.mm.android.avnetsdk.module.alarmSubscibe.CGpsSubscibe;
import com.mm.android.avnetsdk.module.capturePicture.CCapture;
import com.mm.android.avnetsdk.module.playback.CPlayBack;
import com.mm.android.avnetsdk.module.realplay.CRealPlay;
import com.mm.android.avnetsdk.module.talk.CTalk;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.CSequenceOperate;
import com.mm.android.avnetsdk.operate.OpType;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class COperateData {
	/**
	 * Holds at most one pending operation per OpType, since adding a second of the same type
	 * replaces the first. processPacket removes the entry when its reply arrives, so each
	 * operation gets at most one reply.
	 */
	private Map<OpType, COperate> m_mapCmdOp = new HashMap<OpType, COperate>(); // 无序列值的命令
	/**
	 * Keyed by sequence ID so several F5/F6 requests can wait at once; the sequence ID in a reply
	 * picks out and removes exactly one of them.
	 */
	private Map<Integer, COperate> m_mapSequenceOp = new HashMap<Integer, COperate>(); // 有序列值的命令
	// Read by the network thread without their locks, so these three are concurrent maps.
	private Map<Integer, CRealPlay> m_mapRealPlay = new ConcurrentHashMap<Integer, CRealPlay>();
	private Map<Integer, CPlayBack> m_mapPlayBack = new ConcurrentHashMap<Integer, CPlayBack>();

	private Map<Integer, CCapture> m_mapCapture = new ConcurrentHashMap<Integer, CCapture>();
	private CTalk m_talk = null;
	private CGpsSubscibe m_gps = null;

	/**
	 * Operations of type NULL are never stored, so stream packets, whose type stays NULL in
	 * processPacket, never find a pending operation.
	 */
	public void addOperate(COperate op) {
		OpType opType = op.getOpType();
		switch (opType) {
		case NULL:
			return;
		case F5_F6_SEQUENCE:
			synchronized (m_mapSequenceOp) {
				// An F5_F6_SEQUENCE operation must be a CSequenceOperate, or this cast throws
				// ClassCastException.
				CSequenceOperate seqOp = (CSequenceOperate) op;
				int nSequenceID = seqOp.getSequenceID();
				m_mapSequenceOp.put(nSequenceID, op);
			}
			break;
		default:
			synchronized (m_mapCmdOp) {
				m_mapCmdOp.put(op.getOpType(), op);
			}
			break;
		}
	}

	public void processPacket(byte pbuf[], int offset, int nLen) {
		// A packet must be at least the 32-byte header and must lie wholly inside pbuf; anything
		// else is dropped without effect.
		if (pbuf == null || offset < 0 || nLen < 32 || nLen > pbuf.length - offset) {
			return;
		}
		// Handlers get their own copy starting at index 0, so they do not depend on the offset or
		// on pbuf being reused for later data.
		byte[] recvBuf = new byte[nLen];
		System.arraycopy(pbuf, offset, recvBuf, 0, nLen);

		byte nType = pbuf[offset];
		OpType opType = OpType.NULL;
		switch (nType) {
		case (byte) 0xB0:
			opType = OpType.REQ_LOGIN;
			break;
		case (byte) 0xB4: {
			byte nSubType = pbuf[offset + 8];
			{
				switch (nSubType) {
				case 7:
					// 获取IPC设备id
					opType = OpType.REQ_SI_DEVICE_ID;
					break;
				case 8:
					// 获取IPC版本
					opType = OpType.REQ_SI_DEVICE_VERSION;
					break;
				case 10:
					opType = OpType.REQ_SI_AUDIO_TALK_FORMAT;
					break;
				case 25:
					opType = OpType.REQ_SI_DEVICE_PICTURE;
					break;
				case 26:
					opType = OpType.REQ_SI_DEVICE_FUN_LIST;
					break;
				case 32:
					// 图片抓拍
					opType = OpType.REQ_SI_FRONT_CAPTURE;
					break;
				case 4:
					opType = OpType.REQ_SI_VIDEO_PROPERTY;
					break;
				default:
					break;
				}
			}
		}
			break;
		case (byte) 0xB5: {
			// Only replies with a body past the header are matched; a bare 32-byte header leaves
			// the type NULL.
			if (nLen > 32) {
				byte nSubType = pbuf[offset + 8];
				switch (nSubType) {
				case 1: {
					// 获取认证权限表
					Log.d("permission", "get AuthList data");
					opType = OpType.REQ_UA_AUTH_LIST;
					break;
				}
				case 9: {
					// 获取账户权限表
					Log.d("permission", "get UserAccount data");
					opType = OpType.REQ_UA_USER_ACCOUNT;
					break;
				}
				default:
					break;
				}

			}
		}
			break;
		case 0x1D: {
			if (null == m_talk) {
				break;
			}
			// The talk handler gets only the body, which starts after the 32-byte header: a
			// 40-byte packet passes 8 bytes from index 32.
			m_talk.onData(recvBuf, 32, nLen - 32);
		}
			break;
		case (byte) 0x69:

			// Only sub-type 2 with a body and a zero at byte 16 is passed on to the GPS handler.
			if (m_gps != null && pbuf[offset + 8] == 2) {
				if (nLen > 32) {
					if (pbuf[offset + 16] == 0x00) {
						m_gps.onData(recvBuf, 32, nLen - 32);
					}
				}
			}
			break;
		case (byte) 0xBC: {
			// The channel byte is signed, so values from 0x80 up become negative keys.
			int nChannelID = pbuf[offset + 8];

			// A value of 0x0A at byte 24 sends the packet to the capture handler for that channel;
			// any other value sends it to the live-view handler.
			if (pbuf[offset + 24] == 0x0A) {
				CCapture capture = m_mapCapture.get(nChannelID);
				if (null != capture) {
					capture.onData(recvBuf, nLen);
				}
			} else {
				CRealPlay realplay = m_mapRealPlay.get(nChannelID);
				if (realplay != null) {
					realplay.onData(recvBuf, nLen);
				}
			}

		}
			break;
		case (byte) 0xBB: {
			int nChannelID = pbuf[offset + 8];
			// The channel byte is one above the map key, so a byte of 1 finds the playback stored
			// under channel 0.
			CPlayBack playback = m_mapPlayBack.get(nChannelID - 1);
			if (playback != null) {
				ByteBuffer byteBuf = ByteBuffer.wrap(recvBuf, 0, nLen);
				byteBuf.order(ByteOrder.LITTLE_ENDIAN);
				// The body length is read from byte 4 of the header, little-endian, as in
				// CTcpSocket.onData. A zero body, or 18 in the four bytes from index 15, is
				// delivered as OnEvent(0, null) instead of as data.
				int nBodyLen = byteBuf.getInt(4);
				int nRet2 = byteBuf.getInt(15);
				if (nBodyLen == 0 || nRet2 == 18) {
					playback.OnEvent(0, null);
				} else
					playback.onData(recvBuf, nLen);
			}
		}
			break;
		case (byte) 0xC0:
			opType = OpType.REQ_AUDIO_TALK;
			break;
		case (byte) 0xF5:
			opType = OpType.F5_F6_SEQUENCE;
			break;
		case (byte) 0xF6:
			opType = OpType.F5_F6_SEQUENCE;
			break;
		case (byte) 0xB3:
			opType = OpType.REQ_CFG_GET_ENCODE;
			break;
		case (byte) 0xB8:
			opType = OpType.REQ_CFG_GET_CHANNEL_NAME;
			break;
		case (byte) 0xC1:
			opType = OpType.REQ_CFG_SET;
			break;
		case (byte) 0xB6:
			opType = OpType.REQ_SEARCH_RECORD;
			break;
		case (byte) 0xE3:
			opType = OpType.REQ_ALARM_SEARCH;
			break;
		case (byte) 0x83:
			// ip ac需要取能力集
			opType = OpType.REQ_MEDIA_ABILITY;
			break;
		case (byte) 0xF4: {
			String strContent = null;
			try {
				strContent = new String(pbuf, offset, nLen, "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Only the AckSubChannel text is matched; other F4 packets keep type NULL and reach no
			// operation.
			if (strContent.indexOf("Dahua.Device.Network.ControlConnection.AckSubChannel") != -1) {
				opType = OpType.EXT_Dahua_Device_Network_ControlConnection_Passive;
			}
		}
			break;
		}

		COperate operate = null;
		// Lookup and removal happen inside one lock, so an addOperate on another thread cannot
		// slip in between them.
		if (opType == OpType.F5_F6_SEQUENCE) {
			int nSequenceIdInResp = 0;
			ByteBuffer byteBuf = ByteBuffer.wrap(pbuf, offset, nLen);
			byteBuf.order(ByteOrder.LITTLE_ENDIAN);
			// An absolute index counts from the start of pbuf, not from the packet.
			nSequenceIdInResp = byteBuf.getInt(offset + 8);
			synchronized (m_mapSequenceOp) {
				if (m_mapSequenceOp.containsKey(nSequenceIdInResp)) {
					operate = m_mapSequenceOp.get(nSequenceIdInResp);
					m_mapSequenceOp.remove(nSequenceIdInResp);
				}

			}

		} else {
			synchronized (m_mapCmdOp) {
				if (m_mapCmdOp.containsKey(opType)) {
					operate = m_mapCmdOp.get(opType);
					m_mapCmdOp.remove(opType);
				}
			}
		}

		// The operation has already left the table, so a second reply of the same kind finds
		// nothing unless a new operation is added.
		if (operate != null) {
			operate.setRecvBuf(recvBuf, nLen);
			operate.process();
		}
	}

	/**
	 * The talk handler is a single reference; setting it to null stops 0x1D packets from being
	 * delivered.
	 */
	public void setTalk(CTalk talk) {
		m_talk = talk;
	}

	public void setGps(CGpsSubscibe gps) {
		m_gps = gps;
	}

	/**
	 * Keyed by the handler's own channel ID, so a second playback on the same channel replaces the
	 * first.
	 */
	public void addPlayback(CPlayBack playback) {
		if (m_mapPlayBack != null) {
			synchronized (m_mapPlayBack) {
				m_mapPlayBack.put(playback.getChannelID(), playback);
			}
		}
	}

	public void removePlayback(CPlayBack playback) {
		if (m_mapPlayBack != null) {
			synchronized (m_mapPlayBack) {
				m_mapPlayBack.remove(playback.getChannelID());
			}
		}
	}

	/**
	 * Reads without the lock, which the concurrent map permits.
	 */
	public CPlayBack getPlayback(int nChannelID) {
		return m_mapPlayBack.get(nChannelID);
	}

	public void addRealplay(CRealPlay realplay) {
		if (null != m_mapRealPlay) {
			synchronized (m_mapRealPlay) {
				m_mapRealPlay.put(realplay.getChannelID(), realplay);
			}
		}
	}

	public void removeRealplay(CRealPlay realplay) {
		if (null != m_mapRealPlay) {
			synchronized (m_mapRealPlay) {
				m_mapRealPlay.remove(realplay.getChannelID());
			}
		}
	}

	public CRealPlay getRealplay(int nChannelID) {
		return m_mapRealPlay.get(nChannelID);
	}

	public void addCapture(CCapture capture) {
		if (null != m_mapCapture) {
			synchronized (m_mapCapture) {
				m_mapCapture.put(capture.getChannelId(), capture);
			}
		}
	}

	public void removeCapture(CCapture capture) {
		if (null != m_mapCapture) {
			synchronized (m_mapCapture) {
				m_mapCapture.remove(capture.getChannelId());
			}
		}
	}

	public CCapture getCapture(int nChannelId) {
		return m_mapCapture.get(nChannelId);
	}

	/**
	 * Each map's lock is held while it is iterated, so add and remove calls on that map wait until
	 * every handler has been told.
	 */
	public void onDisConnect() {
		// 实时预览
		if (null != m_mapRealPlay) {
			synchronized (m_mapRealPlay) {
				Iterator<Integer> iterator = m_mapRealPlay.keySet().iterator();
				int key;
				CRealPlay realPlay;
				while (iterator.hasNext()) {
					key = iterator.next();
					realPlay = m_mapRealPlay.get(key);
					realPlay.onDisConnect();
				}
			}
		}
		// 录像回放
		if (null != m_mapPlayBack) {
			synchronized (m_mapPlayBack) {
				Iterator<Integer> iterator = m_mapPlayBack.keySet().iterator();
				int key;
				CPlayBack playBack;
				while (iterator.hasNext()) {
					key = iterator.next();
					playBack = m_mapPlayBack.get(key);
					playBack.onDisConnect();
				}
			}
		}
		// 语音对讲
		if (null != m_talk) {
			// This locks on the talk object itself, not on a map.
			synchronized (m_talk) {
				m_talk.onDisConnect();
			}
		}
	}

}
