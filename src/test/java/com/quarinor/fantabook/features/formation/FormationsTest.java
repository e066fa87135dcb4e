/*
 * Checks the Formazione tab of the main screen against the formations held in the test server's
 * state, for the day Home chose. Each test opens Home as one user, switches to tab index 2 and
 * reads the FormationsFragment view. One user has a formation sent for a day that has started, so
 * it is shown read-only. The other user has none, so the tab shows the empty panel, whose insert
 * button leads to the ad screen.
 */
package com.quarinor.fantabook.features.formation;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ExpandableListView;

import com.quarinor.fantabook.R;
import com.quarinor.fantabook.features.ads.AdColonyActivity;
import com.quarinor.fantabook.features.team.ScreenTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubserver.GameState;

/** The Formazione tab reading the stored sent_formations for the day Home picked. */
public class FormationsTest extends ScreenTest {

    /**
     * Selects tab index 2 and returns the root view of its FormationsFragment, so it only works
     * once the main screen is open.
     */
    private View tab() throws Exception {
        tab(main, 2);
        return content(main, FormationsFragment.class).getView();
    }

    @Test
    public void startedDayShowsStartersAndBenchWithoutEdit() throws Exception {
        openHome("mario@example.com", "password1");
        View tab = tab();
        // Entry 4 is read because the title is expected to show Giornata 4, so this stored
        // formation is the one the list renders.
        GameState.Formation sent = server.state().user("mario@example.com").formations.get(4);
        GameState.Tactic t = server.state().tactic(sent.tacticId);
        assertEquals("Giornata 4", text(tab, R.id.title));
        assertEquals("Tattica selezionata { " + t.name + " }", text(tab, R.id.tactic));
        assertEquals(View.GONE, tab.findViewById(R.id.edit).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.if_no_formation).getVisibility());
        List<String> names = new ArrayList<>(), labels = new ArrayList<>();
        // Walks roles 1 to 4 in order, and within each role the first t.r[r] players are starters.
        // For example, a tactic with 4 in role 2 and 6 players listed there gives four Titolare
        // labels, then two Panchina.
        for (int r = 1; r <= 4; r++)
            for (int i = 0; i < sent.r.get(r).size(); i++) {
                names.add(server.state().player(sent.r.get(r).get(i)).name);
                labels.add(i < t.r[r] ? "Titolare" : "Panchina");
            }
        ExpandableListView list = tab.findViewById(R.id.team_list);
        // The list fills after loading, so the test waits for the full count before comparing
        // names and labels in order.
        waitUntil(() -> texts(list, R.id.player_name_team).size() == names.size());
        assertEquals(names, texts(list, R.id.player_name_team));
        assertEquals(labels, texts(list, R.id.is_benched));
    }

    @Test
    public void dayWithoutFormationShowsEmptyPanel() throws Exception {
        openHome("anna@example.com", "password3");
        View tab = tab();
        // Without a formation, the title shows the server's next day instead of a stored one.
        assertEquals("Giornata " + server.state().nextDay(), text(tab, R.id.title));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.if_no_formation).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.disappear).getVisibility());
        // Insert goes through the ad screen, which carries where to go next in its nextMove extra.
        tab.findViewById(R.id.insert).performClick();
        assertEquals("formation", next(main, AdColonyActivity.class).getIntent().getStringExtra("nextMove"));
    }
}
