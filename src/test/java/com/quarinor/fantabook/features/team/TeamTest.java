/*
 * Checks the team screen, opened as menu entry 0, against the test server's game state, logging in
 * through the form with the account each case needs. The screen groups the roster by role under
 * headers of owned over allowed counts, and those caps grow for VIP users. It also shows whether
 * the roster is complete. Selling from an expanded group asks for confirmation, credits the user
 * and updates headers and buttons. A complete roster not yet subscribed prompts once for the
 * championship, and the market button sends the user back to Home's market tab.
 */
package com.quarinor.fantabook.features.team;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.android.material.tabs.TabLayout;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.features.TeamActivity;
import com.quarinor.fantabook.features.market.MarketFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GameState;

/** TeamActivity from the main menu. */
public class TeamTest extends ScreenTest {

    /**
     * Opens the team screen and waits until its completeness line is visible, the sign that the
     * roster has loaded.
     */
    private TeamActivity team() throws Exception {
        TeamActivity team = menu(main, 0, TeamActivity.class);
        waitUntil(() -> team.findViewById(R.id.formation_complete).getVisibility() == View.VISIBLE);
        return team;
    }

    /**
     * The role headers as shown, in group order.
     */
    private static List<String> headers(TeamActivity team) {
        return texts(team.findViewById(R.id.team_list), R.id.section_title);
    }

    @Test
    public void sellsPlayerThenGoesToMarket() throws Exception {
        GameState.User mario = server.state().user("mario@example.com");
        // Marks the user as already subscribed, so the championship prompt stays closed.
        mario.teamOk = true;
        openHome("mario@example.com", "password1");
        TeamActivity team = team();
        assertEquals(Arrays.asList("Portieri (3/3)", "Difensori (8/8)", "Centrocampisti (8/8)", "Attaccanti (6/6)"), headers(team));
        assertEquals("Vendendo un giocatore della tua rosa otterrai il 60% del suo valore di mercato.", text(team, R.id.sell_rate));
        assertEquals(team.getString(R.string.team_complete), text(team, R.id.formation_complete));
        assertEquals(View.VISIBLE, team.findViewById(R.id.insert).getVisibility());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt == null || !prompt.isShowing());

        ExpandableListView list = team.findViewById(R.id.team_list);
        list.expandGroup(0);
        // The second id in the user's roster; its row is expected in group 0.
        GameState.Player keeper = server.state().player(mario.team.get(1));
        waitUntil(() -> row(list, R.id.player_name_team, keeper.name) != null);
        row(list, R.id.player_name_team, keeper.name).findViewById(R.id.btn_sell).performClick();
        // Read before confirming, so the credit from the sale can be measured.
        int eur = mario.eur;
        // The dialog shows 60% of the price as a decimal; for example, a price of 7 gives 420 /
        // 100.0 = 4.2M.
        assertEquals("Vuoi vendere questo giocatore? " + keeper.name + " per " + keeper.price * 60 / 100.0 + "M?", confirm());
        waitUntil(() -> headers(team).get(0).equals("Portieri (2/3)"));
        assertNull(row(list, R.id.player_name_team, keeper.name));
        assertEquals(team.getString(R.string.player_sold), snackbarText(team));
        assertFalse(mario.team.contains(keeper.id));
        // The credit uses integer division, so a price of 7 adds 4, not 4.2.
        assertEquals(eur + keeper.price * 60 / 100, mario.eur);
        assertEquals(team.getString(R.string.team_not_complete), text(team, R.id.formation_complete));
        // Losing a player makes the roster incomplete, which hides the insert button.
        assertEquals(View.GONE, team.findViewById(R.id.insert).getVisibility());

        team.findViewById(R.id.go_to_market).performClick();
        assertTrue(team.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(team).getResultCode());
        // The finished team screen's result is handed to Home by hand, and Home then shows the
        // market with tab 1 selected.
        shadowOf(main).receiveResult(team.getIntent(), Activity.RESULT_OK, shadowOf(team).getResultIntent());
        content(main, MarketFragment.class);
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }

    @Test
    public void completeRosterSubscribesOnce() throws Exception {
        openHome("mario@example.com", "password1");
        TeamActivity team = team();
        assertEquals("La rosa è al completo! Vuoi iscriverti al campionato di FantaBook?", confirm());
        waitUntil(() -> "Ti sei iscritto con successo al torneo di FantaBook!".equals(snackbarText(team)));
        // The subscription is stored on the server.
        assertTrue(server.state().user("mario@example.com").teamOk);
        team();
        // Opening the team screen again after subscribing leaves the last dialog closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void vipTotalsAndIncompleteRoster() throws Exception {
        openHome("anna@example.com", "password3");
        TeamActivity team = team();
        // The VIP caps 4/10/10/8 apply to an empty roster, so the market button shows and no
        // prompt opens.
        assertEquals(Arrays.asList("Portieri (0/4)", "Difensori (0/10)", "Centrocampisti (0/10)", "Attaccanti (0/8)"), headers(team));
        assertEquals(team.getString(R.string.team_not_complete), text(team, R.id.formation_complete));
        assertEquals(View.VISIBLE, team.findViewById(R.id.go_to_market).getVisibility());
        assertEquals(View.GONE, team.findViewById(R.id.insert).getVisibility());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt == null || !prompt.isShowing());
    }

    @Test
    public void saleInAFullRoleKeepsTheRosterIncompleteWhileAnotherRoleIsShort() throws Exception {
        GameState.User mario = server.state().user("mario@example.com");
        // Before login the user becomes VIP, gains player 15 and loses player 1, giving the counts
        // 2/4, 9/10, 8/10 and 6/8.
        mario.vip = true;
        mario.team.add(15);
        mario.team.remove(Integer.valueOf(1));
        openHome("mario@example.com", "password1");
        TeamActivity team = team();
        assertEquals(Arrays.asList("Portieri (2/4)", "Difensori (9/10)", "Centrocampisti (8/10)", "Attaccanti (6/8)"), headers(team));
        ExpandableListView list = team.findViewById(R.id.team_list);
        list.expandGroup(1);
        String defender = server.state().player(15).name;
        waitUntil(() -> row(list, R.id.player_name_team, defender) != null);
        row(list, R.id.player_name_team, defender).findViewById(R.id.btn_sell).performClick();
        confirm();
        // Selling the defender leaves 8/10 while the other roles are short too, so the roster
        // stays incomplete.
        waitUntil(() -> headers(team).get(1).equals("Difensori (8/10)"));
        assertEquals(team.getString(R.string.team_not_complete), text(team, R.id.formation_complete));
        assertEquals(View.GONE, team.findViewById(R.id.insert).getVisibility());
        assertEquals(View.VISIBLE, team.findViewById(R.id.go_to_market).getVisibility());
    }

    @Test
    public void twoQuickSalesSellAndRemoveThePlayersClicked() throws Exception {
        GameState.User mario = server.state().user("mario@example.com");
        // Already subscribed, so no championship prompt gets in the way of the sale dialogs.
        mario.teamOk = true;
        openHome("mario@example.com", "password1");
        TeamActivity team = team();
        ExpandableListView list = team.findViewById(R.id.team_list);
        list.expandGroup(0);
        String first = server.state().player(1).name, second = server.state().player(2).name;
        waitUntil(() -> row(list, R.id.player_name_team, second) != null);
        synchronized (server.state()) { // the first sale is answered while the second one's dialog is open
            row(list, R.id.player_name_team, first).findViewById(R.id.btn_sell).performClick();
            confirm();
            // Runs the main looper so the first confirmation is handled before the second sell
            // button is pressed.
            shadowOf(Looper.getMainLooper()).idle();
            row(list, R.id.player_name_team, second).findViewById(R.id.btn_sell).performClick();
        }
        // The first sale lands while the second dialog is still open.
        waitUntil(() -> headers(team).get(0).equals("Portieri (2/3)"));
        confirm();
        waitUntil(() -> headers(team).get(0).equals("Portieri (1/3)"));
        // Only player 3 is left in the keeper group, so each sale removed the player whose row was
        // clicked.
        assertEquals(List.of(server.state().player(3).name), texts(list, R.id.player_name_team));
        assertTrue(mario.team.contains(3));
        assertFalse(mario.team.contains(2));
    }
}
