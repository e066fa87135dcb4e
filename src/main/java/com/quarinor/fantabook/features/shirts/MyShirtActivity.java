/*
 * Shows the user's official shirt and the other shirts they own, and lets them make another one
 * official. onCreate wires the toolbar, the header views and a single-column RecyclerView over the
 * shared shirts list, then getMyShirts fetches the data and fills both the header and that list.
 * Each row's button calls setAsOfficial, which posts the choice and, on success, relaunches this
 * activity so the fetch runs again. Returning from ShirtStoreActivity with RESULT_OK relaunches it
 * the same way. Images load through DownloadImageTask, which applies a bitmap only if the view's
 * tag is still the one it had when the task was created.
 */
package com.quarinor.fantabook.features.shirts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.config.Config;
import com.quarinor.fantabook.data.Shirt;
import com.quarinor.fantabook.data.User;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShirtActivity extends AppCompatActivity
{

    /**
     * Header views filled from the top-level and "shirt" fields of the fetch; _buyMore is the
     * entry point to the store.
     */
    private TextView _shirtName, _incomePeople, _buyMore, _possessions, _totalIncome;
    private ImageView _shirtImg;
    private FantaBook app;
    RecyclerView recyclerView;
    RVAMyShirt adapter;
    /**
     * Backing list shared by reference with the adapter: getMyShirts adds to it and then notifies
     * the adapter, so it must stay the same object that was passed to RVAMyShirt.
     */
    List<Shirt> shirts;
    /**
     * Root view used as the Snackbar anchor for error messages.
     */
    View container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_shirt);

        app = (FantaBook) getApplication();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Relies on setSupportActionBar on the line before having installed the toolbar as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("La tua Maglia");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation icon runs the default back handling and also finishes explicitly.
                onBackPressed();
                finish();
            }
        });
        toolbar.canShowOverflowMenu();

        _shirtImg = findViewById(R.id.shirt_img);
        _shirtName = findViewById(R.id.shirt_name);
        _incomePeople = findViewById(R.id.income1);
        _buyMore = findViewById(R.id.shirt_store);
        _buyMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent storeIntent = new Intent(getApplicationContext(), ShirtStoreActivity.class);
                // Request code 1 is the only one started here, and onActivityResult does not check
                // it, so the relaunch depends on the result code alone.
                startActivityForResult(storeIntent, 1);
            }
        });
        _possessions = findViewById(R.id.possessions);
        _totalIncome = findViewById(R.id.total_income);

        shirts = new ArrayList<>();
        container = findViewById(R.id.activity_shirt_container);
        recyclerView = findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        // A span count of 1 gives a single-column list.
        GridLayoutManager llm = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(llm);
        adapter = new RVAMyShirt(shirts);
        recyclerView.setAdapter(adapter);

        // Called after the adapter is attached, so rows added by the response have a view to
        // appear in.
        getMyShirts();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reload the screen when returning with RESULT_OK
        if(resultCode == RESULT_OK) {
            // finish followed by startActivity(getIntent()) recreates the screen with the same
            // intent, so onCreate starts from an empty list and fetches again rather than merging
            // into the old data.
            finish();
            startActivity(getIntent());
        }
    }

    /**
     * Fetches with GET a response holding shirt_num, shirt_income, a "shirt" object for the
     * official shirt and an "other_shirts" array. Keys are read in order, so a missing key throws
     * JSONException after the earlier views were already set. For example, without "shirt",
     * possessions and total income show but the header shirt and the list stay empty.
     */
    private void getMyShirts() {
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, Config.getActiveServer() + "mobile_api/v1/shirts/me", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    _possessions.setText(response.getString("shirt_num"));
                    _totalIncome.setText(response.getString("shirt_income"));

                    JSONObject official_shirt = response.getJSONObject("shirt");
                    new DownloadImageTask(_shirtImg).execute(official_shirt.getString("image_url"));
                    _shirtName.setText(official_shirt.getString("name"));
                    _incomePeople.setText(official_shirt.getString("income1"));

                    JSONArray shirtsOther = response.getJSONArray("other_shirts");
                    Log.e("SHIRT OTHER", ""+shirtsOther.length());
                    // The "others" section is made visible only when the array has items; with
                    // zero items it keeps the visibility the layout gave it.
                    if(shirtsOther.length() != 0) {
                        findViewById(R.id.others).setVisibility(View.VISIBLE);

                        for (int i = 0; i < shirtsOther.length(); i++) {
                            JSONObject shirt = (JSONObject) shirtsOther.get(i);
                            String name = shirt.getString("name");
                            String income1 = shirt.getString("income1");
                            String income2 = shirt.getString("income2");
                            String imgURL = shirt.getString("image_url");
                            String id = shirt.getString("id");
                            String price = shirt.getString("price");
                            String level = shirt.getString("level");
                            Shirt shirtReal = new Shirt(id, name, price, income1, income2, level, imgURL);
                            // Skips shirts already in the list as judged by Shirt's equals, so a
                            // shirt repeated in one response is added once.
                            if(!shirts.contains(shirtReal)) {
                                shirts.add(shirtReal);
                                // Notifies once per added shirt, so three new shirts cause three
                                // full rebinds.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only an auth failure is shown to the user; any other error is logged with
                // nothing on screen.
                if(error instanceof AuthFailureError) {
                    Snackbar snackbar = Snackbar.make(container, R.string.auth_err, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(Color.RED);
                    snackbar.show();
                } else {
                    Log.e("errore volley", "ERROREGENERICO");
                }
            }
        }){
            // Adds the auth token header
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Two-step lookup: the stored "logged_in" value is the key under which the User
                // object is kept, and that user's token fills the header, e.g. token abc123 gives
                // "Token token=abc123".
                String key = app.getComplexPreference().getObject("logged_in", String.class);
                params.put("Authorization", "Token token=" + app.getComplexPreference().getObject(key, User.class).getToken());
                return params;
            }
        };

        Log.e("REQUEST", jsonObjectRequest.toString());

        // Volley delivers both listeners on the main thread, which is why they can update views
        // directly.
        RequestQueue requestQueue = FantaBook.getRequestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can intercept view inflation; this has to happen
        // here, before setContentView inflates anything.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Adapter over the activity's shirts list; it holds the same list reference, so items added by
     * getMyShirts appear after a notify.
     */
    private class RVAMyShirt extends RecyclerView.Adapter<RVAMyShirt.ShirtViewHolder> {

        List<Shirt> data;

        public RVAMyShirt(List<Shirt> data) {
            this.data = data;
        }

        @Override
        public ShirtViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // getBaseContext() is the ViewPump-wrapped context from attachBaseContext, so rows
            // inflate through the same wrapper.
            View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_my_shirt, viewGroup, false);
            ShirtViewHolder avh = new ShirtViewHolder(v);
            return avh;
        }

        @Override
        public void onBindViewHolder(ShirtViewHolder shirtViewHolder, final int i) {
            final Shirt shirt = data.get(i);
            shirtViewHolder.name.setText(shirt.getName());
            // A row rebound to the same shirt keeps its image; a row recycled for another shirt
            // shows the placeholder until that shirt's own download ends.
            if (!shirt.getImageURL().equals(shirtViewHolder.shirtImg.getTag())) {
                shirtViewHolder.shirtImg.setTag(shirt.getImageURL());
                shirtViewHolder.shirtImg.setImageResource(R.drawable.img_placeholder);
                new DownloadImageTask(shirtViewHolder.shirtImg).execute(shirt.getImageURL());
            }
            shirtViewHolder.income1.setText(shirt.getIncome1());
            shirtViewHolder.level.setText(shirt.getLevel());
            shirtViewHolder.setAsOfficial.setTag(shirt.getId());
            shirtViewHolder.setAsOfficial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id and position are the ones captured at bind time; a later rebind
                    // replaces this listener with fresh values.
                    setAsOfficial(shirt.getId(), i);
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public class ShirtViewHolder extends RecyclerView.ViewHolder {
            TextView name, income1, level;
            ImageView shirtImg;
            Button setAsOfficial;

            ShirtViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.shirt_name);
                shirtImg = itemView.findViewById(R.id.shirt_img);
                income1 = itemView.findViewById(R.id.people_income);
                setAsOfficial = itemView.findViewById(R.id.btn_set_as_official);
                level = itemView.findViewById(R.id.level);
            }
        }
    }

    /**
     * Posts {"id": id} to make that shirt official. On success the response body is ignored and
     * the activity relaunches to fetch again; on an error that carries a body, that body's "error"
     * field is shown in a red Snackbar.
     */
    private void setAsOfficial(final String id, final int position) {
        Map<String, String> postParam= new HashMap<String, String>();
        postParam.put("id", id);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, Config.getActiveServer() + "mobile_api/v1/shirts/set_official", new JSONObject(postParam), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                finish();
                startActivity(getIntent());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                // An error with no network response or no body, such as a timeout, has nothing to
                // parse and shows nothing.
                if(response != null && response.data != null) {
                    String responseString = new String(response.data);
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        Snackbar snackbar = Snackbar.make(container, (CharSequence) jsonObject.get("error"), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(Color.RED);
                        snackbar.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String key = app.getComplexPreference().getObject("logged_in", String.class);
                params.put("Authorization", "Token token=" + app.getComplexPreference().getObject(key, User.class).getToken());
                return params;
            }
        };

        Log.e("REQUEST", jsonObjectRequest.toString());

        RequestQueue requestQueue = FantaBook.getRequestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Handle asynchronously a download for an image
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Target view and the tag it had when the task was created; onPostExecute compares the two
         * by reference.
         */
        ImageView bmImage;
        Object tag;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
            // Captured at construction, so the caller must set the tag before creating the task,
            // as onBindViewHolder does. This class never sets a tag on the header image, so for
            // that view the check always matches.
            tag = bmImage.getTag();
        }

        /**
         * Runs on a background thread: opens the URL, decodes the stream into a bitmap and closes
         * the stream. A malformed URL, a network error or undecodable data yields null, and that
         * null is passed on to onPostExecute.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try (InputStream in = new URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // Log.e rejects a null message, and an exception may have none.
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return mIcon11;
        }

        /**
         * Runs on the main thread. The reference comparison works because the tag is the very
         * String object stored in onBindViewHolder, and a rebind to another shirt stores a
         * different object.
         */
        protected void onPostExecute(Bitmap result) {
            // A row rebound to another shirt meanwhile waits for that shirt's image instead.
            if (bmImage.getTag() == tag) bmImage.setImageBitmap(result);
        }
    }
}
