/*
 * Draws the native player's frames into a GL surface on the GL thread, and takes JPEG snapshots of
 * what was drawn. setPlayer binds an AVPlayer, and the surface callbacks pass the surface and its
 * size to DHPlayer for that player. onDrawFrame renders one frame, or clears the screen while
 * stopped or unbound. snapPicture and onDrawFrame meet on m_snapLock: the caller stores the file
 * and waits, and the next draw writes the pixels and wakes it.
 */
package com.mm.android.avplaysdk.render;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.mm.android.avplaysdk.AVErrorCenter;
import com.mm.android.avplaysdk.AVPlayer;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of BasicGLSurfaceView: the native player draws its frames into the GL surface.
 */
public class NativeGLRenderer implements GLSurfaceView.Renderer {
	private BasicGLSurfaceView m_view;
	private IViewListener m_viewListener = null;
	private AVPlayer m_avPlayer = null;
	private boolean m_bRender = true;
	private boolean m_bStop = false;
	private int m_nWidth, m_nHeight;

	/**
	 * A pending snapshot is marked by m_strSnapFile being non-null; all four fields are read and
	 * written only under m_snapLock.
	 */
	private byte[] m_snapLock = new byte[0];
	private String m_strSnapFile = null;
	private int m_nSnapQuality = 0;
	private boolean m_bSnapOk = false;

	public NativeGLRenderer(BasicGLSurfaceView view) {
		m_view = view;
	}

	public void setViewListener(IViewListener viewListener) {
		m_viewListener = viewListener;
	}

	public void setPlayer(AVPlayer avPlayer) {
		m_avPlayer = avPlayer;
	}

	public void enableRender(boolean bRender) {
		m_bRender = bRender;
	}

	public void startRender() {
		m_bStop = false;
	}

	public void stopRender() {
		m_bStop = true;
		// Asks for one more draw, so that onDrawFrame sees m_bStop and clears the screen.
		m_view.requestRender();
	}

	public void clear() {
		m_avPlayer = null;
	}

	/** Takes the frame off the player without showing it. */
	public void onlyDecode() {
		// Skipped while stopped or unbound, so the player keeps the frame.
		if (m_avPlayer != null && !m_bStop)
			DHPlayer.decodeOneVideoFrame(m_avPlayer.getNativePlayer(), new byte[0], new int[3], false);
	}

	/** Writes the next drawn frame as a JPEG; blocks until it is drawn. */
	public boolean snapPicture(String strFileName, int nQuality) {
		synchronized (m_snapLock) {
			m_strSnapFile = strFileName;
			m_nSnapQuality = nQuality;
			m_bSnapOk = false;
			m_view.requestRender();
			try {
				// Returns only once a later onDrawFrame handles the request, or when the thread is
				// interrupted.
				m_snapLock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!m_bSnapOk)
				AVErrorCenter.put(-1);
			return m_bSnapOk;
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (m_avPlayer != null)
			DHPlayer.surfaceCreated(m_avPlayer.getNativePlayer());
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int nWidth, int nHeight) {
		m_nWidth = nWidth;
		m_nHeight = nHeight;
		if (m_avPlayer != null)
			DHPlayer.surfaceChanged(m_avPlayer.getNativePlayer(), nWidth, nHeight);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (m_bStop || m_avPlayer == null)
		{
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		}
		else
		{
			try {
				DHPlayer.renderOneFrame(m_avPlayer.getNativePlayer(), false);
			} catch (OutOfMemoryError e) {
				// The view listener gets message 1; AVPlayer's listener only logs it.
				if (m_viewListener != null)
					m_viewListener.onViewMessage(1, m_view, 0);
			}
		}
		synchronized (m_snapLock) {
			if (m_strSnapFile != null)
			{
				// This runs after the frame is drawn, so the pixels read are that frame. With
				// rendering disabled, the waiter is still woken but gets false.
				m_bSnapOk = m_bRender && writeSnap();
				m_strSnapFile = null;
				m_snapLock.notify();
			}
		}
	}

	private boolean writeSnap() {
		// The size comes from the last onSurfaceChanged, at 4 RGBA bytes per pixel. For example,
		// 1280x720 gives 3,686,400 bytes.
		ByteBuffer pixels = ByteBuffer.allocate(m_nWidth * m_nHeight * 4);
		GLES20.glReadPixels(0, 0, m_nWidth, m_nHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		Bitmap bmp = Bitmap.createBitmap(m_nWidth, m_nHeight, Bitmap.Config.ARGB_8888);
		bmp.copyPixelsFromBuffer(pixels);
		// GL rows start at the bottom.
		Matrix flip = new Matrix();
		flip.preScale(1, -1);
		Bitmap shown = Bitmap.createBitmap(bmp, 0, 0, m_nWidth, m_nHeight, flip, false);
		try (FileOutputStream fos = new FileOutputStream(m_strSnapFile)) {
			// Fails, returning false, if the file cannot be opened or the compress step fails.
			return shown.compress(Bitmap.CompressFormat.JPEG, m_nSnapQuality, fos);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
