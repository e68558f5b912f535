/*
 * Preset points and tour groups: up to 64 presets and 8 tours, each name paired by index with its
 * number.
 */
package com.rennodor.tools;

public class tagPreset {
	public static final int MAX_PRENUM = 64;
	public static final int MAX_TOUR_GROUP = 8;
	
	/**
	 * Both counts are plain ints, so they start at 0.
	 */
	public int nPresetItem;								// 有效预置点数
	public String[] szPreName = new String[MAX_PRENUM];	// 预置点名 (locate restitle)
	public int[] nPresetNO = new int[MAX_PRENUM];			// 预置点号
	
	public int nTourItem;									// 有效轮询组合数	
	public String[]  szTourName = new String[MAX_TOUR_GROUP];// (locate restitle)
	public int[]  nTourNO = new int[MAX_TOUR_GROUP];
	
}
