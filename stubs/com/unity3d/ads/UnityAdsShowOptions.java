// Stand-in for Unity Ads' show options (an ad service): carries nothing.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
