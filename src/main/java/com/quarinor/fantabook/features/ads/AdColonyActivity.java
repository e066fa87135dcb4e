/*
 * Configures AdColony with the signed-in user's id, requests one interstitial and moves on once
 * the ad ends or none is available. The email stored under "logged_in" is the key of the User
 * whose id becomes the AdColony user id, and configure must run before requestInterstitial. A
 * filled request shows the ad; closing it or an unfilled request both lead to goToNextMove, so the
 * next screen opens once on either path.
 */
package com.quarinor.fantabook.features.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.config.Config;
import com.quarinor.fantabook.data.User;
import com.quarinor.fantabook.features.formation.FormationActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shows an interstitial, then opens the screen named by the "nextMove" extra and finishes.
 */
public class AdColonyActivity extends AppCompatActivity {

    FantaBook app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_colony);
        app = (FantaBook) getApplication();

        String userKey = app.getComplexPreference().getObject("logged_in", String.class);
        String userid = app.getComplexPreference().getObject(userKey, User.class).getId();

        AdColonyAppOptions options = new AdColonyAppOptions().setUserID(userid);
        AdColony.configure(this, options, Config.AD_COLONY_APPID, Config.AD_COLONY_ZONE_IDS);

        AdColony.requestInterstitial(Config.AD_COLONY_ZONE_IDS, new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                ad.show();
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                goToNextMove();
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                goToNextMove();
            }
        });
    }

    private void goToNextMove() {
        // Only the value "formation" opens FormationActivity; any other or missing extra just
        // closes this screen, returning to whichever screen launched it.
        if ("formation".equals(getIntent().getStringExtra("nextMove"))) {
            startActivity(new Intent(AdColonyActivity.this, FormationActivity.class));
        }
        finish();
    }

    // Wraps the base context so ViewPump can intercept view inflation
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
