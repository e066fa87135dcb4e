package com.quarinor.fantabook.features.stadium;

import android.app.Activity;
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
 * Screen for the user's stadiums: the official one at the top and the other owned stadiums in a
 * list below, each of which can be made official. It also links to the store.
 */
public class MyStadiumActivity extends AppCompatActivity {


	private FantaBook app;

	List<Stadium> stadiums;
	RecyclerView recyclerView;
	RVAMyStadium adapter;
	View container;
	private TextView _buyMore;
	private TextView _possessions;
	private TextView _stadiumName;
	private TextView _incomePeople;
	private TextView _incomeTV;
	private TextView _totalIncome;
	private ImageView _stadiumImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_stadium);
		app = (FantaBook) getApplication();
		Toolbar toolbar =  (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(true);
    getSupportActionBar().setTitle("Il tuo Stadio");
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
            finish();
        }
    });

		if(toolbar.canShowOverflowMenu())
		{

		}

		_stadiumImg = findViewById(R.id.stadium_img);
		_stadiumName = findViewById(R.id.stadium_name);
		_incomePeople = findViewById(R.id.people_income);
		_incomeTV = findViewById(R.id.tv_income);
		container = findViewById(R.id.stadium_container);
		_buyMore = findViewById(R.id.stadium_store);
		_buyMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),StadiumStoreActivity.class);
				// Request code 1 is not checked in onActivityResult. Any child activity that
				// returns RESULT_OK reloads this screen.
				startActivityForResult(i,1);
			}
		});
		_possessions = findViewById(R.id.possessions);
		_totalIncome = findViewById(R.id.total_income);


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
		adapter = new RVAMyStadium(stadiums);

		//setto l'adapter sul recyclerView
		recyclerView.setAdapter(adapter);


		getMyStadiums();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode== Activity.RESULT_OK)
		{
			// Reloads the screen by recreating the activity with the same intent, so onCreate
			// fetches the data from the server again. finish() comes first so the old instance
			// does not stay on the back stack.
			finish();
			startActivity(getIntent());
		}
	}

	/**
	 * Loads the user's stadiums. The response must contain stadium_num, stadium_income, a stadium
	 * object and an other_stadiums array. A missing key throws JSONException and stops parsing at
	 * that point, but views already filled keep their new text.
	 */
	private void getMyStadiums()
	{
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Config.getActiveServer() + "mobile_api/v1/stadiums/me", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
				try {
					String possessions = response.getString("stadium_num");
					_possessions.setText(possessions);
					String totalIncome = response.getString("stadium_income");
					_totalIncome.setText(totalIncome);

					JSONObject stadium = response.getJSONObject("stadium");

					// The image arrives asynchronously. The text fields below are set without
					// waiting for it.
					new DownloadImageTask(_stadiumImg).execute(stadium.getString("image_url"));
					_stadiumName.setText(stadium.getString("name"));
					_incomePeople.setText(stadium.getString("people_income"));
					_incomeTV.setText(stadium.getString("tv_income"));

					// other_stadiums

					JSONArray array = response.getJSONArray("other_stadiums");

					Log.e("STADIUM OTHER", "" + array.length());

					// With an empty other_stadiums array, the "others" section keeps the
					// visibility it has in the layout.
					if(array.length() != 0)
					{
						findViewById(R.id.others).setVisibility(View.VISIBLE);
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

							// Every field is read with getString, so a missing key in any element
							// aborts the whole loop, including the elements after it.
							Stadium s = new Stadium(id, name, price, peopleIncome, tvIncome, income2, level, imageURL);
							//gestione niente duplicati
							if (!stadiums.contains(s)) {
								stadiums.add(s);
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

                //opzione token revocato
                if (error instanceof AuthFailureError) {
                    Snackbar mySnackbar = Snackbar.make(container, R.string.auth_err, Snackbar.LENGTH_LONG);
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
                params.put("Authorization", "Token token=" + app.getComplexPreference().getObject(username, User.class).getToken());
                return params;
            }
        };
		Log.e("REQUEST", jsonObjectRequest.toString());
        FantaBook.getRequestQueue(this).add(jsonObjectRequest);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets ViewPump interceptors apply to every view this activity
		// inflates.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	/**
	 * Marks a stadium as official with a POST body of {"id": stadiumId}. On success the screen is
	 * recreated, so the new official stadium is fetched again instead of being moved locally.
	 */
	private void setAsOfficial(String stadiumId, int position){

		//setup dei parametri da inviare nel POST
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", stadiumId);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Config.getActiveServer() + "mobile_api/v1/stadiums/set_official", new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

				finish();
				startActivity(getIntent());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                //gestione errore relativo all'invio
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String jsonError = new String(networkResponse.data);


                    //salvataggio json
                    JSONObject jsonObj = null;

                    try {
                        jsonObj = new JSONObject(jsonError);
                        // The cast requires "error" to be a JSON string. Any other type throws
                        // ClassCastException, which the JSONException catch does not handle. Error
                        // bodies that are not JSON are only printed.
                        Snackbar mySnackbar = Snackbar.make(container,(CharSequence) jsonObj.get("error"),Snackbar.LENGTH_LONG);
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

	private class RVAMyStadium extends RecyclerView.Adapter <RVAMyStadium.StadiumViewHolder>{

		List<Stadium> data;                                                 //dichiaro il dataset a cui sono associate le View!

		public RVAMyStadium(List<Stadium> data) {              //nel costruttore lo passo
			this.data = data;
		}


		//E a quella lista di Stadium è associato un ViewHolder #holder (che da il nome alla classe)

		public class StadiumViewHolder extends RecyclerView.ViewHolder {
			TextView name;
			ImageView stadiumImg;
			TextView peopleIncome;
			TextView TVIncome;
			TextView level;
			Button setAsOfficial;

			StadiumViewHolder(View newsView){
				super(newsView);
				name=       newsView.findViewById(R.id.stadium_name);
				stadiumImg=   newsView.findViewById(R.id.stadium_img);
				peopleIncome=        newsView.findViewById(R.id.people_income);
				TVIncome=        newsView.findViewById(R.id.tv_income);
				setAsOfficial =  	 newsView.findViewById(R.id.btn_set_as_official);
				level = newsView.findViewById(R.id.level);
			}

		}

		//1) genera una view
		//2) crea un viewHolder (a cui è associato le view che ritorna questo metodo!)
		//3) ritorna un ViewHolder (poi verrà usato in onBindViewHolder)
		@Override
		public StadiumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			//genero una view
			View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_my_stadium,parent,false);

			//creo un viewholder che ha la capacità di contenere questa nuova vista (ghost)
			StadiumViewHolder sVH = new StadiumViewHolder(v);

			//ritorno il ViewHolder
			return sVH;
		}

		//arriva una request a popolare la view
		@Override
		public void onBindViewHolder(StadiumViewHolder holder, final int Pos) {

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

			// The tag holds the stadium id. The click listener below uses the captured stadium,
			// not the tag.
			holder.setAsOfficial.setTag(stadium.getId());
			holder.setAsOfficial.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pos is the position at bind time.
					setAsOfficial(stadium.getId(), Pos);
				}
			});
			holder.peopleIncome.setText(stadium.getPeopleIncome());
			holder.TVIncome.setText(stadium.getTvIncome());
			holder.level.setText(stadium.getLevel());
		}


		//fetta di lavoro che viene proprio dal costruttore della classe adapter
		@Override
		public int getItemCount() {
			return data.size();
		}
	}

	/**
	 * Loads one bitmap from the first URL given and shows it in the ImageView passed to the
	 * constructor.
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
				// On any failure the result is null, so onPostExecute clears the image rather than
				// keeping the old one. Log.e rejects a null message, and an exception may have none.
				Log.e("Error", String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result) {
			// Runs on the main thread, so setting the bitmap here is allowed. A row rebound to
			// another stadium meanwhile waits for that stadium's image instead.
			if (bmImage.getTag() == tag) bmImage.setImageBitmap(result);
		}
	}
}
