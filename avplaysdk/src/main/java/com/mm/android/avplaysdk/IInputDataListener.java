package com.mm.android.avplaysdk;

/**
 * Told when the player can take data again; nRemainTime is what the player still holds, and 0 means
 * that it has played everything it was given.
 */
public interface IInputDataListener {

	/**
	 * Called from play() and from the native list callback onListInfo.
	 */
	public abstract void notifyInputData(int nRemainTime);
}
