/*
 * Shows the signed-in user's home screen: profile figures, award badges and a grid of match days
 * with their formation status, and copies much of the server data into the app's stored
 * preferences. When the view is created it builds both grids over empty lists, posts the device's
 * push token and asks whether a daily bonus was just given. Each resume starts a chain: the
 * users/me response fills the header, awards and both friend lists, then requests the formation
 * days, whose response rebuilds the day grid, stores the signed formations and the next day, then
 * may prompt to complete the profile. The requests authenticate with the token of the user stored
 * under the key that "logged_in" holds. The day buttons hand the chosen day to other screens
 * through the "upcoming_formation" and "click_from_home" preferences.
 */
package com.quarinor.fantabook.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.FacebookSdk;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.config.Config;
import com.quarinor.fantabook.data.Award;
import com.quarinor.fantabook.data.ComplexPreferences;
import com.quarinor.fantabook.data.Formation;
import com.quarinor.fantabook.data.FormationList;
import com.quarinor.fantabook.data.Friend;
import com.quarinor.fantabook.data.FriendList;
import com.quarinor.fantabook.data.Player;
import com.quarinor.fantabook.data.User;
import com.quarinor.fantabook.features.ads.AdColonyActivity;
import com.quarinor.fantabook.features.coins.CoinsActivity;
import com.quarinor.fantabook.features.user.EditMyProfileActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each adapter keeps a reference to the same list object that the response handlers clear and
 * refill, so the notifyDataSetChanged calls after each change are what make a grid redraw;
 * replacing a list with a new one would leave its adapter showing the old data.
 */
public class HomeFragment extends Fragment {

    /**
     * Set in onCreateView; every request, header and preference access below goes through it, so
     * all of them rely on onCreateView having run first.
     */
    FantaBook app;

    RecyclerView recyclerView;
    /**
     * Every day from the latest formation response, signed or not, in the order the server sent
     * them; it backs the two-column day grid.
     */
    List<Formation> formations;
    private TextView _score;
    private TextView _team;
    private TextView _name;
    private TextView _eur;
    private TextView _usd;
    private TextView _coins;
    private TextView _progressText;
    private TextView _city;
    private TextView _vip;
    private RelativeLayout _container;
    private ProgressBar _progress;
    RVAdapter adapter;
    private boolean loadingComplete = false;

    private Button _extracoins;

    RecyclerView awardRecycler;
    /**
     * Badges from the latest users/me response; it backs the four-column award grid and is
     * replaced on each refresh.
     */
    List<Award> awardList;
    RVAdapterAwards awardAdapter;

    /**
     * The three values below are copies of the last users/me reply and are also written to
     * preferences under team_name, city_name and city_id.
     */
    String teamName = null;
    String cityName = null;
    String cityId = null;

    CircleImageView _profilePic;
    /**
     * Only one of _profilePic and _profileFB is visible at a time, chosen in getUserData by
     * whether the stored user signed in through Facebook.
     */
    ProfilePictureView _profileFB;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView runs before onViewCreated, so app is already set when the preference calls
        // and requests there run.
        app = (FantaBook) getActivity().getApplication();
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _container = (RelativeLayout) view.findViewById(R.id.home_content_frame);

        _score = (TextView) view.findViewById(R.id.score);
        _team = (TextView) view.findViewById(R.id.team_name);
        _name = (TextView) view.findViewById(R.id.user_name);
        _eur = (TextView) view.findViewById(R.id.fanta_eur);
        _usd = (TextView) view.findViewById(R.id.fanta_usd);
        _coins = (TextView) view.findViewById(R.id.coins);
        _city = (TextView) view.findViewById(R.id.city);
        _progress = (ProgressBar) view.findViewById(R.id.progressBar);
        _progressText = (TextView) view.findViewById(R.id.myTextProgress);
        _profilePic = (CircleImageView) view.findViewById(R.id.profile_image);
        _profileFB = (ProfilePictureView) view.findViewById(R.id.profile_fb);

        _vip = (TextView) view.findViewById(R.id.vip);

        _extracoins = (Button) view.findViewById(R.id.more_coins);

        // Opens the coins screen; nothing here waits for a result or refreshes after it returns,
        // apart from the reload that onResume triggers.
        _extracoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent ec = new Intent(getActivity().getBaseContext(), CoinsActivity.class);
                startActivity(ec);
            }
        });

        // The lists and adapters are created here, before onResume can start any request, so the
        // response handlers always find them in place.
        formations = new ArrayList<>();
        awardList = new ArrayList<>();

        awardRecycler = (RecyclerView) view.findViewById(R.id.rvawards);
        awardRecycler.setHasFixedSize(true);
        // Awards are laid out four per row, while the match days below use two per row.
        GridLayoutManager aglm = new GridLayoutManager(getActivity(), 4);
        awardRecycler.setLayoutManager(aglm);
        awardAdapter = new RVAdapterAwards(awardList);
        awardRecycler.setAdapter(awardAdapter);


        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager glm = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(glm);
        adapter = new RVAdapter(formations);
        recyclerView.setAdapter(adapter);

        app.getComplexPreference().resetOnClick();
        // 1 stays stored as the next formation day until a formation response replaces it with the
        // day computed in getNextPlayGames.
        app.getComplexPreference().setNextFormationDay(1);
        // The token is whatever Firebase reports at this moment; it is posted again every time
        // this view is created.
        sendRegistrationToServer(FirebaseInstanceId.getInstance().getToken());

        // Runs once per view creation, unlike the user data, which reloads on every resume.
        checkDailyBonus();
    }

    /**
     * Posts the token and the fixed platform value to add_device; success only logs the reply, and
     * failure logs the server's "error" field when the body is JSON.
     */
    private void sendRegistrationToServer(final String token) {
        Map<String, String> params = new HashMap<>();
        params.put("push_token", token);
        params.put("platform", "android");

        JsonObjectRequest jrq = new JsonObjectRequest(Request.Method.POST, Config.getActiveServer() + "mobile_api/v1/users/add_device", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("RESPONSE", response.toString());

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        String returnedData = null;
                        // Without a response body, as on a timeout or with no network, nothing is
                        // logged at all.
                        if (networkResponse != null && networkResponse.data != null) {
                            returnedData = new String(networkResponse.data);

                            try {
                                JSONObject jsonObject = new JSONObject(returnedData);
                                Log.e("error push", (String) jsonObject.get("error"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String loggedIn = app.getComplexPreference().getObject("logged_in", String.class);
                String tok = app.getComplexPreference().getObject(loggedIn, User.class).getToken();

                params.put("Authorization", "Token token=" + tok);
                return params;
            }
        };

        Log.e("REQUEST", jrq.toString());
        RequestQueue req = FantaBook.getRequestQueue(app.getBaseContext());
        req.add(jrq);
    }

    /**
     * Reloads the match days and rebuilds both the day grid and the stored map of signed
     * formations; it is called only from a successful users/me response.
     */
    private void getNextPlayGames() {
        JsonObjectRequest jrq = new JsonObjectRequest(Request.Method.GET, Config.getActiveServer() + "mobile_api/v1/formation", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Emptying the grid first makes a refresh replace the days rather than
                        // append to them, and a parse failure leaves the grid showing only the
                        // days added before it.
                        formations.clear();
                        adapter.notifyDataSetChanged();
                        try {
                            JSONArray formation_days = response.getJSONArray("formation_days");
                            Log.e("USERSME", response.toString());

                            // Only days that already have a signed formation go into this map,
                            // keyed by the day id as text, e.g. "7".
                            HashMap<String, Formation> formationList = new HashMap<>();
                            // earliest day that is already signed or not yet started
                            int nextDay = 100;
                            for (int i = 0; i < formation_days.length(); i++) {
                                if (formation_days.get(i) != null) {
                                    JSONObject day = formation_days.getJSONObject(i);
                                    if (day != null) {
                                        Formation formation = new Formation();
                                        int id = day.getInt("id");
                                        formation.setId(id);
                                        formation.setTimelimit(day.getString("timelimit"));
                                        formation.setSignedFormation(day.getBoolean("user_has_formation"));
                                        // A signed day carries its tactic name, the four counts r1
                                        // to r4 and the player lists, which are copied into the
                                        // Formation here.
                                        if (day.getBoolean("user_has_formation")) {
                                            JSONObject f = day.getJSONObject("formation");
                                            JSONObject tac = f.getJSONObject("tactic");
                                            formation.setTactic(tac.getString("name"));
                                            formation.setR1(tac.getInt("r1"));
                                            formation.setR2(tac.getInt("r2"));
                                            formation.setR3(tac.getInt("r3"));
                                            formation.setR4(tac.getInt("r4"));
                                            formation.setDay("" + id);

                                            HashMap<String, ArrayList<Player>> players = new HashMap<>();
                                            // r runs from 1 to 4; each array "r1" to "r4" becomes
                                            // a list of players with name and club, stored under
                                            // the key the switch gives that number.
                                            for (int r = 1; r < 5; r++) {
                                                ArrayList<Player> r_list = new ArrayList<>();
                                                JSONArray rolePlayers = f.getJSONArray("r" + r);
                                                for (int l = 0; l < rolePlayers.length(); l++) {
                                                    JSONObject playerJson = rolePlayers.getJSONObject(l);
                                                    Player p = new Player();
                                                    p.setName(playerJson.getString("name"));
                                                    p.setTeam(playerJson.getString("club"));
                                                    r_list.add(p);
                                                }

                                                String key = "";
                                                switch (r) {
                                                    case 1:
                                                        key = "Portieri";
                                                        break;
                                                    case 2:
                                                        key = "Difesa";
                                                        break;
                                                    case 3:
                                                        key = "Centrocampo";
                                                        break;
                                                    case 4:
                                                        key = "Attacco";
                                                        break;
                                                }

                                                players.put(key, r_list);
                                            }
                                            formation.setPlayers(players);
                                            formationList.put(id + "", formation);

                                        }

                                        // The started flag is set only after the signed branch,
                                        // and both flags must be set before the next-day check
                                        // below reads them.
                                        formation.setDayStarted(day.getBoolean("started"));
                                        // Keeps the lowest id among days that either already have
                                        // a signed formation or have not started yet. For example,
                                        // days 3 (started, unsigned), 4 (started, signed) and 5
                                        // (not started) give nextDay = 4.
                                        if ((id < nextDay && formation.isSignedFormation()) || (id < nextDay && !formation.ifDayStarted()))
                                            nextDay = id;
                                        formations.add(formation);
                                        adapter.notifyDataSetChanged();
                                    }
                                    // The map is written to sent_formations again after each day,
                                    // so once the loop ends it holds every signed day of this
                                    // reply; with an empty array the loop never writes and the
                                    // previous stored map stays.
                                    FormationList fl = new FormationList();
                                    fl.setFormations(formationList);
                                    app.getComplexPreference().removeObject("sent_formations");
                                    app.getComplexPreference().commit();
                                    app.getComplexPreference().putObject("sent_formations", fl);
                                    app.getComplexPreference().commit();

                                }

                            }
                            // If no day qualifies, including an empty array or all days started
                            // and unsigned, 100 is stored as both next formation day and challenge
                            // day.
                            app.getComplexPreference().setNextFormationDay(nextDay);
                            app.getComplexPreference().setChallengeDay(nextDay);
                            app.getComplexPreference().commit();
                            // The profile prompt is reached only when every day parsed without a
                            // JSONException.
                            checkProfileStatus();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        String returnedData = null;
                        if (networkResponse != null && networkResponse.data != null) {
                            returnedData = new String(networkResponse.data);
                            try {
                                JSONObject jsonObject = new JSONObject(returnedData);
                                // The server's "error" text is shown in a red snackbar on the
                                // activity's home_container view, and only when that view is
                                // found.
                                View view = getActivity().findViewById(R.id.home_container);
                                if (view != null) {
                                    Snackbar s = Snackbar.make(view, (CharSequence) jsonObject.get("error"), Snackbar.LENGTH_LONG);
                                    s.getView().setBackgroundColor(Color.RED);
                                    s.show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        ) {
            // Same header as the other requests: the token of the stored logged-in user, looked up
            // when the request is sent.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String loggedIn = app.getComplexPreference().getObject("logged_in", String.class);
                String tok = app.getComplexPreference().getObject(loggedIn, User.class).getToken();

                params.put("Authorization", "Token token=" + tok);
                return params;
            }
        };

        Log.e("REQUEST", jrq.toString());
        RequestQueue req = FantaBook.getRequestQueue(app.getBaseContext());
        req.add(jrq);
    }

    private void checkProfileStatus() {
        // The prompt appears whenever "not_ok_profile" holds any non-null string. Its value is not
        // inspected. Once the user has left this screen there is no context to show it in; it
        // comes again when the screen is shown next.
        if (app.getComplexPreference().getObject("not_ok_profile", String.class) != null && getContext() != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setMessage("Non hai completato il tuo profilo. Vuoi farlo ora?");
            // Cancelable, so a tap outside or Back closes it the same way as No.
            alertDialog.setCancelable(true);

            // Yes closes the dialog and opens the profile editor; when the user returns, onResume
            // reloads and the prompt can appear again if "not_ok_profile" is still set.
            alertDialog.setPositiveButton(
                    R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(getActivity().getBaseContext(), EditMyProfileActivity.class);
                            startActivity(intent);
                        }
                    });

            alertDialog.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = alertDialog.create();
            alert.show();
        }

    }

    /**
     * Asks the status endpoint whether a daily bonus was just credited and announces it in a green
     * snackbar.
     */
    private void checkDailyBonus() {
        JsonObjectRequest jrq = new JsonObjectRequest(Request.Method.GET, Config.getActiveServer() + "mobile_api/v1/status", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The view check keeps a reply that arrives after this fragment's view
                            // is gone from creating a snackbar on nothing.
                            if (response.getBoolean("daily_bonus_given") && getView() != null) {
                                Snackbar s = Snackbar.make(getView(), "Hai appena incassato il bonus giornaliero!", Snackbar.LENGTH_LONG);
                                s.getView().setBackgroundColor(Color.parseColor("#689f38"));
                                s.show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Failures are ignored, so the only effect is that no bonus message appears.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String loggedIn = app.getComplexPreference().getObject("logged_in", String.class);

                // Without a logged-in key the request goes out with no Authorization header
                // instead of failing while building headers.
                if (loggedIn != null) {
                    User u = app.getComplexPreference().getObject(loggedIn, User.class);
                    params.put("Authorization", "Token token=" + u.getToken());
                }
                return params;
            }
        };

        Log.e("REQUEST", jrq.toString());
        // This request gets its queue from the Facebook SDK's application context, while the
        // others use the app's base context.
        RequestQueue req = FantaBook.getRequestQueue(FacebookSdk.getApplicationContext());
        req.add(jrq);

    }



    /**
     * Runs on every return to this screen, so profile data, friend lists and match days refresh
     * each time and the profile prompt can reappear.
     */
    @Override
    public void onResume() {
        super.onResume();
        getUserData();
    }

    /**
     * Loads the user's profile, fills the header and award grid, refreshes the stored user and
     * both friend lists, and on success chains to getNextPlayGames.
     */
    private void getUserData() {
        JsonObjectRequest jrq = new JsonObjectRequest(Request.Method.GET, Config.getActiveServer() + "mobile_api/v1/users/me", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            _team.setText(response.get("team_name").toString());
                            _name.setText(response.get("name").toString());
                            _score.setText(response.get("score").toString());

                            // eur, usd and coins are read as text and parsed as int, so both 1500
                            // and "1500" are accepted; grouping follows the default locale, e.g.
                            // 1234567 shows as 1,234,567 in English or 1.234.567 in Italian.
                            int eur = Integer.parseInt(response.get("eur").toString());

                            NumberFormat nf = NumberFormat.getIntegerInstance();
                            String eur_s = nf.format(eur);
                            _eur.setText(eur_s);

                            String usd = nf.format(Integer.parseInt(response.get("usd").toString()));
                            _usd.setText(usd);

                            // The bar is reset to 0 and then raised by awards_percent; ProgressBar
                            // keeps its value within 0 and its maximum, so 45 shows "45%" and 130
                            // shows "100%", since the label is read back from the bar.
                            _progress.setMax(100);
                            _progress.setProgress(0);
                            _progress.incrementProgressBy(response.getInt("awards_percent"));

                            _progressText.setText(_progress.getProgress()+"%");

                            // The VIP field shows a fixed yes or no word rather than the raw
                            // boolean.
                            if(response.getBoolean("vip"))
                                _vip.setText("Sì");
                            else
                                _vip.setText("No");

                            int value = Integer.parseInt(response.getString("coins"));

                            NumberFormat formatter = NumberFormat.getIntegerInstance();
                            String formated = formatter.format(value);

                            _coins.setText(formated);

                            // Clearing first makes a refresh replace the badges; each award keeps
                            // its "descr" text for the toast shown when it is tapped.
                            String jsonList = response.get("awards").toString();
                            JSONArray awardsJsonList = new JSONArray(jsonList);

                            awardList.clear();
                            awardAdapter.notifyDataSetChanged();
                            for (int i = 0; i < awardsJsonList.length(); i++) {
                                Award award = new Award();
                                JSONObject awardJson = (JSONObject) awardsJsonList.get(i);

                                award.setActive(awardJson.getBoolean("active"));
                                award.setName(awardJson.getString("name"));
                                award.setDescription(awardJson.getString("descr"));

                                awardList.add(award);
                                awardAdapter.notifyDataSetChanged();
                            }

                            // The city must be a JSON object with a name and an id; if it is
                            // missing or null a JSONException stops everything that follows,
                            // including the friend lists and the formation request.
                            _city.setText(response.getJSONObject("city").getString("name"));

                            teamName = response.get("team_name").toString();
                            cityName = response.getJSONObject("city").getString("name");
                            cityId = response.getJSONObject("city").getString("id");

                            app.getComplexPreference().putObject("team_name", teamName);
                            app.getComplexPreference().putObject("city_name", cityName);
                            app.getComplexPreference().putObject("city_id", cityId);

                            // The stored user is read, updated from the response, then removed
                            // and put back under the same key, so a parse failure in between
                            // leaves it stored.
                            String loggedIn = app.getComplexPreference().getObject("logged_in", String.class);
                            // This assumes a user is stored under the logged-in key; only vip, id
                            // and name are taken from the reply, and the rest of the stored user
                            // is kept.
                            User user = app.getComplexPreference().getObject(loggedIn, User.class);

                            // Facebook users see their Facebook picture at the small preset size,
                            // everyone else the circular image view.
                            if (user.isFbAccess()) {
                                _profileFB.setVisibility(View.VISIBLE);
                                _profileFB.setProfileId(user.getFBId());
                                _profileFB.setPresetSize(ProfilePictureView.SMALL);

                                _profilePic.setVisibility(View.GONE);
                            } else {
                                _profileFB.setVisibility(View.GONE);

                                _profilePic.setVisibility(View.VISIBLE);
                            }

                            user.setVip(response.getBoolean("vip"));
                            user.setId(response.getString("id"));
                            user.setName(response.get("name").toString());

                            app.getComplexPreference().removeObject(loggedIn);
                            app.getComplexPreference().commit();
                            app.getComplexPreference().putObject(loggedIn, user);
                            app.getComplexPreference().commit();

                            // The two friend arrays are parsed the same way, each friend copying
                            // identity, score, money, coins, both rating texts and raw values, VIP
                            // flag and award percent; any missing field except city throws and
                            // ends the whole handler.
                            Friend friend;
                            JSONArray fbFriendsJson = response.getJSONArray("fb_friends");
                            JSONObject friendJson;

                            ArrayList<Friend> friends = new ArrayList<>();
                            FriendList fbFriendList = new FriendList();
                            for (int i = 0; i < fbFriendsJson.length(); i++) {
                                friend = new Friend();
                                friendJson = (JSONObject) fbFriendsJson.get(i);

                                friend.setId(friendJson.getString("id"));
                                friend.setName(friendJson.getString("name"));
                                friend.setTeamName(friendJson.getString("team_name"));
                                friend.setFbID(friendJson.getString("fb"));
                                friend.setScore(friendJson.getString("score"));
                                friend.setEur(friendJson.getString("eur"));
                                friend.setUsd(friendJson.getString("usd"));
                                friend.setCoins(friendJson.getString("coins"));
                                friend.setRating1(friendJson.getString("rating1_txt"));
                                friend.setRating2(friendJson.getString("rating2_txt"));
                                friend.setVip(friendJson.getBoolean("vip"));
                                friend.setAwardPercent(friendJson.getString("awards_percent"));
                                friend.setRat1(friendJson.getString("rat1"));
                                friend.setRat2(friendJson.getString("rat2"));

                                // City is optional for friends: when the key is missing or JSON
                                // null the friend gets an empty city instead of an exception.
                                if (friendJson.has("city") && !friendJson.isNull("city")) {
                                    friend.setCity(friendJson.getJSONObject("city").getString("name"));
                                } else {
                                    friend.setCity("");
                                }

                                friends.add(friend);
                            }

                            // Facebook friends are stored under "fb_friends" and the friends from
                            // "own_friends" under "fantabook_friends", each wrapped in a
                            // FriendList.
                            app.getComplexPreference().removeObject("fb_friends");

                            fbFriendList.setFriendList(friends);
                            app.getComplexPreference().putObject("fb_friends", fbFriendList);
                            app.getComplexPreference().commit();

                            JSONArray ownFriendsJson = response.getJSONArray("own_friends");

                            ArrayList<Friend> fantabookFriends = new ArrayList<>();
                            FriendList fantabookFriendList = new FriendList();
                            for (int i = 0; i < ownFriendsJson.length(); i++) {
                                friend = new Friend();
                                friendJson = (JSONObject) ownFriendsJson.get(i);
                                friend.setId(friendJson.getString("id"));
                                friend.setName(friendJson.getString("name"));
                                friend.setTeamName(friendJson.getString("team_name"));
                                friend.setScore(friendJson.getString("score"));
                                friend.setFbID(friendJson.getString("fb"));
                                friend.setEur(friendJson.getString("eur"));
                                friend.setUsd(friendJson.getString("usd"));
                                friend.setCoins(friendJson.getString("coins"));
                                friend.setRating1(friendJson.getString("rating1_txt"));
                                friend.setRating2(friendJson.getString("rating2_txt"));
                                friend.setVip(friendJson.getBoolean("vip"));
                                friend.setAwardPercent(friendJson.getString("awards_percent"));
                                friend.setRat1(friendJson.getString("rat1"));
                                friend.setRat2(friendJson.getString("rat2"));

                                if (friendJson.has("city") && !friendJson.isNull("city")) {
                                    friend.setCity(friendJson.getJSONObject("city").getString("name"));
                                } else {
                                    friend.setCity("");
                                }

                                fantabookFriends.add(friend);
                            }

                            app.getComplexPreference().removeObject("fantabook_friends");
                            fantabookFriendList.setFriendList(fantabookFriends);
                            app.getComplexPreference().putObject("fantabook_friends", fantabookFriendList);
                            app.getComplexPreference().commit();

                            // Match days are requested only after everything above parsed; a
                            // JSONException earlier skips this call, so the day grid keeps its
                            // previous content.
                            getNextPlayGames();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only authentication failures show a message, and only while the
                        // fragment's view exists. All other errors are just logged.
                        if (error instanceof AuthFailureError) {
                            Log.e("ERRORE LOGIN", error.getClass().toString());
                            if (getView() != null) {
                                // The snackbar is anchored on _container, which belongs to the
                                // view checked just above.
                                Snackbar snackbar = Snackbar.make(_container, R.string.auth_err, Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(Color.RED);
                                snackbar.show();
                            }

                        } else
                            Log.e("errore volley", "ERROREGENERICO");
                    }
                }
        ) {
            // Same header lookup as the other requests, made when the request is sent rather than
            // when it is built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String loggedIn = app.getComplexPreference().getObject("logged_in", String.class);
                String tok = app.getComplexPreference().getObject(loggedIn, User.class).getToken();

                params.put("Authorization", "Token token=" + tok);
                return params;
            }
        };

        Log.e("REQUEST", jrq.toString());
        RequestQueue req = FantaBook.getRequestQueue(app.getBaseContext());
        req.add(jrq);


    }

    /**
     * Binds each match day to a card whose label, due-date text and button depend on two flags:
     * whether the day has started and whether the user has signed a formation for it.
     */
    public class RVAdapter extends RecyclerView.Adapter<RVAdapter.FormationViewHolder> {

        List<Formation> data;

        public RVAdapter(List<Formation> d) {
            data = d;
        }


        public class FormationViewHolder extends RecyclerView.ViewHolder {
            TextView day;
            TextView duedate;
            Button update_form;
            ColorStateList tint;

            /**
             * The tint read here is the layout's own button tint, taken before any bind can turn
             * it red, so onBindViewHolder can restore it on a recycled card.
             */
            FormationViewHolder(View view) {
                super(view);
                day = (TextView) view.findViewById(R.id.day_num);
                duedate = (TextView) view.findViewById(R.id.due_date);
                update_form = (Button) view.findViewById(R.id.insert);
                tint = update_form.getBackgroundTintList();
            }
        }

        @Override
        public FormationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.item_formation_day, parent, false);
            FormationViewHolder fvh = new FormationViewHolder(v);
            return fvh;
        }

        @Override
        public void onBindViewHolder(FormationViewHolder holder, int position) {
            Formation formation = data.get(position);
            // The id is followed by an Italian ordinal suffix, so day 5 reads "5a giornata".
            holder.day.setText(formation.getId() + "a giornata");
            // Holders are recycled: only the expired day's button is red.
            holder.update_form.setBackgroundTintList(holder.tint);
            // Four cases: started and signed lets the user view it, started and unsigned is marked
            // expired, not started and signed allows editing, not started and unsigned allows
            // inserting.
            if (formation.ifDayStarted()) {
                if (formation.isSignedFormation()) {
                    holder.duedate.setText("Inserimento\nscaduto\n" + formation.getTimelimit());
                    holder.update_form.setText("Vedi");
                    holder.update_form.setTag(formation.getId());
                    holder.update_form.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ComplexPreferences complexPreference = app.getComplexPreference();

                            // The tag holds the day id as an Integer, unboxed by the cast; after
                            // storing it with the click flag the listener selects tab 2 of the
                            // activity's tab_layout.
                            complexPreference.putObject("upcoming_formation", (int) view.getTag());
                            complexPreference.putObject("click_from_home", true);
                            complexPreference.commit();
                            ((TabLayout) getActivity().findViewById(R.id.tab_layout)).getTabAt(2).select();
                        }
                    });
                } else {
                    // The started-and-unsigned case clears the listener that an earlier bind of
                    // this recycled holder may have set, so the button opens nothing.
                    holder.duedate.setText("Inserimento\nscaduto\n" + formation.getTimelimit());
                    holder.update_form.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
                    holder.update_form.setText("Scaduto");
                    holder.update_form.setOnClickListener(null);
                }

            } else {
                holder.duedate.setText("Scadenza\ninserimento\n" + formation.getTimelimit());
                // The tag is set for both branches below, since both listeners read the day id
                // back from the clicked button.
                holder.update_form.setTag(formation.getId());
                if (formation.isSignedFormation()) {
                    holder.update_form.setText("Modifica");
                    holder.update_form.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ComplexPreferences complexPreference = app.getComplexPreference();

                            // Editing follows the same path as viewing: it stores the day and the
                            // click flag, then switches to tab 2.
                            complexPreference.putObject("upcoming_formation", (int) view.getTag());
                            complexPreference.putObject("click_from_home", true);
                            complexPreference.commit();
                            ((TabLayout) getActivity().findViewById(R.id.tab_layout)).getTabAt(2).select();
                        }
                    });
                } else {
                    holder.update_form.setText("Inserisci");
                    // Inserting stores the same two preferences but opens AdColonyActivity with
                    // nextMove set to "formation" instead of switching tabs.
                    holder.update_form.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ComplexPreferences complexPreference = app.getComplexPreference();

                            complexPreference.putObject("upcoming_formation", (int) view.getTag());
                            complexPreference.putObject("click_from_home", true);
                            complexPreference.commit();

                            Intent i = new Intent(FacebookSdk.getApplicationContext(), AdColonyActivity.class);
                            i.putExtra("nextMove", "formation");
                            startActivity(i);
                        }
                    });
                }
            }
        }

        /**
         * Counts whatever is currently in the shared formations list, so the size changes as the
         * response handler clears and refills it.
         */
        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Shows each award as a named badge, with a filled or empty icon chosen by its active flag,
     * and its description on tap.
     */
    public class RVAdapterAwards extends RecyclerView.Adapter<RVAdapterAwards.AwardViewHolder> {

        List<Award> data;

        public RVAdapterAwards(List<Award> awards) {
            data = awards;
        }

        @Override
        public AwardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.item_award, parent, false);
            AwardViewHolder avh = new AwardViewHolder(v);
            return avh;
        }

        public class AwardViewHolder extends RecyclerView.ViewHolder {
            ImageView awardImg;
            TextView name;
            LinearLayout container;

            AwardViewHolder(View view) {
                super(view);
                awardImg = (ImageView) view.findViewById(R.id.award_image);
                container = (LinearLayout) view.findViewById(R.id.contaner_to_click);
                name = (TextView) view.findViewById(R.id.name);
            }
        }

        @Override
        public void onBindViewHolder(AwardViewHolder holder, int position) {
            final Award award = data.get(position);
            holder.name.setText(award.getName());
            // The active flag is the only thing that decides the icon; inactive awards are still
            // listed and tappable.
            if (award.isActive())
                holder.awardImg.setImageDrawable(getResources().getDrawable(R.drawable.award_true));
            else
                holder.awardImg.setImageDrawable(getResources().getDrawable(R.drawable.award_false));

            // The award is captured per bind, so a recycled card's toast shows the award bound to
            // it last.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity().getBaseContext(), award.getDescription(), Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the shared award list, which getUserData clears and refills on each refresh.
            return data.size();
        }
    }

}
