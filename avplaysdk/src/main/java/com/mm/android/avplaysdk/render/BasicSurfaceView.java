/*
 * Shows decoded video on a SurfaceView canvas. Each render() call runs myDraw on the caller's
 * thread. myDraw decodes one frame through DHPlayer.decodeOneVideoFrame into an RGBA ByteBuffer,
 * copies it into a Bitmap and stretches that bitmap over the whole view. surfaceChanged records
 * new view sizes, which myDraw applies on its next frame. stopRender and snapPicture both block
 * their caller until a later myDraw notifies them, through mStopEvent and m_snapShotLock
 * respectively. init and setPlayer must precede render, since myDraw uses the listener and the
 * player.
 */
package com.mm.android.avplaysdk.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mm.android.avplaysdk.AVErrorCenter;
import com.mm.android.avplaysdk.AVPlayer;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class BasicSurfaceView extends SurfaceView implements SurfaceHolder.Callback, IPlayView{
    private SurfaceHolder mHolder;  
    private Paint mPaint;//画笔
    
    private int mWidth,mHeight;//显示区域的宽和高
    
    private int mVideoWidth;	//视频的宽度
    private int mVideoHeight;	//视频的高度
   
    /**
     * RGBA target for the native decode. It starts at 352 × 352 × 4 = 495,616 bytes and is
     * reallocated when the decode reports that it is too small.
     */
    private ByteBuffer mRgbSource;
   
    
    private int mTextureSize;	//纹理的大小
    private Bitmap mBitmap;
    private boolean isOnDraw;
    private boolean isSelect = false;
    private int extHeight;
    
    public boolean mNeedCamera = false;
    
    /**
     * Monitor for the stop handshake: stopRender waits on it and myDraw notifies it.
     */
    private byte[] mStopEvent = new byte[0];

    /**
     * Set by surfaceChanged and cleared in myDraw once the destination rectangle has been rebuilt
     * for the new size.
     */
    private boolean mChange = false;
    private Rect mWindRect;
    
    /**
     * mRect covers the whole frame in video pixels and mRectF covers the whole view, so a 704 ×
     * 576 frame drawn in a 1080 × 810 view is scaled to fill it without regard to aspect ratio.
     */
    private Rect mRect;
    private RectF mRectF;
    
    /**
     * Volatile because snapPicture sets it on the caller's thread and myDraw reads it on the
     * render thread.
     */
    private volatile boolean mSnapShot = false;
    
    /**
     * m_nErrCode becomes -7 when the folder cannot be made, -8 when external storage is not
     * mounted, and 0 only when compress succeeds. Any exception, including a null copy when there
     * is no bitmap, leaves the -1 set by snapPicture.
     */
    public void snapShot() 
    {
    	// JPEG writing runs on its own thread, so snapPicture, which is waiting on m_snapShotLock,
    	// is released on every exit path. It writes a copy taken here on the render thread, which
    	// goes on changing or recycling mBitmap meanwhile.
    	final Bitmap shot = (mBitmap == null) ? null : mBitmap.copy(Bitmap.Config.ARGB_8888, false);
    	new Thread()
    	{
    		@Override
    		public void run() 
    		{
    			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
    			{
    				FileOutputStream fos = null;
					try {
						// The folder is the text before the last slash, so "/x/y/a.jpg" gives
						// "/x/y". File.mkdir creates only that last level, so a missing parent
						// leads to -7.
						String strDir = m_strFileName.substring(0,m_strFileName.lastIndexOf('/'));
						File saveDir = new File(strDir);
						if(!saveDir.exists())//如果文件夹不存在就创建它
	    				{
							if(!saveDir.mkdir())
							{
								m_nErrCode = -7;
								synchronized (m_snapShotLock)
								{
									m_snapShotLock.notify();
								}
								return;
							}
	    				}
						File  destDir = new File(m_strFileName);
						fos = new FileOutputStream(destDir);
						boolean bSaved = shot.compress(Bitmap.CompressFormat.JPEG, m_nQuality , fos);
						if(bSaved)
						{
							m_nErrCode = 0;
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					finally
					{
						if(fos != null)
						{
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
    			}  
    			else
    			{
    				m_nErrCode = -8;
    			}
    			// Every path that did not return early reaches this notify, whether it succeeded
    			// or failed.
    			synchronized (m_snapShotLock)
				{
					m_snapShotLock.notify();
				}
    		}
    	}.start();
	}
    
    private static final String NAMESPACE = "http://schemas.android.com/apk/res/android";
    
    private IViewListener m_viewListener = null;
    
    private AVPlayer m_avPlayer = null;
    
    private byte[] m_snapShotLock = new byte[0];

	private String m_strFileName = null;
	private int m_nQuality = 0;
    
    /**
     * Result of the last snapshot; snapPicture resets it to -1 before each request.
     */
    private int m_nErrCode = -1;
    
    private boolean m_bRender = true;
    
    public BasicSurfaceView(Context context) {
        this(context, null);
    }
 
    public BasicSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHolder = this.getHolder();
        mPaint = new Paint();     
        mPaint.clearShadowLayer();
        mPaint.setFilterBitmap(true);
        mHolder.addCallback(this);

        mTextureSize = 352;   //CIF宽度
        // A view made in code has no attributes and starts at the same default size.
        mWidth = attrs == null ? 238 : attrs.getAttributeIntValue(NAMESPACE ,"layout_width", 238);
        mHeight = attrs == null ? 238 : attrs.getAttributeIntValue(NAMESPACE ,"layout_height", 238);
        
        
        mWindRect = new Rect(0,0,mWidth,mHeight);
    }
 
    /**
     * The native decode fills this array; myDraw reads slot 0 as the width and slot 1 as the
     * height.
     */
    int[] videoInfo = new int[3];

    
    private boolean mStop = false;
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) 
    {
    	
    	Log.d("surface", "surfaceCreated : old holder " + this.mHolder);
    	Log.d("surface", "surfaceCreated: new holder " + holder);
    }

 
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) 
    {
    	Log.d("surface", "surfaceChanged");
    	// A zero width or height keeps the previous size, but the window rectangle is still
    	// rebuilt from the stored size.
    	if(width != 0 && height != 0)
    	{
    		mWidth = width;
    		mHeight = height;
    		mChange = true;
    	}
    	
    	
    	mWindRect = new Rect(0,0,mWidth,mHeight);
    }
 
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) 
    {
    	Log.d("surface", "surfaceDestroyed");
    }

    /**
     * mStop is set while holding mStopEvent. myDraw must take the same monitor to notify, so it
     * cannot do so before wait has released it. With rendering disabled, the method returns at
     * once and the next myDraw still clears the view.
     */
    public void stopRender() 
    {
    	synchronized (mStopEvent) 
    	{
    		try
			{
    			mStop = true;
    			if(m_bRender)
    			{
					mStopEvent.wait();
    			}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
    public void startRender()
    {
    	mStop = false;
    }
	public void myDraw() 
	{
		// The snapshot is taken first, of the bitmap shown last, so it runs as well while
		// rendering is disabled or the view stops; with no bitmap it fails.
		if(mSnapShot)
		{
			mSnapShot = false;
			snapShot();
		}
		// While stopped, each call wakes stopRender, clears the surface to transparent and drops
		// the buffer and bitmap, so the next start rebuilds both from its first decoded frame.
		if (mStop)
		{
			synchronized (mStopEvent) {
				mStopEvent.notify();
			}
			Canvas canvas = mHolder.lockCanvas(mWindRect);
    		if (canvas != null)
            {		   
                Paint clearPaint = new Paint();
                clearPaint.setAntiAlias(true);
                clearPaint.setStyle(Paint.Style.STROKE);
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawPaint(clearPaint);
    			 mHolder.unlockCanvasAndPost(canvas);
            }
			mRgbSource = null;
			if(mBitmap != null)
			{
				mBitmap.recycle();
				mBitmap = null;
			}
			return;
		}
		
    	if(mRgbSource == null)
    	{
    		mRgbSource = ByteBuffer.allocate(mTextureSize * mTextureSize * 4);
    	}
    	// The frame is decoded even when rendering is disabled, with bNeedRender false, but
    	// nothing is drawn.
    	int iRGBLen = DHPlayer.decodeOneVideoFrame(m_avPlayer.getNativePlayer(), mRgbSource.array(), videoInfo,m_bRender);
    	if(m_bRender == false)
    		return;
    	if (iRGBLen > 0)
        {
        	Canvas canvas = null;  
        	try
        	{		
	            canvas = mHolder.lockCanvas(mWindRect);
	            if (canvas == null) {	//画布对象未定义
	            	return;
	            }
	            
	            // On the first frame after a start, the bitmap and both rectangles are built from
	            // the decoded size.
	            if(mBitmap == null)
	            {
	            	mVideoWidth = videoInfo[0];
	        		mVideoHeight = videoInfo[1];
	            	
	            	mRect = new Rect(0, 0, mVideoWidth, mVideoHeight);
	            	mRectF = new RectF(0, 0, mWidth, mHeight);
	            	mBitmap = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.ARGB_8888);
	            }
	            
	        	// When the video size changes, the bitmap is recreated at the new size, while
	        	// mRectF stays because the view did not change.
	        	if( (mVideoWidth != videoInfo[0]) || (mVideoHeight != videoInfo[1]))
	        	{
	        		mVideoWidth = videoInfo[0];
	        		mVideoHeight = videoInfo[1];
	        		
	        		mRect = new Rect(0, 0, mVideoWidth, mVideoHeight);
	        		//重新给bitmap分配新的空间
	        		mBitmap.recycle();
	        		mBitmap = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.ARGB_8888);
	        	}
		          
	        	if(mChange)	//窗口大小改变
	        	{
	        		mRectF = new RectF(0, 0, mWidth, mHeight);
	    			
	        		mChange = false;
	        	}
		        // A default Paint fills black, so the target area is painted before the frame is
		        // drawn over it.
		        canvas.drawRect(mRectF, mPaint);
		        // copyPixelsFromBuffer reads from the buffer's current position and advances it,
		        // so the position is rewound to zero for each frame.
		        mRgbSource.rewind();
		        mBitmap.copyPixelsFromBuffer(mRgbSource);
		        canvas.drawBitmap(mBitmap, mRect, mRectF,mPaint);
        	}
        	catch(OutOfMemoryError e)//如果报异常就应该先回收，而不是直接停止
        	{
        		// Out of memory sends message 1 to the listener, and the finally block still posts
        		// the canvas.
        		m_viewListener.onViewMessage(1, this, 0);
        		e.printStackTrace();
        		System.gc();
        	}
        	finally
        	{
        		if (canvas != null)
		            mHolder.unlockCanvasAndPost(canvas);
		        	    
        	}
        	
        }
    	else if(iRGBLen < 0)
    	{    		
    		try
    		{
    			// The frame is not drawn on this call; the regrown buffer, for example 1280 × 720
    			// × 4 = 3,686,400 bytes, is used by the next decode. If allocation fails,
    			// rendering stops and the listener gets message 1.
    			mRgbSource = ByteBuffer.allocate(videoInfo[0] * videoInfo[1] * 4);    		
    		}
    		catch(OutOfMemoryError e)
    		{
    				mStop = true;
    				mRgbSource = null;
    				m_viewListener.onViewMessage(1, this, 0);
    			   System.gc();
    		}
    		
		    Log.d("surface", "source not enough");
    	}
    	else{
    		// When no new frame is ready, the last bitmap is redrawn so the view keeps its
    		// picture. mChange is not cleared here, so the next decoded frame rebuilds the
    		// rectangle again.
    		if(mChange)	//窗口大小改变
        	{
        		mRectF = new RectF(0, 0, mWidth, mHeight);
        	}
    		Canvas canvas = null;
    		try {
    			canvas = mHolder.lockCanvas(mWindRect);
				canvas.drawRect(mRectF, mPaint);
				
				if(mBitmap != null)
				{
					canvas.drawBitmap(mBitmap, mRect, mRectF,mPaint);
				}
				
			}
			//抛空指针异常
    		catch (Exception e) { 
				e.printStackTrace();
			}
			finally
			{
				if (canvas != null)
		            mHolder.unlockCanvasAndPost(canvas);

			}
    	}
	}

    public boolean isOnDraw() {
		return isOnDraw;
	}
	public void setOnDraw(boolean isOnDraw) {
		this.isOnDraw = isOnDraw;
	}
    
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
		
	}
   
	public int getExtHeight() {
		return extHeight;
	}
	public void setExtHeight(int extHeight) {
		this.extHeight = extHeight;
	}
	@Override
	public boolean init(IViewListener viewListener) {
		if(viewListener == null)
		{
			return false;
		}
		m_viewListener = viewListener;
		return true;
	}
	@Override
	public void render() 
	{
		myDraw();
	}
	@Override
	public void setPlayer(AVPlayer avPlayer) {
		m_avPlayer = avPlayer;
	}
	@Override
	public boolean stop() {
		stopRender();
		return true;
	}
	
	@Override
	public boolean snapPicture(String strFileName, int nQuality) 
	{
		m_strFileName = strFileName;
		m_nQuality = nQuality;
		m_nErrCode = -1;
		
		synchronized (m_snapShotLock) {
			// Asked for while holding the lock, so the snapshot thread can't notify before the
			// wait below has begun.
			mSnapShot = true;
			try
			{
				// Blocks until the next myDraw runs the snapshot thread; the error code was reset
				// above, so only this snapshot's result counts.
				m_snapShotLock.wait();
			}
			catch(InterruptedException ie)
			{
				ie.printStackTrace();
			}
		}
		
		// Only a code of 0 counts as success; any other code is posted to AVErrorCenter.
		if(m_nErrCode != 0)
		{
			AVErrorCenter.put(m_nErrCode);
			return false;
		}
		return true;
	}

	@Override
	public void enableRender(boolean bRender) {
		// When false, stopRender does not wait, and myDraw decodes without drawing.
		m_bRender = bRender;
	}

	@Override
	public boolean start() {
		startRender();
		return true;
	}

	@Override
	public void uninit() {
		clear();
	}
	/**
	 * Only the buffer is dropped; the next myDraw allocates it again at 352 × 352 × 4.
	 */
	private void clear()
	{
		mRgbSource = null;
	}
}
