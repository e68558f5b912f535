/*
 * Base activity group that records the screen size, registers itself with the application object,
 * creates a VideoSurfaceViewMgr, and tracks which video window is selected and in what show mode.
 * The show state keeps one level of history, because each set copies the current value into the
 * "old" field first. updateCurSelWnd takes a 1-based window number, syncs the 0-based index to the
 * display manager, reports that window's play state to the device list handler, and marks every
 * window's background for redraw. The getters and setters read mDisplayManager, so they need
 * onCreate to have run.
 */
package com.rennodor.activities;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.rennodor.mgr.VideoSurfaceViewMgr;

public class ActivityBase extends ActivityGroup 
{
	/**
	 * Bounds the loop in updateCurSelWnd that flags each window's background for redraw.
	 */
	protected static final int MAX_WND_NUM = 4;
	/**
	 * Message code sent to the device list handler; arg1 carries 1 if the newly selected window is
	 * playing, else 0.
	 */
	private static final int  PLAY_STATUS_CHANGED = 0x00000000;

	private static final String logtag = "ActivityBase";
	protected int mScreenWidth = 0;
	protected int mScreenHeight = 0;
	
	private int misCurSelWndShowState = 0;		       //当前窗口播放模式
	/**
	 * Holds the show state from before the most recent setCurSelWndShowState call.
	 */
	private int misCurSelWndShowStateOld = 0;	       //上次窗口播放模式
	private int miCurSelWnd = 0;					   //当前窗口
	
	
    protected VideoSurfaceViewMgr mDisplayManager = null;
    protected MPClientApplication mMPClientApp = null;
    
	/**
	 * Show-state codes; setCurSelWndShowState stores any int without checking it against these.
	 */
	protected static final int SHOW_NORMAL = 0;
	protected static final int SHOW_MAX = 1;
	protected static final int SHOW_ALL_SCREEN = 2;
	
	/**
	 * Pan-tilt-zoom command codes numbered 0 to 20; this class never reads them itself.
	 */
	protected static final int PTZ_None = 0;							//云台控制None
	protected static final int PTZ_FocusFar = 1;							//云台控制FocusFar
	protected static final int PTZ_FocusNear = 2;							//云台控制FocusNear
	protected static final int PTZ_IrisOpen = 3;							//云台控制IrisOpen
	protected static final int PTZ_IrisClose = 4;							//云台控制IrisClose
	protected static final int PTZ_Up = 5;							//云台控制Up
	protected static final int PTZ_Down= 6;							//云台控制Down
	protected static final int PTZ_Right = 7;							//云台控制Right
	protected static final int PTZ_Left = 8;							//云台控制Left
	protected static final int PTZ_LeftUp= 9;							//云台控制LeftUp
	protected static final int PTZ_RightUp = 10;							//云台控制RightUp
	protected static final int PTZ_LeftDown = 11;							//云台控制LeftDown 
	protected static final int PTZ_RightDown = 12;							//云台控制RightDown
	protected static final int PTZ_AutoOpen = 13;							//云台控制AutoOpen
	protected static final int PTZ_BlowOpen = 14;							//云台控制BlowOpen
	protected static final int PTZ_LightOpen= 15;							//云台控制LightOpen
	protected static final int PTZ_ZoomIn= 16;							//云台控制ZoomIn
	protected static final int PTZ_ZoomOut = 17;							//云台控制ZoomOut
	protected static final int PTZ_CameraSwitch = 18;						//云台控制CameraSwitch
	protected static final int PTZ_CallPreset = 19;						//云台控制到预置点
	protected static final int PTZ_NONE_DEFINE = 20;						//停止控制命令
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        System.gc();
        
        WindowManager manage = getWindowManager();
        Display display = manage.getDefaultDisplay();
       
       
        // Pixel size of the default display, read only once here at creation.
        mScreenHeight  = display.getHeight();
    	mScreenWidth   = display.getWidth();
    	
        // The cast needs the application object to be an MPClientApplication, otherwise it throws
        // ClassCastException.
        mMPClientApp = (MPClientApplication)getApplication();
        mMPClientApp.addActivity(this);
        
        // Created here, so setCurSelWnd and updateCurSelWnd dereference null if they are called
        // before onCreate.
        mDisplayManager = new VideoSurfaceViewMgr(mMPClientApp);
    }
    
	protected void showMsg(CharSequence msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	protected int getCurSelWnd()
	{
		return miCurSelWnd;
	}
	
	protected void setCurSelWnd(int iCurSelWnd)
	{
		miCurSelWnd = iCurSelWnd;
		// Keeps the display manager's selected index equal to the local one.
		mDisplayManager.setCurSelWndIndex(miCurSelWnd);
	}
	
	protected int getCurSelWndShowState()
	{
		return misCurSelWndShowState;
	}
	
	protected void setCurSelWndShowState(int iCurSelWndShowState)
	{
		SaveCurSelWndOldShowState();
		misCurSelWndShowState = iCurSelWndShowState;

		Log.d(logtag, "setCurSelWndShowState() : " + misCurSelWndShowState);
	}
	
	protected void SaveCurSelWndOldShowState()
	{
		misCurSelWndShowStateOld = misCurSelWndShowState;
		Log.d(logtag, "SaveCurSelWndOldShowState() : " + misCurSelWndShowStateOld);
	}
	
	protected int getCurSelWndOldShowState()
	{
		Log.d(logtag, "getCurSelWndOldShowState() : " + misCurSelWndShowStateOld);
		return misCurSelWndShowStateOld;
	}
	
	protected void updateCurSelWnd(int iCurSelWnd)
	{
		// iCurSelWnd is 1-based: passing 3 selects index 2. If that index is already selected,
		// nothing is sent and nothing is redrawn.
		if(miCurSelWnd != iCurSelWnd-1)
		{
			setCurSelWnd(iCurSelWnd-1);
			Message message = new Message();
			message.what = PLAY_STATUS_CHANGED;
			if(mDisplayManager.isPlaying(iCurSelWnd-1))
			{
				message.arg1  = 1;
			}
			else
			{
				message.arg1  = 0;
			}

			// The device list exists only once the live view has been opened.
			if(DeviceListActivity.mUpdateDeviceHandler != null)
			{
				DeviceListActivity.mUpdateDeviceHandler.sendMessage(message);
			}
			for(int i=0;i<MAX_WND_NUM;i++)
			{
				mDisplayManager.setbDrawBK(i, true);
			}
		}
	}

}
