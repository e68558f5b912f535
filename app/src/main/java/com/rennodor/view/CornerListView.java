package com.rennodor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The device tab's server and camera lists.
 */
public class CornerListView extends ListView {

	/**
	 * Adds nothing to ListView, and only the inflation constructor is provided.
	 */
	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
