/*
 * Builds the in-app coin shop: it loads the coin packages from the app server, matches each one to
 * its store listing, shows them in a list, and runs the purchase. The flow is a chain of
 * callbacks. initialize connects the BillingClient, getItemsFromServer fills coinRates and
 * activeItems, and getItemsFromStore attaches SkuDetails to the matching products. A confirmed tap
 * calls buyItem, and the result arrives in onPurchasesUpdated. That method consumes each purchase,
 * and only after each consume succeeds does communicatePurchaseToServer report it and recreate the
 * host activity. coinRates is shared by reference with CoinExchangeAdapter, so the list only
 * changes on screen after notifyDataSetChanged.
 */
package com.quarinor.fantabook.features.coins;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.config.Config;
import com.quarinor.fantabook.data.User;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoinPurchaseFragment extends Fragment implements PurchasesUpdatedListener, ConsumeResponseListener {
    String tag = "CONNESSIONE PAGAMENTI";
    ListView vList;
    HashMap<String, SkuDetails> store_products;
    /**
     * Store ids from the server response, in response order; getItemsFromStore sends them to the
     * billing library as the SKU list to query.
     */
    ArrayList<String> activeItems;
    CoinExchangeAdapter adapter;
    FantaBook app;
    /**
     * Backing list of CoinExchangeAdapter, passed by reference, so items appended here appear in
     * the list after notifyDataSetChanged.
     */
    ArrayList<CoinProduct> coinRates;
    Context context;
    /**
     * Built once per view creation in initialize; every purchase, consume and SKU query of this
     * fragment goes through it.
     */
    private BillingClient billingClient;

    /**
     * Compared against the purchase result code; it has the same value, 0, as
     * BillingClient.BillingResponseCode.OK used in the consume callback.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The application is cached here because request headers and the Volley queue read it from
        // async callbacks later.
        app = (FantaBook) getActivity().getApplication();
        return inflater.inflate(R.layout.fragment_coin_exchange, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity().getBaseContext();
        // inizializzazione
        vList = view.findViewById(R.id.listview);
        // The list, adapter and collections must exist before initialize runs, because its
        // callbacks append to coinRates and activeItems as soon as server data arrives.
        coinRates = new ArrayList<>();
        adapter = new CoinExchangeAdapter(coinRates, getActivity());
        vList.setAdapter(adapter);
        activeItems = new ArrayList<>();
        store_products = new HashMap<>();
        // si attiva il billing client
        initialize();
    }

    public void initialize() {
        // enablePendingPurchases is set on the builder, and this fragment is the listener, so
        // every purchase result is routed to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(getActivity())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // The server fetch starts whenever setup finishes, whatever response code
                // billingResult carries, so the list can fill even when the store query later
                // fails.
                getItemsFromServer();
            }

            // Nothing is done on disconnect; no reconnect is attempted, so later calls use the
            // client as it stands.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Any non-OK code, for example a user cancel, ends handling here, so nothing is consumed
        // or reported.
        if (billingResult.getResponseCode() != BILLING_RESPONSE_RESULT_OK) return;
        // if code reached here, it's OK
        for (final Purchase p : purchases) {
            // Each purchase is consumed by its token so the same one-time product can be bought
            // again.
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(p.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                    // The server is only told about the purchase when consumption succeeded; a
                    // failed consume leaves the purchase unreported.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Handle the success of the consume operation.
                        // communicate to server the fact of consumption of products
                        for (String sku : p.getSkus()) {
                            // One POST per SKU in the purchase, all carrying the same order id.
                            communicatePurchaseToServer(sku, p.getOrderId());
                        }
                    }
                }
            };

            // The inline listener receives the result, not this fragment's own onConsumeResponse.
            billingClient.consumeAsync(consumeParams, listener);
        }

    }

    private void getItemsFromServer() {
        // GET of the package list; the response must hold a "data" array whose objects carry
        // store_id, eur_price and coins.
        JsonObjectRequest jObjRequest = new JsonObjectRequest(Request.Method.GET, Config.getActiveServer() + "mobile_api/v1/android_payments/packages", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("ARTICOLI_SERVER", response.toString());
                        JSONArray data;
                        try {
                            data = response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject obj = (JSONObject) data.get(i);
                                activeItems.add(obj.getString("store_id"));
                                CoinProduct product = new CoinProduct();
                                // Example: eur_price "4.99" and coins 500 give the price label
                                // "4.99€" and the description "500 Gettoni".
                                product.setEur(obj.getString("eur_price") + "€");
                                product.setCoins(obj.getInt("coins"));
                                product.setDescription(product.getCoins() + " Gettoni");
                                product.setId(obj.getString("store_id"));
                                coinRates.add(product);
                                // The adapter is notified after every appended item, so rows
                                // appear one by one as the array is parsed.
                                adapter.notifyDataSetChanged();
                            }
                            // The store query runs only after the whole array parsed; a
                            // JSONException midway keeps the items already added but skips this
                            // call, so none of them gets SkuDetails.
                            getItemsFromStore();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only error responses with a body are inspected, and only their "error" field is
                // logged; nothing is shown to the user.
                NetworkResponse dataErr = error.networkResponse;
                if (dataErr != null && dataErr.data != null) {
                    String jsonError = new String(dataErr.data);
                    try {
                        JSONObject errorJson = new JSONObject(jsonError);
                        String errorFromObj = (String) errorJson.get("error");
                        Log.e("error get items", errorFromObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The logged-in user's key is stored under "logged_in", and the User object is
                // stored under that key; its token forms the Authorization header.
                String loginKey = app.getComplexPreference().getObject("logged_in", String.class);
                User userLogged = app.getComplexPreference().getObject(loginKey, User.class);

                params.put("Authorization", "Token token=" + userLogged.getToken());
                return params;
            }
        };
        Log.e("REQUEST", jObjRequest.toString());
        RequestQueue requestQueue = FantaBook.getRequestQueue(app.getBaseContext());
        requestQueue.add(jObjRequest);
    }

    private void communicatePurchaseToServer(final String sku, final String orderId) {
        // The body sent to the pay endpoint is {package_id: sku, store_transaction_id: orderId}.
        Map<String, String> params = new HashMap();
        params.put("package_id", sku);
        params.put("store_transaction_id", orderId);

        JSONObject payload = new JSONObject(params);
        JsonObjectRequest jObjRequest = new JsonObjectRequest(Request.Method.POST, Config.getActiveServer() + "mobile_api/v1/android_payments/pay", payload,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("RESPONSE", response.toString());
                        // Recreating the host activity reloads everything; when the host is
                        // CoinsActivity, its onCreate fetches the new coin balance and attaches a
                        // fresh purchase fragment.
                        getActivity().recreate();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse dataErr = error.networkResponse;
                if (dataErr != null && dataErr.data != null) {
                    String jsonError = new String(dataErr.data);
                    try {
                        JSONObject errorJson = new JSONObject(jsonError);
                        String errorFromObj = (String) errorJson.get("error");
                        Log.e("error in app billing", errorFromObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String loginKey = app.getComplexPreference().getObject("logged_in", String.class);
                User userLogged = app.getComplexPreference().getObject(loginKey, User.class);

                params.put("Authorization", "Token token=" + userLogged.getToken());
                return params;
            }
        };
        Log.e("REQUEST", jObjRequest.toString());
        RequestQueue requestQueue = FantaBook.getRequestQueue(app.getBaseContext());
        requestQueue.add(jObjRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getItemsFromStore() {
        // estraggo gli id degli articoli desiderati dal server
        ArrayList<String> itemsToInsert = new ArrayList();
        // The ids are copied into a fresh list, which is handed to the SKU query params.
        for (String id : activeItems) {
            itemsToInsert.add(id);
        }
        // cerco i dettaglio degli articoli nel play store
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Packages are queried as one-time in-app products, matching the consume-after-purchase
        // flow in onPurchasesUpdated.
        params.setSkusList(itemsToInsert).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Each product takes the details whose getSku equals its id. For
                            // example, ids [a, b] with details returned only for b leave a with no
                            // SkuDetails, and an empty or failed result leaves all of them without
                            // one.
                            if (skuDetailsList.size() != 0) {
                                for (int i = 0; i < coinRates.size(); i++) {
                                    for (SkuDetails s : skuDetailsList) {
                                        if (s.getSku().equals(coinRates.get(i).getId())) {
                                            coinRates.get(i).setSku(s);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Starts the store purchase UI for the chosen product; the outcome is delivered asynchronously
     * to onPurchasesUpdated, not returned here.
     */
    private void buyItem(SkuDetails item) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(item)
                .build();

        billingClient.launchBillingFlow(getActivity(), billingFlowParams);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {

    }

    /**
     * Caches a row's three views in its tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView _coins;
        TextView _eur;
        Button _exchange;
    }

    /**
     * One package: the server's store id, coin count and price label, plus the store SkuDetails
     * once getItemsFromStore has matched it.
     */
    private class CoinProduct {
        private String id;
        private int coin;
        private String eur;
        /**
         * Null until a store listing with the same id is found.
         */
        private SkuDetails sku;

        private String description;

        public void setSku(SkuDetails s) {
            sku = s;
        }

        public SkuDetails getSku() {
            return sku;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getCoins() {
            return coin;
        }

        public void setCoins(int coins) {
            this.coin = coins;
        }

        public String getEur() {
            return eur;
        }

        public void setEur(String eur) {
            this.eur = eur;
        }

        public void setDescription(String desc) {
            description = desc;
        }

        public String getDescription() {
            return description;
        }

    }

    private class CoinExchangeAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        /**
         * Overwritten on every getView call, so it holds only the most recently bound row.
         */
        CoinProduct item = null;
        ArrayList<CoinProduct> data;
        Activity activity;

        CoinExchangeAdapter(ArrayList<CoinProduct> data, Activity a) {
            this.data = data;
            this.activity = a;
            // The inflater comes from the fragment's activity, while the Activity argument is kept
            // for building dialogs.
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row is inflated only when the list has none to recycle; otherwise the cached
            // holder is reused and only its contents are rebound.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_coin_products, parent, false);
                holder = new ViewHolder();
                holder._coins = convertView.findViewById(R.id.coins);

                holder._eur = convertView.findViewById(R.id.eur);
                holder._exchange = convertView.findViewById(R.id.exchange);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            item = data.get(position);
            // The view held in _coins gets the price label, and _eur gets the coin count.
            holder._coins.setText(item.getEur());
            // The count is formatted for the default locale, so 1500 shows as "1,500" or "1.500"
            // depending on locale, followed by " Gettoni".
            NumberFormat nf = NumberFormat.getNumberInstance();
            holder._eur.setText(nf.format(item.getCoins()) + " Gettoni");

            // The position is stored on the button and read back in the click, so a recycled row
            // always opens the product it currently shows.
            holder._exchange.setTag(position);

            holder._exchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buildConfirmationOnExchange((int) v.getTag());
                }
            });

            return convertView;
        }

        /**
         * Asks for confirmation before buying, showing the package's price label; cancelling only
         * dismisses the dialog.
         */
        private void buildConfirmationOnExchange(int pos) {
            final CoinProduct c = data.get(pos);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Vuoi acquistare il pacchetto da " + c.getEur() + "?");
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // Passes the SkuDetails matched in getItemsFromStore into the billing flow.
                    buyItem(c.getSku());
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertOnExchange = builder.create();
            alertOnExchange.show();
        }
    }

}
