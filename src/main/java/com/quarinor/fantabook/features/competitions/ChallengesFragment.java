package com.quarinor.fantabook.features.competitions;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.FacebookSdk;
import com.google.android.material.snackbar.Snackbar;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.config.Config;
import com.quarinor.fantabook.data.Challenge;
import com.quarinor.fantabook.data.Formation;
import com.quarinor.fantabook.data.Friend;
import com.quarinor.fantabook.data.Player;
import com.quarinor.fantabook.data.User;
import com.quarinor.fantabook.features.friends.FriendsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengesFragment extends Fragment {

    Button createChallenge, left,right, noChallenge;
    RecyclerView recyclerView;
    RVAdapter adapter;
    View container;
    FantaBook app;
    List<Challenge> challenges;
    int challengeDay = 0;
    TextView dayNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // app is set here before the view exists, because onViewCreated and the request headers
        // use it.
        this.app = (FantaBook) getActivity().getApplication();
        return inflater.inflate(R.layout.fragment_challenges, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createChallenge  = (Button) view.findViewById(R.id.challenge_friend);
        left  = (Button) view.findViewById(R.id.left_challenge);
        right = (Button) view.findViewById(R.id.right_challenge);
        noChallenge = (Button) view.findViewById(R.id.no_more_challenge);
        this.container = (View) view.findViewById(R.id.home_container);
        dayNum = (TextView) view.findViewById(R.id.day_num);
        // challenges starts empty and is shared with the adapter. onResume clears it before any
        // fetch, so stale rows are never shown during loading.
        this.challenges = new ArrayList<Challenge>();
        this.recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        LinearLayoutManager llm = new LinearLayoutManager(this.getContext());
        this.recyclerView.setLayoutManager(llm);

        this.adapter = new RVAdapter(challenges);
        this.recyclerView.setAdapter(adapter);
        createChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built with the Facebook SDK's application context but started from
                // the hosting activity.
                Intent intent = new Intent(FacebookSdk.getApplicationContext(), FriendsActivity.class);
                getActivity().startActivity(intent);
            }
        });
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back from the day saved in preferences rather than from challengeDay, so
                // that value must be stored before this is pressed; unboxing a missing Integer
                // throws a NullPointerException.
                ChallengesFragment.this.challengeDay =  app.getComplexPreference().getObject("default_challenge_day", Integer.class) - 1;
                challenges = new ArrayList<Challenge>();
                getChallenges(ChallengesFragment.this.challengeDay);
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward from the same saved day as the left button. The adapter keeps
                // showing the old list until ParseChallengesTask swaps in a new adapter over the
                // fresh list.
                ChallengesFragment.this.challengeDay =  app.getComplexPreference().getObject("default_challenge_day", Integer.class) + 1;
                challenges = new ArrayList<Challenge>();
                getChallenges(ChallengesFragment.this.challengeDay);
            }
        });

    }

    @Override
    public void onResume() {
        // Clears the list and redraws it empty at once, so rows from the last visit disappear
        // while the request is still loading.
        this.challenges.clear();
        this.adapter.notifyDataSetChanged();
        // A challengeDay of 0 means no day has been loaded yet, so the server picks the day. After
        // the first response, challengeDay holds a real id and resuming reloads that same day.
        if (challengeDay == 0) {
            getChallenges();
            super.onResume();
        }else{
            getChallenges(challengeDay);
            super.onResume();
        }
    }

    /**
     * Loads the challenges of one given day. The query value is the day number as passed, so the
     * caller chooses which day.
     */
    private void getChallenges(int day) {
        final int day_number = day;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, Config.getActiveServer() + "mobile_api/v1/challenges?day_id=" + day, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("PARAMS", response.toString());
                        try {
                            // The response must hold a "day" object with an integer "id". That id
                            // becomes challengeDay, so later resumes and refreshes reload it.
                            JSONObject day = response.getJSONObject("day");
                            challengeDay = day.getInt("id");
                            // For example, day 5 is shown as "5a giornata".
                            dayNum.setText(challengeDay+"a giornata");
                            // Saves the loaded day in preferences, where the arrow buttons read it
                            // back.
                            app.getComplexPreference().setChallengeDay(challengeDay);
                            int schedulerDay = app.getComplexPreference().getObject("next_play_game", Integer.class);
                            // Days before the stored "next_play_game" day accept no new
                            // challenges, so the create button gives way to noChallenge.
                            // "next_play_game" must be stored, or unboxing it throws.
                            if (challengeDay < schedulerDay){
                                createChallenge.setVisibility(View.GONE);
                                noChallenge.setVisibility(View.VISIBLE);
                            }else{
                                noChallenge.setVisibility(View.GONE);
                                createChallenge.setVisibility(View.VISIBLE);
                            }
                            // The arrows follow the requested day_number, not the id the server
                            // returned, so they assume days run from 1 to 38. Day 1 hides left and
                            // day 38 hides right.
                            left.setVisibility(day_number == 1 ? View.INVISIBLE : View.VISIBLE);
                            right.setVisibility(day_number == 38 ? View.INVISIBLE : View.VISIBLE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Parsing runs even when the header block above failed.
                        // ParseChallengesTask reads "day" again and then yields no rows, so the
                        // list ends up empty.
                        ParseChallengesTask task = new ParseChallengesTask();
                        task.execute(response);
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError serverError) {
                        // A message is only shown when the server sent a body. A timeout or a lost
                        // connection has no networkResponse and is silently ignored.
                        NetworkResponse response = serverError.networkResponse;
                        if (response != null && response.data != null) {
                            String jsonString = new String(response.data);
                            JSONObject obj;
                            try {
                                obj = new JSONObject(jsonString);
                                if (getView() != null) {
                                    // The body's "error" value must be a string, because it is
                                    // cast to CharSequence. A body that is not valid JSON, or has
                                    // no "error", only logs a stack trace.
                                    Snackbar mySnackbar = Snackbar.make(getView(), (CharSequence) obj.get("error"), Snackbar.LENGTH_LONG);
                                    View snackbarView = mySnackbar.getView();
                                    snackbarView.setBackgroundColor(Color.RED);
                                    mySnackbar.show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                )
                {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        String logged_in = app.getComplexPreference().getObject("logged_in", String.class);
                        headers.put("Authorization", "Token token=" + app.getComplexPreference().getObject(logged_in, User.class).getToken());
                        return headers;
                    }
                };

        Log.e("REQUEST", jsObjRequest.toString());
        RequestQueue queue = FantaBook.getRequestQueue(getContext());
        queue.add(jsObjRequest);
    }

    /**
     * An inner class, so it writes straight into the fragment's challenges, adapter and
     * recyclerView on the main thread in onPostExecute.
     */
    public class ParseChallengesTask extends AsyncTask<JSONObject, Void, Boolean> {

        List<Challenge> rows = new ArrayList<Challenge>();

        @Override
        protected Boolean doInBackground(JSONObject... response) {
            for (JSONObject obj: response) {
                try {
                    JSONObject day = obj.getJSONObject("day");
                    JSONArray _challenges = day.getJSONArray("challenges");
                    for (int c = 0; c < _challenges.length(); c++) {
                        JSONObject _challenge = _challenges.getJSONObject(c);
                        Challenge challenge = new Challenge();
                        challenge.setId(_challenge.getString("id"));
                        challenge.setCreatedByMe(_challenge.getBoolean("created_by_me"));
                        Friend opponent = new Friend();
                        JSONObject otherUser = _challenge.getJSONObject("other_user");
                        opponent.setId(otherUser.getString("id"));
                        opponent.setName(otherUser.getString("name"));
                        opponent.setTeamName(otherUser.getString("team_name"));
                        challenge.setFriend(opponent);
                        challenge.setStatus(_challenge.getString("status"));
                        challenge.setMyScore(_challenge.getString("my_score"));
                        challenge.setOtherScore(_challenge.getString("other_score"));
                        // A null or absent other_formation leaves the challenge without a
                        // formation. The adapter then shows the "not yet delivered" message
                        // instead of opening ChallengeFormationActivity.
                        if (!_challenge.isNull("other_formation")){
                            JSONObject otherFormation = _challenge.getJSONObject("other_formation");
                            Formation formation = new Formation();
                            int id = otherFormation.getInt("id");
                            formation.setId(id);
                            JSONObject tactic = otherFormation.getJSONObject("tactic");
                            formation.setTactic(tactic.getString("name"));
                            formation.setR1(tactic.getInt("r1"));
                            formation.setR2(tactic.getInt("r2"));
                            formation.setR3(tactic.getInt("r3"));
                            formation.setR4(tactic.getInt("r4"));
                            // The formation's day is filled from the formation id, not from the
                            // challenge day.
                            formation.setDay(id+"");
                            String role = "";
                            HashMap<String, ArrayList<Player>> playersHash = new HashMap<String, ArrayList<Player>>();

                            for (int line = 1; line < 5; line++) {
                                ArrayList<Player> players = new ArrayList<Player>();
                                JSONArray ps = otherFormation.getJSONArray("r" + line);
                                for (int p = 0; p < ps.length(); p++) {
                                    Player player = new Player();
                                    JSONObject playerObject = ps.getJSONObject(p);
                                    player.setName(playerObject.getString("name"));
                                    player.setTeam(playerObject.getString("club"));
                                    players.add(player);
                                }
                                switch (line) {
                                    case 1:
                                        role = "Portieri";
                                        break;
                                    case 2:
                                        role = "Difesa";
                                        break;
                                    case 3:
                                        role = "Centrocampo";
                                        break;
                                    case 4:
                                        role = "Attacco";
                                        break;
                                }
                                playersHash.put(role, players);
                            }
                            formation.setPlayers(playersHash);
                            formation.setChallengerName(challenge.getFriend().getName());
                            formation.setChallengerTeam(challenge.getFriend().getTeamName());
                            challenge.setOtherFormation(formation);

                        }
                        rows.add(challenge);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            challenges.clear();
            challenges.addAll(rows);
            adapter = new RVAdapter(challenges);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Loads the challenges of the day the server picks when no day_id is sent. onResume calls this
     * only while challengeDay is still 0.
     */
    private void getChallenges() {

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, Config.getActiveServer() + "mobile_api/v1/challenges", null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("NO PARAMS",response.toString());
                        try {
                            JSONObject day = response.getJSONObject("day");
                            challengeDay = day.getInt("id");
                            dayNum.setText(challengeDay+"a giornata");
                            app.getComplexPreference().setChallengeDay(challengeDay);
                            int schedulerDay = app.getComplexPreference().getObject("next_play_game", Integer.class);
                            if (challengeDay < schedulerDay){
                                createChallenge.setVisibility(View.GONE);
                                noChallenge.setVisibility(View.VISIBLE);
                            }else{
                                noChallenge.setVisibility(View.GONE);
                                createChallenge.setVisibility(View.VISIBLE);
                            }
                            // With no day requested, the arrows follow the id the server returned,
                            // still assuming days run from 1 to 38.
                            left.setVisibility(challengeDay == 1 ? View.INVISIBLE : View.VISIBLE);
                            right.setVisibility(challengeDay == 38 ? View.INVISIBLE : View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ParseChallengesTask task = new ParseChallengesTask();
                        task.execute(response);

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError serverError) {
                        NetworkResponse response = serverError.networkResponse;
                        if (response != null && response.data != null) {
                            String jsonString = new String(response.data);
                            JSONObject obj;
                            try {
                                obj = new JSONObject(jsonString);
                                if (getView() != null) {
                                    Snackbar mySnackbar = Snackbar.make(getView(), (CharSequence) obj.get("error"), Snackbar.LENGTH_LONG);
                                    View snackbarView = mySnackbar.getView();
                                    snackbarView.setBackgroundColor(Color.RED);
                                    mySnackbar.show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                )
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String logged_in = app.getComplexPreference().getObject("logged_in", String.class);
                headers.put("Authorization", "Token token=" + app.getComplexPreference().getObject(logged_in, User.class).getToken());
                return headers;
            }
        };
        Log.e("REQUEST", jsObjRequest.toString());
        RequestQueue queue = FantaBook.getRequestQueue(getContext());
        queue.add(jsObjRequest);
    }

    /**
     * Binds each Challenge to a row whose buttons depend on its status. Accept and refuse post to
     * the server and then reload the current challengeDay.
     */
    public class RVAdapter extends RecyclerView.Adapter<RVAdapter.ChallengeViewHolder> {

        public class ChallengeViewHolder extends RecyclerView.ViewHolder {
            Button refuse, accept, seeFormation;
            TextView challenger, status, myScore, otherScore;
            TableRow results;

            ChallengeViewHolder(View itemView) {
                super(itemView);
                status = (TextView) itemView.findViewById(R.id.status_challenge);
                challenger = (TextView) itemView.findViewById(R.id.player_name);
                myScore = (TextView) itemView.findViewById(R.id.myScore);
                otherScore = (TextView) itemView.findViewById(R.id.challengeScore);
                results = (TableRow) itemView.findViewById(R.id.results);
                accept = (Button) itemView.findViewById(R.id.accept_challenge);
                refuse = (Button) itemView.findViewById(R.id.refuse_challenge);
                seeFormation = (Button) itemView.findViewById(R.id.view_formation);
            }
        }

        List<Challenge> data;

        public RVAdapter(List<Challenge> data) {
            this.data = data;
        }

        @Override
        public ChallengeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated with the fragment's context, so the fragment must still be attached when
            // rows are created.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.item_challenges, viewGroup, false);
            ChallengeViewHolder pvh = new ChallengeViewHolder(v);

            return pvh;
        }

        public void onBindViewHolder(ChallengeViewHolder holder, int position) {

            Challenge current = data.get(position);
            // Captured per bind, so the click listener sees whether this row's challenge had a
            // formation when it was bound.
            final boolean isFormationSigned = current.getOtherFormation() != null;
            holder.challenger.setText(current.getFriend().getName());
            // The id and formation travel as view tags, so the listeners read them back from the
            // clicked view instead of from the position.
            holder.accept.setTag(current.getId());
            holder.refuse.setTag(current.getId());
            holder.seeFormation.setTag(current.getOtherFormation());
            holder.accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String challengeId = (String) v.getTag();
                    challengeAccepted(challengeId);
                }
            });
            holder.refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String challengeId = (String) v.getTag();
                    challengeRefused(challengeId);
                }
            });
            holder.seeFormation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFormationSigned) {
                        // The old entry is removed and committed before the new one is put and
                        // committed, so ChallengeFormationActivity only finds this row's
                        // formation.
                        app.getComplexPreference().removeObject("opponent_challenge_formation");
                        app.getComplexPreference().commit();
                        app.getComplexPreference().putObject("opponent_challenge_formation", v.getTag());
                        app.getComplexPreference().commit();
                        Intent intent = new Intent(getActivity().getBaseContext(), ChallengeFormationActivity.class);
                        startActivity(intent);
                    }else{
                        // container is only non-null when the layout has home_container. Without
                        // it the message is skipped and the click does nothing.
                        if (container != null) {
                            Snackbar mySnackbar = Snackbar.make(container, "Il tuo avversario non ha ancora consegnato la formazione!", Snackbar.LENGTH_LONG);
                            View snackbarView = mySnackbar.getView();
                            // Orange signals a missing formation, in contrast to the red used for
                            // server errors.
                            snackbarView.setBackgroundColor(Color.parseColor("#ffff8800"));
                            mySnackbar.show();
                        }

                    }
                }
            });

            // Each of the six statuses sets every button and the results row. A status outside
            // these six changes nothing, so a recycled holder keeps the state of its last row.
            if (current.getStatus().equalsIgnoreCase("pending_other")) {
                holder.status.setText("Sfida lanciata, in attesa...");
                holder.accept.setVisibility(View.GONE);
                holder.refuse.setVisibility(View.GONE);
                holder.seeFormation.setVisibility(View.GONE);
                holder.results.setVisibility(View.GONE);
            }else if (current.getStatus().equalsIgnoreCase("pending_me")){
                holder.status.setText("Sei stato sfidato!!!");
                holder.accept.setVisibility(View.VISIBLE);
                holder.refuse.setVisibility(View.VISIBLE);
                holder.seeFormation.setVisibility(View.GONE);
                holder.results.setVisibility(View.GONE);
            }else if (current.getStatus().equalsIgnoreCase("pending_result")){
                holder.status.setText("Sfida in corso!");
                holder.accept.setVisibility(View.GONE);
                holder.refuse.setVisibility(View.GONE);
                holder.seeFormation.setVisibility(View.VISIBLE);
                holder.results.setVisibility(View.GONE);
            }else if (current.getStatus().equalsIgnoreCase("won")){
                holder.status.setText("Hai vinto la sfida!!!");
                holder.accept.setVisibility(View.GONE);
                holder.refuse.setVisibility(View.GONE);
                holder.seeFormation.setVisibility(View.VISIBLE);
                holder.myScore.setVisibility(View.VISIBLE);
                holder.otherScore.setVisibility(View.VISIBLE);
                holder.results.setVisibility(View.VISIBLE);
                holder.myScore.setText(current.getMyScore());
                holder.otherScore.setText(current.getOtherScore());
            }else if (current.getStatus().equalsIgnoreCase("lost")){
                holder.status.setText("Hai perso la sfida!");
                holder.accept.setVisibility(View.GONE);
                holder.refuse.setVisibility(View.GONE);
                holder.seeFormation.setVisibility(View.VISIBLE);
                holder.myScore.setVisibility(View.VISIBLE);
                holder.otherScore.setVisibility(View.VISIBLE);
                holder.results.setVisibility(View.VISIBLE);
                holder.myScore.setText(current.getMyScore());
                holder.otherScore.setText(current.getOtherScore());
            }else if (current.getStatus().equalsIgnoreCase("draw")){
                holder.status.setText("Pareggio!");
                holder.accept.setVisibility(View.GONE);
                holder.refuse.setVisibility(View.GONE);
                holder.seeFormation.setVisibility(View.VISIBLE);
                holder.myScore.setVisibility(View.VISIBLE);
                holder.otherScore.setVisibility(View.VISIBLE);
                holder.results.setVisibility(View.VISIBLE);
                holder.myScore.setText(current.getMyScore());
                holder.otherScore.setText(current.getOtherScore());
            }
        }

        private void challengeRefused(String challengeId) {
            // The id is appended as a query parameter of a POST that has no body.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.POST, Config.getActiveServer() + "mobile_api/v1/challenges/refuse?id=" + challengeId, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                View v = getView();
                                boolean success = response.getBoolean("success");
                                // Some failures arrive as a normal response with success false and
                                // an "error" text, not as a Volley error.
                                if (!success) {
                                    if (v != null) {
                                        Snackbar mySnackbar = Snackbar.make(v, response.getString("error"), Snackbar.LENGTH_LONG);
                                        View snackbarView = mySnackbar.getView();
                                        snackbarView.setBackgroundColor(Color.RED);
                                        mySnackbar.show();
                                    }
                                } else {
                                    if (v != null) {
                                        Snackbar mySnackbar = Snackbar.make(v, "Sfida rifiutata!", Snackbar.LENGTH_LONG);
                                        View snackbarView = mySnackbar.getView();
                                        snackbarView.setBackgroundColor(Color.GRAY);
                                        mySnackbar.show();
                                    }
                                    // After a successful refuse, the same day is fetched again so
                                    // the row shows its new status.
                                    challenges = new ArrayList<Challenge>();
                                    getChallenges(challengeDay);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError serverError) {
                            NetworkResponse response = serverError.networkResponse;
                            if (response != null && response.data != null) {
                                String jsonString = new String(response.data);
                                JSONObject obj;
                                try {
                                    obj = new JSONObject(jsonString);
                                    if (getView() != null) {
                                        Snackbar mySnackbar = Snackbar.make(getView(), (CharSequence) obj.get("error"), Snackbar.LENGTH_LONG);
                                        View snackbarView = mySnackbar.getView();
                                        snackbarView.setBackgroundColor(Color.RED);
                                        mySnackbar.show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    ) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            String logged_in = app.getComplexPreference().getObject("logged_in", String.class);
                            headers.put("Authorization", "Token token=" + app.getComplexPreference().getObject(logged_in, User.class).getToken());
                            return headers;
                        }
                    };

            Log.e("REQUEST", jsObjRequest.toString());
            RequestQueue queue = FantaBook.getRequestQueue(getContext());
            queue.add(jsObjRequest);
        }

        private void challengeAccepted(String challengeId) {

            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.POST, Config.getActiveServer() + "mobile_api/v1/challenges/accept?id=" + challengeId, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                View v = getView();
                                boolean success = response.getBoolean("success");
                                if (!success) {
                                    if (v != null) {
                                        Snackbar mySnackbar = Snackbar.make(v, response.getString("error"), Snackbar.LENGTH_LONG);
                                        View snackbarView = mySnackbar.getView();
                                        snackbarView.setBackgroundColor(Color.RED);
                                        mySnackbar.show();
                                    }
                                } else {
                                    if (v != null) {
                                        Snackbar mySnackbar = Snackbar.make(v, "Sfida accettata!", Snackbar.LENGTH_LONG);
                                        View snackbarView = mySnackbar.getView();
                                        snackbarView.setBackgroundColor(Color.parseColor("#689f38"));
                                        mySnackbar.show();
                                    }
                                    // After a successful accept, the same day is fetched again so
                                    // the row shows its new status.
                                    challenges = new ArrayList<Challenge>();
                                    getChallenges(challengeDay);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError serverError) {
                            NetworkResponse response = serverError.networkResponse;
                            if (response != null && response.data != null) {
                                String jsonString = new String(response.data);
                                JSONObject obj;
                                try {
                                    obj = new JSONObject(jsonString);
                                    if (getView() != null) {
                                        Snackbar mySnackbar = Snackbar.make(getView(), (CharSequence) obj.get("error"), Snackbar.LENGTH_LONG);
                                        View snackbarView = mySnackbar.getView();
                                        snackbarView.setBackgroundColor(Color.RED);
                                        mySnackbar.show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    ) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            String logged_in = app.getComplexPreference().getObject("logged_in", String.class);
                            headers.put("Authorization", "Token token=" + app.getComplexPreference().getObject(logged_in, User.class).getToken());
                            return headers;
                        }
                    };

            Log.e("REQUEST", jsObjRequest.toString());
            RequestQueue queue = FantaBook.getRequestQueue(getContext());
            queue.add(jsObjRequest);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}
