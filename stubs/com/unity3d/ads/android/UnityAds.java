// Stand-in for Unity Ads 1.x: ads count as fetched once init has run, and show() plays the
// video only through the listener's callbacks.
package com.unity3d.ads.android;

import android.app.Activity;
import android.util.Log;

public final class UnityAds {
	private static IUnityAdsListener listener;

	public static void init(Activity activity, String gameId, IUnityAdsListener adsListener) {
		Log.i("UnityAds", "init " + gameId);
		listener = adsListener;
		// Reports the fetch inside init; the real SDK calls back after fetching.
		listener.onFetchCompleted();
	}

	public static boolean canShow() {
		return listener != null;
	}

	public static boolean canShowAds() {
		return listener != null;
	}

	public static void show() {
		Log.i("UnityAds", "show");
		listener.onShow();
		listener.onVideoStarted();
		listener.onVideoCompleted("", false);
		listener.onHide();
	}
}
