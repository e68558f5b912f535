/*
 * Builds a configuration-get request. A 32-byte header carries the JSON text length at offset 4
 * and the sequence at byte 8, followed by the JSON naming the channel and the config name.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

public class NewConfigGetRequest implements IPDU {

    public int m_nChannel;
    public int m_nSequence;
    public String m_cfgName;

    public NewConfigGetRequest(){

    }
    public NewConfigGetRequest(int nChannel,int nSequence,String strCfgName){
        m_nChannel = nChannel;
        m_nSequence = nSequence;
        m_cfgName = strCfgName;
    }

    @Override
    public byte[] Serialize() {
        byte[] data = null;
        // The channel is sent 1-based, so m_nChannel 0 goes out as "Channel":1.
        String s = String.format("{\"Request\":{\"Channel\":%d,\"Name\":\"%s\",\"OperateType\":\"GetConfig\"}}",m_nChannel+1,m_cfgName);
        int nExtlen = s.length();
        byte[] configData = new byte[32 + nExtlen];
        configData[0] = (byte) 0xF5;
        // Only the low byte is kept, so sequence 300 is sent as 44.
        configData[8] = (byte) m_nSequence;

        System.arraycopy(s.getBytes(),0,configData,32,s.length());
        ExtByte.DWORD(configData,4,nExtlen);

        data = configData;

        return data;
    }

    @Override
    public boolean Deserialize(byte[] serialize) {
        return false;
    }
}
