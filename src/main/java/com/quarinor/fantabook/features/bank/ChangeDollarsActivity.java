/*
 * Shows the user's Fanta€ and Fanta$ balances, the exchange rate and the most that can be changed,
 * and submits an exchange of a typed number of millions. onCreate sets up the toolbar and views,
 * then calls getChangeRate, whose GET reply fills the labels and stores the upper bound in max.
 * The exchange button runs makeChange, which uses validateForm against that bound and then POSTs
 * the amount. On success the activity relaunches itself so the GET runs again. Failures appear as
 * red snackbars. Both requests build their Authorization header from the stored logged-in user at
 * send time.
 */
package com.quarinor.fantabook.features.bank;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import com.quarinor.fantabook.data.User;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeDollarsActivity extends AppCompatActivity {

	TextView _changeRate, _eur, _usd, _max;
	EditText _millions;
	FantaBook app;
	View container;
	/**
	 * Set only by the GET reply's max_change. Until that reply arrives it stays 0, so validateForm
	 * rejects any amount above 0.
	 */
	int max;
	Button _makeExchange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_dollars);
		app = (FantaBook) getApplication();

		// Creating a toolbar and taking it as the actionbar for the app
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("Banca");
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
				ChangeDollarsActivity.this.finish();
			}
		});	// setting the click listener for the navigation icon

		_changeRate = (TextView) findViewById(R.id.change_rate);
		_eur = (TextView) findViewById(R.id.fantaEuros);
		_usd = (TextView) findViewById(R.id.fantaDollars);
		_max = (TextView) findViewById(R.id.max);
		_millions = (EditText) findViewById(R.id.millions);
		container = findViewById(R.id.activity_change_dollars);
		_makeExchange = (Button) findViewById(R.id.make_exchange);
		_makeExchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				makeChange();
			}
		});

		// The form check depends on max, which is filled only once this request answers.
		getChangeRate();
	}

	private void makeChange() {
		if(validateForm()) {
			HashMap<String, String> params = new HashMap<>();
			// The raw field text is sent as a JSON string value, because the params map is String
			// to String. It has already passed validateForm.
			params.put("millions", _millions.getText().toString());
			JsonObjectRequest request;

			// Sending the exchange request; on success the activity is restarted to refresh the balances
			request = new JsonObjectRequest(Request.Method.POST, Config.getActiveServer() + "mobile_api/v1/bank/do_change",
					new JSONObject(params),
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.e("EXCHANGE", response.toString());
							try {
								// A reply with no "success" key is ignored with no feedback. A
								// failed reply with no "error" key throws JSONException, which is
								// only printed.
								if (response.has("success")) {
									if (!response.getBoolean("success")) {
										Snackbar snackbar = Snackbar.make(container, response.getString("error"), Snackbar.LENGTH_LONG);
										snackbar.getView().setBackgroundColor(Color.RED);
										snackbar.show();
									} else {
										// Finishing and then starting the same intent relaunches
										// this screen, so onCreate calls getChangeRate again and
										// the balances and max are refreshed.
										ChangeDollarsActivity.this.finish();
										startActivity(getIntent());
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					NetworkResponse response = error.networkResponse;
					// Only HTTP error replies that carry a body produce a message. Errors with no
					// networkResponse, such as no connection, show nothing.
					if(response!=null && response.data!=null){
						String json = new String(response.data);
						try {
							JSONObject reader = new JSONObject(json);
							// Expects the error body to be a JSON object whose "error" value is a
							// string.
							Snackbar snackbar = Snackbar.make(container, (CharSequence) reader.get("error"), Snackbar.LENGTH_LONG);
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
					Map<String,String> params = new HashMap<>();
					String username = app.getComplexPreference().getObject("logged_in", String.class);
					String token = "Token token="+  app.getComplexPreference().getObject(username, User.class).getToken();
					params.put("Authorization", token);
					return params;
				}
			};

			Log.e("REQUEST", request.toString());
			final RequestQueue requestQueue = FantaBook.getRequestQueue(this);
			requestQueue.add(request);
		}
	}

	private boolean validateForm() {
		try{
			// An empty field, text that is not an int (such as "1.5" or a number beyond int range,
			// caught below), or a value above max is rejected. For example, with max 50, "50"
			// passes and "51" shows the snackbar.
			if(_millions.getText().toString().isEmpty() || Integer.parseInt(_millions.getText().toString()) > max) {
				Snackbar snackbar = Snackbar.make(container, "Inserisci un numero valido per il cambio.", Snackbar.LENGTH_LONG);
				snackbar.getView().setBackgroundColor(Color.RED);
				snackbar.show();
				return false;
			}
		} catch(NumberFormatException e) {
			Snackbar snackbar = Snackbar.make(container, "Inserisci un numero valido per il cambio.", Snackbar.LENGTH_LONG);
			snackbar.getView().setBackgroundColor(Color.RED);
			snackbar.show();
			return false;
		}
		return true;
	}

	private void getChangeRate() {
		JsonObjectRequest request;
		// Requesting the exchange rate, the balances and the maximum amount that can be changed
		request = new JsonObjectRequest(Request.Method.GET,  Config.getActiveServer() + "mobile_api/v1/bank/change",
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// max_change is read first. If a later key is missing, the
							// JSONException skips the remaining label updates, but max is already
							// set.
							max = response.getInt("max_change");
							_changeRate.setText("Tasso di cambio: " + response.getString("exchange_rate"));
							// eur and usd are read as any JSON value and parsed from their text,
							// so both 1500000 and "1500000" work. The integer formatter then adds
							// grouping, for example "1,500,000" in an English locale.
							int eurAmount = Integer.parseInt(response.get("eur").toString());
							NumberFormat format=NumberFormat.getIntegerInstance();
							String eur = format.format(eurAmount);
							_eur.setText("Fanta€: " + eur);
							int usdAmount = Integer.parseInt(response.get("usd").toString());
							String usd = format.format(usdAmount);
							_usd.setText("Fanta$: " +usd);
							_max.setText("Puoi cambiare al massimo " + max + " milioni");
						} catch(JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				NetworkResponse response = error.networkResponse;
				if(response!=null && response.data!=null){
					String json = new String(response.data);
					try {
						JSONObject reader = new JSONObject(json);
						Snackbar snackbar = Snackbar.make(container, (CharSequence) reader.get("error"), Snackbar.LENGTH_LONG);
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
				Map<String,String> params = new HashMap<>();
				String username = app.getComplexPreference().getObject("logged_in", String.class);
				String token = "Token token="+  app.getComplexPreference().getObject(username, User.class).getToken();
				params.put("Authorization", token);
				return params;
			}
		};

		Log.e("REQUEST", request.toString());
		final RequestQueue requestQueue = FantaBook.getRequestQueue(this);
		requestQueue.add(request);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context routes this activity's view inflation through ViewPump's
		// interceptors.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

}
