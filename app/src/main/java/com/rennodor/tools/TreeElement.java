package com.rennodor.tools;

/**
 * One row of the DO tree: a server (level 0, with children) or one of its DO outputs (level 1).
 */
public class TreeElement {
	private String id;
	private String outlineTitle;
	private boolean mhasChild;
	private String parent;
	private int level;
	private int index;			// a server's first output in the output list
	private boolean expanded;
	private boolean mbDOOpen;
	private int miPort;			// an output's DO index
	private boolean mbServerStatus;
	/**
	 * Stays 0 until setPostion; it is separate from index.
	 */
	private int postion;

	/**
	 * hasParent is implied by the level: only outputs (level 1) have one.
	 */
	public TreeElement(String id, String outlineTitle, boolean hasParent, boolean hasChild, String parent,
			int level, int index, boolean expanded, boolean doOpen, int port) {
		// hasParent is not stored. mbServerStatus and postion are not set here and start at false
		// and 0 until their setters run.
		this.id = id;
		this.outlineTitle = outlineTitle;
		this.mhasChild = hasChild;
		this.parent = parent;
		this.level = level;
		this.index = index;
		this.expanded = expanded;
		this.mbDOOpen = doOpen;
		this.miPort = port;
	}

	public String getId() {
		return id;
	}

	public String getOutlineTitle() {
		return outlineTitle;
	}

	/**
	 * Set only by the constructor; there is no setter to change it later.
	 */
	public boolean isMhasChild() {
		return mhasChild;
	}

	public String getParent() {
		return parent;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getIndex() {
		return index;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isMbDOOpen() {
		return mbDOOpen;
	}

	public void setMbDOOpen(boolean mbDOOpen) {
		this.mbDOOpen = mbDOOpen;
	}

	public int getMiPort() {
		return miPort;
	}

	public boolean isMbServerStatus() {
		return mbServerStatus;
	}

	public void setMbServerStatus(boolean mbServerStatus) {
		this.mbServerStatus = mbServerStatus;
	}

	public int getPostion() {
		return postion;
	}

	public void setPostion(int postion) {
		this.postion = postion;
	}
}
