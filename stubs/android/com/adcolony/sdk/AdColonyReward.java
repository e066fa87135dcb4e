// Plain stand-in for the AdColony SDK, which is not served here: a reward's name and amount.
package com.adcolony.sdk;

public class AdColonyReward {

    private final String name;
    private final int amount;

    AdColonyReward(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }

    public String getRewardName() {
        return name;
    }

    public int getRewardAmount() {
        return amount;
    }
}
