/*
 * Checks that Config's server switch works as a toggle. Starting from the production server, each
 * switchServer call moves to the other server and sets the Facebook SDK application id to match
 * that server.
 */
package com.quarinor.fantabook.config;

import static org.junit.Assert.assertEquals;

import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With the stand-in setting unset, switchServer flips the server and the Facebook app id. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void switchServerFlipsServerAndFacebookId() {
        // The first assertion expects the production server, so it relies on this system property
        // being absent.
        System.clearProperty("fantabook.server");
        assertEquals(Config.PRODUCTION_SERVER, Config.getActiveServer());
        Config.switchServer();
        assertEquals(Config.STAGE_SERVER, Config.getActiveServer());
        assertEquals("FACEBOOK_STAGE_APP_ID_PLACEHOLDER", FacebookSdk.getApplicationId());
        // A second call shows the switch returns to production, not just that it moves one way,
        // and that the app id follows it back.
        Config.switchServer();
        assertEquals(Config.PRODUCTION_SERVER, Config.getActiveServer());
        assertEquals("FACEBOOK_PRODUCTION_APP_ID_PLACEHOLDER", FacebookSdk.getApplicationId());
    }
}
