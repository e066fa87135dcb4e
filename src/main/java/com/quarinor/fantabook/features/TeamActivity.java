/*
 * Shows the signed-in user's fantasy squad in an expandable list grouped by four roles, lets the
 * user sell players from it, and offers to subscribe the squad once it is complete. onCreate wires
 * the toolbar and two buttons, builds TeamAdapter over the shared headers list and role map, then
 * calls getTeam. The response to getTeam fills both collections in role order, stores the sell
 * percentage, and sets the completeness banner and which button is visible. The inner adapter
 * reads those same collections, so its sell flow (confirmation dialog, sellPlayer, local removal,
 * recheck) changes them in place and updates the same banner and buttons. Every request sends a
 * token taken from the stored logged-in user.
 */
package com.quarinor.fantabook.features;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.config.Config;
import com.quarinor.fantabook.data.ComplexPreferences;
import com.quarinor.fantabook.data.Player;
import com.quarinor.fantabook.data.User;
import com.quarinor.fantabook.features.formation.FormationActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamActivity extends AppCompatActivity {
    FantaBook app;
    /**
     * Maps role name to its players. The adapter receives this same map instance, so filling it in
     * getTeam or removing from it in sellPlayer is exactly what the list displays.
     */
    HashMap<String, List<Player>> team_players;
    /**
     * Role names in group order. Index 0 to 3 must match the positions used in calculateTotal and
     * checkTeamValidity; that holds because getTeam appends r1 to r4 in that order.
     */
    List<String> headers;
    ProgressDialog progressDialog;
    View container;
    TeamAdapter adapter;
    ExpandableListView team;
    LinearLayout _coordinator;
    TextView _teamNotComplete, _sellRate;
    Button _insert, _gotoMarket;
    /**
     * Starts true and only getTeam sets it to false, when some role is under its minimum; nothing
     * sets it back to true.
     */
    boolean teamComplete = true;
    /**
     * Percentage of market value refunded on a sale. It stays 0 until getTeam's response arrives,
     * so a refund priced before then shows 0.0M.
     */
    int sellRate = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);

        app = (FantaBook) getApplication();

        //toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Rosa Squadra");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation arrow both runs the normal back handling and finishes the
                // activity.
                onBackPressed();
                finish();
            }
        });
        toolbar.canShowOverflowMenu();

        progressDialog = new ProgressDialog(getBaseContext());
        progressDialog.setMessage("Caricamento...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        _coordinator = (LinearLayout) findViewById(R.id.coordinator);

        _teamNotComplete = (TextView) findViewById(R.id.formation_complete);

        _sellRate = (TextView) findViewById(R.id.sell_rate);

        _insert = (Button) findViewById(R.id.insert);
        _insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens FormationActivity. This button is visible only while the banner reports a
                // complete team.
                Intent intent = new Intent(getApplicationContext(), FormationActivity.class);
                startActivity(intent);
            }
        });

        _gotoMarket = (Button) findViewById(R.id.go_to_market);
        _gotoMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller gets RESULT_OK together with the same intent that started this
                // screen, and this screen closes.
                Intent returnIntent = getIntent();
                setResult(RESULT_OK, returnIntent);
                finish();
                onBackPressed();
            }
        });

        team_players = new HashMap<>();
        headers = new ArrayList<>();

        container = findViewById(R.id.coordinator);
        team = (ExpandableListView) findViewById(R.id.team_list);
        // The banner TextView is passed as the adapter's description, so getTeam and the sell flow
        // both write to one view.
        adapter = new TeamAdapter(this,
                this,
                headers,
                team_players,
                app.getComplexPreference(),
                getResources(),
                _teamNotComplete);
        // The adapter is attached while headers is still empty. getTeam runs afterwards, so each
        // notifyDataSetChanged in its response reaches an attached list.
        team.setAdapter(adapter);
        getTeam();
    }

    private void getTeam() {
        // GET on market/me. The response must carry t_ok, sell_pc and the arrays r1 to r4, one per
        // role.
        JsonObjectRequest request = new JsonObjectRequest(Config.getActiveServer() + "mobile_api/v1/market/me",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        try {
                            // t_ok is used only below: the subscription dialog appears just when
                            // it is false and every role met its minimum.
                            boolean tOk = response.getBoolean("t_ok");
                            sellRate = response.getInt("sell_pc");

                            _sellRate.setText("Vendendo un giocatore della tua rosa otterrai il " + sellRate + "% del suo valore di mercato.");

                            // i runs from 1 to 4, reading array "r"+i. The switch gives each role
                            // its name and minimum: 3, 8, 8 and 6. For example, r2 with 7 entries
                            // becomes "Difensori" and sets teamComplete to false.
                            for (int i = 1; i < 5; i++) {
                                String key = "";
                                List<Player> r_list = new ArrayList<>();
                                JSONArray wrapper = response.getJSONArray("r" + i);
                                for (int j = 0; j < wrapper.length(); j++) {
                                    // JSON null entries are skipped. org.json's NULL sentinel
                                    // equals null, so this check filters them before getJSONObject
                                    // is called.
                                    if (!((wrapper.get(j)).equals(null))) {
                                        JSONObject player = wrapper.getJSONObject(j);
                                        if (player != null) {
                                            String pName = player.getString("name");
                                            String pClub = player.getString("club");
                                            int pPrice = player.getInt("price");
                                            int pRole = player.getInt("role");
                                            int pId = player.getInt("id");
                                            r_list.add(new Player(pName, pClub, pPrice, pRole, pId));
                                        }
                                    }
                                }
                                switch (i) {
                                    case 1:
                                        key = "Portieri";
                                        if (r_list.size() < 3)
                                            teamComplete = false;
                                        break;
                                    case 2:
                                        key = "Difensori";
                                        if (r_list.size() < 8)
                                            teamComplete = false;
                                        break;
                                    case 3:
                                        key = "Centrocampisti";
                                        if (r_list.size() < 8)
                                            teamComplete = false;
                                        break;
                                    case 4:
                                        key = "Attaccanti";
                                        if (r_list.size() < 6)
                                            teamComplete = false;
                                        break;
                                }
                                // Each role is appended as soon as it is parsed, and the list is
                                // notified each time, so the groups appear one by one in order.
                                headers.add(key);
                                team_players.put(key, r_list);
                                adapter.notifyDataSetChanged();
                            }
                            if (!tOk)
                                if (teamComplete)
                                    buildSubscriptionDialog();
                        } catch (JSONException e) {
                            // A missing or mistyped field ends the loop here. Roles parsed so far
                            // stay in the list, later ones are absent, and the banner below still
                            // uses whatever teamComplete holds.
                            e.printStackTrace();
                        }
                        // Incomplete team: red warning, the insert button hidden and the market
                        // button shown. Complete team: green message and the opposite buttons.
                        if (!teamComplete) {
                            _teamNotComplete.setText(R.string.team_not_complete);
                            _teamNotComplete.setTextColor(Color.RED);
                            _teamNotComplete.setVisibility(View.VISIBLE);
                            _insert.setVisibility(View.GONE);
                            _gotoMarket.setVisibility(View.VISIBLE);
                        } else {
                            _teamNotComplete.setText(R.string.team_complete);
                            _teamNotComplete.setTextColor(Color.parseColor("#689f38"));
                            _teamNotComplete.setVisibility(View.VISIBLE);
                            _insert.setVisibility(View.VISIBLE);
                            _gotoMarket.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any error closes the progress dialog if it is open.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // Only authentication failures are reported to the user, with a red snackbar;
                // every other error is just logged.
                if (error instanceof AuthFailureError) {
                    Log.e("ERRORE LOGIN", error.getClass().toString());
                    Snackbar msg = Snackbar.make(_coordinator, R.string.auth_err, Snackbar.LENGTH_LONG);
                    msg.getView().setBackgroundColor(Color.RED);
                    msg.show();
                } else
                    Log.e("errore volley", "ERROREGENERICO");
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this while sending. It reads the email stored under "logged_in",
                // loads the User stored under that email, and sends "Token token=" plus its token.
                Map<String, String> headers = new HashMap<>();
                String logged_email = app.getComplexPreference().getObject("logged_in", String.class);
                User u = app.getComplexPreference().getObject(logged_email, User.class);
                headers.put("Authorization", "Token token=" + u.getToken());
                return headers;
            }
        };
        Log.e("REQUEST", request.toString());
        // Requests go through the app-wide queue from FantaBook and run asynchronously, so getTeam
        // returns before any callback fires.
        RequestQueue queue = FantaBook.getRequestQueue(this);
        queue.add(request);
    }

    /**
     * Asks whether to join the championship. Yes dismisses and calls subscribeTeam; No or a cancel
     * only dismisses.
     */
    private void buildSubscriptionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("La rosa è al completo! Vuoi iscriverti al campionato di FantaBook?");
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        subscribeTeam();
                    }
                });
        builder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void subscribeTeam() {
        // POST to users/save_team with no body; the user is identified only by the token header.
        // Success shows a green snackbar.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                Config.getActiveServer() + "mobile_api/v1/users/save_team",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        Log.e("RESPONSE", response.toString());
                        Snackbar msg = Snackbar.make(container, "Ti sei iscritto con successo al torneo di FantaBook!", Snackbar.LENGTH_LONG);
                        msg.getView().setBackgroundColor(Color.parseColor("#689f38"));
                        msg.show();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the response body is parsed as JSON and its "error" field is shown in
                // red. No body, or a body that is not JSON, shows nothing.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String json = new String(response.data);
                    try {
                        JSONObject mex = new JSONObject(json);
                        // The cast requires "error" to be a JSON string; a value of any other type
                        // would not convert to CharSequence.
                        Snackbar msg = Snackbar.make(container, (CharSequence) mex.get("error"), Snackbar.LENGTH_LONG);
                        msg.getView().setBackgroundColor(Color.RED);
                        msg.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String logged_email = app.getComplexPreference().getObject("logged_in", String.class);
                User u = app.getComplexPreference().getObject(logged_email, User.class);
                headers.put("Authorization", "Token token=" + u.getToken());
                return headers;
            }
        };

        Log.e("REQUEST", request.toString());
        RequestQueue queue = FantaBook.getRequestQueue(this);
        queue.add(request);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's interceptors run on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Gives the target count shown in each group header: 4, 10, 10, 8 for a VIP user and 3, 8, 8,
     * 6 otherwise. Any other position returns 0. For example, a non-VIP user with two goalkeepers
     * sees "Portieri (2/3)". The user is read from preferences on every call.
     */
    private int calculateTotal(int position) {

        String logged_email = app.getComplexPreference().getObject("logged_in", String.class);
        User u = app.getComplexPreference().getObject(logged_email, User.class);
        boolean is_vip = u.isVip();
        if (is_vip) {
            switch (position) {
                case 0:
                    return 4;
                case 1:
                case 2:
                    return 10;
                case 3:
                    return 8;
            }
        } else {
            switch (position) {
                case 0:
                    return 3;
                case 1:
                case 2:
                    return 8;
                case 3:
                    return 6;
            }
        }
        return 0;
    }

    /**
     * An inner class, so it uses the activity's sellRate, container, buttons and calculateTotal
     * directly besides its own references.
     */
    public class TeamAdapter extends BaseExpandableListAdapter {

        private HashMap<String, List<Player>> expandableListDetail;
        private List<String> expandableListTitle;
        Context context;
        ComplexPreferences pref;
        Resources res;
        Activity activity;
        TextView description;

        public TeamAdapter(Activity act, Context context, List<String> expandableListTitle,
                           HashMap<String, List<Player>> expandableListDetail, ComplexPreferences pref, Resources res, TextView description) {
            this.context = context;
            this.expandableListTitle = expandableListTitle;
            this.expandableListDetail = expandableListDetail;
            this.pref = pref;
            this.res = res;
            this.activity = act;
            this.description = description;
        }

        @Override
        public Object getChild(int listPosition, int expandedListPosition) {
            // Resolves group index to role title, then to that role's list, then to the item; an
            // index outside either range throws.
            return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                    .get(expandedListPosition);
        }

        @Override
        public long getChildId(int listPosition, int expandedListPosition) {
            // Ids are plain positions, which shift after a removal; this is why hasStableIds
            // returns false.
            return expandedListPosition;
        }

        @Override
        public View getChildView(final int listPosition, final int expandedListPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // Rows are recycled. Every field and the sell listener are set again on each bind, so
            // a reused view never keeps the previous player's data.
            final Player p = (Player) getChild(listPosition, expandedListPosition);
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.item_team, null);
            }

            final TextView player_name = (TextView) convertView.findViewById(R.id.player_name_team);
            player_name.setText(p.getName());
            TextView team_name = (TextView) convertView.findViewById(R.id.club_name);
            team_name.setText(p.getTeam());
            TextView price = (TextView) convertView.findViewById(R.id.price);
            price.setText(p.getPrice() + "M");
            Button sell = (Button) convertView.findViewById(R.id.btn_sell);
            // The tag keeps the player id with the button; buildConfirmationDialog reads it back.
            sell.setTag(p.getId());
            sell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The positions captured here belong to the bind that set this listener.
                    buildConfirmationDialog(v, listPosition, expandedListPosition);
                }
            });
            return convertView;
        }

        private void buildConfirmationDialog(View sellButton, final int groupPosition, final int itemPosition) {

            // read now: the row may show another player by the time the user confirms
            final int playerId = (int) sellButton.getTag();
            // Name and price come from the player at the given positions, while the id sent to the
            // server comes from the tag.
            Player p = (Player) getChild(groupPosition, itemPosition);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The refund is price times the percentage over 100. For example, price 20 and
            // sellRate 60 give 1200 / 100.0 = 12.0, shown as "12.0M".
            double refund = ((p.getPrice() * sellRate) / 100.0);
            builder.setMessage(res.getString(R.string.sell_player) + " " + p.getName() + " per " + refund + "M?");
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The id and positions read when the dialog opened are passed on
                            // unchanged to the sale.
                            sellPlayer(playerId, groupPosition, itemPosition);
                        }
                    });
            builder.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }

        /**
         * The server is told which player by id. On success the local list removes that player from
         * its group.
         */
        private void sellPlayer(int player_id, final int groupPosition, final int itemPosition) {
            // The player id is part of the URL and the body is empty. The token comes from the
            // adapter's pref, which is the same preferences object the activity uses.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                    Config.getActiveServer() + "mobile_api/v1/market/sell/" + player_id,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            Snackbar msg = Snackbar.make(container, R.string.player_sold, Snackbar.LENGTH_LONG);
                            msg.getView().setBackgroundColor(Color.parseColor("#689f38"));
                            msg.show();
                            // found by id: an earlier sale may have moved it since the dialog
                            List<Player> role = expandableListDetail.get(getGroup(groupPosition));
                            for (int i = 0; i < role.size(); i++)
                                if (role.get(i).getId() == player_id) removePlayerFromList(groupPosition, i);
                            // Every role is rechecked, since another one may already be short. An
                            // incomplete team shows the warning and swaps the insert button for the
                            // market button. Otherwise only the buttons are restored.
                            if (!(checkTeamValidity(0) && checkTeamValidity(1) && checkTeamValidity(2) && checkTeamValidity(3))) {
                                // Writes the same banner getTeam set, through the adapter's
                                // description reference.
                                description.setText(R.string.team_not_complete);
                                description.setTextColor(Color.RED);
                                description.setVisibility(View.VISIBLE);
                                _insert.setVisibility(View.GONE);
                                _gotoMarket.setVisibility(View.VISIBLE);
                            } else {
                                _insert.setVisibility(View.VISIBLE);
                                _gotoMarket.setVisibility(View.GONE);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Failure handling matches subscribeTeam: only a JSON body with a string
                    // "error" field is shown.
                    NetworkResponse response = error.networkResponse;
                    if (response != null && response.data != null) {
                        String json = new String(response.data);
                        try {
                            JSONObject mex = new JSONObject(json);
                            Snackbar msg = Snackbar.make(container, (CharSequence) mex.get("error"), Snackbar.LENGTH_LONG);
                            msg.getView().setBackgroundColor(Color.RED);
                            msg.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    String logged_email = pref.getObject("logged_in", String.class);
                    User u = pref.getObject(logged_email, User.class);
                    headers.put("Authorization", "Token token=" + u.getToken());
                    return headers;
                }
            };

            Log.e("REQUEST", request.toString());
            // Uses the same shared queue as the activity's requests, reached through the
            // activity's base context.
            RequestQueue queue = FantaBook.getRequestQueue(activity.getBaseContext());
            queue.add(request);
        }

        // Checks the minimum number of players required for the given role group
        private boolean checkTeamValidity(int groupPosition) {
            // Positions outside 0 to 3 count as valid. The minimums 3, 8, 8 and 6 equal the
            // non-VIP totals in calculateTotal. For a VIP user, "Portieri (3/4)" still counts as
            // valid.
            boolean ret = true;
            switch (groupPosition) {
                case 0:
                    if (getChildrenCount(groupPosition) < 3)
                        ret = false;
                    break;
                case 1:
                    if (getChildrenCount(groupPosition) < 8)
                        ret = false;
                    break;
                case 2:
                    if (getChildrenCount(groupPosition) < 8)
                        ret = false;
                    break;
                case 3:
                    if (getChildrenCount(groupPosition) < 6)
                        ret = false;
                    break;
            }
            return ret;
        }

        private void removePlayerFromList(int groupPosition, int itemPosition) {
            // Removes by index from the role's list, then stores the same list again under its
            // role. notifyDataSetChanged redraws the rows and the count in each header.
            String role = (String) getGroup(groupPosition);
            List<Player> l = expandableListDetail.get(role);
            l.remove(itemPosition);
            expandableListDetail.put(role, l);
            notifyDataSetChanged();
        }

        @Override
        public int getChildrenCount(int listPosition) {
            // This count feeds both the header text and checkTeamValidity, so a removal changes
            // both.
            return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                    .size();
        }

        @Override
        public Object getGroup(int listPosition) {
            return this.expandableListTitle.get(listPosition);
        }

        @Override
        public int getGroupCount() {
            return this.expandableListTitle.size();
        }

        @Override
        public long getGroupId(int listPosition) {
            return listPosition;
        }

        @Override
        public View getGroupView(int listPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // Header text is the role, the current count and the target, for example "Difensori
            // (7/8)".
            String listTitle = (String) getGroup(listPosition);
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.item_team_section, null);
            }
            TextView listTitleTextView = (TextView) convertView
                    .findViewById(R.id.section_title);
            // Bold is applied on every bind, so recycled headers always render bold.
            listTitleTextView.setTypeface(null, Typeface.BOLD);
            int tot = calculateTotal(listPosition);
            listTitleTextView.setText(listTitle + " (" + getChildrenCount(listPosition) + "/" + tot + ")");
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int listPosition, int expandedListPosition) {
            // Rows stay selectable, although the sell button handles the only action in a row.
            return true;
        }
    }
}
