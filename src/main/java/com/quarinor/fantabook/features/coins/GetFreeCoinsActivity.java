/*
 * Runs a screen where the user watches AdColony rewarded video interstitials and is shown the
 * reward the SDK grants. onCreate configures AdColony with the logged-in user's id, registers a
 * reward listener that opens a confirmation dialog, and builds an interstitial listener that
 * stores each loaded ad in rewardedAd and reports availability in status1. onResume requests an ad
 * whenever none is held or the held one has expired. Tapping video1 shows the held ad, clears it
 * and asks for the next one, so rewardedAd being null means nothing is ready to play.
 */
package com.quarinor.fantabook.features.coins;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.data.User;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class GetFreeCoinsActivity extends AppCompatActivity {

    FantaBook app;

    TextView video1;
    TextView video2;

    TextView status1;

    String userid;

    int counter = 5;

    /**
     * Set by onRequestFilled and cleared by the video1 tap; the tap handler and onResume both read
     * it to decide whether an ad is ready.
     */
    AdColonyInterstitial rewardedAd;
    /**
     * One listener object serves every request; onCreate assigns it before the activity reaches
     * onResume, which passes it to requestInterstitial.
     */
    private AdColonyInterstitialListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_free_coins);
        app = (FantaBook) getApplication();

        rewardedAd = null;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Ottieni Gettoni");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        // Both lookups must succeed: a missing login key or stored User throws here before AdColony
        // is configured.
        String userKey = app.getComplexPreference().getObject("logged_in", String.class);
        userid = app.getComplexPreference().getObject(userKey, User.class).getId();

        status1 = findViewById(R.id.video1_status);

        String appId = "YOUR_ADCOLONY_APP_ID";
        String zoneId = "YOUR_ADCOLONY_ZONE_ID";
        // The user id goes into the options handed to configure, so AdColony associates rewards
        // with this user.
        AdColonyAppOptions options = new AdColonyAppOptions().setUserID(userid);
        AdColony.configure(this, options, appId, zoneId);

        // onReward passes the SDK's reward name and amount straight to buildConfirmationDialog.
        AdColony.setRewardListener(new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward reward) {
                String rewardName = reward.getRewardName();
                int amount = reward.getRewardAmount();
                buildConfirmationDialog(rewardName, amount);
            }
        });

        listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(final AdColonyInterstitial ad) {
                status1.setText("Video disponibile, clicca su Pagina 1 per vederlo!");
                // Keeping the filled ad is what lets the video1 tap show it later.
                rewardedAd = ad;
                Log.d("FILLED", "onRequestFilled");
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                status1.setText("Impossibile caricare un nuovo video, riprova più tardi.");
                Log.d("NOTFILLED", "" + zone.getZoneType());
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                Log.d("OPENED", "onOpened");
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                // Inside the anonymous listener, this is the listener itself, so the replacement
                // fill arrives through the same callbacks and overwrites rewardedAd.
                AdColony.requestInterstitial(zoneId, this);
                Log.d("EXPIRING", "onExpiring");
            }
        };

        video1 = findViewById(R.id.video1);
        video1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("CLICCATO", "" + rewardedAd);
                // With no loaded ad the tap does nothing except log.
                if (rewardedAd != null) {
                    rewardedAd.show();
                    // Cleared right after show so a second tap cannot replay the consumed ad; the
                    // next onRequestFilled sets it again.
                    rewardedAd = null;
                    AdColony.requestInterstitial(zoneId, listener);
                    status1.setText("Verifica disponibilità nuovo video");
                }
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // A held ad that has not expired is kept as is, and no new request is made.
        if (rewardedAd == null || rewardedAd.isExpired()) {
            AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID", listener);
            status1.setText("Verifica disponibilità video");
        }
    }


    private void buildConfirmationDialog(String rewardName, int amount ) {
        // The dialog is built only while the activity is not finishing, since the reward callback
        // can arrive as the screen is closing.
        if (!GetFreeCoinsActivity.this.isFinishing()) {
            // pre-conditions have been met
            AlertDialog.Builder builder = new AlertDialog.Builder(GetFreeCoinsActivity.this);
            // For a reward named "Gettoni" with amount 10 the message reads "Hai appena ricevuto
            // 10 gettoni!".
            builder.setMessage("Hai appena ricevuto " + amount + " " + rewardName.toLowerCase() + "!");
            // Not cancelable, so only the button closes it.
            builder.setCancelable(false);
            builder.setPositiveButton("Ok, grazie!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    // Wraps the base context so ViewPump can intercept view inflation
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
