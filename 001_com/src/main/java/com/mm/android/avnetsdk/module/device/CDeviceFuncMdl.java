package com.mm.android.avnetsdk.module.device;

import android.util.Log;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_Login_ErrorCode;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.param.Afk_connect_param_t;
import com.mm.android.avnetsdk.param.CFG_MediaAbility;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.param.ParamHelper;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.HeartBeatRequest;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.LoginRequest;
import com.mm.android.avnetsdk.protocolstack.LoginResponse;
import com.mm.android.avnetsdk.protocolstack.LogoutRequest;
import com.mm.android.avnetsdk.protocolstack.NativeProtocolHelper;
import com.mm.android.avnetsdk.protocolstack.SubConnRegRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CDeviceFuncMdl extends CFuncMdl
{
	private List<CDevice> m_allDevice = new LinkedList<CDevice>();
	
	public CDeviceFuncMdl()
	{
	}
	
	public AV_HANDLE login(AV_IN_Login refInParam, AV_OUT_Login refOutParam)
	{
		// refOutParam is written here without a null check, so it must not be null even on this
		// path.
		if(refInParam == null)
		{
			refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error;
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return null;
		}
		CDevice device = new CDevice();
		device.setConnectStatusListener(refInParam.connStatusListener);
		//远程连接
		int nRet = 0;
		// Tries the main connection up to nConntryNum times. If nConntryNum is 0 or less, nRet
		// stays 0 and login goes ahead without connecting.
		for(int i=0;i<CManager.instance().getNetWorkParam().nConntryNum;i++)
		{
			Log.d("Conn", "Connect start to connect " + String.valueOf(i+1) +":"+ String.valueOf(CManager.instance()
					.getNetWorkParam().nConntryNum));
			nRet = device.getMainSocket().connect(refInParam.strDevIP,
					refInParam.nDevPort, CManager.instance().getNetWorkParam().nConnTime);
			if(nRet==0)
			{
				Log.d("Conn", "Main Connect success " + String.valueOf(i+1) +":"+ String.valueOf(CManager.instance()
						.getNetWorkParam().nConntryNum));
				break;
			}
			else
			{
				Log.d("Conn", "Main Connect failed " + String.valueOf(i+1) +":"+ String.valueOf(CManager.instance()
						.getNetWorkParam().nConntryNum));
			}
		}
		if(nRet != 0)
		{
			refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
			return null;
		}
		//Main Connect Success	
		LoginRequest lq = new LoginRequest();
		long nRandom = System.currentTimeMillis();
		String strRandom = String.valueOf(nRandom);
		lq.setUsername(refInParam.strUsername);
		lq.setPassword(refInParam.strPassword);
		lq.setRandom(strRandom);
		
		COperate loginOperate = new COperate(OpType.REQ_LOGIN);
		loginOperate.setSendPDU(lq);
		loginOperate.setRecvPDU(new LoginResponse());
		
		// A nonzero return means no response within nWaitTime. Login data is cleared here too, so
		// a half-built device does not linger.
		if(0 != super.pushOperate(device, loginOperate, 
				CManager.instance().getNetWorkParam().nWaitTime))
		{
			refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Timeout;
			device.clean();	//登陆无反应也清除登录数据
			return null;
		}
		LoginResponse lp = (LoginResponse)loginOperate.getRecvPDU();
		if(!lp.isLoginSuccess())
		{
			refOutParam.emErrorCode = ParamHelper.loginErrorConvert(lp.getM_resultCode());
			device.clean();
			return null;
		}
		Afk_dvrdevice_info stuDevInfo = lp.getM_stuDevInfo();
		
		// The random string sent in the login request is kept with the device info so it stays
		// paired with this session.
		stuDevInfo.strRandom = strRandom;
		
		IPDU heartbeat = new HeartBeatRequest();
		// The main socket gets a serialized heartbeat as its keep-alive payload and detects
		// disconnects, but it does not reconnect by itself.
		device.getMainSocket().setKeepLiveBuf(heartbeat.Serialize());
		device.getMainSocket().setDetectDisconnect(true);
		device.getMainSocket().setReconnectEnable(false);

		//设置设备基本信息
		device.updateDeviceInfo(stuDevInfo, refInParam.strDevIP, refInParam.nDevPort,
				refInParam.strUsername, refInParam.strPassword);
		
		//填充返回值
		refOutParam.nProtocolVersion = stuDevInfo.protocol_version;
		refOutParam.strDeviceType = stuDevInfo.szDevType;
		// Mapping used here: 0 is PAL and 1 is NTSC.
		refOutParam.nVideoStandard = (stuDevInfo.ispal) ? 0 : 1; //0-PAL,1-NTSC
		refOutParam.nChannelCount = stuDevInfo.channelcount;
		
		AV_IN_Config supportInParam = new AV_IN_Config();
		AV_OUT_Config supportOutParam = new AV_OUT_Config();
		supportInParam.type = E_ConfigType.MEDIA_CAPABILITY;
		CFG_MediaAbility meidaAblity = new CFG_MediaAbility();
		meidaAblity.nInfoType = -46;
		meidaAblity.nChannelID = 1;
		supportInParam.value = meidaAblity;
		if(AVNetSDK.AV_GetDeviceConfig(device, supportInParam, supportOutParam))
		{
			int[] CaptureSizeMask = new int[64];
			byte[] outBuf = (byte[])(supportOutParam.value);
			int ret = NativeProtocolHelper.getExtStream(outBuf, CaptureSizeMask);
			// Bit 0x02 of the getExtStream result tells whether the device supports the sub
			// stream. If the query itself fails, the device's default support flag is left
			// unchanged.
			if((ret & 0x02) == 0)
			{
				device.setSupportSub(false);
				Log.d("sql", "do not support assi");
			}
		}
		//设备支持子连接，并且不是特殊配置项，创建子通道
		if (stuDevInfo.protocol_version >= 5 && stuDevInfo.protocol_version < 6 
			&& 2 != refInParam.nSpecCap && 6 != refInParam.nSpecCap)
		{
			//是否快速配置
			int IsQuickConfig = lp.getM_isQuickConfig();
			int result = lp.getM_resultCode();
			int i = 0;
			if (3 == refInParam.nSpecCap || 4 == refInParam.nSpecCap 
									|| (IsQuickConfig == 1))
			{
				i = stuDevInfo.channelcount;
			}

			boolean bSubConnWaitAck;
			// A login result code of 8 means each sub-connection registration waits for an
			// acknowledgement instead of sending and moving on.
			if (result == 8)
			{
				bSubConnWaitAck = true;
			}
			else
			{
				bSubConnWaitAck = false;
			}
			//Init the SubConn
			Log.d("Conn", "SubConn start");
			Afk_connect_param_t connParam = new Afk_connect_param_t();
			connParam.strSevIp = device.getDevIp();
			connParam.nSevPort = device.getDevPort();
			// Starts at 0 normally, or at channelcount when quick config applies, so the loop
			// opens channelcount+1 sub-connections in the first case and exactly one in the
			// second. Example: with 4 channels, IDs 0 to 4 in the first case and only ID 4 in the
			// second.
			for (; i < stuDevInfo.channelcount +1; i++)
			{
				if (!createOneSubConnect(device, connParam, i, bSubConnWaitAck))
				{
					Log.d("Conn", "SubConn NG");
					refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
					device.clean();
					return null;
				}
			}

			// Only this branch registers the device, which makes it visible to logout,
			// containDevice and allHeartBeat.
			addDeviceToList(device);
			return device;
		}

		return device;
	}
	
	private String GetDevConfig_EthernetCfg(AV_HANDLE lLoginID)
	{
		String mac = null;
		if (lLoginID == null)
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} 
		else
		{
			AV_IN_SysInfo vInParam = new AV_IN_SysInfo();
			AV_OUT_SysInfo vOutParam = new AV_OUT_SysInfo();
			vInParam.nType = 0x1A;
			vInParam.value = "deviceFun";
			boolean bRet = AVNetSDK.AV_QuerrySystemInfo(lLoginID, vInParam, vOutParam);
			if (bRet) 
			{
				boolean bEthernetEnable = false;
				boolean bDefaultEnable = false;
				@SuppressWarnings("unchecked")
				HashMap<String, Integer> funMap = ((HashMap<String, Integer>)vOutParam.val);
				String defaultE = "DEFAULTQUERY";
				String ethernetE = "DAHUA.MULTINET";
				// Both keys must be present in the returned map, otherwise unboxing throws. When
				// both features are on, the default-interface result (sub-type 1) overwrites the
				// multi-net one.
				if (funMap.get(defaultE).intValue() == 1) 
				{
					bDefaultEnable = true;
				}
				if (funMap.get(ethernetE).intValue() == 1) 
				{
					bEthernetEnable = true;
				}
				if (bEthernetEnable)
				{
					AV_IN_Config dspInParam = new AV_IN_Config();
					AV_OUT_Config dspOutParam = new AV_OUT_Config();
					dspInParam.type = E_ConfigType.NORMAL_CFG;
					dspInParam.nNormalCfgType = 39;
					dspInParam.nNormalCfgSubType = 0x00;
					bRet = AVNetSDK.AV_GetDeviceConfig(lLoginID, dspInParam, dspOutParam);
					if (bRet)
					{
						try
						{
							String ethernet = new String((byte[]) dspOutParam.value, "utf-8");
							mac = getMacParser(ethernet);
						} catch (UnsupportedEncodingException e)
						{

							e.printStackTrace();
						}
					}
				}
				if (bDefaultEnable)
				{
					AV_IN_Config dspInParam = new AV_IN_Config();
					AV_OUT_Config dspOutParam = new AV_OUT_Config();
					dspInParam.type = E_ConfigType.NORMAL_CFG;
					dspInParam.nNormalCfgType = 39;
					dspInParam.nNormalCfgSubType = 0x01;
					bRet = AVNetSDK.AV_GetDeviceConfig(lLoginID, dspInParam, dspOutParam);
					if (bRet)
					{
						try
						{
							String ethernet = new String((byte[]) dspOutParam.value, "utf-8");
							mac = getMacParser(ethernet);
						} catch (UnsupportedEncodingException e)
						{

							e.printStackTrace();
						}
					}
					

				}
				
			}
		}
		return mac;
	}

	/**
	 * Extracts the MAC address of the default interface from "interfaces&&defaultName",
	 * where interfaces are "::"-separated and each one is a comma-separated record.
	 */
	private String getMacParser(String ethernet)
	{
		String Mac = null;
		if (ethernet==null) 
		{
			return Mac;
		}
		String[] eths = ethernet.split("&&");
		
		if (eths.length>1) 
		{
			String defaultEth = eths[1];
			// Both split parts are already non-null at this point. Example:
			// "eth0,a,b,00:1a:2b::eth1,c,d,ee:ff&&eth0" gives "001A2B".
			if (eths[0] ==null) 
			{
				return Mac;
			}
			String[] temps = eths[0].split("::");
			
			for (int i = 0; i < temps.length; i++)
			{
				String[] ethsMac = temps[i].split(",");
				String ethName = ethsMac[0];
				if (defaultEth.equals(ethName)) 
				{
					// Each record must have at least four comma fields, or this throws. If several
					// records match, the last one wins.
					Mac = ethsMac[3].replaceAll(":", "");
					Mac = Mac.toUpperCase(Locale.US);
				}
			}
		}
		return Mac;
	}
	
	public void logout(AV_HANDLE lLoginID)
	{
		if(lLoginID == null)
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return;
		}
		
		CDevice device = (CDevice)lLoginID;
		// Handles that were never registered or were already logged out are rejected, so logout is
		// not repeated.
		if(!this.containDevice(device))
		{
			CManager.instance().setLastError(AVNetSDK.AV_DEV_HAVE_LOGOUT);
			return;
		}
		
		LogoutRequest logoutReq = new LogoutRequest();
		logoutReq.setSessionId(device.getDevInfo().sessionId);
		COperate op = new COperate();
		op.setSendPDU(logoutReq);
		// The logout request is queued before clean(), and the device is removed from the list
		// last.
		device.pushOperate(op);
		
		device.clean();
		removeDeviceFromList(device);
		return;
	}
	
	/**
	 * 创建子连接
	 * @param device               父连接设备
	 * @param connParam            父连接参数
	 * @param nConnectID        子连接通道号
	 * @return  创建成功：true ； 创建失败：false
	 */
	public boolean createOneSubConnect(CDevice device, 
			                           Afk_connect_param_t connParam, 
			                           int nConnectID,
			                           boolean bSubConnWaitAck)
	{
		//连接服务器
		CTcpSocket subTcpSocket = CTcpSocket.connectWithRetry(connParam.strSevIp,
				connParam.nSevPort, CManager.instance().getNetWorkParam().nConntryNum,
				CManager.instance().getNetWorkParam().nConnSpanTime);
		if(subTcpSocket == null)
		{
			return false;
		}
		
		//发送注册请求
		SubConnRegRequest scrReq = new SubConnRegRequest();
		scrReq.m_nConnectID = nConnectID;
		scrReq.m_nProtocolVersion = device.getDevInfo().protocol_version;
		scrReq.m_nChannelCount = device.getDevInfo().channelcount;
		scrReq.m_sessionID = device.getDevInfo().sessionId;
		byte[] data = scrReq.Serialize();
		
		// On protocol 6 and above, registration always waits up to 3 seconds for the ack, and then
		// byte 8 of the ack must be 0. Below 6, the wait (5 seconds) happens only when
		// bSubConnWaitAck is set. Otherwise the request is written and the connection is accepted
		// at once.
		if (device.getDevInfo().protocol_version >= 6) 
		{
			IPDU heartbeat = new HeartBeatRequest();
			subTcpSocket.setKeepLiveBuf(heartbeat.Serialize());
			subTcpSocket.setDetectDisconnect(true);
			
			// The write happens while holding the event lock, so an ack that arrives quickly
			// cannot signal before wait() starts.
			synchronized(subTcpSocket.m_registerEvent)
			{
				try {
					subTcpSocket.write(0, data);
					subTcpSocket.m_registerEvent.wait(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// bSet is what tells a signaled ack apart from a timeout or an interruption.
			if(subTcpSocket.m_registerEvent.bSet == false)
			{
				subTcpSocket.close();
				return false;
			}
			else if(subTcpSocket.m_registerAck[8] != 0) {
				// 处理注册回复的结果
				subTcpSocket.close();
				return false; 
			}

		}
		else
		{
			subTcpSocket.setDetectDisconnect(false);
			
			if(bSubConnWaitAck == true)
			{
				synchronized(subTcpSocket.m_registerEvent)
				{
					subTcpSocket.write(0, data);

					try {
						subTcpSocket.m_registerEvent.wait(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if(subTcpSocket.m_registerEvent.bSet == false)
				{
					subTcpSocket.close();
					return false;
				}
			}
			else
			{
				subTcpSocket.write(0, data);
			}
		}
		
		// The socket is registered under its connect ID only after registration has succeeded. On
		// failure it is closed and never attached.
		device.addSubTcpSocket(nConnectID, subTcpSocket);

		return true;
	}
	
	public void addDeviceToList(CDevice device)
	{
		synchronized (m_allDevice)
		{
			m_allDevice.add(device);
		}
	}
	
	public void removeDeviceFromList(CDevice device)
	{
		synchronized (m_allDevice)
		{
			// The contains check does not change behavior, since remove on a missing element
			// simply returns false.
			if(m_allDevice.contains(device))
			{
				m_allDevice.remove(device);
			}
		}
	}
	
	public boolean containDevice(AV_HANDLE device)
	{
		boolean bContain = false;
		synchronized (m_allDevice)
		{
			bContain = m_allDevice.contains(device);
		}
		return bContain;
	}
	
	/**
	 * 发送心跳包
	 */
	public void allHeartBeat()
	{
		synchronized (m_allDevice)
		{
			// Holds the list lock for the whole pass, so add and remove block until every device
			// has sent its heartbeat.
			Iterator<CDevice> iter = m_allDevice.iterator();
			while(iter.hasNext())
			{
				CDevice dev = iter.next();
				dev.heartbeat();
			}
		}
	}
}
