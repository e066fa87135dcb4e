package com.quarinor.fantabook.features.competitions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.tabs.TabLayout;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.StandInTest;
import com.quarinor.fantabook.data.ComplexPreferences;
import com.quarinor.fantabook.data.Formation;
import com.quarinor.fantabook.data.User;
import com.quarinor.fantabook.home.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubserver.GameState;

/** J14: the Sfide tab of the main screen and the opponent's formation. */
@Config(qualifiers = "h1600dp")
public class ChallengesTest extends StandInTest {

    MainActivity main;
    ComplexPreferences pref;

    /** Stores mario as LoginActivity does, lets Home load, then opens the Sfide tab on day 6. */
    private void openChallenges() throws Exception {
        pref = ((FantaBook) RuntimeEnvironment.getApplication()).getComplexPreference();
        User mario = new User("mario@example.com", "password1", false, null, false);
        mario.setToken("token-mario");
        mario.setThisUserActive();
        pref.putObject("mario@example.com", mario);
        pref.putObject("logged_in", "mario@example.com");
        pref.commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> pref.getObject("default_challenge_day", Integer.class) != null);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        waitUntil(() -> rows().size() == 3);
    }

    /** Visible texts of a view and its children, "|"-separated. */
    static String shown(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(shown(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    private List<String> rows() {
        RecyclerView rv = main.findViewById(R.id.rv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; rv != null && i < rv.getChildCount(); i++) rows.add(shown(rv.getChildAt(i)));
        return rows;
    }

    private void day(int arrow, String title, String... expected) throws Exception {
        main.findViewById(arrow).performClick();
        waitUntil(() -> ((TextView) main.findViewById(R.id.day_num)).getText().toString().equals(title)
                && rows().equals(Arrays.asList(expected)));
    }

    private void click(int row, int button) {
        ((RecyclerView) main.findViewById(R.id.rv)).getChildAt(row).findViewById(button).performClick();
    }

    @Test
    public void showsEachStatusAndMovesBetweenDays() throws Exception {
        openChallenges();
        assertEquals("6a giornata", ((TextView) main.findViewById(R.id.day_num)).getText().toString());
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
        day(R.id.left_challenge, "3a giornata");
        assertEquals(View.GONE, main.findViewById(R.id.challenge_friend).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_more_challenge).getVisibility());
        day(R.id.right_challenge, "4a giornata", day4);
    }

    @Test
    public void acceptsAndRefusesThenWarnsOfMissingFormation() throws Exception {
        openChallenges();
        click(1, R.id.accept_challenge);
        waitUntil(() -> "Sfida accettata!".equals(snackbarText(main))
                && rows().get(1).equals("Anna Neri|Sfida in corso!|Formazione|"));
        click(2, R.id.refuse_challenge);
        waitUntil(() -> rows().size() == 2 && "Sfida rifiutata!".equals(snackbarText(main)));
        assertEquals(Arrays.asList("Nuovo Utente|Sfida lanciata, in attesa...|", "Anna Neri|Sfida in corso!|Formazione|"), rows());
        // anna sent no formation for day 6
        click(1, R.id.view_formation);
        waitUntil(() -> "Il tuo avversario non ha ancora consegnato la formazione!".equals(snackbarText(main)));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void showsOpponentsFormation() throws Exception {
        openChallenges();
        day(R.id.left_challenge, "5a giornata", "Luigi Verdi|Sfida in corso!|Formazione|");
        click(0, R.id.view_formation);
        Intent next = shadowOf(main).getNextStartedActivity();
        ChallengeFormationActivity formation = Robolectric.buildActivity(ChallengeFormationActivity.class, next).setup().get();
        assertEquals("Luigi Verdi", ((TextView) formation.findViewById(R.id.name)).getText().toString());
        assertEquals("Verdazzurri", ((TextView) formation.findViewById(R.id.team)).getText().toString());
        assertEquals("Tattica selezionata { 4-3-3 }", ((TextView) formation.findViewById(R.id.tactic)).getText().toString());
        GameState s = server.state();
        GameState.Formation sent = s.user("luigi@example.com").formations.get(5);
        String keeper1 = s.player(sent.r.get(1).get(0)).name, keeper2 = s.player(sent.r.get(1).get(1)).name;
        waitUntil(() -> shown(formation.findViewById(R.id.team_list)).startsWith("Portieri|" + keeper1 + "|"
                + s.player(sent.r.get(1).get(0)).club + "|Titolare|" + keeper2 + "|"));
        assertTrue(shown(formation.findViewById(R.id.team_list)).contains(keeper2 + "|" + s.player(sent.r.get(1).get(1)).club + "|Panchina|Difesa|"));
        ViewGroup toolbar = formation.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        assertTrue(formation.isFinishing());
        assertNull(pref.getObject("opponent_challenge_formation", Formation.class));
    }
}
