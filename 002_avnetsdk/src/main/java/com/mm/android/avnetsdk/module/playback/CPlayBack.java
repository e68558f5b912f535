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
	private int m_nChannelID = 0;// 原始通道号

	private PlayerState m_playerState = PlayerState.Stop;

	private IPlayHandle m_hPlayHandle = null;

	private RecordFileInfo m_curFileInfo = null;// 当前正在下载的文件
	private List<RecordFileInfo> m_lstFileInfo = null;

	private int mWindowIndex;
	private FileOutputStream m_output = null;// 当下载下来文件或图片时，用该变量保存
	private String m_filePath = null;
	private boolean m_bOneFile = false;// 是否将所有录像下载到一个文件中
	private boolean m_bAllDown = false;

	/**
	 * 在设备上查找录像并且播放
	 * 
	 * @param hLoginID
	 *            登录设备返回的句柄
	 * @param refInParam
	 * @param refOutParam
	 * @return 是否成功
	 */
	public boolean playBackByTime(AV_HANDLE hLoginID,
			AV_IN_PlayBackByTime refInParam, AV_OUT_PlayBackByTime refOutParam,
			CPlayBackFuncMdl playBackMdl) {
		synchronized (this) {
			m_device = (CDevice) hLoginID;
			m_playbackParam = refInParam;

			try {
				if (refInParam.pUserParam != null) {
					mWindowIndex = (Integer) refInParam.pUserParam;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			m_filePath = refInParam.FilePath;
			m_bOneFile = refInParam.bOneFile;

			// 搜索录像
			List<DIRINFO2> lstResult = getPlaybackFileList(hLoginID,
					refInParam, refOutParam, playBackMdl);

			if (lstResult == null)
				return false;

			// 如果录像列表为空，搜索无记录。
			if (lstResult.size() == 0) {
				CManager.instance().setLastError(AVNetSDK.AV_NO_Record);
				return false;
			}

			// 将DIRINFO2转换为RecordFileInfo，保存到m_lstFileInfo
			transformDIRINFO2(lstResult);

			// 通过DIRINFO2来生成回调函数的参数
			DIRINFO2 firstDirInfo = lstResult.get(0);
			DIRINFO2 lastDirInfo = lstResult.get(lstResult.size() - 1);

			AV_Time startTime = null;
			AV_Time endTime = null;
			startTime = new AV_Time(firstDirInfo.nSYear, firstDirInfo.nSMonth,
					firstDirInfo.nSDay, firstDirInfo.nSHour, firstDirInfo.nSMin,
					firstDirInfo.nSSec, 0);
			endTime = new AV_Time(lastDirInfo.nEYear, lastDirInfo.nEMonth,
					lastDirInfo.nEDay, lastDirInfo.nEHour, lastDirInfo.nEMin,
					lastDirInfo.nESec, 0);

			// 将RecordFileInfo转换为RecordInfo，并接口回调形式返回
			List<RecordInfo> lstRI = new LinkedList<RecordInfo>();
			for (RecordFileInfo rfInfo : m_lstFileInfo) {
				RecordInfo info = new RecordInfo(rfInfo.startTime,
						rfInfo.endTime);

				if (refInParam.downLoadListener != null) {
					String strFileName = null;
					// In one-file mode a name is given only while no output stream is open yet, so
					// after the first download started every entry gets a null name.
					if (m_bOneFile) {
						if (m_output == null) {
							strFileName = m_filePath
									+ m_playbackParam.stuStartTime.toString()
									+ ".dav";
						}
					} else {
						String format = ".dav";
						if (rfInfo.nAudioOrVideo == 0) {
							format = ".jpg";
						} else if (rfInfo.nAudioOrVideo == 0x10) {
							format = ".dav";
						}

						strFileName = m_filePath + rfInfo.startTime.toString()
								+ format;
					}

					info.m_fileName = strFileName;
				}

				lstRI.add(info);
			}

			// 调用回调函数
			if (refInParam.playerEventListener != null) {
				refInParam.playerEventListener.onRecordInfo(mWindowIndex,
						startTime, endTime, lstRI);
			}
			if (refInParam.downLoadListener != null) {
				refInParam.downLoadListener.onRecordInfo(refInParam.pUserParam,
						startTime, endTime, lstRI);
			}

			// 将回放对象加入到操作列表中
			m_nChannelID = refInParam.nChannelID;
			((CDevice) hLoginID).getOperateData().addPlayback(this);

			// 下载录像
			boolean bRet = startDownloadFile(m_lstFileInfo.get(0));
			if (!bRet) {
				CManager.instance().setLastError(AVNetSDK.AV_Network_Error);
				return false;
			}
			m_curFileInfo = m_lstFileInfo.get(0);

			// Without a view no player is opened and the state goes straight to Playing, so
			// received data goes to the data listener instead.
			if (m_playbackParam.playView != null) {
				m_hPlayHandle = AVPlaySDK.openStream(null, 500, 1, false, this);
				if (m_hPlayHandle == null) {
					return false;
				}

				boolean bRetValue = AVPlaySDK.play(m_hPlayHandle,
						m_playbackParam.playView, this);
				if (!bRetValue) {
					AVPlaySDK.closeStream(m_hPlayHandle);
					m_hPlayHandle = null;
					return false;
				}
			} else {
				m_playerState = PlayerState.Playing;
			}

			return true;
		}
	}

	/**
	 * 暂停回放
	 * 
	 * @param bPause
	 *            true 暂停 false 恢复
	 * @return 是否成功
	 */
	public boolean pausePlayback(boolean bPause) {
		// Pausing with a single flag pauses or resumes both the network download and the local
		// player together.
		return pausePlayback(bPause, bPause);
	}

	public boolean pausePlayback(boolean bPauseNet, boolean bPausePlay) {
		if (m_playbackParam.playView != null) {
			AVPlaySDK.pause(m_hPlayHandle, bPausePlay);
		}

		DownloadFilePauseRequest pdu = new DownloadFilePauseRequest();
		pdu.setChannelID(m_playbackParam.nChannelID);
		pdu.setPause(bPauseNet);

		COperate operate = new COperate();
		operate.setSendPDU(pdu);
		return (m_device.pushOperate(operate) == 0);
	}

	/**
	 * Seek到指定时间
	 * 
	 * @param refInParam
	 * @param pOutParam
	 * @return 0 继续，2 找不到对应的录像文件
	 */
	public int seekPlay(AV_IN_Seek refInParam, AV_OUT_Seek pOutParam) {
		pausePlayback(true, true);

		AV_Time seekTime = refInParam.stuPlayPos;
		m_bAllDown = false;

		RecordFileInfo seekRfi = getRecordFileInfoByTime(seekTime);
		if (seekRfi == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);

			pausePlayback(false, false);

			// Returns 2 when no file contains or follows the seek time; playback is resumed first
			// so the failed seek leaves the stream running.
			return 2;
		}

		int nOffsetTime = getFileOffsetTime(seekRfi, seekTime);
		boolean bRet = false;
		// 判断文件是否改变
		if (seekRfi == m_curFileInfo) {
			// 如果当前的文件已经下载完成了，则需要重新下载
			if (seekRfi.bDownloadFinished) {
				seekRfi.bDownloadFinished = false;
				bRet = startDownloadFile(seekRfi);
			}
		} else {
			bRet = startDownloadFile(seekRfi);
			if (bRet)
				m_curFileInfo = seekRfi;
		}

		try {
			// A short pause before sending the seek, after a possible restart of the download.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// 在文件中定位
		sendSeek(nOffsetTime, -1);
		// 清空原有数据
		if (m_playbackParam.playView != null) {
			// Resetting the player position drops data buffered from before the seek.
			AVPlaySDK.setPlayPos(m_hPlayHandle, 0);
		}

		// 恢复播放
		pausePlayback(false, false);
		return 0;
	}

	/**
	 * 获取当前回放窗口的录像文件列表
	 * 
	 * @return 获取的文件列表
	 */
	public List<RecordFileInfo> getPlayBackFileList() {
		return m_lstFileInfo;
	}

	/**
	 * 停止该回放任务
	 */
	public void stopPlayback() {
		DownloadFileStopRequest pdu = new DownloadFileStopRequest();
		pdu.m_nChannelID = m_nChannelID;

		COperate op = new COperate();
		op.setSendPDU(pdu);
		m_device.pushOperate(op);

		if (m_playbackParam.playView != null) {
			synchronized (m_playerState) {
				// 停止播放
				AVPlaySDK.stop(m_hPlayHandle);

				// 关闭原句柄
				AVPlaySDK.closeStream(m_hPlayHandle);
				m_hPlayHandle = null;
				m_playerState = PlayerState.Stop;
			}
		}
	}

	/**
	 * 创建路径，如果目录不存在则创建
	 * 
	 * @param file
	 *            父目录，为null时从filePath开始创建
	 * @param filePath
	 *            要创建的路径
	 * @return boolean 结果
	 */
	private boolean createFilePath(File file, String filePath) {
		// The path is split at each "/" and every level created in turn, so filePath must contain
		// a "/"; with none, indexOf gives -1 and substring throws. The result of creating deeper
		// levels is not checked.
		int index = filePath.indexOf("/");
		String path = filePath.substring(0, index);

		File fPath;
		if (file == null) {
			fPath = new File(path);
		} else {
			fPath = new File(file.getPath() + "/" + path);
		}
		if (!fPath.exists()) {
			if (!fPath.mkdir()) {
				return false;
			}
		}

		if (index < (filePath.length() - 1)) {
			String exPath = filePath.substring(index + 1, filePath.length());
			createFilePath(fPath, exPath);
		}

		return true;
	}

	/**
	 * 下载一个文件
	 * 
	 * @param recordFileInfo
	 *            要下载的文件信息
	 * @return 下载是否成功
	 */
	public boolean startDownloadFile(RecordFileInfo recordFileInfo) {
		CFileDownload download = new CFileDownload(m_device, 0, recordFileInfo,
				m_nChannelID);
		// Any download running on this channel is stopped before a new one starts; if that stop
		// fails, nothing new is opened or requested.
		boolean bRet = download.stopDownload();
		if (!bRet) {
			Log.d("pb", "stop download failed");
			return false;
		} else {
			Log.d("pb", "start downoad: "
					+ recordFileInfo.startTime.toString() + "   "
					+ recordFileInfo.endTime.toString());
		}

		if (m_filePath != null) {
			try {
				boolean created = createFilePath(null, m_filePath);
				if (!created) {
					return false;
				}

				// In one-file mode a single stream named after the search start time is opened
				// once and reused for every file; otherwise each file gets its own stream named
				// after its start time.
				if (m_bOneFile) {
					if (m_output == null) {
						String strFileName = m_filePath
								+ m_playbackParam.stuStartTime.toString()
								+ ".dav";
						m_output = new FileOutputStream(strFileName);
					}
				} else {
					String format = ".dav";
					if (recordFileInfo.nAudioOrVideo == 0) {
						format = ".jpg";
					} else if (recordFileInfo.nAudioOrVideo == 0x10) {
						format = ".dav";
					}

					String strFileName = m_filePath
							+ recordFileInfo.startTime.toString() + format;
					m_output = null;
					m_output = new FileOutputStream(strFileName);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		return download.startDownload();
	}

	/**
	 * 停止下载一个文件
	 */
	public boolean stopDownloadFile() {
		CFileDownload download = new CFileDownload(m_device, 0, null,
				m_nChannelID);
		return download.stopDownload();
	}

	/**
	 * 判断设备是否支持新的A5录像查询协议，查询结果保存在设备信息中
	 **/
	private boolean SearchRecordProtocol(AV_HANDLE hLoginID) {
		boolean bRecordProto = false;
		int nSpecial = 0;
		int nSp = 0;
		CDevice device = (CDevice) hLoginID;
		nSpecial = device
				.getInfo(Afk_dvrdevice_info.afk_device_info_type.dit_recordprotocol_type);

		// 还没有进行过查询
		if (-1 == nSpecial) {
			AV_IN_SysInfo kInParam = new AV_IN_SysInfo();
			AV_OUT_SysInfo kOutParam = new AV_OUT_SysInfo();
			kInParam.nType = 25;
			boolean bGet = AVNetSDK.AV_QuerrySystemInfo(hLoginID, kInParam,
					kOutParam);
			if (bGet) {
				RecordEnable recordEnable = (RecordEnable) kOutParam.val;
				if (recordEnable != null
						&& recordEnable.isSupportNewA5Query == 1) {
					bRecordProto = true;
					nSp = 3;
					device.setInfo(
							Afk_dvrdevice_info.afk_device_info_type.dit_recordprotocol_type,
							nSp);
				} else {
					device.setInfo(
							Afk_dvrdevice_info.afk_device_info_type.dit_recordprotocol_type,
							nSp);
				}
			}
		}// 如果查询过则直接使用保存的结果
		else {
			// The cached value 3 is the only one that selects the new query protocol.
			if (nSpecial == 3) {
				bRecordProto = true;
			}
		}
		return bRecordProto;
	}

	/**
	 * 在设备上搜索录像
	 * 
	 * @param hLoginID
	 * @param refInParam
	 * @param refOutParam
	 * @return DIRINFO2对象的列表
	 */
	public List<DIRINFO2> getPlaybackFileList(AV_HANDLE hLoginID,
			AV_IN_PlayBackByTime refInParam,
			AV_OUT_PlayBackByTime refOutParam, CPlayBackFuncMdl playBackMdl) {
		CDevice device = (CDevice) hLoginID;

		// 查询参数是否正确
		if (refInParam == null || refInParam.stuStartTime == null
				|| refInParam.stuEndTime == null || refInParam.nChannelID < 0
				|| ((refInParam.nChannelID > device.getDevInfo().channelcount) && refInParam.nChannelID != 255)) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return null;
		}

		boolean bRecordProto = false;
		// 如果录像类型为9则判断所使用的查询协议
		if (refInParam.nRecordType == 9) {
			bRecordProto = SearchRecordProtocol(hLoginID);
		}

		List<DIRINFO2> lstResult = new LinkedList<DIRINFO2>();
		boolean bFindEnd = false;
		int i = 0;
		int nRecordCount = 0;

		AV_Time timeStart = refInParam.stuStartTime;
		AV_Time timeEnd = refInParam.stuEndTime;

		// 时间分段搜索
		boolean firstFind = true;
		while (!bFindEnd) {
			SearchRecordRequest searchRecordPDU = new SearchRecordRequest();
			searchRecordPDU.setParam(timeStart, timeEnd, refInParam.nChannelID,
					refInParam.nRecordType, refInParam.nSubType,
					firstFind ? 0 : 1, true, bRecordProto);
			firstFind = false; // 第一次后要置为false;

			COperate op = new COperate(OpType.REQ_SEARCH_RECORD);
			op.setSendPDU(searchRecordPDU);
			op.setRecvPDU(new SearchRecordResponse());

			Log.d("Search", "Begin to search of time from "
					+ timeStart.toString() + " to " + timeEnd.toString());

			int nRet = playBackMdl
					.pushOperate(
							device,
							op,
							CManager.instance().getNetWorkParam().nWaitTime);
			if (nRet != 0) {
				CManager.instance().setLastError(
						AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return null;
			}

			SearchRecordResponse searchResp = (SearchRecordResponse) op
					.getRecvPDU();
			DIRINFO2[] resultOfOneSearch = searchResp.m_searchResult;
			nRecordCount = resultOfOneSearch.length;

			// A page holding fewer than 16 records is treated as the last page of results; a full
			// page of 16 means another request is sent, starting from the end time of the last
			// record seen.
			if (nRecordCount < 16) {
				bFindEnd = true;
			}

			for (i = 0; i < nRecordCount; i++) {
				AV_Time curEndTime = new AV_Time(
						resultOfOneSearch[i].nEYear,
						resultOfOneSearch[i].nEMonth,
						resultOfOneSearch[i].nEDay,
						resultOfOneSearch[i].nEHour,
						resultOfOneSearch[i].nEMin,
						resultOfOneSearch[i].nESec, 0);
				AV_Time curStartTime = new AV_Time(
						resultOfOneSearch[i].nSYear,
						resultOfOneSearch[i].nSMonth,
						resultOfOneSearch[i].nSDay,
						resultOfOneSearch[i].nSHour,
						resultOfOneSearch[i].nSMin,
						resultOfOneSearch[i].nSSec, 0);

				AV_Time searchEndTime = refInParam.stuEndTime;
				AV_Time searchStartTime = refInParam.stuStartTime;

				// 如果有超出查询时间，则认为搜索结束
				if ((ProtocolDefine.timeCmp(searchEndTime, curEndTime) < 0)
						|| (ProtocolDefine.timeCmp(searchStartTime,
								curEndTime) > 0)) {
					bFindEnd = true;
					break;
				}

				// 如果结束时间小于开始时间，说明无效
				if ((ProtocolDefine.timeCmp(curEndTime, curStartTime) >= 0)) {
					// For record type 9 only entries with nAudioOrVideo equal to 0 are kept; the
					// same value selects the .jpg extension and RecType 4 elsewhere in this class.
					if (m_playbackParam.nRecordType == 9) {
						if (resultOfOneSearch[i].nAudioOrVideo == 0) {
							lstResult.add(resultOfOneSearch[i]);
						}
					} else {
						lstResult.add(resultOfOneSearch[i]);
					}
				}

				// The next page begins at this record's end time, so paging moves forward through
				// the search window even when a record is filtered out below.
				timeStart = curEndTime;
			}
		}

		return lstResult;
	}

	/**
	 * 将DIRINFO2转化为RecordFileInfo
	 * 
	 * @param lstDirinfo2
	 */
	private void transformDIRINFO2(List<DIRINFO2> lstDirinfo2) {
		if (m_lstFileInfo == null) {
			m_lstFileInfo = new LinkedList<RecordFileInfo>();
		}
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
			// Entries with nAudioOrVideo 0 are always given RecType 4 regardless of what the
			// device reported.
			rInfo.RecType = (dirInfo2.nAudioOrVideo == 0) ? (byte) 4
					: dirInfo2.RecType;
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

	/**
	 * 获取回放的通道号
	 */
	public int getChannelID() {
		return m_nChannelID;
	}

	/**
	 * 获取seek时间所在的文件
	 * 
	 * @param seekTime
	 *            seek时间
	 * @return
	 */
	private RecordFileInfo getRecordFileInfoByTime(AV_Time seekTime) {
		RecordFileInfo rfi = null;

		for (RecordFileInfo rfiTmp : m_lstFileInfo) {
			int nRet1 = ProtocolDefine.timeCmp(rfiTmp.startTime, seekTime);
			int nRet2 = ProtocolDefine.timeCmp(rfiTmp.endTime, seekTime);

			if (nRet1 <= 0 && nRet2 >= 0) {
				rfi = rfiTmp;
				break;
			}
		}

		// 时间出错，则默认使用开始时间大于seekTime的第一个文件。
		if (rfi == null) {
			for (RecordFileInfo rfiTmp : m_lstFileInfo) {
				int nRet1 = ProtocolDefine.timeCmp(rfiTmp.startTime, seekTime);
				if (nRet1 > 0) {
					rfi = rfiTmp;
					seekTime = rfi.startTime;
					break;
				}
			}
		}

		return rfi;
	}

	/**
	 * 获取seekTime在文件中的偏移时间
	 * 
	 * @param rfi
	 *            seek要跳转到的文件
	 * @param seekTime
	 *            seek要跳转到的时间
	 * @return 相对文件开始时间的偏移秒数
	 */
	private int getFileOffsetTime(RecordFileInfo rfi, AV_Time seekTime) {
		// Offset in seconds of the seek time from the file start, e.g. a file starting at 10:00:00
		// and a seek to 10:02:30 gives 150 when getDifSeconds returns the first time minus the
		// second.
		int nRet = ProtocolDefine.getDifSeconds(seekTime, rfi.startTime);
		return nRet;
	}

	/**
	 * 发送Seek命令
	 * 
	 * @param nOffsetTime
	 *            偏移的时间
	 * @param nOffsetBytes
	 *            偏移的字节大小
	 * @return boolean
	 */
	private boolean sendSeek(int nOffsetTime, int nOffsetBytes) {
		DownloadFileSeekRequest dfsr = new DownloadFileSeekRequest();
		dfsr.m_nChannelID = m_nChannelID;
		dfsr.m_nConnectID = m_nChannelID;
		dfsr.m_nOffsetByte = nOffsetBytes;
		dfsr.m_nOffsetTime = nOffsetTime;
		dfsr.m_nProtocolVersion = m_device.getDevInfo().protocol_version;

		COperate op = new COperate();
		op.setSendPDU(dfsr);

		return (m_device.pushOperate(op) >= 0);
	}

	/**
	 * 播放网络回调
	 */
	public int onData(byte[] buffer, int nBufLen) {
		if (m_filePath == null) {

			if (m_playbackParam.playView == null) {
				synchronized (m_playerState) {
					if (m_playerState == PlayerState.Stop) {
						return 0;
					}
				}

				if (m_playbackParam.dataListener != null) {
					return m_playbackParam.dataListener.onData(this, buffer, 0,
							nBufLen, null, m_playbackParam.pUserParam);
				}
			}

			synchronized (m_playerState) {
				if (m_playerState == PlayerState.Stop) {
					return 0;
				}

				// 跳过32字节的协议头
				int nAVDataLen = nBufLen - 32;
				if (nAVDataLen > 0) {
					boolean bRetValue = AVPlaySDK.inputData(m_hPlayHandle,
							buffer, 32, nBufLen - 32);

					if (!bRetValue) {
						// Already paused for a full buffer, so the pause request is not sent
						// again.
						if (m_playerState == PlayerState.Pause) {
							return 0;
						}
						// When the player refuses input, the network download is paused but
						// playback keeps draining its buffer; notifyInputData later resumes the
						// network side and sets the state back to Playing.
						pausePlayback(true, false);
						m_playerState = PlayerState.Pause;
					}
				}
			}
		} else {
			try {
				if (m_output != null) {
					// Saving to disk also drops the 32-byte header, writing nBufLen - 32 bytes
					// starting at offset 32; a buffer shorter than the header would give a
					// negative length here.
					m_output.write(buffer, 32, nBufLen - 32);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return 0;
	}

	public void OnEvent(int nEventType, Object val) {
		synchronized (this) {
			if (nEventType == 0) {
				Log.d("pb", "Download one finished");
				// The per-file stream is closed after each picture or in split-file mode; in
				// one-file mode the shared stream stays open until the last file ends.
				if (m_curFileInfo.nAudioOrVideo == 0 || !m_bOneFile) {// 图片或者分文件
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

				// 下载进度回调
				if (m_playbackParam.downLoadListener != null) {
					// Progress is reported as total files and the 1-based number of the file just
					// finished, e.g. 3 of 5.
					m_playbackParam.downLoadListener
							.onDownPos(nSize, nIndex + 1);
				}

				// Files are downloaded strictly in list order; after the last one the channel
				// download is stopped and the all-downloaded flag is set for notifyInputData.
				if (nIndex < (nSize - 1)) {
					nIndex++;

					m_curFileInfo = m_lstFileInfo.get(nIndex);
					startDownloadFile(m_curFileInfo);
				} else {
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
				}
			}
		}
	}

	public void notifyInputData(int nRemainTime) {
		// Playback is reported finished only when the player has no buffered time left and every
		// file in the list has been downloaded; the finish callback then returns without touching
		// the play state.
		if (nRemainTime <= 0 && m_bAllDown) {
			Log.d("aa", "finish");
			if (m_playbackParam != null
					&& m_playbackParam.playerEventListener != null) {
				m_playbackParam.playerEventListener.playBackFinish(this);
				return;
			}
		}

		synchronized (m_playerState) {
			if (m_playerState == PlayerState.Playing) {
				return;
			}

			// The player asked for more data, so a network pause set in onData is lifted here
			// before the state returns to Playing.
			pausePlayback(false, false);
			m_playerState = PlayerState.Playing;
		}
	}

	/*****************************************************************
	 * IPlayListener 接口实现
	 ****************************************************************/
	@Override
	public int onLostFrame(IPlayHandle hPlayHandle) {
		if (m_playbackParam != null
				&& m_playbackParam.playerEventListener != null) {
			m_playbackParam.playerEventListener.onFrameLost(this);
		}
		return 0;
	}

	@Override
	public int onSolutionChanged(IPlayHandle hPlayHandle, int nWidth,
			int nHeight) {
		if (m_playbackParam != null
				&& m_playbackParam.playerEventListener != null) {
			m_playbackParam.playerEventListener.onResolutionChange(this,
					nWidth, nHeight);
		}
		return 0;
	}

	@Override
	public int onPlayPosition(IPlayHandle hPlayHandle, int nStartTime,
			int nEndTime, int nCurTime) {
		AV_Time curTime = ProtocolDefine.getAV_Time(nCurTime);

		AV_PlayPosInfo playPos = new AV_PlayPosInfo();
		playPos.curTime = curTime;

		if (m_playbackParam.playerEventListener != null) {
			return m_playbackParam.playerEventListener.onPlayPos(this, playPos,
					m_playbackParam.pUserParam);
		}
		return 0;
	}

	@Override
	public int onNotSupportStream(IPlayHandle hPlayHandle) {
		if (m_playbackParam != null
				&& m_playbackParam.playerEventListener != null) {
			m_playbackParam.playerEventListener.onNotSupportedEncode(this);
		}
		return 0;
	}

	public boolean openAudio() {
		if (m_hPlayHandle != null) {
			boolean bRet = AVPlaySDK.openAudio(m_hPlayHandle);
			return bRet;
		}
		return false;
	}

	public boolean closeAudio() {
		if (m_hPlayHandle != null) {
			boolean bRet = AVPlaySDK.closeAudio(m_hPlayHandle);
			return bRet;
		}
		return false;
	}

	public void onDisConnect() {
		if (m_playbackParam != null && m_playbackParam.netWorkListener != null) {
			m_playbackParam.netWorkListener.onConnectStatus(this, false,
					m_device, null);
		}
	}
}
