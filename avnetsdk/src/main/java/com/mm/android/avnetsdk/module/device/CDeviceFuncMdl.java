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
		// 1. 检参
		// refOutParam is written here without a null check, so it must not be null even on this
		// path.
		if(refInParam == null)
		{
			refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error;
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return null;
		}
		// 2. 创建设备并连接主连接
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
			if(nRet==0) // 连接成功后不需要继续尝试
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
		// nRet holds only the last attempt's result. The loop breaks on the first 0, so any
		// success reaches this point as 0.
		if(nRet != 0)
		{
			refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
			return null;
		}
		//Main Connect Success	
		// 4. 发起登录请求
		LoginRequest lq = new LoginRequest();
		//// 当前时间戳为生成随机数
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
		// 根据回复进行填充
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
		// The random string sent in the login request is kept in the device info, so later use
		// sees the same value the device received.
		stuDevInfo.strRandom = strRandom;
		
		IPDU heartbeat = new HeartBeatRequest();
		// The main socket gets a serialized heartbeat as its keep-alive payload and detects
		// disconnects, but it does not reconnect by itself.
		// The main socket keeps itself alive with a serialized heartbeat and reports
		// disconnects. It does not reconnect, so a dropped link has to be handled through the
		// listener set above.
		device.getMainSocket().setKeepLiveBuf(heartbeat.Serialize());
		device.getMainSocket().setDetectDisconnect(true);
		device.getMainSocket().setReconnectEnable(false);

		//设置设备基本信息
		device.updateDeviceInfo(stuDevInfo, refInParam.strDevIP, refInParam.nDevPort,
				refInParam.strUsername, refInParam.strPassword);
		
		//填充返回值
		refOutParam.nProtocolVersion = stuDevInfo.protocol_version;
		refOutParam.strDeviceType = stuDevInfo.szDevType;
		// PAL maps to 0 and anything else to 1.
		// Mapping used here: 0 is PAL and 1 is NTSC.
		refOutParam.nVideoStandard = (stuDevInfo.ispal) ? 0 : 1; //0-PAL,1-NTSC
		refOutParam.nChannelCount = stuDevInfo.channelcount;
		
		//// 判断是否拥有能力
		//// 获取媒体能力配置信息
		AV_IN_Config supportInParam = new AV_IN_Config();
		AV_OUT_Config supportOutParam = new AV_OUT_Config();
		supportInParam.type = E_ConfigType.MEDIA_CAPABILITY;
		CFG_MediaAbility mediaAbility = new CFG_MediaAbility();
		mediaAbility.nInfoType = -46;
		mediaAbility.nChannelID = 1;
		supportInParam.value = mediaAbility;
		if(AVNetSDK.AV_GetDeviceConfig(device, supportInParam, supportOutParam))
		{
			int[] CaptureSizeMask = new int[64];
			byte[] outBuf = (byte[])(supportOutParam.value);
			int ret = NativeProtocolHelper.getExtStream(outBuf, CaptureSizeMask);
			// Bit 0x02 of the getExtStream result tells whether the device supports the sub
			// stream. If the query itself fails, the device's default support flag is left
			// unchanged.
			//// 不具备副码流能力
			//// 1 主码流  2 辅码流
			if((ret & 0x02) == 0)
			{
				device.setSupportSub(false);
				Log.d("sql", "do not support assi");
			}
		}
		//// 根据协议版本判断是否需要辅助连接
		// 不需要进行辅助连接
		// With spec cap 2 or 6, or another protocol than 5.x, no sub-connection is made. Every
		// device that logs in is added to m_allDevice, so it gets allHeartBeat and passes the
		// logout check.
		//设备支持子连接，并且不是特殊配置项，创建子通道
		if (stuDevInfo.protocol_version >= 5 && stuDevInfo.protocol_version < 6 
			&& 2 != refInParam.nSpecCap && 6 != refInParam.nSpecCap)
		{
			//是否快速配置
			int IsQuickConfig = lp.getM_isQuickConfig();
			int result = lp.getM_resultCode();
			// 5. 发起辅助连接
			int i = 0;
			if (3 == refInParam.nSpecCap || 4 == refInParam.nSpecCap 
									|| (IsQuickConfig == 1))
			{
				i = stuDevInfo.channelcount;
			}

			boolean bSubConnWaitAck;
			// A login result code of 8 means each sub-connection registration waits for an
			// acknowledgement instead of sending and moving on.
			// A login result code of 8 tells the sub-connections to wait for a registration
			// ack. Otherwise they only write the request without waiting, for protocol
			// versions below 6.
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
			// Sub-connection IDs run from i up to and including channelcount. With
			// channelcount 4 that is IDs 0 to 4, five sockets, or only ID 4 when spec cap is 3
			// or 4 or the device reports quick config. Any single failure cleans the device
			// and fails the whole login.
			for (; i < stuDevInfo.channelcount +1; i++)
			{
				if (!createOneSubConnect(device, connParam, i, bSubConnWaitAck))
				{// 辅助连接失败
					Log.d("Conn", "SubConn NG");
					refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
					device.clean();
					return null;
				}
			}

			// Registering the device makes it visible to logout, containDevice and allHeartBeat.
			addDeviceToList(device);
			return device;
		}

		addDeviceToList(device);
		return device;
	}
	
	/***
	 * 
	 * @param lLoginID
	 *            登录句柄
	 * @return 设备的MAC地址，获取失败时为null
	 */
	private String GetDevConfig_EthernetCfg(AV_HANDLE lLoginID)
	{
		String mac = null;
		// 校验参数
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
				// Each capability counts as on only when its flag value is exactly 1.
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
				//// 网络的mac地址；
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
				// The default-card query runs after the multi-net query. When both succeed, its MAC
				// replaces the one found above.
				if (bDefaultEnable)
				{
					// 获取默认mac地址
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
	 * Input looks like "name,x,y,MAC::name2,...&&defaultName". For
	 * "eth0,a,b,00:11:22:aa:bb:cc&&eth0" the result is "001122AABBCC" with colons removed and
	 * letters uppercased. Each entry needs at least four comma fields. If several entries match
	 * the default name, the last one wins.
	 */
	private String getMacParser(String ethernet)
	{
		String Mac = null;
		if (ethernet==null) 
		{
			return Mac;
		}
		String[] eths = ethernet.split("&&");
		
		// Without a "&&" section there is no default card name, so null is returned.
		if (eths.length>1) 
		{
			String defaultEth = eths[1];// 默认网卡
			// Both split parts are already non-null at this point. Example:
			// "eth0,a,b,00:1a:2b::eth1,c,d,ee:ff&&eth0" gives "001A2B".
			if (eths[0] ==null) 
			{
				return Mac;
			}
			String[] records = eths[0].split("::");
			
			for (int i = 0; i < records.length; i++)
			{
				String[] ethsMac = records[i].split(",");
				String ethName = ethsMac[0]; // 网卡名称
				if (defaultEth.equals(ethName)) 
				{
					// Each record must have at least four comma fields, or this throws. If several
					// records match, the last one wins.
					Mac = ethsMac[3].replaceAll(":", "");
					Mac = Mac.toUpperCase(Locale.US); // 网卡的Mac地址，默认的网卡
				}
			}
		}
		return Mac;
	}
	
	/**
	 * Only handles present in m_allDevice are logged out. Any other handle sets
	 * AV_DEV_HAVE_LOGOUT.
	 */
	public void logout(AV_HANDLE lLoginID)
	{
		// 0. 检参
		if(lLoginID == null)
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return;
		}
		
		// 1. 判断登录句柄是否有效
		CDevice device = (CDevice)lLoginID;
		// Handles that were never registered or were already logged out are rejected, so logout is
		// not repeated.
		if(!this.containDevice(device))
		{
			// 出错处理
			CManager.instance().setLastError(AVNetSDK.AV_DEV_HAVE_LOGOUT);
			return;
		}
		
		// 2. 发起注销请求
		LogoutRequest logoutReq = new LogoutRequest();
		logoutReq.setSessionId(device.getDevInfo().sessionId);
		COperate op = new COperate();
		op.setSendPDU(logoutReq);
		// The logout request is queued before clean(), and the device is removed from the list
		// last.
		//// 不需要返回值
		device.pushOperate(op);
		
		// 3. 清除本地缓存
		device.clean();
		// 4. 将登录句柄从全局指针中删除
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
		// Sub-connections reuse the try count but use the span time, not the main socket's connect
		// timeout.
		CTcpSocket subTcpSocket = CTcpSocket.connectWithRetry(connParam.strSevIp,
				connParam.nSevPort, CManager.instance().getNetWorkParam().nConntryNum,
				CManager.instance().getNetWorkParam().nConnSpanTime);
		if(subTcpSocket == null)
		{
			return false;
		}
		
		//发送注册请求
		// 注册辅助连接包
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
			// 保持心跳
			IPDU heartbeat = new HeartBeatRequest();
			subTcpSocket.setKeepLiveBuf(heartbeat.Serialize());
			subTcpSocket.setDetectDisconnect(true);
			
			// The write happens while holding the event lock, so an ack that arrives quickly
			// cannot signal before wait() starts.
			// The request is written while holding the event's monitor. An ack that arrives at
			// once can then only notify after wait() has released the lock.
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
			// Registration fails if the event was not set within 3 s or the ack byte at index 8 is
			// non-zero. The socket is closed here, so it never reaches the device.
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
			// 不保持心跳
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
				// Only the event is checked here; ack content is not inspected for versions below
				// 6.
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
	
	/**
	 * All access to m_allDevice synchronizes on the list itself. Iteration in allHeartBeat relies
	 * on this.
	 */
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
	 * The list lock is held while every device sends its heartbeat, so adding or removing a device
	 * waits for the whole pass.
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
