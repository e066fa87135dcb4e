// Plain stand-in for the AdColony SDK, which is not served here: receives rewards.
package com.adcolony.sdk;

public interface AdColonyRewardListener {

    void onReward(AdColonyReward reward);
}
