/*
 * Builds the request that deletes a push registration. Its JSON holds the id, method
 * configManager.deleteConfig, params naming MobilePushNotification.<register id> with an empty
 * options array, and the session as an int. The UTF-8 JSON follows a 32-byte header. The header
 * carries the JSON byte length at offsets 4 and 16, the sequence at 8 and the raw session bytes at
 * 24.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushDelRequest implements IPDU{

    public String m_strRegisterId;
    public byte[] m_session;
    public int m_nSequenceID;

    public PushDelRequest()
    {

    }

    public PushDelRequest(String strRegisterId,byte[] session,int nSequenceID)
    {
        m_strRegisterId = strRegisterId;
        m_session = session;
        m_nSequenceID = nSequenceID;
    }
    @Override
    public byte[] Serialize() {

        byte[] data = null;
        byte[] pushData = null;

        JSONObject PushNotification = new JSONObject();
        try {
            JSONObject config = new JSONObject();
            config.put("name", "MobilePushNotification." + m_strRegisterId);
            JSONArray options = new JSONArray();
            config.put("options", options);

            PushNotification.put("id",m_nSequenceID);
            PushNotification.put("method","configManager.deleteConfig");
            PushNotification.put("params",config);
            // m_session needs at least 4 bytes, or getInt throws IndexOutOfBoundsException. The
            // bytes are read little-endian, so 01 00 00 00 becomes session 1.
            ByteBuffer byteBuffer = ByteBuffer.wrap(m_session);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            int session = byteBuffer.getInt(0);
            PushNotification.put("session",session);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // A JSON or encoding failure makes Serialize return null rather than a partial frame.
            return null;
        }
        try {
            String s = PushNotification.toString();
            pushData = s.getBytes("utf-8");
            int nExtlen = pushData.length;
            byte[] configData = new byte[32 + nExtlen];
            configData[0] = (byte) 0xF6;
            ExtByte.DWORD(configData,4, nExtlen);
            ExtByte.DWORD(configData,8,m_nSequenceID);
            ExtByte.DWORD(configData,16,nExtlen);
            System.arraycopy(m_session,0,configData,24,4);
            System.arraycopy(pushData,0,configData,32,nExtlen);
            data = configData;
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return null;
        }
        return data;
    }

    @Override
    public boolean Deserialize(byte[] serialize) {
        return false;
    }
}
