package com.rennodor.tools;

/**
 * Plain holder for one login target. Fields start unset: null strings and port -1, so callers can
 * tell "never set" from a real value.
 */
public class AccountInfo {
	private String strServerIP;
	private int iPort;
	private String strAccount;
	private String strPwd;
	private boolean bKeepPwd;

	public AccountInfo() {
		strServerIP = null;
		// -1 marks a port that has not been set; valid ports are 0 to 65535.
		iPort = -1;
		strAccount = null;
		strPwd = null;

		// Defaults to not keeping the password.
		bKeepPwd = false;
	}

	/**
	 * @return the strServerIP
	 */
	public String getStrServerIP() {
		return strServerIP;
	}

	/**
	 * @param strServerIP the strServerIP to set
	 */
	public void setStrServerIP(String strServerIP) {
		this.strServerIP = strServerIP;
	}

	/**
	 * @return the iPort
	 */
	public int getiPort() {
		return iPort;
	}

	/**
	 * @param iPort the iPort to set
	 */
	public void setiPort(int iPort) {
		this.iPort = iPort;
	}

	/**
	 * @return the strAccount
	 */
	public String getStrAccount() {
		return strAccount;
	}

	/**
	 * @param strAccount the strAccount to set
	 */
	public void setStrAccount(String strAccount) {
		this.strAccount = strAccount;
	}

	/**
	 * @return the strPwd
	 */
	public String getStrPwd() {
		return strPwd;
	}

	/**
	 * @param strPwd the strPwd to set
	 */
	public void setStrPwd(String strPwd) {
		this.strPwd = strPwd;
	}

	/**
	 * @return the bKeepPwd
	 */
	public boolean isbKeepPwd() {
		return bKeepPwd;
	}

	/**
	 * @param bKeepPwd the bKeepPwd to set
	 */
	public void setbKeepPwd(boolean bKeepPwd) {
		this.bKeepPwd = bKeepPwd;
	}
}
