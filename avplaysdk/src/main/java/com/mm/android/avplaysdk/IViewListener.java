package com.mm.android.avplaysdk;

/**
 * Messages from a play view to its player; nMsg 1 means the view ran out of memory.
 */
public interface IViewListener {

	/**
	 * BasicSurfaceView sends 1 after an OutOfMemoryError; AVPlayer only logs it.
	 */
	public abstract int onViewMessage(int nMsg, IPlayView view, int nParam);
}
