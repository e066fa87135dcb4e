/*
 * Binds market players to list rows, each with a name, club, price and buy button, and filters
 * them by name. data is the list currently shown and copyDataset is the full list. Both start as
 * the same ArrayList the fragment passes in, and the filter can replace data with a new list of
 * matches. A buy button opens a confirmation dialog; buyPlayer then POSTs with the user's token
 * and, on success, removes the player by id from both lists and refreshes the rows. Outcomes
 * appear as snackbars on the activity's market_content_frame view.
 */
package com.quarinor.fantabook.features.market;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import com.quarinor.fantabook.data.ComplexPreferences;
import com.quarinor.fantabook.data.Player;
import com.quarinor.fantabook.data.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter per la listview dei giocatori
 */

public class MarketAdapter extends BaseAdapter implements Filterable {

    /**
     * Preference store holding the logged-in username and that user's saved token, both read when
     * buyPlayer builds its headers.
     */
    ComplexPreferences pref;
    public Resources res;
    private Activity activity;
    /**
     * The list that getCount and getView read. publishResults swaps it, so it is either
     * copyDataset itself or a filtered copy.
     */
    private ArrayList<Player> data;
    /**
     * Static and reassigned by each constructor, so every adapter uses the inflater of the last
     * activity passed in.
     */
    private static LayoutInflater inflater = null;
    /**
     * Scratch field that each getView call overwrites; it only holds the row being bound during
     * that call.
     */
    Player item = null;
    /**
     * The unfiltered list that the filter searches. It is the fragment's own list, so when the
     * fragment refills it, the change shows up here without a new adapter.
     */
    private ArrayList<Player> copyDataset;
    private ValueFilter valueFilter;

    /**
     * data arrives as a raw ArrayList and is then used as a list of Player without a check.
     */
    public MarketAdapter(Activity activity, ArrayList data, Resources res, ComplexPreferences pref) {
        this.activity = activity;
        this.data = data;
        this.res = res;
        this.pref = pref;
        this.copyDataset = data; //dataset per la ricerca in caso l'adapter venga modificato
                                 // dopo che l'edittext ha un testo
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        // Counts the list being shown, so with a filter active this is the number of matches, not
        // the size of the full list.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's views in the row's tag, so a recycled row skips the findViewById calls.
     */
    public static class ViewHolder{

        TextView _playerName;
        TextView _playerTeam;
        TextView _playerPrice;
        Button _addPlayer;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A null convertView means a new row, which is inflated and has its views cached. Both
        // branches bind the same fields, and the click listener is reset each time because a
        // recycled row may now show another position.
        if(convertView==null) {
            vi = inflater.inflate(R.layout.item_market, null);
            final ViewHolder holder = new ViewHolder();
            holder._playerName = (TextView) vi.findViewById(R.id.player_name);
            holder._playerTeam = (TextView) vi.findViewById(R.id.team_name);
            holder._playerPrice = (TextView) vi.findViewById(R.id.player_price);
            holder._addPlayer = (Button) vi.findViewById(R.id.btn_add);

            vi.setTag(holder);
            item = data.get( position );

            holder._playerName.setText( item.getName() );
            holder._playerTeam.setText( item.getTeam() );
            // The integer price is shown with an M after it; a price of 25 becomes "25M".
            holder._playerPrice.setText(item.getPrice()  + "M");
            holder._addPlayer.setTag(item.getId()); // id giocatore, preso dalla lista dei giocatori
            holder._addPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buildConfirmationDialog(v, position);
                }
            });

        } else {
            item = data.get( position );
            ViewHolder holder = (ViewHolder) vi.getTag();
            holder._playerName.setText( item.getName() );
            holder._playerTeam.setText( item.getTeam() );
            holder._playerPrice.setText( item.getPrice()  + "M");
            holder._addPlayer.setTag(item.getId());
            holder._addPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buildConfirmationDialog(v, position);
                }
            });
        }
        return vi;
    }

    /**
     * GESTISCE IL CLICK DEL BOTTONE + CHIEDENDO CONFERMA ALL'UTENTE
     * @param position   POSIZIONE DELL'ELEMENTO DEL BOTTONE CLICCATO
     */
    private void buildConfirmationDialog(final View v, final int position) {
        // read now: the row may show another player by the time the user confirms
        final Integer playerId = (Integer) v.getTag();

        // The name and price are read from data at the clicked position when the dialog opens; a
        // price of 12, for example, ends the message with " per 12M?".
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(res.getString(R.string.buy_player) + " " + data.get(position).getName() + " per " + data.get(position).getPrice() + "M?");
        builder.setCancelable(true);
        // Only the yes button buys. The position is passed along, but buyPlayer removes the player
        // by the id read from the button's tag.
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //  SE L'UTENTE HA CONFERMATO L'ACQUISTO DEL GIOCATORE CHIAMA L'API
                buyPlayer(playerId, position);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * EFFETTUA LA RICHIESTA HTTP y GESTISCE LA RISPOSTA
     * @param playerId  ID DEL GIOCATORE DI CUI SI VUOLE EFFETTUARE L'ACQUISTO
     * @param position POSIZIONE DEL GIOCATORE NEL DIALOGO (LA RIMOZIONE AVVIENE PER ID)
     */
    private void buyPlayer(int playerId, final int position) {

        // A POST with no body, where the player id is the last URL segment; id 57 posts to
        // .../mobile_api/v1/market/buy/57.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Config.getActiveServer() + "mobile_api/v1/market/buy/" + playerId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("MKT BUY", response.toString());
                        // Looked up on each response. If the activity has no such view, the
                        // snackbar is skipped, but a successful purchase still updates the list.
                        View contentMain = activity.findViewById(R.id.market_content_frame);
                        try {
                            // A 2xx reply still carries its own success flag. When it is false,
                            // the server's error text is shown in red; when the key is missing,
                            // the catch is reached and nothing is shown.
                            if (response.getBoolean("success")) {
                                if (contentMain != null) {
                                    Snackbar snackbar = Snackbar.make(contentMain, R.string.player_bought, Snackbar.LENGTH_LONG);
                                    View snackbarView = snackbar.getView();
                                    snackbarView.setBackgroundColor(Color.parseColor("#689f38"));
                                    snackbar.show();
                                }
                                //RIMOSSO IL GIOCATORE DAL MERCATO LOCALE
                                // by id, from the shown list and from the full list, which a filtered
                                // view does not share; positions may have moved since the dialog
                                for (ArrayList<Player> list : Arrays.asList(data, copyDataset))
                                    for (int i = list.size() - 1; i >= 0; i--)
                                        if (list.get(i).getId() == playerId) list.remove(i);
                                //RINOTIFICA IL CAMBIAMENTO DEL DATASET ALLA LISTVIEW
                                notifyDataSetChanged();
                            } else
                                if (contentMain != null) {
                                    Snackbar snackbar = Snackbar.make(contentMain, response.getString("error"), Snackbar.LENGTH_LONG);
                                    View snackbarView = snackbar.getView();
                                    snackbarView.setBackgroundColor(Color.RED);
                                    snackbar.show();
                                }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only errors that carry a body produce a message: the body is read as JSON and
                // its error field becomes the red snackbar text. Timeouts and lost connections
                // have no networkResponse and show nothing.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    // The body bytes are decoded with the platform's default charset.
                    String jsonError = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(jsonError);
                        View contentMain = activity.findViewById(R.id.market_content_frame);
                        if (contentMain != null) {
                            Snackbar snackbar = Snackbar.make(contentMain, (CharSequence) response.get("error"), Snackbar.LENGTH_LONG);
                            View snackbarView = snackbar.getView();
                            snackbarView.setBackgroundColor(Color.RED);
                            snackbar.show();
                        }


                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }
            }
        }) {
            @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The same header as the fragments' list requests, built from pref when the
                    // request is sent, so it uses whichever user is logged in at that moment.
                    Map<String, String> headers = new HashMap<>();
                    String username = pref.getObject("logged_in", String.class);
                    headers.put("Authorization", "Token token=" + pref.getObject(username, User.class).getToken());
                    return headers;
            }

        };
        Log.e("REQUEST", request.toString());
        RequestQueue queue = FantaBook.getRequestQueue(activity.getBaseContext());
        queue.add(request);
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so the filter calls from every keystroke all go through one
        // Filter.
        if(valueFilter == null)
            valueFilter = new ValueFilter();
        return valueFilter;
    }

    /***
     * GESTISCE IL FILTRO DA APPLICARE AL DATASET TRAMITE IL TESTO DELL'EDITTEXT
     */
    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // RIEMPIE UN ARRAYLIST CON I GIOCATORI SE IL TESTO CONTIENE IL NOME
            FilterResults results = new FilterResults();

            // Runs on a Filter worker thread. A name matches when its upper case contains the
            // constraint's upper case, so "ros" matches any name with "ROS" in it. Each match is a
            // new Player that carries the name, id, price and team, but not the role.
            if(constraint != null && constraint.length()>0) {
                ArrayList<Player> filterList = new ArrayList<>();
                for (int i = 0; i < copyDataset.size(); i++) {
                    if (copyDataset.get(i).getName().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        Player player = new Player();
                        player.setName(copyDataset.get(i).getName());
                        player.setId(copyDataset.get(i).getId());
                        player.setPrice(copyDataset.get(i).getPrice());
                        player.setTeam(copyDataset.get(i).getTeam());
                        filterList.add(player);
                    }
                }

                results.count = filterList.size();
                results.values = filterList;
            } else {
                // An empty or null constraint returns copyDataset itself, so data becomes the full
                // list again and the fragment's later refills show directly.
                results.count = copyDataset.size();
                results.values = copyDataset;
            }
            return results;
        }

        /**
         * Runs on the main thread after performFiltering. Assigning data changes which list
         * getCount and getView read, and notifyDataSetChanged then redraws the rows.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //SOSTITUISCE IL DATASET CON L'ARRAYLIST DEI RISULTATI DEL FILTRO
            data = (ArrayList<Player>) results.values;
            notifyDataSetChanged();
        }

    }

}
