/*
 * Tests the Sfide tab, tab 3 of the main screen, for mario. It covers the rows for each day,
 * paging between days with the arrow buttons, accepting and refusing challenges, viewing an
 * opponent's formation and two lifecycle cases. openChallenges keeps the activity controller so
 * tests can pause and resume the screen. It waits for the default challenge day in prefs before
 * opening the tab, then waits for the three day-6 rows. rows flattens each row into pipe-separated
 * texts, so a row's name, status, scores and buttons are compared as one string.
 */
package com.quarinor.fantabook.features.competitions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quarinor.fantabook.R;
import com.quarinor.fantabook.StandInTest;
import com.quarinor.fantabook.data.Formation;
import com.quarinor.fantabook.home.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.GameState;

/** The Sfide tab of the main screen and the opponent's formation. */
@Config(qualifiers = "h1600dp")
public class ChallengesTest extends StandInTest {

    /**
     * Set by openChallenges, which every test calls first.
     */
    ActivityController<MainActivity> mainController;
    MainActivity main;

    /** Logs mario in, lets Home load, then opens the Sfide tab on day 6. */
    private void openChallenges() throws Exception {
        mainController = logInController("mario@example.com", "password1");
        main = mainController.get();
        // The tab opens on this stored day, so it must exist before the tab is selected.
        waitUntil(() -> prefs().getObject("default_challenge_day", Integer.class) != null);
        tab(main, 3);
        waitUntil(() -> rows().size() == 3);
    }

    private List<String> rows() {
        return rows(main.findViewById(R.id.rv));
    }

    /**
     * Clicks an arrow and waits until both the title and the whole row list match; with no
     * expected rows, the day must show none.
     */
    private void day(int arrow, String title, String... expected) throws Exception {
        main.findViewById(arrow).performClick();
        waitUntil(() -> text(main, R.id.day_num).equals(title)
                && rows().equals(Arrays.asList(expected)));
    }

    private void click(int row, int button) {
        ((RecyclerView) main.findViewById(R.id.rv)).getChildAt(row).findViewById(button).performClick();
    }

    @Test
    public void showsEachStatusAndMovesBetweenDays() throws Exception {
        openChallenges();
        // The Volley thread count is captured so the test can end by checking that paging through
        // days added no threads.
        long threads = volleyThreads();
        assertEquals("6a giornata", text(main, R.id.day_num));
        assertEquals(Arrays.asList("Nuovo Utente|Sfida lanciata, in attesa...|",
                "Anna Neri|Sei stato sfidato!!!|Accetta|Rifiuta|",
                "Luigi Verdi|Sei stato sfidato!!!|Accetta|Rifiuta|"), rows());
        assertEquals(View.VISIBLE, main.findViewById(R.id.challenge_friend).getVisibility());
        day(R.id.left_challenge, "5a giornata", "Luigi Verdi|Sfida in corso!|Formazione|");
        String[] day4 = {"Luigi Verdi|Hai vinto la sfida!!!|72.5|64|Formazione|",
                "Anna Neri|Hai perso la sfida!|66.5|80|Formazione|", "Nuovo Utente|Pareggio!|70|70|Formazione|"};
        day(R.id.left_challenge, "4a giornata", day4);
        // mario's next game day is 4 (his formation for it): earlier days are closed
        assertEquals(View.VISIBLE, main.findViewById(R.id.challenge_friend).getVisibility());
        // Day 3 is before mario's next game day, so the challenge button is hidden and the
        // no-more-challenges notice shows.
        day(R.id.left_challenge, "3a giornata");
        assertEquals(View.GONE, main.findViewById(R.id.challenge_friend).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_more_challenge).getVisibility());
        day(R.id.right_challenge, "4a giornata", day4);
        day(R.id.left_challenge, "3a giornata");
        day(R.id.left_challenge, "2a giornata");
        day(R.id.left_challenge, "1a giornata");
        // On day 1 the left arrow is INVISIBLE rather than GONE; moving right to day 2 makes it
        // visible again.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.left_challenge).getVisibility());
        day(R.id.right_challenge, "2a giornata");
        assertEquals(View.VISIBLE, main.findViewById(R.id.left_challenge).getVisibility());
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void resumingTwiceShowsEachChallengeOnce() throws Exception {
        openChallenges();
        RecyclerView rv = main.findViewById(R.id.rv);
        RecyclerView.Adapter<?> before = rv.getAdapter();
        // Loads started from now on are held, so both resumes queue their work before any of it
        // runs.
        holdBackgroundWork();
        mainController.pause().resume().pause().resume();
        // Two pause and resume cycles queue exactly two loads.
        waitUntil(() -> held.size() == 2);
        int shown = rv.getAdapter().getItemCount();
        runHeld();
        // the parsed rows reach the shown list only on the main thread
        assertEquals(shown, rv.getAdapter().getItemCount());
        // After both loads, a new adapter holds three rows, not six, so the loads replace the list
        // rather than add to it.
        waitUntil(() -> rv.getAdapter() != before && rows().size() == 3);
    }

    @Test
    public void anErrorArrivingAfterTheTabIsLeftIsNotShown() throws Exception {
        openChallenges();
        List<String> finished = answered();
        spoilToken();
        // each answer (401) lands once the tab's view is gone
        main.findViewById(R.id.left_challenge).performClick();
        tab(main, 2);
        // Runs the fragment switch at once, so the view is gone when the answer lands.
        main.getSupportFragmentManager().executePendingTransactions();
        waitUntil(() -> finished.stream().anyMatch(url -> url.endsWith("challenges?day_id=5")));
        // Going back to tab 3 starts the default load, and leaving again does the same to that
        // request.
        tab(main, 3);
        main.getSupportFragmentManager().executePendingTransactions();
        tab(main, 2);
        main.getSupportFragmentManager().executePendingTransactions();
        waitUntil(() -> finished.stream().anyMatch(url -> url.endsWith("challenges")));
    }

    @Test
    public void acceptsAndRefusesThenWarnsOfMissingFormation() throws Exception {
        openChallenges();
        // Row 1 is Anna's incoming challenge; accepting turns it into an ongoing one in the same
        // place.
        click(1, R.id.accept_challenge);
        waitUntil(() -> "Sfida accettata!".equals(snackbarText(main))
                && rows().get(1).equals("Anna Neri|Sfida in corso!|Formazione|"));
        snackbarGone();
        // Refusing Luigi's challenge in row 2 removes it, leaving two rows.
        click(2, R.id.refuse_challenge);
        waitUntil(() -> rows().size() == 2 && "Sfida rifiutata!".equals(snackbarText(main)));
        snackbarGone();
        assertEquals(Arrays.asList("Nuovo Utente|Sfida lanciata, in attesa...|", "Anna Neri|Sfida in corso!|Formazione|"), rows());
        // anna sent no formation for day 6
        click(1, R.id.view_formation);
        waitUntil(() -> "Il tuo avversario non ha ancora consegnato la formazione!".equals(snackbarText(main)));
        // No activity may start when the opponent has no formation.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void showsOpponentsFormation() throws Exception {
        openChallenges();
        day(R.id.left_challenge, "5a giornata", "Luigi Verdi|Sfida in corso!|Formazione|");
        click(0, R.id.view_formation);
        ChallengeFormationActivity formation = next(main, ChallengeFormationActivity.class);
        assertEquals("Luigi Verdi", text(formation, R.id.name));
        assertEquals("Verdazzurri", text(formation, R.id.team));
        assertEquals("Tattica selezionata { 4-3-3 }", text(formation, R.id.tactic));
        GameState s = server.state();
        // Luigi's day-5 formation in the server state; r is indexed by role, and r.get(1) holds
        // the goalkeepers, the starter before the reserve.
        GameState.Formation sent = s.user("luigi@example.com").formations.get(5);
        String keeper1 = s.player(sent.r.get(1).get(0)).name, keeper2 = s.player(sent.r.get(1).get(1)).name;
        // The list text starts with the Portieri header, followed by each player's name, club and
        // Titolare or Panchina status.
        waitUntil(() -> shown(formation.findViewById(R.id.team_list)).startsWith("Portieri|" + keeper1 + "|"
                + s.player(sent.r.get(1).get(0)).club + "|Titolare|" + keeper2 + "|"));
        assertTrue(shown(formation.findViewById(R.id.team_list)).contains(keeper2 + "|" + s.player(sent.r.get(1).get(1)).club + "|Panchina|Difesa|"));
        // Going up must finish the activity and clear the opponent formation stored in prefs.
        up(formation);
        assertTrue(formation.isFinishing());
        assertNull(prefs().getObject("opponent_challenge_formation", Formation.class));
    }
}
