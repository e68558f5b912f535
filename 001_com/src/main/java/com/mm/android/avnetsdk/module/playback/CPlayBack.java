package com.mm.android.avnetsdk.module.playback;

import android.util.Log;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_OUT_Seek;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avnetsdk.param.RecordInfo;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.DownloadFilePauseRequest;
import com.mm.android.avnetsdk.protocolstack.DownloadFileSeekRequest;
import com.mm.android.avnetsdk.protocolstack.DownloadFileStopRequest;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avnetsdk.protocolstack.SearchRecordRequest;
import com.mm.android.avnetsdk.protocolstack.SearchRecordResponse;
import com.mm.android.avnetsdk.protocolstack.classstruct.DIRINFO2;
import com.mm.android.avnetsdk.protocolstack.classstruct.RecordEnable;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IInputDataListener;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.IPlayListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class CPlayBack implements AV_HANDLE, IPlayListener, IInputDataListener {

	private CDevice m_device = null;
	private AV_IN_PlayBackByTime m_playbackParam = null;
	private int m_nChannelID = 0;
    private PlayerState m_playerState = PlayerState.Stop;
    private IPlayHandle m_hPlayHandle = null;
    
	private RecordFileInfo m_curFileInfo = null;
	private List<RecordFileInfo> m_lstFileInfo = null;
	
	private FileOutputStream m_output = null;
	private String m_filePath = null;
	private boolean m_bOneFile = false;
	private boolean m_bAllDown = false;
	
	public boolean playBackByTime (final AV_HANDLE hLoginID, final AV_IN_PlayBackByTime refInParam, final AV_OUT_PlayBackByTime refOutParam, final CPlayBackFuncMdl playBackMdl) {
		synchronized (CPlayBack.this) {
    	//通过接口查询出当前时间段内所有的录像文件
		m_device = (CDevice)hLoginID;
		m_playbackParam = refInParam;
		
		try {
        	if(refInParam.pUserParam != null)
        		mWindowIndex = (Integer)refInParam.pUserParam;
        } catch (Exception e) {
        	e.printStackTrace();
        }
		m_filePath = refInParam.FilePath;

		m_bOneFile = refInParam.bOneFile;
		
		List<DIRINFO2> lstResult = getPlaybackFileList(hLoginID, refInParam, refOutParam, playBackMdl);
		if (lstResult == null) {
			return false;
		}
		if (lstResult.size() == 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NO_Record);
			return false;
		}
    	//根据获得的录像文件列表生成相应的列表，并保存
		transformDIRINFO2(lstResult);
		//确定开始时间和结束时间
		DIRINFO2 firstDirInfo = lstResult.get(0);
		DIRINFO2 lastDirInfo = lstResult.get(lstResult.size() - 1);
		AV_Time startTime = new AV_Time(firstDirInfo.nSYear, firstDirInfo.nSMonth, firstDirInfo.nSDay, firstDirInfo.nSHour, firstDirInfo.nSMin,
				firstDirInfo.nSSec, 0);
		AV_Time endTime = new AV_Time(lastDirInfo.nEYear, lastDirInfo.nEMonth, lastDirInfo.nEDay, lastDirInfo.nEHour, lastDirInfo.nEMin,
				lastDirInfo.nESec, 0);
		List<RecordInfo> lstRI = new LinkedList<RecordInfo>();
		for (RecordFileInfo rfInfo : m_lstFileInfo) {
			RecordInfo info = new RecordInfo(rfInfo.startTime, rfInfo.endTime);
			if (refInParam.downLoadListener != null) {
				String strFileName = null;
				// These names follow the same rules startDownloadFile uses, so the listener sees
				// the paths that will be written. In one-file mode every entry shares the one
				// name.
				if (m_bOneFile) {
					if (m_output == null) {
						strFileName = m_filePath + m_playbackParam.stuStartTime.toString() + ".dav";		
					}
				} else {
					String format = ".dav";		
					if (rfInfo.nAudioOrVideo == 0) {
						format = ".jpg";
					} else if (rfInfo.nAudioOrVideo == 0x10) {
						format = ".dav";
					}
					strFileName = m_filePath + rfInfo.startTime.toString() + format;			
				}
				info.m_fileName = strFileName;			
			}
			lstRI.add(info);
		}
		if (refInParam.playerEventListener != null) {
			refInParam.playerEventListener.onRecordInfo(mWindowIndex, startTime, endTime, lstRI);
		}

		if (refInParam.downLoadListener != null) {
			refInParam.downLoadListener.onRecordInfo(refInParam.pUserParam, startTime, endTime, lstRI);		
		}

		//开启下载文件，并把下载好的文件传送给播放接口进行播放
		m_nChannelID = refInParam.nChannelID;
    	//加到复用队列中
		((CDevice)hLoginID).getOperateData().addPlayback(this);
		
		//开启文件下载
		boolean bRet = startDownloadFile(m_lstFileInfo.get(0));
		if (!bRet) {
			CManager.instance().setLastError(AVNetSDK.AV_Network_Error);
			return false;
		}
		m_curFileInfo = m_lstFileInfo.get(0);
		
		//开启播放
		if (m_playbackParam.playView != null) {
	        // With a play view, the state stays Stop until notifyInputData first moves it to
	        // Playing. Without a view it is set to Playing at once.
	        m_hPlayHandle = AVPlaySDK.openStream(null, 500, 1, false, this);
	        if (m_hPlayHandle == null)
	            return false;
	        if (!AVPlaySDK.play(m_hPlayHandle, m_playbackParam.playView, this)) {
	            // If play fails, the stream is closed, but the download that has already started
	            // is left running.
	            AVPlaySDK.closeStream(m_hPlayHandle);
	            m_hPlayHandle = null;
	            return false;
	        }
		}else {
			m_playerState = PlayerState.Playing;
		}
		
    	return true;
		}
	}
	
	public boolean pausePlayback(boolean bPause) {
		return pausePlayback(bPause, bPause);		 
	}
	
	public boolean pausePlayback (boolean bPauseNet, boolean bPausePlay) {
		// The player is paused only when a view exists. The network pause request is sent in
		// either case.
		if (m_playbackParam.playView != null)
			AVPlaySDK.pause(m_hPlayHandle, bPausePlay);
		
		DownloadFilePauseRequest pdu = new DownloadFilePauseRequest();
		pdu.setChannelID(m_playbackParam.nChannelID);
		pdu.setPause(bPauseNet);
		
		COperate operate = new COperate();
		operate.setSendPDU(pdu);
		
		// True means the device accepted the request, which pushOperate reports as 0.
		return (0 == m_device.pushOperate(operate));
	}

	public int seekPlay(AV_IN_Seek refInParam,
			AV_OUT_Seek pOutParam) {	
		int nRet = 0;
		//暂停接收文件与播放
		pausePlayback(true,true);
		//根据时间找到相应的文件进行下载
		AV_Time seekTime = refInParam.stuPlayPos;
		m_bAllDown = false;
		RecordFileInfo seekRfi = getRecordFileInfoByTime(seekTime);
		if (seekRfi == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			pausePlayback(false,false);
			// Returns 2 when no recorded file contains or follows the seek time. Otherwise it
			// returns 0, even if a download fails to start.
			return 2;
		}
		int nOffsetTime = getFileOffsetTime(seekRfi, seekTime);
		if (seekRfi == m_curFileInfo) {
			
			// If the current file has already been downloaded, it is fetched again so the seek has
			// data to work on.
			if (seekRfi.bDownloadFinished) {
				seekRfi.bDownloadFinished = false;
				startDownloadFile(seekRfi);				
			}
		} else {
			//开启即将seek文件的下载。
			if (startDownloadFile(seekRfi)) {
				// m_curFileInfo changes only if the new download started. On failure, OnEvent
				// keeps following the old file.
				m_curFileInfo = seekRfi;
			}
		}	
		
		try {
			// There is a 100 ms pause between starting the download and sending the seek.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		//发送offset seek命令，重新开始接收
		sendSeek(nOffsetTime, -1);
		//重置播放
		if (m_playbackParam.playView != null)
			AVPlaySDK.setPlayPos(m_hPlayHandle, 0);		
		//开始文件接收与播放
		pausePlayback(false,false);

		return nRet;
	}

	public List<RecordFileInfo> getPlayBackFileList() {
		return m_lstFileInfo;
	}

	public void stopPlayback() {
		DownloadFileStopRequest pdu = new DownloadFileStopRequest();
		pdu.m_nChannelID = m_nChannelID;
		
		COperate op = new COperate();
		op.setSendPDU(pdu);
		m_device.pushOperate(op);
		
		//关闭播放
		if (m_playbackParam.playView != null) {
			// This is held on the same lock as onData, so no data reaches a closed handle.
			synchronized (m_playerState) {
				AVPlaySDK.stop(m_hPlayHandle);
				AVPlaySDK.closeStream(m_hPlayHandle);
				m_hPlayHandle = null;				
				m_playerState = PlayerState.Stop;
			}
		}
	}
	
	/**
	 * Each level of the path before a "/" is created in turn. Only the top level's result decides
	 * the return value. The path is expected to contain a "/".
	 */
	private boolean createFilePath(File file, String filePath) {
		boolean bResult = false;
		
		int index = filePath.indexOf("/");
		String path = filePath.substring(0, index);
		File fPath;
		if (file == null) {
			fPath = new File(path);
		} else {
			fPath = new File(file.getPath() + "/" + path);			
		}
		
		if(fPath.exists()){
			bResult = true;
		}else{
			bResult = fPath.mkdir();
		}
		
		if (!bResult) {
			return false;
		}
		
		// 子目录的创建结果不影响返回值
		if (index < filePath.length()-1) {
			String exPath = filePath.substring(index+1, filePath.length());
			createFilePath(fPath, exPath);				
		}
		
		return bResult;
	}
	
	public boolean startDownloadFile(RecordFileInfo recordFileInfo) {
		boolean bResult = false;
    	//创建下载对象
		CFileDownload download = new CFileDownload(m_device, 0, recordFileInfo, m_nChannelID);
		//关闭同一通道号下其他录像文件下载
		boolean bRet = download.stopDownload();
		if (!bRet) {
			Log.d("pb", "stop download failed");
		} else {
			Log.d("pb", "start downoad: " + recordFileInfo.startTime.toString() + "   " + recordFileInfo.endTime.toString());
			if (m_filePath != null) {
				try {
					boolean created = createFilePath(null, m_filePath);
					// If the folder cannot be created, false is returned before the download
					// starts.
					if (!created) {
						return bResult;
					}
					
					// In one-file mode the stream is opened only once and is named after the
					// requested start time. Every later file is appended to it.
					if (m_bOneFile) {
						if (m_output == null) {
							String strFileName = m_filePath + m_playbackParam.stuStartTime.toString() + ".dav";
							m_output = new FileOutputStream(strFileName);	
						}
					} else {
						String format = ".dav";						
						// An nAudioOrVideo of 0 is saved as .jpg. Every other value is saved as
						// .dav.
						if (recordFileInfo.nAudioOrVideo == 0) {
							format = ".jpg";
						} else if (recordFileInfo.nAudioOrVideo == 0x10) {
							format = ".dav";
						}
						String strFileName = m_filePath + recordFileInfo.startTime.toString() + format;
						m_output = null;
						m_output = new FileOutputStream(strFileName);						
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			
			bResult = download.startDownload();			
		}
		return bResult;
	}

	public boolean stopDownloadFile() {

    	//创建下载对象
		CFileDownload download = new CFileDownload(m_device, 0, null, m_nChannelID);
		//关闭同一通道号下其他录像文件下载
		return download.stopDownload();
	}
	
	
	private boolean SearchRecordProtocol(AV_HANDLE hLoginID)
	{
		boolean bRecordProto = false;
		CDevice device = (CDevice)hLoginID;
    	
		// A value of -1 means the protocol type is not cached yet. A value of 3 means the newer
		// query is supported. Any other cached value means it is not supported.
		int nSpecial = device.getInfo(Afk_dvrdevice_info.afk_device_info_type.dit_recordprotocol_type);
    	if (-1 == nSpecial)
    	{
    		AV_IN_SysInfo kInParam = new AV_IN_SysInfo();
    		AV_OUT_SysInfo kOutParam = new AV_OUT_SysInfo();
    		kInParam.nType = 25;
    		// Type 25 returns a RecordEnable. The answer is cached on the device as 3 or 0, so
    		// later calls skip the query. If the query fails, nothing is cached and the next call
    		// asks again.
    		boolean bGet = AVNetSDK.AV_QuerrySystemInfo(hLoginID, kInParam, kOutParam);
    		int nSp = 0;
    		if (bGet)
    		{
    			RecordEnable recordEnable = (RecordEnable)kOutParam.val;
    			if (null != recordEnable && 1 == recordEnable.isSupportNewA5Query)
    			{
    				bRecordProto = true;
    				nSp = 3;
        			device.setInfo(Afk_dvrdevice_info.afk_device_info_type.dit_recordprotocol_type, nSp);
    			}
    			else // query success but the special not support
    			{
        			device.setInfo(Afk_dvrdevice_info.afk_device_info_type.dit_recordprotocol_type, nSp);
    			}
    		}
    	}
    	else if (3 == nSpecial)
    	{
    		bRecordProto = true;
    	}
    	
    	return bRecordProto;
	}
	
	public List<DIRINFO2> getPlaybackFileList(AV_HANDLE hLoginID,
			AV_IN_PlayBackByTime refInParam, AV_OUT_PlayBackByTime refOutParam, CPlayBackFuncMdl playBackMdl) {
		//参数校验, 范围 [0,通道数] 或者是 255
		CDevice device = (CDevice)hLoginID;
    	// The channel must be within 0 to the channel count, or equal to 255.
    	if (refInParam == null || refInParam.stuStartTime == null ||
    			refInParam.stuEndTime == null || refInParam.nChannelID < 0 ||
    			(refInParam.nChannelID > device.getDevInfo().channelcount && refInParam.nChannelID != 255)) {
    		CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
    		return null;
    	}
    	
    	boolean bRecordProto = false;
    	if (refInParam.nRecordType == 9)
    	{
    		bRecordProto = SearchRecordProtocol(hLoginID);
    	}
    	
    	List<DIRINFO2> lstResult = new LinkedList<DIRINFO2>();
    	boolean bFindEnd = false;
    	AV_Time timeStart = refInParam.stuStartTime;
    	AV_Time timeEnd = refInParam.stuEndTime;
    	boolean firstFind = true;
    	while (!bFindEnd) {
        	//通过协议查询录像文件列表
    		SearchRecordRequest searchRecordPDU = new SearchRecordRequest();
    		searchRecordPDU.setParam(timeStart, timeEnd,refInParam.nChannelID, refInParam.nRecordType, refInParam.nSubType,
				firstFind? 0 : 1, true, bRecordProto);
        	firstFind = false;
        	COperate op = new COperate(OpType.REQ_SEARCH_RECORD);
        	op.setSendPDU(searchRecordPDU);
        	op.setRecvPDU(new SearchRecordResponse());
        	
        	Log.d("Search", "Begin to search of time from " + timeStart.toString() + " to " + timeEnd.toString());
    		if (playBackMdl.pushOperate(device, op, CManager.instance().getNetWorkParam().nWaitTime) != 0) {
    			//执行出错
    			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
    			return null;
    		}
    		
    		//执行成功，接收到数据，解析数据，组成录像文件列表
    		SearchRecordResponse searchResp = (SearchRecordResponse) op.getRecvPDU();
    		DIRINFO2[] resultOfOneSearch = searchResp.m_searchResult;
    		int nRecordCount = resultOfOneSearch.length;
    		// A page with fewer than 16 entries is taken as the last one. A full page of 16 means
    		// the device may hold more, so the loop asks again.
    		if (nRecordCount < 16) {
    			bFindEnd = true;
    		}
    		for (int i=0; i<nRecordCount; i++) {  			
    			AV_Time curEndTime = new AV_Time(resultOfOneSearch[i].nEYear, resultOfOneSearch[i].nEMonth, resultOfOneSearch[i].nEDay,
    					resultOfOneSearch[i].nEHour, resultOfOneSearch[i].nEMin, resultOfOneSearch[i].nESec, 0);
    			AV_Time curStartTime = new AV_Time(resultOfOneSearch[i].nSYear, resultOfOneSearch[i].nSMonth, resultOfOneSearch[i].nSDay,
    					resultOfOneSearch[i].nSHour, resultOfOneSearch[i].nSMin, resultOfOneSearch[i].nSSec, 0);
    			AV_Time searchEndTime = refInParam.stuEndTime;
        		AV_Time searchStartTime = refInParam.stuStartTime;
        		// 1.文件结束时间大于查询结束时间，退出
        		// 2.文件结束时间小于查询开始时间，退出
        		if (ProtocolDefine.timeCmp(searchEndTime, curEndTime) < 0 || 
        				ProtocolDefine.timeCmp(searchStartTime, curEndTime) > 0) {
        			bFindEnd = true;
        			break;
        		}
        		// 结束时间早于开始时间的记录不加入列表
        		if (ProtocolDefine.timeCmp(curEndTime, curStartTime) >= 0) {
        			// For record type 9, only entries with nAudioOrVideo 0 are kept. These are the
        			// entries that transformDIRINFO2 reports as record type 4.
        			if (m_playbackParam.nRecordType == 9) {
        				if (resultOfOneSearch[i].nAudioOrVideo == 0) {
        					lstResult.add(resultOfOneSearch[i]);
        				}
        			} else {
        				lstResult.add(resultOfOneSearch[i]);
        			}
        		}
        		// The next page starts at this entry's end time. A file ending at 10:05:00 makes
        		// the next query start at 10:05:00.
        		timeStart = curEndTime;
    		}
    	}
    		
		return lstResult;
	}
	
	private void transformDIRINFO2(List<DIRINFO2> lstDirinfo2) {
		if (m_lstFileInfo == null)
			m_lstFileInfo = new LinkedList<RecordFileInfo>();
		// Any list from an earlier search is replaced, not added to.
		m_lstFileInfo.clear();
		for (DIRINFO2 dirInfo2 : lstDirinfo2) {
			RecordFileInfo rInfo = new RecordFileInfo();
			rInfo.nCardNo = dirInfo2.nCardNo;
			rInfo.nAudioOrVideo = dirInfo2.nAudioOrVideo;
			rInfo.alarm = dirInfo2.alarm;
			rInfo.nFileSize = dirInfo2.nFileSize;
			rInfo.nStartCluster = dirInfo2.nStartCluster;
			rInfo.nDriveNo = dirInfo2.nDriveNo;
			rInfo.HInt = dirInfo2.HInt;
			rInfo.ImportantRecID = dirInfo2.ImportantRecID;
			// picture entries are reported with record type 4
			if (dirInfo2.nAudioOrVideo == 0) {
				rInfo.RecType = 0x04;
			} else {
				rInfo.RecType = dirInfo2.RecType;
			}
			
			rInfo.startTime.nYear = dirInfo2.nSYear;
			rInfo.startTime.nMonth = dirInfo2.nSMonth;
			rInfo.startTime.nDay = dirInfo2.nSDay;
			rInfo.startTime.nHour = dirInfo2.nSHour;
			rInfo.startTime.nMinute = dirInfo2.nSMin;
			rInfo.startTime.nSecond = dirInfo2.nSSec;
			
			rInfo.endTime.nYear = dirInfo2.nEYear;
			rInfo.endTime.nMonth = dirInfo2.nEMonth;
			rInfo.endTime.nDay = dirInfo2.nEDay;
			rInfo.endTime.nHour = dirInfo2.nEHour;
			rInfo.endTime.nMinute = dirInfo2.nEMin;
			rInfo.endTime.nSecond = dirInfo2.nESec;
			
			m_lstFileInfo.add(rInfo);
		}
	}

	public int getChannelID() {
		return m_nChannelID;
	}
	
	/**
	 * Files are matched inclusively, so a time equal to a file's start or end belongs to that
	 * file. The list is searched in order and the first match wins.
	 */
	private RecordFileInfo getRecordFileInfoByTime(AV_Time seekTime) {
		/**
		 * 根据时间获取到该时间所在的录像文件
		 * 同时要满足：文件的开始时间小于等于时间，文件的结束时间大于等于该时间 
		 */
		RecordFileInfo rfi = null;
		for (RecordFileInfo rfiTmp : m_lstFileInfo) {
			int nRet1 = ProtocolDefine.timeCmp(rfiTmp.startTime, seekTime);
			int nRet2 = ProtocolDefine.timeCmp(rfiTmp.endTime, seekTime);
			if (nRet1 <= 0 && nRet2 >= 0) {
				rfi = rfiTmp;
				break;
			}
		}
		
		// 没有包含该时间的文件时，取第一个在该时间之后开始的文件
		if (rfi == null) {
			for (RecordFileInfo rfiTmp : m_lstFileInfo) {
				int nRet1 = ProtocolDefine.timeCmp(rfiTmp.startTime, seekTime);
				if (nRet1 > 0) {
					rfi = rfiTmp;
					break;
				}
			}
		}
		return rfi;
	}
	
	private int getFileOffsetTime(RecordFileInfo rfi, AV_Time seekTime) {
		/*
		 * 根据所在录像文件和目标时间计算出时间差值
		 */
		return ProtocolDefine.getDifSeconds(seekTime, rfi.startTime);
	}
	
	private boolean sendSeek(int nOffsetTime, int nOffsetBytes) {
		/*
		 * 发送offset seek命令
		 */
		DownloadFileSeekRequest dfsr = new DownloadFileSeekRequest();
		dfsr.m_nChannelID = m_nChannelID;
		dfsr.m_nConnectID = m_nChannelID;
		dfsr.m_nOffsetByte = nOffsetBytes;
		dfsr.m_nOffsetTime = nOffsetTime;
		dfsr.m_nProtocolVersion = m_device.getDevInfo().protocol_version;
		COperate op = new COperate();
		op.setSendPDU(dfsr);
		return  m_device.pushOperate(op) >= 0;
	}
	
	public int onData(byte[] buffer, int nBufLen) {
		int nResult = 0;
		if (m_filePath != null) {
			try {
				if (m_output != null) {
					// The first 32 bytes of each buffer are skipped, so only what follows goes to
					// the file. A buffer of exactly 32 bytes writes nothing.
					m_output.write(buffer, 32, nBufLen-32);					
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			if (m_playbackParam.playView == null) {
				synchronized (m_playerState) {		
					if (m_playerState == PlayerState.Stop)
						return nResult;					
				}						
				if (m_playbackParam.dataListener != null)
					return m_playbackParam.dataListener.onData(this, buffer, 0, nBufLen, null, m_playbackParam.pUserParam);				
			}
			
			synchronized (m_playerState) {			
				if (m_playerState == PlayerState.Stop)
					return nResult;
				int nAVDataLen = nBufLen - 32;
				if(nAVDataLen > 0)
				{				
		            // The 32-byte header is stripped before the data goes to the player.
		            boolean bRetValue = AVPlaySDK.inputData(m_hPlayHandle, buffer, 32, nBufLen - 32);
		            if (!bRetValue) {
	                    // If the player refuses data, only the network is paused and the player
	                    // keeps running. notifyInputData resumes the network once the player asks
	                    // for more.
	                    if (PlayerState.Pause != m_playerState) {
	                        pausePlayback(true, false);
	                        m_playerState = PlayerState.Pause;
	                    }				
					}
				}
			}
		}
		return nResult;
	}
	
	public void OnEvent(int nEventType, Object val) {
		synchronized (this) {
			// Event 0 marks the end of one file's download. The next file in the list starts from
			// here, so files arrive strictly in list order.
			if (nEventType == 0) {
				Log.d("pb", "Download one finished");
				// In separate-file mode, or for picture entries, the current file is closed here.
				// In one-file mode the same stream stays open across files.
				if (m_curFileInfo.nAudioOrVideo == 0 || !m_bOneFile) {				
					try {
						if (m_output != null) {
							m_output.flush();
							m_output.close();
							m_output = null;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}				
				}
				int nSize = m_lstFileInfo.size();
				int nIndex = m_lstFileInfo.indexOf(m_curFileInfo);
				m_curFileInfo.bDownloadFinished = true;
				if (m_playbackParam.downLoadListener != null)
					m_playbackParam.downLoadListener.onDownPos(nSize, nIndex+1);
				// After the last file, the channel's download is stopped and any open stream is
				// closed. m_bAllDown is then set, which lets notifyInputData report the end.
				if (nIndex >= nSize-1) {
					stopDownloadFile();
					if (m_output != null) {
						try {
							m_output.flush();
							m_output.close();
							m_output = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					m_bAllDown = true;
					Log.d("pb", "Download all finished");
				} else {
					nIndex += 1;
					m_curFileInfo = m_lstFileInfo.get(nIndex);
					startDownloadFile(m_curFileInfo);
				}
			}			
		}
	}

	@Override
	public void notifyInputData(int nRemainTime) {
        // Playback is reported finished only when every file is downloaded and the player has no
        // buffered time left. In that case the method returns without resuming.
        if(nRemainTime <= 0 && m_bAllDown)
        {	
        	Log.d("aa", "finish");
        	if(m_playbackParam != null &&  m_playbackParam.playerEventListener != null)
        	{
        		m_playbackParam.playerEventListener.playBackFinish(this);
        		return;
        	}
        }
        
        synchronized (m_playerState) {
            // The network is resumed only when coming out of a non-Playing state, so repeated
            // calls do not resend the resume request.
            if(m_playerState != PlayerState.Playing)
            {
                pausePlayback(false, false);
                m_playerState = PlayerState.Playing;
                
            }
		}
	}
	

    public int onLostFrame(IPlayHandle hPlayHandle)
    {
    	if(m_playbackParam != null &&  m_playbackParam.playerEventListener != null)
    		m_playbackParam.playerEventListener.onFrameLost(this);
    	return 0;
    }

    
    public int onSolutionChanged(IPlayHandle hPlayHandle,int nWidth,int nHeight)
    {
        if(m_playbackParam != null &&  m_playbackParam.playerEventListener != null)
        	m_playbackParam.playerEventListener.onResolutionChange(this,nWidth,nHeight);
        return 0;
    }

    
    public int onPlayPosition(IPlayHandle hPlayHandle,int nStartTime,int nEndTime,int nCurTime)
    {

        AV_Time curTime = ProtocolDefine.getAV_Time(nCurTime);
        
        AV_PlayPosInfo playPos = new AV_PlayPosInfo();
        
        playPos.curTime = curTime;
        
        return m_playbackParam.playerEventListener != null ? m_playbackParam.playerEventListener.onPlayPos(this, playPos, m_playbackParam.pUserParam) : 0;
    }

    
    public int onNotSupportStream(IPlayHandle hPlayHandle)
    {
        if(m_playbackParam != null &&  m_playbackParam.playerEventListener != null)
        	m_playbackParam.playerEventListener.onNotSupportedEncode(this);
        return 0;
    }
    
    public boolean openAudio() {
        return m_hPlayHandle != null ? AVPlaySDK.openAudio(m_hPlayHandle) : false;
    }

    public boolean closeAudio() {
        return m_hPlayHandle != null ? AVPlaySDK.closeAudio(m_hPlayHandle) : false;
    }

	public void onDisConnect() {
		if (m_playbackParam != null && m_playbackParam.netWorkListener != null) {
			m_playbackParam.netWorkListener.onConnectStatus(this, false, m_device, null);
		}
	}
	
	private int mWindowIndex;
}
