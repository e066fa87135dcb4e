/*
 * Shows the Europa League ranking. onViewCreated wires an adapter to playersList, raises a
 * non-cancelable spinner and queues an authenticated GET. On success the user's own score goes
 * into _score, and ParseRankedPlayers reads the "ranking" array in the background. Its
 * onPostExecute then swaps the parsed rows into playersList and refreshes the adapter. A request
 * failure, the end of parsing or onPause dismisses the spinner.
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

public class EuroLeagueRankingFragment extends Fragment {
    ListView listview;
    RankingAdapter adapter;
    FantaBook app;
    /**
     * Outlives any single view: each new RankingAdapter wraps this same list, and only
     * onPostExecute changes its contents.
     */
    ArrayList<Contestant> playersList = new ArrayList<>();
    ProgressDialog progressDialog;
    TextView _score;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The preference store on this Application supplies the adapter and the logged-in user's
        // token.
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
        // Stays up until onPause, the end of parsing or a failed request.
        progressDialog.show();

        _score = (TextView) view.findViewById(R.id.score);


        // Called only after the adapter, the spinner and _score are set, since the response
        // callbacks touch all three.
        getEuroLeagueRankings();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The request stays queued after a pause, so onResponse or onErrorResponse can still
        // arrive later.
        progressDialog.dismiss();
    }

    private void getEuroLeagueRankings() {

        // With no body, this request is a GET to the active server followed by the europa_league
        // ranking path.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Config.getActiveServer() + "mobile_api/v1/rankings/europa_league" ,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString reads a JSON null as the string "null", which is shown as
                            // "N.C."; any other value, for example "17", is shown unchanged. If
                            // "my_score" is absent, the exception is printed, _score keeps its old
                            // text and the rows are still parsed.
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
                        // Runs before the error is classified so the spinner goes away for every
                        // failure type.
                        progressDialog.dismiss();
                        if (error instanceof AuthFailureError) {
                            // Authentication failures are logged and shown in a red Snackbar; all
                            // other errors are only logged.
                            Log.e("ERRORE LOGIN", error.getClass().toString());

                            // The error can come in after the view is destroyed, when getView()
                            // returns null and nothing is shown.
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
                // Two lookups: "logged_in" yields the user id, and that id keys the User whose
                // token forms the "Token token=" header.
                String m_id = app.getComplexPreference().getObject("logged_in", String.class);
                headers.put("Authorization", "Token token=" + app.getComplexPreference().getObject(m_id, User.class).getToken());
                return headers;
            }
        };

        Log.e("REQUEST", jsObjRequest.toString());

        // The app-wide queue sends the request and delivers the result to the listeners above on
        // the main thread.
        RequestQueue queue = FantaBook.getRequestQueue(getContext());
        queue.add(jsObjRequest);
    }

    /**
     * Parses "ranking" entries into Contestant rows that replace the shared list's contents on the
     * main thread, so a second run adds no duplicates.
     */
    public class ParseRankedPlayers extends AsyncTask<JSONObject, Void, Boolean> {
        ArrayList<Contestant> rows = new ArrayList<>();

        @Override
        protected Boolean doInBackground(JSONObject... params) {

            // execute is called with one response, so this loop runs once.
            for (JSONObject obj : params) {
                try {
                    // Rows parsed before a JSONException are kept and later ones dropped: if entry
                    // 4 of 6 has no "score", three rows are shown.
                    JSONArray ranking = obj.getJSONArray("ranking");
                    for (int i = 0; i < ranking.length(); i++) {
                        JSONObject current_ranking = ranking.getJSONObject(i);

                        String playerName = current_ranking.getString("name");
                        String playerScore = current_ranking.getString("score");
                        String playerFbId = current_ranking.getString("fb");

                        Contestant playerCurrentData = new Contestant(playerName, playerFbId, playerScore);
                        // Collected on a background thread; the shared list takes them in
                        // onPostExecute on the main thread.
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
            // Tells the ListView that the list's size and rows changed so it redraws from
            // playersList.
            adapter.notifyDataSetChanged();
        }
    }
}
