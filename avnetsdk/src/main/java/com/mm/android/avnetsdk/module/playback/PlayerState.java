/*
 * Three states of a playback player: stopped, playing, paused.
 */
package com.mm.android.avnetsdk.module.playback;

public enum PlayerState {
	Stop,
	Playing,
	Pause
}
