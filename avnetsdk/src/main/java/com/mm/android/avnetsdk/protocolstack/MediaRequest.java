/*
 * Builds a media request in one of three layouts, chosen by isProVersion. Layout 0 holds binary
 * channel and media-type tables, layout 1 holds ChannelName/Stream/Operate text lines, and layout
 * 2 holds a GetParameterNames text request. The two constructors fill separate field sets: the
 * array constructor serves layout 0 and the int constructor serves layouts 1 and 2. Deserialize
 * always returns false.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

//host to devicce
public class MediaRequest implements IPDU {
    private int mState;
    private int mSubType;
    private int mChannel;
    private int mConnectId;
    private int mIsProVersion;

    private byte[] m_channelNum;
    private byte[] m_mediaType;
    private int m_previewNo;
    private int m_previewType;

    /**
     * Constructor for layout 0 with binary channel and media-type tables. Each array must fit its
     * slot: 16 bytes from offset 8 (a longer channel table is cut there, before the preview bytes
     * at 24 and 25) and 16 bytes from offset 32.
     */
    public MediaRequest(int isProVersion,byte[] channelNum,byte[] mediaType, int previewNo, int previewType)
    {
        mIsProVersion = isProVersion;
        m_channelNum = channelNum;
        m_mediaType = mediaType;
        m_previewNo = previewNo;
        m_previewType = previewType;
    }

    /**
     * Used for layouts 1 and 2. It leaves the channel and media-type arrays null, so serializing
     * layout 0 from this constructor fails inside System.arraycopy with a NullPointerException.
     */
    public MediaRequest(int isProVersion,int channel, int state, int connectid,int Subtype) {
        mIsProVersion = isProVersion;
        mChannel = channel;
        mState = state;
        mConnectId = connectid;
        mSubType = Subtype;

    }

    @Override
    public byte[] Serialize() {

        byte[] data = null;

        switch(mIsProVersion)
        {
            case 0:
            {
                // Layout 0 is a fixed 48 bytes: the 32-byte header plus the 16-byte media-type
                // table, so the header length field is always 16.
                byte[] mediaData = new byte[48];
                mediaData[0] = 0x11;
                ExtByte.DWORD(mediaData,4,16);

                mediaData[24] = (byte) m_previewNo;
                mediaData[25] = (byte) m_previewType;

                System.arraycopy(m_channelNum,0,mediaData,8,Math.min(m_channelNum.length, 16));
                System.arraycopy(m_mediaType,0,mediaData,32,m_mediaType.length);

                data = mediaData;
            }
            break;
            case 1:
            {
                String s = String.format("ChannelName:%d\r\nStream:%d\r\nOperate:%d\r\nProtocol:tcp\r\n\r\n",mChannel,mSubType,mState);
                // For example, channel 2, stream 0 and operate 1 give a 52-character text, an
                // 84-byte buffer, and 52 written at offset 4.
                int nExtlen = s.length();
                byte[] mediaData = new byte[32 + nExtlen];
                mediaData[0] = 0x11;
                mediaData[26] = 0x08;

                System.arraycopy(s.getBytes(),0,mediaData,32,s.length());
                ExtByte.DWORD(mediaData,4,nExtlen);

                data = mediaData;

            }
            break;

            case 2:
            {
                String s = String.format("TransactionID:0\r\nMethod:GetParameterNames\r\nParameterName:Dahua.Device.Network.Monitor.General\r\nchannel:%d\r\nstate:%d\r\nConnectionID:%d\r\nstream:%d\r\n\r\n",mChannel,mState,mConnectId,mSubType);
                int nExtLen = s.length();
                byte[] mediaData = new byte[32 + nExtLen];
                mediaData[0] = (byte) 0xF4;

                System.arraycopy(s.getBytes(),0,mediaData,32,s.length());
                ExtByte.DWORD(mediaData,4,nExtLen);

                data = mediaData;

            }
            break;
        }

        // An isProVersion other than 0, 1 or 2 matches no case and returns null.
        return data;
    }

    @Override
    public boolean Deserialize(byte[] serialize) {
        return false;
    }
}
