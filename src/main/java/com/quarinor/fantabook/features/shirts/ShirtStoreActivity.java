/*
 * Lists the shirts on sale and lets the user buy one after a confirmation dialog. onCreate sets up
 * the toolbar and a single-column RecyclerView over the shared shirts list, and getShirts fills
 * that list from the store endpoint. A row's buy button opens buildConfirmationDialog, whose
 * positive button calls buyShirt, and a successful purchase removes that shirt from the list.
 * Leaving through the toolbar's navigation icon sets RESULT_OK, which MyShirtActivity uses to
 * reload. Row images come from DownloadImageTask, guarded by the view's tag so a recycled row does
 * not show a bitmap for a shirt it no longer holds.
 */
package com.quarinor.fantabook.features.shirts;

import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;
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

public class ShirtStoreActivity extends AppCompatActivity {

    private FantaBook app;
    RecyclerView recyclerView;
    RVAShirt adapter;
    /**
     * Shared by reference with RVAShirt: getShirts appends to it, and buyShirt removes from it
     * through adapter.data, which is this same list.
     */
    List<Shirt> shirts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shirt_store);

        app = (FantaBook) getApplication();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Negozio");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result must be set before the activity starts finishing
                setResult(RESULT_OK);
                // Both calls end the activity; the result is already set, so the caller gets
                // RESULT_OK whichever call takes effect.
                onBackPressed();
                finish();

            }
        });
        toolbar.canShowOverflowMenu();

        shirts = new ArrayList<>();
        recyclerView = findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        // A span count of 1 gives a single-column list.
        GridLayoutManager llm = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(llm);
        adapter = new RVAShirt(shirts);
        recyclerView.setAdapter(adapter);

        // Called after the adapter is attached, so the appended rows have a view to show in.
        getShirts();
    }

    /**
     * Fetches the store's "shirts" array with GET and appends the entries as they come, with no
     * duplicate check. A missing key in any entry throws JSONException and stops the loop, and the
     * shirts added before it stay in the list.
     */
    private void getShirts() {
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, Config.getActiveServer() + "mobile_api/v1/shirts/store", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray shirtsJson = response.getJSONArray("shirts");
                    for (int i = 0; i < shirtsJson.length(); i++) {
                        JSONObject shirt = (JSONObject) shirtsJson.get(i);
                        String name = shirt.getString("name");
                        String income1 = shirt.getString("income1");
                        String income2 = shirt.getString("income2");
                        String imgURL = shirt.getString("image_url");
                        String id = shirt.getString("id");
                        String price = shirt.getString("price");
                        String level = shirt.getString("level");

                        shirts.add(new Shirt(id, name, price, income1, income2, level, imgURL));
                        // Notifies once per shirt, so a store of five shirts triggers five full
                        // rebinds.
                        adapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error instanceof AuthFailureError) {
                    // Anchored on the layout's root view looked up by id; only auth failures reach
                    // the user, and other errors are just logged.
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_stadium_store), R.string.auth_err, Snackbar.LENGTH_LONG);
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
                // The stored "logged_in" value is the key of the saved User, whose token goes into
                // the header, e.g. token abc123 gives "Token token=abc123".
                String key = app.getComplexPreference().getObject("logged_in", String.class);
                params.put("Authorization", "Token token=" + app.getComplexPreference().getObject(key, User.class).getToken());
                return params;
            }
        };

        Log.e("REQUEST", jsonObjectRequest.toString());

        RequestQueue requestQueue = FantaBook.getRequestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private class RVAShirt extends RecyclerView.Adapter<RVAShirt.ShirtStoreViewHolder> {

        List<Shirt> data;

        public RVAShirt(List<Shirt> data) {
            this.data = data;
        }

        @Override
        public ShirtStoreViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // getBaseContext() is the ViewPump-wrapped context from attachBaseContext, so rows
            // inflate through the same wrapper.
            View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_stores_shirt, viewGroup, false);
            ShirtStoreViewHolder avh = new ShirtStoreViewHolder(v);
            return avh;
        }

        @Override
        public void onBindViewHolder(ShirtStoreViewHolder shirtViewHolder, final int i) {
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
            shirtViewHolder.price.setText(shirt.getPrice());
            // The button's tag carries the shirt id; buildConfirmationDialog reads the id back
            // from this tag rather than from the shirt.
            shirtViewHolder.buyShirt.setTag(shirt.getId());
            shirtViewHolder.buyShirt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Shirt captured at bind time goes to the dialog, so the purchase and the
                    // later removal refer to this shirt even if the list shifts.
                    buildConfirmationDialog(v, shirt);
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public class ShirtStoreViewHolder extends RecyclerView.ViewHolder {
            TextView name, price, income1, level;
            ImageView shirtImg;
            Button buyShirt;

            ShirtStoreViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.shirt_name);
                shirtImg = itemView.findViewById(R.id.shirt_img);
                income1 = itemView.findViewById(R.id.people_income);
                buyShirt = itemView.findViewById(R.id.btn_buy);
                price = itemView.findViewById(R.id.price);
                level = itemView.findViewById(R.id.level);
            }
        }
    }

    /**
     * Asks for confirmation before buying. The id comes from the clicked view's tag, which
     * onBindViewHolder set to the shirt's id, and the title and message show the shirt's name and
     * price. Because the dialog is cancelable, back closes it without buying, the same as the
     * negative button.
     */
    private void buildConfirmationDialog(View view, final Shirt shirt) {
        final String id = (String) view.getTag();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Acquisto " + shirt.getName());
        builder.setMessage("Confermi l'acquisto di questo maglia per " + shirt.getPrice() + " gettoni?");
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Dismisses first and then starts the purchase; the outcome arrives later through
                // the request's own listeners.
                buyShirt(id, shirt);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Posts {"id": id} to buy the shirt. A reply with success false shows its "error" text, and
     * success true shows a confirmation and removes the shirt. An error reply with a JSON body
     * shows that body's "error" field instead.
     */
    private void buyShirt(final String id, final Shirt shirt) {
        Map<String, String> postParam= new HashMap<String, String>();
        postParam.put("id", id);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, Config.getActiveServer() + "mobile_api/v1/shirts/buy", new JSONObject(postParam), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                final View view = (View) findViewById(R.id.activity_stadium_store);

                try {
                    // getBoolean throws if "success" is missing, which skips both branches and
                    // shows nothing.
                    if(!response.getBoolean("success")) {
                        Snackbar snackbar = Snackbar.make(view, response.getString("error"), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(Color.RED);
                        snackbar.show();
                    } else {
                        Snackbar snackbar = Snackbar.make(view, "Acquisto avvenuto con successo!", Snackbar.LENGTH_LONG);
                        // Success uses its own background color in place of the red used for
                        // failures.
                        snackbar.getView().setBackgroundColor(Color.parseColor("#689f38"));
                        snackbar.show();
                        // Removes the bought shirt itself: rows may have shifted since it was bound.
                        adapter.data.remove(shirt);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                // An error with no response or no body, such as a timeout, ends here with nothing
                // shown.
                if(response != null && response.data != null) {
                    String responseString = new String(response.data);
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_stadium_store), (CharSequence) jsonObject.get("error"), Snackbar.LENGTH_LONG);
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
                // Same two-step lookup as getShirts: the "logged_in" key selects the saved User,
                // whose token fills the header.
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
            // Captured at construction, so onBindViewHolder sets the tag to the image URL before
            // creating the task.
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
         * Runs on the main thread. The reference comparison works because onBindViewHolder
         * replaces the tag only when the URL changes, so the tag stays the same object until the
         * row is bound to a different shirt.
         */
        protected void onPostExecute(Bitmap result) {
            // A row rebound to another shirt meanwhile waits for that shirt's image instead.
            if (bmImage.getTag() == tag) bmImage.setImageBitmap(result);
        }
    }
}
