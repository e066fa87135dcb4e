/*
 * onCreate fills the matches list once, before the adapter is set, and CalendarAdapter reads that
 * list by position to fill each row's four text fields. The list is never changed afterwards, so
 * the adapter needs no refresh.
 */
package com.quarinor.fantabook.features.competitions.leagues;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quarinor.fantabook.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the matches of a generated league, from the JSON array text in the "calendar" extra.
 */
public class LeagueCalendarActivity extends AppCompatActivity {

    /**
     * Filled only in onCreate; its size is the row count the adapter reports.
     */
    ArrayList<JSONObject> matches = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_league_calendar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Calendario");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        try {
            // If the whole string fails to parse, matches stays empty and nothing is listed; if a
            // later element is not an object, the rows parsed before it are kept.
            JSONArray calendar = new JSONArray(getIntent().getExtras().getString("calendar"));
            for (int i = 0; i < calendar.length(); i++) {
                matches.add(calendar.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ListView listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(new CalendarAdapter());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public class CalendarAdapter extends BaseAdapter {

        public int getCount() {
            return matches.size();
        }

        public Object getItem(int position) {
            return matches.get(position);
        }

        public long getItemId(int position) {
            // Row ids are just positions, since no match id is used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // Reuses a recycled row when the ListView passes one, inflating only when none is
            // given.
            if (vi == null)
                vi = LayoutInflater.from(LeagueCalendarActivity.this).inflate(R.layout.item_league_calendar, parent, false);

            JSONObject match = matches.get(position);
            // For example a match with day "3" gets the heading "Giornata 3". The four keys are
            // read in order, so a missing key throws and leaves the remaining fields of that row
            // unset.
            try {
                ((TextView) vi.findViewById(R.id.day)).setText("Giornata " + match.getString("day"));
                ((TextView) vi.findViewById(R.id.home_team)).setText(match.getString("home_team"));
                ((TextView) vi.findViewById(R.id.away_team)).setText(match.getString("away_team"));
                ((TextView) vi.findViewById(R.id.score)).setText(match.getString("score"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return vi;
        }
    }
}
