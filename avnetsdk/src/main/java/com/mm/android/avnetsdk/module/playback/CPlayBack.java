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
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class CPlayBack implements AV_HANDLE, IPlayListener, IInputDataListener {
	private CDevice m_device = null;
	private AV_IN_PlayBackByTime m_playbackParam = null;
	private int m_nChannelID = 0;// 原始通道号

	private PlayerState m_playerState = PlayerState.Stop;
	// Guards m_playerState and m_hPlayHandle; the state itself is reassigned, so it can't be
	// the lock.
	private final Object m_stateLock = new Object();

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
			//通过接口查询出当前时间段内所有的录像文件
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
			//根据获得的录像文件列表生成相应的列表，并保存
			transformDIRINFO2(lstResult);

			// 通过DIRINFO2来生成回调函数的参数
			//确定开始时间和结束时间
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
					// These names follow the same rules startDownloadFile uses, so the listener sees
					// the paths that will be written. In one-file mode every entry shares the one
					// name.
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
			//开启下载文件，并把下载好的文件传送给播放接口进行播放
			m_nChannelID = refInParam.nChannelID;
			//加到复用队列中
			((CDevice) hLoginID).getOperateData().addPlayback(this);

			// 下载录像
			//开启文件下载
			boolean bRet = startDownloadFile(m_lstFileInfo.get(0));
			if (!bRet) {
				CManager.instance().setLastError(AVNetSDK.AV_Network_Error);
				return false;
			}
			m_curFileInfo = m_lstFileInfo.get(0);

			//开启播放
			// Without a view no player is opened and the state goes straight to Playing, so
			// received data goes to the data listener instead.
			if (m_playbackParam.playView != null) {
				// With a play view, the state stays Stop until notifyInputData first moves it to
				// Playing. Without a view it is set to Playing at once.
				m_hPlayHandle = AVPlaySDK.openStream(null, 500, 1, false, this);
				if (m_hPlayHandle == null) {
					// The download already started is stopped again.
					stopPlayback();
					((CDevice) hLoginID).getOperateData().removePlayback(this);
					return false;
				}

				boolean bRetValue = AVPlaySDK.play(m_hPlayHandle,
						m_playbackParam.playView, this);
				if (!bRetValue) {
					// If play fails, the stream is closed and the download that has already started
					// is stopped.
					AVPlaySDK.closeStream(m_hPlayHandle);
					m_hPlayHandle = null;
					stopPlayback();
					((CDevice) hLoginID).getOperateData().removePlayback(this);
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
		// The player is paused only when a view exists. The network pause request is sent in
		// either case.
		if (m_playbackParam.playView != null) {
			AVPlaySDK.pause(m_hPlayHandle, bPausePlay);
		}

		DownloadFilePauseRequest pdu = new DownloadFilePauseRequest();
		pdu.setChannelID(m_playbackParam.nChannelID);
		pdu.setPause(bPauseNet);

		COperate operate = new COperate();
		operate.setSendPDU(pdu);
		// True means the device accepted the request, which pushOperate reports as 0.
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
		//暂停接收文件与播放
		pausePlayback(true, true);

		//根据时间找到相应的文件进行下载
		AV_Time seekTime = refInParam.stuPlayPos;
		m_bAllDown = false;

		RecordFileInfo seekRfi = getRecordFileInfoByTime(seekTime);
		if (seekRfi == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);

			pausePlayback(false, false);

			// Returns 2 when no recorded file contains or follows the seek time. Otherwise it
			// returns 0, even if a download fails to start.
			// Returns 2 when no file contains or follows the seek time; playback is resumed first
			// so the failed seek leaves the stream running.
			return 2;
		}

		// A time between two files plays the next file from its start.
		if (ProtocolDefine.timeCmp(seekRfi.startTime, seekTime) > 0) {
			seekTime = seekRfi.startTime;
		}
		int nOffsetTime = getFileOffsetTime(seekRfi, seekTime);
		boolean bRet = false;
		// 判断文件是否改变
		if (seekRfi == m_curFileInfo) {
			// 如果当前的文件已经下载完成了，则需要重新下载
			// If the current file has already been downloaded, it is fetched again so the seek has
			// data to work on.
			if (seekRfi.bDownloadFinished) {
				seekRfi.bDownloadFinished = false;
				bRet = startDownloadFile(seekRfi);
			}
		} else {
			//开启即将seek文件的下载。
			bRet = startDownloadFile(seekRfi);
			// m_curFileInfo changes only if the new download started. On failure, OnEvent
			// keeps following the old file.
			if (bRet)
				m_curFileInfo = seekRfi;
		}

		try {
			// A short pause before sending the seek, after a possible restart of the download.
			// There is a 100 ms pause between starting the download and sending the seek.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// 在文件中定位
		//发送offset seek命令，重新开始接收
		sendSeek(nOffsetTime, -1);
		// 清空原有数据
		//重置播放
		if (m_playbackParam.playView != null) {
			// Resetting the player position drops data buffered from before the seek.
			AVPlaySDK.setPlayPos(m_hPlayHandle, 0);
		}

		// 恢复播放
		//开始文件接收与播放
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

		//关闭播放
		if (m_playbackParam.playView != null) {
			// This is held on the same lock as onData, so no data reaches a closed handle.
			synchronized (m_stateLock) {
				// 停止播放
				AVPlaySDK.stop(m_hPlayHandle);

				// 关闭原句柄
				AVPlaySDK.closeStream(m_hPlayHandle);
				m_hPlayHandle = null;
				m_playerState = PlayerState.Stop;
			}
		}
		// An open save file is closed, so what was written reaches the disk.
		try {
			if (m_output != null) {
				m_output.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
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
	 * Each level of the path before a "/" is created in turn. Only the top level's result decides
	 * the return value. The path is expected to contain a "/"; one that starts with it begins at
	 * the root.
	 */
	private boolean createFilePath(File file, String filePath) {
		// The path is split at each "/" and every level created in turn, so filePath must contain
		// a "/"; with none, indexOf gives -1 and substring throws. The result of creating deeper
		// levels is not checked.
		int index = filePath.indexOf("/");
		String path = filePath.substring(0, index);

		File fPath;
		if (file == null) {
			// The empty first segment of an absolute path gives "/", the root.
			fPath = new File(path + "/");
		} else {
			fPath = new File(file.getPath() + "/" + path);
		}
		if (!fPath.exists()) {
			if (!fPath.mkdir()) {
				return false;
			}
		}

		// 子目录的创建结果不影响返回值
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
		//创建下载对象
		CFileDownload download = new CFileDownload(m_device, 0, recordFileInfo,
				m_nChannelID);
		//关闭同一通道号下其他录像文件下载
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
				// If the folder cannot be created, false is returned before the download
				// starts.
				if (!created) {
					return false;
				}

				// In one-file mode the stream is opened only once and is named after the
				// requested start time. Every later file is appended to it.
				// In one-file mode a single stream named after the search start time is opened
				// once and reused for every file; otherwise each file gets its own stream named
				// after its start time. Once the first file has started, a closed one-file
				// stream (after a picture, or after the last file and a seek) is reopened for
				// appending, so what was downloaded stays.
				if (m_bOneFile) {
					if (m_output == null) {
						String strFileName = m_filePath
								+ m_playbackParam.stuStartTime.toString()
								+ ".dav";
						m_output = new FileOutputStream(strFileName, m_curFileInfo != null);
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

					String strFileName = m_filePath
							+ recordFileInfo.startTime.toString() + format;
					// The stream of a file still downloading (after a seek) is closed first.
					if (m_output != null) {
						m_output.close();
					}
					m_output = new FileOutputStream(strFileName);
				}
			} catch (IOException e) {
				// A save file that can't be opened fails the download.
				e.printStackTrace();
				return false;
			}
		}

		return download.startDownload();
	}

	/**
	 * 停止下载一个文件
	 */
	public boolean stopDownloadFile() {
		//创建下载对象
		//关闭同一通道号下其他录像文件下载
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
		// A value of -1 means the protocol type is not cached yet. A value of 3 means the newer
		// query is supported. Any other cached value means it is not supported.
		nSpecial = device
				.getInfo(Afk_dvrdevice_info.afk_device_info_type.dit_recordprotocol_type);

		// 还没有进行过查询
		if (-1 == nSpecial) {
			AV_IN_SysInfo kInParam = new AV_IN_SysInfo();
			AV_OUT_SysInfo kOutParam = new AV_OUT_SysInfo();
			kInParam.nType = 25;
			// Type 25 returns a RecordEnable. The answer is cached on the device as 3 or 0, so
			// later calls skip the query. If the query fails, nothing is cached and the next call
			// asks again.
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
				} else // query success but the special not support
				{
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
		//参数校验, 范围 [0,通道数] 或者是 255
		CDevice device = (CDevice) hLoginID;

		// 查询参数是否正确
		// The channel must be within 0 to the channel count, or equal to 255.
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
			//通过协议查询录像文件列表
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
				//执行出错
				CManager.instance().setLastError(
						AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return null;
			}

			//执行成功，接收到数据，解析数据，组成录像文件列表
			SearchRecordResponse searchResp = (SearchRecordResponse) op
					.getRecvPDU();
			DIRINFO2[] resultOfOneSearch = searchResp.m_searchResult;
			nRecordCount = resultOfOneSearch.length;

			// A page with fewer than 16 entries is taken as the last one. A full page of 16 means
			// the device may hold more, so the loop asks again.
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
				// 1.文件结束时间大于查询结束时间，退出
				// 2.文件结束时间小于查询开始时间，退出
				if ((ProtocolDefine.timeCmp(searchEndTime, curEndTime) < 0)
						|| (ProtocolDefine.timeCmp(searchStartTime,
								curEndTime) > 0)) {
					bFindEnd = true;
					break;
				}

				// 如果结束时间小于开始时间，说明无效
				// 结束时间早于开始时间的记录不加入列表
				if ((ProtocolDefine.timeCmp(curEndTime, curStartTime) >= 0)) {
					// For record type 9, only entries with nAudioOrVideo 0 are kept. These are the
					// entries that transformDIRINFO2 reports as record type 4.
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

				// The next page starts at this entry's end time. A file ending at 10:05:00 makes
				// the next query start at 10:05:00.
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

		// 时间出错，则默认使用开始时间大于seekTime的第一个文件。
		// 没有包含该时间的文件时，取第一个在该时间之后开始的文件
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
		/*
		 * 根据所在录像文件和目标时间计算出时间差值
		 */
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

		return (m_device.pushOperate(op) >= 0);
	}

	/**
	 * 播放网络回调
	 */
	public int onData(byte[] buffer, int nBufLen) {
		if (m_filePath == null) {

			if (m_playbackParam.playView == null) {
				synchronized (m_stateLock) {
					if (m_playerState == PlayerState.Stop) {
						return 0;
					}
				}

				if (m_playbackParam.dataListener != null) {
					return m_playbackParam.dataListener.onData(this, buffer, 0,
							nBufLen, null, m_playbackParam.pUserParam);
				}
			}

			synchronized (m_stateLock) {
				if (m_playerState == PlayerState.Stop) {
					return 0;
				}

				// 跳过32字节的协议头
				// The 32-byte header is stripped before the data goes to the player.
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
						// If the player refuses data, only the network is paused and the player
						// keeps running. notifyInputData resumes the network once the player asks
						// for more.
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
					// The first 32 bytes of each buffer are skipped, so only what follows goes to
					// the file. A buffer of exactly 32 bytes writes nothing.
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
			// Event 0 marks the end of one file's download. The next file in the list starts from
			// here, so files arrive strictly in list order.
			if (nEventType == 0) {
				Log.d("pb", "Download one finished");
				// In separate-file mode, or for picture entries, the current file is closed here.
				// In one-file mode the same stream stays open across files.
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

				// After the last file, the channel's download is stopped and any open stream is
				// closed. m_bAllDown is then set, which lets notifyInputData report the end.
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

	@Override
	public void notifyInputData(int nRemainTime) {
		// Playback is reported finished only when every file is downloaded and the player has no
		// buffered time left. In that case the method returns without resuming.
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

		synchronized (m_stateLock) {
			if (m_playerState == PlayerState.Playing) {
				return;
			}

			// The network is resumed only when coming out of a non-Playing state, so repeated
			// calls do not resend the resume request.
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
