/*
 * Displays an opponent's formation, read from the stored preferences under
 * "opponent_challenge_formation", as an always-expanded list split into four role sections.
 * onCreate loads the Formation, takes its players map and hands it with the section headers to the
 * inner adapter, which looks up each section's players by header text. Each row is labelled
 * starter or bench by playerBenched, which compares the row's index within its section against
 * that section's count from the formation. Navigating up removes the stored formation before the
 * screen closes.
 */
package com.quarinor.fantabook.features.competitions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.data.Formation;
import com.quarinor.fantabook.data.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChallengeFormationActivity extends AppCompatActivity {

    FantaBook app;

    TextView tactic;
    TextView name;
    TextView teamName;

    ExpandableListView team;

    ChallengeFormationAdapter adapter;
    List<String> headers;
    /**
     * Keyed by the header strings; every header needs an entry, or getChildrenCount and getChild
     * fail with a NullPointerException when they look it up.
     */
    HashMap<String, ArrayList<Player>> team_players;

    /**
     * Kept as a field because playerBenched reads its per-section counts each time a row is drawn.
     */
    Formation formation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_formation);
        app = (FantaBook) getApplication();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Sfida");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCreate reads the formation back from this key, so once it is removed here a
                // new one has to be stored before the screen opens again.
                app.getComplexPreference().removeObject("opponent_challenge_formation");
                app.getComplexPreference().commit();
                onBackPressed();
                finish();
            }
        });

        // List order fixes the group positions: 0 goalkeepers to 3 attack, which playerBenched
        // maps to getR1 through getR4.
        headers = new ArrayList<>();
        headers.add("Portieri");
        headers.add("Difesa");
        headers.add("Centrocampo");
        headers.add("Attacco");

        formation = app.getComplexPreference().getObject("opponent_challenge_formation", Formation.class);

        team_players = formation.getPlayers();

        team = findViewById(R.id.team_list);
        // The adapter inflates rows with the base context passed here, not with the activity.
        adapter = new ChallengeFormationAdapter(ChallengeFormationActivity.this, this.getBaseContext(), headers, team_players, getResources());
        team.setAdapter(adapter);

        tactic = findViewById(R.id.tactic);
        tactic.setText("Tattica selezionata { " + formation.getTactic() + " }");
        name = findViewById(R.id.name);
        name.setText(formation.getChallengerName());
        teamName = findViewById(R.id.team);
        teamName.setText(formation.getChallengerTeam());
    }

    // logica che separa istanze di panchina da istanze di titolare
    private String playerBenched(int pos, int index) {
        String benched = "";
        // pos picks the section's count (0 uses getR1, 1 getR2, 2 getR3, 3 getR4) and rows whose
        // index is below it are starters; e.g. with getR2() = 4, rows 0 to 3 of Difesa read
        // Titolare and row 4 onward Panchina. Any other pos returns the empty string.
        switch (pos) {
            case 0:
                if (index < formation.getR1()) {
                    benched = "Titolare";
                    break;
                }
                benched = "Panchina";
                break;
            case 1:
                if (index < formation.getR2()) {
                    benched = "Titolare";
                    break;
                }
                benched = "Panchina";
                break;
            case 2:
                if (index < formation.getR3()) {
                    benched = "Titolare";
                    break;
                }
                benched = "Panchina";
                break;
            case 3:
                if (index < formation.getR4()) {
                    benched = "Titolare";
                    break;
                }
                benched = "Panchina";
                break;
            default:
                break;
        }
        return benched;
    }

    // Adapter class for the expandable view
    public class ChallengeFormationAdapter extends BaseExpandableListAdapter {

        Activity activity;
        Context context;
        /**
         * Title list and player map are the activity's own objects held by reference, so the
         * adapter sees any later change to them.
         */
        private List<String> expandableListTitle;
        private HashMap<String, ArrayList<Player>> expandableListDetail;
        Resources res;

        public ChallengeFormationAdapter(Activity a, Context mC, List<String> titles, HashMap<String, ArrayList<Player>> items, Resources r) {
            this.context = mC;
            this.expandableListTitle = titles;
            this.expandableListDetail = items;
            this.res = r;
            this.activity = a;
        }

        @Override
        // Returns the player at the given position
        public Object getChild(int lPos, int sPos) {
            // Finds the section's player list through its header text, then takes the row;
            // getChildrenCount uses the same lookup.
            return expandableListDetail.get(expandableListTitle.get(lPos)).get(sPos);
        }

        @Override
        public long getChildId(int lPos, int sPos) {
            // Ids are positions within a group only, so they repeat across groups; hasStableIds
            // returns false accordingly.
            return sPos;
        }

        @Override
        // create the child view for every row
        public View getChildView(int lPos, final int sPos, boolean b, View view, ViewGroup vg) {

            Player p = (Player) getChild(lPos, sPos);

            // A recycled row is reused and only inflated when absent; all three texts are set on
            // every call, so a reused row never shows the previous player.
            if(view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.item_sent_formation, null);
            }

            TextView name = (TextView) view.findViewById(R.id.player_name_team);
            name.setText(p.getName());

            TextView team = (TextView) view.findViewById(R.id.player_team);
            team.setText(p.getTeam());

            TextView isBenched = (TextView) view.findViewById(R.id.is_benched);
            // playerBenched belongs to the enclosing activity; this inner, non-static adapter can
            // call it and so reads the activity's formation.
            isBenched.setText(playerBenched(lPos, sPos));

            return view;
        }

        @Override
        // Return the number of children items
        public int getChildrenCount(int lPos) {
            return expandableListDetail.get(expandableListTitle.get(lPos)).size();
        }

        @Override
        public Object getGroup(int lPos) {
            return expandableListTitle.get(lPos);
        }

        @Override
        public int getGroupCount() {
            return expandableListTitle.size();
        }

        @Override
        // Create the title of the section
        public View getGroupView(int lPos, boolean b, View view, ViewGroup vg) {
            String title = (String) getGroup(lPos);
            if(view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                view = layoutInflater.inflate(R.layout.item_team_section, null);
            }
            TextView team_title = (TextView) view.findViewById(R.id.section_title);
            team_title.setTypeface(null, Typeface.BOLD);
            // keeps every group expanded
            ExpandableListView eLV = (ExpandableListView) vg;
            eLV.expandGroup(lPos);
            team_title.setText(title);

            return view;
        }

        @Override
        public long getGroupId(int lPos) {
            return lPos;
        }

        @Override
        public boolean hasStableIds() {
            // False lets the list treat ids as changeable, matching the per-group child ids.
            return false;
        }

        @Override
        public boolean isChildSelectable(int lP, int sP) {
            // Every player row can be selected.
            return true;
        }

    }

}
