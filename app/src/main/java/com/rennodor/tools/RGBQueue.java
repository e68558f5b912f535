/*
 * First-in, first-out queue over a LinkedList, capped at iMaxSize items.
 */
package com.rennodor.tools;

import java.util.LinkedList;

public class RGBQueue {

	private LinkedList<Object> linkedList = new LinkedList<Object>();
	private int iMaxSize;
	
	public RGBQueue(int iMaxSize) {
		linkedList.clear();
		this.iMaxSize = iMaxSize;
	}
	
	/**
	 * 将指定元素添加到，队列尾部
	 * 
	 * @Title: put
	 * @param o
	 * @return: void
	 */
	public void put(Object o) {
		// A full queue drops the new item silently: with a cap of 2, a third put is lost.
		if (linkedList.size()<iMaxSize)
			linkedList.addLast(o);
	}

	/**
	 * 获取队列头部元素，获取之后，该元素将从队列里删除。
	 * 
	 * @Title: get
	 * @return
	 * @return: Object
	 */
	public Object get() {
		// Returns null when empty, which a stored null item also returns.
		if (linkedList.size()>0)
		  return linkedList.removeFirst();
		else return null;
	}

	public boolean isEmpty() {
		return linkedList.isEmpty();
	}

	public int size() {
		return linkedList.size();
	}
	
	public int getMaxSize() {
		return iMaxSize;
	}
	
	public void clear() {
		linkedList.clear();
	}
}
