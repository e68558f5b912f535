package com.mm.android.avplaysdk;

/**
 * A view that shows the frames of one AVPlayer; render() is called once for every decoded frame.
 */
public interface IPlayView {

	public abstract boolean init(IViewListener viewListener);

	/**
	 * Called on every frame-update callback unless paused; the view pulls the frame itself.
	 */
	public abstract void render();

	public abstract void setPlayer(AVPlayer avPlayer);

	public abstract boolean stop();

	public abstract boolean snapPicture(String strFileName, int nQuality);

	public abstract void enableRender(boolean bRender);

	public abstract boolean start();

	public abstract void uninit();
}
