/*
 * Parses a device's login reply into an Afk_dvrdevice_info. Deserialize first checks the 32-byte
 * header for length and status. It then maps the type byte to a type code and name, and copies the
 * session, channel and capability fields. Last, it pulls an optional Authorization value from the
 * text after the header. The getters return whatever the last Deserialize call stored, and
 * Serialize returns null. The DvrCap capability lookups take the mapped type code, so the type
 * switch has to run before them.
 */
package com.mm.android.avnetsdk.protocolstack;

import android.util.Log;

import com.mm.android.avnetsdk.param.DvrCap;

import java.io.UnsupportedEncodingException;

public class LoginResponse  implements IPDU {

    /**
     * Created once and filled in place by each Deserialize call; getM_stuDevInfo returns this same
     * instance, so a holder sees whatever a later parse writes into it.
     */
    private Afk_dvrdevice_info m_stuDevInfo = new Afk_dvrdevice_info();
    private int m_resultCode;          //登陆错误返回
    private int m_card_Query_Info;    //云存储开启提示信息
    private int m_multiPlayEnable;
    private int m_isQuickConfig;      //快速配置
    /**
     * Deserialize sets this false for a null, short or refused reply, and true as soon as byte 8
     * is zero, before any later branch returns.
     */
    private boolean m_bLoginSuccess;
    public boolean isLoginSuccess() {
        return m_bLoginSuccess;
    }

    public void setLoginSuccess(boolean m_bLoginSuccess) {
        this.m_bLoginSuccess = m_bLoginSuccess;
    }

    public Afk_dvrdevice_info getM_stuDevInfo() {
        return m_stuDevInfo;
    }

    public int getM_resultCode() {
        return m_resultCode;
    }

    public int getM_card_Query_Info() {
        return m_card_Query_Info;
    }

    public int getM_multiPlayEnable() {
        return m_multiPlayEnable;
    }

    public int getM_isQuickConfig() {
        return m_isQuickConfig;
    }

    @Override
    public byte[] Serialize() {
        return null;
    }

    @Override
    public boolean Deserialize(byte[] serialize) {

        // Every reply carries a 32-byte header, and the fields read below reach up to offset 31.
        if(serialize == null || serialize.length < 32)
        {
            m_bLoginSuccess = false;
            return false;
        }
        // Byte 9 is stored before the status check, so a refused login still reports its code; the
        // byte is signed, so 0xFF reads as -1.
        m_resultCode = serialize[9];
        // A nonzero status at byte 8 means the login was refused; no device fields are touched in
        // that case.
        if(serialize[8] != 0)
        {
            m_bLoginSuccess = false;
            return false;
        }
        m_bLoginSuccess = true;

        int nType = 0;
        // Byte 12 is read unsigned, so 255 reaches its case.
        int type = serialize[12] & 0xFF;
        switch (type) {
            case 0:
                nType = 10;
                m_stuDevInfo.szDevType = "DHDVR_HB";
                break;
            case 1:
                nType = 9;
                m_stuDevInfo.szDevType = "DHDVR_GB";
                break;
            case 2:
                nType = 8;
                m_stuDevInfo.szDevType = "DHDVR_LB";
                break;
            case 3:
                nType = 2;
                m_stuDevInfo.szDevType = "DHDVR_NONREALTIME";
                break;
            case 4:
                nType = 15;
                m_stuDevInfo.szDevType = "DHDVR_ATM";
                break;
            case 5:
                nType = 23;
                m_stuDevInfo.szDevType = "DHNVS_NVS_S";
                break;
            case 6:
                nType = 24;
                m_stuDevInfo.szDevType = "DHNVS_NVS_E";
                break;
            case 7:
                nType = 16;
                m_stuDevInfo.szDevType = "DHDVR_NB";
                break;
            case 8:
                nType = 17;
                m_stuDevInfo.szDevType = "DHDVR_LN";
                break;
            case 9:
                nType = 18;
                m_stuDevInfo.szDevType = "DHDVR_BAV";
                break;
            case 10:
                nType = 21;
                m_stuDevInfo.szDevType = "DHDVR_NVS_B";
                break;
            case 11:
                nType = 22;
                m_stuDevInfo.szDevType = "DHNVS_NVS_H";
                break;
            // Type 12 stops parsing here: m_resultCode is overwritten with 11 and false is
            // returned, so the session, channel and Authorization fields are not filled.
            case 12:
                nType = 26;
                m_stuDevInfo.szDevType = "DH_NVD_SERIAL";
                m_resultCode = 11;
                return false;
            case    50:
                nType = 19;
                m_stuDevInfo.szDevType = "DHSDIP";
                break;
            case    51:
                nType = 20;
                m_stuDevInfo.szDevType = "DHIPC";
                break;
            case    55:
                nType = 20;
                m_stuDevInfo.szDevType = "DH_IPC_400";
                break;
            case    60:
                nType = 20;
                m_stuDevInfo.szDevType = "DH_IPC_A6";
                break;
            case 255: // 设备类型名称从偏移32开始，长度见第4字节
                nType = 25;
                // The name length comes from byte 4, read unsigned, and is capped by the bytes
                // after the header. For a 40-byte reply with byte 4 = 20, only 8 bytes are
                // decoded, in the platform default charset.
                int nNameLen = Math.min(serialize[4] & 0xFF, serialize.length - 32);
                m_stuDevInfo.szDevType = new String(serialize,32,nNameLen);
                break;
            case 61:
                nType = 27;
                m_stuDevInfo.szDevType = "DH_DVR_N5";
                break;
            case 62:
                nType = 28;
                m_stuDevInfo.szDevType = "DH_DVR_MIX_DVR";
                break;
            case 63:
                // Type 63 is split by byte 13: a value of 1 gives code 30, and any other value
                // gives 29.
                if(serialize[13] == 1)
                {
                    nType = 30;
                    m_stuDevInfo.szDevType = "DH_SVR_BS";
                }
                else
                {
                    nType = 29;
                    m_stuDevInfo.szDevType = "DH_SVR_SERIAL";
                }
                break;
            case 65:
                nType = 31;
                m_stuDevInfo.szDevType = "DH_NVR_SERIAL";
                break;
            case 66:
                nType = 32;
                m_stuDevInfo.szDevType = "DH_DVR_N51";
                break;
            case 67:
                nType = 33;
                m_stuDevInfo.szDevType = "DH_ITSE_SERIAL";
                break;
            case 68:
                nType = 34;
                m_stuDevInfo.szDevType = "DH_ITC_SERIAL";
                break;
            case 70:
                nType = 35;
                m_stuDevInfo.szDevType = "DH_ITC_HWS";
                break;
            // Unlisted type values share code 25 with the 255 case, but get a fixed placeholder
            // name instead of one read from the reply.
            default:
                nType = 25;
                m_stuDevInfo.szDevType = "Unknown device type.";
                break;
        }
        Log.d("LoginResponse","deviceType: " + m_stuDevInfo.szDevType);

        // This is the high nibble of byte 3. The byte is signed, so 0x35 gives 3, while 0xA0 gives
        // -6 because the shift keeps the sign.
        m_stuDevInfo.protocol_version = serialize[3] >> 4;

        // Bytes 16 to 19 become the session id, held in a fresh 4-byte array.
        byte[] sessionByte = new byte[4];
        System.arraycopy(serialize,16,sessionByte,0,4);
        m_stuDevInfo.sessionId = sessionByte;

        m_stuDevInfo.type = nType;
        m_stuDevInfo.channelcount = serialize[10];
        m_stuDevInfo.ispreview = serialize[1] != 0;
        // PAL is signalled by a zero in byte 28; any other value means not PAL.
        m_stuDevInfo.ispal = (serialize[28] == 0);
        m_stuDevInfo.version = 0;
        m_stuDevInfo.enctype = serialize[11];
        // DvrCap derives the alarm counts and the transfer and talk ability from the mapped type
        // code; the alarm counts also read the raw reply.
        m_stuDevInfo.alarminputcount = DvrCap.alarminputCount(nType,serialize);
        m_stuDevInfo.alarmoutputcount = DvrCap.alarmoutputCount(nType,serialize);
        m_stuDevInfo.istrans = DvrCap.transability(nType);
        m_stuDevInfo.istalk = DvrCap.talkability(nType);
        // Only bit 0x08 of byte 31 matters: 0x0C gives 1 and 0x04 gives 0.
        m_card_Query_Info = ((serialize[31] & 0x08) != 0) ? 1 : 0;

        // Byte 1 is kept raw here, while ispreview above keeps only whether it is nonzero.
        m_multiPlayEnable = serialize[1];
        m_isQuickConfig = serialize[20];
        m_stuDevInfo.IsQuickConfig = m_isQuickConfig;



        String strAuthorization = null;
        try {
            // Everything after the header is decoded as UTF-8 text so the Authorization line can
            // be searched for.
            strAuthorization = new String(serialize,32,serialize.length - 32,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String strKey = "Authorization:";
        if((null != strAuthorization) && strAuthorization.contains(strKey)){
            // The last "Authorization:" line is used. Without one, strBackRandom stays unchanged.
            int start = strAuthorization.lastIndexOf(strKey);
            start = start + strKey.length();
            // If no CRLF follows the key, indexOf gives -1 and nothing is stored. The value is not
            // trimmed, so "Authorization: abc\r\n" yields " abc".
            int end = start <= strAuthorization.length() ? strAuthorization.indexOf("\r\n", start) : -1;
            if(end >= start) {
                strAuthorization = strAuthorization.substring(start,end);
                m_stuDevInfo.strBackRandom = strAuthorization;
            }
        }
        return true;
    }
}
