/*
 * Plays live video from remote devices in up to four windows and hosts a tab area that embeds the
 * device list, PTZ and DO sub-activities. Play requests reach the static CtrlHandler, and
 * PlayVideo asks the native client to verify permission. The reply comes back on PlayHandler,
 * where requestImage connects the site or device on a worker thread and posts to mPlayHandler.
 * mPlayHandler starts the stream, either through native_R_startChannel or DaHuaRealplay, and
 * reports the outcome to DeviceListActivity.mUpdateDeviceHandler. All per-window state (playing
 * flag, camera index, names, stream type, site flag, realplay handle) lives in mDisplayManager,
 * which every stop, logout and status path reads. Gestures switch layout, change channel or open
 * the preset dialog.
 */
package com.rennodor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.rennodor.mgr.VideoSurfaceViewMgr;
import com.rennodor.tools.DaHuaUserParam;
import com.rennodor.tools.DevInfo;
import com.rennodor.tools.SiteInfo;
import com.rennodor.tools.tCenterPresetInfo;
import com.rennodor.tools.tCenterServerInfo;
import com.rennodor.tools.tagPresetItem;
import com.rennodor.view.VideoSurfaceView;
import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_MediaInfo;
import com.mm.android.avnetsdk.param.AV_OUT_RealPlay;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.IAV_DataListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.RecordInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实时预览
 * 
 */
public class PlayActivity extends ActivityBase implements View.OnTouchListener {
	/**
	 * Tag for every log line written by this activity.
	 */
	private static final String logtag = "PlayActivity";

	/**
	 * Values of msg.what, read by three handlers with different meanings: in mPlayHandler,
	 * DEVLIST_CTRL, PTZ_CTRL and CENTER_INFO_CHANGED mean device play, site play and connect
	 * failure. CtrlHandler reads PTZ_CTRL and DEVLIST_CTRL as a PTZ command and a play request,
	 * and PlayHandler handles the other codes.
	 */
	private static final int PLAY_STATUS_CHANGED = 0;
	private static final int DEVLIST_CTRL = 1;
	private static final int PTZ_CTRL = 2;
	private static final int CENTER_INFO_CHANGED = 3;
	private static final int PRESET_INFO = 4;
	private static final int REQUEST_IMAGE_RATE = 5;
	/**
	 * Not read by any handler here; DaHuaRealplay passes it as the last argument of
	 * native_D_dahuaStart.
	 */
	private static final int PLAY_STREAM = 4;
	private static final int SERVER_STATUS_CHANGED = 6;
	private static final int SITE_STATUS_CHANGED = 7;
	private static final int REQUEST_CLOSE_IMAGE = 8;

	/**
	 * Horizontal distance in pixels between the down and up points that a fling must exceed; a
	 * swipe from x=400 to x=250 covers 150, so it counts as a left fling.
	 */
	private static final int FLING_MIN_DISTANCE = 120;
	
	/**
	 * Bound of every per-window loop; onCreate registers exactly four surface views at indexes 0
	 * to 3.
	 */
	public static final int MAX_WND_NUM = 4;

	/**
	 * Set by PlayVideo from the last start request; miSelectedChannelNo is a position in the
	 * device's camera index array and miSelectedChannelIndex is the camera index stored at that
	 * position.
	 */
	private int mSelectedStream;
	private int miSelectedChannelNo;
	private int miSelectedChannelIndex;
	private String mSelectedServerName = null;

	/**
	 * Static so other activities can post to them; onCreate replaces both with new handlers bound
	 * to the main looper.
	 */
	public static CtrlHandler mPlayCtrlHandler = null;
	public static PlayHandler mPlayCallbackHandler = null;
	/**
	 * Created on the thread that constructs the activity and fed by the worker thread in
	 * requestImage, so playback always starts on that thread. The bundle is the one passed to
	 * requestImage, holding server name, camera index and stream type.
	 */
	private Handler mPlayHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bData = msg.getData();
			String strServerName = bData.getString("ImgReqServerName");
			int iCamIndex = bData.getInt("ImgReqCamIndex");
			int iStreamType = bData.getInt("ImgReqStreamType");
			boolean bPlay = false;
			// An unknown server name ends handling here, before the stop below and before any
			// status message is sent.
			DevInfo devInfo = mMPClientApp.getDevInfoFromMap(strServerName);
			if (devInfo == null) {
				return;
			}
			int iWndIndex = getCurSelWnd();// 当前选中的窗口
			// bConChange is true, so the window keeps its playing flag and no stop status is sent;
			// the status message at the end reports the new result instead.
			stopPlay(devInfo, iWndIndex, true);
			if (msg.what == DEVLIST_CTRL) {

				// An empty server name or a negative camera index skips playback, so bPlay stays
				// false and a stop status is sent below.
				if (strServerName.compareTo("") != 0 && iCamIndex > -1) {
					// Device type picks the route: pcdvr goes through the native channel call with
					// last argument 0, and dhdev through DaHuaRealplay. Any other type leaves
					// bPlay false.
					if (devInfo.getDevType().equals(
							getString(R.string.dev_type_pcdvr))) {
						bPlay = mMPClientApp.native_R_startChannel(
								strServerName, iCamIndex, strServerName,
								iStreamType, 0);
					}

					else if (devInfo.getDevType().equals(
							getString(R.string.dev_type_dhdev))) {
						Log.e(logtag, "DaHuaRealplay（）");
						bPlay = PlayActivity.this.DaHuaRealplay(devInfo, iCamIndex, iWndIndex, iStreamType);
					}
					

					// Dismisses the waiting dialog opened by PlayVideo whatever the outcome.
					waitClose();
					// The bookkeeping below runs even on failure, recording the camera and names
					// with the playing flag set to bPlay.
					if (!bPlay) {
						new AlertDialog.Builder(PlayActivity.this).setMessage(
								getString(R.string.playcontrol_operator_tipinfo))
								.setPositiveButton("ok", null).show();
					}
					showMsg("Server connected！");
					mDisplayManager.setiCamIndex(iWndIndex, iCamIndex);
					mDisplayManager.setStrDeviceName(iWndIndex, strServerName,
							strServerName);
					mDisplayManager.setPlaying(iWndIndex, bPlay);
					// Marks the window as played from the device itself; stopPlay,
					// checkAndLogoutDev and changePlayingChannel branch on this flag.
					mDisplayManager.setbInSite(iWndIndex, false);

					Log.d(logtag, "native_Realplay  " + strServerName
							+ "  Channel  " + iCamIndex + "  play resulet  "
							+ bPlay);
				}
			} // Play video on server
			else if (msg.what == PTZ_CTRL) {
				// Site route: the site name comes from the per-camera site array at the camera
				// index, the last native argument is 1, and the window stores the site as device
				// name while the server name is kept separately.
				String strSiteName = devInfo.getSiteName()[iCamIndex];
				bPlay = mMPClientApp.native_R_startChannel(strSiteName,
						iCamIndex, devInfo.getServerName(), iStreamType, 1);
				waitClose();
				if (!bPlay) {
					new AlertDialog.Builder(PlayActivity.this).setMessage(
							getString(R.string.playcontrol_operator_tipinfo))
							.setPositiveButton("ok", null).show();
				}
				showMsg("Site connected！");
				mDisplayManager.setiCamIndex(iWndIndex, iCamIndex);
				mDisplayManager.setStrDeviceName(iWndIndex, strSiteName,
						strServerName);
				mDisplayManager.setPlaying(iWndIndex, bPlay);
				mDisplayManager.setbInSite(iWndIndex, true);

			} // Play video on work site
			else if (msg.what == CENTER_INFO_CHANGED) {
				waitClose();
				if (strServerName.compareTo("") != 0 && iCamIndex > -1) {
					mMPClientApp.native_M_mpClientCloseImage(strServerName,
							iCamIndex, iStreamType,
							mMPClientApp.mCenterInfo.userRight.nImageLevel);
				}

				new AlertDialog.Builder(PlayActivity.this).setMessage(
						getString(R.string.connect_dev_fail_tipinfo))
						.setPositiveButton("ok", null).show();
				bPlay = false;
			}
			// Status for the device list: arg1 is 1 when playing started and 0 otherwise,
			// including the failure case above.
			Message message = new Message();
			message.what = PLAY_STATUS_CHANGED;
			if (bPlay) {
				message.arg1 = 1;
			} else {
				message.arg1 = 0;
			}
			DeviceListActivity.mUpdateDeviceHandler.sendMessage(message);

			super.handleMessage(msg);
		}
	};

	/**
	 * -1 before any tab opens, then 0 device list, 1 PTZ, 2 DO; each tab listener ignores a click
	 * on the tab already shown.
	 */
	private int mSelectedTab = -1;
	private LinearLayout mActContainer = null;
	private Button mbtnDeviceList;
	private Button mbtnPtzCtrl;
	private Button mbtnDOCtrl;
	
	/**
	 * Preset selection dialog, built once by createDialogPTZPresetInfo and refilled by
	 * managePresetInfo for each preset reply.
	 */
	private Dialog mDlgPTZPresetInfo = null;
	private View mViewPTZPresetInfo = null;
	private ListView mListViewPTZPresetInfo = null;
	private List<String> mListPTZPresetInfo = null;
	private String mSelectedPresetInfoName = null;
	private ArrayAdapter<String> mListViewAdapterPTZPresetInfo = null;
	private Button mbtnPTZPresetInfo_ok = null;
	private Button mbtnPTZPresetInfo_no = null;

	/**
	 * Preset name to preset item; a repeated name keeps the item added last.
	 */
	private Map<String, tagPresetItem> mMapTempPresetInfo = null;

	/**
	 * In SHOW_MAX and SHOW_ALL_SCREEN it holds the selected window and a background image; flings
	 * animate between them.
	 */
	private ViewFlipper mFlipper = null;
	private Activity mActivity = null;
	private View mPlayWnd = null;
	/**
	 * Lets each fling's animation listener switch channel and tidy the flipper once, not on every
	 * callback.
	 */
	private boolean isAnimEnd = false;
	/**
	 * Layout params of the window last moved into the flipper, given back when returning to
	 * SHOW_NORMAL.
	 */
	private ViewGroup.LayoutParams mLP = null;

	@Override
	protected void onPause() {
		super.onPause();

		Log.d(logtag,
				"==========================onPause()==========================");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(logtag,
				"==========================onRestart()==========================");
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.d(logtag,
				"==========================onResume()==========================");
		
		
	}

	@Override
	protected void onStart() {
		// The wake lock acquired here is released in onDestroy, not onStop, so a restart keeps
		// the lock that is already held.
		if (mMPClientApp.mWakeLock == null || !mMPClientApp.mWakeLock.isHeld()) {
			mMPClientApp.mWakeLock = mMPClientApp.mPowerManager
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
							PlayActivity.class.getName());
			mMPClientApp.mWakeLock.acquire();
		}
		super.onStart();

		Log.d(logtag,
				"==========================onStart()==========================");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(logtag,
				"==========================onStop()==========================");
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // The selected window's view, moved between parents by ChangeCurSelWndShowState.
	    View curView = mDisplayManager.getSurfaceView(getCurSelWnd());
	    // Landscape forces SHOW_ALL_SCREEN and stores the old state, and portrait returns to it. This is
	    // handled here rather than by recreating the activity.
	    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The current state is passed as the old state so the view is detached from the parent
			// it sits in now.
			if (getCurSelWndShowState() != SHOW_ALL_SCREEN) {
				if (ChangeCurSelWndShowState(curView, SHOW_ALL_SCREEN,
						getCurSelWndShowState())) {
					setCurSelWndShowState(SHOW_ALL_SCREEN);
				}
			}
		} 
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (getCurSelWndShowState() == SHOW_ALL_SCREEN) {
				if (ChangeCurSelWndShowState(curView,
						getCurSelWndOldShowState(), SHOW_ALL_SCREEN)) {
					setCurSelWndShowState(getCurSelWndOldShowState());
				}
			}
		}
	    
	    Log.d(logtag,
				"==========================onConfigurationChanged()==========================");
	}

	@Override
	protected void onDestroy() {
		// Windows are stopped first, which closes images and logs out devices, before the display
		// manager drops its elements and its draw thread. The locks from onStart and onCreate are
		// released after that.
		stopAllPlay();
		mDisplayManager.emptyElement();
		mDisplayManager.cancelThread();
		mMPClientApp.releaseWifiLock();
		mMPClientApp.mWakeLock.release();
		mMPClientApp.mLock.reenableKeyguard();
		// Makes pending waitClose runnables and worker threads that have not yet started their
		// body skip their work.
		mCancelThread = true;
		System.gc();
		
		super.onDestroy();
		
		Log.d(logtag,
				"==========================onDestroy()==========================");
	}

	 /**
	  * Does nothing unless the window is playing, devInfo is non-null and the index is
	  * non-negative. It empties the queue, stops the channel (site or pcdvr through
	  * native_R_stopChannel, dhdev through the AVNetSDK handle) and clears the names. It then
	  * always closes the image on the center using the window's stored stream type. With
	  * bConChange false it also clears the playing flag, redraws the background and sends a stop
	  * status; with true, the caller is about to play again in the same window.
	  */
	 private void stopPlay(DevInfo devInfo, int iWndIndex, boolean bConChange) {
	 if(mDisplayManager != null
			 && mDisplayManager.isPlaying(iWndIndex) && devInfo != null && iWndIndex >= 0) {
			
			// Read before the names are cleared, because both the native stop and the close image
			// call below need it.
			int iChannel = mDisplayManager.getiCamIndex(iWndIndex);
	 
				mDisplayManager.emptyQueue(iWndIndex);
				// Exceptions from the stop calls are swallowed so the name clearing and close
				// image below still run.
				try {
					if (mDisplayManager.isbInSite(iWndIndex)
							|| devInfo.getDevType().equals(
									getString(R.string.dev_type_pcdvr))) {
						mMPClientApp.native_R_stopChannel(
								mDisplayManager.getStrDeviceName(iWndIndex),
								mDisplayManager.getStrServerName(iWndIndex),
								iChannel);
					} else if (devInfo.getDevType().equals(
							getString(R.string.dev_type_dhdev))) {
						
						// The shared realplay field is only scratch here; the handle itself
						// belongs to the display manager for this window.
						realplay = mDisplayManager.getDhRealplay(iWndIndex);
						if (realplay != null) {
							AVNetSDK.AV_StopRealPlay(realplay);
							mMPClientApp.native_D_dahuaStop(devInfo.getServerName(), iChannel);
							realplay = null;
							mDisplayManager.setDhRealplay(iWndIndex, null);
						}
						
					}
				} catch (Exception e) {
				}
				mDisplayManager.emptyStrDeviceName(iWndIndex);
			
			if (!bConChange) {
				mDisplayManager.setPlaying(iWndIndex, false);
				mDisplayManager.setbDrawBK(iWndIndex, true);

				Message msg = new Message();
				msg.what = PLAY_STATUS_CHANGED;
				msg.arg1 = 0;
				DeviceListActivity.mUpdateDeviceHandler.sendMessage(msg);
			
			}

			mMPClientApp.native_M_mpClientCloseImage(
					devInfo.getServerName(), iChannel,
					mDisplayManager.getStreamType(iWndIndex),
					mMPClientApp.mCenterInfo.userRight.nImageLevel);

		}
	 }

	/**
	 * All devices are logged out after every window is stopped.
	 */
	private void stopAllPlay() {
	
		// Each playing window is stopped with bConChange false, so each sends its own stop status
		// before all devices are logged out.
		for (int iWndIndex = 0; iWndIndex < MAX_WND_NUM; iWndIndex++) {
			if (mDisplayManager.isPlaying(iWndIndex)) {
				DevInfo tDevInfo = mDisplayManager.getDevInfo(iWndIndex);
				stopPlay(tDevInfo, iWndIndex, false);
			}

		}

		mMPClientApp.logoutAllDevice();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(logtag,
				"==========================onCreate! ==========================");
		super.onCreate(savedInstanceState);
		// Cleared so waitClose and requestImage worker threads work again after a previous
		// onDestroy set it.
		mCancelThread = false;
		mActivity = this;
		mMPClientApp.setCurPage(MPClientApplication.PAGE_LIVE);
		
				// Keyguard is disabled and a Wi-Fi lock created for the whole visit; onDestroy
				// re-enables and releases them.
				mMPClientApp.mLock = mMPClientApp.mKeyGuardManager
						.newKeyguardLock(PlayActivity.class.getSimpleName());
				mMPClientApp.mLock.disableKeyguard();
				mMPClientApp.createWifiLock();

				getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				// Must come before setContentView, as the platform rejects window features
				// requested after content is set.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.playactivity);
				// Window indexes 0 to 3 used by every other method map to these four views in this
				// order.
				mDisplayManager.setSurfaceView(0,
						(VideoSurfaceView) findViewById(R.id.playactivity_playwnd1));
				mDisplayManager.setSurfaceView(1,
						(VideoSurfaceView) findViewById(R.id.playactivity_playwnd2));
				mDisplayManager.setSurfaceView(2,
						(VideoSurfaceView) findViewById(R.id.playactivity_playwnd3));
				mDisplayManager.setSurfaceView(3,
						(VideoSurfaceView) findViewById(R.id.playactivity_playwnd4));

				mDisplayManager.getSurfaceView(0).setOnTouchListener(this);
				mDisplayManager.getSurfaceView(1).setOnTouchListener(this);
				mDisplayManager.getSurfaceView(2).setOnTouchListener(this);
				mDisplayManager.getSurfaceView(3).setOnTouchListener(this);

				// Display type and window count are set before the draw thread starts; onDestroy
				// cancels that thread.
				mDisplayManager.setmDisplayType(VideoSurfaceViewMgr.DISPLAY_TYPE_REALSTREAM);
				mDisplayManager.setMiMaxDisplayNum(MAX_WND_NUM);
			
				mDisplayManager.StartDrawVideoThread();
			
				mActContainer = (LinearLayout) findViewById(R.id.container_body);
				mbtnDeviceList = (Button) findViewById(R.id.btn_preview_device);
				mbtnPtzCtrl = (Button) findViewById(R.id.btn_preview_ptz);
				mbtnDOCtrl = (Button) findViewById(R.id.btn_preview_doctrl);

				mFlipper = (ViewFlipper) findViewById(R.id.flipper);
				// Layout children are removed so the flipper holds only the two background images
				// added below.
				mFlipper.removeAllViews();

				ImageView image1 = new ImageView(mActivity);
				image1.setBackgroundResource(R.drawable.videobackground);
				ImageView image2 = new ImageView(mActivity);
				image2.setBackgroundResource(R.drawable.videobackground);
				
				mFlipper.addView(image1);
				mFlipper.addView(image2);
				
				mbtnDeviceList.setOnClickListener(mbtnDeviceListListener);
				mbtnPtzCtrl.setOnClickListener(mbtnPtzCtrlListener);
				mbtnDOCtrl.setOnClickListener(mbtnDOCtrlListener);
			
				// Opens the device list tab at start; mSelectedTab is still -1, so the click is
				// not ignored.
				mbtnDeviceList.performClick();

				mgd = new GestureDetector(this, new LearnGestureListener());

			
				// Built before any preset reply can arrive, since managePresetInfo fills this
				// dialog's list and adapter.
				createDialogPTZPresetInfo();
				
				// A fresh display opens the first window alone (SHOW_MAX), not the grid.
				if (getCurSelWndShowState() == SHOW_NORMAL) {
					if (ChangeCurSelWndShowState(
							mDisplayManager.getSurfaceView(0), SHOW_MAX,
							getCurSelWndOldShowState())) {
						setCurSelWndShowState(SHOW_MAX);
					}
				}

				if (mMapTempPresetInfo == null) {
					mMapTempPresetInfo = new HashMap<String, tagPresetItem>();
					mMapTempPresetInfo.clear();
				}

				// Both handlers run on the main looper, so messages posted from native or worker
				// threads are handled on the UI thread.
				Looper looper = Looper.getMainLooper();
				mPlayCtrlHandler = new CtrlHandler(looper);
				mPlayCtrlHandler.removeMessages(PLAY_STATUS_CHANGED);
				mPlayCallbackHandler = new PlayHandler(looper);
				mPlayCallbackHandler.removeMessages(PLAY_STATUS_CHANGED);
				
				
				// Eight bytes sent to the decoder with type 106 once per stream, ahead of that
				// stream's first frame in onData.
				headerBuffer = new byte[8];  //  设置8个字节的"DAHUA"头
				headerBuffer[0] = 0x44;
				headerBuffer[1] = 0x41;
				headerBuffer[2] = 0x48;
				headerBuffer[3] = 0x55;
				headerBuffer[4] = 0x41;
				headerBuffer[5] = 0x0;
				headerBuffer[6] = 0x0;
				headerBuffer[7] = 0x0;
		
	}

	// 若别的窗口没有在播放该站点/设备，则注销它
	private void checkAndLogoutDev(int iWndIndex) {
		// PlayVideo calls this after stopPlay and before resetIndex, so the window's device info
		// and camera index are still in place. A site window is compared by site name and a device
		// window by server name; the first other window holding the same name ends the method
		// without a logout.
		DevInfo tDevInfo = mDisplayManager.getDevInfo(iWndIndex);
		if (tDevInfo != null) {
			int iChannel = mDisplayManager.getiCamIndex(iWndIndex);
			if (mDisplayManager.isbInSite(iWndIndex)) {
				String strSiteName = tDevInfo.getSiteName()[iChannel];
				for (int i = 0; i < MAX_WND_NUM; i++) {
					if (i == iWndIndex) {
						continue;
					}
					if (mDisplayManager.getStrDeviceName(i).equals(strSiteName)) {
						return;
					}
				}
				mMPClientApp.logoutSite(mMPClientApp
						.getSiteInfoFromMap(strSiteName));
			} else {
				for (int i = 0; i < MAX_WND_NUM; i++) {
					if (i == iWndIndex) {
						continue;
					}
					if (mDisplayManager.getStrDeviceName(i).equals(
							tDevInfo.getServerName())) {
						return;
					}
				}

				mMPClientApp.logoutDevice(tDevInfo);
			}
		}
	}
	
	
	/**
	 * dahua接口实时播放
	 */

	private boolean isStopInputData = true;
	private byte[] headerBuffer = null;
	
	/**
	 * Stops any handle already in the window, then starts a new stream with a fresh
	 * DaHuaUserParam. On success it stores the handle, marks the window playing, sends status 1
	 * and returns true; on failure it calls native_D_dahuaStop and returns false. The camera index
	 * is not recorded here; callers set it.
	 */
	public boolean DaHuaRealplay(DevInfo oDevInfo, int iChannel, int iWndIndex, int iStreamType) {
		boolean bResult = false;
		if (oDevInfo != null) {

			AV_HANDLE realPlay = mDisplayManager.getDhRealplay(iWndIndex);
			if (realPlay != null) {
				// Setting the shared flag pauses forwarding for every window until a new start
				// succeeds below.
				isStopInputData = true;
				AVNetSDK.AV_StopRealPlay(realPlay);
				mMPClientApp.native_D_dahuaStop(mDisplayManager.getStrDeviceName(iWndIndex),
						mDisplayManager.getiCamIndex(iWndIndex));
				realPlay = null;
				mDisplayManager.setDhRealplay(iWndIndex, null);

				mDisplayManager.setPlaying(iWndIndex, false);
				mDisplayManager.setbDrawBK(iWndIndex, true);
			}
			
			DaHuaUserParam userParam = new DaHuaUserParam();

			AV_IN_RealPlay playINParam = new AV_IN_RealPlay();
			// Channel and sub type are taken straight from the caller's camera index and stream
			// type.
			playINParam.nChannelID = iChannel;
			playINParam.nSubType = iStreamType;
			playINParam.objUserParam = userParam;

			IAV_DataListener listener = new IAV_DataListener() {
				
				@Override
				public int onData(AV_HANDLE handle, byte[] buffer, int nOffset,
						int nBufLen, AV_MediaInfo mediaInfo, Object objUserParam) {
					// Frames arriving before the start finishes, or after isStopInputData is set,
					// are dropped but still acknowledged with 0.
					if (!isStopInputData) {
						// Each call keeps its own param and frame, as streams deliver on threads
						// of their own.
						DaHuaUserParam streamParam = (DaHuaUserParam) objUserParam;
						
						// 去掉前32个字节后送入解码
						byte[] frameBuffer = new byte[nBufLen];
						// Each callback buffer is treated as a 32-byte prefix followed by payload,
						// and only the part after the prefix reaches the decoder; for an nBufLen of
						// 1056, 1024 bytes are copied and passed on.
						System.arraycopy(buffer,32,frameBuffer,0,nBufLen-32);
						// The header flag lives on each stream's own user param, so every handle
						// sends the 8-byte header (type 106) once, right before its first frame
						// (type 107).
						if (streamParam.isbAddedHeader()) {
							
							mMPClientApp.native_D_dahuaInputData(streamParam.getServerName(), streamParam.getiChannelIndex(), frameBuffer, nBufLen-32, 107);
							
						} else {
							
							mMPClientApp.native_D_dahuaInputData(streamParam.getServerName(), streamParam.getiChannelIndex(), headerBuffer, 8, 106);
							mMPClientApp.native_D_dahuaInputData(streamParam.getServerName(), streamParam.getiChannelIndex(), frameBuffer, nBufLen-32, 107);
							streamParam.setbAddedHeader(true);
						}
					}

					return 0;
				}
			};
			playINParam.dataListener = listener;

			// Connection status changes are acknowledged and otherwise ignored.
			IAV_NetWorkListener netWorkListener = new IAV_NetWorkListener() {

				@Override
				public int onConnectStatus(AV_HANDLE handle, boolean bConnected,
						AV_HANDLE hLoginID, Object userParam) {
					return 0;
				}
			};
			playINParam.netWorkListener = netWorkListener;

			// None of the player events is acted on.
			IAV_PlayerEventListener playerEventListener = new IAV_PlayerEventListener() {

				@Override
				public void onResolutionChange(AV_HANDLE handle, int width,
						int height) {

				}

				@Override
				public void onRecordInfo(Object callbackUserParam,
						AV_Time startTime, AV_Time endTime,
						List<RecordInfo> recordInfos) {

				}

				@Override
				public int onPlayPos(AV_HANDLE handle, AV_PlayPosInfo playPosInfo,
						Object userParam) {
					return 0;
				}

				@Override
				public void onNotSupportedEncode(AV_HANDLE handle) {

				}

				@Override
				public void onFrameRateChange(AV_HANDLE handle, int frameRate) {

				}

				@Override
				public void onFrameLost(AV_HANDLE handle) {

				}

				@Override
				public void playBackFinish(AV_HANDLE handle) {

				}
			};
			playINParam.playerEventListener = playerEventListener;

			AV_OUT_RealPlay playOutParam = new AV_OUT_RealPlay();
			
			// Without a login handle neither native start nor AV_RealPlay runs; realPlay is
			// already null from the stop above, so the failure branch calls native stop.
			if(oDevInfo.getDh_log_handle() != null)
			{
				mMPClientApp.native_D_dahuaStart(oDevInfo.getServerName(), iChannel, PLAY_STREAM);
				realPlay = AVNetSDK.AV_RealPlay(oDevInfo.getDh_log_handle(), playINParam, playOutParam);
			}
			
			if(realPlay != null)
			{
				// The user param fields are filled only after AV_RealPlay succeeds. The data
				// callback reads them through objUserParam, so it relies on the same object reaching the
				// callback.
				isStopInputData = false;
				userParam.setServerName(oDevInfo.getServerName());
				userParam.setiChannelIndex(iChannel);
				userParam.setbAddedHeader(false);
				 mDisplayManager.setDhRealplay(iWndIndex, realPlay);
				 mDisplayManager.setPlaying(iWndIndex, true);
				 Message message = new Message();
				 message.what = PLAY_STATUS_CHANGED;
				 message.arg1 = 1;
				 // mPlayHandler sends its own status after this returns, so a success from that
				 // path is reported twice.
				 DeviceListActivity.mUpdateDeviceHandler.sendMessage(message);
				 bResult = true;
			}
			else{
				mMPClientApp.native_D_dahuaStop(oDevInfo.getServerName(), iChannel);
			}
		}
		return bResult;
	}

	private View mDevListView = null;
	/**
	 * Replaces the container's content with the decor view of a sub-activity started under the
	 * fixed id "DevList", then resets the previous tab's background and highlights this one. The
	 * PTZ and DO listeners below follow the same steps with their own ids and activities.
	 */
	private View.OnClickListener mbtnDeviceListListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mSelectedTab == 0)
				return;
			mActContainer.removeAllViews();
			ViewGroup.LayoutParams lpWrapContent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			Intent DevIntent = new Intent(PlayActivity.this, DeviceListActivity.class);
			DevIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window subActivityDev = getLocalActivityManager().startActivity(
					"DevList", DevIntent);
			mDevListView = subActivityDev.getDecorView();
			mDevListView.setLayoutParams(lpWrapContent);
			mActContainer.addView(mDevListView);

			switch (mSelectedTab) {
			case 1:
				mbtnPtzCtrl.setBackgroundResource(R.drawable.tab_btn_normal);
				break;
			case 2:
				mbtnDOCtrl.setBackgroundResource(R.drawable.tab_btn_normal);
				break;
			default:
				break;
			}
			mSelectedTab = 0;
			mbtnDeviceList.setBackgroundResource(R.drawable.tab_btn_pressed);
		}

	};

	private View mPtzCtrlView = null;
	private View.OnClickListener mbtnPtzCtrlListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mSelectedTab == 1)
				return;
			mActContainer.removeAllViews();
			ViewGroup.LayoutParams lpWrapContent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			Intent PtzIntent = new Intent(PlayActivity.this, PtzControlActivity.class);
			PtzIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window subActivityPtz = getLocalActivityManager().startActivity(
					"PtzCtrl", PtzIntent);
			mPtzCtrlView = subActivityPtz.getDecorView();
			mPtzCtrlView.setLayoutParams(lpWrapContent);
			mActContainer.addView(mPtzCtrlView);

			switch (mSelectedTab) {
			case 0:
				mbtnDeviceList.setBackgroundResource(R.drawable.tab_btn_normal);
				break;
			case 2:
				mbtnDOCtrl.setBackgroundResource(R.drawable.tab_btn_normal);
				break;
			default:
				break;
			}
			mSelectedTab = 1;
			mbtnPtzCtrl.setBackgroundResource(R.drawable.tab_btn_pressed);
		}

	};

	private View mDOCtrlView = null;
	private View.OnClickListener mbtnDOCtrlListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mSelectedTab == 2)
				return;
			mActContainer.removeAllViews();
			ViewGroup.LayoutParams lpWrapContent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			Intent DOIntent = new Intent(PlayActivity.this, DOControlActivity.class);
			DOIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window subActivityDO = getLocalActivityManager().startActivity(
					"DOCtrl", DOIntent);
			mDOCtrlView = subActivityDO.getDecorView();
			mDOCtrlView.setLayoutParams(lpWrapContent);
			mActContainer.addView(mDOCtrlView);

			switch (mSelectedTab) {
			case 0:
				mbtnDeviceList.setBackgroundResource(R.drawable.tab_btn_normal);
				break;
			case 1:
				mbtnPtzCtrl.setBackgroundResource(R.drawable.tab_btn_normal);
				break;
			default:
				break;
			}
			mSelectedTab = 2;
			mbtnDOCtrl.setBackgroundResource(R.drawable.tab_btn_pressed);
		}

	};

	/**
	 * Created in onCreate and fed every touch on the four windows by onTouch.
	 */
	private GestureDetector mgd = null;
	public class LearnGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent ev) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent ev) {
		}

		@Override
		public void onLongPress(MotionEvent ev) {
			// Only a playing selected window requests presets; the reply later opens the dialog
			// through managePresetInfo.
			if (mDisplayManager.isPlaying(getCurSelWnd())) {
				openPTZPresetCall();
			}
			return;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY)
		{
			return true;
		}

		@Override
		public boolean onDown(MotionEvent ev) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			
			boolean bResult = true;

			// Before switching channel in SHOW_MAX, every other window showing the same server and
			// camera is stopped.
			if (getCurSelWndShowState() == SHOW_MAX) {
				if (mDisplayManager.isPlaying(getCurSelWnd())) {
					checkChannelConflict();
				}
			}

			// A leftward swipe longer than FLING_MIN_DISTANCE moves to the next camera and a
			// rightward one to the previous. A shorter swipe returns false, and in SHOW_NORMAL a
			// swipe only passes through the conflict check.
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
				if (getCurSelWndShowState() != SHOW_NORMAL) {
				    
					isAnimEnd = false;
					mFlipper.setInAnimation(AnimationUtils.loadAnimation(mActivity,
							R.anim.push_left_in));
				
					mFlipper.setOutAnimation(AnimationUtils.loadAnimation(mActivity,
							R.anim.push_left_out));				
					// Shows the background child while the channel changes; onAnimationEnd returns
					// the flipper to child 0, which holds the window.
					mFlipper.showNext();
					Animation.AnimationListener listener = new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation arg0) 
						{
							if (!isAnimEnd) {
								if (getCurSelWndShowState() == SHOW_MAX) {
									if (mDisplayManager.isPlaying(getCurSelWnd())) {
										// true means the next camera; the final 1 makes
										// changePlayingChannel stop the current channel before
										// verifying the new one.
										changePlayingChannel(getCurSelWnd(), true, 1);
									} else {
										mDisplayManager.setbDrawBK(getCurSelWnd(), true);
									}
								} else if (getCurSelWndShowState() == SHOW_ALL_SCREEN) {
									
								}
							}
						}
						
						@Override
						public void onAnimationRepeat(Animation arg0) {
							 
						}
						
						@Override
						public void onAnimationEnd(Animation arg0) {
							if (!isAnimEnd) {
									if (getCurSelWndShowState() == SHOW_NORMAL) {
										mFlipper.setDisplayedChild(0);
									} else {
										mFlipper.setDisplayedChild(0);
									}
									mFlipper.clearAnimation();
									isAnimEnd = true;
							
							} else {
								if (getCurSelWndShowState() == SHOW_NORMAL) {
									mFlipper.setVisibility(View.GONE);
								}	
							}
						}
					};					
					
					// Only the in-animation gets the listener, so its start and end drive the
					// channel switch and reset.
					mFlipper.getInAnimation().setAnimationListener(listener);
					
				}
			} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE) {
				if (getCurSelWndShowState() != SHOW_NORMAL) {
			
					isAnimEnd = false;
					mFlipper.setInAnimation(AnimationUtils.loadAnimation(mActivity,
							R.anim.push_right_in));
					
					mFlipper.setOutAnimation(AnimationUtils.loadAnimation(mActivity,
							R.anim.push_right_out));	
					mFlipper.showNext();
					
					Animation.AnimationListener listener = new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation arg0) 
						{
							if (!isAnimEnd) {
								Log.e(logtag,"start change playing");
								if (getCurSelWndShowState() == SHOW_MAX) {
									if (mDisplayManager.isPlaying(getCurSelWnd())) {
										// false means the previous camera, wrapping from the first
										// to the last.
										changePlayingChannel(getCurSelWnd(), false, 1);
									} else {
										mDisplayManager.setbDrawBK(getCurSelWnd(), true);
									}
								} else if (getCurSelWndShowState() == SHOW_ALL_SCREEN) {
									
								}
							}
						}
						
						@Override
						public void onAnimationRepeat(Animation arg0) {
							 
						}
						
						@Override
						public void onAnimationEnd(Animation arg0) {
							if (!isAnimEnd) {
									if (getCurSelWndShowState() == SHOW_NORMAL) {
										mFlipper.setVisibility(View.GONE);
									} else {
										mFlipper.setDisplayedChild(0);
									}								

							}
							// Here the reset runs at every animation end, unlike the left fling,
							// which clears the animation only on the first end.
							mFlipper.clearAnimation();
							
							isAnimEnd = true;

						}
					};					
					
					mFlipper.getInAnimation().setAnimationListener(listener);
					
				}
			} else {
				bResult = false;
			}

			return bResult;
		}

		/**
		 * Switches between SHOW_NORMAL and SHOW_MAX only; SHOW_ALL_SCREEN is left alone. Every
		 * window then redraws its background.
		 */
		public boolean onDoubleTap(MotionEvent event) {

			View curView = mDisplayManager.getSurfaceView(getCurSelWnd());
			if (getCurSelWndShowState() == SHOW_NORMAL) {
				if (ChangeCurSelWndShowState(curView, SHOW_MAX,
						getCurSelWndOldShowState())) {
					setCurSelWndShowState(SHOW_MAX);
				}
			} else if (getCurSelWndShowState() == SHOW_MAX) {
				if (ChangeCurSelWndShowState(curView, SHOW_NORMAL,
						getCurSelWndShowState())) {
					setCurSelWndShowState(SHOW_NORMAL);
				}
			}  

			for (int i = 0; i < MAX_WND_NUM; i++) {
				mDisplayManager.setbDrawBK(i, true);
			}
			return true;
		}
	}

	/**
	 * Set true in onDestroy and false in onCreate; read by waitClose and the requestImage worker
	 * thread.
	 */
	private boolean mCancelThread = false;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		String serverName;
		
		// Each window's surface view also updates the devInfo field from its server name; a null
		// name leaves the previous devInfo in place. updateCurSelWnd gets 1 to 4 for views 0 to 3.
		if (v == mDisplayManager.getSurfaceView(0)) {
			serverName = mDisplayManager.getStrServerName(0);
			if (serverName!= null) {
				devInfo = mMPClientApp.getDevInfoFromMap(serverName);
			}

			updateCurSelWnd(1);

		} else if (v == mDisplayManager.getSurfaceView(1)) {
			serverName = mDisplayManager.getStrServerName(1);
			if (serverName != null) {
				devInfo = mMPClientApp.getDevInfoFromMap(serverName);
			}

			updateCurSelWnd(2);
		} else if (v == mDisplayManager.getSurfaceView(2)) {
			serverName = mDisplayManager.getStrServerName(2);
			if (serverName != null) {
				devInfo = mMPClientApp.getDevInfoFromMap(serverName);
			}

			updateCurSelWnd(3);
		} else if (v == mDisplayManager.getSurfaceView(3)) {
			serverName = mDisplayManager.getStrServerName(3);
			if (serverName != null) {
				devInfo = mMPClientApp.getDevInfoFromMap(serverName);
			}

			updateCurSelWnd(4);
		}
		// Every touch, whichever view it hits, goes to the gesture detector, and its result is
		// returned.
		return mgd.onTouchEvent(event);
	}

	/**
	 * Moves the window between layouts. SHOW_NORMAL is the four-window grid, SHOW_MAX is one
	 * window in the window area, and SHOW_ALL_SCREEN is one window in the main area (landscape).
	 * Returns false when the view is null, or when it already sits in the target parent.
	 */
	public boolean ChangeCurSelWndShowState(View PlayWnd, int iShowState,
			int iOldShowState) {
		boolean bResult;
		if (PlayWnd == null) {
			bResult = false;
		} else {

			LinearLayout playlinelayoutmgr = null;
			LinearLayout playlinelayoutmgrOld = null;

			// SHOW_NORMAL and SHOW_MAX share the window manager layout as target parent; only
			// SHOW_ALL_SCREEN uses the main layout.
			switch (iShowState) {
			case SHOW_NORMAL:
			{
			    playlinelayoutmgr = (LinearLayout) findViewById(R.id.playactivity_lineLayoutwndmgr);
			} 
			   break;
			case SHOW_MAX:
				playlinelayoutmgr = (LinearLayout) findViewById(R.id.playactivity_lineLayoutwndmgr);
				
				break;
			case SHOW_ALL_SCREEN:
				playlinelayoutmgr = (LinearLayout) findViewById(R.id.playactivity_lineLayoutmainmgr);
				break;
			}

			// An old parent exists only for SHOW_MAX and SHOW_ALL_SCREEN; from SHOW_NORMAL the
			// view leaves its column when the columns are emptied below.
			switch (iOldShowState) {
			case SHOW_MAX:
				playlinelayoutmgrOld = (LinearLayout) findViewById(R.id.playactivity_lineLayoutwndmgr);
				break;
			case SHOW_ALL_SCREEN:
				playlinelayoutmgrOld = (LinearLayout) findViewById(R.id.playactivity_lineLayoutmainmgr);
				break;
			}
			if (playlinelayoutmgrOld != null)
				playlinelayoutmgrOld.removeView(PlayWnd);
			// The flipper and both columns are emptied on every call, so no view is still in a
			// parent when it is added again.
			mFlipper.removeAllViews();	
			LinearLayout playlinelayout13 = (LinearLayout) findViewById(R.id.playactivity_lineLayoutwnd13);
			LinearLayout playlinelayout24 = (LinearLayout) findViewById(R.id.playactivity_lineLayoutwnd24);
			playlinelayout13.removeAllViews();
			playlinelayout24.removeAllViews();
			
			// In SHOW_NORMAL all four views go back into their two columns (1,3 and 2,4), and the
			// flipper gets two background images again.
			if(iShowState == SHOW_NORMAL) // 四窗口布局
			{
				mFlipper.setVisibility(View.GONE);
				View view1 = mDisplayManager.getSurfaceView(0);
				View view2 = mDisplayManager.getSurfaceView(1);
				View view3 = mDisplayManager.getSurfaceView(2);
				View view4 = mDisplayManager.getSurfaceView(3);
				// Only the selected window gets mLP back, as only that view was moved into the
				// flipper.
				switch (getCurSelWnd())
				{
					case 0:
						view1.setLayoutParams(mLP);
						mDisplayManager.setSurfaceView(0, (VideoSurfaceView)view1);
						break;
					case 1:
						view2.setLayoutParams(mLP);
						mDisplayManager.setSurfaceView(1, (VideoSurfaceView)view2);
						break;
					case 2:
						view3.setLayoutParams(mLP);
						mDisplayManager.setSurfaceView(2, (VideoSurfaceView)view3);
						break;
					case 3:
						view4.setLayoutParams(mLP);
						mDisplayManager.setSurfaceView(3, (VideoSurfaceView)view4);
						break;

				}
				playlinelayout13.addView(view1);
				playlinelayout13.addView(view3);
				playlinelayout24.addView(view2);
				playlinelayout24.addView(view4);
				
				ImageView image1 = new ImageView(mActivity);
				image1.setBackgroundResource(R.drawable.videobackground);
				ImageView image2 = new ImageView(mActivity);
				image2.setBackgroundResource(R.drawable.videobackground);
				mFlipper.addView(image1);
				mFlipper.addView(image2);
				
			}
			else{
				   // Returns false without the flipper refill below when the view is a direct
				   // child of the target parent.
				   if(PlayWnd.getParent()==playlinelayoutmgr)
				   {
				       return false;
				   }
				   mPlayWnd = PlayWnd;				   
				   // The original layout params are saved so that going back to SHOW_NORMAL can give
				   // them back to the selected window.
				   mLP = mPlayWnd.getLayoutParams();

				   mFlipper.setVisibility(View.VISIBLE);
				   ImageView image1 = new ImageView(mActivity);
				   image1.setBackgroundResource(R.drawable.videobackground);

				   
				   // The window becomes child 0 and the background child 1, the order that fling
				   // handling relies on.
				   mFlipper.addView(mPlayWnd);
				   mFlipper.addView(image1);
			}
		
			playlinelayoutmgr.invalidate();
			bResult = true;
		}

		return bResult;
	}

	/*======PTZ control===============
	 */
	private void controlPTZ(long lCommand, long lMode) {
		Log.e(logtag, "controlPTZ() ");
		int iWndIndex = getCurSelWnd();
		// Looks the device up by the window's device name; a name that isn't a key in the device
		// map sends nothing. mode is 1 to start, 0 to stop, or a preset number.
		DevInfo tDevInfo = mMPClientApp.getDevInfoFromMap(mDisplayManager
				.getStrDeviceName(iWndIndex));
		if (tDevInfo != null) {
			mMPClientApp.native_M_mpClientCenterControlPTZ(
					tDevInfo.getServerName(),
					mDisplayManager.getiCamIndex(iWndIndex), lCommand, lMode, 0);
		}
	}

	/**
	 * Written by onTouch, PlayVideo and the requestImage worker thread; siteInfo is written only
	 * by that worker.
	 */
	private DevInfo devInfo = null;
	private SiteInfo siteInfo = null; 
	/**
	 * Opened by PlayVideo while permission is being verified and dismissed through waitClose.
	 */
	private ProgressDialog mWaitingDialog = null;
	private AV_HANDLE realplay = null;
	
	/**
	 * control ptz
	 */
	private void doControlPTZ(Bundle bData) {

		// Only a playing window fed from the device itself takes PTZ commands; site windows are
		// ignored.
		if (!mDisplayManager.isPlaying(getCurSelWnd())
				|| mDisplayManager.isbInSite(getCurSelWnd())) {
			return;
		}

		int ptzCmd = bData.getInt("ptzCmd");
		int motionEvt = bData.getInt("motionEvt");

		// A press sends mode 1 and a release sends mode 0; other actions send nothing.
		switch (motionEvt) { 
		case MotionEvent.ACTION_DOWN:

			controlPTZ(ptzCmd, 1);
			break;
		case MotionEvent.ACTION_UP:
			controlPTZ(ptzCmd, 0);
			break;
		}
	}

	/**
	 * Play the video
	 */
	private boolean PlayVideo(Bundle bData) {

		boolean bResult = true;
		
		// true asks to stop the selected window (stop, log out if no other window uses the device,
		// reset index) and returns false if nothing plays there. false asks to start a new stream
		// in that window.
		boolean bPlay = bData.getBoolean("isPlaying");
		if (bPlay) {
			int iWndIndex = getCurSelWnd();
			if (iWndIndex >= 0 && mDisplayManager.isPlaying(iWndIndex)) {
				DevInfo tDevInfo = mDisplayManager.getDevInfo(iWndIndex);
				stopPlay(tDevInfo, iWndIndex, false);
				checkAndLogoutDev(iWndIndex);
				mDisplayManager.resetIndex(iWndIndex);
			} else {
				return false;
			}
		} else {

			mSelectedStream = bData.getInt("StreamType");
			mSelectedServerName = bData.getString("serverName");
			miSelectedChannelNo = bData.getInt("cameraId");
			
			devInfo = mMPClientApp.getDevInfoFromMap(mSelectedServerName);
			if (devInfo != null) {
				// cameraId is a position in the device's camera index array; the camera index
				// found there is what windows store.
				miSelectedChannelIndex = devInfo.getCameraIndex()[miSelectedChannelNo];
				
				//不等于当前窗口，并且当前窗口播放的是要求监控查看的video那么不播放
				for (int i = 0; i < MAX_WND_NUM; i++) {
					if (i == getCurSelWnd()) {
						continue;
					}
					if ( mDisplayManager.getStrServerName(i).equals(mSelectedServerName)
							&& mDisplayManager.getiCamIndex(i) == miSelectedChannelIndex) {
						return false;
					}
				}	
				mDisplayManager.emptyQueue(getCurSelWnd());
				
				if (devInfo.isM_OnlineStatus()) {
					
					int nPlayVideoNum = 0;
				    // The count includes the selected window if it is playing; with nMaxVideoNum 2
				    // and two windows playing, 2 > 2 fails and the limit alert is shown.
				    for(int i = 0;i < MAX_WND_NUM;i++)
				    {
				    	if(mDisplayManager.isPlaying(i))
				    	{
			    			nPlayVideoNum ++;
			    		}
				    }
				    
					if (mMPClientApp.mCenterInfo.userRight.nMaxVideoNum > nPlayVideoNum) {
						// Only a permission request is sent here; its reply arrives as
						// REQUEST_IMAGE_RATE and playback starts later in mPlayHandler.
						mMPClientApp.native_M_mpClientVerifyPermission(
								devInfo.getServerName(), miSelectedChannelIndex,
								mSelectedStream,
								mMPClientApp.mCenterInfo.userRight.nImageLevel);
						mWaitingDialog = ProgressDialog.show(this,null,
								getString(R.string.connect_waiting));
						mWaitingDialog.setCancelable(true);
						// Stored now so stopPlay and changePlayingChannel later use the same
						// stream type for this window.
						mDisplayManager.setStreamType(getCurSelWnd(),
								mSelectedStream);
					}
					else
					{
						new AlertDialog.Builder(PlayActivity.this).setMessage(
								getString(R.string.play_video_limit)).setPositiveButton(
								"ok", null).show();
						return false;
					}
					
				} else {
					new AlertDialog.Builder(this).setMessage(
							this.getString(R.string.play_dev_disconnect))
							.setPositiveButton("ok", null).show();
					return false;
				}
			} else {
				bResult = false;
			}
		}

		return bResult;
	}

	/**
	 * check the channel conflict
	 */
	public void checkChannelConflict() {
		// Stops every other window whose server name and camera index match the selected window's,
		// sending a stop status for each.
		int iSelectedWnd = getCurSelWnd();
		int iCamIndex = mDisplayManager.getiCamIndex(iSelectedWnd);
		String chCurServerName = mDisplayManager.getStrServerName(iSelectedWnd);

		for (int i = 0; i < MAX_WND_NUM; i++) {
			if (iSelectedWnd == i) {
				continue;
			}

			if (chCurServerName.equals(mDisplayManager.getStrServerName(i))) {
				if (iCamIndex == mDisplayManager.getiCamIndex(i)) {
					stopPlay(mDisplayManager.getDevInfo(i), i, false);
				}
			}
		}
	}

	/**
	 * change to play the appointed channel of video
	 */
	public void changePlayingChannel(int iWndIndex, boolean isFlingLeft, int iWndState) {
		DevInfo devInfo = mMPClientApp.getDevInfoFromMap(mDisplayManager
				.getStrServerName(iWndIndex));
		if (devInfo != null) {
			int iChannelCount = devInfo.getTotalCamNum();
			if (iChannelCount > 1) {
				mDisplayManager.setPlaying(iWndIndex, false);
				mDisplayManager.setbDrawBK(iWndIndex, true);

				int iCurChannelIndex = -1;
				// Keeps the last position whose camera index matches the window. With 4 cameras at
				// position 3, a left fling gives 0. With no match the index stays -1; a left fling
				// then gives 0 and a right fling 3.
				for (int i = 0; i < iChannelCount; i++) {
					if (devInfo.getCameraIndex()[i] == mDisplayManager
							.getiCamIndex(iWndIndex)) {
						iCurChannelIndex = i;
					}
				}

				if (isFlingLeft) {
					if (iCurChannelIndex < iChannelCount - 1) {
						iCurChannelIndex++;
					} else {
						iCurChannelIndex = 0;
					}
				} else {
					if (iCurChannelIndex > 0) {
						iCurChannelIndex--;
					} else {
						iCurChannelIndex = iChannelCount - 1;
					}
				}
						mDisplayManager.emptyQueue(iWndIndex);
				int nCameraIndex = devInfo.getCameraIndex()[iCurChannelIndex];

				// Site windows take this branch whatever the device type.
				if ((devInfo.getDevType().equals(
						getString(R.string.dev_type_pcdvr)))
						|| mDisplayManager.isbInSite(iWndIndex)) {
					
					if(iWndState == 1)
					{
						mMPClientApp.native_R_stopChannel(
								mDisplayManager.getStrDeviceName(iWndIndex),
								mDisplayManager.getStrServerName(iWndIndex),
								mDisplayManager.getiCamIndex(iWndIndex));
						mMPClientApp
								.native_M_mpClientCloseImage(
										devInfo.getServerName(),
										mDisplayManager
												.getiCamIndex(iWndIndex),
										mDisplayManager
												.getStreamType(iWndIndex),
										mMPClientApp.mCenterInfo.userRight.nImageLevel);
					}
					
					mMPClientApp
							.native_M_mpClientVerifyPermission(
									devInfo.getServerName(), nCameraIndex,
									mDisplayManager.getStreamType(iWndIndex),
									mMPClientApp.mCenterInfo.userRight.nImageLevel);
				} else if (devInfo.getDevType().equals(
						getString(R.string.dev_type_dhdev))) {
					
					if (DaHuaRealplay(devInfo, nCameraIndex, iWndIndex, mDisplayManager
							.getStreamType(iWndIndex))) {
						mDisplayManager.setiCamIndex(iWndIndex, nCameraIndex);
					}
					
				}
			}
		}
	}

	/**
	 * call the preset
	 */

	private void openPTZPresetCall() {
		// The preset list arrives later as PRESET_INFO and is handled by managePresetInfo.
		int iWndIndex = getCurSelWnd();

		if (iWndIndex >= 0 && mDisplayManager.isPlaying(iWndIndex)) {
			mMPClientApp.native_M_mpClientGetPtzPreset(mDisplayManager
					.getStrServerName(iWndIndex), mDisplayManager
					.getiCamIndex(iWndIndex));
		}
	}

	private List<String> getPTZPresetListData() {
		// The adapter and managePresetInfo share this list, so its updates reach the dialog after
		// notifyDataSetChanged.
		mListPTZPresetInfo = new ArrayList<String>();
		return mListPTZPresetInfo;
	}

	public void createDialogPTZPresetInfo() {

		mViewPTZPresetInfo = getLayoutInflater().inflate(
				R.layout.playactivityptzpreset, null);

		mDlgPTZPresetInfo = new Dialog(this);
		mDlgPTZPresetInfo.setContentView(mViewPTZPresetInfo);
		mDlgPTZPresetInfo.setTitle(getString(R.string.playptzpreset_title));

		mListViewAdapterPTZPresetInfo = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice,
				getPTZPresetListData());

		mListViewPTZPresetInfo = (ListView) mViewPTZPresetInfo
				.findViewById(R.id.ptz_preset_list);
		mbtnPTZPresetInfo_ok = (Button) mViewPTZPresetInfo
				.findViewById(R.id.ptz_presetsel_ok);
		mbtnPTZPresetInfo_no = (Button) mViewPTZPresetInfo
				.findViewById(R.id.ptz_presetsel_no);
		mListViewPTZPresetInfo.setAdapter(mListViewAdapterPTZPresetInfo);

		mListViewPTZPresetInfo.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Row 0 is checked at creation; the selected name below is reset separately.
		mListViewPTZPresetInfo.setItemChecked(0, true);

		// OK sends a command only for a name found in mMapTempPresetInfo.
		mSelectedPresetInfoName = ""; // default - None
	}

	public void showDialogPTZPresetInfo() {
		// Listeners are set again each time the dialog opens; a row click stores that row's preset
		// name for OK.
		mListViewPTZPresetInfo
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mSelectedPresetInfoName = mListPTZPresetInfo
								.get(position);

					}
				});
		mbtnPTZPresetInfo_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				tagPresetItem presetitem = mMapTempPresetInfo.get(mSelectedPresetInfoName);
				if (presetitem != null) {

					// PTZ_CallPreset is sent with the preset number passed in the mode argument.
					controlPTZ(PTZ_CallPreset, presetitem.nPresetNO);
					Log.d(logtag, "preset name is :  " + presetitem.szPreName
							+ "  preset no is  " + presetitem.nPresetNO);
				}

				mDlgPTZPresetInfo.dismiss();
			}
		});

		mbtnPTZPresetInfo_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDlgPTZPresetInfo.dismiss();
			}
		});
		mDlgPTZPresetInfo.show();
	}

	private void managePresetInfo(Bundle bData) {
		tCenterPresetInfo presetInfo = (tCenterPresetInfo) bData
				.getSerializable("PresetInfo");
		// Replies for a server other than the selected window's are dropped after closing the
		// waiting dialog.
		if (presetInfo == null
				|| !presetInfo.strServerName.equals(mDisplayManager
						.getStrServerName(getCurSelWnd()))) {
			waitClose();
			return;
		}
		tagPresetItem presetitem = null;
		mMapTempPresetInfo.clear();
		mListPTZPresetInfo.clear();

		mListViewAdapterPTZPresetInfo.notifyDataSetChanged();
		int itotalPresetNum = presetInfo.nPresetNum;

		// Fills the map and list from parallel arrays; with nPresetNum 2, names A and B and
		// numbers 1 and 5, A maps to 1, B to 5, and the list reads A, B.
		for (int i = 0; i < itotalPresetNum; i++) {
			presetitem = new tagPresetItem();
			presetitem.szPreName = presetInfo.strPresetName[i];
			presetitem.nPresetNO = presetInfo.nPresetNO[i];

			mMapTempPresetInfo.put(presetitem.szPreName, presetitem);

			if (presetitem != null) {
				mListPTZPresetInfo.add(presetitem.szPreName);
			}
		}

		mListViewAdapterPTZPresetInfo.notifyDataSetChanged();
		mListViewPTZPresetInfo.invalidate();
		
		waitClose();
		
		showDialogPTZPresetInfo();

	}
	
	/**
	 * Reply to a permission request: rate 1 is a grant, handled on a worker thread, and rate 0 a
	 * refusal shown as an alert. Other rates do nothing, so the waiting dialog stays open.
	 */
	private void requestImage(Bundle bData) {
		String strServerName = bData.getString("ImgReqServerName");

		final int iCamIndex = bData.getInt("ImgReqCamIndex");
		int iImageRate = bData.getInt("ImgReqImageRate");
		
		if(iImageRate == 1)
		{
			// A camera with a non-empty site name whose site is online goes the site route;
			// anything else goes the device route. Each route connects if needed, retries once
			// after 200 ms, and posts PTZ_CTRL, DEVLIST_CTRL or CENTER_INFO_CHANGED to
			// mPlayHandler with the same bundle.
			new Thread(new Runnable() {
				public void run() {
					if(!mCancelThread)
					{
						String strSiteName;
						boolean bRes;
						devInfo =  mMPClientApp.getDevInfoFromMap(strServerName);
						if(devInfo != null)
						{
							// The camera index doubles as index into the device's site name array.
							strSiteName = devInfo.getSiteName()[iCamIndex];
							siteInfo = mMPClientApp.getSiteInfoFromMap(strSiteName);
							if (siteInfo != null
									&& strSiteName.length() > 0
									&& siteInfo.isbSiteOnline()) {// the site on
								if (siteInfo.isR_SiteOnline()) {// 已经连接上工作站
									Log.e(logtag, "工作站已经连接");
									Message msg = new Message();
									msg.what = PTZ_CTRL;
									msg.setData(bData);
									mPlayHandler
											.sendMessage(msg);
								} else {// 需要连接工作站
									bRes = mMPClientApp .connectSite(siteInfo);
									if (!bRes) {
										try {
											Thread.sleep(200);
										} catch (InterruptedException e) {

											e.printStackTrace();
										}
										bRes = mMPClientApp.connectSite(siteInfo);
									}
									if (!bRes) {
										Log.e(logtag, "工作站连接失败");
										Message msg = new Message();
										msg.what = CENTER_INFO_CHANGED;
										msg.setData(bData);
										mPlayHandler
												.sendMessage(msg);
									} else {
										Log.e(logtag, "工作站连接成功");
										Message msg = new Message();
										msg.what = PTZ_CTRL;
										msg.setData(bData);
										mPlayHandler .sendMessage(msg);
									}
								}
							} else {// single device
								// The device is connected only when its R status is offline; an
								// online device goes straight to DEVLIST_CTRL.
								if (!devInfo.isR_OnlineStatus()) {
									bRes = mMPClientApp .connectDev(devInfo);
									if (!bRes) {
										try {
											Thread.sleep(200);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										bRes = mMPClientApp .connectDev(devInfo);
									}

									if (!bRes) {
										Message msg = new Message();
										msg.what = CENTER_INFO_CHANGED;
										msg.setData(bData);
										mPlayHandler
												.sendMessage(msg);

									} else {
										Message msg = new Message();
										msg.what = DEVLIST_CTRL;
										msg.setData(bData);
										mPlayHandler
												.sendMessage(msg);
									}
								} else {
									Message msg = new Message();
									msg.what = DEVLIST_CTRL;
									msg.setData(bData);
									mPlayHandler
											.sendMessage(msg);
								}
							}
						}
					}
					
				}
			}).start();

		}
		else if(iImageRate == 0) {
			
			waitClose();
			new AlertDialog.Builder(this).setMessage(getString(R.string.play_no_right_request_image)).setPositiveButton(
			"ok", null).show(); 
		}
	}
	
	
	
	private void manageServerStatusChanged(Bundle bData) {
		String strServerName = bData.getString("StatusChangeServerName");
		int iStatus = bData.getInt("StatusChangeServerStatus");

		// An unchanged status ends here. Any value other than 1 sets the device offline, but only
		// 0 stops its windows, so a status of 2 marks the device offline and leaves its windows
		// playing.
		DevInfo devInfo = mMPClientApp.getDevInfoFromMap(strServerName);
		if (devInfo == null) {
			return;
		}

		if (iStatus == 1 && devInfo.isM_OnlineStatus() == true) {
			return;
		}
		if (iStatus == 0 && devInfo.isM_OnlineStatus() == false) {
			return;
		}

		// The entry is written back to the map and mbCenterChanged is set so other screens see the
		// change.
		devInfo.setM_OnlineStatus((iStatus == 1));
		mMPClientApp.mMapDevInfoMgr.put(strServerName, devInfo);
		MPClientApplication.mbCenterChanged = true;

		if (iStatus == 0) {
			for (int i = 0; i < MAX_WND_NUM; i++) {
				if (mDisplayManager.isPlaying(i)) {
					DevInfo tDevInfo = mDisplayManager.getDevInfo(i);
					if (tDevInfo.getServerName().equals(strServerName)) {
						showMsg("Server disconnected！");
						stopPlay(tDevInfo, i, false);
						// Stop comes first with bConChange false, then the device is logged out if
						// no other window still uses it.
						checkAndLogoutDev(i);
					}
				}
			}
		}
	}

	private void manageSiteStatusChanged(Bundle bData) {
		String strSiteName = bData.getString("StatusChangeSiteName");
		int iStatus = bData.getInt("StatusChangeSiteStatus");

		SiteInfo siteInfo = mMPClientApp.getSiteInfoFromMap(strSiteName);
		if (siteInfo == null) {
			return;
		}
		// Unlike server status, the site status is written every time, even if unchanged.
		siteInfo.setbSiteOnline((iStatus == 1));
		mMPClientApp.mMapSiteInfoMgr.put(strSiteName, siteInfo);
		MPClientApplication.mbCenterChanged = true;

		// When a site goes offline, each site window showing it is stopped and permission is asked
		// again. With the site now offline, requestImage takes the device route on the reply.
		if (iStatus == 0) {
			DevInfo tDevInfo;
			for (int i = 0; i < MAX_WND_NUM; i++) {
				if (mDisplayManager.isPlaying(i)) {
					if (mDisplayManager.isbInSite(i)) {
						if (mDisplayManager.getStrDeviceName(i).equals(
								strSiteName)) {

							tDevInfo = mMPClientApp
									.getDevInfoFromMap(mDisplayManager
											.getStrServerName(i));

							stopPlay(tDevInfo, i, true);
							mMPClientApp.native_M_mpClientVerifyPermission(
									tDevInfo.getServerName(),
									mDisplayManager.getiCamIndex(i),
									mDisplayManager.getStreamType(i),
									mMPClientApp.mCenterInfo.userRight.nImageLevel);
						}
					}
				}
			}
		} else if (iStatus == 1) {
			// When a site comes online, device windows whose camera belongs to it, and site
			// windows whose camera has no site name, are stopped and verified again so the reply
			// can pick the route anew.
			for (int i = 0; i < MAX_WND_NUM; i++) {
				if (mDisplayManager.isPlaying(i)) {
					DevInfo tDevInfo = mMPClientApp
							.getDevInfoFromMap(mDisplayManager
									.getStrServerName(i));
					if (tDevInfo != null) {
						int iChannel = mDisplayManager.getiCamIndex(i);
						if (mDisplayManager.isbInSite(i)) {
							if (tDevInfo.getSiteName()[iChannel].length() == 0) {

								if (mDisplayManager.getStrDeviceName(i).equals(
										strSiteName)) {
									stopPlay(tDevInfo, i, true);
									mMPClientApp
											.native_M_mpClientVerifyPermission(
													tDevInfo.getServerName(),
													mDisplayManager
															.getiCamIndex(i),
													mDisplayManager
															.getStreamType(i),
													mMPClientApp.mCenterInfo.userRight.nImageLevel);

								}
							}

						} else {
							if (tDevInfo.getSiteName()[iChannel].length() > 0
									&& tDevInfo.getSiteName()[iChannel]
											.equals(strSiteName)) {
								stopPlay(tDevInfo, i, true);
								mMPClientApp.native_M_mpClientVerifyPermission(
										tDevInfo.getServerName(), iChannel,
										mDisplayManager.getStreamType(i),
										mMPClientApp.mCenterInfo.userRight.nImageLevel);

							}
						}

					}
				}
			}
		}
	}

	private void centerRequestCloseImage(Bundle bData) {
		String strServerName = bData.getString("CloseImgServerName");
		int iCamIndex = bData.getInt("CloseImgCamIndex");
		Log.e(logtag, "centerRequestCloseImage()");

		// Every window with that server and camera is passed to stopPlay, which acts only on
		// playing windows.
		for (int i = 0; i < MAX_WND_NUM; i++) {
			if (mDisplayManager.getStrServerName(i).equals(strServerName)
					&& mDisplayManager.getiCamIndex(i) == iCamIndex) {
				showMsg(getString(R.string.center_close_image));

				stopPlay(mDisplayManager.getDevInfo(i), i, false);
			}
		}
	}

	private void manageCenterChanged(Bundle bData) {
		tCenterServerInfo centerInfo = (tCenterServerInfo) bData
				.getSerializable("CenterInfo");

		// count reaches nServerNum only when no server name in the list (trimmed) matches the
		// window's. With 3 servers and no match, count is 3 and the window stops; with nServerNum
		// 0, every playing window stops.
		for (int j = 0; j < MAX_WND_NUM; j++) {
			if (mDisplayManager.isPlaying(j)) {
				String strServerName = mDisplayManager.getStrServerName(j);
				int count = 0;
				for (int i = 0; i < centerInfo.nServerNum; i++) {
					if (!strServerName
							.equals(centerInfo.serverDetailInfo[i].strServerName
									.trim())) {
						count++;
					}
				}
				if (count >= centerInfo.nServerNum) {
					stopPlay(mDisplayManager.getDevInfo(j), j, false);
				}
			}
		}
	}

	public void waitClose() {
		// Callable from any thread; the dismissal runs on the UI thread and is skipped once
		// onDestroy has set mCancelThread.
		runOnUiThread(new Runnable() {
			public void run() {

				if(!mCancelThread)
				{
					if(mWaitingDialog!=null)
					{
						if(mWaitingDialog.isShowing())
						{
							mWaitingDialog.dismiss();
						}
					}
						
				}

			}
		});
	}
	
	
	/**
	 * Every message carries its bundle in msg.obj, except REQUEST_CLOSE_IMAGE, which uses
	 * msg.getData(). Exceptions from the handlers are swallowed so one bad message doesn't end
	 * dispatch.
	 */
	public class PlayHandler extends Handler {

		public PlayHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d(logtag, "handleMessage() enter; message: " + msg.what);
			try {
				switch (msg.what) {
				case CENTER_INFO_CHANGED: {
					Bundle centerInfo = (Bundle) msg.obj;
					manageCenterChanged(centerInfo);
					Message message = new Message();
					message.what = CENTER_INFO_CHANGED;
					// After stopping windows of removed servers, the change is passed on so the
					// device list refreshes.
					DeviceListActivity.mUpdateDeviceHandler
							.sendMessage(message);
				}
					break;

				case SERVER_STATUS_CHANGED: {
					Bundle bServerStatusData = (Bundle) msg.obj;
					manageServerStatusChanged(bServerStatusData);
				}
					break;

				case SITE_STATUS_CHANGED: {
					Bundle bSiteStatusData = (Bundle) msg.obj;
					manageSiteStatusChanged(bSiteStatusData);
				}
					break;


				case PRESET_INFO: {
					Bundle bPresetInfo = (Bundle) msg.obj;
					managePresetInfo(bPresetInfo);
				}
					break;
					
				case REQUEST_IMAGE_RATE: {
					Bundle bRequestImageData = (Bundle) msg.obj;
					requestImage(bRequestImageData);
				}
					break;

				case REQUEST_CLOSE_IMAGE: {
					Bundle bCloseImageData = msg.getData();
					centerRequestCloseImage(bCloseImageData);
				}
					break;

				default:
					break;
				}
			} catch (Exception e) {
			}

			super.handleMessage(msg);
		}
	}


	/**
	 * PTZ_CTRL drives doControlPTZ and DEVLIST_CTRL drives PlayVideo, both with the bundle in
	 * msg.obj. PlayVideo's result is ignored, and exceptions are swallowed.
	 */
	public class CtrlHandler extends Handler {

		public CtrlHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			try {
				switch (msg.what) {

				case PTZ_CTRL: {
					Bundle bPtzCmd = (Bundle) msg.obj;
					doControlPTZ(bPtzCmd);
				}
					break;

			
				case DEVLIST_CTRL: {
					Bundle bPlayData = (Bundle) msg.obj;
					PlayVideo(bPlayData);
				}
					break;
				}

			} catch (Exception e) {
			}

			super.handleMessage(msg);
		}

	}
}
