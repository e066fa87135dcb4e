/*
 * Runs the coins screen: a toolbar, the user's profile picture, the coin balance and VIP offer
 * fetched from the server, a link to the free-coins screen, and two tabs that swap
 * CoinPurchaseFragment and CoinExchangeFragment into one container. getCoinDetails fills
 * coinsForVip and the VIP button text; buildVipConfirm reads that field, and becomeVIP posts the
 * upgrade and then marks the cached User as VIP. Every server call sends the logged-in user's
 * token, read from the app's complex preference through the "logged_in" key. The container
 * R.id.activity_change_dollars also anchors every Snackbar.
 */
package com.quarinor.fantabook.features.coins;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.config.Config;
import com.quarinor.fantabook.data.User;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinsActivity extends AppCompatActivity {
    FantaBook app;
    CircleImageView _profilePic;
    ProfilePictureView _profileFB;
    TextView _buyVip, _totalCoins;
    TextView _getCoins;
    /**
     * Set only when getCoinDetails reports a non-VIP user; until that response arrives it is null
     * and the confirm message shows "null".
     */
    String coinsForVip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coins);
        app = (FantaBook) getApplication();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Gettoni");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed followed by finish closes this screen from the toolbar's up arrow.
                onBackPressed();
                finish();
            }
        });

        _profilePic = findViewById(R.id.profile_image);
        _profileFB = findViewById(R.id.profile_fb);
        // The picture is set from locally cached user data, so it shows before any network
        // response.
        setProfilePicture();

        // gettoni necessari per vip
        _buyVip = findViewById(R.id.become_vip);
        // Setting a click listener makes the view clickable; getCoinDetails later turns clicks off
        // for VIP users, and that runs after this, so its setting wins.
        _buyVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildVipConfirm();
            }
        });

        _totalCoins = findViewById(R.id.coins_total);
        _getCoins = findViewById(R.id.get_free_coins);
        _getCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toFreeCoins = new Intent(getApplicationContext(), GetFreeCoinsActivity.class);
                startActivity(toFreeCoins);
            }
        });

        // Balance and VIP state load asynchronously; the views keep their layout text until the
        // response arrives.
        getCoinDetails();
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Acquista Gettoni"));
        tabLayout.addTab(tabLayout.newTab().setText("Cambia Gettoni"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The first tab is selected as soon as it is added, before the listener below exists, so
        // the purchase fragment must be attached here directly.
        final CoinPurchaseFragment fragmentBuy = new CoinPurchaseFragment();
        replaceFragment(fragmentBuy);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection creates a new fragment, so switching back to purchases reconnects
                // billing and refetches the packages.
                if (tab.getPosition() == 0) {
                    CoinPurchaseFragment fragmentBuy = new CoinPurchaseFragment();
                    replaceFragment(fragmentBuy);
                } else if (tab.getPosition() == 1) {
                    CoinExchangeFragment fragmentExchange = new CoinExchangeFragment();
                    replaceFragment(fragmentExchange);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the current tab does nothing, so it does not reload the fragment.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }


    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whichever fragment sits in the container, so only one tab's fragment is
        // alive at a time.
        fragmentTransaction.replace(R.id.activity_change_dollars, fragment);
        // The commit goes ahead even after state was saved, accepting that the change may be lost
        // if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void buildVipConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The price comes from the last getCoinDetails response, not from a fresh request.
        builder.setMessage("Vuoi usare " + coinsForVip + " gettoni per diventare VIP?");
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                becomeVIP();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertOnConfirm = builder.create();
        alertOnConfirm.show();
    }

    private void becomeVIP() {
        // The POST carries no body; the server identifies the user only through the Authorization
        // header.
        JsonObjectRequest jObjRequest = new JsonObjectRequest(Request.Method.POST,  Config.getActiveServer() + "mobile_api/v1/coins/become_vip", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String userKey = app.getComplexPreference().getObject("logged_in", String.class);
                        User currentUser = app.getComplexPreference().getObject(userKey, User.class);
                        // Only the locally cached User is updated; the button text and balance
                        // stay as they were until the screen is reloaded.
                        currentUser.setVip(true);
                        // The old entry is removed and committed before the updated User is stored
                        // and committed under the same key.
                        app.getComplexPreference().removeObject(userKey);
                        app.getComplexPreference().commit();
                        app.getComplexPreference().putObject(userKey, currentUser);
                        app.getComplexPreference().commit();

                        Snackbar snack = Snackbar.make(findViewById(R.id.activity_change_dollars), "Complimenti! Sei un giocatore VIP adesso!", Snackbar.LENGTH_LONG);
                        View view = snack.getView();
                        view.setBackgroundColor(Color.parseColor("#00ff00"));
                        snack.show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse dataErr = error.networkResponse;
                if (dataErr != null && dataErr.data != null) {
                    String jsonError = new String(dataErr.data);
                    try {
                        JSONObject errorJson = new JSONObject(jsonError);
                        String errorFromObj = errorJson.get("error").toString();
                        // One known error code is replaced by a readable message; any other error
                        // text is shown exactly as the server sent it.
                        if (errorFromObj.contains("BECOME_VIP_no_team_ok")) {
                            errorFromObj = "Iscrivi la squadra al campionato prima di diventare VIP!";
                        }
                        Snackbar snack = Snackbar.make(findViewById(R.id.activity_change_dollars), errorFromObj, Snackbar.LENGTH_LONG);
                        View view = snack.getView();
                        view.setBackgroundColor(Color.parseColor("#ff0000"));
                        snack.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String loginKey = app.getComplexPreference().getObject("logged_in", String.class);
                User userLogged = app.getComplexPreference().getObject(loginKey, User.class);

                params.put("Authorization", "Token token=" + userLogged.getToken());
                return params;
            }
        };
        Log.e("REQUEST", jObjRequest.toString());
        RequestQueue requestQueue = FantaBook.getRequestQueue(this);
        requestQueue.add(jObjRequest);
    }

    private void getCoinDetails() {
        JsonObjectRequest jObjRequest = new JsonObjectRequest(Request.Method.GET, Config.getActiveServer() + "mobile_api/v1/coins", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean vipStatus;
                        try {
                            // The response must hold "vip" and "coins", and non-VIP responses also
                            // "coins_for_vip"; a missing field aborts the rest of the update after
                            // whatever was already set.
                            vipStatus = response.getBoolean("vip");
                            String coinsTot = response.getString("coins");
                            _totalCoins.setText(coinsTot);
                            if (!vipStatus) {
                                coinsForVip = response.getString("coins_for_vip");
                                _buyVip.setText("Diventa VIP per " + coinsForVip + " gettoni");
                                // Clicks stay on, so the confirm dialog can use the coinsForVip
                                // value just stored.
                                _buyVip.setClickable(true);
                            } else {
                                _buyVip.setText("Sei un giocatore VIP!");
                                // VIP users can no longer open the VIP confirm dialog.
                                _buyVip.setClickable(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only authentication failures reach the user, as a red Snackbar; every other
                // error is just logged.
                if (error instanceof AuthFailureError) {
                    Log.e("ERRORE LOGIN", error.getClass().toString());
                    Snackbar snack = Snackbar.make(findViewById(R.id.activity_change_dollars), "Abbiamo qualche problema a gestire la richiesta. Riprova.", Snackbar.LENGTH_LONG);
                    View view = snack.getView();
                    view.setBackgroundColor(Color.parseColor("#ff0000"));
                    snack.show();
                } else {
                    Log.e("errore volley", "ERROREGENERICO");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String loginKey = app.getComplexPreference().getObject("logged_in", String.class);
                User userLogged = app.getComplexPreference().getObject(loginKey, User.class);

                params.put("Authorization", "Token token=" + userLogged.getToken());
                return params;
            }
        };
        Log.e("REQUEST", jObjRequest.toString());
        RequestQueue requestQueue = FantaBook.getRequestQueue(this);
        requestQueue.add(jObjRequest);
    }

    private void setProfilePicture() {
        String userKey = app.getComplexPreference().getObject("logged_in", String.class);
        User currentUser = app.getComplexPreference().getObject(userKey, User.class);
        // Facebook users get the ProfilePictureView fed with their Facebook id, and the circle
        // image is hidden; other users see the circle image instead.
        if (currentUser.isFbAccess()) {
            // set foto profilo facebook
            _profilePic.setVisibility(View.GONE);
            _profileFB.setVisibility(View.VISIBLE);
            _profileFB.setProfileId(currentUser.getFBId());
        } else {
            // set foto dal server
            _profilePic.setVisibility(View.VISIBLE);
            _profileFB.setVisibility(View.GONE);
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPumpContextWrapper so view inflation in this activity
        // passes through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
