/*
 * Shows a four-entry menu of modules and opens the matching screen when an entry is tapped.
 * getData builds the rows from the module_array strings and fixed drawables, and SimpleAdapter
 * binds them to the menu row layout. The row order in getData decides which switch case in
 * onListItemClick runs. The activity registers itself with the application in onCreate. It closes
 * itself on resume if the application has no device info manager. When destroyed, it stops the
 * native client and clears the JniCallback change flag.
 */
package com.rennodor.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.rennodor.mgr.JniCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜單主界面
 */

public class MenuActivity extends ListActivity
{
	private static final String logtag = "MenuActivity";

    /**
     * Application object cast in onCreate, then used by onResume, onDestroy and the exit entry;
     * onResume always runs after onCreate, so it is set by then.
     */
    private MPClientApplication mMPClientApp = null;
    /**
     * Labels loaded by getData; only the first four are read.
     */
    private String[] mModule_names = null; 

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
    	// Marks the menu as the current page on every resume; with no device info manager the menu
    	// closes itself.
    	mMPClientApp.setCurPage(MPClientApplication.PAGE_MENU);
    	if(mMPClientApp.mMapDevInfoMgr==null)
    	{
    		finish();
    	}
    	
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
		// Stops the native client before the framework tears the activity down.
		mMPClientApp.native_M_mpClientStop();
		
		JniCallback.setbCenterInfoChanged(false);
    	
		super.onDestroy();
		
		System.gc();
		
		Log.d(logtag,"==========================onDestroy()==========================");
	}
    
    /** Called when the activity is first created. */
    @Override  
    public void onCreate(Bundle savedInstanceState) 
    {  
    	Log.d(logtag,"==========================onCreate() ! ==========================");
    	
        super.onCreate(savedInstanceState);
        
        /*去除标题栏*/
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.listview); 
        
        // Each row map's keys are bound, in order, to the view ids: the name string fills the text
        // view and the drawable id fills the image view.
        SimpleAdapter adapter = new SimpleAdapter(this, getData(), R.layout.menu,  
        		new String[] {"module_name","module_img"},
        		new int[]{R.id.module_name,R.id.module_img});  
        
        setListAdapter(adapter);
        
        mMPClientApp = (MPClientApplication)getApplication();
        mMPClientApp.addActivity(this);
    }  

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
    {
    	super.onListItemClick(l, v, position, id); 
    	Intent myIntent;
    	// SimpleAdapter returns the position as the item id, so cases follow getData's order;
    	// tapping the third row gives 2 and opens FilePlayActivity.
    	switch((int)l.getItemIdAtPosition(position))
    	{
    	/*实时浏览*/
    	case 0:
    		myIntent = new Intent(v.getContext(),PlayActivity.class);  
            startActivity(myIntent);
            break;
    	/*网络检索*/
    	case 1:
    		myIntent = new Intent(v.getContext(),RemotePlayActivity.class);  
            startActivity(myIntent);
            break;
    	/*本地检索*/
    	case 2:
    		myIntent = new Intent(v.getContext(),FilePlayActivity.class);  
            startActivity(myIntent);
    		break;
    	/*退出系统*/
    	case 3:
    		// Closes every activity registered with the application through addActivity, this one
    		// included.
    		mMPClientApp.finishAllActivity();
    		break;
		default :
    		break;
    	}
    }
    
    private List<Map<String,Object>> getData()
    {  
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();  
        
        Map<String,Object> map;
        
        // The array must hold at least four strings; with fewer, the index reads below throw
        // ArrayIndexOutOfBoundsException.
        mModule_names = getResources().getStringArray(R.array.module_array);
        
        map = new HashMap<String,Object>();  
        map.put("module_name", mModule_names[0]);  
        map.put("module_img",R.drawable.livestream);  
        list.add(map);  
          
        map = new HashMap<String,Object>();  
        map.put("module_name", mModule_names[1]);  
        map.put("module_img",R.drawable.netsearch);  
        list.add(map);  
          
        map = new HashMap<String,Object>();  
        map.put("module_name", mModule_names[2]);  
        map.put("module_img",R.drawable.fileplay);  
        list.add(map);  
        
        map = new HashMap<String,Object>();  
        map.put("module_name", mModule_names[3]);  
        map.put("module_img",R.drawable.exit);  
        list.add(map);  
          
        return list;  
    }
}
