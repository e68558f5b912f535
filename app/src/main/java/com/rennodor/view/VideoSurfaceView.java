/*
 * Holds one play window's state and draws onto its surface. The state is the device, server, site
 * and camera it shows, the native real-time and playback handles, the stream type, the time span
 * and the play, save and conflict flags. Frames arrive as whole BMP files; DrawImg decodes each
 * one and hands it to draw. draw locks the canvas, paints it black, stretches the picture over the
 * window, adds a yellow border when selected and posts the result. DrawBackgroundPic repaints the
 * idle picture only when mbDrawBK is set or the selection changed, and clears the flag only after
 * a draw succeeds.
 */
package com.rennodor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_Time;
import com.rennodor.tools.DevInfo;

/**
 * One play window: what it plays (device, server, camera, handles, flags) and its drawing. The
 * draw methods run on the window's own draw thread.
 */
public class VideoSurfaceView extends SurfaceView {
	private String strDeviceName = "";			// 设备名(经由站点时为站点名)
	private String strServerName = "";
	private String strSiteName = "";
	private DevInfo devInfo = null;
	private int deviceType = 0;					// VideoSurfaceViewMgr.TYPE_PCDVR / TYPE_DHIPC
	private int iCamIndex = -1;
	private AV_HANDLE dhRealplay = null;
	private AV_HANDLE dhPlayback = null;
	private int miFileLocalIndex = -1;
	private int miStreamType = 0;
	private boolean playing = false;
	private boolean saving = false;
	private boolean initSave = false;
	private boolean conflict = false;
	private boolean bInSite = false;
	private AV_Time sTime = null;
	private AV_Time eTime = null;

	private Bitmap mBGBitmap = null;
	private volatile boolean mbDrawBK = true;	// 背景需要重画
	/**
	 * The selection that was last posted; DrawBackgroundPic compares against it, so a selection
	 * change repaints the border even when the background is already current.
	 */
	private boolean mbLastSelected = false;
	/**
	 * FILTER_BITMAP_FLAG smooths the bitmap when it is scaled to the window.
	 */
	private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint mSelPaint = new Paint();

	public VideoSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stroke only, 6 px wide, drawn on the window's own edges: half of the stroke falls
		// outside the canvas, so about 3 px of yellow show inside.
		mSelPaint.setColor(Color.YELLOW);
		mSelPaint.setStyle(Paint.Style.STROKE);
		mSelPaint.setStrokeWidth(6);
	}

	/**
	 * Draws one frame, a complete 24-bit BMP file, scaled to the window. Its size is read from the
	 * BMP itself.
	 */
	public void DrawImg(byte[] bmpFile, int nWidth, int nHeight, boolean bSelected) {
		// decodeByteArray returns null for bytes it can't decode, and such a frame is skipped
		// without touching the surface.
		Bitmap frame = BitmapFactory.decodeByteArray(bmpFile, 0, bmpFile.length);
		if (frame != null) {
			draw(frame, bSelected);
			// A new bitmap is decoded for every frame, and recycle frees its pixels right after
			// posting instead of leaving them to garbage collection.
			frame.recycle();
		}
	}

	/**
	 * Draws the idle background, only when asked to (setDrawBK) or when the selection changed.
	 */
	public void DrawBackgroundPic(boolean bSelected) {
		// draw is attempted only when one of the two conditions holds, and if it returns false the
		// flag stays set, so the next call tries again. Example: with mbDrawBK false, the last
		// selection false and bSelected true, it draws and records true; a second call with true
		// then does nothing.
		if ((mbDrawBK || bSelected != mbLastSelected) && draw(mBGBitmap, bSelected)) {
			mbDrawBK = false;
		}
	}

	/** @return false while the surface can't be drawn yet */
	private boolean draw(Bitmap picture, boolean bSelected) {
		SurfaceHolder holder = getHolder();
		// lockCanvas gives null while no surface is available, and returning false lets
		// DrawBackgroundPic keep its redraw flag.
		Canvas canvas = holder.lockCanvas();
		if (canvas == null) {
			return false;
		}
		try {
			// The destination is the whole canvas, so the picture is stretched without keeping its
			// aspect ratio: a 352x288 frame in a 640x360 window is scaled about 1.82 times wide
			// and 1.25 times high.
			Rect window = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
			// Black first, so a null picture (no background set) leaves a black window and nothing
			// from the last frame shows through.
			canvas.drawColor(Color.BLACK);
			if (picture != null) {
				canvas.drawBitmap(picture, null, window, mPaint);
			}
			if (bSelected) {
				canvas.drawRect(window, mSelPaint);
			}
		} finally {
			// The finally block posts the canvas even if a drawing call throws, so the surface is
			// always unlocked.
			holder.unlockCanvasAndPost(canvas);
		}
		// Recorded only after a successful post, so a failed lock doesn't count as the selection
		// being shown.
		mbLastSelected = bSelected;
		return true;
	}

	public void setBGBitmap(Bitmap bgBitmap) {
		mBGBitmap = bgBitmap;
		// A new background makes the next DrawBackgroundPic paint it, whatever the selection.
		mbDrawBK = true;
	}

	public void setDrawBK(boolean bDrawBK) {
		mbDrawBK = bDrawBK;
	}

	public String getStrDeviceName() {
		return strDeviceName;
	}

	public void setStrDeviceName(String strDeviceName) {
		this.strDeviceName = strDeviceName;
	}

	public String getStrServerName() {
		return strServerName;
	}

	public void setStrServerName(String strServerName) {
		this.strServerName = strServerName;
	}

	public void setstrSiteName(String strSiteName) {
		this.strSiteName = strSiteName;
	}

	public DevInfo getDevInfo() {
		return devInfo;
	}

	public void setDevInfo(DevInfo devInfo) {
		this.devInfo = devInfo;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getiCamIndex() {
		return iCamIndex;
	}

	public void setiCamIndex(int iCamIndex) {
		this.iCamIndex = iCamIndex;
	}

	public AV_HANDLE getDhRealplay() {
		return dhRealplay;
	}

	public void setDhRealplay(AV_HANDLE dhRealplay) {
		this.dhRealplay = dhRealplay;
	}

	public AV_HANDLE getDhPlayback() {
		return dhPlayback;
	}

	public void setDhPlayback(AV_HANDLE dhPlayback) {
		this.dhPlayback = dhPlayback;
	}

	public int getMiFileLocalIndex() {
		return miFileLocalIndex;
	}

	public void setMiFileLocalIndex(int miFileLocalIndex) {
		this.miFileLocalIndex = miFileLocalIndex;
	}

	public int getMiStreamType() {
		return miStreamType;
	}

	public void setMiStreamType(int miStreamType) {
		this.miStreamType = miStreamType;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public boolean isSaving() {
		return saving;
	}

	public void setSaving(boolean saving) {
		this.saving = saving;
	}

	public boolean isInitSave() {
		return initSave;
	}

	public void setInitSave(boolean initSave) {
		this.initSave = initSave;
	}

	public boolean isConflict() {
		return conflict;
	}

	public void setConflict(boolean conflict) {
		this.conflict = conflict;
	}

	public boolean isbInSite() {
		return bInSite;
	}

	public void setbInSite(boolean bInSite) {
		this.bInSite = bInSite;
	}

	public AV_Time getsTime() {
		return sTime;
	}

	public void setsTime(AV_Time sTime) {
		this.sTime = sTime;
	}

	public AV_Time geteTime() {
		return eTime;
	}

	public void seteTime(AV_Time eTime) {
		this.eTime = eTime;
	}
}
