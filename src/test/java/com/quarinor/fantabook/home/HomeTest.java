package com.quarinor.fantabook.home;

import static org.junit.Assert.*;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.quarinor.fantabook.R;
import com.quarinor.fantabook.StandInTest;
import com.quarinor.fantabook.data.FormationList;
import com.quarinor.fantabook.features.user.EditMyProfileActivity;

import java.text.NumberFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GameState;

public class HomeTest extends StandInTest {

    @Test
    public void homeShowsUserDataAwardsFormationDaysAndDailyBonus() throws Exception {
        // the form and the main screen without logIn(), which lets the daily-bonus snackbar go
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                started(sendLogin("mario@example.com", "password1"), MainActivity.class)).setup().get();
        GameState.User mario = server.state().user("mario@example.com");
        RecyclerView days = main.findViewById(R.id.rv);
        waitUntil(() -> days.getAdapter().getItemCount() > 0 && text(main, R.id.team_name).length() > 0);
        assertEquals(mario.teamName, text(main, R.id.team_name));
        assertEquals(NumberFormat.getIntegerInstance().format(mario.eur), text(main, R.id.fanta_eur));
        assertEquals(NumberFormat.getIntegerInstance().format(mario.coins), text(main, R.id.coins));
        assertEquals(server.state().awards.size(), ((RecyclerView) main.findViewById(R.id.rvawards)).getAdapter().getItemCount());
        assertEquals("Hai appena incassato il bonus giornaliero!", snackbarText(main));

        StringBuilder buttons = new StringBuilder();
        days.measure(0, 0);
        days.layout(0, 0, 1000, 5000);
        for (int i = 0; i < days.getChildCount(); i++)
            buttons.append(text(days.getChildAt(i), R.id.insert)).append(' ');
        assertEquals("Vedi Scaduto Modifica Inserisci Inserisci ", buttons.toString());
    }

    @Test
    public void incompleteProfilePromptLeadsToEditProfileWhoseSaveClearsIt() throws Exception {
        MainActivity main = logIn("nuovo@example.com", "password4");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        confirm();
        EditMyProfileActivity edit = next(main, EditMyProfileActivity.class);
        ((EditText) edit.findViewById(R.id.input_team_name)).setText("Atletico Nuovo");
        ((EditText) edit.findViewById(R.id.input_city)).setText("Bari");
        edit.findViewById(R.id.btn_save).performClick();
        waitUntil(edit::isFinishing);
        assertEquals("Atletico Nuovo", server.state().user("nuovo@example.com").teamName);
        assertEquals("Bari", server.state().user("nuovo@example.com").city.name);
        assertNull(prefs().getObject("not_ok_profile", String.class));
    }

    @Test
    public void resumingHomeStartsNoNewNetworkThreads() throws Exception {
        ActivityController<MainActivity> main = logInController("mario@example.com", "password1");
        long threads = volleyThreads();
        for (int i = 0; i < 3; i++) main.pause().resume();
        waitUntil(() -> prefs().getObject("sent_formations", FormationList.class) != null);
        assertEquals(threads, volleyThreads());
    }
}
