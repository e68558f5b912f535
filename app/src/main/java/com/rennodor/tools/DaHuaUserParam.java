package com.rennodor.tools;

/**
 * Per-stream state. The -1 indexes mean not yet assigned, and both flags start false.
 */
public class DaHuaUserParam {
 
    private String serverName;  
    private int iChannelIndex;
    private int iWndIndex;
    private boolean bAddedHeader;
    private boolean bStartSave;
    
    /**
     * 初始化参数
     */
	public DaHuaUserParam() {
        this.serverName = "";  
        this.iChannelIndex = -1;
        this.iWndIndex = -1;
		// Starts false; nothing in this class ever sets it on its own.
		this.bAddedHeader = false;
		this.bStartSave = false;
	}

	/**
	 * @return the iWndIndex
	 */
	public int getiWndIndex() {
		return iWndIndex;
	}

	/**
	 * @param iWndIndex the iWndIndex to set
	 */
	public void setiWndIndex(int iWndIndex) {
		this.iWndIndex = iWndIndex;
	}


	/**
	 * @return the serverName
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * @param serverName the serverName to set
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	

	/**
	 * @return the iChannelIndex
	 */
	public int getiChannelIndex() {
		return iChannelIndex;
	}

	/**
	 * @param iChannelIndex the iChannelIndex to set
	 */
	public void setiChannelIndex(int iChannelIndex) {
		this.iChannelIndex = iChannelIndex;
	}
	
    public boolean isbAddedHeader() {
		return bAddedHeader;
	}

	public void setbAddedHeader(boolean bAddedHeader) {
		this.bAddedHeader = bAddedHeader;
	}

	public boolean isbStartSave() {
		return bStartSave;
	}

	public void setbStartSave(boolean bStartSave) {
		this.bStartSave = bStartSave;
	}

}
