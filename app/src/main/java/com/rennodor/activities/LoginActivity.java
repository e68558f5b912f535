/*
 * Login screen that fills the server, port, account and password fields from the stored account
 * info and, on a button press, starts a background login against the center. The worker thread
 * copies the fields into mAccountInfo and calls the native start and login-center methods. Results
 * come back as messages to the static LoginHandler, which runs on the UI thread. Failures stop the
 * native client, close the waiting dialog and show a toast. Success saves the account info, loads
 * device info from the bundled center info and opens MenuActivity. mCancelThread, set in
 * onDestroy, keeps a pending thread from logging in and keeps waitClose from touching the dialog.
 */
package com.rennodor.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.rennodor.mgr.JniCallback;
import com.rennodor.tools.AccountInfo;
import com.rennodor.tools.tCenterServerInfo;

public class LoginActivity extends Activity{
	private final static String logtag = "LoginActivity";
	private final static int CONNECT_FAIL = 0;    //无法连接到服务器(中心)
	private final static int LOGIN_FAIL = 1;      //登录失败
	private final static int LOGIN_SUCCESS = 2;   //登录成功
	@SuppressLint("HandlerLeak")
	public static LoginHandler mLoginHandler = null; 
	private View.OnClickListener loginBtnListener = new View.OnClickListener() {
		@Override
        public void onClick(View v) {
	        processThread();
        }
	};
	
	private MPClientApplication mMPClientApp = null; // 获得Application引用
	
	private EditText mServerIP = null;      
	private EditText mPort = null;
	private EditText mUserID = null;
	private EditText mPwd = null;
	private CheckBox mKeepPwd = null;
	private Button mBtnLogin = null;
	
	private ProgressDialog mWaitingDialog = null;
	private boolean mCancelThread = false;
	private AccountInfo mAccountInfo = null;
	
	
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
		// Set on every resume, so that callbacks reach this page again after Back from the menu.
		mMPClientApp.setCurPage(MPClientApplication.PAGE_LOGIN);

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
		// Also closes the activities registered with the application through addActivity, as this
		// one is in onCreate.
		mMPClientApp.finishAllActivity();
		
		super.onDestroy();
		
		// Set so a login thread that has not yet run skips loginCenter and waitClose leaves the
		// dialog alone.
		mCancelThread=true;
		
		System.gc();
		
		Log.d(logtag, "==========================onDestroy()==========================");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (this.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE) {
			
		} else if(this.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE){
			
		}
		
		Log.d(logtag, "==========================onConfigurationChanged()==========================");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(logtag, "==========================onCreate() ! ==========================");
		
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature just above must come before setContentView, or Android throws.
		setContentView(R.layout.login_activity);
		
		mMPClientApp = (MPClientApplication)getApplication();
		mMPClientApp.addActivity(LoginActivity.this);
		
		// initPageControl must run first: it finds the views and clears them, and initAccountInfo
		// then writes into those same views.
		initPageControl();
		initAccountInfo();
		mLoginHandler = new LoginHandler();
		mCancelThread = false;
	}

	/*显示消息*/
	private void showMsg(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	/*初始化页面控件*/
	private void initPageControl() {
		mServerIP = (EditText)findViewById(R.id.login_server_name);
		mPort = (EditText)findViewById(R.id.login_port);
		mUserID = (EditText)findViewById(R.id.login_account);
		mPwd = (EditText)findViewById(R.id.login_pwd);
		
		mKeepPwd = (CheckBox)findViewById(R.id.login_keep_pwd);
		mBtnLogin = (Button)findViewById(R.id.login_btn);
				
		mServerIP.setText("");
		mPort.setText("");
		mUserID.setText("");
		mPwd.setText("");
		mKeepPwd.setChecked(false);
		
		mBtnLogin.setOnClickListener(loginBtnListener);
	}
	
	/*初始化账户信息*/
	private void initAccountInfo() {
		
	    mAccountInfo=new AccountInfo();
		
		// With nothing stored, the fields stay empty and mAccountInfo keeps the values of a new
		// AccountInfo.
		if(mMPClientApp.mAccountInfoMgr.mAccountInfo != null) {
			int iPort = mMPClientApp.mAccountInfoMgr.mAccountInfo.getiPort();
			String strUserID = mMPClientApp.mAccountInfoMgr.mAccountInfo.getStrAccount();
			
			mServerIP.setText(mMPClientApp.mAccountInfoMgr.mAccountInfo.getStrServerIP());
			
			// A stored port of 0 or below shows 4601, while a stored 8000 shows "8000".
			if(iPort <= 0) {
				mPort.setText("4601");
			}
			else {
				mPort.setText(String.valueOf(iPort));
			}
			
			if(strUserID == null) {
				mUserID.setText("super");
			}
			else {
				mUserID.setText(strUserID);
			}
			
			// The password is restored only when keep-password was chosen at the last saved login.
			mPwd.setText(mMPClientApp.mAccountInfoMgr.mAccountInfo.isbKeepPwd() 
					? mMPClientApp.mAccountInfoMgr.mAccountInfo.getStrPwd() : "");
			
			mKeepPwd.setChecked(mMPClientApp.mAccountInfoMgr.mAccountInfo.isbKeepPwd());
		}
	}
	
	/*启动登录线程*/
	private void processThread() {
    	mWaitingDialog = ProgressDialog.show(LoginActivity.this, null, getString(R.string.login_waiting));    	
    	// Back dismisses the dialog, but the login thread keeps running.
    	mWaitingDialog.setCancelable(true);
    	
		// 开启线程
		new Thread() {
			@Override
			public void run() {
				// Checked once at start, so a destroy after this point does not stop loginCenter.
				if(!mCancelThread) 
					loginCenter();
			}
		}.start();
    }
	
    public void waitClose() {
    	runOnUiThread(new Runnable() {
    		public void run() {
	    		if(!mCancelThread) {
		    		if (mWaitingDialog != null) {
		    			if (mWaitingDialog.isShowing()) {
		    				mWaitingDialog.dismiss();
		    			}
		    		}
	    		}
    		}
    	});
    }
	
	/*连接中心*/
	private void loginCenter() {
		// Runs on the worker thread and reads the views' text there.
		mAccountInfo.setStrServerIP(mServerIP.getText().toString());
		
		String strPort = mPort.getText().toString();
		// An empty port field leaves the port already held in mAccountInfo unchanged. A port that
		// is no number fails like a center that cannot be reached.
		boolean bPortValid = true;
		// Example: "80a" makes parseInt throw, so the native start is skipped and the try-again
		// toast shows.
		if(strPort.length() > 0) {
			try {
				mAccountInfo.setiPort(Integer.parseInt(strPort));
			} catch (NumberFormatException e) {
				bPortValid = false;
			}
		}
		
		mAccountInfo.setStrAccount(mUserID.getText().toString());
		mAccountInfo.setStrPwd(mPwd.getText().toString());
		mAccountInfo.setbKeepPwd(mKeepPwd.isChecked());
		
		// Cleared before every attempt, so a value left from an earlier login does not carry over.
		JniCallback.setbCenterInfoChanged(false);
		// Short-circuit: with an invalid port, native_M_mpClientStart is never called.
		if(bPortValid && mMPClientApp.native_M_mpClientStart(mAccountInfo.getStrServerIP(),
				mAccountInfo.getiPort(),
				mAccountInfo.getStrAccount(),
				mAccountInfo.getStrPwd(),0)) {
			
			// When this returns true, this method sends nothing more, and the dialog stays open
			// until a message reaches mLoginHandler.
			if(!mMPClientApp.native_M_mpClientLoginCenter(0)) {
				Message message = new Message();
				message.what = CONNECT_FAIL;
				// Sending a message moves the native stop and the toast onto the UI thread.
				mLoginHandler.sendMessage(message);
			}
		}else{
			// waitClose posts its own work to the UI thread, so calling it from the worker thread
			// is fine.
			waitClose();
			//无法连接到服务器（Toast 须在 UI 线程显示）
			final String tryAgain = getString(R.string.login_try_again);
			runOnUiThread(new Runnable() {
				public void run() {
					showMsg(tryAgain);
				}
			});
		}
	}
	
	/*处理消息*/
	public class LoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case CONNECT_FAIL:
				// Stops the client that loginCenter started before reporting the failure.
				mMPClientApp.native_M_mpClientStop();
				waitClose();
				//无法连接到服务器
				showMsg(getString(R.string.login_connect_fail));
				break;
			case LOGIN_FAIL:
				mMPClientApp.native_M_mpClientStop();
				waitClose();
				//登录失败
				showMsg(getString(R.string.login_fail));
				break;
			case LOGIN_SUCCESS:
				// Saves the values used for this login, including the keep-password choice, so
				// initAccountInfo shows them next time.
				mMPClientApp.mAccountInfoMgr.updateAccountInfo(mAccountInfo);
				Bundle bundle = msg.getData();
				// The key "CenterInfo" must match the one the sender put in the message's data
				// bundle.
				tCenterServerInfo centerInfo = (tCenterServerInfo)bundle.getSerializable("CenterInfo");
				mMPClientApp.readAllDevInfoToMap(centerInfo);
	    		waitClose();
				
				//开始引导下一页面
				Intent myIntent = new Intent(LoginActivity.this, MenuActivity.class);  
				startActivity(myIntent); 
				break;
			}
			
			super.handleMessage(msg);
		}
	}
}
