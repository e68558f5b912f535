/*
 * Holds one device's connection state: a main TCP socket, sub-sockets keyed by connect ID, one
 * shared COperateData of pending operations, and the login and device details. Requests go through
 * pushOperate, which queues the operation in the operate data and then writes its serialized PDU
 * on the main socket. With a wait time, the caller blocks on the operation's wait event until it
 * is flagged or times out. onDisConnect closes every socket once, reports the loss to the listener
 * and then informs the operate data, while clean closes the sockets and drops the stored state.
 */
package com.mm.android.avnetsdk.module.device;

import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.CSequenceOperate;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.IPDU;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CDevice implements AV_HANDLE
{
    private CTcpSocket m_mainTcpSocket;
    /**
     * Guarded by its own monitor in every method here that reads or changes it, since onDisConnect
     * and cleanSubTcpSockets do not lock the device.
     */
    private Map<Integer, CTcpSocket> m_subTcpSockets;
    private COperateData m_operateData;
    private String m_strUsername;
    private String m_strPassword;
    private String m_strDevIp;
    private int m_nPort;
    private Afk_dvrdevice_info m_devInfo;
    private int m_chnNameProVer;
    private ConnectStatusListener m_connectStatusListener = null;
    private boolean m_bDisConnect;
    private boolean m_bSupportSub;
    /**
     * Stays -1 until setInfo stores a record protocol value, so getInfo returns -1 for an unset
     * device.
     */
    private int m_nRecordProto;

    public CDevice()
    {
        m_mainTcpSocket = new CTcpSocket();
        m_subTcpSockets = new HashMap<Integer, CTcpSocket>();
        m_operateData = new COperateData();

        m_strUsername = null;
        m_strPassword = null;
        m_strDevIp = null;
        m_nPort = 0;

        m_devInfo = null;
        m_chnNameProVer = 0;

        m_connectStatusListener = null;

        m_bDisConnect = false;
        m_bSupportSub = true;

        m_nRecordProto = -1;

        // The main socket is wired to this device and to the shared operate data before any
        // request can be pushed through it.
        m_mainTcpSocket.setDevice(this);
        m_mainTcpSocket.setOperateData(m_operateData);

        m_bDisConnect = false;
    }

    public void setConnectStatusListener(ConnectStatusListener listener)
    {
        m_connectStatusListener = listener;
    }

    public boolean isDisConnect()
    {
        return m_bDisConnect;
    }

    public void onDisConnect()
    {
        // Makes the teardown run only once; the flag is set before the sockets are closed, so a
        // second call arriving during teardown returns here.
        if (m_bDisConnect)
        {
            return;
        }

        m_bDisConnect = true;

        m_mainTcpSocket.close();

        synchronized (m_subTcpSockets)
        {
            Set<Integer> keys = m_subTcpSockets.keySet();
            Iterator<Integer> iterator = keys.iterator();
            while (iterator.hasNext())
            {
                Integer key = iterator.next();
                CTcpSocket tcpSocket = m_subTcpSockets.get(key);
                tcpSocket.close();
            }
        }
        
        if (m_connectStatusListener != null)
        {
            // A false status with this device, its address and port tells the listener the
            // connection was lost.
            m_connectStatusListener.onConnectStatus(this, false, m_strDevIp, m_nPort, null);
        }

        m_operateData.onDisConnect();
    }

    public COperateData getOperateData()
    {
        return m_operateData;
    }

    public void clean()
    {
        m_mainTcpSocket.close();
        
        cleanSubTcpSockets();

        m_operateData = null;
        m_strUsername = null;
        m_strPassword = null;
        m_strDevIp = null;
        m_devInfo = null;

        // Setting the flag means a later onDisConnect returns at once instead of notifying the
        // listener.
        m_bDisConnect = true;
    }

    public synchronized int pushOperate(COperate operate, int nWaitTime)
    {
        // A wait time of 0 only queues and sends; the return value then reflects only the write.
        if (nWaitTime == 0)
        {
            if (pushOperate(operate) != 0)
            {
                return -1;
            }
        } else
        {
            // Pushing inside the wait event's monitor means a thread that signals under the same
            // monitor can only do so after wait releases it.
            synchronized (operate.getWaitEvent())
            {
                if (pushOperate(operate) != 0)
                {
                    return -1;
                } else
                {
                    try
                    {
                        operate.getWaitEvent().wait(nWaitTime);
                    } catch (InterruptedException e)
                    {
                        // An interrupt falls through to the bSet check, so it counts as success
                        // only if the event was already set.
                        e.printStackTrace();
                    }

                    // A timeout, or a wakeup without the flag set, yields -1 even though the
                    // request was already sent.
                    if (operate.getWaitEvent().bSet == false)
                    {
                        return -1;
                    }
                }
            }
        }

        return 0;
    }

    public synchronized int pushOperate(COperate operate)
    {
        // 将操作数据push到操作队列中，以待回复
        if (m_operateData != null)
        {
            // The operation is queued before the write, so a reply that arrives quickly can
            // already be matched against it; after clean the queue is null and only the write
            // happens.
            m_operateData.addOperate(operate);
        }

        // 发送数据到设备端
        if (m_mainTcpSocket != null)
        {
            int nRet = m_mainTcpSocket.write(0, operate.getSendPDU().Serialize());
            // The write result is passed through unchanged; the waiting overload treats any
            // nonzero value as failure and returns -1.
            return nRet;
        }

        return 0;
    }

    public synchronized int pushAsSequenceOperate(IPDU reqPDU, IPDU repPDU, int nSequenceID, int nWaitTime)
    {
        // The sequence ID set here lets the reply be paired with this request, whose response is
        // parsed into repPDU.
        CSequenceOperate op = new CSequenceOperate();

        op.setSequenceID(nSequenceID);

        op.setSendPDU(reqPDU);
        op.setRecvPDU(repPDU);

        int nRet = pushOperate(op, nWaitTime);

        return nRet;
    }

    public void setMainTcpSocket(CTcpSocket tcpSocket)
    {
        m_mainTcpSocket = tcpSocket;
    }

    public CTcpSocket getMainSocket()
    {
        return m_mainTcpSocket;
    }

    public synchronized void addSubTcpSocket(int nConnectID, CTcpSocket subTcpSocket)
    {
        synchronized (m_subTcpSockets)
        {
            // Putting an ID that is already present replaces the earlier socket in the map without
            // closing it.
            m_subTcpSockets.put(nConnectID, subTcpSocket);
        }

        // Each sub-socket shares the device's operate data, so replies arriving on it resolve the
        // same queued operations.
        subTcpSocket.setOperateData(getOperateData());

    }

    public synchronized CTcpSocket getSubTcpSocket(int nConnectID)
    {
        synchronized (m_subTcpSockets)
        {
            if (m_subTcpSockets.containsKey(nConnectID))
            {
                return m_subTcpSockets.get(nConnectID);
            }
        }

        return null;
    }
    
    public void cleanSubTcpSockets()
    {
        synchronized (m_subTcpSockets)
        {
            Collection<CTcpSocket> tcpSockets = m_subTcpSockets.values();

            for (CTcpSocket tcpSocket : tcpSockets)
            {
                tcpSocket.close();
            }

            // The map is emptied only after every socket has been closed, and both steps happen
            // under the same lock.
            m_subTcpSockets.clear();
        }
    }

    public void updateDeviceInfo(Afk_dvrdevice_info devInfo, String strDevIp, int nPort, String strUsername,
            String strPassword)
    {
        this.m_devInfo = devInfo;
        this.m_strDevIp = strDevIp;
        this.m_nPort = nPort;
        this.m_strUsername = strUsername;
        this.m_strPassword = strPassword;
    }

    public String getUsername()
    {
        return m_strUsername;
    }

    public String getPassword()
    {
        return m_strPassword;
    }

    public String getDevIp()
    {
        return m_strDevIp;
    }

    public int getDevPort()
    {
        return m_nPort;
    }

    public int getChnCfgProVersion()
    {
        return m_chnNameProVer;
    }

    public void setChnCfgProVersion(int nVersion)
    {
        m_chnNameProVer = nVersion;
    }

    public Afk_dvrdevice_info getDevInfo()
    {
        return m_devInfo;
    }

    public void heartbeat()
    {
        if (m_mainTcpSocket != null)
        {
            m_mainTcpSocket.heartbeat();
        }
    }

    public void setSupportSub(boolean bSupport)
    {
        m_bSupportSub = bSupport;
    }

    public boolean getSupportSub()
    {
        return m_bSupportSub;
    }

    public void setInfo(Afk_dvrdevice_info.afk_device_info_type type, int param)
    {
        switch (type)
        {
            // Only the record protocol type is stored; other types are ignored.
            case dit_recordprotocol_type:
                m_nRecordProto = param;
                break;
            default:
                break;
        }
    }

    public int getInfo(Afk_dvrdevice_info.afk_device_info_type type)
    {
        // Any type other than the record protocol reads as -1.
        int param = -1;

        switch (type)
        {
            case dit_recordprotocol_type:
                param = m_nRecordProto;
                break;
            default:
                break;
        }

        return param;
    }
}
