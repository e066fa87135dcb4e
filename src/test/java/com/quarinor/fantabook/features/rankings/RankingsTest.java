package com.quarinor.fantabook.features.rankings;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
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
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        for (int t = 0; t < 3; t++) {
            tabs.getTabAt(4 + t).select();
            Class<?> type = fragments[t];
            waitUntil(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.home_container)));
            View view = main.getSupportFragmentManager().findFragmentById(R.id.home_container).getView();
            ListView list = view.findViewById(R.id.listview);
            waitUntil(() -> list.getAdapter().getCount() >= 2);
            assertEquals(expected[t][0], text(view, R.id.score));
            for (int i = 0; i < 2; i++) {
                View row = list.getAdapter().getView(i, null, list);
                assertEquals(expected[t][i + 1], text(row, R.id.position) + " " + text(row, R.id.player_name) + " " + text(row, R.id.score));
            }
        }
    }
}
