/*
 * Static ad bridge for the native game: the requests below only log or do nothing, and the native
 * methods carry rewarded-video events back to native code.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.util.Log;

public class AppodealAdManager {

	private final static String TAG = "AppodealAdManager";
    private static Activity sActivity = null;

	static {
		// Runs once, when the class first loads, so it keeps whatever activity AppActivity holds
		// at that moment and never sees a later one.
		sActivity = AppActivity.getsActivity();
	}

	public static void setAppodealRewardedVideo() {

	}

	public static void initAdManager(String key) {

		Log.i(TAG, "initAdManager called");

	}

	public static void initAdManager(boolean testing, String key) {

	}

	public static boolean isAdsAvailable() {
		// Always false, so callers are never told an ad is ready.
		return false;
	}

	public static void viewAd() {
        Log.i(TAG, "viewAd Called");
	}

	/**
	 * The bodies of these methods live in native code reached through JNI.
	 */
	public native static void onRewardedVideoClosed(boolean finished);

	public native static void onRewardedVideoExpired();

	public native static void onRewardedVideoFailedToLoad();

	public native static void onRewardedVideoFinished(double amount, String currency);

	public native static void onRewardedVideoLoaded(boolean precache);

	public native static void onRewardedVideoShown();

}
