/*
 * Shows the formation the user sent for one match day, read from the app's stored preferences, as
 * a list of players grouped by role. onViewCreated picks the day, looks up the sent formation for
 * that day, and either fills the list or switches to the no-formation layout. The insert and edit
 * buttons both open AdColonyActivity with nextMove "formation". The inner adapter draws the role
 * headers and player map built there, and asks playerBenched for each row, which reads the shared
 * formation field to mark the first players of each role as starters.
 */
package com.quarinor.fantabook.features.formation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.data.Formation;
import com.quarinor.fantabook.data.FormationList;
import com.quarinor.fantabook.data.Player;
import com.quarinor.fantabook.features.ads.AdColonyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FormationsFragment extends Fragment {

    LinearLayout _container;
    /**
     * The match day on screen, chosen in onViewCreated and used both in the title and as the key
     * into the sent formations map.
     */
    private int formation_day;
    private TextView _sendTeam;
    private TextView _formationDay;
    LinearLayout _visibleInvisible;
    LinearLayout _ifNoFormation;
    /**
     * Set only when a sent formation exists for formation_day; playerBenched reads it, so the
     * adapter is built only after this is assigned.
     */
    Formation formation;

    FantaBook app;
    TextView title;
    Button edit;
    ExpandableListView team;
    HashMap<String, ArrayList<Player>> team_players;
    List<String> headers;
    SentFormationAdapter adapter;
    TextView tactic;
    Button insert;
    ProgressDialog progressDialog;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_formation, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        app = (FantaBook)getActivity().getApplication();

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.login_in_progress));
        progressDialog.setCancelable(false);
        progressDialog.dismiss();

        _container = (LinearLayout) view.findViewById(R.id.formation_content_frame);
        _visibleInvisible = (LinearLayout) view.findViewById(R.id.disappear);
        _ifNoFormation = (LinearLayout) view.findViewById(R.id.if_no_formation);


        // The stored upcoming day wins only when it exists and click_from_home is true; otherwise
        // next_play_game is used. Example: upcoming_formation 5 with click_from_home true gives
        // day 5, while click_from_home false gives the next_play_game value.
        if( app.getComplexPreference().getObject("upcoming_formation", Integer.class) == null ||
                !app.getComplexPreference().getObject("click_from_home", Boolean.class)) {
            formation_day = app.getComplexPreference().getObject("next_play_game", Integer.class);
        }
        else {
            formation_day = app.getComplexPreference().getObject("upcoming_formation", Integer.class);
        }
////////////////////////////////////////// INSERT ///////////////////////////////////////////////////

            insert = (Button) view.findViewById(R.id.insert);
            // Insert opens the ad screen no matter whether a formation was already sent for this
            // day.
            insert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(FacebookSdk.getApplicationContext(), AdColonyActivity.class);
                    i.putExtra("nextMove", "formation");
                    startActivity(i);
                }
            });

///////////////////////////////////// TITLE, DAY OF APPLAYINF AND TEAM //////////////////////////////////////////////

            title = (TextView) view.findViewById(R.id.title);
            title.setText("Giornata " + formation_day);
            // The sent formations are keyed by day number as a string; a null list is treated as
            // the championship being closed.
            FormationList formations_list = app.getComplexPreference().getObject("sent_formations", FormationList.class);

            if(formations_list != null) {
                // The key is built by string concatenation, so day 7 looks up "7".
                formation = formations_list.getFormations().get("" + formation_day);

                if (formation != null) {

                    edit = (Button) view.findViewById(R.id.edit);

                    // Once the day has started the formation can no longer be changed, so edit is
                    // hidden; before that it opens the same ad screen as insert.
                    if(formation.ifDayStarted()) {
                        edit.setVisibility(View.GONE);
                    } else {
                        edit.setVisibility(View.VISIBLE);
                        edit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(FacebookSdk.getApplicationContext(), AdColonyActivity.class);
                                i.putExtra("nextMove", "formation");
                                startActivity(i);
                            }
                        });
                    }

                    _visibleInvisible.setVisibility(View.VISIBLE);
                    _ifNoFormation.setVisibility(View.GONE);


                    // Order matters: the adapter's group position indexes this list, and
                    // playerBenched maps positions 0 to 3 onto getR1 to getR4, so reordering would
                    // pair a role with another role's starter count. Each header is also the key
                    // used to find that role's players in the formation's map.
                    headers = new ArrayList<String>();
                    headers.add("Portieri");
                    headers.add("Difesa");
                    headers.add("Centrocampo");
                    headers.add("Attacco");

                    team_players = formation.getPlayers();
                    team = (ExpandableListView) view.findViewById(R.id.team_list);
                    adapter = new SentFormationAdapter(this.getActivity(), getActivity().getBaseContext(), headers, team_players, getResources());
                    team.setAdapter(adapter);

                    tactic = (TextView) view.findViewById(R.id.tactic);
                    tactic.setText("Tattica selezionata { " + formation.getTactic() + " }");
                } else {

                    _visibleInvisible.setVisibility(View.GONE);
                    _ifNoFormation.setVisibility(View.VISIBLE);
                }
            }
            else {
                // Only the title changes here; the two content layouts keep whatever visibility
                // the layout file gives them.
                title.setText("CAMPIONATO CHIUSO");
            }
    }

    /**
     * i is the group position and j the player's index inside that group; the result is "Titolare"
     * when j is below that role's starter count from the formation, "Panchina" otherwise, and ""
     * for any group past 3. Example: with getR2() returning 4, the Difesa rows 0 to 3 read
     * Titolare and row 4 reads Panchina, so starters are the first entries of each role's list.
     */
    private String playerBenched(int i, int j) {

        String player_benched;

        switch (i){

            case 0:
                player_benched = "Panchina";

                if( j < formation.getR1() ) {
                    player_benched = "Titolare";
                }

                break;

            case 1:

                player_benched = "Panchina";
                if( j < formation.getR2() ) {
                    player_benched = "Titolare";
                }

                break;

            case 2:

                player_benched = "Panchina";
                if( j < formation.getR3() ) {
                    player_benched = "Titolare";
                }

                break;

            case 3:

                player_benched = "Panchina";
                if( j < formation.getR4() ) {
                    player_benched = "Titolare";
                }

                break;

            default:
                player_benched = "";
                break;
        }

        return player_benched;
    }

    /**
     * Groups are the header strings and children are the players stored under each header in the
     * map handed in by the fragment.
     */
    public class SentFormationAdapter extends BaseExpandableListAdapter {

        Context context;
        Resources res;
        private List<String> expandableListTitle;
        private HashMap<String, ArrayList<Player>> expandableListDetail;
        Activity activity;

        public SentFormationAdapter(Activity activity, Context context, List<String> expandableListTitle,
                                    HashMap<String, ArrayList<Player>> expandableListDetail, Resources res) {
            this.context = context;
            this.expandableListTitle = expandableListTitle;
            this.expandableListDetail = expandableListDetail;
            this.res = res;
            this.activity = activity;
        }


        @Override
        public Object getChild(int listPosition, int expandedListPosition) {

            // Looks up the role's player list by its header string, then takes the player at the
            // given index.
            return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                    .get(expandedListPosition);
        }

        @Override
        public long getChildId(int listPosition, int expandedListPosition) {
            // IDs are plain positions, which is why hasStableIds reports false.
            return expandedListPosition;
        }

        @Override
        public View getChildView(int listPosition, int expandedListPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            Player obj_item = (Player) getChild(listPosition, expandedListPosition);

            // A recycled row is reused when given; otherwise a new one is inflated without a
            // parent.
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_sent_formation, null);
            }

            TextView team_info =  (TextView) convertView.findViewById(R.id.player_name_team);
            team_info.setText(obj_item.getName());

            TextView team_player = (TextView) convertView.findViewById(R.id.player_team);
            team_player.setText(obj_item.getTeam());

            TextView is_benched = (TextView) convertView.findViewById(R.id.is_benched);
            // The starter or bench label comes from the enclosing fragment's playerBenched, so the
            // adapter depends on that fragment's formation field.
            is_benched.setText(playerBenched(listPosition, expandedListPosition));

            return convertView;
        }

        @Override
        public int getChildrenCount(int listPosition) {
            return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                    .size();
        }

        @Override
        public Object getGroup(int listPosition) {
            return this.expandableListTitle.get(listPosition);
        }

        @Override
        public int getGroupCount() {
            return this.expandableListTitle.size();
        }

        @Override
        public long getGroupId(int listPosition) {
            return listPosition;
        }

        @Override
        public View getGroupView(int listPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            String listTitle = (String) getGroup(listPosition);

            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_team_section, null);
            }
            TextView listTitleTextView = (TextView) convertView.findViewById(R.id.section_title);

            // Besides the bold title, the next call expands the group every time its header is
            // drawn, so each role section stays open; the cast relies on the parent being the
            // ExpandableListView.
            listTitleTextView.setTypeface(null, Typeface.BOLD);

            ((ExpandableListView) parent).expandGroup(listPosition);


            listTitleTextView.setText(listTitle);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int listPosition, int expandedListPosition) {
            return true;
        }
    }

}
