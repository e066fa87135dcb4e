/*
 * Shows market players from the market/3 endpoint and lets the user narrow them with a search box
 * that filters the rows already loaded. The adapter, dialog and views are built in onViewCreated.
 * Every onResume sends a new GET; ParseCentrocampistiTask reads the JSON reply off the main
 * thread, and its onPostExecute copies the rows into playersList, which the MarketAdapter reads.
 * When the reply flags the market as closed, the flag is kept in marketClose and a notice replaces
 * the list and search box.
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

public class CentrocampistiFragment extends Fragment {

    ListView listview;
    FantaBook app;
    ProgressDialog progressDialog;
    MarketAdapter adapter;
    TextView market;


    /**
     * The adapter is given this same instance, so the list is emptied and refilled in place rather
     * than reassigned.
     */
    ArrayList<Player> playersList = new ArrayList<>();

    EditText searchBox;

    /**
     * The parse task sets this to true when the server reports the market closed; nothing here
     * resets it.
     */
    private boolean marketClose = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Taken from the host activity before the view exists, so that getHeaders can reach the
        // stored login.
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
        // Shown when the view is created, not on each resume, so only the first load shows it. The
        // reply, an error or onPause closes it.
        progressDialog.show();
        market = view.findViewById(R.id.market_closed);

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
                // Hands the text to the adapter's filter, which works on the loaded rows without a
                // network call.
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
        // Runs on every resume; the response replaces playersList.
        getCentrocampo();
    }

    private void getCentrocampo() {

        // There is no request body, so Volley sends a GET.
        JsonObjectRequest request = new JsonObjectRequest(Config.getActiveServer() +"mobile_api/v1/market/3",
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        ParseCentrocampistiTask task = new ParseCentrocampistiTask();
                        task.execute(response);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Errors always dismiss the dialog; only AuthFailureError is shown to the user, on
                // the fragment's root view, if the user has not left the tab meanwhile.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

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


                        // Two lookups build the header: "logged_in" gives the username, and the
                        // User stored under that name gives the token, sent as, for example,
                        // "Token token=abc".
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
        // Closes the dialog when the fragment is paused, even if the load has not answered yet.
        progressDialog.dismiss();
    }

    /**
     * Reads "players" unless "market_closed" is true; onPostExecute puts them in playersList. The
     * Boolean result is always null and is not read.
     */
    public class ParseCentrocampistiTask extends AsyncTask<JSONObject,Void,Boolean> {

        /**
         * Only this task instance fills the list; a new task for each reply keeps replies from
         * mixing.
         */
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

                    // The key must be present. Without it, getBoolean throws, parsing stops, and
                    // the empty result clears the list.
                    boolean closed = jo.getBoolean("market_closed");
                    if (closed){
                        marketClose = true;
                        // Returns before reading "players", leaving parsed empty.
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
                        Player p = new Player(name,club,price,role,id);
                        // Rows are appended in server order. A bad field in row i keeps rows 0 to
                        // i-1 and drops the rest.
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
            // Clearing before addAll makes the new reply replace the earlier one rather than
            // extend it; for example, 20 old rows and 15 new ones leave 15.
            playersList.clear();
            playersList.addAll(parsed);

            // The closed state swaps the list and search box for the notice; otherwise the adapter
            // is told about the new rows.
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
