/*
 * Serializable preset and tour listing for one named server: up to 128 preset names with their
 * numbers and 8 tour names with their numbers, held in parallel arrays.
 */
package com.rennodor.tools;

import java.io.Serializable;

public class tCenterPresetInfo implements  Serializable{
	private static final long serialVersionUID=1L;
	private static final int PRE_NUMBER=128;
	private static final int PRE_GROUP_NUM=8;
	public String  strServerName;						//服务名
	public int  nPresetNum;									//预置点数
	public String [] strPresetName=new String[PRE_NUMBER]; //预置点名
	public int [] nPresetNO=new int[PRE_NUMBER];
	public int nTourNum;	//轮询组合数
	public String [] strTourName=new String[PRE_GROUP_NUM];
	public int [] nTourNO=new int[PRE_GROUP_NUM];
	/**
	 * Counts start at -1 to mark them as unset. The package-private constructor lets only this
	 * package create instances.
	 */
	tCenterPresetInfo(){
		strServerName = new String();
		nPresetNum = -1;		
		strPresetName = new String[PRE_NUMBER];
		nPresetNO = new int[PRE_NUMBER];
		nTourNum = -1;
		strTourName = new String[PRE_GROUP_NUM];
		nTourNO = new int [PRE_GROUP_NUM];
	}
}
