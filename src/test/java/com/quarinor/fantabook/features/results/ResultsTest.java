/*
 * Drives the results screen opened as menu entry 3. Its background-parsed days are held back to
 * prove they reach the list only after a main-thread post. The rows are then checked newest first,
 * and day 4's detail is opened from its button. The detail screen's title, total, tactic and
 * grouped players are compared with the list row, and the total is rebuilt from the rated players'
 * scores.
 */
package com.quarinor.fantabook.features.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.quarinor.fantabook.R;
import com.quarinor.fantabook.features.rankings.LoggedInTest;

import org.junit.Test;

/** The results list from the menu and a day's detail screen. */
public class ResultsTest extends LoggedInTest {

    @Test
    public void daysNewestFirstAndDetailOfTheDayWithAFormation() throws Exception {
        logIn();
        // Counted before the screen opens, so the check after the detail screen can prove neither
        // screen added a network thread.
        long threads = volleyThreads();
        holdBackgroundWork();
        ResultsActivity results = menu(main, 3, ResultsActivity.class);
        ListView list = results.findViewById(R.id.listview);
        // the parsed days reach the shown list only on the main thread
        waitUntil(() -> !held.isEmpty());
        runHeld();
        // Just after the held work ran, the adapter is still empty, so the rows must arrive
        // through a later main-thread post rather than inline.
        assertEquals(0, list.getAdapter().getCount());
        waitUntil(() -> list.getAdapter().getCount() == 5);
        View day4 = null;
        for (int i = 0; i < 5; i++) {
            View row = row(list, i);
            // Row i shows day 5 - i: row 0 reads Giornata 5 and row 4 reads Giornata 1.
            assertEquals("Giornata " + (5 - i), text(row, R.id.day));
            // only day 4 has a formation
            assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.btn_view_day_detail).getVisibility());
            if (i == 1) day4 = row;
        }
        String listScore = text(day4, R.id.score);
        day4.findViewById(R.id.btn_view_day_detail).performClick();

        SingleDayActivity day = next(results, SingleDayActivity.class);
        // neither the list nor the day's detail started network threads of its own
        assertEquals(threads, volleyThreads());
        assertEquals("Giornata 4", text(day, R.id.title));
        assertEquals("Punteggio totale { " + listScore + " }", text(day, R.id.total_score));
        assertEquals("Tattica scelta { 4-4-2 }", text(day, R.id.tactic));
        ExpandableListView team = day.findViewById(R.id.team_list);
        ExpandableListAdapter adapter = team.getExpandableListAdapter();
        String[] roles = {"Portiere", "Difesa", "Centrocampo", "Attacco"};
        // Eleven players in all, 1 + 4 + 4 + 2, matching the four numbers of the 4-4-2 tactic.
        int[] counts = {1, 4, 4, 2};
        double sum = 0;
        int unrated = 0;
        for (int g = 0; g < 4; g++) {
            assertEquals(roles[g], text(adapter.getGroupView(g, true, null, team), R.id.section_title));
            assertEquals(counts[g], adapter.getChildrenCount(g));
            for (int c = 0; c < counts[g]; c++) {
                View child = adapter.getChildView(g, c, false, null, team);
                // Every player row must carry a non-empty name.
                assertTrue(text(child, R.id.player_name_team).length() > 0);
                String score = text(child, R.id.score);
                if (score.equals("S.V.")) unrated++;
                else sum += Double.parseDouble(score);
            }
        }
        // the total is the sum of the rated players; the unrated one shows S.V.
        assertEquals(1, unrated);
        // The 0.001 tolerance absorbs floating rounding in the sum of decimal scores.
        assertEquals(Double.parseDouble(listScore), sum, 0.001);
    }
}
