/*
 * Shows two single-choice lists: the servers marked online in the application's shared
 * mMapDevInfoMgr map, and the cameras of the selected server. A play button sends a control bundle
 * to PlayActivity's static handler. onCreate builds the views and lists, and onResume and the
 * CENTER_INFO_CHANGED message rebuild both lists from the map. Fields for the selected server
 * name, camera position, play flag and sub-stream flag are shared by the click listeners, the
 * handler and the bundle sent on play. The static instance and handler let other classes post
 * PLAY_STATUS_CHANGED or CENTER_INFO_CHANGED here.
 */
package com.rennodor.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;

import com.rennodor.tools.CameraListAdapter;
import com.rennodor.tools.DevInfo;
import com.rennodor.tools.ServerListAdapter;
import com.rennodor.view.CornerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DeviceListActivity extends Activity {
	private static final String logtag = "DeviceListActivity";
	private MPClientApplication mMPClientApp;
	
	/**
	 * Both statics are overwritten each time onCreate runs, so they point at the most recently
	 * created activity.
	 */
	public static DeviceListActivity instance = null;
	public static UpdateDeviceHandler mUpdateDeviceHandler = null;	
	/**
	 * Values for msg.what. This class handles PLAY_STATUS_CHANGED and CENTER_INFO_CHANGED;
	 * DEVLIST_CTRL is only sent out to PlayActivity.
	 */
	private static final int PLAY_STATUS_CHANGED      = 0;
	private static final int DEVLIST_CTRL             = 1;
	private static final int CENTER_INFO_CHANGED      = 3;	
	
	//own handler for receiving information
	public class UpdateDeviceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLAY_STATUS_CHANGED:
                    try {
                        // The incoming status is the only thing that changes mbPlaying after
                        // InitButton; arg1 1 shows the stop icon and marks playing, arg1 0 shows
                        // the play icon and marks stopped.
                        if (msg.arg1 == 1) {
                        	mPlayBtn.setImageResource(R.drawable.video_stop);
                        	mbPlaying = true;
                        }else if(msg.arg1 == 0){
                        	mPlayBtn.setImageResource(R.drawable.video_play);
                        	mbPlaying = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case CENTER_INFO_CHANGED:

                	// The server list is rebuilt first, then the cameras for the name still held
                	// in mSelectedServerName; cameras are read from the map whether or not that
                	// server is online.
                	updateServerList();
                    updateCameraList(mSelectedServerName);
                    
                    break;
                    
            }
            super.handleMessage(msg);
        }
    }
	
    /**
     * One Bundle object is cleared and refilled on every click and is the same object carried by
     * each message, so it always holds the latest click's values.
     */
    private static Bundle bData = null;

    /**
     * Scratch map reused by the list builders and click listeners; each row added to a list gets
     * its own new HashMap.
     */
    private Map<String, Object> mListMap = null;
    private ImageButton mPlayBtn = null;
    private CheckBox mCheckSubStream = null;
    private	CornerListView mListViewServer = null;
    private	CornerListView mListViewCamera = null;
  
    private	List<Map<String, Object>> mListServer = null;
    private	List<Map<String, Object>> mListCamera = null;

    private ServerListAdapter mServerListAdapter = null;  
    private CameraListAdapter mCameraListAdapter = null;
	
    /**
     * mCameraId is a row position in the camera list; mServerId starts at -1 so the first click on
     * any server row, even row 0, is handled.
     */
    private int mCameraId = -1;
    private int mServerId = -1;   
    private String mSelectedServerName = null;
    private boolean mbSubStream = false;
    private boolean mbPlaying = false;

    
    @Override
    protected void onPause() {
    	super.onPause();
    	Log.d(logtag, "==========================onPause()==========================");
    }

    @Override
    protected void onRestart() {
    	super.onRestart();
    	Log.d(logtag, "==========================onRestart()==========================");
    }

    @Override
    protected void onResume() {
    	super.onResume();

        // onResume also runs right after onCreate, so on first launch both lists are filled twice.
        updateServerList();
        updateCameraList(mSelectedServerName);
        
    	Log.d(logtag, "==========================onResume()==========================");
    }
  
    @Override
    protected void onStart() {
    	super.onStart();
    	Log.d(logtag, "==========================onStart()==========================");
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	Log.d(logtag, "==========================onStop()==========================");
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	Log.d(logtag, "==========================onDestroy()==========================");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(logtag, "==========================onCreate()==========================");
        super.onCreate(savedInstanceState);
        System.gc();

        setContentView(R.layout.devicelist);

        // The handler is created after the lists and buttons exist, and bData is only read on a
        // click, so its late creation is harmless.
        instance = this;
        mMPClientApp = (MPClientApplication)getApplication();        
        InitServerList();
        InitButton();
 
        mUpdateDeviceHandler = new UpdateDeviceHandler();
        
        bData = new Bundle();
    }
    
    private void InitButton(){
   	    
    	mPlayBtn = (ImageButton)findViewById(R.id.VideoPlay);
    	mCheckSubStream = (CheckBox)findViewById(R.id.checkSubStream);
    	    	
    	mbPlaying = false;
    	// Sub stream is the default, so the checkbox starts checked.
    	mbSubStream = true;
    	
    	mCheckSubStream.setChecked(mbSubStream);    
      
        mPlayBtn.setOnClickListener(new OnClickListener(){        	
			 @Override
             public void onClick(View v) {
				 
                 // Example: stopped, checkbox checked, server "A", camera 2 gives isPlaying false,
                 // StreamType 1, serverName "A", cameraId 2. While playing, only isPlaying true is
                 // sent.
                 bData.clear(); 				
				 bData.putBoolean("isPlaying", mbPlaying);				 
				 					   
				 if (mbPlaying == false)
                 {
	                 if (mbSubStream == true) 
			    	 {
			    		 bData.putInt("StreamType", 1); /*sub stream*/
			    	 }
			    	 else{			    		
			    		 bData.putInt("StreamType", 0); /*main stream*/
			    	 }			    	 
			    
				     bData.putString("serverName", mSelectedServerName);
				     bData.putInt("cameraId", mCameraId);	
                 } 
			    
			     // Sends DEVLIST_CTRL with the bundle to PlayActivity. This needs
			     // PlayActivity.mPlayCtrlHandler to have been created already.
			     Message message = PlayActivity.mPlayCtrlHandler.obtainMessage(DEVLIST_CTRL, bData);
			     PlayActivity.mPlayCtrlHandler.sendMessage(message);
				
             }		 
        });
                
        mCheckSubStream.setOnClickListener(new OnClickListener(){
 			 @Override
              public void onClick(View v) {	
 				 // isChecked already reflects the toggle made by this click; the value is used on
 				 // the next play press.
 				 mbSubStream = mCheckSubStream.isChecked();				      
              }		 
         });
    }
    
    private void InitServerList(){
    	mListViewServer = (CornerListView)findViewById(R.id.server_list);
    	mListViewCamera = (CornerListView)findViewById(R.id.camera_list);
    	    	
    	// The adapters get the same list objects stored in mListServer and mListCamera, so the
    	// update methods change the rows in place and only need notifyDataSetChanged.
    	mServerListAdapter = new ServerListAdapter(this, getServerListData() );
    	mCameraListAdapter = new CameraListAdapter(this, getCameraListData());
        
        // This depends on mListServer and mServerListAdapter being set just above; with
        // mListServer null it returns without doing anything.
        updateServerList(); 

        // Adapters, choice mode and click listeners are attached whether or not a server is online
        // yet, so that later refreshes show what they fill in.
        {
	        mListViewServer.setAdapter(mServerListAdapter);    
	        mListViewServer.setChoiceMode(ListView. CHOICE_MODE_SINGLE);
	        // Row 0 is marked checked even when the list is still empty.
	        mListViewServer.setItemChecked(0, true); // Make sure item #1 is checked
	        mListViewServer.setCacheColorHint(0);
	           
	        mListViewServer.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                // A click on the already chosen row is ignored; otherwise the row's "server"
	                // value becomes the selection and its camera list is reloaded.
	                if (position >= 0 &&  mServerId != position){	                    
	                   mListMap =(Map<String, Object>) mServerListAdapter.getItem(position);
             	
	                   String strServerName = (String) mListMap.get("server");
	                   if (strServerName != null){	                	 
	                	   mSelectedServerName = strServerName; 
	                	   // The new server's first camera is chosen, as at creation.
	                	   mCameraId = 0;
	                	   mCameraListAdapter.setCurrentID(0);
	                	   mListViewCamera.setItemChecked(0, true);
	                	   updateCameraList(strServerName);                 	   
	                	   mServerId = position;
	                   }	                   
	                }
				}
			});
	       
	        /* updated the camera list for the first time */
	        {
	        	// With no online server, mSelectedServerName stays null and mCameraId stays -1,
	        	// and those are the values a play press would send.
	        	if (mListServer.size() > 0){
	        	mListMap =(Map<String, Object>) mServerListAdapter.getItem(0);
	        	mSelectedServerName = (String) mListMap.get("server");	     	
	        	mCameraId = 0;
              updateCameraList(mSelectedServerName);
	        	}
	        
	        	/* camera list*/
	        	{	                	
                  mListViewCamera.setAdapter(mCameraListAdapter);    
                  mListViewCamera.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                  mListViewCamera.setItemChecked(0, true); // Make sure item #1 is checked
                  mListViewCamera.setCacheColorHint(0);
 
                  mListViewCamera.setOnItemClickListener(new OnItemClickListener() {
      				
      				@Override
      				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        				// The adapter's current ID drives the highlight; it is refreshed only when
        				// the position changes.
        				if (mCameraId != position){
        					mCameraListAdapter.setCurrentID(position);
        					mCameraListAdapter.notifyDataSetChanged();
        				
        					mCameraId = position;
        				}
        				
      				}
      			  });//setOnItemClickListener
        	    }	           

	        }
        }
      
    }
    
    
    private List<Map<String, Object>> getCameraListData() {
    	// Creates the backing list and keeps it in the field so the adapter and updateCameraList
    	// share it.
    	mListCamera = new ArrayList<Map<String, Object>>();
        return mListCamera;	
    }
    
    private  List<Map<String, Object>> getServerListData(){
    	mListServer = new ArrayList<Map<String, Object>>();
        return mListServer;	
    }

     /*update the server name list*/
    private void updateServerList(){
    	if (mListServer != null){
	   	     // Clearing and notifying first means the rows emptied before the rebuild are not
	   	     // shown.
	   	     mListServer.clear();
	   	     mServerListAdapter.notifyDataSetChanged();
    	}else{
    		return;
    	}
	   
	   Iterator<Entry<String, DevInfo>> iter = mMPClientApp.mMapDevInfoMgr.entrySet().iterator();	   	
	   
	   if (iter != null){			    
		    while (iter.hasNext()) {
		        Map.Entry<String, DevInfo> entry = iter.next();
		        String strKey = entry.getKey();
		        DevInfo devInfo = entry.getValue();	
       
		        // Only entries with a DevInfo whose online flag is set become rows, in the map's
		        // iteration order.
		        if (devInfo != null && devInfo.isM_OnlineStatus()){
		        	mListMap = new HashMap<String, Object>();
		        	// The "server" key is what the server click listener and InitServerList read
		        	// back.
		        	mListMap.put("server",  strKey);
		    	    mListServer.add(mListMap);
		        }
		    }
		    
		    mServerListAdapter.notifyDataSetChanged();	
		    mListViewServer.invalidate();
		    setListViewSize(mListViewServer);		    
	   }
    }

    /*update the camera name list*/
    private void updateCameraList(String strServerName){
    	// mListCamera is null only before getCameraListData has run.
    	if (mListCamera == null )  return;
	   	 mListCamera.clear();
	   	 mCameraListAdapter.notifyDataSetChanged();    	
	   	 
	     DevInfo devinfo = mMPClientApp.mMapDevInfoMgr.get(strServerName);
	     // A name not in the map leaves the camera list empty.
	     if (devinfo == null) return;
	     
	     String[] strCameraDes = devinfo.getCameraDesList();	   
	     
	     // A null array or a null first entry also leaves the list empty; otherwise getTotalCamNum
	     // rows are added, one per strCameraDes[i], so the array must hold at least that many
	     // entries.
	     if(strCameraDes == null || strCameraDes[0] == null) return;
	     
	     for (int i = 0; i < devinfo.getTotalCamNum(); i++){
	    	  mListMap = new HashMap<String, Object>();
	    	  mListMap.put("camera", strCameraDes[i]);	    	 
	    	  mListCamera.add(mListMap);
	     }
	     
	     mCameraListAdapter.notifyDataSetChanged();
	     mListViewCamera.invalidate();
	     setListViewSize(mListViewCamera);	     
    }
    
    public void setListViewSize(ListView listView) {
    	// Reuses the view's existing params object and sets both width and height to FILL_PARENT.
    	LayoutParams params = listView.getLayoutParams();
    	params.height = LayoutParams.FILL_PARENT;
    	params.width  = LayoutParams.FILL_PARENT;
    			
    	listView.setLayoutParams(params);
    }
}
