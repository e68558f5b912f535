/*
 * Plays local .mp4 recordings from a fixed folder through native player calls on the application
 * object, with the video drawn into display-manager surface 0. The Open button lists the folder
 * into a file dialog. Its OK button opens the chosen path and sets the seek bar maximum to the
 * file's total time. Play starts native playback and a timer that every 500 ms posts a message.
 * The main-thread handler turns each message into a seek-bar update from the played time, and
 * releasing the seek bar seeks. The dialog handlers share mdataFiles, mstrLocalFileName and
 * selFilePos, and rotation moves the play window between layouts.
 */
package com.rennodor.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.rennodor.mgr.VideoSurfaceViewMgr;
import com.rennodor.view.VideoSurfaceView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FilePlayActivity extends ActivityBase  implements SeekBar.OnSeekBarChangeListener{

	private static final String logtag = "FilePlayActivity";
	/**
	 * Index into mdataFiles of the checked dialog row; the delete handlers set it back to 0 when
	 * the folder shrinks.
	 */
	private static int selFilePos = 0;
	/**
	 * Its maximum comes from native_P_getTotalFileTime and its progress from
	 * native_P_getPlayedTime, so both share the native time unit with no scaling.
	 */
	private SeekBar mFilePlaySeekBar;
	
	@SuppressLint("SdCardPath")
    private static final String FILE_SAVE_PATH = "/sdcard/MPClient/";
	
	/**
	 * One listener serves all eight playback buttons and picks the action by comparing the clicked
	 * view with the button fields set in onCreate; exceptions on the open and play paths are
	 * swallowed.
	 */
	private OnClickListener mbtnPlayControlListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			Button btn = (Button)v;
			if(btn == mbtnOpen)
			{
				Log.d(logtag, "onClick - mbtnOpen");
				try{
					// checkLocalFileInfo returns false only when the folder cannot be listed, so
					// an empty folder still shows the dialog with no rows.
					if(checkLocalFileInfo())
					{
						Log.d(logtag,"checkFileInfo - OK");
						showDialogLocalFileInfo();						
					}
				}catch(Exception e){}
			}
			else if(btn == mbtnPlay)
			{
				Log.d(logtag, "onClick - mbtnPlay");
				// Progress and queue 0 are reset before native play so the old position and stale
				// frames are not shown.
				mFilePlaySeekBar.setProgress(0);
				mDisplayManager.emptyQueue(0);
				try{
					if(mMPClientApp.native_P_play())
					{
						mDisplayManager.setPlaying(0, true);
						// A new Timer is created on every successful play, and the one of an
						// earlier play is cancelled first, so one timer polls at a time.
						if(mTimer != null)
						{
							mTimer.cancel();
						}
						mTimer = new Timer(true);
						// The first run is after 500 ms and then every 500 ms; the timer thread is
						// a daemon, so it does not keep the process alive.
						mTimer.schedule(new PlayedTimeTask(), 500, 500);
						Log.d(logtag, "native_P_play() successfully !");
					}
					else
					{
						Log.d(logtag, "native_P_play() fail !");
					}
				}catch(Exception e){}
			}
			else if(btn == mbtnStop)
			{
				Log.d(logtag, "onClick - mbtnStop");					
				stopAllFilePlay();
			}
			else if(btn == mbtnPause)
			{
				Log.d(logtag, "onClick - mbtnPause");
				// Pause, slow, fast and the frame-step buttons each make one native call; the
				// activity's own state is unchanged and the timer keeps updating progress.
				mMPClientApp.native_P_pause();
			}
			else if(btn == mbtnSlow)
			{
				Log.d(logtag, "onClick - mbtnSlow");
				mMPClientApp.native_P_slow();
			}
			else if(btn == mbtnFast)
			{
				Log.d(logtag, "onClick - mbtnFast");
				mMPClientApp.native_P_fast();
			}				
			else if(btn == mbtnUp)
			{
				Log.d(logtag, "onClick - mbtnUp");
				mMPClientApp.native_P_upframe();
			}					
			else if(btn == mbtnNext)
			{
				Log.d(logtag, "onClick - mbtnNext");	
				mMPClientApp.native_P_nextFrame();
			}		
		}
		
	};
	
	// Periodically posts a progress-refresh message to the UI thread
	class PlayedTimeTask extends TimerTask
	{
		/**
		 * Runs on the timer thread, which may not touch views, so it only posts message 1 to
		 * mTimerHandler; after onDestroy sets mCancelThread it posts nothing.
		 */
		@Override
		public void run()
		{
			if(mCancelThread == false)
			{
				Message message = new Message();      
				message.what = 1;      
				mTimerHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Built during activity construction with the no-argument constructor, so it binds to the main
	 * thread's looper and may update the seek bar.
	 */
	private final Handler mTimerHandler = new Handler() 
	{

		public void handleMessage(Message msg) 
		{     
			switch (msg.what) 
			{
				case 1:
				{
					// Narrowed to int for the SeekBar, in the same unit as the maximum set when
					// the file was opened.
					long iProgress = mMPClientApp.native_P_getPlayedTime();
					mFilePlaySeekBar.setProgress((int)iProgress);
					break;
				}
			}
			super.handleMessage(msg); 
		}
	};
	
	
	/**
	 * Progress timer of the current play: replaced on each successful Play, cancelled by
	 * stopAllFilePlay and when a new file is opened.
	 */
	private Timer 			mTimer 					= null;
	private Button			mbtnOpen 				= null;
	private Button			mbtnPlay 				= null;
	private Button			mbtnStop 				= null;
	private Button			mbtnPause 				= null;
	private Button			mbtnSlow 				= null;
	private Button			mbtnFast 				= null;
	private Button			mbtnUp 					= null;
	private Button			mbtnNext 				= null;
	/**
	 * Result of the last folder listing; row i of the dialog list is mdataFiles[i] because
	 * checkLocalFileInfo adds names in array order.
	 */
	private File[]			mdataFiles				= null;
	/**
	 * Full path of the selected file; set when the dialog opens or a row is clicked, and set to
	 * null after OK and after delete-all.
	 */
	private String			mstrLocalFileName 		= null;
	private Dialog 			mDlgLocalFileInfo 		= null;
	private View 			mViewLocalFileInfo		= null;
	private ListView 		mListViewLocalFileInfo 	= null;
	private List<String> 	mListLocalFileInfo 		= null;
	private ArrayAdapter<String>		mListViewAdapterLocalFileInfo = null;
	private Button			mbtnLocalFileInfo_ok	= null;
	private Button			mbtnLocalFileInfo_no	= null;
	private Button			mbtnLocalFileInfo_del	= null;
	private boolean			mCancelThread 			= false;
	
	/**
	 * These lifecycle callbacks only log; setup is in onCreate and teardown in onDestroy.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		Log.d(logtag, "==========================onPause()==========================");
	}
	@Override
	protected void onRestart()
	{
		super.onRestart();
		Log.d(logtag, "==========================onRestart()==========================");
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		Log.d(logtag, "==========================onResume()==========================");
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		Log.d(logtag, "==========================onStart()==========================");
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		Log.d(logtag, "==========================onStop()==========================");
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) 
    {
		super.onConfigurationChanged(newConfig);
		// Switching between landscape and portrait moves the play window into or out of the
		// full-screen layout (SHOW_ALL_SCREEN). The pre-full-screen state is restored on return to
		// portrait.
		View curView = mDisplayManager.getSurfaceView(getCurSelWnd());
		// Example: rotating to landscape while in SHOW_MAX calls ChangeCurSelWndShowState(view,
		// SHOW_ALL_SCREEN, SHOW_MAX), which moves the view from the window manager layout to the
		// main one and then records SHOW_ALL_SCREEN.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// This guard keeps a second landscape change from re-adding a window that is already
			// full-screen.
			if(getCurSelWndShowState() != SHOW_ALL_SCREEN)
			{
				if(ChangeCurSelWndShowState(curView, SHOW_ALL_SCREEN, getCurSelWndShowState()) == true)
				{
					setCurSelWndShowState(SHOW_ALL_SCREEN);
				}
			}
		}
		else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if(getCurSelWndShowState() == SHOW_ALL_SCREEN)
			{
				// When going back to portrait, the old state argument is SHOW_ALL_SCREEN because
				// the window currently sits in the main layout.
				if(ChangeCurSelWndShowState(curView, getCurSelWndOldShowState(), SHOW_ALL_SCREEN) == true)
				{
					setCurSelWndShowState(getCurSelWndOldShowState());
				}
			}
		}
		Log.d(logtag, "==========================onConfigurationChanged()==========================");
    }
	
	@Override
	protected void onDestroy() 
	{
		// Playback and the timer stop first, then the display manager is emptied and its thread
		// cancelled, and the keyguard disabled in onCreate is re-enabled.
		stopAllFilePlay();		
		mDisplayManager.emptyElement();
		mDisplayManager.cancelThread();
		mMPClientApp.mLock.reenableKeyguard();
		mCancelThread =  true;
		System.gc();
		super.onDestroy();		
		Log.d(logtag, "==========================onDestroy()==========================");
	}
  
	// Moves the play window between the window layout (SHOW_NORMAL, SHOW_MAX) and the full-screen
	// layout (SHOW_ALL_SCREEN)
	public boolean ChangeCurSelWndShowState(View PlayWnd,int iShowState,int iOldShowState)
	{
		// NORMAL and MAX both target the window manager layout and ALL_SCREEN the main one; for
		// the old state only MAX and ALL_SCREEN name a layout, so an old SHOW_NORMAL removes the
		// view from no manager.
		boolean bres = false;
		LinearLayout playlinelayoutmgr = null;
		LinearLayout playlinelayoutmgrOld = null;
		if(PlayWnd == null)
		{
			// A null view moves nothing and reports false, so the caller keeps its recorded state.
			return false;
		}
		switch(iShowState)
		{
			case SHOW_NORMAL:
			{
				playlinelayoutmgr  = (LinearLayout)findViewById(R.id.fileplayactivity_lineLayoutwndmgr);				
				break;
			}
			case SHOW_MAX:
			{	
				playlinelayoutmgr  = (LinearLayout)findViewById(R.id.fileplayactivity_lineLayoutwndmgr);
				break;
			}	
			case SHOW_ALL_SCREEN:
			{
				playlinelayoutmgr  = (LinearLayout)findViewById(R.id.fileplayactivity_lineLayoutmainmgr);
				break;
			}				
			default:
				break;
		}
		switch(iOldShowState)
		{
			case SHOW_MAX:
			{	
				playlinelayoutmgrOld  = (LinearLayout)findViewById(R.id.fileplayactivity_lineLayoutwndmgr);
				break;
			}
			case SHOW_ALL_SCREEN:
			{
				playlinelayoutmgrOld  = (LinearLayout)findViewById(R.id.fileplayactivity_lineLayoutmainmgr);
				break;
			}	
			default:
				break;
		}
		if(playlinelayoutmgrOld != null)
		{
			// The view is detached from its old parent first because Android rejects adding a view
			// that still has a parent.
			playlinelayoutmgrOld.removeView(PlayWnd);
		}	
		LinearLayout playlinelayout = (LinearLayout)findViewById(R.id.fileplayactivity_lineLayoutwnd);
		playlinelayout.removeAllViews();
		// SHOW_NORMAL re-adds surface 0 into the small window slot instead of PlayWnd.
		if(iShowState == SHOW_NORMAL)
		{
			playlinelayout.addView(mDisplayManager.getSurfaceView(0));
		}
		else
		{
			// If the view already sits in the target layout, false is returned; the old layout and
			// the small window slot have already been cleared by then.
			if(PlayWnd.getParent() == playlinelayoutmgr)
			{
				return bres;
			}
			// An iShowState outside the three show states leaves playlinelayoutmgr null.
			playlinelayoutmgr.addView(PlayWnd);
		}
	
		// A true result tells the caller to record the new show state.
		playlinelayoutmgr.invalidate();
		bres = true;
		return bres;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.d(logtag, "==========================onCreate! ==========================");
		// The page id tells the application which screen is active.
		mMPClientApp.setCurPage(MPClientApplication.PAGE_FILEPLAY);
		// The lock is stored on the application object so onDestroy can re-enable it.
		mMPClientApp.mLock = mMPClientApp.mKeyGuardManager.newKeyguardLock("FilePlayActivity");
		mMPClientApp.mLock.disableKeyguard();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fileplayactivity);
		// Surface 0 is the only play window; every display-manager call in this activity uses
		// index 0.
		mDisplayManager.setSurfaceView(0,(VideoSurfaceView)findViewById(R.id.fileplayactivity_playwnd));
		// The local-file display type with a maximum of one display sets a single-window layout
		// for file playback.
		mDisplayManager.setmDisplayType(VideoSurfaceViewMgr.DISPLAY_TYPE_LOCALFILE);
		mDisplayManager.setMiMaxDisplayNum(1);
		mFilePlaySeekBar = (SeekBar)findViewById(R.id.fileplayactivity_playseekbar);
		mFilePlaySeekBar.setOnSeekBarChangeListener(this);
		mbtnOpen = (Button)findViewById(R.id.fileplayactivity_openbtn);
		mbtnPlay = (Button)findViewById(R.id.fileplayactivity_playbtn);
		mbtnStop = (Button)findViewById(R.id.fileplayactivity_stopbtn);
		mbtnPause = (Button)findViewById(R.id.fileplayactivity_pausebtn);
		mbtnSlow = (Button)findViewById(R.id.fileplayactivity_slowbtn);
		mbtnFast = (Button)findViewById(R.id.fileplayactivity_fastbtn);
		mbtnUp = (Button)findViewById(R.id.fileplayactivity_upbtn);
		mbtnNext = (Button)findViewById(R.id.fileplayactivity_nextbtn);
		
		mbtnOpen.setOnClickListener(mbtnPlayControlListener);
		mbtnPlay.setOnClickListener(mbtnPlayControlListener);
		mbtnStop.setOnClickListener(mbtnPlayControlListener);
		mbtnPause.setOnClickListener(mbtnPlayControlListener);
		mbtnSlow.setOnClickListener(mbtnPlayControlListener);
		mbtnFast.setOnClickListener(mbtnPlayControlListener);
		mbtnUp.setOnClickListener(mbtnPlayControlListener);
		mbtnNext.setOnClickListener(mbtnPlayControlListener);	
		// Must run before any checkLocalFileInfo call because it creates the list and adapter that
		// method clears and fills.
		createDialogLocalFileInfo();		
		// Starting in SHOW_MAX means the first landscape change moves the view out of the window
		// manager layout.
		setCurSelWndShowState(SHOW_MAX);		
		mDisplayManager.startFilePlayThread();
		mCancelThread = false;
	}
	/**
	 * Shared by the Stop button and onDestroy; it cancels the timer, stops native play, clears
	 * queue 0, zeroes progress and marks surface 0 as not playing with its background drawn.
	 */
	private void stopAllFilePlay()
	{
		if(mTimer != null)
		{
			mTimer.cancel();
		}
		try{
			mMPClientApp.native_P_stop();
		}catch(Exception e){}
		
		mDisplayManager.emptyQueue(0);
		mFilePlaySeekBar.setProgress(0);
		mDisplayManager.setPlaying(0, false);
		mDisplayManager.setbDrawBK(0, true);
	}
	/**
	 * The suffix match is case-sensitive: "a.mp4" is accepted and "a.MP4" is not.
	 */
	public FilenameFilter getFileExtensionFilter(String extension)
	{
		return new FilenameFilter()
		{
			public boolean accept(File file,String name)
			{
				return name.endsWith(extension);
			}
		};
	}
	// Reloads the list of .mp4 files in the save folder; false if the folder can't be listed
	private boolean checkLocalFileInfo()
	{
		// The list is cleared before listing, so a failed listing leaves the dialog empty.
		mListLocalFileInfo.clear();
		mListViewAdapterLocalFileInfo.notifyDataSetChanged();
		File home = new File(FILE_SAVE_PATH);
		// File.listFiles returns null when the path is not a readable directory, which is the
		// false case below.
		mdataFiles = home.listFiles(getFileExtensionFilter(".mp4"));
		if(mdataFiles != null)
		{
			int i=0;
			while(i < mdataFiles.length)
			{
				mListLocalFileInfo.add(mdataFiles[i++].getName());
			}
			mListViewAdapterLocalFileInfo.notifyDataSetChanged();
			mListViewLocalFileInfo.invalidate();
			return true;
		}
		else
		{
			return false;
		}		
	}

	/**
	 * The adapter keeps this same list, so clearing or adding to it and then calling
	 * notifyDataSetChanged updates the rows.
	 */
	private List<String> getFileInfoListData() 
	{
		mListLocalFileInfo = new ArrayList<String>();
		return mListLocalFileInfo;
	}
	public void createDialogLocalFileInfo()
	{
		mViewLocalFileInfo = getLayoutInflater().inflate(R.layout.fileplayactivity_fileinfo, null);  
		mDlgLocalFileInfo  = new Dialog(this);
		mDlgLocalFileInfo.setContentView(mViewLocalFileInfo);
		mDlgLocalFileInfo.setTitle(getString(R.string.fileplayinfo_title));
		// The dialog fills the screen.
		mDlgLocalFileInfo.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		mListViewAdapterLocalFileInfo = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, getFileInfoListData());
		mListViewLocalFileInfo		  = (ListView)mViewLocalFileInfo.findViewById(R.id.fileplay_fileinfo_list);
		mbtnLocalFileInfo_ok  		  = (Button)mViewLocalFileInfo.findViewById(R.id.fileplay_fileinfosel_ok);
		mbtnLocalFileInfo_no		  = (Button)mViewLocalFileInfo.findViewById(R.id.fileplay_fileinfosel_no);
		mbtnLocalFileInfo_del		  = (Button)mViewLocalFileInfo.findViewById(R.id.fileplay_fileinfosel_delete);
		mListViewLocalFileInfo.setAdapter(mListViewAdapterLocalFileInfo);
		mListViewLocalFileInfo.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Row 0 starts checked; showDialogLocalFileInfo later checks the row from selFilePos.
		mListViewLocalFileInfo.setItemChecked(0, true);
		mListViewLocalFileInfo.setCacheColorHint(0);	
	}
	public void showDialogLocalFileInfo()
	{				
		// With no files, no path is preselected and mstrLocalFileName keeps its earlier value.
		if(mdataFiles != null&&(mdataFiles.length>0))
		{
			// selFilePos is static, so it survives across dialog openings and activity instances.
			// If the folder now holds fewer files, the first one is chosen; the checked row shows
			// the choice.
			if(selFilePos >= mdataFiles.length)
			{
				selFilePos = 0;
			}
			mListViewLocalFileInfo.setItemChecked(selFilePos, true);
			mstrLocalFileName = mdataFiles[selFilePos].getPath();
		}
		// Each show re-registers the listeners; setting a listener replaces the previous one, so
		// they do not pile up.
		mListViewLocalFileInfo.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				if(position >= 0)
				{	
					mstrLocalFileName = mdataFiles[position].getPath();
					selFilePos = position;
				}
			}
		});		
		mbtnLocalFileInfo_ok.setOnClickListener(
			new OnClickListener()
			{
				public void onClick(View  v) 
				{								
					// On success the earlier play's timer is cancelled, so progress freezes until
					// Play is pressed; the path is cleared and the dialog closed either way.
					if(mMPClientApp.native_P_openFile(mstrLocalFileName))
					{
						if(mTimer != null)
						{
							mTimer.cancel();
						}
						int TotalFileTime = (int)mMPClientApp.native_P_getTotalFileTime();
						mFilePlaySeekBar.setMax(TotalFileTime);
						Log.d(logtag, "native_P_openFile() successfully !");
					}
					else
					{
						Log.d(logtag, "native_P_openFile() fail !");
					}
					mstrLocalFileName = null;
					mDlgLocalFileInfo.dismiss();								
				}									
			}
		);
		
		// Long press deletes all listed files
		mbtnLocalFileInfo_del.setOnLongClickListener(new OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v) 
			{
				// With no listed files it returns false and leaves the long press unconsumed.
				if(mdataFiles.length <= 0)
				{
					return false;
				}
				new AlertDialog.Builder(FilePlayActivity.this)
				.setTitle(FilePlayActivity.this.getString(R.string.fileplay_del_file_title))
				.setMessage(FilePlayActivity.this.getString(R.string.fileplay_del_all_file_tipinfo))
				.setNegativeButton("No", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Each listed file is deleted by path; a false result from delete
								// is not checked, and the list is reloaded afterwards.
								for(int i = 0; i < mdataFiles.length; i++)
				        		{
				        			File file = new File(mdataFiles[i].getPath());
				        			if(null != file && file.exists())
				        			{
				        				 try
				        				 {
				        					 file.delete();        					  
				        				 }
				        				 catch(Exception e)
				        				 {
				        					 e.printStackTrace();
				        				 }    					 
				        			}
				        		}																								
								checkLocalFileInfo();
								mstrLocalFileName = null;
								selFilePos = 0;
							}
						}).show();		
				return true;
			}
			
		});
		
		// Short press deletes the selected file
		mbtnLocalFileInfo_del.setOnClickListener(
				new OnClickListener()
				{
					public void onClick(View  v) 
					{	
						if(mdataFiles.length > 0)
						{
							new AlertDialog.Builder(FilePlayActivity.this)
							.setTitle(FilePlayActivity.this.getString(R.string.fileplay_del_file_title))
							.setMessage(FilePlayActivity.this.getString(R.string.fileplay_del_file_tipinfo))
							.setNegativeButton("No", new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int which) {

										}
									})
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int whichButton) {
											// Deletes the file whose path the dialog currently
											// holds as selected.
											File file = new File(mstrLocalFileName);
									        if(null != file && file.exists())
									        {
									        	 if(file.delete())
									        	 {
									        		 // Example: with 3 files and selFilePos 2 deleted,
									        		 // the new length is 2, so selection goes to row 0
									        		 // and its path; deleting row 0 of 3 keeps index 0,
									        		 // which now names the former second file.
									        		 checkLocalFileInfo();
									        		 if(mdataFiles.length <= 0)
									        		 {
									        			 mstrLocalFileName = null;
									        		 }
									        		 else
									        		 {
									        			 if(selFilePos >= mdataFiles.length)
									        			 {
									        				 selFilePos--;
									        				 mListViewLocalFileInfo.setItemChecked(0, true);
									        				 selFilePos = 0;
									        			 }
									        			 mstrLocalFileName = mdataFiles[selFilePos].getPath(); 
									        		 }							        		
									        	 }									        	
									        }							
										}
									}).show();	
						}
					}									
				}
		);
		
		mbtnLocalFileInfo_no.setOnClickListener(
			new OnClickListener()
			{
					public void onClick(View  v) 
					{               						
						// Closing keeps selFilePos, so the next opening checks the same row again.
						mDlgLocalFileInfo.dismiss();
					}									
			}
		);
		mDlgLocalFileInfo.show();
	}

	/**
	 * Left empty so that the timer's setProgress calls never seek.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if(seekBar != null)
		{
			int progress = seekBar.getProgress();
			Log.d(logtag, "onStartTrackingTouch  : "+progress);						
		}
		
	}
	/**
	 * Seeking happens only when the drag ends, passing the progress straight through in the native
	 * time unit.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(seekBar != null)
		{
			int progress = seekBar.getProgress();
			Log.d(logtag, "onStopTrackingTouch  : "+progress);
			mMPClientApp.native_P_setPlayedTime(progress);	
		}
		
	}
}
