// Stand-in for an AppLovin MAX reward (ad service): the amount a rewarded ad grants.
package com.applovin.mediation;

public class MaxReward {
    /**
     * Amount only; no label.
     */
    private final int amount;

    public MaxReward(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
