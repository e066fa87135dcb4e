// Plain stand-in for the AdColony SDK, which is not served here: requests always fill, so
// no zone is ever handed out; only the type getter callers read.
package com.adcolony.sdk;

public class AdColonyZone {

    /**
     * Fixed 0, whatever the zone.
     */
    public int getZoneType() {
        return 0;
    }
}
