/*
 * Tests the league screens for the logged-in user: the list from menu item 7, a single league seen
 * by an outsider and by its owner, generating sum and round leagues, and the round calendar.
 * league() opens the list, checks the chosen row's name, clicks it and waits for the detail screen
 * to show that name. Each action that changes a league opens a new SingleLeagueActivity, which
 * loaded() waits on in the same way. rows() and shown() turn the screen into strings and
 * visibility values for the asserts.
 */
package com.quarinor.fantabook.features.leagues;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.fantabook.R;
import com.quarinor.fantabook.features.competitions.leagues.LeagueCalendarActivity;
import com.quarinor.fantabook.features.competitions.leagues.LeaguesActivity;
import com.quarinor.fantabook.features.competitions.leagues.SingleLeagueActivity;
import com.quarinor.fantabook.features.rankings.LoggedInTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The leagues list from the menu, a league before and after its generation, its calendar. */
public class LeaguesTest extends LoggedInTest {

    /**
     * Logs in only on first use, so one test can open two leagues in a row. All four leagues must
     * be listed before a row is clicked.
     */
    private SingleLeagueActivity league(int position, String name) throws Exception {
        if (main == null) logIn();
        LeaguesActivity leagues = menu(main, 7, LeaguesActivity.class);
        ListView list = leagues.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter().getCount() == 4);
        View row = row(list, position);
        assertEquals(name, ((TextView) row).getText().toString());
        list.performItemClick(row, position, position);
        return loaded(next(leagues, SingleLeagueActivity.class), name);
    }

    private SingleLeagueActivity loaded(SingleLeagueActivity a, String name) throws Exception {
        waitUntil(() -> text(a, R.id.tournament_name).equals(name));
        return a;
    }

    /** The rows of a list as "name" (members, "+" when removable) or "1° name score" (ranking). */
    private static String rows(SingleLeagueActivity a, int listId) {
        // Member rows, from listview, give only the name, plus " +" when the remove button is
        // visible. Ranking rows give position, name and score, for example "1° name 0". Rows are
        // joined with ", ".
        ListView list = a.findViewById(listId);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            s.append(i == 0 ? "" : ", ").append(listId == R.id.listview ? "" : text(row, R.id.position) + " ")
                    .append(text(row, R.id.player_name));
            if (listId == R.id.listview && row.findViewById(R.id.btn_remove).getVisibility() == View.VISIBLE) s.append(" +");
            if (listId != R.id.listview) s.append(" ").append(text(row, R.id.score));
        }
        return s.toString();
    }

    /** Types into the latest dialog's field and answers it with its positive button. */
    private static void confirm(String typed) {
        // Fills the EditText that find locates in the most recent dialog's view tree, so it
        // targets whichever dialog opened last.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(typed);
        confirm();
    }

    private static int shown(SingleLeagueActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void outsiderSeesMembersAndJoins() throws Exception {
        SingleLeagueActivity bar = league(1, "Lega del Bar");
        assertEquals("Luigi Verdi, Anna Neri", rows(bar, R.id.listview));
        // An outsider sees my_position, while the generate row and the details stay hidden. After
        // subscribing, a new screen lists the user last and hides my_position.
        assertEquals(View.VISIBLE, shown(bar, R.id.my_position));
        assertEquals(View.GONE, shown(bar, R.id.generate_row));
        assertEquals(View.GONE, shown(bar, R.id.details));

        bar.findViewById(R.id.subscribe).performClick();
        SingleLeagueActivity joined = loaded(next(bar, SingleLeagueActivity.class), "Lega del Bar");
        assertEquals("Luigi Verdi, Anna Neri, Mario Rossi", rows(joined, R.id.listview));
        assertEquals(View.GONE, shown(joined, R.id.my_position));
    }

    @Test
    public void ownerRemovesAMemberAndGeneratesASumLeagueWithinTheDays() throws Exception {
        SingleLeagueActivity friends = league(0, "Lega degli Amici");
        // the owner cannot remove himself
        assertEquals("Mario Rossi, Luigi Verdi +, Anna Neri +, Nuovo Utente +", rows(friends, R.id.listview));
        assertEquals(View.GONE, shown(friends, R.id.my_position));
        assertEquals(View.VISIBLE, shown(friends, R.id.generate_row));

        row((ListView) friends.findViewById(R.id.listview), 3).findViewById(R.id.btn_remove).performClick();
        confirm();
        SingleLeagueActivity three = loaded(next(friends, SingleLeagueActivity.class), "Lega degli Amici");
        assertEquals("Mario Rossi, Luigi Verdi +, Anna Neri +", rows(three, R.id.listview));
        snackbarGone(); // the removal's

        // The number of days must be between 3 and 33. An empty entry and 99 both give the same
        // snackbar, while 5 is accepted and opens a new screen.
        three.findViewById(R.id.gen_sum).performClick();
        confirm("");
        snackbar(three, "Il numero di giornate deve essere tra 3 e 33");
        three.findViewById(R.id.gen_sum).performClick();
        confirm("99");
        waitUntil(() -> "Il numero di giornate deve essere tra 3 e 33".equals(snackbarText(three)));
        three.findViewById(R.id.gen_sum).performClick();
        confirm("5");
        SingleLeagueActivity sum = loaded(next(three, SingleLeagueActivity.class), "Lega degli Amici");
        assertEquals("LeagueSum", text(sum, R.id.league_type));
        // Five days starting at day 6 end at day 10 (6 + 5 - 1). The shown start and end dates are
        // the first 10 characters of those days' time limits.
        assertEquals(server.state().day(6).timelimit.substring(0, 10), text(sum, R.id.start));
        assertEquals(server.state().day(10).timelimit.substring(0, 10), text(sum, R.id.end));
        // A fresh sum league ranks every remaining member at 0, in member order.
        assertEquals("1° Mario Rossi 0, 2° Luigi Verdi 0, 3° Anna Neri 0", rows(sum, R.id.ranking_listview));
        assertEquals(View.GONE, shown(sum, R.id.go_to_calendar));
        assertEquals(View.GONE, shown(sum, R.id.member_container));
    }

    @Test
    public void roundLeagueShowsItsCalendar() throws Exception {
        // too few members: the owner may not generate yet
        SingleLeagueActivity gym = league(3, "Lega della Palestra");
        assertEquals("Sono necessari almeno tre giocatori per iniziare il torneo.", text(gym, R.id.is_generable));
        assertEquals(View.GONE, shown(gym, R.id.generate_row));

        SingleLeagueActivity office = league(2, "Lega dell'Ufficio");
        office.findViewById(R.id.gen_round).performClick();
        confirm();
        SingleLeagueActivity round = loaded(next(office, SingleLeagueActivity.class), "Lega dell'Ufficio");
        assertEquals("LeagueRound", text(round, R.id.league_type));
        // Three teams play three pairings, one per day from day 6, so the league ends at day 8,
        // matching the calendar checked below.
        assertEquals(server.state().day(8).timelimit.substring(0, 10), text(round, R.id.end));
        assertEquals(View.VISIBLE, shown(round, R.id.ranking_container));

        round.findViewById(R.id.go_to_calendar).performClick();
        LeagueCalendarActivity calendar = next(round, LeagueCalendarActivity.class);
        ListView list = calendar.findViewById(R.id.listview);
        // Builds one line per calendar row in the form "day: home score away".
        StringBuilder matches = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            matches.append(text(row, R.id.day)).append(": ").append(text(row, R.id.home_team)).append(" ")
                    .append(text(row, R.id.score)).append(" ").append(text(row, R.id.away_team)).append("\n");
        }
        assertEquals("Giornata 6: Stelle Nere - Verdazzurri\nGiornata 7: Rossoblu FC - Verdazzurri\n"
                + "Giornata 8: Rossoblu FC - Stelle Nere\n", matches.toString());
    }
}
