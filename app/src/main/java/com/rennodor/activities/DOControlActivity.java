/*
 * Shows a two-level list of online PC DVR servers and their digital outputs, and lets the user
 * toggle each output through the native layer. onCreate and onResume both rebuild the list:
 * InitTreeViewControl clears it, then queryAllDevInfoFromMap reads the application's device map.
 * Server rows go straight into mShownElements, which backs the adapter, while output rows are kept
 * in mDOElements and copied in when a server is expanded. Tapping an offline server first connects
 * on a worker thread, and mDOControlHandler finishes on the UI thread. The static FreshDOHandler
 * lets other code request that output statuses be re-read into the existing rows.
 */
package com.rennodor.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rennodor.tools.DevInfo;
import com.rennodor.tools.TreeElement;
import com.rennodor.tools.tagDOInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DOControlActivity extends ListActivity 
{
	private static final String logtag = "DOControlActivity";
	
	public static final int MAX_WND_NUM = 4;
	/**
	 * Static so other components can post DO_STATUS_CHANGED; each onCreate replaces it, so it
	 * points at the newest instance.
	 */
	public static FreshDOHandler mDOCallbackHandler=null;
	
	/**
	 * Codes posted by the connect thread in onListItemClick to mDOControlHandler.
	 */
	private static final int SERVER_CONNECT_SUCCESS = 0x00000001;
	private static final int SERVER_CONNECT_FAIL = 0x00000002;	
	
	/**
	 * The only code FreshDOHandler acts on; any other code is ignored.
	 */
	private static final int DO_STATUS_CHANGED = 9;	
	
	private MPClientApplication mMPClientApp;
	/**
	 * Built during field initialisation on the main thread, so it runs messages from the connect
	 * thread on the UI thread.
	 */
	private Handler mDOControlHandler = new Handler()
	{
	    public void handleMessage(Message msg) 
	    {
	       switch (msg.what) 
	       {
		       case SERVER_CONNECT_SUCCESS:  
		    	   try 
		    	   {		
		    		   // By now the worker has already inserted the child rows, so this redraws
		    		   // them, dismisses the dialog, and then loads fresh statuses.
		    		   treeViewAdapter.notifyDataSetChanged();
		    		   waitClose();
		    		   freshDOTreeView();
		    	   }
		    	   catch (Exception e)
		    	   {
		    		   e.printStackTrace();
		    	   }
		    	   break;
		       case SERVER_CONNECT_FAIL:
	               new AlertDialog.Builder(DOControlActivity.this)
					.setMessage(getString(R.string.connect_dev_fail_tipinfo))
					.setPositiveButton("ok", null)
					.show();	            	  	        	  
	        	   break;
	            default:
	        	   break;
	        }
	        super.handleMessage(msg);
	      }
	};	
	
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
        // Because onCreate also builds the list, the first launch builds it twice; the second
        // build starts by clearing the first.
        InitTreeViewControl();
        queryAllDevInfoFromMap();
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
        int screenOrientation = getResources().getConfiguration().orientation;
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) 
        {
        	
        } 
        else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) 
        {

        }
        Log.d(logtag, "==========================onConfigurationChanged()==========================");	
    }
      
    @Override
    protected void onDestroy() 
    {
    	// Set before teardown so that a connect thread that has not yet started skips its work and
    	// waitClose leaves the dialog alone.
    	mCancelThread = true;
        System.gc();
        super.onDestroy();
		Log.d(logtag, "==========================onDestroy()==========================");	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
		Log.d(logtag, "==========================onCreate()==========================");
   		super.onCreate(savedInstanceState);
   		System.gc();
   		mMPClientApp = (MPClientApplication)getApplication(); 
        InitTreeViewControl();
        queryAllDevInfoFromMap();
        
        // Created after the list is built, so a refresh request finds the lists already filled.
        mDOCallbackHandler = new FreshDOHandler();
        mCancelThread = false;
    }
    
    /**
     * Running count of outputs added so far, used as the next server's starting offset into
     * mDOElements.
     */
    private int mTotalDOCount = 0;
    /**
     * Scratch value carried from the output branch of getView to the setChecked call at its end.
     */
    private boolean mDOStatus = false;
    
    /**
     * Server name and output index of the last toggle that was clicked, set in the row click
     * listener.
     */
    private String mDOServerName = null;
    private int miPort = -1;
    
	/**
	 * mShownElements holds the visible rows in adapter order; mDOElements holds every output row
	 * of every listed server, server by server.
	 */
	private ArrayList<TreeElement> mShownElements =new ArrayList<TreeElement>();
	private ArrayList<TreeElement> mDOElements = new ArrayList<TreeElement>();
	/**
	 * Clears both lists and the offset, then binds a new adapter to mShownElements, so later adds
	 * and removes on that list show after notifyDataSetChanged.
	 */
	private void InitTreeViewControl()
	{
        mShownElements.clear();
        mDOElements.clear();   
        
        mTotalDOCount = 0;
        
		treeViewAdapter = new TreeViewAdapter(this, R.layout.dooutline, mShownElements);
        setListAdapter(treeViewAdapter);
        ListView listView = getListView();
        // A cache color hint of 0 makes the list draw with a transparent background while
        // scrolling.
        listView.setCacheColorHint(0);
        registerForContextMenu(listView);
        listView.setItemsCanFocus(false);
	}
	
	/**
	 * Returns false only when the device map is null; otherwise it tries each non-null entry and
	 * returns true.
	 */
	public boolean queryAllDevInfoFromMap()
	{
	    if(mMPClientApp.mMapDevInfoMgr!=null)
	    {
	        Iterator<Map.Entry<String, DevInfo>> iter = mMPClientApp.mMapDevInfoMgr.entrySet().iterator(); 
	        while (iter.hasNext()) 
	        { 
	            Map.Entry<String, DevInfo> entry = iter.next(); 
	            String strKey = entry.getKey(); 
	            DevInfo devinfo = entry.getValue();	            
		        if(devinfo!=null)
		        {   
		            addDOInfo(strKey, devinfo, devinfo.getDevType(), devinfo.isR_OnlineStatus());
		        }		            
	        }
	        return true;
	    }
	    return false;
	}	
	
	private void addDOInfo(String strSvrName, DevInfo devInfo, String devType, boolean bServerStatus)
	{	
		// Only online PC DVR servers get a row; offline servers and other device types are left
		// out completely.
		if(bServerStatus && (devInfo.getDevType().equals(getString(R.string.dev_type_pcdvr))) )
		{
			Log.d(logtag, "addDOInfo() server name : " + strSvrName + "OnlineStatus : " + bServerStatus);
			// If this returns null, the server row is still shown but no outputs are added for it.
			tagDOInfo doInfo = mMPClientApp.native_R_getDoInformations(strSvrName);

			// The parent row is keyed by the server name; the argument mTotalDOCount is this
			// server's starting offset into mDOElements, and freshDOTreeView reads it back
			// through getIndex.
			TreeElement serverElement = new TreeElement(strSvrName, strSvrName, false, true, strSvrName, 0, mTotalDOCount, false, false, -1);
			serverElement.setMbServerStatus(bServerStatus);
			mShownElements.add(serverElement);   
			
			if(doInfo != null)
			{
				if(doInfo.iTotalDOCount > 0)
				{
					// Outputs are stored last to first, so 3 outputs are added as indexes 2, 1, 0,
					// and each keeps its own index i as its port.
					for(int i=doInfo.iTotalDOCount-1;i>=0;i--)
					{	
					    TreeElement doElement = new TreeElement(doInfo.szDOName[i], doInfo.szDOName[i] , true, false, strSvrName, 1, 0, false, doInfo.iDOStatus[i] != 0, i);
					    mDOElements.add(doElement);
					}
				    // For example, if the first server has 3 outputs it gets offset 0, and the
				    // next server gets offset 3.
				    mTotalDOCount += doInfo.iTotalDOCount;
				}  
			}
	        
			treeViewAdapter.notifyDataSetChanged();
		}
	}	
	
	/**
	 * Re-reads output statuses for each online PC DVR server and writes them into the existing
	 * output elements, without adding or removing rows.
	 */
	private void freshDOTreeView()
	{
		ListView list = this.getListView();
		list.invalidate();
		
	    Iterator<Map.Entry<String, DevInfo>> iter = mMPClientApp.mMapDevInfoMgr.entrySet().iterator(); 
	    while (iter.hasNext()) 
	    { 
	        Map.Entry<String, DevInfo> entry = iter.next(); 
	        String strKey = entry.getKey(); 
	        DevInfo devinfo = entry.getValue();	
	        if(devinfo.getDevType().equals(getString(R.string.dev_type_pcdvr)) && devinfo.isR_OnlineStatus())
	        {
	        	tagDOInfo doInfo = mMPClientApp.native_R_getDoInformations(strKey);
	        	 
	        	if(doInfo != null)
	        	{
	        		// Stays 0 if no shown row matches this server.
	        		int iDOBeginIndex = 0;
		    		for(TreeElement element : mShownElements)
		            {
		            	// Server rows use their own name as parent. Output rows in mShownElements
		            	// share that parent but are inserted after their server row, so the first
		            	// match is the server row that holds the offset.
		            	if(element.getParent().equals(strKey))
		            	{
		            		iDOBeginIndex = element.getIndex();
		            		break;
		            	}
		            }
	        		
		        	if(doInfo.iTotalDOCount > 0)
		        	{
		        		// j counts down because the entries were stored last to first, so the
		        		// first entry at the offset gets the last status.
		        		int j = doInfo.iTotalDOCount - 1;
			    		// This assumes the children of this server sit contiguously in
			    		// mDOElements starting at its recorded offset. For example, with offset 4
			    		// and 3 outputs, the loop reads entries 4 to 6 and gives them statuses 2,
			    		// 1, 0. The loop stops at the end of the list, which holds only the outputs
			    		// known when it was built.
			    		for(int i = iDOBeginIndex; i < doInfo.iTotalDOCount + iDOBeginIndex && i < mDOElements.size(); i++)
			    		{
			    			TreeElement treeElement = mDOElements.get(i);
			    			// Skips entries that belong to other servers and stops writing once
			    			// every status has been used.
			    			if(treeElement.getParent().equals(strKey) && j >= 0)
			    			{
			    				treeElement.setMbDOOpen(doInfo.iDOStatus[j] != 0);
			    				j--;
			    			}
			    		}		        		
		        	}	        		
	        	}
	        }    
	    }
		treeViewAdapter.notifyDataSetChanged();
	}
	
	
	
    /**
     * Created in onCreate on the main thread, so refreshes run on the UI thread; any exception is
     * printed and the message is dropped.
     */
    public class FreshDOHandler extends Handler
    {
       public void handleMessage(Message msg) 
       {
          switch (msg.what) 
          {
              case DO_STATUS_CHANGED:
            	  try 
            	  {
            		  freshDOTreeView();
            	  }
            	  catch (Exception e)
            	  {
            		  e.printStackTrace();
            	  }
                  break;  
	          default:
	        	   break;
		    }
	          
		    super.handleMessage(msg);
	     }
    }	
	
	@Override
	protected void onListItemClick(ListView l, View v, final int position,long id) 
	{	
		 // Only server rows respond to a tap; output rows act through their toggle button instead.
		 if(mShownElements.get(position).isMhasChild()){//判断是否包含了子列表
			  mSelTreeElement = mShownElements.get(position);
			  mSelTreeElement.setPostion(position);
			  // Offline server: connect first, then expand on success.
			  if(!mSelTreeElement.isMbServerStatus())
			  {
				  // 服务器未连接时先在后台线程连接，成功后展开
				  mWaitingDialog = ProgressDialog.show(this, null, getString(R.string.connect_waiting));
				  // Cancelling only closes the dialog; the worker thread keeps running.
				  mWaitingDialog.setCancelable(true);
				  new Thread(new Runnable()
				  {
					  @Override
					  public void run()
					  {
						  // The cancel flag is checked only once, before the connection attempt.
						  if(!mCancelThread)
						  {
							  DevInfo devInfo = mMPClientApp.getDevInfoFromMap(mSelTreeElement.getId());
							  boolean bRes = mMPClientApp.connectDev(devInfo);
							  if(bRes)
							  {
								  mSelTreeElement.setMbServerStatus(true);
								  mSelTreeElement.setExpanded(true);
								  int level = mSelTreeElement.getLevel();
								  level++;
								  // The worker adds the child rows to mShownElements itself; the
								  // adapter is told about them later, when SERVER_CONNECT_SUCCESS
								  // reaches the UI thread.
								  for(TreeElement doElement : mDOElements)
								  {
									  int i = 1;
									  if(doElement.getParent() == mSelTreeElement.getId())
									  {
										  doElement.setLevel(level);
										  doElement.setExpanded(false);
										  mShownElements.add(mSelTreeElement.getPostion()+i, doElement);
									  }
								  }
								  try
								  {
									  Thread.sleep(500);
								  }
								  catch (InterruptedException e)
								  {
									  e.printStackTrace();
								  }
								  Message msg = new Message();
								  msg.what = SERVER_CONNECT_SUCCESS;
								  mDOControlHandler.sendMessage(msg);
								  return;
							  }
							  // On failure the dialog is closed, and the posted message shows an
							  // alert on the UI thread.
							  waitClose();
							  Message msg = new Message();
							  msg.what = SERVER_CONNECT_FAIL;
							  mDOControlHandler.sendMessage(msg);
						  }
					  }
				  }).start();
			  }
			  else
			  {
			  // Collapse removes the run of rows after this one whose level is deeper than its
			  // own.
			  if(mShownElements.get(position).isExpanded()){//判断该列表是否已经展开
			   mShownElements.get(position).setExpanded(false);//关闭展开状态
			   TreeElement lv = mShownElements.get(position);//获得被点击的该列表
			   ArrayList<TreeElement> temp = new ArrayList<TreeElement>();//新建的arraylist
			   // Example: a level-0 server at position 2 with level-1 outputs at 3 and 4; the loop
			   // collects 3 and 4 and stops at the next level-0 row or at the end of the list.
			   int i = position+1;
			   while(true)
			   {
				   if(i<mShownElements.size()&&lv.getLevel() < mShownElements.get(i).getLevel())
			    {
			    temp.add(mShownElements.get(i));
			    i++;
			    }
				   else
				   {
					   break;
				   }
			   }
			   mShownElements.removeAll(temp);//将其子列表删除掉
			   
			   treeViewAdapter.notifyDataSetChanged();//刷新			   
			  }else{//打开展开状态
				  mShownElements.get(position).setExpanded(true);//获得被点击的列表，打开其展开状态
				  int level = mShownElements.get(position).getLevel();//获得该元素的级别，在原来的基础上加1
				  level++;
				  // Expanding looks through every stored output for ones whose parent is this
				  // row's id.
				  for(TreeElement doElement : mDOElements)
				  {
					int i = 1;
					// Children are inserted at position+1 each time, so they appear in reverse of
					// their order in mDOElements, the same as on the connect path.
					if(doElement.getParent() == mShownElements.get(position).getId())
					{
						doElement.setLevel(level);
						doElement.setExpanded(false);
						mShownElements.add(position+i, doElement);
					}
				  }
				  treeViewAdapter.notifyDataSetChanged();//刷新
			  }
			  super.onListItemClick(l, v, position, id);//调用父类的点击事件
			  }
		 }
	}	
	
	private ProgressDialog mWaitingDialog = null;
	
	private TreeViewAdapter treeViewAdapter = null;
	private TreeElement mSelTreeElement = null;
	/**
	 * Posts to the UI thread so the worker thread can call it; it does nothing once the activity
	 * is being destroyed.
	 */
	public void waitClose()
	 {
	 	runOnUiThread(new Runnable() 
	 	{
			@Override
			public void run()
			{
				 if(!mCancelThread)
				 {
					 if(mWaitingDialog!=null && mWaitingDialog.isShowing())
					 {
						 mWaitingDialog.dismiss();
					 }
				 }
			}
		});
	 }	
    
	private boolean mCancelThread = false;
	/**
	 * Reads rows from the shared list passed in, not from ArrayAdapter's own storage, which is why
	 * getCount is overridden.
	 */
	private class TreeViewAdapter extends ArrayAdapter<Object> 
    {
	  private List<TreeElement> mElementList;
	  
      private LayoutInflater mInflater;
     
      private Bitmap mIconServer;
      private Bitmap mIconServerDis;
      public TreeViewAdapter(Context context, int textViewResourceId, List<TreeElement> objects) 
	  {
	     // The superclass gets no objects, so its internal list stays empty and the row count
	     // comes only from mElementList.
	     super(context, textViewResourceId);
	     mInflater = LayoutInflater.from(context);
	     mElementList = objects;
     
	     mIconServer = BitmapFactory.decodeResource(context.getResources(), R.drawable.server);
	     mIconServerDis = BitmapFactory.decodeResource(context.getResources(),R.drawable.serverdis);
      }
      @Override
      public int getCount()
      {
    	  return mElementList.size();
      }
   	  /**
   	   * This returns the position rather than the element; callers read the rows from mElementList
   	   * instead.
   	   */
   	  public Object getItem(int position)
      {
     	 return position;
      }
		
	  public long getItemId(int position) 
	  {
		 return position;
	  }
     
	  public View getView(int position, View convertView, ViewGroup parent) 
      {
     	ViewHolder holder;
     	final int index = position;
     
	    // A new row is inflated on every call, so the holder is never taken from a recycled view.
	    convertView = mInflater.inflate(R.layout.dooutline, null);
	  
	    holder = new ViewHolder();
	    if(mElementList.get(position).isMhasChild())
	    { //当前列表有儿子时   	    	
	    	holder.icon = (ImageView) convertView.findViewById(R.id.do_icon);
	    	holder.text = (TextView) convertView.findViewById(R.id.do_text);
	    	holder.btn = (ToggleButton) convertView.findViewById(R.id.do_btn);
	    	convertView.setTag(holder);
	    	int level = mElementList.get(position).getLevel();
	    	// Indent is (level+1)*10 pixels: level 0 gives 10, level 1 gives 20.
	    	holder.icon.setPadding( (level+1)*10, holder.icon.getPaddingTop(), 0, holder.icon.getPaddingBottom() );
	    	holder.text.setText(mElementList.get(position).getOutlineTitle());
	    
		    // Server rows have no toggle, only an icon.
		    holder.btn.setVisibility(View.INVISIBLE); 
      } 
      else if (!mElementList.get(position).isMhasChild()) 
      {
	    	holder.text = (TextView) convertView.findViewById(R.id.do_text);
	    	holder.btn = (ToggleButton) convertView.findViewById(R.id.do_btn);
	    	
	    	convertView.setTag(holder);	    	
	    	// Applied to the toggle at the end of this method.
	    	mDOStatus = mElementList.get(index).isMbDOOpen();
		    	
	    	int level = mElementList.get(position).getLevel();
	    	holder.text.setPadding( (level+1)*10, holder.text.getPaddingTop(), 0, holder.text.getPaddingBottom() );
	    	holder.text.setText(mElementList.get(position).getOutlineTitle());
	    	holder.btn.setOnClickListener(new View.OnClickListener() 
	        {			
				@Override
				public void onClick(View v) 
				{
					// Reads the row by its captured index when clicked and sends the parent server
					// and the output index to the native layer; this listener does not change the
					// element's stored status.
					mDOServerName = mElementList.get(index).getParent();
					miPort = mElementList.get(index).getMiPort();

					mMPClientApp.native_R_controlDoStatus(mDOServerName, miPort);					
				}
	        });	    	
      }
	    
	  // In both branches the icon depends only on connection status; whether the row is expanded
	  // does not change it.
	  if(mElementList.get(position).isMhasChild() && !mElementList.get(position).isExpanded())
	  {	 
		  holder.icon.setImageBitmap(mElementList.get(position).isMbServerStatus()?mIconServer:mIconServerDis);	
	  }
	  else if(mElementList.get(position).isMhasChild() && mElementList.get(position).isExpanded()) 
	  {
	     holder.icon.setImageBitmap(mElementList.get(position).isMbServerStatus()?mIconServer:mIconServerDis);	
	  }
	  else if(!mElementList.get(position).isMhasChild()) 
	  {
		 holder.btn.setChecked(mDOStatus);
	  }
	 
	  return convertView;
	}
     
	  /**
	   * Attached to each row as its tag; output rows leave icon null.
	   */
	  class ViewHolder 
	  {
		ImageView icon;
		TextView text;
		ToggleButton btn;
      } 
   };	
}
