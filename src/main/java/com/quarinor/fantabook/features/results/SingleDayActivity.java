/*
 * Shows the detail of one matchday from the JSON text that ResultsActivity passes in the
 * "single_day" extra. parseDayResult turns that text into a ResultDay holding score, day id,
 * tactic, and a map from role name to players. onCreate then shows that map in an expandable list
 * under four fixed role headers, and fills in the title, total score and tactic. The adapter finds
 * each group's players by its header text, so the role names in the JSON must match those headers.
 */
package com.quarinor.fantabook.features.results;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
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
import com.quarinor.fantabook.data.Player;
import com.quarinor.fantabook.data.ResultDay;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleDayActivity extends AppCompatActivity {
    TextView totalScore;
    TextView title;
    TextView tactic;
    FantaBook app;
    ResultDay rd;
    ExpandableListView team;
    ResultAdapter adapter;
    List<String> headers;
    HashMap<String, ArrayList<Player>> team_players;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_day);
        app = (FantaBook) getApplication();
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Risultati");
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleDayActivity.this.onBackPressed();
                finish();
            }
        });

        // rd is built here, so this must run before any of the lines below read it.
        parseDayResult();




        team_players = rd.getPlayers();
        // Group order is fixed. Each header is used as a key into team_players, so it must equal a
        // role "name" from the response.
        headers = new ArrayList<>();
        headers.add("Portiere");
        headers.add("Difesa");
        headers.add("Centrocampo");
        headers.add("Attacco");
        team = findViewById(R.id.team_list);
        // The activity is passed as both the Activity and the Context argument.
        adapter = new ResultAdapter(this, this, headers, team_players, getResources());
        team.setAdapter(adapter);

        title = findViewById(R.id.title);
        title.setText("Giornata " + rd.getDay());

        totalScore = findViewById(R.id.total_score);
        totalScore.setText("Punteggio totale { " + rd.getScore() + " }");
        tactic = findViewById(R.id.tactic);
        tactic.setText("Tattica scelta { " + rd.getTactic() + " }");


    }

    private void parseDayResult(){
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Holds the full detail response that goDayDetails-style request in ResultsActivity
        // received, as text.
        String day_result = extras.getString("single_day");
        try {
            JSONObject object = new JSONObject(day_result);
            rd = new ResultDay();
            rd.setScore(object.getString("score"));
            // "day_id" feeds the title shown in onCreate.
            rd.setDay(object.getString("day_id"));

            JSONObject formation = object.getJSONObject("formation");
            rd.setTactic(formation.getString("tactic"));

            JSONArray roles = formation.getJSONArray("roles");

            HashMap<String,ArrayList<Player>> players = new HashMap<>();
            // Each role gives a name and a players array. A name seen again replaces the earlier
            // entry, because HashMap.put overwrites.
            for(int i = 0; i < roles.length(); i++){
                JSONObject role = roles.getJSONObject(i);
                String name = role.getString("name");
                JSONArray rolePlayers = role.getJSONArray("players");
                ArrayList<Player> entry = new ArrayList<>();
                for(int j=0;j<rolePlayers.length();j++){
                    JSONObject currentPlayer = rolePlayers.getJSONObject(j);
                    Player p = new Player();
                    // A player with no "score" key shows the text "S.V." in the score column.
                    if(currentPlayer.has("score")){
                        p.setScore(currentPlayer.getString("score"));
                    }else{
                        p.setScore("S.V.");
                    }
                    p.setName(currentPlayer.getString("name"));
                    entry.add(p);
                }
                players.put(name,entry);
                Log.e(name, entry.toString());
            }
            rd.setPlayers(players);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Groups index the header list; the children of a group are the players stored under that
     * header in the role map.
     */
    public class ResultAdapter extends BaseExpandableListAdapter {
        Activity activity;
        Context context;
        private List<String> expandableListTitle;

        private HashMap<String, ArrayList<Player>> expandableListDetail;
        Resources res;

        public ResultAdapter(Activity activity,Context context, List<String> expandableListTitle,
                         HashMap<String, ArrayList<Player>> expandableListDetail, Resources res) {
            this.context = context;
            this.expandableListTitle = expandableListTitle;
            this.expandableListDetail = expandableListDetail;
            this.res = res;
            this.activity = activity;
        }

        @Override
        public Object getChild(int listPosition, int expandedListPosition) {
            // Finds the header at listPosition, then takes the player at expandedListPosition from
            // that role's list.
            return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                    .get(expandedListPosition);
        }

        @Override
        public long getChildId(int listPosition, int expandedListPosition) {
            // The index only identifies a child within its own group; hasStableIds returns false,
            // so the list does not rely on it.
            return expandedListPosition;
        }

        @Override
        public View getChildView(int listPosition, final int expandedListPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final Player player = (Player) getChild(listPosition, expandedListPosition);

            // A new row is inflated only when there is no recycled view to reuse.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.item_result_day, null);
            }

            TextView expandedListTextView = convertView
                    .findViewById(R.id.player_name_team);

            expandedListTextView.setText(player.getName());
            // The same variable is reused for the score view in the same row.
            expandedListTextView = convertView.findViewById(R.id.score);


            expandedListTextView.setText(player.getScore());

            return convertView;
        }

        @Override
        public int getChildrenCount(int listPosition) {
            // The count comes from the map lookup by header text, so it matches what getChild can
            // return.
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
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.item_team_section, null);
            }
            TextView listTitleTextView = (TextView) convertView
                    .findViewById(R.id.section_title);
            listTitleTextView.setTypeface(null, Typeface.BOLD);
            ExpandableListView mExpandableListView = (ExpandableListView) parent;
            // parent is the ExpandableListView, and every group is expanded each time it is bound,
            // so players show without a tap.
            mExpandableListView.expandGroup(listPosition);
            listTitleTextView.setText(listTitle);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are only positions, so they are not stable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int listPosition, int expandedListPosition) {
            return true;
        }
    }

}
