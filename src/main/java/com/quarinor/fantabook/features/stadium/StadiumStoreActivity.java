package com.quarinor.fantabook.features.stadium;

import android.app.Activity;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.config.Config;
import com.quarinor.fantabook.data.Stadium;
import com.quarinor.fantabook.data.User;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store screen listing the stadiums that can be bought. A successful purchase removes the stadium
 * from the list.
 */
public class StadiumStoreActivity extends AppCompatActivity {

    private FantaBook app;

    List<Stadium> stadiums;
    RecyclerView recyclerView;
    RVAStadium adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stadium_store);
        app = (FantaBook) getApplication();
        Toolbar toolbar =  (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Negozio");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // il risultato va impostato prima che onBackPressed chiuda l'activity
                setResult(Activity.RESULT_OK,null);
                // Only the toolbar arrow sets RESULT_OK. Leaving with the system back button
                // returns RESULT_CANCELED, so the caller does not reload.
                onBackPressed();
                finish();
            }
        });

        if(toolbar.canShowOverflowMenu())
        {

        }

        //inizializzo l'array in cui inseriremo gli stadium
        stadiums = new ArrayList<>();

        ////////////preparo il recycler////////////////////////
        //  1. get a reference to recyclerView
        //  2. set layoutManager. creiamo il layout manager passando column count
        //  3. set adapter


        recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager glm = new GridLayoutManager(this, 1);         //setto il numero di colonne
        recyclerView.setLayoutManager(glm);      //setto il layout manager

        //inizializzo l'adapter con l'array da visualizzare
        adapter = new RVAStadium(stadiums);

        //setto l'adapter sul recyclerView
        recyclerView.setAdapter(adapter);


        getStadiums();
    }

    /**
     * Fetches the store list once from onCreate. Each element must have all eight keys, or parsing
     * stops at that element and only the stadiums before it are shown.
     */
    private void getStadiums()
    {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Config.getActiveServer() + "mobile_api/v1/stadiums/store", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //recupero l'array degli stadi
                try {
                    JSONArray array = response.getJSONArray("stadiums");
                    for (int i = 0; i<array.length(); i++) {
                        JSONObject temp = (JSONObject) array.get(i);

                        String name = temp.getString("name");
                        String peopleIncome = temp.getString("people_income");
                        String tvIncome = temp.getString("tv_income");
                        String imageURL = temp.getString("image_url");
                        String id = temp.getString("id");
                        String price = temp.getString("price");
                        String income2 = temp.getString("income2");
                        String level = temp.getString("level");

                        Stadium s = new Stadium(id, name, price, peopleIncome, tvIncome, income2, level, imageURL);

                        // Unlike the owned-stadium list, there is no duplicate check here.
                        // Stadiums are appended in the order the server sends them.
                        stadiums.add(s);
                        adapter.notifyDataSetChanged();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                //opzione token revocato
                if (error instanceof AuthFailureError) {
                    Log.e("ERRORE LOGIN",error.getClass().toString());
                    // The Snackbar is anchored to the root view of activity_stadium_store.
                    Snackbar mySnackbar = Snackbar.make(findViewById(R.id.activity_stadium_store), R.string.auth_err, Snackbar.LENGTH_LONG);
                    mySnackbar.getView().setBackgroundColor(Color.RED);
                    mySnackbar.show();
                }
                //altrimenti va in errore generico stampato su log
                else{
                    Log.e("errore volley", "ERROREGENERICO");
                }

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String username =  app.getComplexPreference().getObject("logged_in", String.class);
                // Same two-step token lookup as the other requests: the username is stored under
                // "logged_in", then the User is stored under that username.
                params.put("Authorization", "Token token=" + app.getComplexPreference().getObject(username, User.class).getToken());
                return params;
            }
        };
        Log.e("REQUEST", jsonObjectRequest.toString());
        FantaBook.getRequestQueue(this).add(jsonObjectRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Asks for confirmation before buying. The id comes from the button tag set in
     * onBindViewHolder, which is the same as s.getId(). The price is shown as the raw string from
     * the server.
     */
    private void buildConfirmationDialog(View view, final Stadium s){
        //recupero l'id salvato nel tag del bottone che l'utente ha premuto
        final String stadiumId = (String) view.getTag();



        //elemento di output
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //infomazioni extra del dialoi
        builder.setTitle("Acquisto " + s.getName());
        builder.setMessage("Confermi l'acquisto di questo stadio per " + s.getPrice() + " gettoni?");
        builder.setCancelable(true);

        //bottone positivo: conferma l'acquisto
        builder.setPositiveButton(
                R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        // The purchase is sent only after the positive button.
                        buyStadium(stadiumId, s);
                    }
                });

        //bottone negativo: chiude il dialog
        builder.setNegativeButton(
                R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        //fai apparire il dialog
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Buys a stadium with a POST body of {"id": stadiumId}. A 2xx response can still report a
     * failure through "success": false and an "error" message. HTTP errors go to the error
     * listener instead.
     */
    private void buyStadium(String stadiumId, final Stadium stadium){
        //setup dei parametri da inviare nel POST
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", stadiumId);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Config.getActiveServer() + "mobile_api/v1/stadiums/buy", new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("STADI", response.toString());
                //recupero i dati dal server
                View container = findViewById(R.id.activity_stadium_store);
                try {
                    // getBoolean throws if "success" is missing, and then nothing is shown to the
                    // user.
                    if(!response.getBoolean("success"))
                    {
                        Snackbar mySnackbar = Snackbar.make(container,response.getString("error"),Snackbar.LENGTH_LONG);
                        mySnackbar.getView().setBackgroundColor(Color.RED);
                        mySnackbar.show();
                    }
                    else
                    {
                        Snackbar mySnackbar = Snackbar.make(container,"Acquisto avvenuto con successo!",Snackbar.LENGTH_LONG);
                        mySnackbar.getView().setBackgroundColor(Color.parseColor("#689f38"));
                        mySnackbar.show();

                        // Removes the bought stadium itself (rows may have shifted since it was
                        // bound), then redraws the whole list.
                        adapter.data.remove(stadium);
                        adapter.notifyDataSetChanged();
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                //gestione errore relativo all'invio
                NetworkResponse networkResponse = error.networkResponse;
                // Only responses with a body show a message. Timeouts and connection failures
                // produce no feedback.
                if (networkResponse != null && networkResponse.data != null) {
                    String jsonError = new String(networkResponse.data);


                    //salvataggio json
                    JSONObject jsonObj = null;

                    try {
                        jsonObj = new JSONObject(jsonError);
                        // "error" must be a JSON string, or the cast throws ClassCastException.
                        Snackbar mySnackbar = Snackbar.make(findViewById(R.id.activity_stadium_store),(CharSequence) jsonObj.get("error"),Snackbar.LENGTH_LONG);
                        mySnackbar.getView().setBackgroundColor(Color.RED);
                        mySnackbar.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String username =  app.getComplexPreference().getObject("logged_in", String.class);
                params.put("Authorization", "Token token=" + app.getComplexPreference().getObject(username, User.class).getToken());
                return params;
            }
        };
        Log.e("REQUEST", jsonObjectRequest.toString());
        FantaBook.getRequestQueue(this).add(jsonObjectRequest);

    }


    /*
    Classe per RecyclerView
     */
    // 1. data source   def / passed in constructor. in questo caso List<Stadium>
    // 2. numero Viste utilizzate     def by our LayoutManager
    //        3. select a view from a view  ghost view / define in onCreateViewHolder()
    //       4. replace content of each view array   / define in onBindViewHolder()

    private class RVAStadium extends RecyclerView.Adapter <RVAStadium.StadiumStoreViewHolder>{

        List<Stadium> data;                                                 //dichiaro il dataset a cui sono associate le View!

        public RVAStadium(List<Stadium> data) {              //nel costruttore lo passo
            this.data = data;               //LA VAR GLOB è UG A QUELLA CHE ARRIVA DAL COSTRUTTORE
        }


        //E a quella lista di Stadium è associato un ViewHolder #holder (che da il nome alla classe)

        public class StadiumStoreViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            ImageView stadiumImg;
            TextView peopleIncome;
            TextView TVIncome;
            TextView price;
            TextView level;
            Button buyStadium;

            StadiumStoreViewHolder(View newsView){
                super(newsView);
                name=       newsView.findViewById(R.id.stadium_name);
                stadiumImg=   newsView.findViewById(R.id.stadium_img);
                peopleIncome=        newsView.findViewById(R.id.people_income);
                TVIncome=        newsView.findViewById(R.id.tv_income);
                buyStadium =  	 newsView.findViewById(R.id.btn_buy);
                price = newsView.findViewById(R.id.price);
                level = newsView.findViewById(R.id.level);

            }

        }

        //1) genera una view
        //2) crea un viewHolder (a cui è associato le view che ritorna questo metodo!)
        //3) ritorna un ViewHolder (poi verrà usato in onBindViewHolder)
        @Override
        public StadiumStoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            //genero una view
            View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_stores_stadium,parent,false);

            //creo un viewholder che ha la capacità di contenere questa nuova vista (ghost)
            StadiumStoreViewHolder sVH = new StadiumStoreViewHolder(v);

            //ritorno il ViewHolder
            return sVH;
        }

        //arriva una request a popolare la view
        @Override
        public void onBindViewHolder(StadiumStoreViewHolder holder, final int Pos) {
            //preleva lo stadium in quella posizione
            final Stadium stadium = data.get(Pos);

            //setta i campi della view con i dati dello stadio

            holder.name.setText(stadium.getName());


            // A row rebound to the same stadium keeps its image; a row recycled for another
            // stadium shows the placeholder until that stadium's own download ends.
            if (!stadium.getImageURL().equals(holder.stadiumImg.getTag())) {
                holder.stadiumImg.setTag(stadium.getImageURL());
                holder.stadiumImg.setImageResource(R.drawable.img_placeholder);
                new DownloadImageTask(holder.stadiumImg).execute(stadium.getImageURL());
            }

            // The tag carries the stadium id to buildConfirmationDialog, which reads it back from
            // the clicked view.
            holder.buyStadium.setTag(stadium.getId());
            holder.buyStadium.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buildConfirmationDialog(v, stadium);
                }
            });
            holder.peopleIncome.setText(stadium.getPeopleIncome());
            holder.TVIncome.setText(stadium.getTvIncome());
            holder.level.setText(stadium.getLevel());
            holder.price.setText(stadium.getPrice());
        }


        //fetta di lavoro che viene proprio dal costruttore della classe adapter
        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Same loader as in MyStadiumActivity. It reads only the first URL, and a failed load sets a
     * null bitmap, which clears the image.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        Object tag;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
            tag = bmImage.getTag();
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try (InputStream in = new java.net.URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // Log.e rejects a null message, and an exception may have none.
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // A row rebound to another stadium meanwhile waits for that stadium's image instead.
            if (bmImage.getTag() == tag) bmImage.setImageBitmap(result);
        }
    }
}
