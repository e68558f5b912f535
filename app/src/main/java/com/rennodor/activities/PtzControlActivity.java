/*
 * Turns touches on ten pan, tilt, zoom, focus and iris buttons into pan-tilt-zoom command messages
 * for the playback screen. One shared touch listener routes every touch event to sendPTZCmd.
 * sendPTZCmd finds the command by comparing the touched view with each button field. It then packs
 * the command code and the raw motion action into a Bundle and posts it to PlayActivity's static
 * handler. Because a message goes out for each touch event, a press and a release of one button
 * reach the handler as separate messages.
 */
package com.rennodor.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * 云台控制界面
 */
public class PtzControlActivity extends ActivityBase
{
	private MPClientApplication 	mMPClientApp;
	
	private Button					mbtnGoUp 		= 	null;
	private Button					mbtnGoDown		= 	null;
	private Button					mbtnGoLeft		=	null;
	private Button					mbtnGoRight		=	null;
	private Button					mbtnZoomIn		=	null;
	private Button					mbtnZoomOut		=	null;
	private Button					mbtnFocusAdd	= 	null;
	private Button					mbtnFocusReduce	=	null;
	private Button					mbtnIrisOpen	= 	null;
	private Button					mbtnIrisClose	=	null;
	
	/**
	 * Static reference to the latest created instance, assigned in onCreate.
	 */
	public static PtzControlActivity instance = null;
	
	private static final String logtag = "PtzControlActivity";
	
    @Override    
    protected void onPause() 
    {    
    	super.onPause(); 
    	Log.d(logtag,"==========================onPause()==========================");
    }
    
    @Override    
    protected void onRestart() 
    {    
    	super.onRestart();
    	Log.d(logtag,"==========================onRestart()==========================");
    }    
      
    @Override    
    protected void onResume() 
    {    
    	super.onResume(); 
    	Log.d(logtag,"==========================onResume()==========================");
    }    
      
    @Override    
    protected void onStart() 
    {    
    	super.onStart(); 
    	Log.d(logtag,"==========================onStart()==========================");
    }    
      
    @Override    
    protected void onStop() 
    {    
    	super.onStop();
    	Log.d(logtag,"==========================onStop()==========================");
    }    
      
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	super.onConfigurationChanged(newConfig);
    	if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
    	{
    	}
    	else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {

        }
    	
    	Log.d(logtag,"==========================onConfigurationChanged()==========================");
    }
    
    @Override
    protected void onDestroy() 
    {
    	System.gc();
    	super.onDestroy(); 
    	Log.d(logtag,"==========================onDestroy()==========================");
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	Log.d(logtag,"==========================onCreate()==========================");
    	
    	super.onCreate(savedInstanceState);

    	System.gc();
    	setContentView(R.layout.ptzctrl);
    	
    	instance = this;
    	mMPClientApp = (MPClientApplication)getApplication();
    	
    	// Must run after setContentView, since findViewById only searches the inflated layout and
    	// would return null before it.
    	InitBtn();
    }
    
    /*初始化按钮*/
    private void InitBtn()
    {
    	mbtnGoUp 		= 	(Button)findViewById(R.id.btn_goup);
    	mbtnGoDown 		= 	(Button)findViewById(R.id.btn_godown);
    	mbtnGoLeft 		= 	(Button)findViewById(R.id.btn_goleft);
    	mbtnGoRight 	= 	(Button)findViewById(R.id.btn_goright);
    	mbtnZoomIn 		= 	(Button)findViewById(R.id.btn_zoomin);
    	mbtnZoomOut 	= 	(Button)findViewById(R.id.btn_zoom_out);
    	mbtnFocusAdd 	= 	(Button)findViewById(R.id.btn_focus_add);
    	mbtnFocusReduce	= 	(Button)findViewById(R.id.btn_focus_reduce);
    	mbtnIrisOpen	= 	(Button)findViewById(R.id.btn_iris_open);
    	mbtnIrisClose 	= 	(Button)findViewById(R.id.btn_iris_close);
    	
    	/*监听按钮*/
    	ButtonListener btnListener = new ButtonListener();
     	mbtnGoUp.setOnTouchListener(btnListener);
     	mbtnGoDown.setOnTouchListener(btnListener);
     	mbtnGoLeft.setOnTouchListener(btnListener);
     	mbtnGoRight.setOnTouchListener(btnListener);
     	mbtnZoomIn.setOnTouchListener(btnListener);
     	mbtnZoomOut.setOnTouchListener(btnListener);
     	mbtnFocusAdd.setOnTouchListener(btnListener);
     	mbtnFocusReduce.setOnTouchListener(btnListener);
     	mbtnIrisOpen.setOnTouchListener(btnListener);
     	mbtnIrisClose.setOnTouchListener(btnListener);
    }
    
    /*按钮监听*/
	class ButtonListener implements View.OnTouchListener 
	{
		public boolean onTouch(View v,MotionEvent event)
		{
			sendPTZCmd(v,event);
			
			// Returning false leaves the event unconsumed, so the button's own handling, such as
			// its pressed look, still runs. Since the button takes the down event, the listener
			// still sees the later events of the same gesture.
			return false;
		}
	}
    
	/**
	 * Message "what" code that marks these messages as PTZ commands for the receiving handler.
	 */
	private static final int PTZ_CTRL = 2;
	
	
	/*发送云台命令*/
	private void sendPTZCmd(View v,MotionEvent event) 
	{
		// Stays -1 if the view is none of the ten buttons, and the message is still sent.
		int ptzCmd = -1;
		// Raw action value: a press gives ACTION_DOWN and a release gives ACTION_UP, with any
		// ACTION_MOVE events in between. Each of these produces its own message.
		int motionEvt = event.getAction();
		// The codes are the PTZ_ values that the receiver expects.
		if(v==mbtnIrisOpen)/*调光圈*/
			ptzCmd = PTZ_IrisOpen;
		else if(v==mbtnIrisClose)/*调光圈*/
			ptzCmd = PTZ_IrisClose;
		else if(v==mbtnZoomIn)/*变倍*/
			ptzCmd = PTZ_ZoomIn;	
		else if(v==mbtnZoomOut)/*变倍*/
			ptzCmd = PTZ_ZoomOut;
		else if(v==mbtnFocusAdd)/*调焦*/
			ptzCmd = PTZ_FocusFar;
		else if(v==mbtnFocusReduce)/*调焦*/
			ptzCmd = PTZ_FocusNear;
		else if(v==mbtnGoUp)/*上*/
			ptzCmd = PTZ_Up;
		else if(v==mbtnGoDown)/*下*/
			ptzCmd = PTZ_Down;
		else if(v==mbtnGoLeft)/*左*/
			ptzCmd = PTZ_Left;
		else if(v==mbtnGoRight)/*右*/
			ptzCmd = PTZ_Right;
		
		Bundle bData = new Bundle();
		bData.putInt("ptzCmd",ptzCmd); 
		bData.putInt("motionEvt",motionEvt);
	
		// obtainMessage(what, obj) stores the Bundle in msg.obj rather than in the message data,
		// so the handler must read it from obj; sendMessage queues it on the handler's thread.
		Message message = PlayActivity.mPlayCtrlHandler.obtainMessage(PTZ_CTRL,bData);
		PlayActivity.mPlayCtrlHandler.sendMessage(message);
	}
}
