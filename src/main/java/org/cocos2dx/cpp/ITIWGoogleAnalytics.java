package org.cocos2dx.cpp;

/**
 * Analytics entry points kept for the native side; both do nothing.
 */
public class ITIWGoogleAnalytics {
    public static void initGoogleAnalytics(){
    }

    /**
     * All arguments are ignored, but the signature must stay as the native side expects.
     */
    public static void sendGoogleAnalyticsEvent(String category, String action, String label, int value){
    }
}
