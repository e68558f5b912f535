package com.mm.android.avplaysdk;

/**
 * Opaque handle of one player, returned by AVPlaySDK.openStream and passed back to every other
 * AVPlaySDK call.
 */
public interface IPlayHandle {
}
