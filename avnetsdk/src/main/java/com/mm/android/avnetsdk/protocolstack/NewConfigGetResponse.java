/*
 * Keeps only the payload after the 32-byte header, in m_buffer. A null or shorter reply returns
 * false and leaves m_buffer unchanged; exactly 32 bytes give an empty array.
 */
package com.mm.android.avnetsdk.protocolstack;

public class NewConfigGetResponse implements IPDU{

    public byte[] m_buffer = null;
    @Override
    public byte[] Serialize() {
        return null;
    }

    @Override
    public boolean Deserialize(byte[] serialize) {
        int nOffset = 0;
        if(serialize == null || serialize.length < 32) {
            return false;
        }
        int nLen = serialize.length;
        m_buffer = new byte[nLen - 32];
        System.arraycopy(serialize,nOffset + 32,m_buffer,0,nLen - 32);
        return true;
    }
}
