/*
 * Parses the device's function-list reply into flags. The constructor seeds mFunMap with every
 * known function name at 0. Deserialize sets a name to 1 when the text after the 32-byte header
 * lists it with a non-empty third field. Names the table does not know are ignored, and flags are
 * never reset to 0, so repeated parses on one instance accumulate.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;

public class SI_DeviceFunListResponse implements IPDU {

    public boolean m_bHighVersion = false;

    public HashMap<String,Integer> mFunMap = new HashMap<>();

    private String[] mStrFuns = {"FTP", "SMTP","NTP","AUTOMAINTAIN","VIDEOCOVER","AUTOREGISTER",
            "DHCP","UPNP","COMMSNIFFER", "NETSNIFFER" ,"BURN","VIDEOMATRIX","AUDIODETECT",
            "STORE POSITION", "IPS SEARCH","SNAP", "DEFAULTQUERY","SHOWQUALITY", "CONFIGIMPORTEXPORT",
            "LOG","SCHEDULE","NWDEVTYPE","IMPORTANTRECID","ACFCONTROL","ENCODE OPTION", "DAVINCIMODULE",
            "DAHUA.GPS", "DAHUA.MULTINET", "DAHUA.A4.9",
            "DAHUA.DEVICE.RECORD.GENERAL", "DAHUA_CONFIG", "HIDEFUNC", "DISKDAMAGELEVEL",
            "PLAYBACKSPEEDCONTROL", "HOLIDAYSCHEDULE", "INTELATMPARSER", "BACKUPVIDEOEXTFORMAT"};

    public SI_DeviceFunListResponse()
    {
        int len = mStrFuns.length;

        for(int i = 0; i < len; ++i)
        {
            mFunMap.put(mStrFuns[i], 0);  //默认值
        }
    }

    @Override
    public byte[] Serialize() {

        return null;
    }

    @Override
    public boolean Deserialize(byte[] serialize) {
        int nOffset = 0;
        m_bHighVersion = false;
        if(serialize == null || serialize.length < 32) {
            return false;
        }
        int nLen = serialize.length;
        String strContent = null;
        try {
            strContent = new String(serialize,nOffset + 32,nLen - 32,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // m_bHighVersion is set by a case-sensitive search for this marker anywhere in the text.
        int i = strContent.indexOf("Dahua_Config");
        if(i != -1) {
            m_bHighVersion = true;
        }

        if(strContent != null && strContent.contains("&&"))
        {
            // Items are separated by "&&" and fields by ':'. "ftp:x:1&&snap::1" sets FTP and SNAP,
            // while "ntp:x:" is skipped because split drops the trailing empty field, leaving only
            // two parts.
            String[] funs = strContent.split("&&");
            for(int j = 0; j< funs.length;++j)
            {
                String[] fun = funs[j].split(":");
                if(fun.length > 2){
                    if(fun[2] != null && !fun[2].equals(""))
                    {
                        // Locale.US keeps upper-casing independent of the device language, so
                        // "ftp" always matches FTP.
                        String strName = fun[0].toUpperCase(Locale.US);
                        if(mFunMap.containsKey(strName)){
                            mFunMap.put(strName,1);
                        }
                    }
                }


            }
            return true;
        }


        return true;
    }
}
