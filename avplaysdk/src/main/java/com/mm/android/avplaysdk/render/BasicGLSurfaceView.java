/*
 * Presents a GLSurfaceView as an IPlayView by handing its work to a NativeGLRenderer. init must
 * come first: it creates the renderer, and the other methods call into it. The view draws only on
 * demand; render() either requests a frame or, when rendering is disabled, asks the renderer to
 * decode only.
 */
package com.mm.android.avplaysdk.render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.mm.android.avplaysdk.AVErrorCenter;
import com.mm.android.avplaysdk.AVPlayer;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;

public class BasicGLSurfaceView extends GLSurfaceView implements IPlayView{
	public BasicGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BasicGLSurfaceView(Context context) {
		super(context);
	}

	/**
	 * Returns null until init has succeeded.
	 */
	public Renderer getRenderer() {
		return m_glRender;
	}
	
	private NativeGLRenderer m_glRender = null;
	private boolean m_bRender = true;

	@Override
	public boolean init(IViewListener viewListener) {
		if(viewListener == null)
		{
			// A null listener records error -4 with AVErrorCenter and returns false, and no
			// renderer is created.
			AVErrorCenter.put(-4);
			return false;
		}
		m_glRender = new NativeGLRenderer(this);
		setRenderer(m_glRender); //RENDERMODE_CONTINUOUSLY	重绘GLSurfaceView
		// With this mode a frame is drawn only when requestRender is called, which happens through
		// render().
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY); // 设置渲染模式为主动渲染
		
		m_glRender.setViewListener(viewListener);
		return true;
	}

	@Override
	public void render() {
		if(m_bRender)
			requestRender();
		else
			m_glRender.onlyDecode();
	}

	@Override
	public void setPlayer(AVPlayer avPlayer) {
		m_glRender.setPlayer(avPlayer);
	}

	@Override
	public boolean stop() {
		m_glRender.stopRender();
		return true;
	}

	@Override
	public boolean snapPicture(String strFileName, int nQuality) {
		return m_glRender.snapPicture(strFileName, nQuality);
	}

	@Override
	public void enableRender(boolean bRender) {
		// The flag is kept here as well because render() chooses between requestRender and
		// onlyDecode by it.
		m_bRender = bRender;
		m_glRender.enableRender(bRender);
	}

	@Override
	public boolean start() {
		m_glRender.startRender();
		return true;
	}

	@Override
	public void uninit() {
		m_glRender.clear();
	}
}
