// Plain stand-in for the AdColony SDK, which is not served here: show() calls onOpened,
// the reward listener (if any) with one reward, then onClosed; it never expires.
package com.adcolony.sdk;

public class AdColonyInterstitial {

    private final AdColonyInterstitialListener listener;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Always true; AdColony shows each ad once.
     */
    public boolean show() {
        listener.onOpened(this);
        if (AdColony.rewardListener != null) {
            AdColony.rewardListener.onReward(new AdColonyReward("Gettoni", 10));
        }
        listener.onClosed(this);
        return true;
    }

    public boolean isExpired() {
        return false;
    }
}
