/*
 * Builds the request that registers a push subscription on the device: configManager.setConfig on
 * MobilePushNotification, with channel -1. Its table is keyed by the register id. That entry holds
 * the validity period, the auth and push server endpoints, the user credentials, the device name
 * and ID, and one Subscribes item per event code. It is framed like the delete request: a 32-byte
 * header with the UTF-8 JSON length at 4 and 16, the sequence at 8 and the session bytes at 24.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushSetRequest implements IPDU{

    public String m_email;
    public String m_passWord;
    public int m_nSequenceID;
    public long m_periodOfValidity;
    public String m_registerId;
    public byte[] m_session;
    public String m_strDevID;
    public String m_strDevName;
    public String m_strAuthServerAddr;
    public String m_strPushServerAddr;
    public int m_nAuthServerPort;
    public int m_nPushServerPort;
    /**
     * Maps each event code to its channel indexes. The full constructor replaces this map, and it
     * must not be null when Serialize iterates it.
     */
    public HashMap<String,ArrayList<Integer>> m_pushList = new HashMap<>();

    public PushSetRequest(){

    }

    /**
     * Leaves the server addresses, ports, device name and device ID unset, so callers assign those
     * public fields before Serialize. A string left null makes org.json drop that key, and the
     * ports default to 0.
     */
    public PushSetRequest(String registerId,long time,String email,String password,HashMap<String,ArrayList<Integer>> pushList,int nSequenceID,byte[] session)
    {
        m_nSequenceID = nSequenceID;
        m_session = session;
        m_registerId = registerId;
        m_periodOfValidity = time;
        m_email = email;
        m_passWord = password;
        m_pushList = pushList;
    }

    @Override
    public byte[] Serialize() {

        byte[] data = null;
        byte[] pushData = null;

        JSONObject PushNotification = null;
        try {
            JSONObject reg = new JSONObject();
            reg.put("ServerType","Android");
            reg.put("PeriodOfValidity",m_periodOfValidity);
            reg.put("AuthServerAddr",m_strAuthServerAddr);
            reg.put("AuthServerPort",m_nAuthServerPort);
            reg.put("PushServerAddr",m_strPushServerAddr);
            reg.put("PushServerPort",m_nPushServerPort);
            reg.put("User",m_email);
            reg.put("Password",m_passWord);
            reg.put("Certificate","");
            reg.put("SecretKey","");
            reg.put("DevName",m_strDevName);
            reg.put("DevID",m_strDevID);

            JSONArray subScribes = new JSONArray();

            // HashMap order is not fixed, so Subscribes may list codes in any order. An entry
            // "Alarm"→[0,1] becomes {"Code":"Alarm","Indexs":[0,1]}.
            for(Map.Entry<String,ArrayList<Integer>> entry:m_pushList.entrySet())
            {
                JSONObject code = new JSONObject();
                code.put("Code",entry.getKey());

                JSONArray indexs = new JSONArray(entry.getValue());
                code.put("Indexs",indexs);

                subScribes.put(code);
            }
            reg.put("Subscribes",subScribes);

            JSONObject table = new JSONObject();
            table.put(m_registerId,reg);

            JSONObject params = new JSONObject();
            params.put("table",table);
            params.put("name","MobilePushNotification");
            params.put("channel",-1);

            // Reads the same 4-byte little-endian session as the delete request; a shorter array
            // throws IndexOutOfBoundsException.
            ByteBuffer byteBuffer = ByteBuffer.wrap(m_session);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            int session = byteBuffer.getInt(0);

            PushNotification = new JSONObject();
            PushNotification.put("params",params);
            PushNotification.put("method","configManager.setConfig");
            PushNotification.put("id",m_nSequenceID);
            PushNotification.put("session",session);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
        try {
            String s = PushNotification.toString();

            pushData = s.getBytes("utf-8");
            // The length is the UTF-8 byte count, so names or passwords with multi-byte characters
            // still get the right length fields and copy.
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
