/*
 * Loads the league list with one authenticated GET on creation and fills two parallel lists from
 * it: names feeds the ArrayAdapter, and ids supplies the extra for the tapped row. The request
 * header carries the token of the User stored under the logged-in email. Until the response
 * arrives, and whenever the request fails, the list is empty.
 */
package com.quarinor.fantabook.features.competitions.leagues;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.config.Config;
import com.quarinor.fantabook.config.Prefix;
import com.quarinor.fantabook.data.User;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the leagues from the server; a tap opens SingleLeagueActivity with the league id.
 */
public class LeaguesActivity extends AppCompatActivity {

    FantaBook app;
    /**
     * names and ids must stay the same length and order, since a tap at position i sends
     * ids.get(i) for the row showing names.get(i).
     */
    ArrayList<String> names = new ArrayList<>(), ids = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leagues);
        app = (FantaBook) getApplication();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Leghe");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        ListView listview = (ListView) findViewById(R.id.listview);
        // The adapter is built on the names list itself, so appending to names and calling
        // notifyDataSetChanged is enough to show new rows.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), SingleLeagueActivity.class);
                intent.putExtra(Prefix.COMPETITION, ids.get(position));
                startActivity(intent);
            }
        });

        // A null body makes Volley use GET; the response is read as {"leagues": [{"id": ...,
        // "name": ...}, ...]}.
        JsonObjectRequest request = new JsonObjectRequest(Config.getActiveServer() + Config.GET_LEAGUES, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray leagues = response.getJSONArray("leagues");
                    // Each entry adds its id and its name at the same index, keeping the two lists
                    // paired.
                    for (int i = 0; i < leagues.length(); i++) {
                        ids.add(leagues.getJSONObject(i).getString("id"));
                        names.add(leagues.getJSONObject(i).getString("name"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parsing error, so entries read before it are still shown.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the list stays as it was and the user gets no message.
                Log.e("errore volley", "ERROREGENERICO");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String key = app.getComplexPreference().getObject(Prefix.IS_LOGGED, String.class);
                // The logged-in email is the key of the User whose token authorizes the call.
                headers.put(Prefix.AUTHORIZATION, Prefix.TOKEN_PREFIX + app.getComplexPreference().getObject(key, User.class).getToken());
                return headers;
            }
        };
        FantaBook.getRequestQueue(this).add(request);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
