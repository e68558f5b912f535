/*
 * Turns callbacks from the native layer into Android messages and sends each one to the handler of
 * the screen that should act on it. Most callbacks first check MPClientApplication.mCurPage, so an
 * event meant for the live, remote or login page is dropped or sent elsewhere when another page is
 * showing. The payload travels in a Bundle. Some paths attach it with setData and others pass it
 * as the message obj through obtainMessage, so a receiving handler must read it from where the
 * sender put it. The static flag bCenterInfoChanged makes the first center update after the flag
 * is cleared act as a login success. Exceptions inside the try blocks are swallowed, so a missing
 * handler drops the event silently.
 */
package com.rennodor.mgr;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.rennodor.activities.DOControlActivity;
import com.rennodor.activities.LoginActivity;
import com.rennodor.activities.MPClientApplication;
import com.rennodor.activities.PlayActivity;
import com.rennodor.activities.RemotePlayActivity;
import com.rennodor.tools.tCenterPresetInfo;
import com.rennodor.tools.tCenterServerInfo;

/**
 * 类描述：该类实现方法供jni回调
 *
 */
public class JniCallback {
    /**
     * Every callback below builds its message with a bundle of its own, so a callback that
     * follows before the first message is handled does not change that message's data.
     */
    private static final String logtag = "JniCallback";
    /**
     * Message codes that the receiving handlers match on. A code keeps the same value whichever
     * handler gets it, so SERVER_STATUS_CHANGED is 6 for the play, remote and application handlers
     * alike.
     */
    private static final int LOGIN_FAIL = 1;
    private static final int LOGIN_SUCCESS = 2;
    private static final int CENTER_INFO_CHANGED = 3;
    private static final int PRESET_INFO = 4;
    private static final int REQUEST_IMAGE_RATE = 5;
    private static final int SERVER_STATUS_CHANGED = 6;
    private static final int SITE_STATUS_CHANGED = 7;
    private static final int REQUEST_CLOSE_IMAGE = 8;
    private static final int DO_STATUS_CHANGED = 9;
    /**
     * Stays false until a center update has been sent as LOGIN_SUCCESS. Setting it back to false
     * through the setter makes the next center update act as a login success again.
     */
    private static boolean bCenterInfoChanged = false;

    JniCallback() {
    }

    public static boolean isbCenterInfoChanged() {
        return bCenterInfoChanged;
    }

    public static void setbCenterInfoChanged(boolean bCenterInfoChanged) {
        JniCallback.bCenterInfoChanged = bCenterInfoChanged;
    }

    /*
     * 登录失败的回调接口
     */
    public static void loginFailCallback(int iCause) {
        // Only the login page (PAGE_LOGIN) gets a failure. On any other page the callback is
        // dropped.
        if (MPClientApplication.mCurPage == MPClientApplication.PAGE_LOGIN) {
            Message message = new Message();
            // The cause code rides in arg1, and no bundle is attached.
            message.what = LOGIN_FAIL;
            message.arg1 = iCause;
            try {
                // If mLoginHandler is null, the NullPointerException is caught and the failure is
                // lost.
                LoginActivity.mLoginHandler.sendMessage(message);
            } catch (Exception e) {
            }
        }
    }

    /*
     * 信息更新接口
     */
    public static void centerInfoCallback(tCenterServerInfo centerInfo) {
        if (centerInfo != null) {
            Bundle bData = new Bundle();
            bData.putSerializable("CenterInfo", centerInfo);
            try {
                // For the first update after the flag is cleared, the login page gets the center
                // info as LOGIN_SUCCESS in the message data. The flag is set only after the send
                // returns, so if sending throws, the next update is tried as a login success
                // again.
                if (bCenterInfoChanged == false) {
                    Message message = new Message();
                    message.what = LOGIN_SUCCESS;
                    message.setData(bData);
                    LoginActivity.mLoginHandler.sendMessage(message);
                    bCenterInfoChanged = true;
                } else {
                    Message message = new Message();
                    message.what = CENTER_INFO_CHANGED;
                    message.setData(bData);
                    MPClientApplication.mAppHandler.sendMessage(message);
                    // The application handler always gets the change. The play page (PAGE_LIVE)
                    // also gets its own copy.
                    if (MPClientApplication.mCurPage == MPClientApplication.PAGE_LIVE) {
                        // Here the bundle becomes msg.obj rather than message data. The same
                        // Bundle object is also attached to the message already sent to the
                        // application handler.
                        Message msg = PlayActivity.mPlayCallbackHandler.obtainMessage(CENTER_INFO_CHANGED, bData);
                        PlayActivity.mPlayCallbackHandler.sendMessage(msg);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /*
     * 预置点信息更新接口
     */
    public static void presetInfoCallback(tCenterPresetInfo presetInfo) {
        if (presetInfo != null) {
            // Preset info only goes to the live page and is dropped on any other page.
            if (MPClientApplication.mCurPage == MPClientApplication.PAGE_LIVE) {

                Bundle bData = new Bundle();
                bData.putSerializable("PresetInfo", presetInfo);
                Message msg = PlayActivity.mPlayCallbackHandler.obtainMessage(PRESET_INFO, bData);

                try {
                    PlayActivity.mPlayCallbackHandler.sendMessage(msg);
                } catch (Exception e) {

                }

            }
        }

    }

    /**
     * 请求更新帧率回调
     */
    public static void imageRequestCallback(String strServerName, int nCamIndex,
                                            int nStreamType, int nImageRate) {
        if (strServerName != null) {
            // The frame-rate request reaches only the live page, with the bundle as msg.obj under
            // the ImgReq keys.
            if (MPClientApplication.mCurPage == MPClientApplication.PAGE_LIVE) {

                Bundle bData = new Bundle();
                bData.putString("ImgReqServerName", strServerName);
                bData.putInt("ImgReqCamIndex", nCamIndex);
                bData.putInt("ImgReqStreamType", nStreamType);
                bData.putInt("ImgReqImageRate", nImageRate);

                try {
                    Message msg = PlayActivity.mPlayCallbackHandler.obtainMessage(REQUEST_IMAGE_RATE, bData);
                    PlayActivity.mPlayCallbackHandler.sendMessage(msg);
                } catch (Exception e) {

                }
            }
        }
    }

    public static void serverStatusChangedCallback(String strServerName, int nStatus) {
        if (strServerName != null) {
            Bundle bData = new Bundle();
            bData.putString("StatusChangeServerName", strServerName);
            bData.putInt("StatusChangeServerStatus", nStatus);

            try {
                // On the live page the status goes out as obj. On the remote page it goes out as
                // data. On any other page it falls back to the application handler, so this status
                // is not dropped because of the page.
                if (MPClientApplication.mCurPage == MPClientApplication.PAGE_LIVE) {
                    Message message = PlayActivity.mPlayCallbackHandler.obtainMessage(SERVER_STATUS_CHANGED, bData);
                    PlayActivity.mPlayCallbackHandler.sendMessage(message);
                    Log.e(logtag, "server状态改变！");
                } else if (MPClientApplication.mCurPage == MPClientApplication.PAGE_REMOTE) {
                    Message message = new Message();
                    message.what = SERVER_STATUS_CHANGED;
                    message.setData(bData);
                    RemotePlayActivity.mRemotePlayCallbackHandler.sendMessage(message);
                } else {
                    Log.e(logtag, "send to MPAPP  SERVER_STATUS_CHANGED");
                    Message message = new Message();
                    message.what = SERVER_STATUS_CHANGED;
                    message.setData(bData);
                    MPClientApplication.mAppHandler.sendMessage(message);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 站状态改变回调
     *
     * @param strSiteName
     * @param nStatus
     */
    public static void siteStatusChangedCallback(String strSiteName, int nStatus) {
        if (strSiteName != null) {
            // Site status is sent only while the live page is current. The log line still runs if
            // sending fails.
            if (MPClientApplication.mCurPage == MPClientApplication.PAGE_LIVE) {

                Bundle bData = new Bundle();
                bData.putString("StatusChangeSiteName", strSiteName);
                bData.putInt("StatusChangeSiteStatus", nStatus);

                try {
                    Message msg = PlayActivity.mPlayCallbackHandler.obtainMessage(SITE_STATUS_CHANGED, bData);
                    PlayActivity.mPlayCallbackHandler.sendMessage(msg);
                } catch (Exception e) {

                }

                Log.e(logtag, "工作站状态改变！");

            }

        }
    }

    /**
     * center请求关闭视频
     *
     * @param strServerName
     * @param nCamIndex
     * @param nStreamType
     */
    public static void centerRequestCloseImage(String strServerName, int nCamIndex,
                                               int nStreamType) {
        if (strServerName != null) {

            Bundle bData = new Bundle();
            bData.putString("CloseImgServerName", strServerName);
            bData.putInt("CloseImgCamIndex", nCamIndex);
            bData.putInt("CloseImgStreamType", nStreamType);

            try {
                // A single message built with setData serves both targets, unlike the other
                // live-page paths, which pass the bundle as obj. On any page other than live or
                // remote, nothing is sent.
                Message message = new Message();
                message.what = REQUEST_CLOSE_IMAGE;
                message.setData(bData);

                if (MPClientApplication.mCurPage == MPClientApplication.PAGE_LIVE) {
                    PlayActivity.mPlayCallbackHandler.sendMessage(message);
                } else if (MPClientApplication.mCurPage == MPClientApplication.PAGE_REMOTE) {
                    RemotePlayActivity.mRemotePlayCallbackHandler.sendMessage(message);
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * IO口状态改变回调
     */
    public static void doStatusChangedCallback() {
        // Carries only the code with no data, and is sent without checking the current page.
        Message message = new Message();
        message.what = DO_STATUS_CHANGED;

        try {
            DOControlActivity.mDOCallbackHandler.sendMessage(message);
        } catch (Exception e) {

        }
    }
}
