/*
 * Shows the defenders tab of the market: a player list the user can filter by name, or a notice
 * when the market is closed. onViewCreated builds the spinner, list, adapter and search box, and
 * each onResume sends an authenticated GET. An AsyncTask parses the response off the main thread,
 * and its onPostExecute swaps the players into playersList, the same list the adapter was given.
 * The spinner shown in onViewCreated is dismissed by the parse task, by the error listener or by
 * onPause, whichever runs first. MarketAdapter handles rows, filtering and buying.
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

public class DifensoriFragment extends Fragment {


    /**
     * Created in onViewCreated around playersList; both the search box and the parse task act on
     * the list through it.
     */
    MarketAdapter adapter;
    FantaBook app;
    ListView listview;
    ProgressDialog progressDialog;
    TextView market;
    EditText searchBox; //SEARCH
    ArrayList<Player> playersList = new ArrayList<>(); //CONTIENE I DIFENSORI DALLA CHIAMATA HTTP
    private boolean marketClose = false; // indica se il mercato è aperto o no

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept for its ComplexPreference, which supplies the logged-in user's token to the request
        // headers and to the adapter.
        app = ((FantaBook) getActivity().getApplication());
        return inflater.inflate(R.layout.fragment_players, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The spinner is shown as soon as the view exists and cannot be cancelled, so it stays up
        // until a response, an error or onPause removes it.
        progressDialog = new ProgressDialog(getContext());
        listview = (ListView) view.findViewById(R.id.listview);
        //PROGRESS DIALOG
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.login_in_progress));
        progressDialog.setCancelable(false);
        progressDialog.show();

        market = (TextView) view.findViewById(R.id.market_closed);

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
                // Every keystroke reruns the adapter's filter over the full list, and an empty box
                // restores all players; typing "ro", for example, keeps the names whose upper case
                // contains "RO".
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
        // The request runs on every resume, and each response replaces playersList.
        getDifensori();
    }

    private void getDifensori() {
        // The URL differs from the goalkeeper tab only in its last segment, 2 instead of 1. With a
        // null body, JsonObjectRequest sends a GET.
        JsonObjectRequest request = new JsonObjectRequest(Config.getActiveServer() + "mobile_api/v1/market/2", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Parsing is moved off the main thread; the list and the UI are updated
                        // only in onPostExecute.
                        new ParseDifensoriTask().execute(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //RIMUOVI PROGRESSDIALOG
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // Only an authentication failure is shown to the user, while the tab is still
                // there; every other error is just logged.
                if (error instanceof AuthFailureError && getView() != null) {
                    Log.e("ERRORE LOGIN", error.getClass().toString());
                    Snackbar snackbar = Snackbar.make(getView(), R.string.auth_err, Snackbar.LENGTH_LONG);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(Color.RED);
                    snackbar.show();
                } else
                    Log.e("errore volley", "ERROREGENERICO");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built each time the request is sent. The username stored under logged_in is the
                // key of the saved User, and that user's token fills the header; a token abc gives
                // "Token token=abc".
                Map<String, String> headers = new HashMap<>();
                String username = app.getComplexPreference().getObject("logged_in", String.class);
                headers.put("Authorization", "Token token=" + app.getComplexPreference().getObject(username, User.class).getToken());
                return headers;
            }
        };
        Log.e("REQUEST", request.toString());
        // The queue comes from the application class, and Volley delivers both listeners on the
        // main thread, so they may touch views.
        RequestQueue queue = FantaBook.getRequestQueue(getContext());
        queue.add(request);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the spinner if the user leaves before the response arrives; the later isShowing
        // checks then skip the dismiss.
        progressDialog.dismiss();
    }

    public class ParseDifensoriTask extends AsyncTask<JSONObject, Void, Boolean> {

        /**
         * Filled only on the background thread and read in onPostExecute; each response gets a new
         * task and so a new list.
         */
        ArrayList<Player> parsed = new ArrayList<>();

        @Override
        protected Boolean doInBackground(JSONObject... response) {
            for (JSONObject object: response) {
                try {
                    // A closed market returns before any player is read, so parsed stays empty. A
                    // JSONException on any key ends the loop for that response but keeps the rows
                    // already added.
                    boolean market_closed = object.getBoolean("market_closed");
                    if(market_closed == true) {
                        marketClose = true;
                        return null;
                    }
                    JSONArray difensori = object.getJSONArray("players");
                    for (int i = 0; i < difensori.length(); i++) {
                        JSONObject d = difensori.getJSONObject(i);
                        String name = d.getString("name");
                        String team = d.getString("club");
                        int price = d.getInt("price");
                        int role = d.getInt("role");
                        int id = d.getInt("id");

                        Player difensore = new Player(name, team, price, role, id);
                        parsed.add(difensore);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Boolean success) {
            //RIMUOVE PROGRESSDIALOG
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // The list is cleared and refilled in place, not replaced, because the adapter holds
            // this same ArrayList as its full dataset.
            playersList.clear();
            playersList.addAll(parsed);
            // A closed market hides the list and the search box and shows the market_closed text
            // instead; parsed is empty in that case, so the cleared list stays empty.
            if(marketClose) {
                listview.setVisibility(View.GONE);
                searchBox.setVisibility(View.GONE);
                market.setVisibility(View.VISIBLE);
            } else
                adapter.notifyDataSetChanged();
        }
    }
}
