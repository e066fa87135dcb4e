/*
 * Lists market players from the market/4 endpoint, with a search box that filters the loaded rows
 * locally through the adapter's filter. The views, dialog and adapter are set up in onViewCreated.
 * Each onResume sends a fresh request; ParseAttaccantiTask parses the reply off the main thread
 * into its own list, and onPostExecute copies that list into playersList, which the MarketAdapter
 * reads. The task and onPostExecute also share the marketClose flag: when the server reports the
 * market closed, the list and search box are hidden and a notice is shown.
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

public class AttaccantiFragment extends Fragment   {

    ListView listview;
    FantaBook app;
    ProgressDialog progressDialog;
    TextView market;
    MarketAdapter adapter;

    ArrayList<Player> playersList = new ArrayList<>();

    EditText searchBox;

    private boolean marketClose = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept for getHeaders, which reads the logged-in user's token from the app's complex
        // preference.
        app = (FantaBook) getActivity().getApplication();
        return inflater.inflate(R.layout.fragment_players, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        progressDialog = new ProgressDialog(getContext());
        listview = (ListView) view.findViewById(R.id.listview);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.login_in_progress));
        progressDialog.setCancelable(false);
        // Shown once per view. A reply, an error or onPause dismisses it, and later reloads from
        // onResume run without it.
        progressDialog.show();
        market = view.findViewById(R.id.market_closed);

        // The adapter holds playersList itself, so the list is only ever changed in place.
        adapter = new MarketAdapter(getActivity(),playersList, getResources(),app.getComplexPreference());
        listview.setAdapter(adapter);

        searchBox = view.findViewById(R.id.searchview);
        searchBox.clearFocus();
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs in the adapter on the rows already loaded; no request is sent
                // while typing.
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
        // Reloads on each resume; the response replaces playersList.
        getAttacco();
    }

    private void getAttacco() {

        // A null body makes this a GET; the task below reads the fields of the reply.
        JsonObjectRequest request = new JsonObjectRequest(Config.getActiveServer() +"mobile_api/v1/market/4",
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        ParseAttaccantiTask task = new ParseAttaccantiTask();
                        task.execute(response);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // The view is gone when the user has left the tab before the answer came.
                if (error instanceof AuthFailureError && getView() != null)
                {
                    Log.e("ERRORE LOGIN", error.getClass().toString());
                    Snackbar snackbar =Snackbar.make(getView(), R.string.auth_err, Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.RED);
                    snackbar.show();
                }
                else
                    Log.e("errore volley", "ERROREGENERICO");

            }
        })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();


                // The "logged_in" entry names the user, and that name is the key of the stored
                // User whose token goes into the header. A User must be stored under that name.
                String loggedInUsername = app.getComplexPreference().getObject("logged_in", String.class);
                params.put("Authorization", "Token token=" +
                        app.getComplexPreference().getObject(loggedInUsername,
                        User.class).getToken());

                return params;
            }
        };

        Log.e("REQUEST",request.toString());

        FantaBook.getRequestQueue(getContext()).add(request);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the dialog when the fragment is paused, so it does not stay on screen
        // afterwards.
        progressDialog.dismiss();
    }

    /**
     * Parses the market response in the background. A true "market_closed" stops before reading
     * "players"; otherwise each player row is collected, and onPostExecute puts them in playersList.
     */
    public class ParseAttaccantiTask extends AsyncTask<JSONObject,Void,Boolean> {

        ArrayList<Player> parsed = new ArrayList<>();

        @Override
        protected Boolean doInBackground(JSONObject... params) {


            for (JSONObject jo : params) {
                String name;
                String club;
                int price;
                int role;
                int id;

                try {

                    // getBoolean throws when "market_closed" is absent. The catch below then
                    // leaves parsed empty, so that reply clears the list.
                    boolean closed = jo.getBoolean("market_closed");
                    if (closed){
                        // Written on the background thread and read in onPostExecute. Nothing in
                        // this class sets it back to false, so later reloads keep the closed view.
                        marketClose = true;
                        return null;
                    }

                    JSONArray allPlayers = jo.getJSONArray("players");
                    for (int i=0; i < allPlayers.length(); ++i) {
                        JSONObject row = allPlayers.getJSONObject(i);
                        name = row.getString("name");
                        club = row.getString("club");
                        price = row.getInt("price");
                        role = row.getInt("role");
                        id = row.getInt("id");
                        // The arguments go in the order name, club, price, role, id. A row missing
                        // any of them, or with a non-numeric price, role or id, ends parsing for
                        // this reply; the rows read so far are kept.
                        Player p = new Player(name,club,price,role,id);
                        parsed.add(p);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();


                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // Replaced here, on the main thread, so the list never changes under the adapter.
            playersList.clear();
            playersList.addAll(parsed);

            // When the market is closed, parsed is empty, so the list was just emptied. The
            // adapter is not notified because the ListView is hidden.
            if (marketClose){
                listview.setVisibility(View.GONE);
                searchBox.setVisibility(View.GONE);
                market.setVisibility(View.VISIBLE);
            }
            else
                adapter.notifyDataSetChanged();



        }
    }






}
