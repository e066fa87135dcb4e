/*
 * Shows a list of friends as rows with a name, team name, Facebook profile picture and action
 * buttons, and sends friend and challenge requests to the game server with Volley. The string
 * prefix picks which buttons each row shows: "fb_friends" rows offer a profile view,
 * "fantabook_friends" rows offer profile, challenge and remove, and any other prefix offers only
 * add. Taps open a confirmation dialog, which sends a POST with the logged-in user's token and
 * reports the answer in a Snackbar. When a remove or add succeeds, the friend is dropped by id
 * from both the shown list and the full list behind a filter. A filter narrows rows by a
 * case-insensitive name match.
 */
package com.quarinor.fantabook.features.friends;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.facebook.FacebookSdk;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.material.snackbar.Snackbar;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.config.Config;
import com.quarinor.fantabook.data.ComplexPreferences;
import com.quarinor.fantabook.data.Friend;
import com.quarinor.fantabook.data.FriendList;
import com.quarinor.fantabook.data.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsAdapter extends BaseAdapter implements Filterable {
    /**
     * Static, so all adapters share one inflater, and each constructor overwrites it with one from
     * its own activity.
     */
    private static LayoutInflater inflater = null;
    Activity activity;
    Resources res;
    /**
     * Chooses the button set in getView and is also the preferences key the first constructor
     * reads; the filtered-list constructor sets it to "", which selects the add-only rows.
     */
    String prefix;
    /**
     * Overwritten with the current row's friend on every getView call, so click listeners read
     * their friend from the button tag instead of from this field.
     */
    Friend item = null;
    /**
     * The list the rows are drawn from; publishResults replaces it with the filter's result.
     */
    ArrayList<Friend> friendList;
    /**
     * The full list that filtering searches and that removeRow also trims; only the filtered-list
     * constructor sets it.
     */
    ArrayList<Friend> auxDataset;

    private ValueFilter valueFilter;
    ComplexPreferences pref;

    /**
     * Holds a row's child views, kept as the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        TextView _playerName;
        TextView _playerTeam;
        Button _removeFriend;
        Button _addFriend;
        Button _viewProfile;
        Button _challengeFriend;
        ProfilePictureView _fbProfile;
    }

    /**
     * Loads the rows from the FriendList stored in preferences under the key given as prefix, so
     * the same string chooses both the data and the row buttons.
     */
    public FriendsAdapter(Activity act, Resources res, ComplexPreferences pref, String prefix) {
        this.activity = act;
        this.res = res;
        this.pref = pref;
        this.prefix = prefix;


        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        friendList = this.pref.getObject(prefix, FriendList.class).getFriendList();
    }

    // constructor for filteredList
    public FriendsAdapter(Activity act, Resources res, ArrayList<Friend> filteredList, ComplexPreferences pref){
        // friendList and auxDataset point to the same list object here, so until a filter
        // publishes a new list, removing a row from one removes it from both.
        this.activity = act;
        this.res = res;
        this.friendList = filteredList;
        this.prefix = "";
        auxDataset = this.friendList;
        this.pref = pref;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return friendList.size();
    }

    @Override
    public Object getItem(int i) {
        return friendList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Parses the friend's string id as an int, so ids must be numeric decimal text.
        return Integer.parseInt(friendList.get(i).getId());
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        View vi = null;
        ViewHolder viewHolder;

        // Only a freshly inflated row gets a new ViewHolder; a recycled row brings its holder back
        // through its tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.item_fb_friends, null);
            viewHolder = new ViewHolder();

            viewHolder._playerName = (TextView) vi.findViewById(R.id.player_name);
            viewHolder._playerTeam = (TextView) vi.findViewById(R.id.team_name);
            viewHolder._viewProfile = (Button) vi.findViewById(R.id.btn_view_profile);
            viewHolder._removeFriend = (Button) vi.findViewById(R.id.btn_remove_friend);
            viewHolder._addFriend = (Button) vi.findViewById(R.id.btn_add_friend);
            viewHolder._challengeFriend = (Button) vi.findViewById(R.id.btn_challenge_friend);
            viewHolder._fbProfile = (ProfilePictureView) vi.findViewById(R.id.profile_pic);

            vi.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
            vi = convertView;
        }

        item = (Friend) getItem(i);

        viewHolder._playerName.setText(item.getName());
        viewHolder._playerTeam.setText(item.getTeamName());
        // Storing the position in the tag lets the one listener find the row it currently shows
        // after the view has been recycled for another position.
        viewHolder._viewProfile.setTag(i);
        viewHolder._viewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The intent is built on the Facebook SDK's application context but started from
                // the adapter's activity; the Friend extra is the one at the tagged position.
                Intent singleFriendProfile = new Intent(FacebookSdk.getApplicationContext(), SingleFriendActivity.class);
                singleFriendProfile.putExtra("friend_profile", (Friend) getItem((int)view.getTag()));
                activity.startActivity(singleFriendProfile);
            }
        });

        // The dialogs' snackbars are anchored on the list, not on the tapped button: once an earlier
        // answer shrinks the list, the button's row may no longer be on screen.
        viewHolder._challengeFriend.setTag(i);
        viewHolder._challengeFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Friend friend = (Friend) getItem((int)view.getTag());
                buildCreateChallenge(friend, parent);
            }
        });

        // The profile picture view loads the picture for the friend's Facebook id.
        viewHolder._fbProfile.setProfileId(item.getFbID());

        // Matches the prefix ignoring case, so "FB_FRIENDS" picks this branch too.
        if (prefix.equalsIgnoreCase("fb_friends")) {
            viewHolder._removeFriend.setVisibility(View.GONE);
            viewHolder._viewProfile.setVisibility(View.VISIBLE);
            viewHolder._addFriend.setVisibility(View.GONE);
        } else if (prefix.equalsIgnoreCase("fantabook_friends")) {
            viewHolder._viewProfile.setVisibility(View.VISIBLE);
            viewHolder._removeFriend.setVisibility(View.VISIBLE);
            viewHolder._challengeFriend.setVisibility(View.VISIBLE);
            viewHolder._addFriend.setVisibility(View.GONE);

            // The remove and add buttons carry the Friend object itself instead of a position; its
            // row is dropped by id once the server answers.
            viewHolder._removeFriend.setTag(item);
            viewHolder._removeFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Friend friend = (Friend) view.getTag();
                    buildRemoveFriendDialog(friend, parent);
                }
            });
        } else {
            // Reached for the filtered-list constructor's empty prefix and for any prefix other
            // than the two above.
            viewHolder._viewProfile.setVisibility(View.GONE);
            viewHolder._removeFriend.setVisibility(View.GONE);
            viewHolder._addFriend.setVisibility(View.VISIBLE);
            viewHolder._challengeFriend.setVisibility(View.GONE);

            viewHolder._addFriend.setTag(item);
            viewHolder._addFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Friend friend = (Friend) view.getTag();
                    buildAddFriendDialog(friend, parent);
                }
            });
        }

        return vi;
    }

    /**
     * Asks for confirmation before removal; only the yes button sends the request, and both
     * buttons close the dialog first.
     */
    private void buildRemoveFriendDialog(final Friend friend, final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Vuoi rimuovere " + friend.getName() + " dagli amici?");
        builder.setCancelable(true);
        builder.setPositiveButton(
                R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // removeFriend drops the friend's row when the server call succeeds.
                        removeFriend(friend.getId(), friend, view);
                    }
                });
        builder.setNegativeButton(
                R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Picks the game day for the challenge from two values stored in preferences and asks for
     * confirmation before sending it.
     */
    private void buildCreateChallenge(final Friend friend, final View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        Integer defDay = pref.getObject("default_challenge_day", Integer.class);
        Integer nextDay = pref.getObject("next_play_game", Integer.class);

        // If the default challenge day comes before the next game day, the title names the next
        // game day and the challenge is sent for it. Otherwise both use the default day.
        if (defDay < nextDay) {
            // For example, a default day of 5 and a next game day of 7 gives the title "PROSSIMA
            // GIORNATA (7a)" and a challenge for day 7; with 8 and 7, or with 7 and 7, the title
            // is "GIORNATA 8" or "GIORNATA 7" and the default day is sent.
            builder.setTitle("PROSSIMA GIORNATA (" + pref.getObject("next_play_game", String.class) + "a)");
        } else {
            builder.setTitle("GIORNATA " + pref.getObject("default_challenge_day", String.class));
        }

        builder.setMessage("Vuoi lanciare la tua sfida a " + friend.getName() + "?");
        builder.setCancelable(true);
        builder.setPositiveButton(
                R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Repeats the title's comparison on the same two values read when the
                        // dialog was built, so the day sent always matches the title shown.
                        createChallenge(friend, defDay < nextDay ? nextDay : defDay, view);
                    }
                });
        builder.setNegativeButton(
                R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Posts user_id and day_id as a JSON body; the same preference keys supply the auth header as
     * in removeFriend and addFriend.
     */
    private void createChallenge(final Friend friend, final int dayId, final View view) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", friend.getId());
        params.put("day_id", String.valueOf(dayId));

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, Config.getActiveServer() + "mobile_api/v1/challenges/create", new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // A 2xx answer can still report failure through "success": false, in
                            // which case the server's "error" text is shown; both outcomes use the
                            // same orange Snackbar.
                            if (!response.getBoolean("success")) {
                                Log.e("CREATE CHALLENGE", response.toString());
                                Snackbar errSnack = Snackbar.make(view, response.getString("error"), Snackbar.LENGTH_LONG);
                                errSnack.getView().setBackgroundColor(Color.parseColor("#ffff8800"));
                                errSnack.show();
                            } else {
                                Log.e("CREATE CHALLENGE", response.toString());
                                Snackbar okSnack = Snackbar.make(view, "Sfida lanciata!", Snackbar.LENGTH_LONG);
                                okSnack.getView().setBackgroundColor(Color.parseColor("#ffff8800"));
                                okSnack.show();
                            }
                        } catch (JSONException e) {
                            // An answer without a boolean "success" or, on failure, without a
                            // string "error" ends here, and no Snackbar is shown.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only an error that carries a response body is reported; timeouts and lost
                // connections have no body and leave no message on screen.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String errMsg = new String(response.data);
                    JSONObject errObj = null;
                    try {
                        errObj = new JSONObject(errMsg);
                        Snackbar errSnack = Snackbar.make(view, (CharSequence) errObj.get("error"), Snackbar.LENGTH_LONG);
                        errSnack.getView().setBackgroundColor(Color.RED);
                        errSnack.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // The "logged_in" preference holds the key under which the logged-in User is
                // stored, so the token is found in two lookups.
                String loggedKey = pref.getObject("logged_in", String.class);
                User loggedInUser = pref.getObject(loggedKey, User.class);
                params.put("Authorization", "Token token=" + loggedInUser.getToken());

                return params;
            }
        };
        Log.e("REQUEST", req.toString());
        // The request goes to the queue FantaBook provides for this context, and its listeners run
        // later on the main thread.
        RequestQueue rq = FantaBook.getRequestQueue(activity.getBaseContext());
        rq.add(req);
    }

    /**
     * Asks for confirmation before adding; only the yes button calls addFriend, and both buttons
     * close the dialog first.
     */
    private void buildAddFriendDialog(final Friend friend, final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Vuoi aggiungere " + friend.getName() + " agli amici?");
        builder.setCancelable(true);
        builder.setPositiveButton(
                R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        addFriend(friend.getId(), friend, view);
                    }
                });
        builder.setNegativeButton(
                R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Posts other_user_id to the remove endpoint with the same Authorization header as the other
     * requests.
     */
    private void removeFriend(String friendId, final Friend friend, final View view) {
        Map<String, String> params = new HashMap<>();
        params.put("other_user_id", friendId);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, Config.getActiveServer() + "mobile_api/v1/users/remove_friend", new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Any 2xx answer counts as success, whatever its body holds, so the row is
                        // always dropped once Volley delivers a response.
                        Snackbar okSnack = Snackbar.make(view, "Amico rimosso con successo.", Snackbar.LENGTH_LONG);
                        okSnack.getView().setBackgroundColor(Color.parseColor("#689f38"));
                        okSnack.show();

                        removeRow(friend);
                        notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String errMsg = new String(response.data);
                    JSONObject errObj = null;
                    try {
                        errObj = new JSONObject(errMsg);
                        Snackbar errSnack = Snackbar.make(view, (CharSequence) errObj.get("error"), Snackbar.LENGTH_LONG);
                        errSnack.getView().setBackgroundColor(Color.RED);
                        errSnack.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                String loggedKey = pref.getObject("logged_in", String.class);
                User loggedInUser = pref.getObject(loggedKey, User.class);
                params.put("Authorization", "Token token=" + loggedInUser.getToken());

                return params;
            }
        };
        Log.e("REQUEST", req.toString());
        RequestQueue rq = FantaBook.getRequestQueue(activity.getBaseContext());
        rq.add(req);
    }

    /**
     * Posts other_user_id to the add endpoint; the answer's shape decides whether the friend was
     * already present or has just been added.
     */
    private void addFriend(String friendId, final Friend friend, final View view) {
        Map<String, String> params = new HashMap<>();
        params.put("other_user_id", friendId);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, Config.getActiveServer() + "mobile_api/v1/users/add_friend", new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Only the presence of a "success" key is checked, not its value: any
                        // answer carrying it is read as "already a friend", and the row is dropped
                        // either way.
                        if (response.has("success")) {
                            Snackbar alreadyFriend = Snackbar.make(view, "Amico già presente in lista.", Snackbar.LENGTH_LONG);
                            alreadyFriend.getView().setBackgroundColor(Color.RED);
                            alreadyFriend.show();

                            // remove friend from list
                            removeRow(friend);
                            notifyDataSetChanged();
                        } else if (!response.has("success")) {
                            Snackbar okSnack = Snackbar.make(view, "Amico aggiunto con successo.", Snackbar.LENGTH_LONG);
                            okSnack.getView().setBackgroundColor(Color.parseColor("#689f38"));
                            okSnack.show();

                            // remove friend from list
                            removeRow(friend);
                            notifyDataSetChanged();
                            Log.e("RESP", response.toString());

                            // add new friend to user list
                            addUserToPrevList(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String errMsg = new String(response.data);
                    JSONObject errObj = null;
                    try {
                        errObj = new JSONObject(errMsg);
                        Snackbar errSnack = Snackbar.make(view, (CharSequence) errObj.get("error"), Snackbar.LENGTH_LONG);
                        errSnack.getView().setBackgroundColor(Color.RED);
                        errSnack.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                String loggedKey = pref.getObject("logged_in", String.class);
                User loggedInUser = pref.getObject(loggedKey, User.class);
                params.put("Authorization", "Token token=" + loggedInUser.getToken());

                return params;
            }
        };
        Log.e("REQUEST", req.toString());
        RequestQueue rq = FantaBook.getRequestQueue(activity.getBaseContext());
        rq.add(req);
    }

    // A filter may have replaced the shown list, or an earlier answer shrunk it, since the row was
    // tapped: the friend is looked up by id in the shown list and in the full one behind a filter.
    private void removeRow(Friend friend) {
        // Runs the same scan over the shown list and the full list; a null list, as auxDataset is
        // with the first constructor, is skipped, and i-- re-checks the index after a removal so
        // that duplicate ids are all removed.
        for (ArrayList<Friend> list : Arrays.asList(friendList, auxDataset))
            for (int i = 0; list != null && i < list.size(); i++)
                if (list.get(i).getId().equals(friend.getId())) list.remove(i--);
    }

    /**
     * Rebuilds the stored "fantabook_friends" list from the answer's "own_friends" array,
     * replacing the whole stored list rather than appending; the adapter's own lists stay as they
     * are.
     */
    private void addUserToPrevList(JSONObject response) {

        try {
            // Every field below is read with a getter that throws when the key is missing or the
            // wrong type, so one bad entry stops the method before anything is stored.
            JSONArray users = response.getJSONArray("own_friends");

            ArrayList<Friend> players = new ArrayList<>();
            FriendList newFriends = new FriendList();
            for (int i = 0; i < users.length(); i++) {
                Friend user = new Friend();

                JSONObject player = (JSONObject) users.get(i);
                user.setId(player.getString("id"));
                user.setName(player.getString("name"));
                user.setTeamName(player.getString("team_name"));
                user.setScore(player.getString("score"));
                user.setFbID(player.getString("fb"));
                user.setEur(player.getString("eur"));
                user.setUsd(player.getString("usd"));
                user.setCoins(player.getString("coins"));
                user.setRating1(player.getString("rating1_txt"));
                user.setRating2(player.getString("rating2_txt"));
                user.setVip(player.getBoolean("vip"));
                user.setAwardPercent(player.getString("awards_percent"));
                user.setRat1(player.getString("rat1"));
                user.setRat2(player.getString("rat2"));

                // Each entry must hold a "city" object; only its "name" is kept.
                JSONObject city = player.getJSONObject("city");
                user.setCity(city.getString("name"));

                players.add(user);
            }

            // The old list is only removed after every entry has parsed, so a failed parse leaves
            // the stored list as it was.
            pref.removeObject("fantabook_friends");
            pref.commit();

            newFriends.setFriendList(players);

            pref.putObject("fantabook_friends", newFriends);
            pref.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // =============================
    // Filterable
    // =============================

    @Override
    public Filter getFilter() {
        // Created on first use and reused, so every call returns the same filter for this adapter.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {
        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Upper-casing both sides makes the match case-insensitive: the constraint "ros"
            // matches "Rossi" because "ROSSI" contains "ROS".
            if(constraint != null && constraint.length()>0) {
                ArrayList<Friend> filterList = new ArrayList<>();
                for(int i = 0; i < auxDataset.size(); i++){
                    if((auxDataset.get(i).getName().toUpperCase())
                            .contains(constraint.toString().toUpperCase())){
                        // Matches are copies with only the name, team name, id and Facebook id
                        // set; other fields such as score stay unset, and these copies are what
                        // the view-profile button passes on.
                        Friend f = new Friend();
                        f.setName(auxDataset.get(i).getName());
                        f.setTeamName(auxDataset.get(i).getTeamName());
                        f.setId(auxDataset.get(i).getId());
                        f.setFbID(auxDataset.get(i).getFbID());
                        filterList.add(f);
                    }
                }

                results.count = filterList.size();
                results.values = filterList;
            } else {
                // An empty or null constraint returns auxDataset itself rather than a copy, so
                // afterwards friendList and auxDataset are again the same list.
                results.count =auxDataset.size();
                results.values =auxDataset;
            }
            return results;
        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps the list reference instead of copying into it; removeRow still reaches the
            // full list through auxDataset and matches the filtered copies by id.
            friendList = (ArrayList<Friend>) results.values;
            notifyDataSetChanged();
        }
    }
}
