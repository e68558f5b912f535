package com.mm.android.avnetsdk.param;

/**
 * Handle of a logged-in device or of one of its sessions (live, playback, talk).
 */
public interface AV_HANDLE {
}
