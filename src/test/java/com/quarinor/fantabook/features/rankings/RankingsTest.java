/*
 * Tests the three ranking tabs, indices 4 to 6 of the main screen, each backed by its own fragment
 * class. The first test checks each tab's own score, "N.C." when the user is unranked, and the
 * first two rows in server order. It also checks that rows reach the list only on the main thread,
 * and that reattaching a fragment does not duplicate rows. The second test checks that auth
 * failures leave no spinner and are dropped once the tab is left.
 */
package com.quarinor.fantabook.features.rankings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quarinor.fantabook.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The three ranking tabs of the main screen. */
public class RankingsTest extends LoggedInTest {

    @Test
    public void tabsShowMyScoreOrNcAndRowsInServerOrder() throws Exception {
        logIn();
        Class<?>[] fragments = {GlobalRankingFragment.class, ChampionsRankingFragment.class, EuroLeagueRankingFragment.class};
        // Each entry holds the user's own score, then rows 1 and 2 as position, name and score.
        String[][] expected = {{"124", "1° Anna Neri 143", "2° Mario Rossi 124"},
                {"35", "1° Anna Neri 41", "2° Mario Rossi 35"},
                {"N.C.", "1° Luigi Verdi 30", "2° Anna Neri 27"}};
        holdBackgroundWork();
        for (int t = 0; t < 3; t++) {
            tab(main, 4 + t);
            Fragment fragment = content(main, fragments[t].asSubclass(Fragment.class));
            View view = fragment.getView();
            ListView list = view.findViewById(R.id.listview);
            // the parsed rows reach the shown list only on the main thread
            waitUntil(() -> !held.isEmpty());
            runHeld();
            // The held work has run but the adapter is still empty; rows appear only after the
            // main looper runs.
            assertEquals(0, list.getAdapter().getCount());
            waitUntil(() -> list.getAdapter().getCount() >= 2);
            assertEquals(expected[t][0], text(view, R.id.score));
            for (int i = 0; i < 2; i++) {
                View row = row(list, i);
                assertEquals(expected[t][i + 1], text(row, R.id.position) + " " + text(row, R.id.player_name) + " " + text(row, R.id.score));
            }
            // a new view of the same fragment lists each contestant once
            int count = list.getAdapter().getCount();
            // Detaching and then attaching builds a new view and loads again. The row count must
            // equal the first load's count.
            main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
            main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
            waitUntil(() -> !held.isEmpty());
            runHeld();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(count, ((ListView) fragment.getView().findViewById(R.id.listview)).getAdapter().getCount());
        }
    }

    @Test
    public void authFailureLeavesNoSpinnerUpAndIsDroppedOnceTheTabIsLeft() throws Exception {
        logIn();
        spoilToken();
        List<String> done = answered();
        FragmentManager fm = main.getSupportFragmentManager();
        for (int t = 0; t < 3; t++) {
            tab(main, 4 + t);
            // Each tab's auth failure shows the error snackbar and leaves the latest dialog
            // hidden.
            snackbar(main, main.getString(R.string.auth_err));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // the user leaves for Home before the answer comes
        for (int t = 0; t < 3; t++) {
            tab(main, 4 + t);
            fm.executePendingTransactions();
            tab(main, 0);
            fm.executePendingTransactions();
            // Counts answered ranking requests: three from the first loop plus one per tab left,
            // so 4, 5 and 6.
            int n = 4 + t;
            waitUntil(() -> done.stream().filter(u -> u.contains("/rankings/")).count() == n);
        }
    }
}
