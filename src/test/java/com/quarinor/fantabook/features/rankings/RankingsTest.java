package com.quarinor.fantabook.features.rankings;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.quarinor.fantabook.R;

import org.junit.Test;

/** J17: the three ranking tabs of the main screen. */
public class RankingsTest extends LoggedInTest {

    @Test
    public void tabsShowMyScoreOrNcAndRowsInServerOrder() throws Exception {
        logIn();
        Class<?>[] fragments = {GlobalRankingFragment.class, ChampionsRankingFragment.class, EuroLeagueRankingFragment.class};
        String[][] expected = {{"124", "1° Anna Neri 143", "2° Mario Rossi 124"},
                {"35", "1° Anna Neri 41", "2° Mario Rossi 35"},
                {"N.C.", "1° Luigi Verdi 30", "2° Anna Neri 27"}};
        for (int t = 0; t < 3; t++) {
            tab(main, 4 + t);
            View view = content(main, fragments[t].asSubclass(Fragment.class)).getView();
            ListView list = view.findViewById(R.id.listview);
            waitUntil(() -> list.getAdapter().getCount() >= 2);
            assertEquals(expected[t][0], text(view, R.id.score));
            for (int i = 0; i < 2; i++) {
                View row = row(list, i);
                assertEquals(expected[t][i + 1], text(row, R.id.position) + " " + text(row, R.id.player_name) + " " + text(row, R.id.score));
            }
        }
    }
}
