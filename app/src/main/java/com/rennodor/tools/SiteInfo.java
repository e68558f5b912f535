package com.rennodor.tools;

/**
 * Login data and two online flags for one site. Strings start null and the port starts at -1 until
 * set.
 */
public class SiteInfo {
	private static final String logtag = "SiteInfo";
	
	private String strSiteName;
	private String strSiteIP;
	private String strSiteLoginUser;
	private String strSiteLoginPwd;
	/**
	 * Held as a long, so it can store values outside the 0 to 65535 port range.
	 */
	private long nPort;
	private boolean bSiteOnline;
	private boolean R_SiteOnline;

	public SiteInfo() {
		strSiteName = null;
		strSiteIP = null;
		strSiteLoginUser = null;
		strSiteLoginPwd = null;

		// -1 means the port has not been set.
		nPort = -1;
		// Both flags start as offline.
		bSiteOnline = false;
		R_SiteOnline = false;
	}

	/**
	 * @return the strSiteName
	 */
	public String getStrSiteName() {
		return strSiteName;
	}

	/**
	 * @param strSiteName
	 *            the strSiteName to set
	 */

	public void setStrSiteName(String strSiteName) {
		this.strSiteName = strSiteName;
	}

	/**
	 * @return the strSiteIP
	 */
	public String getStrSiteIP() {
		return strSiteIP;
	}

	/**
	 * @param strSiteIP
	 *            the strSiteIP to set
	 */

	public void setStrSiteIP(String strSiteIP) {

		this.strSiteIP = strSiteIP;
	}

	/**
	 * @return the strSiteLoginUser
	 */
	public String getStrSiteLoginUser() {
		return strSiteLoginUser;
	}

	/**
	 * @param strSiteLoginUser
	 *            the strSiteLoginUser to set
	 */

	public void setStrSiteLoginUser(String strSiteLoginUser) {

		this.strSiteLoginUser = strSiteLoginUser;
	}

	/**
	 * @return the strSiteLoginPwd
	 */
	public String getStrSiteLoginPwd() {
		return strSiteLoginPwd;
	}

	/**
	 * @param strSiteLoginPwd
	 *            the strSiteLoginPwd to set
	 */

	public void setStrSiteLoginPwd(String strSiteLoginPwd) {
		this.strSiteLoginPwd = strSiteLoginPwd;
	}

	/**
	 * @return the nPort
	 */
	public long getnPort() {
		return nPort;
	}

	/**
	 * @param nPort
	 *            the nPort to set
	 */

	public void setnPort(long nPort) {

		this.nPort = nPort;
	}

	/**
	 * @return the bSiteOnline
	 */
	public boolean isbSiteOnline() {

		return bSiteOnline;
	}

	/**
	 * @param bSiteOnline
	 *            the bSiteOnline to set
	 */

	public void setbSiteOnline(boolean bSiteOnline) {

		this.bSiteOnline = bSiteOnline;
	}

	public boolean isR_SiteOnline() {
		return R_SiteOnline;
	}

	public void setR_SiteOnline(boolean r_SiteOnline) {

		R_SiteOnline = r_SiteOnline;
	}
}
