/*
 * Shows one row per matchday with its score, and opens a day's detail screen on request. onCreate
 * binds an adapter to the results list, then getResults sends an authenticated Volley GET for all
 * results. The response goes to ParseResults, which parses the "days" array on a background thread
 * and swaps the rows into the shared list on the main thread. Rows whose formation flag is true
 * show a details button, and its tap calls goToDayDetails. That method fetches the single day and
 * starts SingleDayActivity with the raw JSON text. Both requests build the same Authorization
 * header from the token of the logged-in user.
 */
package com.quarinor.fantabook.features.results;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.config.Config;
import com.quarinor.fantabook.data.User;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultsActivity extends AppCompatActivity {
    /**
     * Bound to listView; ParseResults calls notifyDataSetChanged on it after refilling results.
     */
    ResultAdapter adapter;
    FantaBook app;
    ArrayList<Result> results;
    ListView listView;


    /**
     * Anchor for the error Snackbars. It is assigned in onCreate before getResults runs, so any
     * response callback finds it set.
     */
    View container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        app = (FantaBook) getApplication();
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar is not null
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Risultati");
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResultsActivity.this.onBackPressed();
                finish();
            }
        });
        // The adapter keeps this same list, so ParseResults must fill it in place rather than
        // replace it for notifyDataSetChanged to show the rows.
        results = new ArrayList<>();
        listView = findViewById(R.id.listview);
        adapter = new ResultAdapter(this,results);
        listView.setAdapter(adapter);
        container = findViewById(R.id.container);

        // request the results; the response is parsed by ParseResults
        getResults();
    }


    /**
     * Fetches the list of results. The success path hands the JSON to ParseResults, and the error
     * path only reports auth failures to the user.
     */
    private void getResults() {
        JsonObjectRequest getResults = new JsonObjectRequest(Config.getActiveServer()+"mobile_api/v1/results",null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Parsing runs off the main thread; the results list itself is touched only in
                // onPostExecute, back on the main thread.
                new ParseResults().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only an auth failure shows a message; any other error, such as a timeout or
                // server error, is only logged.
                if(error instanceof AuthFailureError){
                    Snackbar snackbar = Snackbar.make(container, R.string.auth_err, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(Color.RED);
                    snackbar.show();
                }else{
                    Log.e("errore volley","ERROREGENERICO");

                }
            }
        }
        ){

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when it sends the request. The username stored under
                // "logged_in" selects the stored User, whose token gives the header: token abc
                // becomes "Token token=abc".
                HashMap<String, String> headers = new HashMap<String, String>();
                String current_username = app.getComplexPreference().getObject("logged_in",String.class);
                // retrieve user object
                String token = app.getComplexPreference().getObject(current_username, User.class).getToken();
                headers.put("Authorization", "Token token=" + token);
                return headers;
            }

        };

        Log.e("REQUEST",getResults.toString());

        // Volley delivers both listeners on the main thread, so they can touch views directly.
        FantaBook.getRequestQueue(this).add(getResults);
    }

    /**
     * day is the row id taken from the button tag and appended to the path, so day "5" requests
     * ".../results/5".
     */
    private void goToDayDetails(String day){
        JsonObjectRequest getDayDetails = new JsonObjectRequest(Config.getActiveServer()+"mobile_api/v1/results/"+day,null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // create activity with params
                Intent intent = new Intent(getBaseContext(), SingleDayActivity.class);
                // The whole response is passed as text; SingleDayActivity parses it again and
                // expects "score", "day_id" and "formation".
                intent.putExtra("single_day", response.toString());
                startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no HTTP response arrived, for example with no
                // connection, and then nothing is shown.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    JSONObject error_response = null;
                    String serverResponse = new String(response.data);
                    try {
                        error_response = new JSONObject(serverResponse);
                        // Shows the server's "error" field. If the body is not JSON, the
                        // JSONException is printed and no Snackbar appears.
                        Snackbar snackbar = Snackbar.make(container, (CharSequence) error_response.get("error"), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(Color.RED);
                        snackbar.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        ){

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String current_username = app.getComplexPreference().getObject("logged_in",String.class);
                // retrieve user object
                String token = app.getComplexPreference().getObject(current_username, User.class).getToken();
                headers.put("Authorization", "Token token=" + token);
                return headers;
            }

        };

        Log.e("REQUEST",getDayDetails.toString());


        FantaBook.getRequestQueue(this).add(getDayDetails);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so every view inflated by this activity passes
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Caches a row's subviews; it is stored as the row view's tag so a recycled row skips
     * findViewById.
     */
    public static class ViewHolder {

        TextView _day;
        TextView _score;
        Button _buttonDetails;
    }

    private class ResultAdapter extends BaseAdapter {

        Activity activity;
        private LayoutInflater inflater = null;
        Result item = null;
        ArrayList<Result> resultList;


        public ResultAdapter(Activity a, ArrayList<Result> list) {
            activity = a;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            resultList = list;
        }

        public int getCount() {
            // results is the same list object passed in as resultList, so both names see the rows
            // ParseResults adds.
            return results.size();
        }

        public Object getItem(int position) {
            return results.get(position);
        }

        public long getItemId(int position) {
            // The id string is the day value, so "7" gives 7; a value that is not numeric would
            // throw NumberFormatException.
            return Integer.parseInt(results.get(position).getId());
        }


        public View getView(final int position, View convertView, ViewGroup parent) {

            // create a ViewHolder reference
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_results, null);

                // well set up the ViewHolder
                holder = new ViewHolder();
                holder._score = (TextView) convertView.findViewById(R.id.score);
                holder._day = (TextView) convertView.findViewById(R.id.day);
                holder._buttonDetails = (Button) convertView.findViewById(R.id.btn_view_day_detail);

                // store the holder with the view.
                convertView.setTag(holder);

            } else {
                // we've just avoided calling findViewById() on resource every time
                // just use the viewHolder
                holder = (ViewHolder) convertView.getTag();
            }


            // item is overwritten on every call and only holds the row bound last.
            item = results.get(position);
            holder._score.setText(item.getScore());
            holder._day.setText("Giornata " + item.getDay());
            // Visibility is set in both branches because a recycled row may still show the
            // previous row's state. The tag carries the id, so the listener reads it from the view
            // rather than from position.
            if(item.isFormation()) {
                holder._buttonDetails.setVisibility(View.VISIBLE);
                holder._buttonDetails.setTag(item.getId());
                holder._buttonDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String day = (String) v.getTag();
                        goToDayDetails(day);
                    }
                });
            }else{
                // INVISIBLE keeps the button's space, so rows with and without a formation stay
                // aligned.
                holder._buttonDetails.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

    }


    /**
     * One matchday row; id and day both hold the JSON "day" value, and id also serves as the
     * detail request path.
     */
    private class Result {
        private String id;
        private String score;
        private String day;
        private boolean formation;

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }


        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public boolean isFormation() {
            return formation;
        }

        public void setFormation(boolean formation) {
            this.formation = formation;
        }
    }

    /**
     * Parses the "days" array into Result rows, which onPostExecute puts in the shared list on the
     * main thread; the returned value is unused.
     */
    public class ParseResults extends AsyncTask<JSONObject,Void,Boolean> {
        /**
         * Filled on the background thread and handed to the shared list only in onPostExecute.
         */
        ArrayList<Result> rows = new ArrayList<>();
        @Override
        protected Boolean doInBackground(JSONObject... jsonObject) {
            // retrieve info from the response
            for(JSONObject r: jsonObject){
                try {
                    // Days are collected in a local list first, so if any field is missing, the
                    // JSONException drops that whole response, not just the rows after the bad
                    // entry.
                    JSONArray array = r.getJSONArray("days");
                    ArrayList<Result> parsedDays = new ArrayList<>();
                    for (int i = 0; i<array.length(); i++){
                        JSONObject obj = array.getJSONObject(i);
                        Result result = new Result();
                        result.setId(obj.getString("day"));
                        result.setScore(obj.getString("score"));
                        result.setDay(obj.getString("day"));
                        result.setFormation(obj.getBoolean("formation"));
                        parsedDays.add(result);
                    }

                    // Copies the days in reverse, so server order [1, 2, 3] becomes rows 3, 2, 1.
                    for(int i = parsedDays.size()-1; i >= 0; i--){
                        rows.add(parsedDays.get(i));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // onPostExecute ignores this value.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // The list is refilled in place, so the adapter keeps its reference; after a parse
            // failure rows is empty and the list ends up empty.
            results.clear();
            results.addAll(rows);
            adapter.notifyDataSetChanged();
        }
    }
}
