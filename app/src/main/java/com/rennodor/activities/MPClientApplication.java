/*
 * Application subclass that owns the process-wide client state. onCreate starts AVNetSDK, loads
 * the native libraries behind the native_ methods, reads saved accounts and allocates one shared
 * decode buffer. readAllDevInfoToMap turns a center snapshot into mMapDevInfoMgr and
 * mMapSiteInfoMgr, keyed by trimmed name. connectDev/logoutDevice and connectSite/logoutSite then
 * move entries between offline and locally connected. A pcdvr device goes through the
 * native_B_/native_R_ calls, and a dhdev device goes through AVNetSDK login plus native_D_ decoder
 * objects. AppHandler runs on the thread that created it in onCreate; it applies center snapshots
 * and server status messages to the maps and sets the static mbCenterChanged flag.
 * finishAllActivity tears everything down and exits the process.
 */
package com.rennodor.activities;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.rennodor.mgr.LoginAccountInfoMgr;
import com.rennodor.tools.DevInfo;
import com.rennodor.tools.SYSTEMTIME;
import com.rennodor.tools.SiteInfo;
import com.rennodor.tools.tCenterServerInfo;
import com.rennodor.tools.tFileInfo;
import com.rennodor.tools.tagDOInfo;
import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.ConnectStatusListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MPClientApplication extends Application 
{
	private static final String logtag = "MPClientApplication";

	// JNI声明
	public native boolean native_M_mpClientStart(String strServerIp, 
			 		 int nPort, 
			 		 String strDevID, 
			 		 String strKeys, 
			 		 int nServerDomain);
	
	public native boolean  native_M_mpClientLoginCenter(int nCenterId);
	
	public native boolean  native_M_mpClientStop();
	
	public native int native_R_getRGBData(String strDevName, 
		 		  	 String strCameraName, 
		 		  	 int  nChannel,
		 		  	 byte rgbData[], 
		 		  	 int  nBufferSize, 
		 		  	 int  decodeInfo[],
		 		  	 int nFlag);
	
	/**
	 * connectSite and connectDev call this before native_R_startServerObj and ignore its result;
	 * logoutSite and logoutDevice undo it with native_DelDevice.
	 */
	public native int native_AddDevice(String strDevName, 
		 		   String strIp, 
		 		   int nPort, 
		 		   String strUser, 
		 		   String strPwd);
	
	public native int native_DelDevice(String strDevName);
	
	/**
	 * Called only on the pcdvr path of connectDev, and paired with native_B_stopSearchObj in
	 * logoutDevice.
	 */
	public native boolean native_B_startSearchObj(String strDevName);
	
	public native boolean native_B_stopSearchObj(String strDevName);
	
	public native boolean native_B_questPlayFile(String strDevName, 
			 				 int nChannel, 
			 				 int nFileIndex, 
			 				 boolean bLocal);
	
	public native boolean native_B_questStopFile(String strDevName, 
		 		 int nChannel, 
		 		 int nFileIndex);
	
	public native boolean native_B_questStartSave(String strDevName, 
		 		  int nChannel, 
		 		  int nFileIndex);
	
	public native boolean native_B_questStopSave(String strDevName,
		 		 int nChannel, 
		 		 int nFileIndex);
	
	public native int native_B_getCameraFileList(String strDevName, 
		 		int nChannel, 
		 		SYSTEMTIME sTime,  
		 		SYSTEMTIME eTime);
	
	public native int native_B_getFileNumber(String strDevName, int nChannel);
	
	public native tFileInfo native_B_findFileInfoViaIndex(String strDevName, 
		 				int nChannel, 
		 				int nFileIndex);
	
	public native tFileInfo native_B_findFileInfoViaLocal(String strDevName,
		 				int nChannel, 
		 				int nFileIndex);
	
	public native int native_B_getRGBData(String strDevName, 
		 		  int nChannel, 
		 		  int nChannelIndex,
		 		  byte rgbData[], 
		 		  int nBufferSize, 
		 		  int decodeInfo[],
		 		  int nFlag);
	
	/**
	 * Its boolean result becomes the local R_ online flag in both connectSite and connectDev, so a
	 * false here leaves the entry offline.
	 */
	public native boolean native_R_startServerObj(String strDevName);
	
	public native boolean native_R_stopServerObj(String strDevName);
	
	public native boolean native_R_startChannel(String strDevName,
		 				int nChannel, 
		 				String strCameraName, 
		 				int nStreamType, 
		 				int nChannelIndex);
	
	public native boolean native_R_stopChannel(String strDevName, 
		 			   String strCameraName, 
		 			   int nChannel);
	
	public native int native_R_controlDoStatus(String strDevName,
										int nDoIndex);
	
	public native tagDOInfo native_R_getDoInformations(String strDevName);

	public native String[] native_R_getServerObjCameraInfo(String strDevName);
	
	public native long native_M_mpClientGetPtzPreset(String strDevName, int nChannel);
	
	public native boolean native_P_openFile(String strFileName);
	
	public native boolean native_P_play();
	
	public native boolean native_P_pause();
	
	public native boolean native_P_stop();
	
	public native boolean native_P_playStatus();
	
	public native int native_P_getRGBData(byte rgbData[], 
		 		  	 int nBufferSize, 
		 		  	 int decodeInfo[],
		 		  	 int nFlag);
	
	public native int native_P_nextFrame();
	
	public native int native_P_upframe();
	
	public native boolean native_P_fast();
	
	public native boolean native_P_slow();
	
	public native long native_P_getTotalFileTime();
	
	public native long native_P_getPlayedTime();
	
	public native boolean native_P_setPlayedTime(long time);
	
	public native boolean native_P_isEnd();
	
	public native long native_P_getCurrentFrameNum();

	public native int native_M_mpClientVerifyPermission(String strDevName, int nChannel, int nPermission, int nFlag);

	public native int native_M_mpClientCloseImage(String strDevName, int nChannel, int nType, int nFlag);
	
	/**
	 * connectDev passes the channel count from the AVNetSDK login output; logoutDevice removes the
	 * object with native_D_dahuaDelDecObj before logging out.
	 */
	public native boolean native_D_dahuaAddDecObj(String strDevName, int nCount);
	
	public native int  native_D_dahuaDelDecObj(String strDevName);
	
	public native int native_M_mpClientCenterControlPTZ(String strDevName, int nChannel, long lPtzCmd, long lSpeed, int nStop);
	
	public native int native_D_dahuaGetDecData(String strDevName, int nChannel, byte rgbData[], int nBufferSize, int[] nWidth, int nType);
	
	public native boolean native_D_dahuaInputData(String strDevName, int nChannel, byte[] data, int nLen, int nType);
	
	public native boolean native_D_dahuaStart(String strDevName, int nChannel, int nStreamType);
	
	public native int native_D_dahuaStop(String strDevName, int nChannel);
	
	public native int native_D_dahuaStopSave();
	
	public native boolean native_D_dahuaStartSave(String strFileName, byte[] header, int nHeaderLen);
	
	public native int native_D_dahuaResetPlayer(String strDevName, int nChannel);
	
	public native int native_D_dahuaResetDHSyn(String strDevName, int nChannel);
	
	public native boolean native_D_dahuaSaveData(byte[] data, int nLen);
	
	public native int native_D_dahuaClearBuffer(String strDevName, int nChannel);
	
	public native int native_D_dahuaResetPlayedTime(String strDevName, int nChannel);
	
	public native long native_D_dahuaGetPlayedTime(String strDevName, int nChannel);
	
	private static final int MAX_CAMERA_NUM = 64;

    public KeyguardManager mKeyGuardManager = null;
    public KeyguardManager.KeyguardLock mLock = null;
    public PowerManager mPowerManager = null;
    public PowerManager.WakeLock mWakeLock = null;
    /**
     * Filled in onCreate; openWifi and createWifiLock dereference it, so they depend on onCreate
     * having run.
     */
    public WifiManager mWifiManager = null;
    /**
     * Set by createWifiLock; releaseWifiLock reads it without a null check, so createWifiLock has
     * to come first.
     */
    public WifiManager.WifiLock mWifiLock = null;
	/**
	 * Message codes that AppHandler switches on; the sender puts the payload in the message
	 * Bundle.
	 */
	private static final int CENTER_INFO_CHANGED = 3;
	private static final int SERVER_STATUS_CHANGED = 6;
	
	public static final int PAGE_LOGIN = 0;
	public static final int PAGE_MENU = 1;
	public static final int PAGE_LIVE = 2;
	public static final int PAGE_REMOTE = 3;
	public static final int PAGE_FILEPLAY = 4;
	public static final int PAGE_DOCTRL = 5;
	/**
	 * Static, so every instance and activity sees one current page; -1 means no page, and
	 * finishAllActivity resets it to that.
	 */
	public static int mCurPage = -1;
    /**
     * Set to true by AppHandler after a center snapshot or an actual server status change; this
     * class never resets it.
     */
    public static boolean mbCenterChanged = false;
    
	/**
	 * Keyed by trimmed server name; readAllDevInfoToMap puts a server here only if at least one of
	 * its cameras is visible.
	 */
	public Map<String, DevInfo> mMapDevInfoMgr = null;
	public Map<String, SiteInfo> mMapSiteInfoMgr = null;
	public LoginAccountInfoMgr mAccountInfoMgr = null;
    public tCenterServerInfo mCenterInfo = null;
    /**
     * Static and replaced on each onCreate; the Handler binds to the Looper of the creating
     * thread.
     */
    public static AppHandler mAppHandler = null;
    /**
     * Filled by addActivity and emptied by finishAllActivity after each listed activity has been
     * asked to finish.
     */
    private List<Activity> mActivityList =  new ArrayList<Activity>();
    
    /**
     * 1920 * 1080 * 3 = 6,220,800 bytes, room for a 1920x1080 frame at three bytes per pixel.
     */
    public final int DECODE_BUFFER_SIZE = 1920 * 1080 * 3;
    public final int DECODE_INFO_SIZE = 4;
    /**
     * Allocated once in onCreate and shared by every caller, so two decodes into it at the same
     * time overwrite each other.
     */
    public byte rgbBuffer[] = null;
    public int mdecodeInfo[] = null;
    
    public Bitmap mBitmapVideoBackground = null;
    
    /**
     * Result of AV_Startup in onCreate; connectDev only calls AV_Login when this is true.
     */
    private boolean netSDKIsInit = false;                   //NetSdk 初始化标志
    private boolean playSDKIsInit = false;                   //PlaySdk 初始化标志
    /**
     * These three hold the most recent dhdev login request, output and handle; each dhdev connect
     * overwrites them, and the handle is also copied into that DevInfo.
     */
    private AV_IN_Login logInParam = null;
    private AV_OUT_Login logOutParam = null;
    private AV_HANDLE logHandle = null;
    private String strSerial = null;
    
	@Override
	public void onConfigurationChanged(Configuration config)	// 系统配置改变会调用此方法
	{
		super.onConfigurationChanged(config);
        Log.d(logtag, "==========================onConfigurationChanged()==========================");
	}
	
	@Override
	public void onLowMemory()	// 主要是给后台应用程序已经终止，前台应用程序还有不够内存的时候调用
	{
		super.onLowMemory();
		System.gc();
        Log.d(logtag, "==========================onLowMemory()==========================");
	}
	
	@Override
	public void onTerminate()	// 基本不会被调用
	{
        super.onTerminate();
        Log.d(logtag, "==========================onTerminate()==========================");
	}
	
	@Override
	public void onCreate()
	{
        Log.d(logtag, "==========================onCreate(应用程序的入口)!==========================");
		super.onCreate();
		// AVNetSDK is started before the native libraries load; its result gates every later
		// AV_Login.
		netSDKIsInit = AVNetSDK.AV_Startup(getPackageName());
		// A library that fails to load is only logged, so the first call to one of its native
		// methods throws UnsatisfiedLinkError.
		loadLibs();
		if (mAccountInfoMgr == null)
		{
			mAccountInfoMgr = new LoginAccountInfoMgr();
		}
	    // The account manager is created once and then reloads the saved accounts from the
	    // database on every onCreate.
	    mAccountInfoMgr.readAccountInfoFromDB(this);
	    
		mAppHandler = new AppHandler();
		
		// 获取锁屏管理类KeyguardManager的 实例对象
		mKeyGuardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // 获取PowerManager的 实例对象
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// 获取WifiManager的 实例对象
		mWifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
	    mBitmapVideoBackground = BitmapFactory.decodeResource(getResources(), R.drawable.videobackground);
	    
	    // Buffers are sized once here; callers must not pass more than DECODE_BUFFER_SIZE bytes or
	    // DECODE_INFO_SIZE entries.
	    rgbBuffer = new byte[DECODE_BUFFER_SIZE];
	    mdecodeInfo = new int[DECODE_INFO_SIZE];
	}
	
	  /**
     * 
     * Provide a global method to load library(.so).
     * Libraries that fail to load are logged and skipped.
     * @return Always true.
     */
    private static boolean loadLibs() {
        // Libraries load in LIBS order, so one listed earlier is already in the process when a
        // later one loads.
        for (int i = 0; i < LIBS.length; i++) {
            try {
                System.loadLibrary(LIBS[i]);
            }catch (UnsatisfiedLinkError e) {
                Log.d(logtag, "Couldn't load lib: " + LIBS[i] + " - " + e.getMessage());
            }
        }
        return true;
    }
	
	public void addActivity(Activity act)
	{
		mActivityList.add(act);
		Log.d(logtag, "addActivity() : " + act.getPackageName());
	}

	public void finishAllActivity()
	{
		// Devices are logged out first, while AVNetSDK and the native client are still running.
		logoutAllDevice();
        
	    for( int i = 0; i < mActivityList.size(); i++ )    
	    {
	    	Activity act = mActivityList.get(i);
	        if( act != null && !act.isFinishing())
	        {
	        	act.finish();
	        }
	    }
	    Log.d(logtag, "==========================finishAllActivity()==========================");
	    mActivityList.clear();

	    mCurPage = -1;
	    // AVNetSDK is cleaned up and the native client stopped only after all logouts and activity
	    // finishes.
	    AVNetSDK.AV_Cleanup();
	    native_M_mpClientStop();
  
	    // Ends the process, so the static fields such as mCurPage and mAppHandler do not outlive
	    // this call.
	    System.exit(0);
	}
	
	/**
	 * Rebuilds both maps from the center snapshot. A server or site that is still connected keeps
	 * its entry, with its login handle and online state, and gets the new data. A null snapshot
	 * leaves the maps and mCenterInfo unchanged and returns false.
	 */
	public boolean readAllDevInfoToMap(tCenterServerInfo centerInfo)
	{
		boolean bRes = false;
		if (centerInfo != null)
		{
			mCenterInfo = centerInfo;
			
	        if (mMapDevInfoMgr == null)
	        {
	        	mMapDevInfoMgr = new HashMap<String, DevInfo>();	        	
	        }
			if (mMapSiteInfoMgr == null)
	        {
				mMapSiteInfoMgr = new HashMap<String, SiteInfo>();
	        }
			// Copies are taken before clearing so entries that are still connected can be found
			// and reused below.
			Map<String, DevInfo> oldDevInfo = new HashMap<String, DevInfo>(mMapDevInfoMgr);
			Map<String, SiteInfo> oldSiteInfo = new HashMap<String, SiteInfo>(mMapSiteInfoMgr);
	        mMapDevInfoMgr.clear();
			mMapSiteInfoMgr.clear();
	    	for(int i = 0; i < mCenterInfo.nServerNum; i++ )
	    	{
				DevInfo devinfo = oldDevInfo.get(mCenterInfo.serverDetailInfo[i].strServerName.trim());
				// An entry is reused only if it is locally connected, which keeps its login
				// handle; otherwise a fresh DevInfo replaces it.
				if (devinfo == null || !devinfo.isR_OnlineStatus())
				{
					devinfo = new DevInfo();
				}
				// nDvsType 0 maps to the pcdvr string and any other value to dhdev; connectDev and
				// logoutDevice compare against the same strings.
				devinfo.setDevType(mCenterInfo.serverDetailInfo[i].nDvsType == 0 ? 
						getString( R.string.dev_type_pcdvr): getString( R.string.dev_type_dhdev));
				devinfo.setServerName(mCenterInfo.serverDetailInfo[i].strServerName.trim());
				devinfo.setIpAddress(mCenterInfo.serverDetailInfo[i].strIP.trim());
				devinfo.setLoginPort(mCenterInfo.serverDetailInfo[i].nPort);
				devinfo.setUserName(mCenterInfo.serverDetailInfo[i].strLoginUser.trim());
				devinfo.setPassword(mCenterInfo.serverDetailInfo[i].strLoginPwd.trim());
				devinfo.setSiteName(mCenterInfo.serverDetailInfo[i].strCameraInSite);
				devinfo.setTotalDONum(mCenterInfo.serverDetailInfo[i].nAlarmOutNum);
				devinfo.setDODesList(mCenterInfo.serverDetailInfo[i].strAlarmOutDes);
				// M_ status is the center's view (nOnline == 1); it is separate from the R_ status
				// that connectDev sets locally.
				devinfo.setM_OnlineStatus(mCenterInfo.serverDetailInfo[i].nOnline == 1);
				devinfo.setAllCameraDesList(mCenterInfo.serverDetailInfo[i].strCameraDes);
				devinfo.setAllCamNum(mCenterInfo.serverDetailInfo[i].nCameraNum);
				int nCamCount = 0;
				// Both arrays are sized to the full camera count but only the first nCamCount
				// slots are filled. With nCameraNum 4 and rights {1,0,1,0}, nCamCount is 2, the
				// descriptions are [d0,d2,null,null] and the indices are [0,2,0,0].
				String[] strCameraDes = new String[mCenterInfo.serverDetailInfo[i].nCameraNum];
				int[] nCameraIndex = new int[mCenterInfo.serverDetailInfo[i].nCameraNum];
				for (int j=0; j<mCenterInfo.serverDetailInfo[i].nCameraNum; j++)
				{
					// 该摄像头的权限信息为1时可见
					if (mCenterInfo.cameraRight[i][j] == 1)
					{
						// 记录可见的摄像头信息
						strCameraDes[nCamCount] = mCenterInfo.serverDetailInfo[i].strCameraDes[j];
						nCameraIndex[nCamCount] = j;
						nCamCount++;
					}
				}
				Log.e(logtag, "中心状态改变："+"serverName = "+mCenterInfo.serverDetailInfo[i].strServerName.trim() + "; CamCount = "+ nCamCount);
				// A server with no visible camera is left out of the map, so getDevInfoFromMap
				// returns null for it.
				if (nCamCount > 0)
				{
					devinfo.setTotalCamNum(nCamCount);
					devinfo.setCameraDesList(strCameraDes);
					devinfo.setCameraIndex(nCameraIndex);
					
					mMapDevInfoMgr.put(devinfo.getServerName(), devinfo);
					Log.e(logtag, "input devinfo:serverName = "+mCenterInfo.serverDetailInfo[i].strServerName.trim());
				}
	    	}
	    	for( int j = 0; j < mCenterInfo.nSiteNum; j++ )
	    	{
	    		SiteInfo siteinfo = oldSiteInfo.get(mCenterInfo.videoSite[j].strSiteName.trim());
	    		// Same rule as for devices: only a locally connected site keeps its old object.
	    		if (siteinfo == null || !siteinfo.isR_SiteOnline())
	    		{
	    			siteinfo = new SiteInfo();
	    		}
	    		siteinfo.setStrSiteName(mCenterInfo.videoSite[j].strSiteName.trim());
	    		siteinfo.setStrSiteIP(mCenterInfo.videoSite[j].strIP.trim());
	    		siteinfo.setStrSiteLoginUser(mCenterInfo.videoSite[j].strLoginUser.trim());
	    		siteinfo.setStrSiteLoginPwd(mCenterInfo.videoSite[j].strLoginPwd.trim());
	    		siteinfo.setnPort(mCenterInfo.videoSite[j].nPort);
	    		siteinfo.setbSiteOnline(mCenterInfo.videoSite[j].nSiteOnline == 1);
				
	    		mMapSiteInfoMgr.put(siteinfo.getStrSiteName(), siteinfo);
	    	}
	        bRes = true;
		}
		
		return bRes;
	}
	
	public DevInfo getDevInfoFromMap(String DevName)
	{
		DevInfo info = null;
		
	    if (mMapDevInfoMgr != null && DevName != null )
	    {
	    	// Scans every entry with equals, so the match is the same one a direct get would find;
	    	// null if the map is not built, the name is null or nothing matches.
	    	Iterator<Map.Entry<String, DevInfo>> iter = mMapDevInfoMgr.entrySet().iterator();
			while (iter.hasNext()) 
			{
				Map.Entry<String, DevInfo> entry = iter.next();
				String strServerName = entry.getKey();
				if ( strServerName.equals(DevName) )
				{
					info = entry.getValue();
				}
			}
		}
		return info;
	}
	
	public SiteInfo getSiteInfoFromMap(String SiteName)
	{
		SiteInfo info = null;
		if( mMapSiteInfoMgr != null && SiteName != "" )
		{
			// Linear scan like getDevInfoFromMap; null if the map is not built or no key equals
			// SiteName.
			Iterator<Map.Entry<String, SiteInfo>> iter = mMapSiteInfoMgr.entrySet().iterator();
			while (iter.hasNext()) 
			{
				Map.Entry<String, SiteInfo> entry = iter.next();
				String strSiteName = entry.getKey();
				if ( strSiteName.equals(SiteName) )
				{
					info = entry.getValue();
				}
			}
		}
		
		return info;
	}

	public boolean connectSite( SiteInfo siteInfo )
	{
		boolean bRes = false;
		// The center must report the site online; a site that is already connected locally returns
		// true without any native call.
		if( siteInfo != null && siteInfo.isbSiteOnline() )
		{
			if( siteInfo.isR_SiteOnline() )
			{
				bRes = true;
			}
			else
			{
				native_AddDevice( 
					siteInfo.getStrSiteName(), 
					siteInfo.getStrSiteIP(), 
					(int)siteInfo.getnPort(), 
					siteInfo.getStrSiteLoginUser(), 
					siteInfo.getStrSiteLoginPwd());
				bRes = native_R_startServerObj( siteInfo.getStrSiteName() );
				siteInfo.setR_SiteOnline(bRes);
				if( bRes )
				{
					// Writes the object back under its name, replacing any map entry with that
					// key.
					mMapSiteInfoMgr.put(siteInfo.getStrSiteName(), siteInfo);
				}
			}
		}
		
		return bRes;
	}
	
	public void logoutSite( SiteInfo siteInfo )
	{
		if ( siteInfo != null && siteInfo.isR_SiteOnline() )
		{
			// Teardown runs in reverse of connectSite: stop the server object, then delete the
			// device.
			native_R_stopServerObj( siteInfo.getStrSiteName() );
			native_DelDevice(siteInfo.getStrSiteName());
			siteInfo.setR_SiteOnline(false);
			
			mMapSiteInfoMgr.put(siteInfo.getStrSiteName(), siteInfo);
		}
	}
	
	public void logoutAllSite()
	{
		if( mMapSiteInfoMgr != null )
		{
			// logoutSite puts under a key that already exists, which replaces the value without a
			// structural change, so this iterator stays valid.
			Iterator<Map.Entry<String, SiteInfo>> iter = mMapSiteInfoMgr.entrySet().iterator();
			while (iter.hasNext()) 
			{
				Map.Entry<String, SiteInfo> entry = iter.next();
				logoutSite(entry.getValue());
			}
		}
	}

	public boolean connectDev(DevInfo devinfo)
	{
		boolean bRet = false;
		if (devinfo != null)
		{
			if (devinfo.isR_OnlineStatus())
			{
				bRet = true;
			}
			else 
			{
				// The type is compared to the resource strings; a DevInfo matching neither leaves
				// bRet false and makes no native call.
				if( devinfo.getDevType().equals(getString (R.string.dev_type_pcdvr)) )
				{
					native_AddDevice(
							devinfo.getServerName(), 
							devinfo.getIpAddress(), 
							devinfo.getLoginPort(), 
							devinfo.getUserName(), 
							devinfo.getPassword());
					// The search object is started too, but only native_R_startServerObj decides
					// success.
					native_B_startSearchObj(devinfo.getServerName());
					bRet = native_R_startServerObj(devinfo.getServerName());
					devinfo.setR_OnlineStatus(bRet);
					if( bRet )
					{
						mMapDevInfoMgr.put(devinfo.getServerName(), devinfo);
					}
				}
				else if( devinfo.getDevType().equals(getString( R.string.dev_type_dhdev)) )
				{
					logInParam = new AV_IN_Login();
					logInParam.strDevIP = devinfo.getIpAddress();
					logInParam.nDevPort = devinfo.getLoginPort();
					logInParam.strUsername = devinfo.getUserName();
					logInParam.strPassword = devinfo.getPassword();
					// Reconnect is requested, but the listener returns 0 without touching DevInfo,
					// so drops are not reflected in the R_ status here.
					logInParam.bReconnect = true;
					logInParam.connStatusListener = new ConnectStatusListener(){
						@Override
				        public int onConnectStatus(AV_HANDLE logHandle, boolean bConnected, String strIpAddress, int nPort, Object userData)
						{
							return 0;
				        }
					};
					logOutParam = new AV_OUT_Login();
					if(netSDKIsInit)
					{
						logHandle = AVNetSDK.AV_Login(logInParam, logOutParam);
					}
					if( logHandle != null )
					{
						devinfo.setDh_log_handle(logHandle);
						devinfo.setR_OnlineStatus(true);

						// nChannelCount comes from the login output, so this must follow a
						// successful AV_Login.
						native_D_dahuaAddDecObj(devinfo.getServerName(), logOutParam.nChannelCount);
						mMapDevInfoMgr.put(devinfo.getServerName(), devinfo);
						bRet = true;
					}
				}
			}
		}

		return bRet;
	}
	
	public void logoutDevice( DevInfo devinfo )
	{
		if( devinfo != null && devinfo.isR_OnlineStatus() )
		{
			// pcdvr teardown in reverse of connectDev: stop search, stop the server object, delete
			// the device.
			if( devinfo.getDevType().equals(getString (R.string.dev_type_pcdvr)) )
			{
				native_B_stopSearchObj(devinfo.getServerName());
				native_R_stopServerObj(devinfo.getServerName());
				native_DelDevice(devinfo.getServerName());
			}
			else if( devinfo.getDevType().equals(getString( R.string.dev_type_dhdev)) )
			{
				// The decoder objects are removed before logging out with the handle stored at
				// connect time.
				native_D_dahuaDelDecObj(devinfo.getServerName());
				AVNetSDK.AV_Logout(devinfo.getDh_log_handle());
			}
			devinfo.setR_OnlineStatus(false);
			// Re-putting under the same key keeps logoutAllDevice's iteration valid.
			mMapDevInfoMgr.put(devinfo.getServerName(), devinfo);
		}
	}
	
	public void logoutAllDevice()
	{
		if( mMapDevInfoMgr != null )
		{
			Iterator<Map.Entry<String, DevInfo>> iter = mMapDevInfoMgr.entrySet().iterator();
			while (iter.hasNext()) 
			{
				Map.Entry<String, DevInfo> entry = iter.next();
				logoutDevice(entry.getValue());
			}
		}
	}
	
	/**
	 * 实时连接状态
	 * @param strDevName
	 * @return
	 */
	public boolean isRealConState( String strDevName )
	{
		boolean bRes = false;
		// Reads the map directly, so readAllDevInfoToMap must have built it; returns the local R_
		// status, not the center's M_ status.
		DevInfo devinfo = mMapDevInfoMgr.get( strDevName );
		if( devinfo != null )
		{
			bRes = devinfo.isR_OnlineStatus();
		}
		
		return bRes;
	}
	
	public void setRealConState( String strDevName, boolean bConnectionState )
	{
		// Only updates an existing entry; an unknown name is ignored.
		DevInfo devinfo = mMapDevInfoMgr.get( strDevName );
		if( devinfo != null )
		{
			devinfo.setR_OnlineStatus(bConnectionState);
		}
	}
	
	public int getCurPage() 
	{
		return mCurPage;
	}
	
	public void setCurPage(int curPage) 
	{
		MPClientApplication.mCurPage = curPage;
	}
	
	public void openWifi()
	{
		if( !mWifiManager.isWifiEnabled() )
		{
			mWifiManager.setWifiEnabled(true);
		}
	}
	
	public void releaseWifiLock()
	{
		// The isHeld check avoids releasing a lock that is not currently held.
		if( mWifiLock.isHeld() )
		{
			mWifiLock.release();
		}
	}
	
	public void createWifiLock()
	{
		// Each call creates a new lock and replaces the field; WIFI_MODE_FULL keeps Wi-Fi fully
		// active while the lock is held.
		mWifiLock = this.mWifiManager.createWifiLock( WifiManager.WIFI_MODE_FULL, "MPClientWifi" );
		mWifiLock.acquire();
	}
	
	// 处理主逻辑的Handler
	public class AppHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{	
			case CENTER_INFO_CHANGED:
				// 获取消息携带的信息
				Bundle bData = msg.getData();
				// 从包裹中获取中心服务器信息对象
				tCenterServerInfo centerInfo = (tCenterServerInfo)bData.getSerializable("CenterInfo");
				// 更新设备和区域列表，并标记中心信息已改变
				readAllDevInfoToMap( centerInfo );
				mbCenterChanged = true;
				break;
			//处理服务器状态改变
			case SERVER_STATUS_CHANGED:
				// After handling, control falls into default, which only breaks.
				bData = msg.getData();
				manageServerStatusChanged(bData);
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	}
	
	//管理服务器状态改变情况
	private void manageServerStatusChanged(Bundle bData)
	{
		String strServerName = bData.getString("StatusChangeServerName");
		// Bundle.getInt returns 0 when the key is absent, so a missing status reads as offline.
		int iStatus = bData.getInt("StatusChangeServerStatus");
		DevInfo devInfo = getDevInfoFromMap( strServerName );
		if( devInfo != null )
		{
			// Nothing changes when the reported status matches M_ status, and mbCenterChanged
			// stays untouched.
			if( (iStatus == 1 && devInfo.isM_OnlineStatus()) || (iStatus == 0 && !devInfo.isM_OnlineStatus()) )
			{
				return;
			}
			else
			{
				// Only 1 means online. For example, iStatus 2 with M_ true fails both tests above
				// and sets M_ to false.
				devInfo.setM_OnlineStatus(iStatus == 1);
				mMapDevInfoMgr.put(strServerName, devInfo);
				mbCenterChanged = true;
			}
		}
	}

	/**
	 * loadLibs loads these in this order.
	 */
	public static final String[] LIBS = { "stlport_shared", "NETCommunation", "SingleDecode", "NETPlayer", "ClientManager" };
}
