/*
 * Shows the champions ranking. Once the view exists, a spinner goes up and an authenticated Volley
 * GET is queued. The success callback writes the user's own score into _score and passes the whole
 * response to a background task, which turns the "ranking" array into Contestant rows. Back on the
 * main thread, those rows replace playersList's contents; the RankingAdapter reads that list
 * directly, so the ListView then shows them. The spinner is dismissed by whichever of parse
 * completion, request failure or onPause comes first.
 */
package com.quarinor.fantabook.features.rankings;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.config.Config;
import com.quarinor.fantabook.data.Contestant;
import com.quarinor.fantabook.data.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChampionsRankingFragment extends Fragment {
    ListView listview;
    RankingAdapter adapter;
    FantaBook app;
    /**
     * Every adapter built here gets this same list object and reads it directly, so refilling it
     * and calling notifyDataSetChanged updates the rows.
     */
    ArrayList<Contestant> playersList = new ArrayList<>();
    ProgressDialog progressDialog;
    TextView _score;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept for its preference store, which feeds both the adapter and the auth token sent in
        // getHeaders.
        app = (FantaBook) getActivity().getApplication();

        return inflater.inflate(R.layout.fragment_rankings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listview = (ListView) view.findViewById(R.id.listview);
        adapter = new RankingAdapter(getActivity(), playersList, getResources(), app.getComplexPreference());
        listview.setAdapter(adapter);

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.login_in_progress));
        progressDialog.setCancelable(false);
        // Not cancelable, so it only goes away in onPause, after parsing or when the request
        // fails.
        progressDialog.show();

        _score = (TextView) view.findViewById(R.id.score);


        // Started last because the callbacks use the adapter, the dialog and _score, which all
        // exist by now.
        getChampionsRankings();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the spinner is dismissed; the queued request is not cancelled, so its callbacks may
        // still run after the pause.
        progressDialog.dismiss();
    }

    private void getChampionsRankings() {

        // A null body makes JsonObjectRequest send a GET, here to the active server plus the
        // champions path.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Config.getActiveServer() + "mobile_api/v1/rankings/champions" ,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // org.json's getString turns a JSON null into the text "null", so a
                            // user with no score shows "N.C." and a value such as 42 shows "42". A
                            // missing key throws; the exception is only logged, the label stays as
                            // it was, and parsing still starts below.
                            if (response.getString("my_score").contentEquals("null")) {
                                _score.setText("N.C.");
                            } else {
                                _score.setText(response.getString("my_score"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        new ParseRankedPlayers().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismissed before the type check so the spinner ends on every error,
                        // whether or not a message is shown.
                        progressDialog.dismiss();
                        if (error instanceof AuthFailureError) {
                            Log.e("ERRORE LOGIN", error.getClass().toString());

                            // getView() is null once the view is destroyed; this callback can come
                            // in after that, and then shows nothing.
                            if (getView() != null) {
                                Snackbar snackbar = Snackbar.make(getView(), R.string.auth_err, Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(Color.RED);
                                snackbar.show();
                            }
                        } else {
                            Log.e("errore volley", "ERROREGENERICO");
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The id stored under "logged_in" in turn keys the stored User, and that User's
                // token is sent, for example as "Token token=abc".
                String m_id = app.getComplexPreference().getObject("logged_in", String.class);
                headers.put("Authorization", "Token token=" + app.getComplexPreference().getObject(m_id, User.class).getToken());
                return headers;
            }
        };

        Log.e("REQUEST", jsObjRequest.toString());

        // Volley's shared queue runs the request and calls whichever listener applies on the main
        // thread.
        RequestQueue queue = FantaBook.getRequestQueue(getContext());
        queue.add(jsObjRequest);
    }

    /**
     * Reads rows from the "ranking" array; on the main thread they then replace playersList's
     * contents, so a new view lists them once.
     */
    public class ParseRankedPlayers extends AsyncTask<JSONObject, Void, Boolean> {
        ArrayList<Contestant> rows = new ArrayList<>();

        @Override
        protected Boolean doInBackground(JSONObject... params) {

            for (JSONObject obj : params) {
                try {
                    // A JSONException stops the rest of the array but keeps the rows already
                    // added: with five entries where the third lacks "fb", rows holds two.
                    JSONArray ranking = obj.getJSONArray("ranking");
                    for (int i = 0; i < ranking.length(); i++) {
                        JSONObject current_ranking = ranking.getJSONObject(i);

                        String playerName = current_ranking.getString("name");
                        String playerScore = current_ranking.getString("score");
                        String playerFbId = current_ranking.getString("fb");

                        Contestant playerCurrentData = new Contestant(playerName, playerFbId, playerScore);
                        // Kept apart from the adapter's list, which only the main thread changes.
                        rows.add(playerCurrentData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;

        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressDialog.dismiss();
            playersList.clear();
            playersList.addAll(rows);
            // Without this the ListView keeps its old count and rows.
            adapter.notifyDataSetChanged();
        }
    }
}
