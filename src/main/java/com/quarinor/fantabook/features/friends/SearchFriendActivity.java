/*
 * Lets the user search other users by name. Each change in the search box sends a GET to the
 * users/search endpoint with the typed text as key, and ParseFriendTask parses the JSON reply off
 * the main thread. The parsed rows replace the contents of friendList, which the FriendsAdapter
 * behind the ListView reads; onPreExecute and onPostExecute both change that list on the main
 * thread. A blocking progress dialog is shown once in onCreate and is dismissed by the first
 * parsed reply or the first error. Every request carries a token header built from the logged-in
 * user stored in the app's complex preference.
 */
package com.quarinor.fantabook.features.friends;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.config.Config;
import com.quarinor.fantabook.data.Friend;
import com.quarinor.fantabook.data.User;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendActivity extends AppCompatActivity  {
    EditText searchBox;
    FantaBook app;
    FriendsAdapter adapter;
    ListView listview;

    ProgressDialog progressDialog;
    View container;

    /**
     * The adapter reads this same instance. The list is only changed with clear and addAll, never
     * reassigned, so the adapter keeps seeing the current rows.
     */
    ArrayList<Friend> friendList = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);

        app = (FantaBook) getApplication();

        Toolbar my_Toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(my_Toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Cerca Amici");

        my_Toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sets RESULT_OK with an empty intent before finishing, so the caller's
                // onActivityResult sees success with no extras.
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
                SearchFriendActivity.super.onBackPressed();

            }
        });
        my_Toolbar.canShowOverflowMenu();


        progressDialog = new ProgressDialog(this);
        listview = (ListView) findViewById(R.id.listview);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.login_in_progress));
        progressDialog.setCancelable(false);
        // The dialog is not cancelable, so the screen stays blocked until the first reply is
        // parsed or an error arrives. Later searches do not show it again.
        progressDialog.show();

        container = (View) findViewById(R.id.friends_content_frame);

        adapter = new FriendsAdapter(SearchFriendActivity.this, getResources(),friendList,app.getComplexPreference());
        listview.setAdapter(adapter);


        searchBox = findViewById(R.id.searchview);
        searchBox.clearFocus();
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires a new network request on every keystroke; responses may arrive out of
                // order, and each one's parsed rows replace the shared list, so the last response
                // to land wins.
                getUsers(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The first search uses an empty key and fills the list as soon as the screen opens; the
        // dialog shown above waits for its answer.
        getUsers("");

    }



    private void getUsers(String key) {


        try {
            // Form-encodes the text for the query string: for example "de luca" becomes "de+luca"
            // and "&" becomes "%26". If encoding throws, the raw text is sent.
            key = URLEncoder.encode(key,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A null body makes this a GET request. The JSON reply reaches onResponse on the main
        // thread.
        JsonObjectRequest request = new JsonObjectRequest(Config.getActiveServer() +"mobile_api/v1/users/search?key="+key,
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        ParseFriendTask task = new ParseFriendTask();
                        task.execute(response);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Any error dismisses the dialog. Only an AuthFailureError is shown to the user,
                // as a red Snackbar on the content frame; other errors are only logged.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                if (error instanceof AuthFailureError)
                {
                    Snackbar snackbar =Snackbar.make(container, "Errore.", Snackbar.LENGTH_LONG);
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


                // Volley calls this when it sends the request. The stored "logged_in" value is the
                // username, and that name is in turn the key of the stored User whose token forms
                // the header, for example "Token token=abc". A User must be stored under that
                // name.
                String loggedInUsername = app.getComplexPreference().getObject("logged_in", String.class);
                params.put("Authorization", "Token token=" +
                        app.getComplexPreference().getObject(loggedInUsername,
                        User.class).getToken());

                return params;
            }
        };

        Log.e("REQUEST",request.toString());

        // Queued on the app-wide request queue from FantaBook. Earlier searches still in flight
        // are left to finish.
        FantaBook.getRequestQueue(this).add(request);
    }



    /**
     * Parses the "users" array into rows of its own off the main thread; onPostExecute, on the
     * main thread, puts them in friendList in place of the earlier ones.
     */
    public class ParseFriendTask extends AsyncTask<JSONObject,Void,Boolean> {

        /**
         * Each reply gets its own task instance, so rows from different replies never mix in this
         * list.
         */
        ArrayList<Friend> rows = new ArrayList<>();

        @Override
        protected Boolean doInBackground(JSONObject... params) {


            for (JSONObject jo : params) {
                try {
                    // A missing "users" array, or any row missing one of the four fields, ends
                    // parsing for that response; rows already parsed are still shown.
                    JSONArray allFriends = jo.getJSONArray("users");
                    for (int i=0; i < allFriends.length(); ++i) {
                        JSONObject row = allFriends.getJSONObject(i);
                        Friend f = new Friend();
                        f.setId(row.getString("id"));
                        f.setName(row.getString("name"));
                        f.setTeamName(row.getString("team_name"));
                        f.setFbID(row.getString("fb"));
                        rows.add(f);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();


                }
            }

            // The result is always null, and onPostExecute does not read it.
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Clears the list and notifies the adapter while the search runs, so the ListView
            // holds no stale rows until the new ones are in.
            friendList.clear();
            adapter.notifyDataSetChanged();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // Clearing and then calling addAll swaps the contents in place, so the adapter's
            // reference stays valid. A reply with no users leaves the list empty.
            friendList.clear();
            friendList.addAll(rows);
            adapter.notifyDataSetChanged();

        }
    }

}
