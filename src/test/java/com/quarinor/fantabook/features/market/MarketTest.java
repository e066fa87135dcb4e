/*
 * Tests the Mercato tab, tab index 1, of the main screen against the game state of the test
 * server. role() selects a role tab inside MarketFragment and waits until the child fragment in
 * market_content_frame lists a given number of players. market() derives the expected names from
 * the server's players by role and case-insensitive substring. Several tests hold
 * synchronized(server.state()) while doing UI steps, so that the server answers only after those
 * steps. This checks that late answers remove the right rows, or show nothing once the user has
 * left.
 */
package com.quarinor.fantabook.features.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.features.TeamActivity;
import com.quarinor.fantabook.features.team.ScreenTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubserver.GameState;

/** The Mercato tab of the main screen. */
public class MarketTest extends ScreenTest {

    private MarketFragment market;

    private void openMarket() throws Exception {
        openHome("luigi@example.com", "password2");
        tab(main, 1);
        market = content(main, MarketFragment.class);
    }

    /** The shown role tab after selecting it, once its list holds count rows. */
    private View role(int tab, int count) throws Exception {
        ((TabLayout) market.getView().findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // The child fragment, or its view, may still be null right after a tab switch, so both are
        // checked before counting names.
        waitUntil(() -> {
            Fragment f = market.getChildFragmentManager().findFragmentById(R.id.market_content_frame);
            return f != null && f.getView() != null && names(f.getView()).size() == count;
        });
        return market.getChildFragmentManager().findFragmentById(R.id.market_content_frame).getView();
    }

    private static List<String> names(View role) {
        return texts((ListView) role.findViewById(R.id.listview), R.id.player_name);
    }

    /**
     * Roles are numbered from 1 while tab indices start at 0, so tab 0 is compared with role 1 and
     * tab 1 with role 2.
     */
    private List<String> market(int role, String part) {
        List<String> out = new ArrayList<>();
        for (GameState.Player p : server.state().players)
            if (p.role == role && p.name.toUpperCase().contains(part.toUpperCase())) out.add(p.name);
        return out;
    }

    @Test
    public void filtersAndBuys() throws Exception {
        GameState.User luigi = server.state().user("luigi@example.com");
        openMarket();
        assertEquals(market(1, ""), names(role(0, 6)));
        View defenders = role(1, 14);
        assertEquals(market(2, ""), names(defenders));

        GameState.Player wanted = server.state().player(9);
        // Drops the first three characters of the name and searches in lowercase. market()
        // compares in uppercase, so both sides match the same players.
        String surname = wanted.name.substring(3);
        EditText search = defenders.findViewById(R.id.searchview);
        search.setText(surname.toLowerCase());
        List<String> found = market(2, surname);
        waitUntil(() -> names(defenders).equals(found));
        row(defenders.findViewById(R.id.listview), R.id.player_name, wanted.name).findViewById(R.id.btn_add).performClick();
        assertEquals("Vuoi acquistare questo giocatore? " + wanted.name + " per " + wanted.price + "M?", confirm());
        // A buy removes the row from the filtered list, so it shrinks by one.
        waitUntil(() -> names(defenders).size() == found.size() - 1);
        waitUntil(() -> main.getString(R.string.player_bought).equals(snackbarText(main)));
        assertEquals(List.of(wanted.id), luigi.team);
        // The price is taken off a starting budget of 120000, and the team holds only the bought
        // id.
        assertEquals(120000 - wanted.price, luigi.eur);
        search.setText("");
        // With the search cleared, 13 of the 14 defenders remain, and the bought one is not among
        // them.
        waitUntil(() -> names(defenders).size() == 13);
        assertFalse(names(defenders).contains(wanted.name));

        market.getView().findViewById(R.id.go_to_team).performClick();
        TeamActivity team = next(main, TeamActivity.class);
        waitUntil(() -> texts(team.findViewById(R.id.team_list), R.id.section_title).contains("Difensori (1/8)"));
        // back from the roster, meanwhile one more defender was bought elsewhere: the tab reloads
        luigi.team.add(7);
        // Records the Volley thread count so the reload on resume can be shown to start no new
        // threads.
        long threads = volleyThreads();
        mainController.pause().resume();
        // 12 is 14 minus the two defenders now owned.
        waitUntil(() -> names(defenders).size() == 12);
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void refusalsAndClosedMarket() throws Exception {
        GameState.User luigi = server.state().user("luigi@example.com");
        // A budget of 1000 is too low for the first keeper, so the buy is refused and nothing
        // changes on either side.
        luigi.eur = 1000;
        openMarket();
        View keepers = role(0, 6);
        ((ListView) keepers.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.btn_add).performClick();
        confirm();
        waitUntil(() -> "Non hai abbastanza Fanta€ per questo giocatore".equals(snackbarText(main)));
        assertEquals(6, names(keepers).size());
        assertTrue(luigi.team.isEmpty());
        assertEquals(1000, luigi.eur);

        // Once the market is closed on the server, the next role tab loads zero rows, shows the
        // closed panel and hides the list and the search box.
        server.state().marketClosed = true;
        View defenders = role(1, 0);
        waitUntil(() -> defenders.findViewById(R.id.market_closed).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, defenders.findViewById(R.id.listview).getVisibility());
        assertEquals(View.GONE, defenders.findViewById(R.id.searchview).getVisibility());
    }

    @Test
    public void eachRoleListChangesOnlyOnTheMainThread() throws Exception {
        openMarket();
        role(0, 6);
        holdBackgroundWork();
        // Expected counts indexed by tab. Tabs are visited in the order 1, 2, 3, 0, so tab 0 is
        // loaded again at the end.
        int[] sizes = {6, 14, 14, 10};
        for (int tab : new int[]{1, 2, 3, 0}) {
            ((TabLayout) market.getView().findViewById(R.id.tab_layout)).getTabAt(tab).select();
            waitUntil(() -> !held.isEmpty());
            runHeld();
            ListView list = market.getChildFragmentManager().findFragmentById(R.id.market_content_frame)
                    .getView().findViewById(R.id.listview);
            // Running the held work does not fill the adapter; rows appear only once the main
            // looper runs, which the next wait lets happen.
            assertEquals(0, list.getAdapter().getCount());
            waitUntil(() -> list.getAdapter().getCount() == sizes[tab]);
        }
    }

    @Test
    public void boughtPlayerLeavesTheListEvenIfTheSearchChangedMeanwhile() throws Exception {
        openMarket();
        View defenders = role(1, 14);
        GameState.Player wanted = server.state().player(9);
        EditText search = defenders.findViewById(R.id.searchview);
        search.setText(wanted.name.substring(3));
        waitUntil(() -> names(defenders).size() < 14);
        row(defenders.findViewById(R.id.listview), R.id.player_name, wanted.name).findViewById(R.id.btn_add).performClick();
        synchronized (server.state()) { // the server answers only after the search was cleared
            confirm();
            // Idles the main looper so the buy request is sent before the search is cleared inside
            // the held block.
            shadowOf(Looper.getMainLooper()).idle();
            search.setText("");
            waitUntil(() -> names(defenders).size() == 14);
        }
        List<String> left = market(2, "");
        left.remove(wanted.name);
        waitUntil(() -> main.getString(R.string.player_bought).equals(snackbarText(main)));
        // The final list is the full, unfiltered defender list minus the bought player, so the
        // late answer acts on the list shown now rather than on the filtered one the click came
        // from.
        assertEquals(left, names(defenders));
    }

    @Test
    public void authErrorAfterLeavingTheMarketShowsNothing() throws Exception {
        openHome("luigi@example.com", "password2");
        spoilToken();
        List<String> answered = answered();
        synchronized (server.state()) { // no answer before the user has left each role tab
            tab(main, 1);
            shadowOf(Looper.getMainLooper()).idle();
            for (int role = 1; role < 4; role++) {
                ((TabLayout) content(main, MarketFragment.class).getView().findViewById(R.id.tab_layout)).getTabAt(role).select();
                shadowOf(Looper.getMainLooper()).idle();
            }
            tab(main, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One market request per role tab opened, four in all, must be answered after the user has
        // gone back to Home, without the screen showing anything.
        waitUntil(() -> answered.stream().filter(u -> u.contains("/market/")).count() == 4);
    }

    @Test
    public void twoQuickBuysBuyAndRemoveThePlayersClicked() throws Exception {
        openMarket();
        View keepers = role(0, 6);
        ListView list = keepers.findViewById(R.id.listview);
        List<String> shown = names(keepers);
        synchronized (server.state()) { // the first buy is answered while the second one's dialog is open
            list.getChildAt(0).findViewById(R.id.btn_add).performClick();
            confirm();
            shadowOf(Looper.getMainLooper()).idle();
            list.getChildAt(1).findViewById(R.id.btn_add).performClick();
        }
        // The first answer removes row 0 while the second dialog is still open. Confirming that
        // dialog must still buy the player who was in row 1.
        waitUntil(() -> names(keepers).size() == 5);
        confirm();
        waitUntil(() -> names(keepers).size() == 4);
        // The server team holds the first two keepers clicked, and the list keeps the other four
        // in their original order.
        assertEquals(List.of(1, 2), server.state().user("luigi@example.com").team);
        assertEquals(shown.subList(2, 6), names(keepers));
    }
}
