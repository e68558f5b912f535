/*
 * Plays recorded video from remote devices in a grid of four windows and can save it to files.
 * Devices whose type equals R.string.dev_type_pcdvr go through a file search (native_B_ calls), a
 * file list dialog and file playback; devices of type R.string.dev_type_dhdev play a time range
 * through AVNetSDK.AV_PlayBackByTime, with each frame passed through onData into the native_D_
 * player and, while saving, into a save file that rolls over every ONE_FILE_TOTAL_TIME seconds.
 * The start button opens the control dialog, whose OK runs a connect thread that posts to
 * mPlayHandler, which checks the times and branches by device type. Per-window state lives in
 * mDisplayManager. isSaving, skippedTime, playedTime and mSaveFileName are single fields for all
 * windows, and two daemon timers drive progress refresh and save rollover until onDestroy cancels
 * them.
 */
package com.rennodor.activities;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.rennodor.tools.DaHuaUserParam;
import com.rennodor.tools.DevInfo;
import com.rennodor.tools.SYSTEMTIME;
import com.rennodor.tools.tFileInfo;
import com.rennodor.mgr.VideoSurfaceViewMgr;
import com.rennodor.view.VideoSurfaceView;
import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_MediaInfo;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.IAV_DataListener;
import com.mm.android.avnetsdk.param.IAV_DownFileListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.RecordInfo;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

// 远程回放界面

public class RemotePlayActivity extends ActivityBase implements android.view.View.OnTouchListener {
    // 定义日志TAG
    private final static String logtag = "Playback-Activity";

    /**
     * Window count used by every per-window loop. It must match the four surface views registered
     * in onCreate and the four entries of isStopInputData.
     */
    public static final int MAX_WND_NUM = 4;

    // 播放回调处理对象
    public static RemotePlayHandler mRemotePlayCallbackHandler = null;

    // 自定义事件监听变量
    private GestureDetector mgd = null;

    // 控制开始回放按钮变量
    private Button mbtnStartPlay = null;

    // 控制停止回放按钮变量
    private Button mbtnStopPlay = null;

    // 控制开始存储按钮变量
    private Button mbtnStartSave = null;

    // 控制停止存储按钮变量
    private Button mbtnStopSave = null;

    // 远程回放对话框控制变量
    private Dialog mDlgRemotePlayControl = null;
    // 远程回放对话框视图
    private View mViewRemotePlayControl = null;

    // 远程回放对话框中设备列表变量
    private Spinner mSpinerDevice = null;
    // 设备名称列表数据
    private ArrayList<String> mSpinListDevice = null;
    // 设备名称列表适配器
    private ArrayAdapter<String> mSpinerAdapterDevice = null;

    // 远程回放对话框中摄像头列表变量
    private Spinner mSpinerCamera = null;
    // 摄像头名称列表数据
    private ArrayList<String> mSpinListCamera = null;
    // 摄像头名称列表适配器
    private ArrayAdapter<String> mSpinerAdapterCamera = null;

    // 远程回放对话框中日期变量
    private DatePicker mDate_picker = null;

    // 编辑框
    private EditText mBegintime_h = null;
    /**
     * The six edit fields hold hour, minute and second of the begin and end times as text.
     * mPlayHandler and checkRemoteFileInfo read them with Integer.parseInt, and
     * createDialogPlayControl resets each to "0".
     */
    private EditText mBegintime_m = null;
    private EditText mBegintime_s = null;
    private EditText mEndtime_h = null;
    private EditText mEndtime_m = null;
    private EditText mEndtime_s = null;

    //回放码流类型
    private CheckBox mCheckSubStream = null;
    /**
     * 1 selects the sub stream and 0 the main stream. dhPlayback sends mSelectedStream + 1 as
     * nSubType, so that is 2 or 1. The file dialog's OK sends mSelectedStream == 1 as the last
     * argument of native_B_questPlayFile. The checkbox listener keeps this value in step with the
     * box.
     */
    private int mSelectedStream;


    // 远程回放对话框确定按钮
    private Button mbtnRemotePlayControl_ok = null;
    // 远程回放对话框取消按钮
    private Button mbtnRemotePlayControl_no = null;

    // 远程回放选择信息
    private String mSelServerName = null;
    /**
     * -1 means no camera is chosen, and checkRemoteFileInfo refuses to search while it is
     * negative. updateSpinerCameraInfo sets it to 0 when the chosen device has cameras, and the
     * camera spinner sets it to the tapped position.
     */
    private int miSelChannelNo = -1;
    /**
     * Index of the chosen entry in the file list. At -1 the file dialog's OK only dismisses and
     * starts nothing.
     */
    private int miSelFileLocalIndex = -1;

    // 文件列表对话框控制变量
    private Dialog mDlgRemoteFileInfo = null;
    // 文件列表对话框视图
    private View mViewFileInfo = null;
    // 文件列表选择变量
    private ListView mListViewFileInfo = null;
    // 文件列表数据
    private List<String> mListFileInfo = null;
    // 文件列表适配器
    private ArrayAdapter<String> mListViewAdapterFileInfo = null;

    // 确定按钮
    private Button mbtnFileInfo_ok = null;
    // 取消按钮
    private Button mbtnFileInfo_no = null;

    // 滑动条
    private SeekBar playbackSeekbar = null;

    // 控制开始回放按钮触发事件
    private View.OnClickListener mbtnStartPlayListener = new View.OnClickListener() {
        // Acts only when the selected window is idle, so a playing window must be stopped first.
        // The control dialog opens only if the center's user rights have nReSearch == 1; any other
        // value shows a refusal alert.
        public void onClick(View v) {
            if (!mDisplayManager.isPlaying(getCurSelWnd())) {
                // 检查用户是否有回放权限
                if (mMPClientApp.mCenterInfo.userRight.nReSearch == 1) {
                    showDialogPlayControl();
                } else {
                    new AlertDialog.Builder(RemotePlayActivity.this).setMessage(getString(R.string.remoteplay_no_right_playback)).setPositiveButton("ok", null).show();
                }
            }
        }
    };

    // 控制停止回放按钮触发事件
    private View.OnClickListener mbtnStopPlayListener = new View.OnClickListener() {
        public void onClick(View v) {
            // stopOnePlaying tears the stream down first. checkAndLogoutDev then logs the device
            // out only if no other window still shows the same server.
            int iWndIndex = getCurSelWnd();
            stopOnePlaying(iWndIndex);
            checkAndLogoutDev(iWndIndex);
        }
    };

    // 开始存储
    private View.OnClickListener mbtnStartSaveListener = new View.OnClickListener() {
        public void onClick(View v) {
            int iWndIndex = getCurSelWnd();
            // Saving starts only on a window that is playing and not already saving. Idle windows
            // and windows already saving ignore the button.
            if (mDisplayManager.isPlaying(iWndIndex) && !mDisplayManager.isSaving(iWndIndex)) {
                DevInfo devInfo = mDisplayManager.getDevInfo(iWndIndex);
                if (devInfo != null) {
                    if (devInfo.getDevType().equals(getString(R.string.dev_type_pcdvr))) {
                        // For pcdvr devices the native side is asked to save, keyed by server
                        // name, camera index and the file index stored for the window.
                        mMPClientApp.native_B_questStartSave(mDisplayManager.getStrServerName(iWndIndex), mDisplayManager.getiCamIndex(iWndIndex),
                                mDisplayManager.getMiFileLocalIndex(iWndIndex));
                        mDisplayManager.setSaving(iWndIndex, true);
                    } else if (devInfo.getDevType().equals(getString(R.string.dev_type_dhdev))) {
                        // The dhdev save calls carry no window or stream argument, so one dhdev
                        // save exists at a time. isSaving tracks it for all windows, and a second
                        // window gets a toast instead.
                        if (!isSaving) {
                            // The start position is the native played time plus skippedTime, the
                            // offset of the last seek. For example, skippedTime 600 and played
                            // time 45 give 645 s; judgeCurTimePeriod turns that into 10:10:45 for
                            // a range beginning at 10:00:00.
                            playedTime = mMPClientApp.native_D_dahuaGetPlayedTime(mDisplayManager.getStrServerName(iWndIndex), mDisplayManager.getiCamIndex(iWndIndex));
                            playedTime += skippedTime;
                            // No file is opened here. setInitSave tells onData to open the file
                            // with mSaveFileName on the next frame, and isSaving becomes true only
                            // if that open succeeds.
                            mDisplayManager.setInitSave(iWndIndex, true);
                            createSaveFileName(iWndIndex, playedTime);
                            mDisplayManager.setSaving(iWndIndex, true);
                        } else {
                            Toast.makeText(RemotePlayActivity.this, getString(R.string.remoteplay_close_another_save), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    };

    // 停止存储
    private View.OnClickListener mbtnStopSaveListener = new View.OnClickListener() {
        public void onClick(View v) {
            int iWndIndex = getCurSelWnd();
            // Acts only on a window that is both playing and saving.
            if (mDisplayManager.isPlaying(iWndIndex) && mDisplayManager.isSaving(iWndIndex)) {
                DevInfo devInfo = mDisplayManager.getDevInfo(iWndIndex);
                // The window's saving flag is cleared before the native stop, so onData stops
                // writing this window's frames first.
                mDisplayManager.setSaving(iWndIndex, false);
                if (devInfo.getDevType().equals(getString(R.string.dev_type_pcdvr))) {
                    mMPClientApp.native_B_questStopSave(mDisplayManager.getStrServerName(iWndIndex), mDisplayManager.getiCamIndex(iWndIndex),
                            mDisplayManager.getMiFileLocalIndex(iWndIndex));
                } else if (devInfo.getDevType().equals(getString(R.string.dev_type_dhdev))) {
                    // Closing the dhdev save also clears the shared isSaving, which lets any
                    // window start a new save.
                    mMPClientApp.native_D_dahuaStopSave();
                    isSaving = false;
                }
            }
        }
    };


    /**
     * Handle of the most recent dhdev playback call. The per-window handles are kept in
     * mDisplayManager through setDhPlayback. stopOnePlaying, dhPlayback and playBackFinish reuse
     * this field as scratch.
     */
    private AV_HANDLE playback = null;
    /**
     * Eight header bytes filled in onCreate. onData hands all 8 to native_D_dahuaStartSave when it
     * opens a save file, and the first 6 to native_D_dahuaInputData with code 106 before a
     * stream's first frame.
     */
    private byte[] headerBuffer = null;
    /**
     * Position in seconds, seek offset included, at which the current save file began; -1 until
     * the first save. onData compares fresh positions against it to decide when to roll the file
     * over.
     */
    private long playedTime = -1;
    /**
     * Length in seconds of the last dhdev time range, set in mPlayHandler. progressHandler divides
     * by it to get the seek bar percentage.
     */
    private long playbackTotalTime = -1;
    /**
     * Seconds from range start to the last seek target, set by the seek bar. It is added to the
     * native played time for progress and for file names, and stopOnePlaying resets it to 0.
     */
    private long skippedTime = 0;
    /**
     * Set by the seek worker thread after the player resets. onData clears it once the next frame
     * has been fed.
     */
    private boolean isDragSeekBar = false;
    /**
     * Static, so the last chosen file index survives a new activity instance. showDialogFileInfo
     * starts from it.
     */
    private static int lastPosition = 0;

    /**
     * Mode value passed to native_D_dahuaStart for time-range playback.
     */
    private static final int PLAY_DHPLAYBACK = 5;
    // One flag per window, so stopping or seeking one playback does not mute the others.
    private boolean[] isStopInputData = { true, true, true, true };
    /**
     * True while a dhdev save file is open. The timer task reads it to decide whether to post a
     * rollover check.
     */
    private boolean isSaving = false;

    /**
     * Set by handler on each timer tick while saving. onData consumes it on the next frame it
     * writes, and either rolls the file or just clears it.
     */
    private boolean isChangeSaveFile = false;
    /**
     * Built by createSaveFileName. onData reads it when it opens a save file.
     */
    private String mSaveFileName = "";
    /**
     * Set in onDestroy. Timer tasks and worker threads check it on entry and return at once.
     */
    private boolean mCancelThread = false;
    /**
     * A save file is rolled only after the position has moved at least 300 s from playedTime. With
     * TIMER_PERIOD at 10 s, the roll comes on the first frame after the first check past that
     * mark.
     */
    private static final int ONE_FILE_TOTAL_TIME = 300; // 秒

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(logtag, "==========================onCreate! ==========================");
        super.onCreate(savedInstanceState);
        mMPClientApp.setCurPage(MPClientApplication.PAGE_REMOTE);
        // The keyguard is disabled and a partial wake lock acquired for the activity's life.
        // onDestroy releases the wake lock and re-enables the keyguard, so the two must stay
        // paired.
        mMPClientApp.mLock = mMPClientApp.mKeyGuardManager.newKeyguardLock("RemotePlayActivity");
        mMPClientApp.mLock.disableKeyguard();
        mMPClientApp.mWakeLock = mMPClientApp.mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, PlayActivity.class.getName());
        mMPClientApp.mWakeLock.acquire();
        // Keeps the screen on while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must run before setContentView; Android rejects it once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.remoteplayactivity);

        // 初始化播放控制，加入播放窗口
        mDisplayManager.setSurfaceView(0, (VideoSurfaceView) findViewById(R.id.remoteplayactivity_playwnd1));
        mDisplayManager.setSurfaceView(1, (VideoSurfaceView) findViewById(R.id.remoteplayactivity_playwnd2));
        mDisplayManager.setSurfaceView(2, (VideoSurfaceView) findViewById(R.id.remoteplayactivity_playwnd3));
        mDisplayManager.setSurfaceView(3, (VideoSurfaceView) findViewById(R.id.remoteplayactivity_playwnd4));

        // Touches on each of the four windows go to onTouch, which selects that window and then
        // hands the event to the gesture detector.
        mDisplayManager.getSurfaceView(0).setOnTouchListener(this);
        mDisplayManager.getSurfaceView(1).setOnTouchListener(this);
        mDisplayManager.getSurfaceView(2).setOnTouchListener(this);
        mDisplayManager.getSurfaceView(3).setOnTouchListener(this);

        // Display type and window count are set before StartDrawVideoThread, so the draw thread
        // starts with the file-stream setup for four windows.
        mDisplayManager.setmDisplayType(VideoSurfaceViewMgr.DISPLAY_TYPE_FILESTREAM); // 初始化播放窗口属性
        mDisplayManager.setMiMaxDisplayNum(MAX_WND_NUM); // 播放窗口个数
        mDisplayManager.StartDrawVideoThread();

        // 初始化开始回放按钮
        mbtnStartPlay = (Button) findViewById(R.id.remoteplayactivity_startplaybtn);
        // 初始化停止回放按钮
        mbtnStopPlay = (Button) findViewById(R.id.remoteplayactivity_stopplaybtn);

        mbtnStartPlay.setOnClickListener(mbtnStartPlayListener);
        mbtnStopPlay.setOnClickListener(mbtnStopPlayListener);

        // 初始化开始存储按钮
        mbtnStartSave = (Button) findViewById(R.id.remoteplayactivity_startsavebtn);
        // 初始化停止存储按钮
        mbtnStopSave = (Button) findViewById(R.id.remoteplayactivity_stopsavebtn);

        mbtnStartSave.setOnClickListener(mbtnStartSaveListener);
        mbtnStopSave.setOnClickListener(mbtnStopSaveListener);

        // 初始自定义事件监听对象
        mgd = new GestureDetector(this, new LearnGestureListener());

        // 初始化播放回调处理响应类
        Looper looper = Looper.getMainLooper();
        // Handler on the main looper, held in a public static field so it can be reached without
        // an activity reference. It handles REQUEST_CLOSE_IMAGE and SERVER_STATUS_CHANGED.
        mRemotePlayCallbackHandler = new RemotePlayHandler(looper);
        mRemotePlayCallbackHandler.removeMessages(0);

        // The dialogs and the seek bar must exist before the timers start. progressHandler uses
        // playbackSeekbar, and checkRemoteFileInfo uses the list created by createDialogFileInfo.
        createDialogPlayControl();
        createDialogFileInfo();
        createSeekBar();

        // Fixed header bytes used by onData, 6 of them as the decoder header and 8 as the save
        // file header.
        headerBuffer = new byte[8];
        headerBuffer[0] = 0x44;
        headerBuffer[1] = 0x41;
        headerBuffer[2] = 0x48;
        headerBuffer[3] = 0x55;
        headerBuffer[4] = 0x41;
        headerBuffer[5] = 0x00;
        headerBuffer[6] = 0x00;
        headerBuffer[7] = 0x00;

        // 启动进度刷新和存储文件切换定时器
        if (progressTimer != null) {
            // The first refresh comes after 1 s, then one each second. progressTask posts only
            // while the selected window is in SHOW_MAX.
            progressTimer.schedule(progressTask, 1000, 1000);
        }

        if (timer != null) {
            // Rollover check every TIMER_PERIOD (10 s), after a first delay of the same length.
            timer.schedule(task, TIMER_PERIOD, TIMER_PERIOD);
        }
        // Clears the stop flag so timer tasks and worker threads run.
        mCancelThread = false;

        // Opens with the first window enlarged. The state is recorded as SHOW_MAX only if
        // ChangeCurSelWndShowState actually moved the view.
        if (getCurSelWndShowState() == SHOW_NORMAL)
            if (ChangeCurSelWndShowState(mDisplayManager.getSurfaceView(0), SHOW_MAX, getCurSelWndOldShowState()))
                setCurSelWndShowState(SHOW_MAX);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Landscape moves the selected window into the main layout as SHOW_ALL_SCREEN. Portrait
        // puts it back into the state recorded before full screen. The new state is recorded only
        // when the layout change returns true.
        super.onConfigurationChanged(newConfig);
        View curView = null;

        curView = mDisplayManager.getSurfaceView(getCurSelWnd());
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getCurSelWndShowState() != SHOW_ALL_SCREEN) {
                if (ChangeCurSelWndShowState(curView, SHOW_ALL_SCREEN, getCurSelWndShowState()))
                    setCurSelWndShowState(SHOW_ALL_SCREEN);
            }
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (getCurSelWndShowState() == SHOW_ALL_SCREEN) {
                // The restored state is the target and SHOW_ALL_SCREEN is the old state, so the
                // view is taken out of the main layout before it is re-added.
                if (ChangeCurSelWndShowState(curView, getCurSelWndOldShowState(), SHOW_ALL_SCREEN))
                    setCurSelWndShowState(getCurSelWndOldShowState());
            }
        }

        Log.d(logtag, "==========================onConfigurationChanged()==========================");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(logtag, "==========================onStart()==========================");

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(logtag, "==========================onRestart()==========================");

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(logtag, "==========================onResume()==========================");

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(logtag, "==========================onPause()==========================");

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(logtag, "==========================onStop()==========================");

    }

    @Override
    protected void onDestroy() {


        // stopAllPlay stops every window, logs out all devices and cancels both timers. Only after
        // that are the display manager emptied, its draw thread cancelled and the locks from
        // onCreate released.
        stopAllPlay();
        mDisplayManager.emptyElement();

        mDisplayManager.cancelThread();
        mMPClientApp.mWakeLock.release();
        mMPClientApp.mLock.reenableKeyguard();
        // Set last. Worker threads still queued or running check it on entry and return.
        mCancelThread = true;
        System.gc();
        super.onDestroy();
        Log.d(logtag, "==========================onDestroy()==========================");
    }

    private void stopOnePlaying(int iWndIndex) {
        // Idle windows are left untouched. For a playing window the queue is emptied, saving is
        // cleared, the stream is stopped by device type, and then the window's name, camera,
        // playing flag and background are reset.
        if (mDisplayManager.isPlaying(iWndIndex)) {
            mDisplayManager.emptyQueue(iWndIndex);
            // Read before the flag is cleared, so the dhdev branch knows whether this window held
            // the shared save.
            boolean bSaving = mDisplayManager.isSaving(iWndIndex);
            mDisplayManager.setSaving(iWndIndex, false);

            try {
                // Any exception in the type-specific stop is swallowed. For example, getDevInfo
                // returning null ends up here, and the window fields below are still reset.
                if (mDisplayManager.getDevInfo(iWndIndex).getDevType().equals(getString(R.string.dev_type_pcdvr))) {

                    Log.e(logtag, "start stopAllPlay");
                    mMPClientApp.native_B_questStopFile(mDisplayManager.getStrServerName(iWndIndex), mDisplayManager.getiCamIndex(iWndIndex),
                            mDisplayManager.getMiFileLocalIndex(iWndIndex));
                } else if (mDisplayManager.getDevInfo(iWndIndex).getDevType().equals(getString(R.string.dev_type_dhdev))) {

                    // The handle comes from this window's slot, not from whichever playback ran
                    // last.
                    playback = mDisplayManager.getDhPlayback(iWndIndex);

                    if (playback != null) {
                        // Input is stopped first so the data callback stops feeding while the SDK
                        // and native player are torn down. Only this window's save is closed.
                        isStopInputData[iWndIndex] = true;

                        if (bSaving) {
                            mMPClientApp.native_D_dahuaStopSave();
                            isSaving = false;
                        }

                        // The SDK playback is stopped before the native buffer is cleared, the
                        // played time reset and the native player stopped.
                        AVNetSDK.AV_StopPlayBack(playback);

                        mMPClientApp.native_D_dahuaClearBuffer(mDisplayManager.getStrServerName(iWndIndex), mDisplayManager.getiCamIndex(iWndIndex));

                        mMPClientApp.native_D_dahuaResetPlayedTime(mDisplayManager.getStrServerName(iWndIndex), mDisplayManager.getiCamIndex(iWndIndex));

                        // Resets the seek offset used by progress and file naming.
                        skippedTime = 0;

                        mMPClientApp.native_D_dahuaStop(mDisplayManager.getStrServerName(iWndIndex), mDisplayManager.getiCamIndex(iWndIndex));

                        // Clearing both references makes a repeated stop on this window skip the
                        // SDK calls.
                        playback = null;
                        mDisplayManager.setDhPlayback(iWndIndex, null);
                    }
                }
            } catch (Exception e) {
            }

            // These run whether or not the native calls above failed. setbDrawBK(true) has the
            // draw thread repaint the empty window's background.
            mDisplayManager.emptyStrDeviceName(iWndIndex);
            mDisplayManager.setiCamIndex(iWndIndex, -1);
            mDisplayManager.setPlaying(iWndIndex, false);
            mDisplayManager.setbDrawBK(iWndIndex, true);
        }

    }

    // 停止回放
    private void stopAllPlay() {
        // Stops each window in turn, then logs out every device and cancels both timers. A
        // cancelled java.util.Timer cannot be scheduled again; stopAllPlay is called only from
        // onDestroy.
        for (int iWndIndex = 0; iWndIndex < MAX_WND_NUM; iWndIndex++) {
            stopOnePlaying(iWndIndex);
        }
        mMPClientApp.logoutAllDevice();

        progressTimer.cancel();
        timer.cancel();

    }

    // 自定义事件监听
    public class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Double tap toggles the selected window between SHOW_NORMAL and SHOW_MAX.
            // SHOW_ALL_SCREEN is left alone here, because only orientation changes leave it.
            View curView = null;

            curView = mDisplayManager.getSurfaceView(getCurSelWnd());
            if (getCurSelWndShowState() == SHOW_NORMAL) {
                if (ChangeCurSelWndShowState(curView, SHOW_MAX, getCurSelWndOldShowState())) {
                    setCurSelWndShowState(SHOW_MAX);
                }
            } else if (getCurSelWndShowState() == SHOW_MAX) {
                // The current state is passed as the old state so the view is removed from the
                // window layout before the grid is rebuilt.
                if (ChangeCurSelWndShowState(curView, SHOW_NORMAL, getCurSelWndShowState())) {
                    setCurSelWndShowState(SHOW_NORMAL);
                }
            }
            // Every window's layout may have moved, so all four are flagged for a background
            // repaint.
            for (int i = 0; i < MAX_WND_NUM; i++) {
                mDisplayManager.setbDrawBK(i, true);
            }

            return true;
        }

        @Override
        public boolean onDown(MotionEvent ev) {
            // Returning true on down makes onTouchEvent consume ACTION_DOWN. The rest of the
            // gesture then reaches this view, and double taps can be detected.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent ev) {

        }

        @Override
        public void onShowPress(MotionEvent ev) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            return true;
        }
    }

    // 自定义事件监听
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // updateCurSelWnd is given 1 to 4 for surface views 0 to 3.
        if (view == mDisplayManager.getSurfaceView(0)) {
            updateCurSelWnd(1);
        } else if (view == mDisplayManager.getSurfaceView(1)) {
            updateCurSelWnd(2);
        } else if (view == mDisplayManager.getSurfaceView(2)) {
            updateCurSelWnd(3);
        } else if (view == mDisplayManager.getSurfaceView(3)) {
            updateCurSelWnd(4);
        }
        // The detector's answer becomes the touch result, so a consumed down keeps the gesture on
        // this view.
        return mgd.onTouchEvent(event);
    }


    // 获取所有在线设备名称存入AdapterListDeviceSpiner
    public boolean getAllDevNameToSpinerAdapter() {
        // Rebuilds the device spinner from the keys of mMapDevInfoMgr, keeping only entries whose
        // DevInfo is present and isM_OnlineStatus is true. Order follows the map's iteration.
        // Returns false with the list untouched when the map is null.
        if (mMPClientApp.mMapDevInfoMgr != null) {
            mSpinerAdapterDevice.clear();
            mSpinerAdapterDevice.notifyDataSetChanged();

            Iterator<Map.Entry<String, DevInfo>> iterServer = mMPClientApp.mMapDevInfoMgr.entrySet().iterator();
            while (iterServer.hasNext()) {
                Map.Entry<String, DevInfo> entry = iterServer.next();
                String strKey = entry.getKey();
                DevInfo devInfo = mMPClientApp.getDevInfoFromMap(strKey);
                if (devInfo != null) {
                    if (devInfo.isM_OnlineStatus()) {
                        mSpinerAdapterDevice.add(strKey);
                    }
                }
            }
            mSpinerAdapterDevice.notifyDataSetChanged();
            return true;
        } else
            return false;
    }

    /*************************************
     * 播放处理响应类
     *************************************/
    public class RemotePlayHandler extends Handler {

        public RemotePlayHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Each message carries a Bundle. REQUEST_CLOSE_IMAGE needs the keys CloseImgServerName
            // and CloseImgCamIndex; SERVER_STATUS_CHANGED needs StatusChangeServerName and
            // StatusChangeServerStatus.
            switch (msg.what) {
                case REQUEST_CLOSE_IMAGE: {
                    Bundle bCloseImageData = msg.getData();
                    centerRequestCloseImage(bCloseImageData);
                    break;
                }
                case SERVER_STATUS_CHANGED: {
                    Bundle bServerStatusData = msg.getData();
                    manageServerStatusChanged(bServerStatusData);
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }

    // 接收回放的消息
    private Handler mPlayHandler = new Handler() {
        // Created with the no-argument Handler constructor during onCreate, so it runs on the main
        // thread. It receives the results of the OK worker thread: what 1 (2 is treated the same)
        // checks the times and starts playback, and what 3 reports a failed connect.
        public void handleMessage(Message msg) {

            if (msg.what == 1 || msg.what == 2) {
                int bHour, bMinute, bSec, eHour, eMinute, eSec;
                try {
                    bHour = Integer.parseInt(mBegintime_h.getText().toString());
                    bMinute = Integer.parseInt(mBegintime_m.getText().toString());
                    bSec = Integer.parseInt(mBegintime_s.getText().toString());

                    eHour = Integer.parseInt(mEndtime_h.getText().toString());
                    eMinute = Integer.parseInt(mEndtime_m.getText().toString());
                    eSec = Integer.parseInt(mEndtime_s.getText().toString());
                } catch (NumberFormatException e) {
                    showMsg(getString(R.string.remoteplay_date_time_tipinfo));
                    return;
                }

                // Both times must be valid clock values on the same day, with the end not before
                // the begin. Empty or non-numeric fields get the same message.
                if (bHour < 0 || bHour >= 24 || eHour < 0 || eHour >= 24
                        || bMinute < 0 || bMinute >= 60 || eMinute < 0 || eMinute >= 60
                        || bSec < 0 || bSec >= 60 || eSec < 0 || eSec >= 60
                        || (bHour > eHour) || ((bHour == eHour) && (bMinute > eMinute))
                        || ((bHour == eHour) && (bMinute == eMinute) && (bSec > eSec))) {

                    showMsg(getString(R.string.remoteplay_date_time_tipinfo));
                    return;
                }


                // Both times use the date picker's day. DatePicker months count from 0, hence the
                // + 1.
                AV_Time sTime = new AV_Time();
                AV_Time eTime = new AV_Time();
                sTime.nYear = mDate_picker.getYear();
                sTime.nMonth = mDate_picker.getMonth() + 1;
                sTime.nDay = mDate_picker.getDayOfMonth();
                sTime.nHour = bHour;
                sTime.nMinute = bMinute;
                sTime.nSecond = bSec;

                eTime.nYear = mDate_picker.getYear();
                eTime.nMonth = mDate_picker.getMonth() + 1;
                eTime.nDay = mDate_picker.getDayOfMonth();
                eTime.nHour = eHour;
                eTime.nMinute = eMinute;
                eTime.nSecond = eSec;
                // Stored per window, so the seek bar and judgeCurTimePeriod can turn second counts
                // back into clock times for that window.
                mDisplayManager.setSTime(getCurSelWnd(), sTime);
                mDisplayManager.setETime(getCurSelWnd(), eTime);

                // devInfo is normally set by the device spinner or the worker thread. Otherwise it
                // is looked up by the selected server name, and nothing happens if the device is
                // unknown.
                if (devInfo == null) {
                    devInfo = mMPClientApp.getDevInfoFromMap(mSelServerName);
                    if (devInfo == null) {
                        return;
                    }
                }

                if (devInfo.getDevType().equals(getString(R.string.dev_type_pcdvr))) {

                    // pcdvr devices search the file list first. On success the file dialog is
                    // reopened, after cancelling it if it is already showing.
                    if (checkRemoteFileInfo()) {
                        if (mDlgRemoteFileInfo.isShowing()) {
                            mDlgRemoteFileInfo.cancel();
                        }
                        showDialogFileInfo();
                    }


                } else if (devInfo.getDevType().equals(getString(R.string.dev_type_dhdev))) {
                    // Clears the buffer and played time of the server and camera the window
                    // currently holds, before dhPlayback assigns new ones.
                    mMPClientApp.native_D_dahuaClearBuffer(mDisplayManager.getStrServerName(getCurSelWnd()), mDisplayManager.getiCamIndex(getCurSelWnd()));

                    mMPClientApp.native_D_dahuaResetPlayedTime(mDisplayManager.getStrServerName(getCurSelWnd()), mDisplayManager.getiCamIndex(getCurSelWnd()));

                    dhPlayback(devInfo, miSelChannelNo, getCurSelWnd(), bHour, bMinute, bSec, eHour, eMinute, eSec);

                    // Range length in seconds from mixed-sign parts. Example: 09:50:40 to 10:10:20
                    // gives 3600 − 2400 − 20 = 1180 s, which is 19 min 40 s.
                    playbackTotalTime = ((eHour - bHour) * 3600) + ((eMinute - bMinute) * 60) + (eSec - bSec);

                    // The seek bar starts at 0 and is shown only when the window is enlarged.
                    if (getCurSelWndShowState() == SHOW_MAX) {
                        playbackSeekbar.setProgress(0);
                        playbackSeekbar.setVisibility(View.VISIBLE);
                    }
                }


            } else if (msg.what == 3) {
                // The worker thread could not connect to the device.
                new AlertDialog.Builder(RemotePlayActivity.this).setMessage(getString(R.string.connect_dev_fail_tipinfo)).setPositiveButton("ok", null).show();
            }
            super.handleMessage(msg);
        }

    };

    private void createSaveFileName(int iWndIndex, long playedTime) {
        // Example: server "A", camera index 0 and a position of 3 May 10:10:45 give
        // "A_CH01_0503-101045". The channel is 1-based and all time fields are zero-padded to two
        // digits.
        AV_Time tTime = judgeCurTimePeriod(iWndIndex, playedTime);
        mSaveFileName = String.format("%s_CH%02d_%02d%02d-%02d%02d%02d", mDisplayManager.getStrServerName(iWndIndex), (mDisplayManager.getiCamIndex(iWndIndex) + 1),
                tTime.nMonth, tTime.nDay, tTime.nHour, tTime.nMinute, tTime.nSecond);
    }

    /**
     * what code posted by task and handled by handler.
     */
    private static final int MSG_DATARATE_CHANGE = 1;
    /**
     * what codes handled by RemotePlayHandler.
     */
    private static final int SERVER_STATUS_CHANGED = 6;
    private static final int REQUEST_CLOSE_IMAGE = 8;

    // 定时检查是否需要切换存储文件
    private static final long TIMER_PERIOD = 10000;

    /**
     * Device chosen in the control dialog. It is written by the spinner listener on the UI thread
     * and by the OK worker thread, and read by mPlayHandler and dhPlayback.
     */
    private DevInfo devInfo = null;

    /**
     * Daemon timer, so it does not keep the process alive. It runs task.
     */
    Timer timer = new Timer(true);

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DATARATE_CHANGE:
                    // Raises the flag on the main thread. onData, on its own thread, consumes it.
                    isChangeSaveFile = true;

                    break;
            }
            super.handleMessage(msg);
        }
    };

    private TimerTask task = new TimerTask() {

        @Override
        public void run() {

            if (mCancelThread)
                return;

            // A tick posts a rollover check only while a dhdev save is open.
            if (isSaving) {
                Message message = new Message();
                message.what = MSG_DATARATE_CHANGE;
                handler.sendMessage(message);
            }
        }
    };

    // 创建滑动条
    public void createSeekBar() {
        // Progress is a percentage from 0 to 100 of the time range. The bar stays hidden until a
        // dhdev playback runs in an enlarged window.
        playbackSeekbar = (SeekBar) findViewById(R.id.playback_playseekbar);
        playbackSeekbar.setMax(100);
        playbackSeekbar.setVisibility(View.INVISIBLE);
        playbackSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. progressHandler's setProgress calls arrive with fromUser
                // false and do not start a seek.
                if (fromUser) {

                    // Input is closed before the seek. onData drops this window's frames until the
                    // worker thread reopens it.
                    isStopInputData[getCurSelWnd()] = true;

                    // Seeking ends any save on this window, so a save file never holds frames from
                    // both sides of a jump.
                    if (mDisplayManager.isSaving(getCurSelWnd())) {
                        mDisplayManager.setSaving(getCurSelWnd(), false);
                        mMPClientApp.native_D_dahuaStopSave();
                        isSaving = false;
                    }


                    AV_Time sTime = mDisplayManager.getSTime(getCurSelWnd());
                    AV_Time eTime = mDisplayManager.getETime(getCurSelWnd());

                    long nStartTime = ProtocolDefine.getSeconds(sTime);
                    long nEndTime = ProtocolDefine.getSeconds(eTime);
                    // Example: a range of 10:00:00 to 10:30:00 is 1800 s. Progress 25 of 100 gives
                    // nPassTime 450, a target of 10:07:30 and skippedTime 450.
                    long nPassTime = (long) ((progress * 1.0 / seekBar.getMax()) * (nEndTime - nStartTime));
                    long nCurTime = nStartTime + nPassTime;

                    skippedTime = nPassTime;

                    AV_Time curTime = ProtocolDefine.getAV_Time(nCurTime);
                    AV_IN_Seek seekParam = new AV_IN_Seek();
                    seekParam.stuPlayPos = curTime;
                    seekParam.nSeekType = 0;
                    int ret = AVNetSDK.AV_SeekPlayBack(mDisplayManager.getDhPlayback(getCurSelWnd()), seekParam, null);
                    // A zero return from AV_SeekPlayBack is taken as success.
                    if (ret == 0) {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {

                                if (mCancelThread)
                                    return;

                                // The worker empties the queue and resets the player and sync
                                // first. Only then does it mark the drag and reopen input, so the
                                // first accepted frame comes after the resets.
                                mDisplayManager.emptyQueue(getCurSelWnd());
                                mMPClientApp.native_D_dahuaResetPlayer(mDisplayManager.getStrServerName(getCurSelWnd()), mDisplayManager.getiCamIndex(getCurSelWnd()));

                                mMPClientApp.native_D_dahuaResetDHSyn(mDisplayManager.getStrServerName(getCurSelWnd()), mDisplayManager.getiCamIndex(getCurSelWnd()));

                                isDragSeekBar = true;
                                isStopInputData[getCurSelWnd()] = false;
                            }
                        }).start();
                    }
                }
            }
        });
    }

    // 初始化远程回放控制对话框及控件
    public void createDialogPlayControl() {
        // Rebuilds the whole dialog on each call, including the calls from showDialogPlayControl
        // after mbCenterChanged. All time fields go back to "0", sub stream is checked and the
        // selection is cleared.
        mViewRemotePlayControl = getLayoutInflater().inflate(R.layout.remoteplayactivity_playcontrol, null);
        mDlgRemotePlayControl = new Dialog(this);
        mDlgRemotePlayControl.setContentView(mViewRemotePlayControl);
        mDlgRemotePlayControl.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        mSpinerDevice = (Spinner) mViewRemotePlayControl.findViewById(R.id.spinner_remoteplaydevsvrname);
        mSpinerCamera = (Spinner) mViewRemotePlayControl.findViewById(R.id.spinner_remoteplaycameralist);
        mDate_picker = (DatePicker) mViewRemotePlayControl.findViewById(R.id.datepiker_remoteplay);
        mBegintime_h = (EditText) mViewRemotePlayControl
                .findViewById(R.id.edittext_remoteplay_begintime_h);
        mBegintime_m = (EditText) mViewRemotePlayControl
                .findViewById(R.id.edittext_remoteplay_begintime_m);
        mBegintime_s = (EditText) mViewRemotePlayControl
                .findViewById(R.id.edittext_remoteplay_begintime_s);

        mEndtime_h = (EditText) mViewRemotePlayControl
                .findViewById(R.id.edittext_remoteplay_endtime_h);
        mEndtime_m = (EditText) mViewRemotePlayControl
                .findViewById(R.id.edittext_remoteplay_endtime_m);
        mEndtime_s = (EditText) mViewRemotePlayControl
                .findViewById(R.id.edittext_remoteplay_endtime_s);

        mCheckSubStream = (CheckBox) mViewRemotePlayControl.findViewById(R.id.remoteCheckSubStream);
        //默认回放子码流
        mCheckSubStream.setChecked(true);
        // Kept in step with the box being checked, since the change listener is attached only in
        // showDialogPlayControl.
        mSelectedStream = 1;

        mbtnRemotePlayControl_ok = (Button) mViewRemotePlayControl.findViewById(R.id.remoteplaycontrol_ok);
        mbtnRemotePlayControl_no = (Button) mViewRemotePlayControl.findViewById(R.id.remoteplaycontrol_no);

        mBegintime_h.setText("0");
        mBegintime_m.setText("0");
        mBegintime_s.setText("0");
        mEndtime_h.setText("0");
        mEndtime_m.setText("0");
        mEndtime_s.setText("0");


        mSpinListDevice = new ArrayList<String>();
        mSpinerAdapterDevice = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mSpinListDevice);
        mSpinerAdapterDevice.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The camera list stays empty until a device is picked, when updateSpinerCameraInfo fills
        // it.
        getAllDevNameToSpinerAdapter();
        mSpinerDevice.setAdapter(mSpinerAdapterDevice);
        mSpinerDevice.setPrompt(getString(R.string.remoteplaycontrol_server_spinner));
        /*
         * 设置摄像头选择变量
		 */
        mSpinListCamera = new ArrayList<String>();
        mSpinerAdapterCamera = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mSpinListCamera);
        mSpinerAdapterCamera.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        getAllDevNameToSpinerAdapter();
        mSpinerCamera.setAdapter(mSpinerAdapterCamera);
        mSpinerCamera.setPrompt(getString(R.string.remoteplaycontrol_camera_spinner));
        mDlgRemotePlayControl.setTitle(getString(R.string.remoteplaycontrol_title));
        mSelServerName = "";
        miSelChannelNo = -1;
    }

    // 更新摄像头信息
    private void updateSpinerCameraInfo(String strDevName) {
        if (mSpinListCamera != null) {
            // Clears the camera list, then adds the first getAllCamNum descriptions of the named
            // device. If the device is unknown, the description array is null or its first entry
            // is null, the list stays empty. getAllCamNum must not exceed the array length.
            mSpinerAdapterCamera.clear();
            mSpinerAdapterCamera.notifyDataSetChanged();
            DevInfo tDevInfo = mMPClientApp.mMapDevInfoMgr.get(strDevName);
            if (tDevInfo != null) {
                String[] strCameraDes = tDevInfo.getAllCameraDesList();
                if (strCameraDes != null) {
                    if (strCameraDes[0] != null) {
                        // miSelChannelNo becomes 0 only when the device has cameras; otherwise it
                        // keeps its old value.
                        if (tDevInfo.getAllCamNum() > 0) {
                            miSelChannelNo = 0;
                        }
                        for (int i = 0; i < tDevInfo.getAllCamNum(); i++) {
                            mSpinListCamera.add(strCameraDes[i]);
                        }
                        mSpinerAdapterCamera.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    // 显示远程回放控制对话框
    public void showDialogPlayControl() {
        // manageServerStatusChanged sets mbCenterChanged. Rebuilding here makes the device spinner
        // show the current online devices.
        if (MPClientApplication.mbCenterChanged) {
            createDialogPlayControl();
            MPClientApplication.mbCenterChanged = false;
        }
        // 设置的服务器名称的Item被选中时的事件响应
        mSpinerDevice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0) {
                    String strDevName = mSpinerAdapterDevice.getItem(position);
                    if (strDevName != null) {
                        mSelServerName = strDevName;
                        updateSpinerCameraInfo(mSelServerName);

                        devInfo = mMPClientApp.getDevInfoFromMap(strDevName);
                        // pcdvr devices default to the main stream and others to the sub stream.
                        // Once the checkbox listener is attached, setChecked also updates
                        // mSelectedStream.
                        if (devInfo.getDevType().equals(getString(R.string.dev_type_pcdvr))) {
                            mCheckSubStream.setChecked(false);
                        } else {
                            mCheckSubStream.setChecked(true);
                        }
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 设置摄像头的Item被选中时的事件响应
        mSpinerCamera.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0) {
                    // The spinner position is used as the channel index, because the list holds
                    // the cameras in index order.
                    miSelChannelNo = position;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (devInfo != null && devInfo.getDevType().equals(getString(R.string.dev_type_pcdvr))) {
            mCheckSubStream.setChecked(false);
        } else {
            mCheckSubStream.setChecked(true);
        }

        mCheckSubStream.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mSelectedStream = 1;
                } else {
                    mSelectedStream = 0;
                }
            }
        });

        // 显示确定按钮的点击事件响应
        mbtnRemotePlayControl_ok.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {

                // The selected window's queue is emptied on the UI thread before the worker
                // starts.
                mDisplayManager.emptyQueue(getCurSelWnd());
                // The connect runs off the UI thread. Results go back to mPlayHandler: 1 to
                // continue, 3 for a failed connect.
                new Thread(new Runnable() {
                    public void run() {

                        if (mCancelThread)
                            return;

                        devInfo = mMPClientApp.getDevInfoFromMap(mSelServerName);
                        if (devInfo != null) {
                            boolean bRes = false;
                            // A device not yet connected (isR_OnlineStatus false) is connected
                            // first. On success it is stored back in the map and playback
                            // continues; an already connected device continues at once.
                            if (!devInfo.isR_OnlineStatus()) {
                                bRes = mMPClientApp.connectDev(devInfo);
                                if (bRes == false) {
                                    Message msg = new Message();
                                    msg.what = 3;
                                    mPlayHandler.sendMessage(msg);
                                }
                            } else {
                                Message msg = new Message();
                                msg.what = 1;
                                mPlayHandler.sendMessage(msg);
                            }

                            if (bRes) {
                                mMPClientApp.mMapDevInfoMgr.put(devInfo.getServerName(), devInfo);
                                Message msg = new Message();
                                msg.what = 1;
                                mPlayHandler.sendMessage(msg);
                            }
                        }

                    }
                }).start();
                // The dialog closes at once, without waiting for the worker.
                mDlgRemotePlayControl.dismiss();
            }
        });

        mbtnRemotePlayControl_no.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                mDlgRemotePlayControl.dismiss();

            }
        });

        mDlgRemotePlayControl.show();
    }

    // 查找文件信息，返回值是否成功
    private boolean checkRemoteFileInfo() {
        boolean bResult = false;
        // Searches only once a server name and camera are chosen. The time fields are parsed again
        // here; mPlayHandler has already checked them before this call.
        if ((mSelServerName != "") && miSelChannelNo >= 0) {
            SYSTEMTIME begintime = new SYSTEMTIME();
            begintime.wYear = mDate_picker.getYear();
            begintime.wMonth = mDate_picker.getMonth() + 1;
            begintime.wDayOfWeek = 0;
            begintime.wDay = mDate_picker.getDayOfMonth();
            begintime.wHour = Integer.parseInt(mBegintime_h.getText().toString());
            begintime.wMinute = Integer.parseInt(mBegintime_m.getText().toString());
            begintime.wSecond = Integer.parseInt(mBegintime_s.getText().toString());
            begintime.wMilliseconds = 0;

            SYSTEMTIME endtime = new SYSTEMTIME();
            endtime.wYear = mDate_picker.getYear();
            endtime.wMonth = mDate_picker.getMonth() + 1;
            endtime.wDayOfWeek = 0;
            endtime.wDay = mDate_picker.getDayOfMonth();
            endtime.wHour = Integer.parseInt(mEndtime_h.getText().toString());
            endtime.wMinute = Integer.parseInt(mEndtime_m.getText().toString());
            endtime.wSecond = Integer.parseInt(mEndtime_s.getText().toString());
            endtime.wMilliseconds = 0;
            // A return above 0 counts as success. The list is then rebuilt from the native file
            // count for this server and channel.
            int iReturnValue = mMPClientApp.native_B_getCameraFileList(mSelServerName, miSelChannelNo, begintime, endtime);
            if (iReturnValue > 0) {
                mListFileInfo.clear();
                mListViewAdapterFileInfo.notifyDataSetChanged();
                int iFileNum = mMPClientApp.native_B_getFileNumber(mSelServerName, miSelChannelNo);
                for (int i = 0; i < iFileNum; i++) {
                    tFileInfo fileinfo = mMPClientApp.native_B_findFileInfoViaLocal(mSelServerName, miSelChannelNo, i);
                    if (fileinfo != null) {
                        // Label example: "file-1--[9:5:0--9:10:0]". The number is 1-based and the
                        // time parts are not padded.
                        String FileName = "file-" + (i + 1) + "--";
                        FileName = FileName + "[" + fileinfo.stBeginTime.wHour + ":" + fileinfo.stBeginTime.wMinute + ":" + fileinfo.stBeginTime.wSecond;
                        FileName = FileName + "--";
                        FileName = FileName + fileinfo.stEndTime.wHour + ":" + fileinfo.stEndTime.wMinute + ":" + fileinfo.stEndTime.wSecond + "]";
                        mListFileInfo.add(FileName);
                    }
                }
                mListViewAdapterFileInfo.notifyDataSetChanged();
                mListViewFileInfo.invalidate();
                bResult = true;
            } else {
                Log.d(logtag, "native_B_getCameraFileList() return value <=0 ");
            }
        } else {
            Log.d(logtag, "mSelServerName is blank or miSelChannelNo < 0");
        }
        return bResult;
    }

    // 文件列表初始化
    private List<String> getFileInfoListData() {
        // The adapter is built on this list object, and checkRemoteFileInfo mutates it in place.
        // Replacing the object would detach it from the adapter.
        mListFileInfo = new ArrayList<String>();

        return mListFileInfo;
    }

    // 创建文件信息对话框
    public void createDialogFileInfo() {
        mViewFileInfo = getLayoutInflater().inflate(R.layout.remoteplayactivity_fileinfo, null);
        mDlgRemoteFileInfo = new Dialog(this);
        mDlgRemoteFileInfo.setContentView(mViewFileInfo);
        mDlgRemoteFileInfo.setTitle(getString(R.string.remoteplayfileinfo_title));
        mDlgRemoteFileInfo.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        // Single-choice rows backed by mListFileInfo.
        mListViewAdapterFileInfo = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, getFileInfoListData());
        mListViewFileInfo = (ListView) mViewFileInfo.findViewById(R.id.remoteplay_fileinfo_list);
        mbtnFileInfo_ok = (Button) mViewFileInfo.findViewById(R.id.remoteplay_fileinfosel_ok);
        mbtnFileInfo_no = (Button) mViewFileInfo.findViewById(R.id.remoteplay_fileinfosel_no);

        mListViewFileInfo.setAdapter(mListViewAdapterFileInfo);
        mListViewFileInfo.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The first row is marked checked in the list view.
        mListViewFileInfo.setItemChecked(0, true);
        mListViewFileInfo.setCacheColorHint(0);

    }

    public void showDialogFileInfo() {
        // Starts from the last position chosen. Pressing OK without tapping replays that index.
        miSelFileLocalIndex = lastPosition;
        // get selected items
        mListViewFileInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position >= 0) {
                    String strFileName = mListFileInfo.get(position);
                    miSelFileLocalIndex = position;
                    lastPosition = position;
                    Log.d(logtag, "remoteplay file name is :" + strFileName + " local Index : " + miSelFileLocalIndex);

                }
            }
        });

        mbtnFileInfo_ok.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                mDlgRemoteFileInfo.dismiss();
                // The window's current stream is stopped before the chosen file is requested. Only
                // the sub stream request shows an alert when it fails.
                if (miSelFileLocalIndex > -1) {
                    stopOnePlaying(getCurSelWnd());

                    boolean bPlay = false;
                    if (mSelectedStream == 1) {
                        bPlay = mMPClientApp.native_B_questPlayFile(mSelServerName, miSelChannelNo, miSelFileLocalIndex, true);
                        if (!bPlay) {
                            new AlertDialog.Builder(RemotePlayActivity.this).setMessage(getString(R.string.playcontrol_operator_tipinfo))
                                    .setPositiveButton("ok", null).show();
                        }
                    } else {
                        bPlay = mMPClientApp.native_B_questPlayFile(mSelServerName, miSelChannelNo, miSelFileLocalIndex, false);
                    }

                    Log.d(logtag, "native_B_questPlayFile  " + mSelServerName + "  " + miSelChannelNo + "  " + miSelFileLocalIndex + "play result :" + bPlay);
                    // Server, camera and file index are stored even when the request failed; the
                    // playing flag then records false.
                    mDisplayManager.setStrDeviceName(getCurSelWnd(), mSelServerName, mSelServerName);
                    mDisplayManager.setiCamIndex(getCurSelWnd(), miSelChannelNo);
                    mDisplayManager.setMiFileLocalIndex(getCurSelWnd(), miSelFileLocalIndex);
                    mDisplayManager.setPlaying(getCurSelWnd(), bPlay);
                }
            }
        });

        mbtnFileInfo_no.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                mDlgRemoteFileInfo.dismiss();
            }
        });
        mDlgRemoteFileInfo.show();
    }

    // 重置窗口排列显示方式（0：四画面显示，2：全屏显示）
    public boolean ChangeCurSelWndShowState(View PlayWnd, int iShowState, int iOldShowState) {
        // Moves PlayWnd between layouts for the target state. Returns false for a null view or
        // when the view already sits in the target layout, and true otherwise.
        if (PlayWnd == null)
            return false;

        LinearLayout playlinelayoutmgr = null;
        LinearLayout playlinelayoutmgrOld = null;
        // Show states: SHOW_NORMAL is the four-window grid, SHOW_MAX is one window in the window
        // area, and SHOW_ALL_SCREEN is one window in the main area (landscape).
        switch (iShowState) {
            case SHOW_NORMAL:
                playlinelayoutmgr = (LinearLayout) findViewById(R.id.remoteplayactivity_lineLayoutwndmgr);
                break;
            case SHOW_MAX:
                playlinelayoutmgr = (LinearLayout) findViewById(R.id.remoteplayactivity_lineLayoutwndmgr);
                break;
            case SHOW_ALL_SCREEN:
                playlinelayoutmgr = (LinearLayout) findViewById(R.id.remoteplayactivity_lineLayoutmainmgr);
                break;
            default:
                break;
        }
        switch (iOldShowState) {
            case SHOW_MAX:
                playlinelayoutmgrOld = (LinearLayout) findViewById(R.id.remoteplayactivity_lineLayoutwndmgr);
                break;
            case SHOW_ALL_SCREEN:
                playlinelayoutmgrOld = (LinearLayout) findViewById(R.id.remoteplayactivity_lineLayoutmainmgr);
                break;
            default:
                break;
        }
        // A View may have only one parent, so it is removed from its old layout before addView.
        if (playlinelayoutmgrOld != null)
            playlinelayoutmgrOld.removeView(PlayWnd);
        LinearLayout playlinelayout13 = (LinearLayout) findViewById(R.id.remoteplayactivity_lineLayoutwnd13);
        LinearLayout playlinelayout24 = (LinearLayout) findViewById(R.id.remoteplayactivity_lineLayoutwnd24);
        // Both grid rows are emptied every time; SHOW_NORMAL refills them in the fixed order 1,3 /
        // 2,4.
        playlinelayout13.removeAllViews();
        playlinelayout24.removeAllViews();

        // 根据窗口模式状态加载试图
        if (iShowState == SHOW_NORMAL) {
            playlinelayout13.addView(mDisplayManager.getSurfaceView(0));
            playlinelayout13.addView(mDisplayManager.getSurfaceView(2));
            playlinelayout24.addView(mDisplayManager.getSurfaceView(1));
            playlinelayout24.addView(mDisplayManager.getSurfaceView(3));
            playbackSeekbar.setVisibility(View.INVISIBLE);
        } else {
            // A view already in the target layout is not added again.
            if (PlayWnd.getParent() == playlinelayoutmgr)
                return false;
            playlinelayoutmgr.addView(PlayWnd);
            // The seek bar appears only for a playing window whose device type is TYPE_DHIPC.
            if (mDisplayManager.isPlaying(getCurSelWnd()))
                if (mDisplayManager.getDeviceType(getCurSelWnd()) == VideoSurfaceViewMgr.TYPE_DHIPC)
                    playbackSeekbar.setVisibility(View.VISIBLE);
        }

        playlinelayoutmgr.invalidate();
        return true;
    }

    private boolean dhPlayback(DevInfo devinfo, int iChannel, int iWndIndex, int sHour, int sMinute, int sSecond, int eHour, int eMinute, int eSecond) {
        // Returns false for a null device or when another playing window already shows the same
        // server and channel. In every other case it returns true, including when the SDK gives
        // back no handle, which is reported by an alert instead.
        if (null != devinfo) {
            for (int i = 0; i < RemotePlayActivity.MAX_WND_NUM; ++i) {

                if (i != iWndIndex && mDisplayManager.isPlaying(i) && devInfo.getServerName().equals(mDisplayManager.getStrServerName(i))
                        && mDisplayManager.getiCamIndex(i) == iChannel) {
                    Toast.makeText(RemotePlayActivity.this, getString(R.string.remoteplay_repeat_channel), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            DaHuaUserParam userParam = new DaHuaUserParam();

            AV_IN_PlayBackByTime playInParam = new AV_IN_PlayBackByTime();
            playInParam.nChannelID = iChannel;
            playInParam.nRecordType = 0;
            // 2 for the sub stream, 1 for the main stream.
            playInParam.nSubType = mSelectedStream + 1;
            // userParam comes back as pParam in onData. Its fields are filled only after the
            // handle is returned, while isStopInputData still holds frames back.
            playInParam.pUserParam = userParam;

            // Start and end use the picker's date with the given clock times and 0 as the last
            // field.
            playInParam.stuStartTime = new AV_Time(mDate_picker.getYear(), mDate_picker.getMonth() + 1, mDate_picker.getDayOfMonth(), sHour, sMinute, sSecond, 0);
            playInParam.stuEndTime = new AV_Time(mDate_picker.getYear(), mDate_picker.getMonth() + 1, mDate_picker.getDayOfMonth(), eHour, eMinute, eSecond, 0);

            playInParam.dataListener = new IAV_DataListener() {

                @Override
                public int onData(AV_HANDLE playHandle, byte[] pBuffer, int nOffset, int nBufLen, AV_MediaInfo mediaInfo, Object pParam) {

                    // Frames are thrown away while the window's isStopInputData is true. Stopping,
                    // seeking and the time before a playback handle exists all set it, so no stale
                    // data reaches the decoder or the save file. Each call keeps its own param and
                    // frame, as playbacks deliver on threads of their own.
                    if (!isStopInputData[iWndIndex]) {
                        DaHuaUserParam streamParam = (DaHuaUserParam) pParam;
                        // Each frame drops a 32-byte lead. Example: nBufLen 1032 leaves 1000 bytes
                        // at the start of frameBuffer, and only those are saved or decoded.
                        byte[] frameBuffer = new byte[nBufLen];
                        // 跳过32字节的帧头
                        System.arraycopy(pBuffer, 32, frameBuffer, 0, nBufLen - 32);

                        // Saving is checked against the window carried in the callback param, not
                        // the selected window.
                        if (mDisplayManager.isSaving(streamParam.getiWndIndex())) {
                            boolean bRes = false;

                            // The first frame after saving starts opens the file with the 8-byte
                            // headerBuffer and then writes that frame. If opening fails, the
                            // window's saving flag is cleared and nothing is written.
                            if (mDisplayManager.isInitSave(streamParam.getiWndIndex())) {
                                bRes = mMPClientApp.native_D_dahuaStartSave(mSaveFileName, headerBuffer, 8);
                                mDisplayManager.setInitSave(streamParam.getiWndIndex(), false);

                                // If the open fails, the window's saving flag is cleared; isSaving
                                // stays false, so another save can be tried.
                                if (!bRes) {
                                    mDisplayManager.setSaving(streamParam.getiWndIndex(), false);
                                } else {
                                    mMPClientApp.native_D_dahuaSaveData(frameBuffer, nBufLen - 32);
                                    isSaving = true;
                                }
                            } else {
                                mMPClientApp.native_D_dahuaSaveData(frameBuffer, nBufLen - 32);

                                if (isChangeSaveFile) {
                                    long tPlayedTime = mMPClientApp.native_D_dahuaGetPlayedTime(streamParam.getServerName(), streamParam.getiChannelIndex());

                                    tPlayedTime += skippedTime;

                                    // Example: the file began at playedTime 0. At 200 s the flag
                                    // is just cleared; at 305 s the file is closed and a new one
                                    // named from 305 s is opened on the next frame.
                                    if (Math.abs(tPlayedTime - playedTime) < ONE_FILE_TOTAL_TIME) {//每隔5分钟切换一次文件
                                        isChangeSaveFile = false;
                                        // Returns before the decoder input below, so this frame is
                                        // saved but not fed to the player.
                                        return 0;
                                    }

                                    playedTime = tPlayedTime;

                                    // The old file is closed before the new name is built.
                                    // setInitSave makes the next frame open the new file.
                                    mMPClientApp.native_D_dahuaStopSave();


                                    createSaveFileName(streamParam.getiWndIndex(), playedTime);

                                    mDisplayManager.setInitSave(streamParam.getiWndIndex(), true);
                                    isChangeSaveFile = false;
                                }
                            }
                        }


                        // A stream's first frame goes with the 6 header bytes (codes 106 and 107);
                        // later frames use code 108. The param records that the header was sent.
                        if (streamParam.isbAddedHeader()) {
                            if (!isDragSeekBar) {
                                mMPClientApp.native_D_dahuaInputData(streamParam.getServerName(), streamParam.getiChannelIndex(), frameBuffer, nBufLen - 32,
                                        108);
                            } else {
                                mMPClientApp.native_D_dahuaInputData(streamParam.getServerName(), streamParam.getiChannelIndex(), frameBuffer, nBufLen - 32,
                                        108);
                                // The drag flag is cleared once the first frame after a seek has
                                // been fed.
                                isDragSeekBar = false;
                            }

                        } else {
                            mMPClientApp.native_D_dahuaInputData(streamParam.getServerName(), streamParam.getiChannelIndex(), headerBuffer, 6, 106);

                            mMPClientApp.native_D_dahuaInputData(streamParam.getServerName(), streamParam.getiChannelIndex(), frameBuffer, nBufLen - 32, 107);
                            streamParam.setbAddedHeader(true);
                        }
                    }

                    return 0;
                }
            };
            // The download and network callbacks do nothing and return 0.
            playInParam.downLoadListener = new IAV_DownFileListener() {

                @Override
                public int onDownPos(int nTotal, int nDownIndex) {

                    return 0;
                }

                @Override
                public void onRecordInfo(Object object, AV_Time avTime, AV_Time avTime1, List<RecordInfo> recordFileInfos) {
                }

            };

            playInParam.netWorkListener = new IAV_NetWorkListener() {

                @Override
                public int onConnectStatus(AV_HANDLE handle, boolean bConnected, AV_HANDLE hLoginID, Object object) {

                    return 0;
                }
            };

            playInParam.playerEventListener = new IAV_PlayerEventListener() {

                @Override
                public void onFrameLost(AV_HANDLE handle) {
                }

                @Override
                public void onFrameRateChange(AV_HANDLE handle, int nFrameRate) {
                }

                @Override
                public void onNotSupportedEncode(AV_HANDLE handle) {
                }

                @Override
                public int onPlayPos(AV_HANDLE handle, AV_PlayPosInfo playPosInfo, Object obj) {

                    return 0;
                }

                @Override
                public void onRecordInfo(Object object, AV_Time avTime, AV_Time avTime1, List<RecordInfo> lFileInfo) {

                }

                @Override
                public void onResolutionChange(AV_HANDLE handle, int width, int height) {

                }

                @Override
                public void playBackFinish(AV_HANDLE avHandle) {

                    // Stores the finished handle in the shared field. The UI runnable only checks
                    // the stop flag.
                    playback = avHandle;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // 回放结束后触发事件

                                if (mCancelThread)
                                    return;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            };

            // The native player is started before the SDK playback. If no handle comes back, it is
            // stopped again below.
            mMPClientApp.native_D_dahuaStart(devinfo.getServerName(), iChannel, PLAY_DHPLAYBACK);
            // Cleared first, so a device without a login handle fails here and does not take
            // another window's playback handle.
            playback = null;
            if (devinfo.getDh_log_handle() != null) {
                playback = AVNetSDK.AV_PlayBackByTime(devinfo.getDh_log_handle(), playInParam, null);
            }

            if (playback == null) {
                mMPClientApp.native_D_dahuaStop(devinfo.getServerName(), iChannel);
                new AlertDialog.Builder(this).setMessage(getString(R.string.playcontrol_operator_tipinfo)).setPositiveButton("ok", null).show();
            } else {

                // Input opens only once a handle exists, so onData ignores frames that arrive
                // earlier.
                isStopInputData[iWndIndex] = false;

                userParam.setbAddedHeader(false);
                userParam.setServerName(devinfo.getServerName());
                userParam.setiChannelIndex(iChannel);
                userParam.setiWndIndex(iWndIndex);

                // The window keeps its own handle for stop and seek.
                mDisplayManager.setDhPlayback(iWndIndex, playback);


                // The window records the server chosen in the dialog and the channel as its
                // source.
                mDisplayManager.setStrDeviceName(iWndIndex, mSelServerName, mSelServerName);
                mDisplayManager.setiCamIndex(iWndIndex, iChannel);
                mDisplayManager.setPlaying(iWndIndex, true);

            }
            return true;
        } else {
            return false;
        }
    }

    // 根据已播放时长计算当前回放时间，用以确定存储文件名
    private AV_Time judgeCurTimePeriod(int iWndIndex, long playedTime) {
        int playedSec = 0;
        int playedMin = 0;
        int playedHour = 0;
        // Adds playedTime to the window's begin time part by part, carrying into the next part.
        // Example: begin 10:50:40 and 645 s (10 min 45 s) give 85 s, so 25 with a carry; 50 + 10 +
        // 1 = 61 min, so 1 with a carry; 10 + 0 + 1 = 11 h, for 11:01:25.
        playedSec = (int) playedTime % 60;
        playedMin = (int) (playedTime / 60) % 60;
        playedHour = (int) (playedTime / 3600);
        AV_Time beginTime = mDisplayManager.getSTime(iWndIndex);
        AV_Time curTime = new AV_Time();


        curTime.nYear = beginTime.nYear;
        curTime.nMonth = beginTime.nMonth;
        curTime.nDay = beginTime.nDay;
        curTime.nHour = 0;
        curTime.nMinute = 0;
        curTime.nSecond = 0;

        int tSecond = beginTime.nSecond + playedSec;

        if (tSecond >= 60) {
            curTime.nSecond = tSecond % 60;
            curTime.nMinute = 1;
        } else {
            curTime.nSecond = tSecond;
        }

        int tMinute = beginTime.nMinute + playedMin + curTime.nMinute;

        if (tMinute >= 60) {
            curTime.nMinute = tMinute % 60;
            curTime.nHour = 1;
        } else {
            curTime.nMinute = tMinute;
        }

        int tHour = curTime.nHour + beginTime.nHour + playedHour;

        // Example: 23:59:50 plus 20 s carries into hour 24, which becomes 00:00:10 with the day
        // raised by one.
        if (tHour >= 24) {
            curTime.nHour = tHour - 24;
            curTime.nDay = curTime.nDay + (tHour / 24);
        } else {
            curTime.nHour = tHour;
        }

        return curTime;
    }

    // 检查、登出设备
    private void checkAndLogoutDev(int iWndIndex) {
        // Logs the device out unless another window shows the same server name. Nothing happens
        // when the window has no DevInfo.
        DevInfo devInfo = mDisplayManager.getDevInfo(iWndIndex);
        if (devInfo != null) {
            for (int i = 0; i < MAX_WND_NUM; i++) {
                if (i != iWndIndex) {
                    if (devInfo.getServerName().equals(mDisplayManager.getStrServerName(i))) {
                        return;
                    }
                }
            }
            mMPClientApp.logoutDevice(devInfo);
        }
    }

    // 服务器返回关闭图像
    private void centerRequestCloseImage(Bundle bData) {
        String strServerName = bData.getString("CloseImgServerName");
        int iCamIndex = bData.getInt("CloseImgCamIndex");
        // Every window showing that server and camera is stopped, with a message for each.
        for (int i = 0; i < MAX_WND_NUM; i++) {
            if (mDisplayManager.getStrServerName(i).equals(strServerName) && mDisplayManager.getiCamIndex(i) == iCamIndex) {
                Log.e(logtag, "centerRequestCloseImage()");
                stopOnePlaying(i);
                showMsg(getString(R.string.center_close_image));
            }
        }

    }

    // 设备在线状态处理
    private void manageServerStatusChanged(Bundle bData) {

        Log.e(logtag, "manageServerStatusChanged()");
        String strServerName = bData.getString("StatusChangeServerName");
        int iStatus = bData.getInt("StatusChangeServerStatus");
        DevInfo devInfo = mMPClientApp.getDevInfoFromMap(strServerName);
        if (devInfo != null) {
            // An unchanged status is ignored. Any value other than 1 is recorded as offline, but
            // windows are stopped only for 0.
            if ((iStatus == 1 && devInfo.isM_OnlineStatus()) || (iStatus == 0 && !devInfo.isM_OnlineStatus())) {
                return;
            }
            devInfo.setM_OnlineStatus(iStatus == 1);
            mMPClientApp.mMapDevInfoMgr.put(strServerName, devInfo);
            // Makes the next showDialogPlayControl rebuild the dialog with the new device list.
            MPClientApplication.mbCenterChanged = true;
            if (iStatus == 0) {
                for (int i = 0; i < MAX_WND_NUM; i++) {
                    if (mDisplayManager.isPlaying(i)) {
                        DevInfo tDevInfo = mDisplayManager.getDevInfo(i);
                        if (tDevInfo.getServerName().equals(strServerName)) {
                            stopOnePlaying(i);
                            checkAndLogoutDev(i);
                        }
                    }
                }
            }
        }
    }

    private static final int MSG_REFRESH = 1;
    /**
     * Daemon timer that drives seek bar refresh through progressTask.
     */
    Timer progressTimer = new Timer(true);

    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    try {


                        // The local playedTime is separate from the field, so a refresh does not
                        // disturb save rollover.
                        long playedTime = mMPClientApp.native_D_dahuaGetPlayedTime(mDisplayManager.getStrServerName(getCurSelWnd()), mDisplayManager.getiCamIndex(getCurSelWnd()));
                        playedTime += skippedTime;
                        // Example: skippedTime 450 and played 90 on a total of 1800 give 540 × 100
                        // / 1800 = 30. The product is taken in long. A total of 0 throws
                        // ArithmeticException, which the catch absorbs.
                        playbackSeekbar.setProgress((int) (100L * playedTime / playbackTotalTime));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private TimerTask progressTask = new TimerTask() {

        @Override
        public void run() {

            if (mCancelThread)
                return;

            // Posts only in SHOW_MAX, the one state in which mPlayHandler shows the bar.
            if (getCurSelWndShowState() == SHOW_MAX) {
                Message message = new Message();
                message.what = MSG_REFRESH;
                progressHandler.sendMessage(message);
            }
        }
    };
}
