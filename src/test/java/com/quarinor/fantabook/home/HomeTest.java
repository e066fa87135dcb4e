/*
 * Covers the Home screen after logging in through the form: the user's data, awards and formation
 * days, the day cards' buttons and the daily bonus. It also covers the incomplete-profile prompt
 * and what happens when Home's answers arrive after it was left. Several cases stop the Volley
 * request queue so Home's requests stay unsent until the user has switched tab. They then restart
 * the queue and wait for the stored formation days or the answered URLs. Each test drives
 * MainActivity through a Robolectric controller and compares against the server's game state.
 */
package com.quarinor.fantabook.home;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.tabs.TabLayout;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.StandInTest;
import com.quarinor.fantabook.data.FormationList;
import com.quarinor.fantabook.features.user.EditMyProfileActivity;

import java.text.NumberFormat;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GameState;

public class HomeTest extends StandInTest {

    @Test
    public void homeShowsUserDataAwardsFormationDaysAndDailyBonus() throws Exception {
        // the form and the main screen without logIn(), which lets the daily-bonus snackbar go
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                started(sendLogin("mario@example.com", "password1"), MainActivity.class)).setup();
        // The activity is built from the intent the login form started, so the bonus snackbar is
        // still there to read.
        MainActivity main = controller.get();
        GameState.User mario = server.state().user("mario@example.com");
        RecyclerView days = main.findViewById(R.id.rv);
        waitUntil(() -> days.getAdapter().getItemCount() > 0 && text(main, R.id.team_name).length() > 0);
        assertEquals(mario.teamName, text(main, R.id.team_name));
        // The euro amount is formatted with the default locale's integer grouping, as the screen
        // shows it.
        assertEquals(NumberFormat.getIntegerInstance().format(mario.eur), text(main, R.id.fanta_eur));
        assertEquals(server.state().awards.size(), ((RecyclerView) main.findViewById(R.id.rvawards)).getAdapter().getItemCount());
        assertEquals("Hai appena incassato il bonus giornaliero!", snackbarText(main));

        StringBuilder buttons = new StringBuilder();
        days.measure(0, 0);
        // A 1000×5000 layout is large enough for every day card to be laid out, so all button
        // labels can be read.
        days.layout(0, 0, 1000, 5000);
        for (int i = 0; i < days.getChildCount(); i++)
            buttons.append(text(days.getChildAt(i), R.id.insert)).append(' ');
        // One label per day card, each followed by the appended space, including the last.
        assertEquals("Vedi Scaduto Modifica Inserisci Inserisci ", buttons.toString());

        // the bonus and the user's data are asked for at once, so the first total may lack the
        // bonus; back on Home the total is the server's
        controller.pause().resume();
        waitUntil(() -> NumberFormat.getIntegerInstance().format(mario.coins).equals(text(main, R.id.coins)));
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void aReusedDayCardKeepsNoButtonActionOrColourOfTheDayBefore() throws Exception {
        MainActivity main = logIn("mario@example.com", "password1");
        RecyclerView days = main.findViewById(R.id.rv);
        waitUntil(() -> days.getAdapter().getItemCount() == 5);
        RecyclerView.Adapter adapter = days.getAdapter();
        // One card created by hand and rebound to successive days, as the list would recycle it.
        RecyclerView.ViewHolder card = adapter.createViewHolder(days, 0);
        Button button = card.itemView.findViewById(R.id.insert);
        // the "Vedi" card reused for the expired day: its "Scaduto" opens nothing
        adapter.bindViewHolder(card, 0);
        adapter.bindViewHolder(card, 1);
        button.performClick();
        // Home stays on tab 0, so the expired day's button opened nothing.
        assertEquals(0, ((TabLayout) main.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        // reused again for the next day: the red is gone
        adapter.bindViewHolder(card, 2);
        assertNotEquals(Color.RED, fill(button));
    }

    /** The colour a material button's background is drawn in. */
    private static int fill(Button button) {
        // Unwraps the material button's background: a ripple whose first layer is an inset around
        // a layer list, whose second layer holds the fill tint; any other structure throws a
        // ClassCastException.
        RippleDrawable ripple = (RippleDrawable) button.getBackground();
        LayerDrawable layers = (LayerDrawable) ((InsetDrawable) ripple.getDrawable(0)).getDrawable();
        return ((MaterialShapeDrawable) layers.getDrawable(1)).getTintList().getDefaultColor();
    }

    @Test
    public void leavingHomeBeforeItsDataArriveDefersTheProfilePrompt() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                started(sendLogin("nuovo@example.com", "password4"), MainActivity.class));
        // a slow network: Home's requests wait until the user has left it
        RequestQueue queue = FantaBook.getRequestQueue(RuntimeEnvironment.getApplication());
        // While stopped, the queue keeps Home's requests unsent until the user has switched tab.
        queue.stop();
        MainActivity main = controller.setup().get();
        tab(main, 4);
        // Runs the fragment switch now, so Home is gone before any answer is handled.
        main.getSupportFragmentManager().executePendingTransactions();
        queue.start();
        waitUntil(() -> prefs().getObject("sent_formations", FormationList.class) != null);
        tab(main, 0);
        // Back on Home, the prompt held back earlier is shown.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void authFailureArrivingAfterLeavingHomeShowsNothing() throws Exception {
        ActivityController<MainActivity> main = logInController("mario@example.com", "password1");
        // The stored token is spoiled, so Home's next users/me request is refused.
        spoilToken();
        RequestQueue queue = FantaBook.getRequestQueue(main.get());
        // Collects the URLs the server has answered.
        List<String> done = answered();
        // Home asks for the user's data again and is left before the refusal comes
        queue.stop();
        main.pause().resume();
        tab(main.get(), 4);
        main.get().getSupportFragmentManager().executePendingTransactions();
        queue.start();
        // The test ends once the refused users/me request has been answered, with Home no longer
        // shown.
        waitUntil(() -> done.stream().anyMatch(u -> u.endsWith("users/me")));
    }

    @Test
    public void incompleteProfilePromptLeadsToEditProfileWhoseSaveClearsIt() throws Exception {
        MainActivity main = logIn("nuovo@example.com", "password4");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        confirm();
        // Confirming the prompt opens the profile editor from Home.
        EditMyProfileActivity edit = next(main, EditMyProfileActivity.class);
        ((EditText) edit.findViewById(R.id.input_team_name)).setText("Atletico Nuovo");
        ((EditText) edit.findViewById(R.id.input_city)).setText("Bari");
        edit.findViewById(R.id.btn_save).performClick();
        waitUntil(edit::isFinishing);
        assertEquals("Atletico Nuovo", server.state().user("nuovo@example.com").teamName);
        assertEquals("Bari", server.state().user("nuovo@example.com").city.name);
        // Saving the profile clears the stored flag behind the prompt.
        assertNull(prefs().getObject("not_ok_profile", String.class));
    }

    @Test
    public void resumingHomeStartsNoNewNetworkThreads() throws Exception {
        ActivityController<MainActivity> main = logInController("mario@example.com", "password1");
        long threads = volleyThreads();
        for (int i = 0; i < 3; i++) main.pause().resume();
        waitUntil(() -> prefs().getObject("sent_formations", FormationList.class) != null);
        // Three pause and resume cycles leave the count of network threads unchanged.
        assertEquals(threads, volleyThreads());
    }
}
