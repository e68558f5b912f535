/*
 * Holds the first body byte of the record-enable reply, signed.
 */
package com.mm.android.avnetsdk.protocolstack.classstruct;

public class RecordEnable {
	public int isSupportNewA5Query;
}
