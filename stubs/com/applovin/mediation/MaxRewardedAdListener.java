// Stand-in for the AppLovin MAX rewarded ad listener (ad service): the ad callbacks plus the reward.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
