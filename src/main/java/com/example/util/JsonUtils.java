/*
 * Wraps a Context in order to read the current display width in pixels from its resources.
 */
package com.example.util;

import android.content.Context;

public class JsonUtils {

	private Context mContext;

	public JsonUtils(Context context) {
		mContext = context;
	}

	/**
	 * The display's width in pixels.
	 */
	public int getScreenWidth() {
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}
}
