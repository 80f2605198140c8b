/*
 * Needs AppActivity.onCreate to have run first, because getsActivity() is null until then.
 */
package org.cocos2dx.cpp;

import com.unity3d.ads.UnityAds;

public class UnityAdsManager {
    /** Initialises Unity Ads for the running activity. */
    public static void initUnityAds(String gameId) {
        UnityAds.initialize(AppActivity.getsActivity(), gameId);
    }
}
