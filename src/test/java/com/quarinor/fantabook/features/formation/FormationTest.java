/*
 * Drives FormationActivity for mario against the server state: choosing a tactic in the spinner,
 * ticking starter and reserve radios per role, saving, and the server's replies. Picks are taken
 * from roster, mario's players of one role in roster order, using the tactic's r counts (starters
 * per role) and needed counts (starters plus reserves). Expected formations therefore follow the
 * server data rather than fixed names. Other tests cover a tactic list in reverse id order, a
 * roster refreshed on resume, the pick limits and their messages, a day already started and too
 * few players.
 */
package com.quarinor.fantabook.features.formation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.quarinor.fantabook.R;
import com.quarinor.fantabook.data.FormationList;
import com.quarinor.fantabook.features.TeamActivity;
import com.quarinor.fantabook.features.ads.AdColonyActivity;
import com.quarinor.fantabook.features.team.ScreenTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.GameState;

/** FormationActivity and FormationAdapter and, after a save, the sent formation. */
public class FormationTest extends ScreenTest {

    /**
     * Set at the start of each test, and read by roster and the assertions.
     */
    private GameState.User mario;

    /** Mario's roster ids of a role, in roster order. */
    private List<Integer> roster(int role) {
        List<Integer> ids = new ArrayList<>();
        // Keeps the ids in mario.team whose server player has this role, in the team's order.
        for (int id : mario.team) if (server.state().player(id).role == role) ids.add(id);
        return ids;
    }

    private static RadioButton radio(FormationActivity f, String name, boolean starter) {
        // Finds the list row with this player name and returns its starter or reserve radio.
        View row = row(f.findViewById(R.id.list_formation), R.id.player_name_team, name);
        return row.findViewById(starter ? R.id.radio_titolar : R.id.radio_benched);
    }

    private void pick(FormationActivity f, int id, boolean starter) throws Exception {
        radio(f, server.state().player(id).name, starter).performClick();
        waitUntil(() -> true);
    }

    private void tactic(FormationActivity f, int position) throws Exception {
        ((Spinner) f.findViewById(R.id.spinner)).setSelection(position);
        waitUntil(() -> true);
    }

    private void send(FormationActivity f, String expected) throws Exception {
        f.findViewById(R.id.send_team).performClick();
        snackbar(f, expected);
    }

    /** The button of Home's card for a day, once it reads text. */
    private View dayCard(String label, String text) throws Exception {
        RecyclerView days = main.findViewById(R.id.rv);
        // Waits for that day's card and for its button to read text, which is Inserisci before a
        // save and Modifica after.
        waitUntil(() -> row(days, R.id.day_num, label) != null && text(row(days, R.id.day_num, label), R.id.insert).equals(text));
        return row(days, R.id.day_num, label).findViewById(R.id.insert);
    }

    @Test
    public void savesFormationAndShowsItInTab() throws Exception {
        mario = server.state().user("mario@example.com");
        openHome("mario@example.com", "password1");
        dayCard("7a giornata", "Inserisci").performClick();
        // The Home card starts the ad first, and FormationActivity is started from the ad.
        FormationActivity f = next(next(main, AdColonyActivity.class), FormationActivity.class);
        waitUntil(() -> text(f, R.id.day_title).equals("Formazione per la 7a giornata"));
        Spinner spinner = f.findViewById(R.id.spinner);
        // The spinner has one entry before the tactics, so position 1 is the first tactic.
        assertEquals(1 + server.state().tactics.size(), spinner.getCount());
        assertEquals("3-4-3", spinner.getItemAtPosition(1));
        tactic(f, 1);

        // per role: reserves first, then the starters last to first
        GameState.Tactic t = server.state().tactic(1);
        List<List<Integer>> sent = new ArrayList<>();
        List<String> names = new ArrayList<>(), labels = new ArrayList<>();
        // Example: if t.r[2] is 3 and t.needed[2] is 5, ids 3 and 4 are ticked as reserves, then
        // ids 2, 1, 0 as starters. The expected list is starters in that click order followed by
        // reserves: 2, 1, 0, 3, 4.
        for (int r = 1; r <= 4; r++) {
            List<Integer> ids = roster(r);
            List<Integer> starters = new ArrayList<>(ids.subList(0, t.r[r]));
            List<Integer> reserves = ids.subList(t.r[r], t.needed[r]);
            Collections.reverse(starters);
            for (int id : reserves) pick(f, id, false);
            for (int id : starters) pick(f, id, true);
            List<Integer> order = new ArrayList<>(starters);
            order.addAll(reserves);
            sent.add(order);
            for (int id : order) names.add(server.state().player(id).name);
            // Labels follow position: the first t.r[r] players of each role are Titolare and the
            // rest Panchina.
            for (int i = 0; i < order.size(); i++) labels.add(i < t.r[r] ? "Titolare" : "Panchina");
        }
        send(f, "Formazione inserita con successo!!");
        assertEquals(1, mario.formations.get(7).tacticId);
        // Only roles 1 to 4 are compared; index 0 of r is left out.
        assertEquals(sent, mario.formations.get(7).r.subList(1, 5));

        // Pausing and resuming Home reloads the sent formations into prefs, after which the day's
        // card reads Modifica.
        mainController.pause().resume();
        waitUntil(() -> prefs().getObject("sent_formations", FormationList.class).getFormations().containsKey("7"));
        // Modifica shows the formations tab inside MainActivity rather than starting a new
        // activity.
        dayCard("7a giornata", "Modifica").performClick();
        View tab = content(main, FormationsFragment.class).getView();
        assertEquals("Giornata 7", text(tab, R.id.title));
        assertEquals("Tattica selezionata { 3-4-3 }", text(tab, R.id.tactic));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.edit).getVisibility());
        ExpandableListView list = tab.findViewById(R.id.team_list);
        waitUntil(() -> texts(list, R.id.player_name_team).size() == names.size());
        assertEquals(names, texts(list, R.id.player_name_team));
        assertEquals(labels, texts(list, R.id.is_benched));
    }

    @Test
    public void savesTheTacticPickedWhateverItsIdThenReportsAFailedSave() throws Exception {
        mario = server.state().user("mario@example.com");
        // The reversed list puts 3-5-2 at spinner position 1, so the saved tacticId must be 4, the
        // chosen tactic's id, not its position.
        Collections.reverse(server.state().tactics); // listed with ids 4, 3, 2, 1
        openHome("mario@example.com", "password1");
        dayCard("7a giornata", "Inserisci").performClick();
        FormationActivity f = next(next(main, AdColonyActivity.class), FormationActivity.class);
        waitUntil(() -> text(f, R.id.day_title).equals("Formazione per la 7a giornata"));
        assertEquals("3-5-2", ((Spinner) f.findViewById(R.id.spinner)).getItemAtPosition(1));
        tactic(f, 1);
        GameState.Tactic t = server.state().tactic(4);
        for (int r = 1; r <= 4; r++)
            for (int i = 0; i < t.needed[r]; i++) pick(f, roster(r).get(i), i < t.r[r]);
        send(f, "Formazione inserita con successo!!");
        assertEquals(4, mario.formations.get(7).tacticId);

        // The save route now answers 500, and the same formation is reported as not sent.
        server.route("formation/save", call -> call.error(500, "Errore interno"));
        send(f, "Formazione non inviata, riprova.");
    }

    @Test
    public void resumingShowsPlayersBoughtAndSoldMeanwhile() throws Exception {
        mario = server.state().user("mario@example.com");
        openHome("mario@example.com", "password1");
        // These two prefs keys give a directly built FormationActivity day 7 to work on.
        prefs().putObject("upcoming_formation", 7);
        prefs().putObject("click_from_home", true);
        prefs().commit();
        ActivityController<FormationActivity> c = Robolectric.buildActivity(FormationActivity.class).setup();
        ExpandableListView list = c.get().findViewById(R.id.list_formation);
        int sold = roster(4).get(0);
        String soldName = server.state().player(sold).name;
        waitUntil(() -> texts(list, R.id.player_name_team).contains(soldName));
        // Any role-4 player not on mario's team; the swap changes only the server state, so the
        // list can show it only after a reload.
        GameState.Player bought = server.state().players.stream().filter(p -> p.role == 4 && !mario.team.contains(p.id)).findFirst().get();
        mario.team.remove(Integer.valueOf(sold));
        mario.team.add(bought.id);
        // Pause and resume must reload the roster, adding the bought player and dropping the sold
        // one.
        c.pause().resume();
        waitUntil(() -> texts(list, R.id.player_name_team).contains(bought.name));
        assertFalse(texts(list, R.id.player_name_team).contains(soldName));
    }

    @Test
    public void pickingRulesThenServerRefusal() throws Exception {
        mario = server.state().user("mario@example.com");
        // teamOk is set before login, and the test then waits for the team screen's insert button,
        // which opens day 4.
        mario.teamOk = true;
        openHome("mario@example.com", "password1");
        TeamActivity team = menu(main, 0, TeamActivity.class);
        waitUntil(() -> team.findViewById(R.id.insert).getVisibility() == View.VISIBLE);
        team.findViewById(R.id.insert).performClick();
        FormationActivity f = next(team, FormationActivity.class);
        waitUntil(() -> text(f, R.id.day_title).equals("Formazione per la 4a giornata"));
        List<Integer> d = roster(2);
        String d0 = server.state().player(d.get(0)).name;

        pick(f, d.get(0), true);
        // With no tactic chosen the pick is refused and the radio stays unchecked, and sending
        // reports a tactic error.
        snackbar(f, "Ricordati di selezionare una tattica");
        assertFalse(radio(f, d0, true).isChecked());
        send(f, "Qualcosa non va con il modulo!");

        tactic(f, 2); // 4-4-2: 4 defenders and 2 reserves
        // The fifth starter is over the limit of 4, so d.get(4) stays unchecked while d.get(0)
        // keeps its tick.
        for (int i = 0; i < 5; i++) pick(f, d.get(i), true);
        snackbar(f, "Hai già abbastanza titolari per questo ruolo");
        assertTrue(radio(f, d0, true).isChecked());
        assertFalse(radio(f, server.state().player(d.get(4)).name, true).isChecked());
        // d.get(4) and d.get(5) take the two reserve slots, numbered by pick order; d.get(6) is
        // refused and keeps the plain Riserva label.
        for (int i = 4; i < 7; i++) pick(f, d.get(i), false);
        snackbar(f, "Hai già abbastanza riserve per questo ruolo");
        List<String> reserveTexts = new ArrayList<>();
        for (int i = 4; i < 7; i++) reserveTexts.add(radio(f, server.state().player(d.get(i)).name, false).getText().toString());
        assertEquals(Arrays.asList("Riserva n. 1", "Riserva n. 2", "Riserva"), reserveTexts);
        // Clicking reserve n. 1 again unticks it, and the remaining reserve is renumbered to n. 1.
        pick(f, d.get(4), false);
        assertEquals("Riserva", radio(f, server.state().player(d.get(4)).name, false).getText().toString());
        assertEquals("Riserva n. 1", radio(f, server.state().player(d.get(5)).name, false).getText().toString());

        // another tactic starts the picks afresh: 3-4-3 takes 3 defenders
        tactic(f, 1);
        assertFalse(radio(f, d0, true).isChecked());
        // Defenders 0 to 2 fill the three slots of 3-4-3, and the fourth is refused.
        for (int i = 0; i < 4; i++) pick(f, d.get(i), true);
        snackbar(f, "Hai già abbastanza titolari per questo ruolo");
        assertFalse(radio(f, server.state().player(d.get(3)).name, true).isChecked());

        GameState.Tactic t = server.state().tactic(1);
        for (int r = 1; r <= 4; r++)
            for (int i = r == 2 ? 3 : 0; i < t.needed[r] - (r == 4 ? 1 : 0); i++) pick(f, roster(r).get(i), i < t.r[r]);
        send(f, "Qualcosa non va con il modulo!");
        // Filling that last role-4 reserve completes the formation, and the server then answers
        // that the day has started.
        pick(f, roster(4).get(t.needed[4] - 1), false);
        send(f, "La giornata è già iniziata");
        // The stored day-4 formation keeps tactic 2, so the refused save did not replace it; the
        // spinner and send button are hidden.
        assertEquals(2, mario.formations.get(4).tacticId);
        assertEquals(View.GONE, f.findViewById(R.id.spinner).getVisibility());
        assertEquals(View.GONE, f.findViewById(R.id.send_team).getVisibility());
        // The tip opens TeamActivity.
        f.findViewById(R.id.tip).performClick();
        next(f, TeamActivity.class);
    }

    @Test
    public void tooFewPlayersLeadsToMarket() throws Exception {
        mario = server.state().user("mario@example.com");
        openHome("mario@example.com", "password1");
        // Removing one role-1 player leaves too few players for a formation, so the screen shows
        // the market prompt instead of the list.
        mario.team.remove(Integer.valueOf(roster(1).get(0)));
        prefs().putObject("upcoming_formation", 7);
        prefs().putObject("click_from_home", true);
        prefs().commit();
        FormationActivity f = Robolectric.buildActivity(FormationActivity.class).setup().get();
        waitUntil(() -> f.findViewById(R.id.go_to_market).getVisibility() == View.VISIBLE);
        assertEquals("Non hai giocatori a sufficienza per inviare la formazione. Comprane altri al mercato!", text(f, R.id.day_title));
        assertEquals(View.GONE, f.findViewById(R.id.disappear).getVisibility());
        assertEquals(View.GONE, f.findViewById(R.id.send_team).getVisibility());
        f.findViewById(R.id.go_to_market).performClick();
        assertTrue(f.isFinishing());
        // Going to the market finishes the screen with result code 88.
        assertEquals(88, shadowOf(f).getResultCode());
    }
}
