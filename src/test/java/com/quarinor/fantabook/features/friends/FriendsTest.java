/*
 * Drives the friends screens against the test server: listing friends and their profiles, removing
 * friends, challenging for a day, and searching for users and adding them. Most tests enter
 * through friendsFromMenu, which logs in and waits until Home has stored default_challenge_day
 * before opening FriendsActivity from menu item 4. Rows are compared as strings of their shown
 * texts, each followed by a pipe. After each change, the server's friend sets are checked so that
 * both users are updated. Some tests pause and resume the main screen through mainController to
 * make it reload.
 */
package com.quarinor.fantabook.features.friends;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.quarinor.fantabook.R;
import com.quarinor.fantabook.StandInTest;
import com.quarinor.fantabook.data.Friend;
import com.quarinor.fantabook.data.FriendList;
import com.quarinor.fantabook.home.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import stubserver.GameState;

/** FriendsActivity (lists, profile, remove, challenge) and SearchFriendActivity. */
public class FriendsTest extends StandInTest {

    /**
     * Kept as a field so tests can pause and resume the main screen after working in other
     * screens.
     */
    ActivityController<MainActivity> mainController;
    MainActivity main;

    /** Logs mario in, lets Home load his data and friend lists, then opens friends from the menu. */
    private FriendsActivity friendsFromMenu() throws Exception {
        return friendsFromMenu("mario@example.com", "password1");
    }

    /**
     * Waiting for the stored default day makes the menu be used only after Home has finished its
     * load.
     */
    private FriendsActivity friendsFromMenu(String email, String password) throws Exception {
        mainController = logInController(email, password);
        main = mainController.get();
        waitUntil(() -> prefs().getObject("default_challenge_day", Integer.class) != null);
        return menu(main, 4, FriendsActivity.class);
    }

    private void waitRows(Activity a, String... expected) throws Exception {
        // MainActivity lists challenges in the view with id rv, while the other screens use
        // listview. With no expected rows, this waits for an empty list.
        waitUntil(() -> rows(a.findViewById(a instanceof MainActivity ? R.id.rv : R.id.listview)).equals(Arrays.asList(expected)));
    }

    /**
     * The row is a child index of the ListView, so it only reaches rows that are currently laid
     * out.
     */
    private void click(Activity a, int row, int button) {
        ((ListView) a.findViewById(R.id.listview)).getChildAt(row).findViewById(button).performClick();
    }

    @Test
    public void listsFriendsOpensProfilesAndRemoves() throws Exception {
        FriendsActivity friends = friendsFromMenu();
        // Tab 0 holds removable friends. Tab 1 lists a user whose row has no Rimuovi button.
        waitRows(friends, "Luigi Verdi|Verdazzurri|Profilo|Sfida|Rimuovi|");
        tab(friends, 1);
        waitRows(friends, "Anna Neri|Stelle Nere|Profilo|Sfida|");
        click(friends, 0, R.id.btn_view_profile);
        SingleFriendActivity anna = next(friends, SingleFriendActivity.class);
        // The profile's texts are read from the parent of the name view and joined in layout
        // order. The progress bar is then checked on its own.
        assertEquals("Anna Neri|Stelle Nere|Roma|143|90,000|800|150|Sì|1° Champions|4° Europa League|",
                shown((View) anna.findViewById(R.id.user_name).getParent()));
        assertEquals(16, ((ProgressBar) anna.findViewById(R.id.progressBar)).getProgress());

        tab(friends, 0);
        waitRows(friends, "Luigi Verdi|Verdazzurri|Profilo|Sfida|Rimuovi|");
        click(friends, 0, R.id.btn_view_profile);
        assertEquals("No", text(next(friends, SingleFriendActivity.class), R.id.vip));
        click(friends, 0, R.id.btn_remove_friend);
        assertEquals("Vuoi rimuovere Luigi Verdi dagli amici?", confirm());
        // Once confirmed, the list empties and the server drops the friendship in both directions,
        // which the last two asserts check.
        waitRows(friends);
        assertEquals("Amico rimosso con successo.", snackbarText(friends));
        GameState s = server.state();
        assertFalse(s.user("mario@example.com").friends.contains(s.user("luigi@example.com")));
        assertFalse(s.user("luigi@example.com").friends.contains(s.user("mario@example.com")));
    }

    @Test
    public void removesTwoFriendsInQuickSuccession() throws Exception {
        // Adds a second mutual friendship straight into the server state before logging in, so the
        // list starts with two rows.
        GameState s = server.state();
        s.user("mario@example.com").friends.add(s.user("anna@example.com"));
        s.user("anna@example.com").friends.add(s.user("mario@example.com"));
        FriendsActivity friends = friendsFromMenu();
        waitRows(friends, "Luigi Verdi|Verdazzurri|Profilo|Sfida|Rimuovi|", "Anna Neri|Stelle Nere|Profilo|Sfida|Rimuovi|");
        // The second removal is clicked right after the first is confirmed, without waiting for
        // the list to refresh. Both still have to reach the server, leaving the friend set empty.
        click(friends, 0, R.id.btn_remove_friend);
        confirm();
        click(friends, 1, R.id.btn_remove_friend);
        confirm();
        waitRows(friends);
        assertTrue(s.user("mario@example.com").friends.isEmpty());
    }

    @Test
    public void challengesAFriendForTheShownDay() throws Exception {
        // from the menu the day is Home's next game day, 4, which has started
        FriendsActivity friends = friendsFromMenu();
        waitRows(friends, "Luigi Verdi|Verdazzurri|Profilo|Sfida|Rimuovi|");
        click(friends, 0, R.id.btn_challenge_friend);
        // Day 4 has already started, so the challenge is turned down with a snackbar.
        assertEquals("GIORNATA 4: Vuoi lanciare la tua sfida a Luigi Verdi?", confirm());
        snackbar(friends, "La giornata è già iniziata");

        // Tab 3 pages through challenge days from 6. The right arrow moves to day 7, and
        // challenging from that page carries day 7 into the dialog.
        tab(main, 3);
        waitUntil(() -> text(main, R.id.day_num).equals("6a giornata"));
        main.findViewById(R.id.right_challenge).performClick();
        waitUntil(() -> text(main, R.id.day_num).equals("7a giornata"));
        main.findViewById(R.id.challenge_friend).performClick();
        FriendsActivity friends2 = next(main, FriendsActivity.class);
        waitRows(friends2, "Luigi Verdi|Verdazzurri|Profilo|Sfida|Rimuovi|");
        click(friends2, 0, R.id.btn_challenge_friend);
        assertEquals("GIORNATA 7: Vuoi lanciare la tua sfida a Luigi Verdi?", confirm());
        waitUntil(() -> "Sfida lanciata!".equals(snackbarText(friends2)));
        // Pausing and resuming makes the main screen reload its challenge list, which now shows
        // the pending challenge.
        mainController.pause().resume();
        waitRows(main, "Luigi Verdi|Sfida lanciata, in attesa...|");
    }

    @Test
    public void challengesForTheNextGameDayWhenAnEarlierDayIsShown() throws Exception {
        GameState s = server.state();
        s.user("anna@example.com").friends.add(s.user("luigi@example.com"));
        s.user("luigi@example.com").friends.add(s.user("anna@example.com"));
        // anna has no formation yet: her next game day is the open day 6
        FriendsActivity friends = friendsFromMenu("anna@example.com", "password3");
        up(friends);
        tab(main, 3);
        waitUntil(() -> text(main, R.id.day_num).equals("6a giornata"));
        // Moving left shows day 5, which is earlier than the user's next game day. The dialog
        // below therefore names the next game day, 6, instead.
        main.findViewById(R.id.left_challenge).performClick();
        waitUntil(() -> text(main, R.id.day_num).equals("5a giornata"));
        friends = menu(main, 4, FriendsActivity.class);
        waitRows(friends, "Luigi Verdi|Verdazzurri|Profilo|Sfida|Rimuovi|");
        click(friends, 0, R.id.btn_challenge_friend);
        assertEquals("PROSSIMA GIORNATA (6a): Vuoi lanciare la tua sfida a Luigi Verdi?", confirm());
        snackbar(friends, "Sfida lanciata!");
    }

    @Test
    public void searchesAndAddsFriends() throws Exception {
        FriendsActivity friends = friendsFromMenu();
        shadowOf(friends).clickMenuItem(R.id.action_search);
        // Captured before the search screen is taken, so that its result can be handed back to the
        // friends screen at the end of the test.
        Intent searchIntent = shadowOf(friends).peekNextStartedActivityForResult().intent;
        SearchFriendActivity search = next(friends, SearchFriendActivity.class);
        waitRows(search, "Luigi Verdi|Verdazzurri|Aggiungi|", "Anna Neri|Stelle Nere|Aggiungi|", "Nuovo Utente||Aggiungi|");
        ((EditText) search.findViewById(R.id.searchview)).setText("ann");
        waitRows(search, "Anna Neri|Stelle Nere|Aggiungi|");
        click(search, 0, R.id.btn_add_friend);
        assertEquals("Vuoi aggiungere Anna Neri agli amici?", confirm());
        waitRows(search);
        assertEquals("Amico aggiunto con successo.", snackbarText(search));
        snackbarGone();
        List<String> names = new ArrayList<>();
        // The new friend is appended to the friend list stored in preferences, after the one
        // already there.
        for (Friend f : prefs().getObject("fantabook_friends", FriendList.class).getFriendList()) names.add(f.getName());
        assertEquals(Arrays.asList("Luigi Verdi", "Anna Neri"), names);

        ((EditText) search.findViewById(R.id.searchview)).setText("luigi");
        waitRows(search, "Luigi Verdi|Verdazzurri|Aggiungi|");
        click(search, 0, R.id.btn_add_friend);
        confirm();
        waitRows(search);
        // A second add of an existing friend still removes the row from the results, but the
        // snackbar reports the duplicate.
        assertEquals("Amico già presente in lista.", snackbarText(search));

        up(search);
        // The search screen's result code and intent are delivered to the friends screen through
        // its shadow, after which the friends screen lists both friends.
        shadowOf(friends).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitRows(friends, "Luigi Verdi|Verdazzurri|Profilo|Sfida|Rimuovi|", "Anna Neri|Stelle Nere|Profilo|Sfida|Rimuovi|");
    }

    /** The search screen, opened from the friends' menu, once it lists every other user. */
    private SearchFriendActivity searchAll() throws Exception {
        FriendsActivity friends = friendsFromMenu();
        shadowOf(friends).clickMenuItem(R.id.action_search);
        SearchFriendActivity search = next(friends, SearchFriendActivity.class);
        waitRows(search, "Luigi Verdi|Verdazzurri|Aggiungi|", "Anna Neri|Stelle Nere|Aggiungi|", "Nuovo Utente||Aggiungi|");
        return search;
    }

    @Test
    public void typingFastShowsOnlyTheLastSearch() throws Exception {
        SearchFriendActivity search = searchAll();
        // Records the Volley thread count so the end of the test can assert that the searches left
        // it unchanged.
        long threads = volleyThreads();
        EditText box = search.findViewById(R.id.searchview);
        // From here, background work is queued in held instead of running, so each typed query
        // leaves one pending search.
        holdBackgroundWork();
        box.setText("an");
        waitUntil(() -> held.size() == 1);
        box.setText("ann");
        waitUntil(() -> held.size() == 2);
        ListView list = search.findViewById(R.id.listview);
        int shown = list.getAdapter().getCount();
        // Running both held searches must not change the adapter yet, and afterwards only the last
        // query's row is shown.
        runHeld();
        // parsed rows reach the shown list only on the main thread
        assertEquals(shown, list.getAdapter().getCount());
        waitRows(search, "Anna Neri|Stelle Nere|Aggiungi|");
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void aRowAddedThroughTheFilterStaysOutOfTheWholeList() throws Exception {
        SearchFriendActivity search = searchAll();
        // Filters through the adapter directly. Adding the only match and then clearing the filter
        // must leave that user out of the full list as well.
        FriendsAdapter adapter = (FriendsAdapter) ((ListView) search.findViewById(R.id.listview)).getAdapter();
        adapter.getFilter().filter("ann");
        waitRows(search, "Anna Neri|Stelle Nere|Aggiungi|");
        click(search, 0, R.id.btn_add_friend);
        confirm();
        waitRows(search);
        adapter.getFilter().filter("");
        waitRows(search, "Luigi Verdi|Verdazzurri|Aggiungi|", "Nuovo Utente||Aggiungi|");
    }
}
