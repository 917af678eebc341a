/*
 * Stores the one Application object in a static field as the process starts. Code without a
 * Context can then reach the two ad counters through getInstance. The counters only grow, starting
 * from 0 in each new process.
 */
package com.example.ad;

import android.app.Application;

/**
 * The app's Application. Keeps the ad counts that both fragments share for the life of the
 * process.
 */
public class MyApplication extends Application {

	/**
	 * Null until onCreate has run.
	 */
	private static MyApplication mInstance;

	// OKs on the comment-on-Facebook dialogs
	private int mAdFDCount = 0;
	// OKs on the share dialogs
	private int mAdFBCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static MyApplication getInstance() {
		return mInstance;
	}

	public void incAdFDCount() {
		mAdFDCount++;
	}

	public int getAdFDCount() {
		return mAdFDCount;
	}

	public void incAdFBCount() {
		mAdFBCount++;
	}

	public int getAdFBCount() {
		return mAdFBCount;
	}
}
