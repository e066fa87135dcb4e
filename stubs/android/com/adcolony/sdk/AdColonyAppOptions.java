// Plain stand-in for the AdColony SDK, which is not served here: options are accepted and unused.
package com.adcolony.sdk;

public class AdColonyAppOptions {

    /**
     * Stores nothing, unlike AdColony.
     */
    public AdColonyAppOptions setUserID(String userId) {
        return this;
    }
}
