package com.mm.android.avnetsdk.operate;

/**
 * A request whose reply (0xF5 / 0xF6) carries its sequence number.
 */
public class CSequenceOperate extends COperate {
	/**
	 * The reply is matched by this number. It stays 0 until set.
	 */
	private int m_nSequenceID = 0;

	public CSequenceOperate() {
		super(OpType.F5_F6_SEQUENCE);
	}

	public void setSequenceID(int nSequenceID) {
		m_nSequenceID = nSequenceID;
	}

	public int getSequenceID() {
		return m_nSequenceID;
	}
}
