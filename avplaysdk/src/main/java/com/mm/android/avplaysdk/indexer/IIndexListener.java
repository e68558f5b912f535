package com.mm.android.avplaysdk.indexer;

/**
 * Listener of the native index builder (DHPlayer.setIndexListener); the native side reports through
 * it, and no Java code calls it.
 */
public interface IIndexListener {
}
