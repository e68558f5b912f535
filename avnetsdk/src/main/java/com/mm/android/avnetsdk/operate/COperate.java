package com.mm.android.avnetsdk.operate;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.utilty.Event;

/**
 * One request to a device and, unless its type is NULL, the reply it waits for.
 */
public class COperate {
	/**
	 * All fields but the type start null. process() fills the receive PDU only when one was set
	 * before the reply arrived.
	 */
	private OpType m_opType;
	private IPDU m_sendPDU = null;
	private IPDU m_recvPDU = null;
	private byte[] m_recvBuf = null;
	private Event m_waitEvent = new Event(false);

	public COperate() {
		this(OpType.NULL);
	}

	public COperate(OpType opType) {
		m_opType = opType;
	}

	public OpType getOpType() {
		return m_opType;
	}

	public void setSendPDU(IPDU sendPDU) {
		m_sendPDU = sendPDU;
	}

	public IPDU getSendPDU() {
		return m_sendPDU;
	}

	public void setRecvPDU(IPDU recvPDU) {
		m_recvPDU = recvPDU;
	}

	public IPDU getRecvPDU() {
		return m_recvPDU;
	}

	public void setSRPDU(IPDU sendPDU, IPDU recvPDU) {
		m_sendPDU = sendPDU;
		m_recvPDU = recvPDU;
	}

	public Event getWaitEvent() {
		return m_waitEvent;
	}

	/**
	 * The whole packet, header included.
	 */
	public void setRecvBuf(byte[] recvBuf, int nLen) {
		// Copies the first nLen bytes so the caller can reuse its buffer. An nLen larger than
		// recvBuf throws.
		m_recvBuf = new byte[nLen];
		System.arraycopy(recvBuf, 0, m_recvBuf, 0, nLen);
	}

	/**
	 * Parses the reply into the receive PDU and wakes the waiter, also when the reply is a refusal
	 * that the PDU does not accept: the waiter reads the refusal from the PDU.
	 */
	public void process() {
		// With no receive PDU, the reply is not parsed and the waiter is only woken.
		if (m_recvPDU != null) {
			m_recvPDU.Deserialize(m_recvBuf);
		}
		// Java requires the lock on m_waitEvent to be held for notify; without it, notify throws
		// IllegalMonitorStateException.
		synchronized (m_waitEvent) {
			m_waitEvent.setEvent();
			m_waitEvent.notify();
		}
	}
}
