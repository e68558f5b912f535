/*
 * One preset name and number; the number starts at -1 and the name empty.
 */
package com.rennodor.tools;

public class tagPresetItem {
	public String szPreName = null;		// (locate restitle)
	public int nPresetNO = -1;
	
	public tagPresetItem() {
		szPreName = new String();
		nPresetNO = -1;
	}
}
