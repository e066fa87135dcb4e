/*
 * Lets the user choose a tactic and send a lineup for one match day. onCreate builds the views and
 * picks the day number from stored preferences. It also seeds the tactic spinner with a
 * placeholder at position 0. Each onResume fetches the day's tactics and per-role player arrays.
 * That data fills the tactics map, the spinner labels, and the headers and team_players
 * collections handed to FormationAdapter. Choosing a spinner entry passes the matching Tactics to
 * the adapter. The send button asks the adapter whether the formation is valid and only then calls
 * saveTeam, which posts the day, the tactic id and each role's players.
 */
package com.quarinor.fantabook.features.formation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.config.Config;
import com.quarinor.fantabook.config.Prefix;
import com.quarinor.fantabook.data.Player;
import com.quarinor.fantabook.data.Tactics;
import com.quarinor.fantabook.data.User;
import com.quarinor.fantabook.features.TeamActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormationActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private TextView _formationDay;
    private TextView _sendTeam;
    private TextView _goToMarket;
    private Spinner spinner;

    ArrayAdapter<String> adapterSpinner;
    /**
     * Spinner labels; index 0 is always the placeholder prompt, and server tactic names are
     * appended after it, each at most once.
     */
    private ArrayList<String> tacticsNames;
    /**
     * Tactics keyed by the server's "id"; entries are replaced on every fetch, so they reflect the
     * latest response.
     */
    private HashMap<Integer, Tactics> tactics;
    /**
     * Match day sent as "day_id" and shown in the title; chosen once in onCreate from preferences.
     */
    private int formation_day;

    FormationAdapter adapter;
    /**
     * Players per role, keyed by the Italian role header; together with headers it is the data
     * FormationAdapter shows, so changes must be followed by a notify or invalidate to appear.
     */
    HashMap<String, List<Player>> team_players;
    List<String> headers;
    ExpandableListView team;
    FantaBook app;
    ProgressDialog progressDialog;
    RelativeLayout _container;
    TextView tips;
    LinearLayout _visibleInvisible;
    /**
     * Server id of the chosen tactic, sent as "tactic_id"; it stays 0 until a non-placeholder
     * entry is selected.
     */
    int selected_tactics;
    /**
     * Holds the last result of the adapter's validity check, set on each tap of the send button.
     */
    boolean formationOk = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formation);
        app = (FantaBook) getApplication();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Inserisci Formazione");
        // The toolbar's up arrow goes back, resets stored click state through the preference
        // store, and then finishes the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                app.getComplexPreference().resetOnClick();
                finish();
            }
        });
        tactics = new HashMap<Integer, Tactics>();

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.login_in_progress));
        progressDialog.setCancelable(false);
        progressDialog.dismiss();

        _container = (RelativeLayout) findViewById(R.id.formation_content_frame);
        _visibleInvisible = (LinearLayout) findViewById(R.id.disappear);
        tips = (TextView) findViewById(R.id.tip);
        tips.setVisibility(View.GONE);

        team_players = new HashMap<String, List<Player>>();
        headers = new ArrayList<String>();
        team = (ExpandableListView) findViewById(R.id.list_formation);

        // The adapter gets the same headers list and team_players map that getFormationDetails
        // later fills, plus the preference store and resources.
        adapter = new FormationAdapter(this, headers, team_players,
                app.getComplexPreference(), getResources());
        team.setAdapter(adapter);

        _formationDay = (TextView) findViewById(R.id.day_title);
        _goToMarket = (TextView) findViewById(R.id.go_to_market);
        _goToMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefix.GO_TO_MARKET is returned so the calling activity can tell that the user
                // asked for the market.
                setResult(Prefix.GO_TO_MARKET);
                finish();
            }
        });

        _sendTeam = (TextView) findViewById(R.id.send_team);
        // Sending is blocked unless the adapter reports a valid formation; in that case only a red
        // snackbar is shown and nothing is posted.
        _sendTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formationOk = adapter.checkFormationStability();
                if (formationOk) {
                    saveTeam();
                } else {
                    Snackbar snackbar = Snackbar.make(_container, "Qualcosa non va con il modulo!",
                            Snackbar.LENGTH_LONG);
                    View s = snackbar.getView();
                    s.setBackgroundColor(Color.RED);
                    snackbar.show();
                }
            }
        });

        // The day comes from "upcoming_formation" only when that value exists and
        // "click_from_home" is true; otherwise "next_play_game" is used.
        if (app.getComplexPreference().getObject("upcoming_formation", Integer.class) != null &&
                app.getComplexPreference().getObject("click_from_home", Boolean.class)) {
            formation_day = app.getComplexPreference().getObject("upcoming_formation", Integer.class);
        } else {
            formation_day = app.getComplexPreference().getObject("next_play_game", Integer.class);
        }

        tacticsNames = new ArrayList<String>();
        // The placeholder keeps position 0 free so onItemSelected can treat it as no tactic
        // chosen.
        tacticsNames.add("Scegli la tua tattica di gioco...");
        spinner = (Spinner) findViewById(R.id.spinner);
        adapterSpinner = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item, tacticsNames);
        adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterSpinner);
        // The spinner reports its initial position 0 to the listener, so the adapter starts with
        // resetTactics.
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Details are fetched on every resume, not only on create, so the lists refresh after
        // returning from the market or team screens; the merge in getFormationDetails keeps
        // existing picks when nothing changed.
        getFormationDetails();
    }

    /**
     * Wraps the base context with ViewPump.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping has to happen here, before onCreate inflates the layout, so that all inflation
        // goes through the ViewPump context.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Builds the JSON body with "day_id" and "tactic_id" as strings and keys "r1" to "r4" holding
     * whatever the adapter returns for roles 1 to 4. It then posts the body with the user's token.
     * The progress dialog stays up until either listener dismisses it.
     */
    private void saveTeam() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("day_id", "" + formation_day);
        dataMap.put("tactic_id", "" + selected_tactics);
        for (int i = 1; i < 5; i++) {
            dataMap.put("r" + i, adapter.getPlayersByRole(i));
        }
        progressDialog.show();

        // A non-null body makes Volley send this JsonObjectRequest as a POST.
        final JsonObjectRequest req = new JsonObjectRequest(Config.getActiveServer()+"mobile_api/v1/formation/save", new JSONObject(dataMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        Log.e("aaaaaa", response.toString());

                        try {
                            // A body with "success" false is a rejected save; "error" holds the
                            // message shown to the user.
                            if (!response.getBoolean("success")) {
                                Snackbar snackbar = Snackbar.make(_container, response.getString("error"),
                                        Snackbar.LENGTH_LONG);
                                View s = snackbar.getView();
                                s.setBackgroundColor(Color.RED);
                                snackbar.show();

                                // After a rejection the spinner and send button are hidden and the
                                // tip is shown instead. Tapping the tip hides it and opens
                                // TeamActivity. A later resume shows the send button and the
                                // container again, but not the spinner.
                                spinner.setVisibility(View.GONE);
                                tips.setVisibility(View.VISIBLE);
                                tips.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tips.setVisibility(View.GONE);
                                        Intent intent = new Intent(getApplicationContext(), TeamActivity.class);
                                        startActivity(intent);
                                    }
                                });
                                _sendTeam.setVisibility(View.GONE);
                            } else {
                                // On success only a green snackbar is shown; the activity stays
                                // open with the current picks.
                                Snackbar snackbar = Snackbar.make(_container, "Formazione inserita con successo!!",
                                        Snackbar.LENGTH_LONG);
                                View s = snackbar.getView();
                                s.setBackgroundColor(Color.parseColor("#558b2f"));
                                snackbar.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // An authentication failure gets the auth error string; any other Volley error
                // gets a generic "not sent, retry" message.
                if (error instanceof AuthFailureError) {
                    Log.e("ERRORE LOGIN", error.getClass().toString());
                    Snackbar snackbar = Snackbar.make(_container, R.string.auth_err,
                            Snackbar.LENGTH_LONG);
                    View s = snackbar.getView();
                    s.setBackgroundColor(Color.RED);
                    snackbar.show();
                } else {
                    Log.e("errore volley", "ERROREGENERICO");
                    Snackbar snackbar = Snackbar.make(_container, "Formazione non inviata, riprova.",
                            Snackbar.LENGTH_LONG);
                    View s = snackbar.getView();
                    s.setBackgroundColor(Color.RED);
                    snackbar.show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerProperty = new HashMap<String, String>();
                String loggedIn = app.getComplexPreference().getObject("logged_in", String.class);
                headerProperty.put("Authorization", "Token token=" + app.getComplexPreference().getObject(loggedIn, User.class).getToken());
                return headerProperty;
            }
        };
        // 20 second timeout with zero retries, so a save is attempted exactly once per tap.
        req.setRetryPolicy(new DefaultRetryPolicy(20000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Log.e("REQUEST", req.toString());
        RequestQueue requestQueue = FantaBook.getRequestQueue(this);
        requestQueue.add(req);
    }

    /**
     * Sends a GET, since the body is null, and reads "tactics" plus one array per role, "r1" to
     * "r4". It rebuilds the tactic data and merges each role's players into the adapter's
     * collections. If a role array is shorter than that role's minimum, it shows the shortage
     * message instead of the form.
     */
    private void getFormationDetails() {
        final JsonObjectRequest req = new JsonObjectRequest(Config.getActiveServer()+"mobile_api/v1/formation/day", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray tacticsArray;
                        try {
                            tacticsArray = response.getJSONArray("tactics");

                            for (int i = 0; i < tacticsArray.length(); i++) {
                                JSONObject tacticObject = tacticsArray.getJSONObject(i);
                                int tactic_id = tacticObject.getInt("id");
                                String tactic_name = tacticObject.getString("name");
                                // Names already in the spinner are skipped, so repeated resumes do
                                // not duplicate entries; the Tactics object is still rebuilt and
                                // replaced in the map.
                                if (!tacticsNames.contains(tactic_name)) {
                                    tacticsNames.add(tacticObject.getString("name"));
                                    adapterSpinner.notifyDataSetChanged();
                                }
                                int r1 = tacticObject.getInt("r1");
                                int r2 = tacticObject.getInt("r2");
                                int r3 = tacticObject.getInt("r3");
                                int r4 = tacticObject.getInt("r4");
                                int r1_needed = tacticObject.getInt("r1_needed");
                                int r2_needed = tacticObject.getInt("r2_needed");
                                int r3_needed = tacticObject.getInt("r3_needed");
                                int r4_needed = tacticObject.getInt("r4_needed");

                                // Each tactic carries four per-role values and four per-role
                                // "needed" values, passed through to the adapter when the tactic
                                // is selected.
                                Tactics t = new Tactics(tactic_id, tactic_name, r1, r2, r3, r4, r1_needed, r2_needed, r3_needed, r4_needed);
                                tactics.put(tactic_id, t);
                            }

                            // Roles are numbered 1 to 4 to match the response keys "r1" to "r4";
                            // the switch gives each its header and minimum count (3, 8, 8, 6).
                            for (int i = 1; i < 5; i++) {
                                String group_header = "";
                                int minRequired = 0;
                                // Put ROLE in the Group Header
                                switch (i) {
                                    case 1: {
                                        group_header = "Portieri";
                                        minRequired = 3;
                                        break;
                                    }
                                    case 2: {
                                        group_header = "Difensori";
                                        minRequired = 8;
                                        break;
                                    }
                                    case 3: {
                                        group_header = "Centrocampisti";
                                        minRequired = 8;
                                        break;
                                    }
                                    case 4: {
                                        group_header = "Attaccanti";
                                        minRequired = 6;
                                        break;
                                    }
                                }

                                List<Player> players = new ArrayList<Player>();

                                JSONArray array = response.getJSONArray("r" + i);

                                // The length check counts null entries too, so an array of 8 items
                                // with one null passes for role 2 yet yields only 7 players. With
                                // 7 items in total, role 2 fails and the else branch runs.
                                if (array.length() >= minRequired) {
                                    // looping through all the nodes of JSON array
                                    for (int j = 0; j < array.length(); j++) {

                                        // JSONObject.NULL reports equal to null, so JSON null
                                        // entries in the array are skipped here.
                                        if (array.get(j).equals(null)) {
                                            // node is blank
                                            continue;
                                        }
                                        JSONObject json = array.getJSONObject(j);
                                        if (json != null) {
                                            String name = json.getString("name");
                                            String club = json.getString("club");
                                            int price = json.getInt("price");
                                            int role = json.getInt("role");
                                            int id = json.getInt("id");

                                            Player player = new Player(name, club, price, role, id);
                                            // Duplicate players, as judged by Player.equals, are
                                            // added only once, keeping the first occurrence's
                                            // position.
                                            if (!players.contains(player)) {
                                                players.add(player);
                                            }
                                        }
                                    }
                                    // A role header is added once. On later resumes the list just
                                    // parsed replaces the shown one only if the role's players
                                    // changed (bought or sold), and then the picks start afresh;
                                    // otherwise the shown players keep their picks.
                                    List<Player> shown = team_players.get(group_header);
                                    // The lists count as changed when sizes differ or any id
                                    // differs at the same index. For example, shown ids [5, 9]
                                    // against new ids [5, 12] differ at index 1, so the new list
                                    // replaces the shown one.
                                    boolean changed = shown == null || shown.size() != players.size();
                                    for (int k = 0; !changed && k < players.size(); k++)
                                        changed = shown.get(k).getId() != players.get(k).getId();
                                    if (!headers.contains(group_header)) {
                                        headers.add(group_header);
                                    }
                                    if (changed) {
                                        team_players.put(group_header, players);
                                        // If a tactic is already chosen, it is handed to the
                                        // adapter again so it applies to the replaced player list;
                                        // position 0 means none is chosen.
                                        if (spinner.getSelectedItemPosition() != 0)
                                            adapter.setTactics(tactics.get(selected_tactics));
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // The shortage path hides the form and send button, shows the
                                    // market link, and returns at once. Later roles are not parsed
                                    // and the day title is not set.
                                    _formationDay.setText("Non hai giocatori a sufficienza per inviare la formazione. Comprane altri al mercato!");
                                    _formationDay.setTextColor(Color.RED);
                                    _formationDay.setAllCaps(false);
                                    _goToMarket.setVisibility(View.VISIBLE);
                                    _visibleInvisible.setVisibility(View.GONE);
                                    _sendTeam.setVisibility(View.GONE);
                                    return;
                                }
                            }
                            // Reached only when all four roles met their minimum; it also reverses
                            // any earlier hiding of the form and send button.
                            _formationDay.setText("Formazione per la " + formation_day + "a giornata");
                            _visibleInvisible.setVisibility(View.VISIBLE);
                            _sendTeam.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Load failures other than authentication are only logged, leaving the screen as
                // it was.
                if (error instanceof AuthFailureError) {
                    Log.e("ERRORE LOGIN", error.getClass().toString());
                    Snackbar snackbar = Snackbar.make(_container, R.string.auth_err,
                            Snackbar.LENGTH_LONG);
                    View s = snackbar.getView();
                    s.setBackgroundColor(Color.RED);
                    snackbar.show();
                } else {
                    Log.e("errore volley", "ERROREGENERICO");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerProperty = new HashMap<String, String>();
                String loggedIn = app.getComplexPreference().getObject("logged_in", String.class);
                headerProperty.put("Authorization", "Token token=" + app.getComplexPreference().getObject(loggedIn, User.class).getToken());
                return headerProperty;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(20000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Log.e("REQUEST", req.toString());
        // The same shared queue is used as for saveTeam, with the same 20 second, no-retry policy.
        RequestQueue requestQueue = FantaBook.getRequestQueue(getBaseContext());
        requestQueue.add(req);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any real tactic position makes its Tactics the adapter's constraint and redraws the
        // visible rows. If no stored tactic has that name, selected_tactics keeps its previous
        // value.
        if (position != 0) {
            // The spinner shows names, so the tactic of that name gives the id used here and as
            // "tactic_id" in saveTeam, whatever ids the server gave its tactics.
            for (Tactics t : tactics.values())
                if (t.getName().equals(tacticsNames.get(position))) selected_tactics = t.getId();
            Tactics selectedTactics = tactics.get(selected_tactics);
            adapter.setTactics(selectedTactics);
            // invalidateViews redraws the visible rows so the new tactic's constraints appear
            // without rebuilding the data.
            team.invalidateViews();
        } else {
            // Choosing the placeholder clears the adapter's tactic but leaves selected_tactics
            // unchanged, so it still holds the last chosen id.
            adapter.resetTactics();
            team.invalidateViews();
            return;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
