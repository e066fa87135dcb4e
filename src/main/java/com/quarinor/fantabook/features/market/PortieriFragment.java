/*
 * Shows the goalkeepers tab of the market, with the same flow as the defenders tab. onViewCreated
 * sets up the spinner, list, adapter and search box, and each onResume sends an authenticated GET
 * to market/1. A ParsePortieriTask turns the JSON into Players off the main thread, and its
 * onPostExecute swaps them into playersList. marketClose, set during parsing, then decides whether
 * the list or the market-closed notice is shown. Request errors that carry a body appear as a red
 * snackbar on the container view.
 */
package com.quarinor.fantabook.features.market;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.config.Config;
import com.quarinor.fantabook.data.Player;
import com.quarinor.fantabook.data.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortieriFragment extends Fragment {

    /**
     * Built in onViewCreated, holding playersList as its full dataset; the search box filters
     * through it.
     */
    MarketAdapter adapter;
    FantaBook app;
    ListView listview;
    /**
     * The snackbar anchor for request errors. The container parameter of onCreateView shadows
     * this field.
     */
    View container;
    ProgressDialog progressDialog;
    TextView market;
    EditText searchBox; //SEARCH
    /**
     * Shared with the adapter by reference; the parse task's rows replace its contents on the main
     * thread.
     */
    ArrayList<Player> playersList = new ArrayList<>(); //CONTIENE I PORTIERI DALLA CHIAMATA HTTP
    private boolean marketClose = false; // indica se il mercato è aperto o no

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The application object supplies ComplexPreference, which is read for the token both in
        // the request header and in the adapter.
        app = ((FantaBook) getActivity().getApplication());
        return inflater.inflate(R.layout.fragment_players, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The spinner is up from view creation until parsing ends, an error arrives or onPause
        // runs, and the user cannot cancel it.
        progressDialog = new ProgressDialog(getContext());
        listview = (ListView) view.findViewById(R.id.listview);
        //PROGRESS DIALOG
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.login_in_progress));
        progressDialog.setCancelable(false);
        progressDialog.show();
        market = (TextView) view.findViewById(R.id.market_closed);
        //VIEW SU CUI VIENE MOSTRATO LO SNACKBAR DI ERRORE
        container = view.findViewById(R.id.container_market_close);


        //ADAPTER
        adapter = new MarketAdapter(getActivity(), playersList, getResources(), app.getComplexPreference());
        listview.setAdapter(adapter);
        searchBox = (EditText) view.findViewById(R.id.searchview);
        searchBox.clearFocus();
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change in the search text reruns the adapter's name filter; clearing the
                // box shows every goalkeeper again.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on each resume; the response replaces the list.
        getPortieri();
    }

    private void getPortieri() {
        // With a null body, Volley sends a GET. The last path segment is 1 here and 2 in the
        // defenders tab.
        JsonObjectRequest request = new JsonObjectRequest(Config.getActiveServer() + "mobile_api/v1/market/1", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Parsing is handed to a new AsyncTask for each response, and the UI
                        // changes only in that task's onPostExecute.
                        new ParsePortieriTask().execute(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //RIMUOVI PROGRESSDIALOG
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // Only a response with a body is shown, while the tab is still there; a timeout or
                // no connection leaves just the dismissed spinner.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null && getView() != null) {
                    // The body must be a JSON object with an error field; {"error":"..."} shows
                    // that text. Any other body ends in the catch with no message.
                    String jsonError = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(jsonError);
                        Snackbar snackbar = Snackbar.make(container, (CharSequence) response.get("error"), Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.RED);
                        snackbar.show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            //AUTHORIZATION HEADER
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The username stored under logged_in is the key of the saved User, whose token
                // becomes "Token token=<token>".
                Map<String, String> headers = new HashMap<>();
                String username = app.getComplexPreference().getObject("logged_in", String.class);
                headers.put("Authorization", "Token token=" + app.getComplexPreference().getObject(username, User.class).getToken());
                return headers;
            }
        };

        Log.e("REQUEST", request.toString());
        // Volley delivers the listeners on the main thread, so they may touch views and start the
        // AsyncTask.
        RequestQueue queue = FantaBook.getRequestQueue(getContext());

        queue.add(request);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the spinner if the user leaves while waiting; the later callbacks check
        // isShowing first.
        progressDialog.dismiss();
    }


    public class ParsePortieriTask extends AsyncTask<JSONObject, Void, Boolean> {

        /**
         * A buffer for each task, filled on the background thread; playersList itself is not
         * touched there.
         */
        ArrayList<Player> parsed = new ArrayList<>();

        @Override
        protected Boolean doInBackground(JSONObject... response) {
            for (JSONObject object: response) {
                try {
                    // A closed market stops before any player is read, leaving parsed empty. A
                    // JSONException on any key stops the rest of that response but keeps the rows
                    // already added.
                    boolean market_closed = object.getBoolean("market_closed");
                    if(market_closed == true) {
                        marketClose = true;
                        return null;
                    }
                    JSONArray portieri = object.getJSONArray("players");
                    for (int i = 0; i < portieri.length(); i++) {
                        JSONObject p = portieri.getJSONObject(i);
                        String name = p.getString("name");
                        String team = p.getString("club");
                        int price = p.getInt("price");
                        int role = p.getInt("role");
                        int id = p.getInt("id");

                        Player uomoPortiere = new Player(name, team, price, role, id);
                        parsed.add(uomoPortiere);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The result is always null; the outcome travels through marketClose and parsed.
            return null;
        }
        @Override
        protected void onPostExecute(Boolean success) {
            //RIMUOVE PROGRESSDIALOG
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // Refilled in place because the adapter keeps this same list as copyDataset; assigning
            // a new list would leave the adapter on the old one.
            playersList.clear();
            playersList.addAll(parsed);

            //SE IL MERCATO E' CHIUSO AL SUO POSTO VIENE MOSTRATA UNA SCRITTA CON IL MERCATO CHIUSO
            if(marketClose) {
                listview.setVisibility(View.GONE);
                searchBox.setVisibility(View.GONE);
                market.setVisibility(View.VISIBLE);
            } else
                adapter.notifyDataSetChanged();
        }
    }
}
