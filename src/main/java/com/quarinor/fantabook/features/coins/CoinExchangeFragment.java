/*
 * Lists coin-for-euro exchange offers fetched from the server and lets the user buy one. getCoins
 * fills coinRates, which is the same list object the adapter reads, and notifies the adapter after
 * each entry is added. Each row shows the coin cost, a struck-through fake_eur amount and the eur
 * amount. A row's button opens a confirmation dialog, and Yes posts that offer's coin count
 * through exchangeCoin. On success the hosting activity is restarted; on failure a red snackbar is
 * shown. Every request adds an Authorization header built from the stored logged-in user's token.
 */
package com.quarinor.fantabook.features.coins;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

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

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoinExchangeFragment extends Fragment {

	FantaBook app;
	ListView list;
	CoinExchangeAdapter adapter;
	/**
	 * This list is shared with the adapter by reference. Adding to it and calling
	 * notifyDataSetChanged is how rows appear.
	 */
	ArrayList<CoinExchange> coinRates;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		app = (FantaBook) getActivity().getApplication();

		View main = inflater.inflate(R.layout.fragment_coin_exchange, container, false);
		return main;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		list = (ListView) view.findViewById(R.id.listview);
		// A new list is created each time the view is created, so rows from an earlier view are
		// not carried over before getCoins refills it.
		coinRates = new ArrayList<>();
		adapter = new CoinExchangeAdapter(coinRates, getActivity());
		list.setAdapter(adapter);

		getCoins();
	}

	private void getCoins() {
		JsonObjectRequest request;
		// Requesting the available coin exchange rates
		request = new JsonObjectRequest(Config.getActiveServer() + "mobile_api/v1/coins",
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("RESPONSE", response.toString());
						try {
							// Each entry must have id, coins, eur and fake_eur. If one key is
							// missing, the JSONException ends the loop, and entries already added
							// stay listed.
							JSONArray rates = response.getJSONArray("coin_eur_rates");
							for(int i = 0; i<rates.length(); i++) {
								JSONObject rate = rates.getJSONObject(i);
								String id = rate.getString("id");
								String coins = rate.getString("coins");
								String eur = rate.getString("eur");
								String fakeeur = rate.getString("fake_eur");
								CoinExchange exchange = new CoinExchange(id, coins, eur, fakeeur);
								coinRates.add(exchange);
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only auth failures reach the user. Any other error is just logged. The null
				// check skips the snackbar when the fragment is no longer attached to an activity.
				if(error instanceof AuthFailureError) {
					Log.e("ERRORE LOGIN", error.getClass().toString());
					if (getActivity() == null) return;
					Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.activity_change_dollars), "Abbiamo qualche problema a gestire la richiesta. Riprova.", Snackbar.LENGTH_LONG);
					snackbar.getView().setBackgroundColor(Color.RED);
					snackbar.show();
				} else {
					Log.e("errore volley", "ERROREGENERICO");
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
		final RequestQueue requestQueue = FantaBook.getRequestQueue(getActivity());
		requestQueue.add(request);
	}

	private class CoinExchange {
		private String id;
		private String coin;
		private String eur;
		private String fakeEur;

		public CoinExchange(String id, String coin, String eur, String fakeEur) {
			this.coin = coin;
			this.eur = eur;
			this.fakeEur = fakeEur;
			this.id = id;
		}

		public String getCoins() {
			return coin;
		}

		public String getFakeEur() {
			return fakeEur;
		}

		public String getEur() {
			return eur;
		}

		public String getId() {return id;}
	}

	private class CoinExchangeAdapter extends BaseAdapter {
		private LayoutInflater inflater=null;
		ArrayList<CoinExchange> data;
		Activity activity;
		/**
		 * Overwritten on every getView call, so it always holds the last row drawn. That is why
		 * the click handler reads the position from the button tag instead of using this field.
		 */
		CoinExchange item = null;

		CoinExchangeAdapter(ArrayList<CoinExchange> d, Activity a) {
			data=d;
			activity=a;
			// Uses the fragment's activity, so the adapter must be built while the fragment is
			// attached, as it is in onViewCreated.
			inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int i) {
			return data.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The server id text is parsed as an int. An id that is not numeric throws
			// NumberFormatException.
			return Integer.parseInt(data.get(i).getId());
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.e("GETVIEW", "FINO QUA");
			ViewHolder holder;
			View vi = convertView;
			// New rows are inflated once, and their child views are cached in a ViewHolder stored
			// as the row's tag. Recycled rows reuse that holder instead of looking the views up
			// again.
			if(convertView == null) {
				vi = inflater.inflate(R.layout.item_coin_exchange, null);
				holder = new ViewHolder();
				holder._cost = (TextView) vi.findViewById(R.id.cost);
				holder._fakeEur = (TextView) vi.findViewById(R.id.fake_eur);
				holder._eur = (TextView) vi.findViewById(R.id.eur);
				holder._exchange = (Button) vi.findViewById(R.id.exchange);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			item = data.get(position);
			holder._cost.setText("Costo " + item.getCoins());
			NumberFormat nf = NumberFormat.getIntegerInstance();
			// The amounts are parsed as int and grouped, for example "2500000" becomes
			// "2,500,000". The strike-through flag is ORed in, so other paint flags are kept, and
			// applying it again on a recycled row changes nothing.
			String fakeeur = nf.format(Integer.parseInt(item.getFakeEur()));
			holder._fakeEur.setText("Ricevi €" + fakeeur);
			holder._fakeEur.setPaintFlags(holder._fakeEur.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			String eur = nf.format(Integer.parseInt(item.getEur()));
			holder._eur.setText("Ricevi €" + eur);
			// The position is stored on the button and read back when it is clicked. A recycled
			// button therefore reports the row it currently shows.
			holder._exchange.setTag(position);

			holder._exchange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int p = (int) v.getTag();
					buildConfirmationOnExchange(p);
				}
			});

			return vi;
		}

		/**
		 * The dialog shows the offer's coin cost and its formatted eur amount. Only the positive
		 * button sends a request.
		 */
		private void buildConfirmationOnExchange(final int position) {
			final CoinExchange popupItem = data.get(position);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			NumberFormat nf = NumberFormat.getIntegerInstance();
			String eur = nf.format(Integer.parseInt(popupItem.getEur()));
			builder.setMessage("Vuoi usare " + popupItem.getCoins() + " gettoni in cambio di " + eur + " Fanta€?")
					.setCancelable(true)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							// Only the chosen offer's coin count is sent, not its id.
							exchangeCoin(popupItem.getCoins());
						}
					})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

			// Create the AlertDialog object and show it
			AlertDialog alert = builder.create();
			alert.show();
		}

		private void exchangeCoin(String coins) {
			HashMap<String, String> params = new HashMap<>();
			params.put("coins", coins);
			JsonObjectRequest request;

			// Sending the coin exchange request; on success the hosting activity is restarted
			request = new JsonObjectRequest(Request.Method.POST, Config.getActiveServer() + "mobile_api/v1/coins/exchange",
					new JSONObject(params),
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// The user may have left the tab or screen before the answer came.
							if (getActivity() == null) return;
							Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.activity_change_dollars), "Complimenti! Hai effettuato lo scambio", Snackbar.LENGTH_LONG);
							snackbar.getView().setBackgroundColor(Color.parseColor("#689f38"));
							snackbar.show();
							// Finishing and relaunching the host activity with its own intent
							// rebuilds this fragment, which fetches the offers again.
							getActivity().finish();
							getActivity().startActivity(getActivity().getIntent());
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					NetworkResponse response = error.networkResponse;
					// A message is shown only when there is an error body and the fragment is
					// still attached.
					if(response!=null && response.data!=null && getActivity() != null){
						String json = new String(response.data);
						try {
							JSONObject reader = new JSONObject(json);
							String err = reader.get("error").toString ();
							// This one server error code is replaced with a readable message. Any
							// other error text is shown as returned.
							if (err.contains("BECOME_VIP_no_team_ok")) {
								err = "Iscrivi la squadra al campionato prima di diventare VIP!";
							}
							Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.activity_change_dollars), err, Snackbar.LENGTH_LONG);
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
					// Uses the same header scheme as getCoins: the logged-in username selects the
					// stored user, and that user's token is sent.
					String username = app.getComplexPreference().getObject("logged_in", String.class);
					String token = "Token token="+  app.getComplexPreference().getObject(username, User.class).getToken();
					params.put("Authorization", token);
					return params;
				}
			};

			Log.e("REQUEST", request.toString());
			final RequestQueue requestQueue = FantaBook.getRequestQueue(app.getBaseContext());
			requestQueue.add(request);
		}

	}

	private static class ViewHolder
	{
		TextView _cost;
		TextView _fakeEur;
		TextView _eur;
		Button _exchange;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
