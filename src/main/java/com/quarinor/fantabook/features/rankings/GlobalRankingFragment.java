/*
 * Shows the global ranking with the same flow as the other ranking fragments: a spinner, then an
 * authenticated GET whose response fills _score and is parsed in the background into playersList
 * for the RankingAdapter. Unlike those fragments, this one dismisses the spinner when Volley
 * builds the request headers, so it is gone before any response arrives. Parsing completion and
 * onPause also dismiss it. The error listener only logs the error or shows a Snackbar.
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

public class GlobalRankingFragment extends Fragment {

    ListView listview;
    ProgressDialog progressDialog;
    RankingAdapter adapter;
    FantaBook app;
    TextView _teamName;
    TextView _score;
    /**
     * One list per fragment instance; every adapter made in onViewCreated reads it, and
     * ParseRankedPlayers replaces its contents.
     */
    ArrayList<Contestant> playersList = new ArrayList<Contestant>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The FantaBook Application provides the preference store used for the adapter and the
        // auth header.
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
        progressDialog.show();

        _teamName = (TextView) view.findViewById(R.id.player_name);
        _score = (TextView) view.findViewById(R.id.score);

        // Issued after the views and adapter are set up, because the callbacks write to _score and
        // the adapter.
        getGlobalRankings();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the spinner is dismissed here; the pending request keeps running and may still call
        // back.
        progressDialog.dismiss();
    }

    private void getGlobalRankings() {

        // Sent as a GET, since the body is null, to the active server plus the global ranking
        // path.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Config.getActiveServer() + "mobile_api/v1/rankings/global" ,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A JSON null comes back from getString as "null" and is shown as
                            // "N.C."; a score like 120 is shown as "120". If the key is missing,
                            // the label is left unchanged and parsing still goes ahead.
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
                        // No dismissal is needed here, because getHeaders has already closed the
                        // spinner by the time a failure is reported.
                        if (error instanceof AuthFailureError) {
                            Log.e("ERRORE LOGIN", error.getClass().toString());

                            // getView() is null if the fragment's view is gone by the time the
                            // error comes in; then nothing is shown.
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
                // In this fragment the spinner is closed here, as Volley asks for the headers
                // while sending the request.
                progressDialog.dismiss();
                // The stored "logged_in" id selects the User whose token is sent as "Token
                // token=<token>".
                String m_id = app.getComplexPreference().getObject("logged_in", String.class);
                headers.put("Authorization", "Token token=" + app.getComplexPreference().getObject(m_id, User.class).getToken());
                return headers;
            }
        };

        Log.e("REQUEST", jsObjRequest.toString());

        // The shared queue sends the request and delivers the result to these listeners on the
        // main thread.
        RequestQueue queue = FantaBook.getRequestQueue(getContext());
        queue.add(jsObjRequest);
    }

    /**
     * Reads the rows apart and replaces playersList's contents with them on the main thread, so
     * recreating the view lists them once.
     */
    public class ParseRankedPlayers extends AsyncTask<JSONObject, Void, Boolean> {
        ArrayList<Contestant> rows = new ArrayList<>();

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            for (JSONObject obj : params) {
                try {
                    // A JSONException ends the loop but keeps earlier rows: with four entries
                    // where the second has no "name", one row is shown.
                    JSONArray ranking = obj.getJSONArray("ranking");

                    for (int i = 0; i < ranking.length(); i++) {
                        JSONObject current_ranking = ranking.getJSONObject(i);

                        String playerName = current_ranking.getString("name");
                        String playerScore = current_ranking.getString("score");
                        String playerFbId = current_ranking.getString("fb");

                        Contestant playerCurrentData = new Contestant(playerName, playerFbId, playerScore);
                        // Collected off the main thread; playersList takes them in onPostExecute.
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
            // Makes the ListView redraw with the new size and contents of playersList.
            adapter.notifyDataSetChanged();
        }
    }
}
