package com.mm.android.avnetsdk.utilty;

/**
 * A flag to wait on: the waiter synchronizes on the event, and bSet tells a signal from a timeout.
 */
public class Event {
	public boolean bSet;

	/**
	 * true starts the event already signalled.
	 */
	public Event(boolean bInitial) {
		bSet = bInitial;
	}

	/**
	 * Only sets the flag; it does not notify, so any notify is up to the caller.
	 */
	public void setEvent() {
		bSet = true;
	}
}
