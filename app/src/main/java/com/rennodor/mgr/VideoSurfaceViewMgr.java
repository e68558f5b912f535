/*
 * Runs video display for up to four windows: per-window state lives on a VideoSurfaceView, and the
 * accessors here pass calls through to it only after checking the index and that a view is
 * registered. Loader threads call one of the application's native decoders into a shared RGB
 * buffer, convert the result to BMP bytes and queue it per window in an RGBQueue capped at
 * MAX_QUEUE_SIZE. Draw threads take frames from those queues and draw them, or draw the background
 * when a window is not playing. All threads poll the volatile mCancelThread flag, so cancelThread
 * stops every loop at its next pass.
 */
package com.rennodor.mgr;

import android.util.Log;

import com.rennodor.activities.MPClientApplication;
import com.rennodor.tools.BMPImage;
import com.rennodor.tools.DevInfo;
import com.rennodor.tools.RGBInfo;
import com.rennodor.tools.RGBQueue;
import com.rennodor.view.VideoSurfaceView;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_Time;

public class VideoSurfaceViewMgr 
{
	//设备类型
	public final static int TYPE_PCDVR = 0 ;					//PCDVR
	/**
	 * The two device type codes are stored on each view by setStrDeviceName and compared in
	 * getRGBInfo to pick a native decoder.
	 */
	public final static int TYPE_DHIPC = 1 ;					//大华IPC
	
	/**
	 * The display type is held once for the manager, not per window, so it picks the decode path
	 * for every window at the same time.
	 */
	public final static int DISPLAY_TYPE_UNDEFINE = -1 ;
	public final static int DISPLAY_TYPE_REALSTREAM = 0;		//实时码流解码显示
	public final static int DISPLAY_TYPE_FILESTREAM = 1;		//录像码流解码显示
	public final static int DISPLAY_TYPE_LOCALFILE  = 2;        //本地录像文件的解码显示 
	
	/**
	 * Every index check and both arrays use this bound, but the constructor fills exactly four
	 * queues by hand, so changing it also means changing the constructor.
	 */
	public final static int MAX_WND_NUM = 4 ;					//回放窗口最大数量
	private static final String logtag  = "VideoSurfaceViewMgr" ;
	/**
	 * When a window's queue holds this many frames, getRGBInfo drops each newly decoded frame
	 * until the draw thread takes one.
	 */
	public final static int MAX_QUEUE_SIZE = 3;                 //图片最大队列总数
	
	//设备信息
	private DevInfo devInfo = null;
	//图片队列
	private RGBQueue[] rgbQueue = null;
	/**
	 * Loader threads reassign these two fields for every frame, so they only hold the most recent
	 * conversion.
	 */
	private byte[] bmpBuf = null;
	private RGBInfo rgbInfo =null;
	//回放窗口信息
	private VideoSurfaceView[] mVideoSurfaceView = null;
	//client应用，用于设置背景图、调用本地解码dll
	private MPClientApplication mMPClientApp = null;
	//显示类型
	private int mDisplayType = DISPLAY_TYPE_UNDEFINE ;
	/**
	 * Only stored and returned here; the window loops and index checks use MAX_WND_NUM instead.
	 */
	private int miMaxDisplayNum = MAX_WND_NUM ;
	//当前的选中窗口索引
	private int miCurSelWndIndex = 0;
	
	/**
	 * The screen size is only stored and returned by this class.
	 */
	private int screenWidth ;									//屏幕宽
	private int screenHeight ;									//屏幕高
	//线程退出的标识
	private volatile boolean mCancelThread = false;
	
	public VideoSurfaceViewMgr( MPClientApplication mMPClientApplication)
	{
		mMPClientApp = mMPClientApplication;
		mCancelThread = false;
		// One queue per window, each holding at most MAX_QUEUE_SIZE frames.
		this.rgbQueue = new RGBQueue[MAX_WND_NUM];
		this.rgbQueue[0] = new RGBQueue(MAX_QUEUE_SIZE);
		this.rgbQueue[1] = new RGBQueue(MAX_QUEUE_SIZE);
		this.rgbQueue[2] = new RGBQueue(MAX_QUEUE_SIZE);
		this.rgbQueue[3] = new RGBQueue(MAX_QUEUE_SIZE);
		this.rgbInfo = new RGBInfo();
		// Every slot starts null, so until setSurfaceView registers a view the accessors return
		// their defaults ("", -1, false or null) and setters do nothing.
		mVideoSurfaceView = new VideoSurfaceView[MAX_WND_NUM] ;
	}	 

	/**
	 * Returns null for an out-of-range index as well as for a slot that has no view.
	 */
	public VideoSurfaceView getSurfaceView(int iWndIndex) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM )
		{
			return mVideoSurfaceView[iWndIndex];
		}
		else
		{
			return null ;
		}
	}

	/**
	 * A null view or a bad index is ignored. Each accepted view is given the application's
	 * background bitmap, which drawRGBImg shows while the window is not playing.
	 */
	public void setSurfaceView(int iWndIndex, VideoSurfaceView mVideoSurfaceView) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM && mVideoSurfaceView!=null )
		{
			this.mVideoSurfaceView[iWndIndex] = mVideoSurfaceView;
			this.mVideoSurfaceView[iWndIndex].setBGBitmap(mMPClientApp.mBitmapVideoBackground);
		}
	}

	
	/**
	 * Returns "" both for an unregistered window and for a view whose name was cleared by
	 * emptyStrDeviceName.
	 */
	public String getStrDeviceName(int iWndIndex) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			return this.mVideoSurfaceView[iWndIndex].getStrDeviceName() ;
		}
		else
		{
			return "" ;
		}
	}


	public String getStrServerName(int iWndIndex) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			return this.mVideoSurfaceView[iWndIndex].getStrServerName() ;
		}
		else
		{
			return "" ;
		}
	}
	
	//设置服务器、设备名称
	public void setStrDeviceName(int iWndIndex, String strDeviceName, String strServerName) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			// The looked-up device info is kept in the shared devInfo field and also stored on the
			// view. Each call overwrites the field, so it reflects only the last window
			// configured.
			devInfo = this.mMPClientApp.getDevInfoFromMap( strServerName ) ;
			this.mVideoSurfaceView[iWndIndex].setStrDeviceName( strDeviceName );
			this.mVideoSurfaceView[iWndIndex].setStrServerName(strServerName);
			this.mVideoSurfaceView[iWndIndex].setDevInfo(devInfo);
			if( devInfo != null )
			{
				// If the type string matches neither value, the view keeps whatever device type it
				// had before. getRGBInfo then decodes only if the window is in a site or that
				// earlier type matches.
				if( devInfo.getDevType().equals("Hybrid NDVR") )
				{
					this.mVideoSurfaceView[iWndIndex].setDeviceType(TYPE_PCDVR);
				}
				else if( devInfo.getDevType().equals("Embedded DVR/IPC"))
				{
					this.mVideoSurfaceView[iWndIndex].setDeviceType(TYPE_DHIPC);
				}
			}
		}
	}

	/**
	 * Clears only the three name strings. The camera index, handles and flags stay as they were.
	 */
	public void emptyStrDeviceName(int iWndIndex) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			this.mVideoSurfaceView[iWndIndex].setStrDeviceName("") ;
			this.mVideoSurfaceView[iWndIndex].setStrServerName("") ;
			this.mVideoSurfaceView[iWndIndex].setstrSiteName("");
		}
	}

	
	/**
	 * -1 is the "no view" result and matches neither TYPE_PCDVR nor TYPE_DHIPC.
	 */
	public int getDeviceType(int iWndIndex) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			return this.mVideoSurfaceView[iWndIndex].getDeviceType() ;
		}
		else
		{
			return -1 ;
		}
	}
	
	public int getiCamIndex(int iWndIndex) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			return this.mVideoSurfaceView[iWndIndex].getiCamIndex() ;
		}
		else
		{
			return -1 ;
		}
	}

	public void setiCamIndex(int iWndIndex, int iCamIndex) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			this.mVideoSurfaceView[iWndIndex].setiCamIndex(iCamIndex);
		}
	}
	
	/**
	 * Sets the camera index to -1, the same value getiCamIndex returns for an unregistered window.
	 */
	public void resetIndex(int iWndIndex)
	{
		setiCamIndex(iWndIndex,-1);
	}

	/**
	 * Play handles are kept on the view. Real-time and playback handles are separate, so setting
	 * one leaves the other unchanged.
	 */
	public AV_HANDLE getDhRealplay(int iWndIndex) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			return this.mVideoSurfaceView[iWndIndex].getDhRealplay() ;
		}
		else
		{
			return null ;
		}
	}

	public void setDhRealplay(int iWndIndex, AV_HANDLE dhRealplay) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			this.mVideoSurfaceView[iWndIndex].setDhRealplay(dhRealplay);
		}
	}
	
	public AV_HANDLE getDhPlayback(int iWndIndex) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			return this.mVideoSurfaceView[iWndIndex].getDhPlayback() ;
		}
		else
		{
			return null ;
		}
	}
	
	public void setDhPlayback(int iWndIndex, AV_HANDLE dhPlayback)
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			this.mVideoSurfaceView[iWndIndex].setDhPlayback(dhPlayback);
		}
	}
	
	public int getMiFileLocalIndex(int iWndIndex) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			return this.mVideoSurfaceView[iWndIndex].getMiFileLocalIndex() ;
		}
		else
		{
			return -1 ;
		}
	}

	public void setMiFileLocalIndex(int iWndIndex, int miFileLocalIndex) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			this.mVideoSurfaceView[iWndIndex].setMiFileLocalIndex(miFileLocalIndex);
		}
	}
	
	/**
	 * 获取、设置码流类型
	 * @param iWndIndex
	 * @return
	 */
	public int getStreamType(int iWndIndex)
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			return this.mVideoSurfaceView[iWndIndex].getMiStreamType() ;
		}
		else
		{
			return -1 ;
		}
	}
	
	public void setStreamType(int iWndIndex, int iStreamType)
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			this.mVideoSurfaceView[iWndIndex].setMiStreamType(iStreamType);
		}
	}
	
	
	/**
	 * Both getRGBInfo and drawRGBImg branch on this. A window that is not playing decodes nothing
	 * and shows the background.
	 */
	public boolean isPlaying(int iWndIndex) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			return this.mVideoSurfaceView[iWndIndex].isPlaying() ;
		}
		else
		{
			return false ;
		}
	}
	
	public void setPlaying(int iWndIndex, boolean bPlay) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			this.mVideoSurfaceView[iWndIndex].setPlaying(bPlay);
		}
	}

	public boolean isSaving(int iWndIndex) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			return this.mVideoSurfaceView[iWndIndex].isSaving() ;
		}
		else
		{
			return false ;
		}
	}

	public void setSaving(int iWndIndex, boolean bSave) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			this.mVideoSurfaceView[iWndIndex].setSaving(bSave);
		}
	}

	public boolean isInitSave(int iWndIndex) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			return this.mVideoSurfaceView[iWndIndex].isInitSave() ;
		}
		else
		{
			return false ;
		}
	}

	public void setInitSave(int iWndIndex, boolean bInit) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			this.mVideoSurfaceView[iWndIndex].setInitSave(bInit);
		}
	}

		
	
	public boolean isConflict(int iWndIndex) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			return this.mVideoSurfaceView[iWndIndex].isConflict() ;
		}
		else
		{
			return false ;
		}
	}

	public void setConflict(int iWndIndex, boolean bConflict) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			this.mVideoSurfaceView[iWndIndex].setConflict(bConflict);
		}
	}

	public boolean isbInSite(int iWndIndex) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			return this.mVideoSurfaceView[iWndIndex].isbInSite() ;
		}
		else
		{
			return false ;
		}
	}

	public void setbInSite(int iWndIndex, boolean bInSite) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			this.mVideoSurfaceView[iWndIndex].setbInSite(bInSite);
		}
	}

	
	/**
	 * Passes the background-drawing flag straight to the view. This class never reads it back.
	 */
	public void setbDrawBK(int iWndIndex, boolean bDrawBK) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			this.mVideoSurfaceView[iWndIndex].setDrawBK(bDrawBK);
		}
	}
	
	public void setSTime(int iWndIndex, AV_Time sTime) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			this.mVideoSurfaceView[iWndIndex].setsTime(sTime);
		}
	}
	
	public AV_Time getSTime(int iWndIndex) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			return this.mVideoSurfaceView[iWndIndex].getsTime() ;
		}
		else
		{
			return null ;
		}
	}
	
	public void setETime(int iWndIndex, AV_Time eTime) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			this.mVideoSurfaceView[iWndIndex].seteTime(eTime);
		}
	}

	public AV_Time getETime(int iWndIndex) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM &&  mVideoSurfaceView[iWndIndex] != null  )
		{
			return this.mVideoSurfaceView[iWndIndex].geteTime() ;
		}
		else
		{
			return null ;
		}
	}
	
	
	/**
	 * This method has no guard, so it needs a valid index and a registered view for that slot.
	 */
	public void resetTime(int iWndIndex) 
	{
		mVideoSurfaceView[iWndIndex].setsTime(null);
		mVideoSurfaceView[iWndIndex].seteTime(null);
	}
	
	
	public int getmDisplayType() 
	{
		return mDisplayType;
	}

	/**
	 * No check is made against the DISPLAY_TYPE constants. An unknown value matches no decoder
	 * branch, so nothing gets queued.
	 */
	public void setmDisplayType(int mDisplayType)
	{
		this.mDisplayType = mDisplayType;
	}

	public int getMiMaxDisplayNum() 
	{
		return miMaxDisplayNum;
	}

	public void setMiMaxDisplayNum(int miMaxDisplayNum)
	{
		this.miMaxDisplayNum = miMaxDisplayNum;
	}

	/**
	 * An out-of-range index leaves the selection unchanged. The selection only controls the
	 * highlight flag passed to the drawing calls.
	 */
	public void setCurSelWndIndex(int iWndIndex) 
	{
		if( iWndIndex>=0 && iWndIndex<MAX_WND_NUM )
		{
			miCurSelWndIndex = iWndIndex ;
		}
	}
		
	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}		
	
	/**
	 * After the queues are nulled, getRGBInfo and drawRGBImg skip all queue work for every window.
	 * Nothing here creates new queues.
	 */
	public void emptyElement()
	{
		for( int i=0; i<MAX_WND_NUM; ++i )
		{
			emptyQueue(i);
			this.rgbQueue[i] = null;
		}
	}
	
	/**
	 * The index must be in range, because only the queue slot is checked for null. The buffers of
	 * each element fetched are blanked before the queue is cleared.
	 */
	public void emptyQueue(int iWndIndex)
	{	
		if(rgbQueue[iWndIndex] != null)
		{
			RGBInfo tmpRgbInfo = null;
			for(int i=0; i<rgbQueue[iWndIndex].size(); ++i)
			{			
				tmpRgbInfo = (RGBInfo)rgbQueue[iWndIndex].get();
				if(tmpRgbInfo != null)
				{
					tmpRgbInfo.setBMPBuffer(null);
					tmpRgbInfo.setRGBBuffer(null);
				}
			}
			rgbQueue[iWndIndex].clear();
		}
	}
	
	
	
	/**
	 * The flag is volatile, so the loader and draw threads see the write on their next loop check.
	 */
	public void cancelThread()
	{
		mCancelThread = true;
	}
	
	/** 获取设备的用户信息 **/
	public DevInfo getDevInfo(int iWndIndex)
	{
		// This method has no guard, so it needs a valid index and a registered view.
		return mVideoSurfaceView[iWndIndex].getDevInfo();
	}
	
	/**
	 * 获取解码数据
	 */
	public void getRGBInfo(int iWndIndex) {
		// An unregistered window returns at once without the 10 ms sleep, so a loop over empty
		// slots spins quickly.
		if (mVideoSurfaceView[iWndIndex] != null) {
			if (!isPlaying(iWndIndex)) {

			} else {
				int iRealBufLen = 0;
				//本地录像文件的解码调用dll；RGB缓冲区大小为1920*1080*3
				if (getmDisplayType() == DISPLAY_TYPE_LOCALFILE) {
					// DECODE_BUFFER_SIZE is the RGB buffer capacity passed to the native
					// decoder; the native_*_getRGBData calls share mMPClientApp.rgbBuffer and
					// mdecodeInfo, so every decode in every window writes into the same buffers.
					iRealBufLen = mMPClientApp.native_P_getRGBData(mMPClientApp.rgbBuffer, mMPClientApp.DECODE_BUFFER_SIZE,
							mMPClientApp.mdecodeInfo, 4);

				} else {
					// Being in a site takes priority over the device type. Example: a window with
					// TYPE_DHIPC and isbInSite true uses native_R or native_B, not the native_D
					// call.
					if (isbInSite(iWndIndex) || getDeviceType(iWndIndex) == TYPE_PCDVR) {
						// Only REALSTREAM and FILESTREAM match here. Any other display type leaves
						// iRealBufLen at 0, so no frame is queued.
						switch (getmDisplayType()) {
							case DISPLAY_TYPE_REALSTREAM:            //PCDVR实时码流的解码
							{
								iRealBufLen = mMPClientApp.native_R_getRGBData(getStrDeviceName(iWndIndex), getStrServerName(iWndIndex), getiCamIndex(iWndIndex),
										mMPClientApp.rgbBuffer, mMPClientApp.DECODE_BUFFER_SIZE, mMPClientApp.mdecodeInfo, 4);
								break;
							}
							case DISPLAY_TYPE_FILESTREAM:        //PCDVR录像码流的解码
							{
								iRealBufLen = mMPClientApp.native_B_getRGBData(getStrServerName(iWndIndex), getiCamIndex(iWndIndex), getMiFileLocalIndex(iWndIndex),
										mMPClientApp.rgbBuffer, mMPClientApp.DECODE_BUFFER_SIZE, mMPClientApp.mdecodeInfo, 4);
								break;
							}
						}
					} else if (getDeviceType(iWndIndex) == TYPE_DHIPC) {
						switch (getmDisplayType()) {
							case DISPLAY_TYPE_REALSTREAM:          //大华IPC的实时码流解码、码流回放解码
							case DISPLAY_TYPE_FILESTREAM:
							{
								// Real-time and recorded streams from this device type share one
								// native call, which takes no device name and no local file index.
								iRealBufLen = mMPClientApp.native_D_dahuaGetDecData(getStrServerName(iWndIndex), getiCamIndex(iWndIndex),
										mMPClientApp.rgbBuffer, mMPClientApp.DECODE_BUFFER_SIZE, mMPClientApp.mdecodeInfo, 4);
								break;
							}
						}
					}
				}

				// A length of zero or less means no frame was decoded, so the loop only sleeps and
				// tries again.
				if (iRealBufLen > 0) {
					if (rgbQueue[iWndIndex] != null) {
						// A full queue drops the new frame. At most MAX_QUEUE_SIZE frames wait
						// between the loader and the draw thread.
						if (rgbQueue[iWndIndex].size() < rgbQueue[iWndIndex].getMaxSize()) {
							try {
								// The conversion reads the shared rgbBuffer right after the
								// decode, before the next getRGBInfo call decodes into that buffer
								// again.
								this.bmpBuf = BMPImage.getByte(mMPClientApp.rgbBuffer, iRealBufLen, mMPClientApp.mdecodeInfo[0], mMPClientApp.mdecodeInfo[1]);
								if (this.bmpBuf != null) {
									rgbInfo = new RGBInfo();
									rgbInfo.setBMPBuffer(this.bmpBuf);
									// The clone is needed because the next native call overwrites
									// mdecodeInfo while this frame waits in the queue.
									rgbInfo.setDecodeInfo(mMPClientApp.mdecodeInfo.clone());
									rgbInfo.setWndIndex(iWndIndex);
								} else {
									// If conversion returns null or throws, the method returns
									// early and skips the pacing sleep below.
									return;
								}
							}catch (Exception e) {
								e.printStackTrace();
								return;
							}

							if (rgbQueue[iWndIndex] != null) {
								// Each queued frame is its own rgbInfo, with its own copy of the
								// decode info.
								rgbQueue[iWndIndex].put(rgbInfo);
							}
						} else {
							Log.e(logtag, "The queue is full!!!!!!!!!!!!!!!!");
						}
						// Runs after every decoded frame once the queue exists, whether the frame
						// was queued or dropped.
						System.gc();
					}
				}
			}
			// Catching InterruptedException clears the thread's interrupt status, so the
			// isInterrupted() checks in the loops may not see an interrupt. mCancelThread is the
			// stop signal these loops always observe.
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * 图片渲染
	 */
	public void drawRGBImg(int iWndIndex)
	{
		if(mVideoSurfaceView[iWndIndex] != null)
		{
			
			if( !isPlaying(iWndIndex) )
			{
				//未播放时绘制背景图
				mVideoSurfaceView[iWndIndex].DrawBackgroundPic(miCurSelWndIndex==iWndIndex);
			}
			else
			{
				try 
				{
					// 判断 RGBQueue 不为空
					if(rgbQueue[iWndIndex] != null && !rgbQueue[iWndIndex].isEmpty())
					{						 
						RGBInfo tmpRgbInfo = (RGBInfo)rgbQueue[iWndIndex].get();					
						// The same first two decode-info entries that were given to
						// BMPImage.getByte when this frame was converted.
						mVideoSurfaceView[iWndIndex].DrawImg(tmpRgbInfo.getBMPBuffer(), tmpRgbInfo.getDecodeInfo()[0], tmpRgbInfo.getDecodeInfo()[1],miCurSelWndIndex==iWndIndex);				
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			try
			{
				Thread.sleep(10);
			} 
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}	
		}
	}

	
	
	/**
	 * 开启视频渲染线程
	 */
	public void StartDrawVideoThread()
	{
		new LoadAllImgThread().start();

		new DrawImgThreadWnd1().start();
		new DrawImgThreadWnd2().start();
		new DrawImgThreadWnd3().start();
		new DrawImgThreadWnd4().start();		
	}
	
	
	/**
	 * File playback decodes and draws only window 0, with its own loader thread.
	 */
	public void startFilePlayThread()
	{
		new LoadImgThreadWnd1().start();
		new DrawImgThreadWnd1().start();
	}
	
	
	/**
	 * 视频窗口1加载解码数据的线程
	 */
	class LoadImgThreadWnd1 extends Thread 
	{
		@Override
		public void run() 
		{
			// Loads window 0 only, one getRGBInfo call per pass.
			while(!this.isInterrupted() && !mCancelThread)
			{
				getRGBInfo(0);
			}
		}
	}
	
	
	/**
	 * 视频窗口1绘制的线程
	 */
	class DrawImgThreadWnd1 extends Thread 
	{
		@Override
		public void run() 
		{
			// Each draw thread serves a fixed window index: 0 here, and 1 to 3 in the classes that
			// follow.
			while(!this.isInterrupted() && !mCancelThread)
			{
				drawRGBImg(0);
			}
		}
	}
	/**
	 * 视频窗口2绘制的线程
	 */
	class DrawImgThreadWnd2 extends Thread 
	{
		@Override
		public void run() 
		{
			while(!this.isInterrupted() && !mCancelThread)
			{
				drawRGBImg(1);
			}
		}
	}
	/**
	 * 视频窗口3绘制的线程
	 */
	class DrawImgThreadWnd3 extends Thread 
	{
		@Override
		public void run() 
		{
			while(!this.isInterrupted() && !mCancelThread)
			{
				drawRGBImg(2);
			}
		}
	}
	/**
	 * 视频窗口4绘制的线程
	 */
	class DrawImgThreadWnd4 extends Thread 
	{
		@Override
		public void run() 
		{
			while(!this.isInterrupted() && !mCancelThread)
			{
				drawRGBImg(3);
			}
		}
	}
	
	/**
	 * 依次为各窗口加载图片的线程
	 */
	class LoadAllImgThread extends Thread 
	{
		@Override
		public void run() 
		{
			while(!this.isInterrupted() && !mCancelThread)
			{
				// The windows are loaded one after another on a single thread. A registered window
				// costs at least the 10 ms sleep per call, so one pass over four registered
				// windows takes at least 40 ms.
				for( int i=0; i<MAX_WND_NUM; ++i)
				{
					getRGBInfo(i);
				}
			}
		}
	}
}
