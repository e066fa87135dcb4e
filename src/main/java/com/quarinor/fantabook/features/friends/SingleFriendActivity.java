/*
 * Shows one friend's profile. The Friend passed in the "friend_profile" extra is read in onCreate,
 * and getFriendData copies its fields into the views right away, with no network call. The
 * progress dialog shown in onCreate is dismissed within that same call. A Facebook picture
 * replaces the round image when the friend has a Facebook id.
 */
package com.quarinor.fantabook.features.friends;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.login.widget.ProfilePictureView;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.data.Friend;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.NumberFormat;

public class SingleFriendActivity extends AppCompatActivity {

    Friend profile;
    ProgressDialog progressDialog;
    private ProfilePictureView _fbProfile;
    private CircleImageView _profilePic;
    private TextView _score, _team, _name, _vip, _eur, _usd, _coins, _rating1, _rating2, _city;
    private ProgressBar _progress;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_friend);

        Bundle data = getIntent().getExtras();
        // The activity must be started with a Friend under "friend_profile". Without the extras or
        // that key, the calls on profile below fail.
        profile = (Friend) data.get("friend_profile");

        Toolbar my_Toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(my_Toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(profile.getName());


        my_Toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the normal back handling, then finish, closing this screen.
                onBackPressed();
                finish();

            }
        });
        my_Toolbar.canShowOverflowMenu();


        _score = findViewById(R.id.score);
        _team = findViewById(R.id.team_name);
        _name = findViewById(R.id.user_name);
        _vip = findViewById(R.id.vip);
        _eur = findViewById(R.id.fanta_eur);
        _usd = findViewById(R.id.fanta_usd);
        _coins = findViewById(R.id.coins);
        _rating1 = findViewById(R.id.rating1);
        _rating2 = findViewById(R.id.rating2);
        _city = findViewById(R.id.city);
        _progress = findViewById(R.id.progressBar);
        _profilePic = (CircleImageView) findViewById(R.id.profile_image);
        _fbProfile = (ProfilePictureView) findViewById(R.id.profile_fb);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.login_in_progress));
        progressDialog.setCancelable(false);
        progressDialog.show();

        getFriendData();



    }

    /**
     * Only calls super; the views are filled once, in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }


    private void getFriendData() {

        _team.setText(profile.getTeamName());
        _name.setText(profile.getName());
        _score.setText(profile.getScore());
        // The amounts arrive as strings and must hold plain integers, or parseInt throws. The
        // formatter adds the default locale's grouping, so "1500000" shows as "1.500.000" in an
        // Italian locale or "1,500,000" in an English one.
        int eur = Integer.parseInt(profile.getEur());
        NumberFormat formatter = NumberFormat.getIntegerInstance();
        String fmt = formatter.format(eur);
        _eur.setText(fmt);
        int usd = Integer.parseInt(profile.getUsd());
        fmt = formatter.format(usd);
        _usd.setText(fmt);
        _rating1.setText(profile.getRating1());
        _rating2.setText(profile.getRating2());
        // The scale runs from 0 to 100 and starts at 0, so the increment sets the bar to the award
        // percent; for example "40" fills it to 40 of 100.
        _progress.setMax(100);
        _progress.setProgress(0);
        _progress.incrementProgressBy(Integer.parseInt(profile.getAwardPercent()));
        _coins.setText(profile.getCoins());

        if (profile.isVip())
            _vip.setText("Sì");
        else
            _vip.setText("No");

        if (progressDialog.isShowing())
            progressDialog.dismiss();

        _city.setText(profile.getCity());

        // A non-null Facebook id shows that account's picture through ProfilePictureView and hides
        // the round image. Otherwise only the round image is visible.
        if (profile.getFbID() != null) {
            _fbProfile.setVisibility(View.VISIBLE);
            _fbProfile.setProfileId(profile.getFbID());
            _profilePic.setVisibility(View.GONE);
        }
        else {
            _fbProfile.setVisibility(View.GONE);
            _profilePic.setVisibility(View.VISIBLE);
        }

    }
}
