/*
 * Shows one league, fetched from the server by the id in the launching intent's
 * "competition_detail" extra, and lets the user join it or, as owner, generate its schedule or
 * remove members. onCreate binds the views, shows a blocking progress dialog and calls
 * getTournamentDetails, whose response picks one of two layouts: for a league with no type, the
 * member list with join and generate controls; otherwise the details, an optional calendar button
 * and the ranking. Both adapters are built on the same members list, which the response handler
 * fills before notifying the adapter that is visible. Join, generate and remove each POST a JSON
 * body with the stored token header and, on success, finish and restart this activity with the
 * same intent, so the details are fetched again.
 */
package com.quarinor.fantabook.features.competitions.leagues;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.material.snackbar.Snackbar;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.config.Config;
import com.quarinor.fantabook.data.ComplexPreferences;
import com.quarinor.fantabook.data.Friend;
import com.quarinor.fantabook.data.User;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the views bound in onCreate, holds state that the details response sets and later
 * callbacks read: amiAdmin for the member rows, min and max for the days dialog, numberOfDays for
 * genLeague and jsonIntent for the calendar button.
 */
public class SingleLeagueActivity extends AppCompatActivity {

    /**
     * Application object, cast in onCreate; its preference store supplies the logged-in user and
     * the token that every request header carries.
     */
    FantaBook app;

    TextView competitionName, isGenerable;
    ListView listview, rankingListview;
    MembersAdapter adapter;
    RankingAdapter rankingAdapter;

    TextView type, start, end;
    LinearLayout details, memberList, ranking;
    View container;
    Button subscribe, genSummatory, genRound, genReturn, goToCalendar;
    /**
     * subButtonDisappear is made visible only for an ungenerated league whose user is neither
     * member nor owner; canGenerate is made visible only for an owner whose league reports
     * can_generate true.
     */
    TableRow subButtonDisappear, canGenerate;

    /**
     * Calendar array from the details response, turned into a string so it can travel as an intent
     * extra to LeagueCalendarActivity.
     */
    String jsonIntent;
    /**
     * One list shared by both adapters; a details response fills it from just one branch, with
     * members of an ungenerated league or ranking entries of a generated one.
     */
    ArrayList<Friend> members = new ArrayList<>();

    /**
     * Id taken from the intent extra; it is placed into the details URL and sent as league_id by
     * join, generate and remove.
     */
    String competitionId = "";
    /**
     * Set from curr_user_is_owner only when the league has no type; it stays false for a generated
     * league, and MembersAdapter reads it to decide whether any remove button appears.
     */
    boolean amiAdmin = false;

    /**
     * Shared by all requests; because it is not cancelable it blocks input until a response or
     * error callback dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * min and max come from sum_league_min_days and sum_league_max_days; numberOfDays is written
     * by the sum dialog and read by genLeague when the type is sum.
     */
    int min, max, numberOfDays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_league);

        // The cast only succeeds if the manifest names FantaBook as the application class;
        // otherwise onCreate throws ClassCastException.
        app = (FantaBook) getApplication();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Torneo");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The up arrow acts like back and then also calls finish.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Caricamento...");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Shown before the details request is queued; both of that request's listeners dismiss it.
        progressDialog.show();

        competitionName = (TextView) findViewById(R.id.tournament_name);

        subButtonDisappear = (TableRow) findViewById(R.id.my_position);
        canGenerate = (TableRow) findViewById(R.id.generate_row);
        isGenerable = (TextView) findViewById(R.id.is_generable);

        details = (LinearLayout) findViewById(R.id.details);
        memberList = (LinearLayout) findViewById(R.id.member_container);
        ranking = (LinearLayout) findViewById(R.id.ranking_container);

        genSummatory = (Button) findViewById(R.id.gen_sum);
        genRound = (Button) findViewById(R.id.gen_round);
        genReturn = (Button) findViewById(R.id.gen_return);
        goToCalendar = (Button) findViewById(R.id.go_to_calendar);

        container = findViewById(R.id.container);

        type = (TextView) findViewById(R.id.league_type);
        start = (TextView) findViewById(R.id.start);
        end = (TextView) findViewById(R.id.end);

        subscribe = (Button) findViewById(R.id.subscribe);
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Shown again here because the join request's callbacks are what dismiss it.
                progressDialog.show();
                subscribeToTournament(v);
            }
        });

        // Reassigned before the adapters are built, so both adapters receive this same instance
        // and see what the response adds to it.
        members = new ArrayList<>();

        listview = (ListView) findViewById(R.id.listview);
        adapter = new MembersAdapter(this, members, getResources(), app.getComplexPreference());
        listview.setAdapter(adapter);

        rankingListview = (ListView) findViewById(R.id.ranking_listview);
        // Built on the same list as adapter; the details response notifies only the adapter whose
        // container it makes visible.
        rankingAdapter = new RankingAdapter(this, members, getResources(), app.getComplexPreference());
        rankingListview.setAdapter(rankingAdapter);

        // getExtras() is null when the intent has no extras, so launching without
        // "competition_detail" throws here before any request is made.
        competitionId = getIntent().getExtras().getString("competition_detail");

        getTournamentDetails(competitionId);
    }

    /**
     * POSTs {league_id} to leagues/join; v is the tapped subscribe button, used as the anchor for
     * both the success and the error snackbar.
     */
    private void subscribeToTournament(final View v) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("league_id", competitionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Config.getActiveServer() + "mobile_api/v1/leagues/join", jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        progressDialog.dismiss();

                        Snackbar snackbar = Snackbar.make(v, "Ti sei iscritto a  questa lega!", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(Color.parseColor("#689f38"));
                        snackbar.show();
                        // Restarting with the same intent re-runs onCreate, so the fresh details
                        // hide the join row and list the new member.
                        finish();
                        startActivity(getIntent());
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse response = error.networkResponse;
                progressDialog.dismiss();
                // Failures with no response body, such as a timeout or no connection, only dismiss
                // the dialog and show nothing.
                if (response != null && response.data != null) {
                    // Every status code takes the default branch: the body is parsed as JSON and
                    // its error field is shown in red.
                    switch (response.statusCode) {
                        default:
                            String json = new String(response.data);
                            JSONObject errorJson = null;
                            try {
                                errorJson = new JSONObject(json);
                                // A body that is not JSON or lacks an error key throws
                                // JSONException, which is only printed, so no snackbar appears.
                                Snackbar snackbar = Snackbar.make(v, (CharSequence) errorJson.get("error"), Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(Color.RED);
                                snackbar.show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Two reads: the name stored under "logged_in", then the User saved under that
                // name; its token goes out as "Token token=" followed by the token. Volley asks
                // for headers when it performs the request.
                String key = app.getComplexPreference().getObject("logged_in", String.class);
                headers.put("Authorization", "Token token=" + app.getComplexPreference().getObject(key, User.class).getToken());
                return headers;
            }
        };

        // Add the JsonObjectRequest to the RequestQueue
        Log.e("REQUEST", jsObjRequest.toString());
        // Queued asynchronously; Volley delivers the listener callbacks later on the main thread.
        FantaBook.getRequestQueue(this).add(jsObjRequest);
    }

    /**
     * Fetches leagues/<id> with a GET, since the body is null, and fills one of two layouts
     * depending on whether the response carries a type.
     */
    private void getTournamentDetails(String competitionId) {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Config.getActiveServer() + "mobile_api/v1/leagues/" + competitionId, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        progressDialog.dismiss();

                        try {
                            competitionName.setText(response.getString("name"));
                            // get(...).toString() turns a JSON null into the text "null", which is
                            // what the check below compares against.
                            String theType = response.get("type").toString();
                            // a league without a type has not been generated yet
                            if (theType == "null") {
                                memberList.setVisibility(View.VISIBLE);
                                goToCalendar.setVisibility(View.GONE);
                                ranking.setVisibility(View.GONE);

                                // Ownership is read only for an ungenerated league; it drives both
                                // the generate row and the remove buttons in MembersAdapter.
                                amiAdmin = response.getBoolean("curr_user_is_owner");

                                details.setVisibility(View.GONE);

                                // Owners and existing members do not see the join row; everyone
                                // else does.
                                if (response.getBoolean("curr_user_is_member") || amiAdmin) {
                                    subButtonDisappear.setVisibility(View.GONE);
                                } else {
                                    subButtonDisappear.setVisibility(View.VISIBLE);
                                }

                                // Default message, replaced below only when the owner's league
                                // reports can_generate true.
                                isGenerable.setText("Sono necessari almeno tre giocatori per iniziare il torneo.");

                                if (amiAdmin) {
                                    // A missing or false can_generate leaves the default message
                                    // and the generate row as laid out, min and max stay 0, and
                                    // the three buttons get no listeners.
                                    if (response.has("can_generate")) {
                                        if (response.getBoolean("can_generate")) {
                                            isGenerable.setText("Hai sufficienti giocatori per generare il torneo!");
                                            canGenerate.setVisibility(View.VISIBLE);
                                            // Bounds for the days dialog; with values 5 and 10,
                                            // only day counts from 5 through 10 are accepted.
                                            min = response.getInt("sum_league_min_days");
                                            max = response.getInt("sum_league_max_days");

                                            // Only the sum button asks for a day count first;
                                            // round and return go straight to a yes/no
                                            // confirmation.
                                            genSummatory.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    buildConfirmationDialogPerSum("sum");
                                                }
                                            });

                                            genRound.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    buildConfirmationDialog("round");
                                                }
                                            });

                                            genReturn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    buildConfirmationDialog("return");
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    canGenerate.setVisibility(View.GONE);
                                }

                                if (response.has("members")) {
                                    // This local array shadows the members field, which is why the
                                    // add below names SingleLeagueActivity.this.members
                                    // explicitly.
                                    JSONArray members = response.getJSONArray("members");

                                    for (int x = 0; x < members.length(); x++) {
                                        Friend s = new Friend();
                                        JSONObject member = members.getJSONObject(x);

                                        // A missing key throws JSONException, which jumps to the
                                        // catch below, so entries added so far stay in the list
                                        // but notifyDataSetChanged is not reached.
                                        s.setId(member.getString("id"));
                                        s.setFbID(member.getString("fb"));
                                        s.setTeamName(member.getString("team_name"));
                                        s.setName(member.getString("name"));

                                        SingleLeagueActivity.this.members.add(s);
                                    }
                                }

                                // Tells the list that shows the member container that the shared
                                // list has grown.
                                adapter.notifyDataSetChanged();

                            } else {

                                // Generated league: the join row is hidden for everyone and the
                                // member list gives way to the details and the ranking.
                                subButtonDisappear.setVisibility(View.GONE);
                                details.setVisibility(View.VISIBLE);
                                memberList.setVisibility(View.GONE);
                                ranking.setVisibility(View.VISIBLE);

                                // type, d1 and d2 are shown as the server sends them; a missing
                                // key throws and skips the ranking as well.
                                type.setText(response.getString("type"));
                                start.setText(response.getString("d1"));
                                end.setText(response.getString("d2"));

                                // For any type other than LeagueSum (compared ignoring case) the
                                // calendar array must be present, or the JSONException skips
                                // everything below; for LeagueSum the calendar button is left as
                                // laid out.
                                if (!response.getString("type").equalsIgnoreCase("LeagueSum")) {
                                    jsonIntent = response.getJSONArray("calendar").toString();
                                    goToCalendar.setVisibility(View.VISIBLE);
                                    goToCalendar.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getApplicationContext(), LeagueCalendarActivity.class);
                                            intent.putExtra("calendar", jsonIntent);
                                            startActivity(intent);
                                        }
                                    });
                                }

                                if (response.has("ranking")) {
                                    // This local array shadows the ranking layout field; the
                                    // members used below is the activity's list, so the ranking
                                    // entries, with their score, land in the list that
                                    // rankingAdapter shows.
                                    JSONArray ranking = response.getJSONArray("ranking");

                                    for (int x = 0; x < ranking.length(); x++) {
                                        Friend s = new Friend();

                                        JSONObject rank = ranking.getJSONObject(x);

                                        s.setId(rank.getString("id"));
                                        s.setFbID(rank.getString("fb"));
                                        s.setTeamName(rank.getString("team_name"));
                                        s.setName(rank.getString("name"));
                                        s.setScore(rank.getString("score"));

                                        members.add(s);

                                    }
                                }

                                // Redraws the ranking list after the loop; a JSONException inside
                                // the loop skips this call.
                                rankingAdapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Only authentication failures reach the user as a snackbar; any other error is
                // just logged and the screen stays without data.
                if (error instanceof AuthFailureError) {
                    Snackbar snackbar = Snackbar.make(container, R.string.auth_err, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(Color.RED);
                    snackbar.show();
                } else {
                    Log.e("errore volley", "ERROREGENERICO");
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String key = app.getComplexPreference().getObject("logged_in", String.class);
                headers.put("Authorization", "Token token=" + app.getComplexPreference().getObject(key, User.class).getToken());
                return headers;
            }
        };
        // Add the JsonObjectRequest to the RequestQueue
        Log.e("REQUEST", jsObjRequest.toString());

        FantaBook.getRequestQueue(this).add(jsObjRequest);
    }

    /**
     * Example: with min 4 and max 8, typing 6 stores 6 in numberOfDays and calls genLeague("sum");
     * typing 9 shows the range snackbar, and since the button still closes the dialog the owner
     * must tap the sum button again.
     */
    private void buildConfirmationDialogPerSum(final String type) {
        // building the confirmation dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Torneo a Sommatoria");

        // min and max appear in the message for the user; a typed number outside them, or no number
        // at all, is refused here.
        alertDialogBuilder.setMessage("Scegli il numero di giornate per il torneo (min." + min + " max." + max + ")");

        // numeric input for the number of match days
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setRawInputType(Configuration.KEYBOARD_12KEY);
        alertDialogBuilder.setView(input);

        alertDialogBuilder.setPositiveButton("Crea", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Stored in a field rather than a local because genLeague reads it after this
                    // callback returns.
                    numberOfDays = Integer.parseInt(input.getText().toString());
                } catch (NumberFormatException e) {
                    // Empty text, and digits too large for an int, both land here and become 0.
                    numberOfDays = 0;
                }
                if (numberOfDays < min || numberOfDays > max) {
                    Snackbar snackbar = Snackbar.make(container, "Il numero di giornate deve essere tra " + min + " e " + max, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(Color.RED);
                    snackbar.show();
                    return;
                }
                genLeague(type);
            }
        });

        alertDialogBuilder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialogBuilder.show();
    }

    /**
     * Confirms a round or return generation; these are the only two types passed in by the shown
     * code, and a type without a matching case leaves the title empty but still confirms.
     */
    private void buildConfirmationDialog(final String type) {
        // building the confirmation dialog
        String title = "";

        switch(type){
            case "sum":
                title = "torneo a sommatoria";
                break;
            case "round":
                title = "torneo di sola andata";
                break;
            case "return":
                title = "torneo di andata e ritorno";
                break;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Conferma creazione");

        alertDialogBuilder.setMessage("Vuoi creare un " + title + "?");

        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                // genLeague sends days only for sum, so round and return never read numberOfDays.
                genLeague(type);
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * POSTs to a URL built from the type, e.g. "round" gives mobile_api/v1/leagues/gen_round; the
     * shown callers pass sum, round or return.
     */
    private void genLeague(String type) {
        progressDialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("league_id", competitionId);
            if(type.equals("sum")){
                // days carries the value already checked against min and max in the sum dialog.
                jsonObject.put("days", numberOfDays);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Config.getActiveServer() + "mobile_api/v1/leagues/gen_" + type, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        progressDialog.dismiss();

                        Snackbar snackbar = Snackbar.make(container, "Ti sei iscritto a  questa lega!", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(Color.parseColor("#689f38"));
                        snackbar.show();
                        // Restarting reloads the details, which now carry a type and so show the
                        // details and ranking layout.
                        finish();
                        startActivity(getIntent());
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse response = error.networkResponse;
                progressDialog.dismiss();
                // Same handling as the join request: bodyless failures are silent, otherwise the
                // body's error field is shown.
                if (response != null && response.data != null) {
                    switch (response.statusCode) {
                        default:
                            String json = new String(response.data);
                            JSONObject errorJson = null;
                            try {
                                errorJson = new JSONObject(json);
                                Snackbar snackbar = Snackbar.make(container, (CharSequence) errorJson.get("error"), Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(Color.RED);
                                snackbar.show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String key = app.getComplexPreference().getObject("logged_in", String.class);
                // Same two-step token lookup as in subscribeToTournament.
                headers.put("Authorization", "Token token=" + app.getComplexPreference().getObject(key, User.class).getToken());
                return headers;
            }
        };

        // Add the JsonObjectRequest to the RequestQueue
        Log.e("REQUEST", jsObjRequest.toString());
        FantaBook.getRequestQueue(this).add(jsObjRequest);
    }

    /**
     * tag is the member id stored on the tapped remove button; it is sent as member_id together
     * with league_id to remove_member.
     */
    private void removeMember(String tag) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("member_id", tag);
            jsonObject.put("league_id", competitionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Config.getActiveServer() + "mobile_api/v1/leagues/remove_member", jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        progressDialog.dismiss();

                        Snackbar snackbar = Snackbar.make(container, "Ti sei iscritto a  questa lega!", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(Color.parseColor("#689f38"));
                        snackbar.show();
                        // Restarting fetches the member list again without the removed player.
                        finish();
                        startActivity(getIntent());
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse response = error.networkResponse;
                progressDialog.dismiss();
                if (response != null && response.data != null) {
                    switch (response.statusCode) {
                        default:
                            String json = new String(response.data);
                            JSONObject errorJson = null;
                            try {
                                errorJson = new JSONObject(json);
                                Snackbar snackbar = Snackbar.make(container, (CharSequence) errorJson.get("error"), Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(Color.RED);
                                snackbar.show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String key = app.getComplexPreference().getObject("logged_in", String.class);
                headers.put("Authorization", "Token token=" + app.getComplexPreference().getObject(key, User.class).getToken());
                return headers;
            }
        };

        // Add the JsonObjectRequest to the RequestQueue
        Log.e("REQUEST", jsObjRequest.toString());
        FantaBook.getRequestQueue(this).add(jsObjRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the context here, before any view is inflated, so the library can
        // intercept inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Rows for the members of an ungenerated league; as an inner class it reads amiAdmin and app
     * from the activity and calls the activity's removeMember.
     */
    public class MembersAdapter extends BaseAdapter {

        private Activity activity;
        /**
         * The same list the activity fills, so getCount follows it after notifyDataSetChanged.
         */
        private ArrayList<Friend> data;
        private LayoutInflater inflater = null;
        public Resources res;
        /**
         * Overwritten on each getView call; it holds only the most recently drawn row's member.
         */
        Friend item = null;
        ComplexPreferences pref;

        /*************
         * MembersAdapter Constructor
         *****************/
        public MembersAdapter(Activity a, ArrayList d, Resources resLocal, ComplexPreferences preference) {

            /********** Take passed values **********/
            activity = a;
            data = d;
            res = resLocal;
            pref = preference;

            /***********  Layout inflater for the row layouts ***********/
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        /******** Size of the passed ArrayList ************/
        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            // The id is simply the row position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            ViewHolder holder;

            // A recycled row keeps its holder in its tag, so only new rows are inflated and
            // searched for their child views.
            if (convertView == null) {

            /****** Inflate item_members.xml for each row *******/
                vi = inflater.inflate(R.layout.item_members, null);

            /****** View Holder Object to contain item_members.xml elements ******/
                holder = new ViewHolder();
                holder._playerName = (TextView) vi.findViewById(R.id.player_name);
                holder._profilePic = (ProfilePictureView) vi.findViewById(R.id.profile_pic);
                holder._removeMember = (Button) vi.findViewById(R.id.btn_remove);

            /************  Store holder in the view tag ************/
                vi.setTag(holder);
            } else
                holder = (ViewHolder) vi.getTag();

            /***** Get each Model object from Arraylist ********/
            item = data.get(position);

            /************  Set Model values in Holder elements ***********/

            holder._playerName.setText(item.getName());

            // The picture is loaded from the fb value sent by the server, drawn cropped at the
            // small preset size.
            holder._profilePic.setProfileId(item.getFbID());
            holder._profilePic.setCropped(true);
            holder._profilePic.setPresetSize(ProfilePictureView.SMALL);

            // Every branch sets the button's visibility because rows are recycled: a row reused
            // from another member's entry must not keep a stale visible button.
            if (!amiAdmin) {
                holder._removeMember.setVisibility(View.GONE);
            } else {
                // The current user comes from the same two-step preference lookup the request
                // headers use, once per drawn row.
                String key = app.getComplexPreference().getObject("logged_in", String.class);
                User me = app.getComplexPreference().getObject(key, User.class);
                // the owner cannot remove themselves
                if (!item.getName().toLowerCase().equals(me.getName().toLowerCase())) {
                    holder._removeMember.setVisibility(View.VISIBLE);
                    // The button's tag carries the member id, which the dialog later passes to
                    // removeMember.
                    holder._removeMember.setTag(item.getId());
                    holder._removeMember.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // position is final so the dialog can look up the member's name for
                            // its message.
                            buildConfirmationDialog(v, position);
                        }
                    });
                } else {
                    holder._removeMember.setVisibility(View.GONE);
                }
            }
            return vi;
        }

        /**
         * v is the tapped remove button whose tag holds the member id; position indexes the
         * activity's members list, which is the same list as data.
         */
        private void buildConfirmationDialog(final View v, int position) {
            // building the confirmation dialog

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

            alertDialogBuilder.setTitle("Rimuovi giocatore");

            alertDialogBuilder.setMessage("Vuoi davvero eliminare " + members.get(position).getName() + " dal torneo?");

            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                    // The tag was set to a String id in getView, so the cast matches.
                    removeMember((String) v.getTag());
                }
            });

            alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        /**
         * Caches the row's child views so recycled rows skip findViewById.
         */
        public class ViewHolder {
            TextView _playerName;
            ProfilePictureView _profilePic;
            Button _removeMember;
        }
    }

    /**
     * Rows for the ranking of a generated league, drawn in the order the server sent the entries.
     */
    public class RankingAdapter extends BaseAdapter {

        private Activity activity;
        private ArrayList<Friend> data;
        private LayoutInflater inflater = null;
        public Resources res;
        Friend item = null;
        ComplexPreferences pref;

        /*************
         * RankingAdapter Constructor
         *****************/
        public RankingAdapter(Activity a, ArrayList d, Resources resLocal, ComplexPreferences preference) {

            /********** Take passed values **********/
            activity = a;
            data = d;
            res = resLocal;
            pref = preference;

            /***********  Layout inflater for the row layouts ***********/
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        /******** Size of the passed ArrayList ************/
        public int getCount() {
            // Reads the shared list, which the generated-league branch fills with ranking entries.
            return data.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            ViewHolder holder;

            if (convertView == null) {

            /****** Inflate item_rankings.xml for each row *******/
                vi = inflater.inflate(R.layout.item_rankings, null);

            /****** View Holder Object to contain item_rankings.xml elements ******/
                holder = new ViewHolder();
                holder._playerName = (TextView) vi.findViewById(R.id.player_name);
                holder._playerRank = (TextView) vi.findViewById(R.id.position);
                holder._profilePic = (ProfilePictureView) vi.findViewById(R.id.profile_pic);
                holder._playerScore = (TextView) vi.findViewById(R.id.score);

            /************  Store holder in the view tag ************/
                vi.setTag(holder);
            } else
                holder = (ViewHolder) vi.getTag();

            /***** Get each Model object from Arraylist ********/
            item = data.get(position);

            /************  Set Model values in Holder elements ***********/

            holder._playerName.setText(item.getName());

            // The score is shown as the string the server sent, without formatting.
            holder._playerScore.setText(item.getScore());

            // Rank is the list position plus one, so the entry at index 0 shows 1°; the server's
            // order alone decides rank, and equal scores still get different numbers.
            holder._playerRank.setText((position + 1) + "°");

            holder._profilePic.setProfileId(item.getFbID());
            holder._profilePic.setCropped(true);
            holder._profilePic.setPresetSize(ProfilePictureView.SMALL);

            return vi;
        }

        /**
         * Caches the row's child views so recycled rows skip findViewById.
         */
        public class ViewHolder {
            TextView _playerName, _playerRank, _playerScore;
            ProfilePictureView _profilePic;
        }
    }

}
