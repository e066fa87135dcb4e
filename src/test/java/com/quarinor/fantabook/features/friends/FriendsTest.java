package com.quarinor.fantabook.features.friends;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.tabs.TabLayout;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.StandInTest;
import com.quarinor.fantabook.data.ComplexPreferences;
import com.quarinor.fantabook.data.Friend;
import com.quarinor.fantabook.data.FriendList;
import com.quarinor.fantabook.data.User;
import com.quarinor.fantabook.home.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GameState;

/** J15 FriendsActivity (lists, profile, remove, challenge) and J16 SearchFriendActivity. */
public class FriendsTest extends StandInTest {

    ComplexPreferences pref;
    ActivityController<MainActivity> mainController;
    MainActivity main;

    /** Stores mario as LoginActivity does and lets Home load his data and friend lists. */
    private void login() throws Exception {
        pref = ((FantaBook) RuntimeEnvironment.getApplication()).getComplexPreference();
        User mario = new User("mario@example.com", "password1", false, null, false);
        mario.setToken("token-mario");
        mario.setThisUserActive();
        pref.putObject("mario@example.com", mario);
        pref.putObject("logged_in", "mario@example.com");
        pref.commit();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        waitUntil(() -> pref.getObject("default_challenge_day", Integer.class) != null);
    }

    private <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private FriendsActivity friendsFromMenu() throws Exception {
        login();
        shadowOf(main).clickMenuItem(4);
        return open(main, FriendsActivity.class);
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

    private void waitRows(Activity a, String... expected) throws Exception {
        waitUntil(() -> {
            ViewGroup list = a.findViewById(a instanceof MainActivity ? R.id.rv : R.id.listview);
            List<String> rows = new ArrayList<>();
            for (int i = 0; list != null && i < list.getChildCount(); i++) rows.add(shown(list.getChildAt(i)));
            return rows.equals(Arrays.asList(expected));
        });
    }

    private void click(Activity a, int row, int button) {
        ((ListView) a.findViewById(R.id.listview)).getChildAt(row).findViewById(button).performClick();
    }

    /** Answers the latest dialog with "Sì" and returns its title and message. */
    private String confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        String text = (title.length() == 0 ? "" : title.getText() + ": ") + ((TextView) dialog.findViewById(android.R.id.message)).getText();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return text;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listsFriendsOpensProfilesAndRemoves() throws Exception {
        FriendsActivity friends = friendsFromMenu();
        waitRows(friends, "Luigi Verdi|Verdazzurri|Profilo|Sfida|Rimuovi|");
        ((TabLayout) friends.findViewById(R.id.tab_layout)).getTabAt(1).select();
        waitRows(friends, "Anna Neri|Stelle Nere|Profilo|Sfida|");
        click(friends, 0, R.id.btn_view_profile);
        SingleFriendActivity anna = open(friends, SingleFriendActivity.class);
        assertEquals("Anna Neri|Stelle Nere|Roma|143|90,000|800|150|Sì|1° Champions|4° Europa League|",
                shown((View) anna.findViewById(R.id.user_name).getParent()));
        assertEquals(16, ((ProgressBar) anna.findViewById(R.id.progressBar)).getProgress());

        ((TabLayout) friends.findViewById(R.id.tab_layout)).getTabAt(0).select();
        waitRows(friends, "Luigi Verdi|Verdazzurri|Profilo|Sfida|Rimuovi|");
        click(friends, 0, R.id.btn_view_profile);
        assertEquals("No", text(open(friends, SingleFriendActivity.class), R.id.vip));
        click(friends, 0, R.id.btn_remove_friend);
        assertEquals("Vuoi rimuovere Luigi Verdi dagli amici?", confirm());
        waitRows(friends);
        assertEquals("Amico rimosso con successo.", snackbarText(friends));
        GameState s = server.state();
        assertFalse(s.user("mario@example.com").friends.contains(s.user("luigi@example.com")));
        assertFalse(s.user("luigi@example.com").friends.contains(s.user("mario@example.com")));
    }

    @Test
    public void challengesAFriendForTheShownDay() throws Exception {
        // from the menu the day is Home's next game day, 4, which has started
        FriendsActivity friends = friendsFromMenu();
        waitRows(friends, "Luigi Verdi|Verdazzurri|Profilo|Sfida|Rimuovi|");
        click(friends, 0, R.id.btn_challenge_friend);
        assertEquals("GIORNATA 4: Vuoi lanciare la tua sfida a Luigi Verdi?", confirm());
        waitUntil(() -> "La giornata è già iniziata".equals(snackbarText(friends)));

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        waitUntil(() -> text(main, R.id.day_num).equals("6a giornata"));
        main.findViewById(R.id.right_challenge).performClick();
        waitUntil(() -> text(main, R.id.day_num).equals("7a giornata"));
        main.findViewById(R.id.challenge_friend).performClick();
        FriendsActivity friends2 = open(main, FriendsActivity.class);
        waitRows(friends2, "Luigi Verdi|Verdazzurri|Profilo|Sfida|Rimuovi|");
        click(friends2, 0, R.id.btn_challenge_friend);
        assertEquals("GIORNATA 7: Vuoi lanciare la tua sfida a Luigi Verdi?", confirm());
        waitUntil(() -> "Sfida lanciata!".equals(snackbarText(friends2)));
        mainController.pause().resume();
        waitRows(main, "Luigi Verdi|Sfida lanciata, in attesa...|");
    }

    @Test
    public void searchesAndAddsFriends() throws Exception {
        FriendsActivity friends = friendsFromMenu();
        shadowOf(friends).clickMenuItem(R.id.action_search);
        Intent searchIntent = shadowOf(friends).peekNextStartedActivityForResult().intent;
        SearchFriendActivity search = open(friends, SearchFriendActivity.class);
        waitRows(search, "Luigi Verdi|Verdazzurri|Aggiungi|", "Anna Neri|Stelle Nere|Aggiungi|", "Nuovo Utente||Aggiungi|");
        ((EditText) search.findViewById(R.id.searchview)).setText("ann");
        waitRows(search, "Anna Neri|Stelle Nere|Aggiungi|");
        click(search, 0, R.id.btn_add_friend);
        assertEquals("Vuoi aggiungere Anna Neri agli amici?", confirm());
        waitRows(search);
        assertEquals("Amico aggiunto con successo.", snackbarText(search));
        List<String> names = new ArrayList<>();
        for (Friend f : pref.getObject("fantabook_friends", FriendList.class).getFriendList()) names.add(f.getName());
        assertEquals(Arrays.asList("Luigi Verdi", "Anna Neri"), names);

        ((EditText) search.findViewById(R.id.searchview)).setText("luigi");
        waitRows(search, "Luigi Verdi|Verdazzurri|Aggiungi|");
        click(search, 0, R.id.btn_add_friend);
        confirm();
        waitRows(search);
        assertEquals("Amico già presente in lista.", snackbarText(search));

        ViewGroup toolbar = search.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        shadowOf(friends).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitRows(friends, "Luigi Verdi|Verdazzurri|Profilo|Sfida|Rimuovi|", "Anna Neri|Stelle Nere|Profilo|Sfida|Rimuovi|");
    }
}
