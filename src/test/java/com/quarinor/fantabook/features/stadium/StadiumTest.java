/*
 * Exercises the stadium screens reached from menu entry 6 against the test server's game state. It
 * covers the my-stadiums screen with its official stadium and its list of others, and setting
 * another stadium as official. The store refuses a purchase the coins cannot cover, charges for a
 * bought stadium and removes it. It hands its result back on toolbar navigation, so my stadiums
 * reload with the new stadium. The last test confirms a second purchase before the first is shown
 * and expects both to go through.
 */
package com.quarinor.fantabook.features.stadium;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarinor.fantabook.R;
import com.quarinor.fantabook.features.rankings.LoggedInTest;

import org.junit.Test;

import stubserver.GameState;

/** My stadiums from the menu, setting the official one, and the stadium store. */
public class StadiumTest extends LoggedInTest {

    /**
     * Polls until the official stadium's name and the count of other stadiums both match,
     * returning the same activity for chaining.
     */
    private MyStadiumActivity myStadiums(MyStadiumActivity a, String official, int others) throws Exception {
        RecyclerView rv = a.findViewById(R.id.rv);
        waitUntil(() -> text(a, R.id.stadium_name).equals(official) && rv.getAdapter().getItemCount() == others);
        return a;
    }

    /**
     * The row at position i of the activity's list.
     */
    private static View item(Activity a, int i) {
        return row((RecyclerView) a.findViewById(R.id.rv), i);
    }

    @Test
    public void showsOfficialStadiumAndSetsAnotherAsOfficial() throws Exception {
        logIn();
        MyStadiumActivity a = myStadiums(menu(main, 6, MyStadiumActivity.class), "Campo Comunale", 1);
        assertEquals("300", text(a, R.id.people_income));
        assertEquals("100", text(a, R.id.tv_income));
        assertEquals("2", text(a, R.id.possessions));
        // 1600 is consistent with the two owned stadiums' crowd and TV incomes added up: 300 + 100
        // for the official one and 800 + 400 for the other.
        assertEquals("1600", text(a, R.id.total_income));
        View other = item(a, 0);
        assertEquals("Stadio del Porto 800 400", text(other, R.id.stadium_name) + " "
                + text(other, R.id.people_income) + " " + text(other, R.id.tv_income));
        ImageView img = a.findViewById(R.id.stadium_img);
        // Waits for the asynchronously loaded image, recognised by its 16-pixel width.
        waitUntil(() -> img.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 16);

        other.findViewById(R.id.btn_set_as_official).performClick();
        // Making the other stadium official opens a fresh my-stadiums activity, where the previous
        // official one is now listed.
        MyStadiumActivity again = myStadiums(next(a, MyStadiumActivity.class), "Stadio del Porto", 1);
        assertEquals("Campo Comunale", text(item(again, 0), R.id.stadium_name));
    }

    @Test
    public void storeRefusesWithTooFewCoinsBuysAndReloadsOnReturn() throws Exception {
        logIn();
        MyStadiumActivity a = myStadiums(menu(main, 6, MyStadiumActivity.class), "Campo Comunale", 1);
        a.findViewById(R.id.stadium_store).performClick();
        StadiumStoreActivity store = next(a, StadiumStoreActivity.class);
        RecyclerView rv = store.findViewById(R.id.rv);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("Arena Nord", text(item(store, 0), R.id.stadium_name));
        GameState.User mario = server.state().user("mario@example.com");
        int coins = mario.coins;

        item(store, 1).findViewById(R.id.btn_buy).performClick();
        confirm();
        // Row 1 costs 1200, more than the user holds, so only the snackbar appears.
        snackbar(store, "Gettoni insufficienti: ne servono 1200, ne hai " + coins);

        item(store, 0).findViewById(R.id.btn_buy).performClick();
        confirm();
        waitUntil(() -> "Acquisto avvenuto con successo!".equals(snackbarText(store)));
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Stadio Olimpico Nuovo", text(item(store, 0), R.id.stadium_name));
        // Row 0 costs 200 and leaves the store's list after purchase.
        assertEquals(coins - 200, mario.coins);

        up(store);
        // The store's result code and data are delivered by hand to the screen that started it,
        // which then restarts with the new stadium.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent,
                shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        MyStadiumActivity reloaded = myStadiums(next(a, MyStadiumActivity.class), "Campo Comunale", 2);
        assertEquals("3", text(reloaded, R.id.possessions));
        assertEquals("Arena Nord", text(item(reloaded, 1), R.id.stadium_name));
    }

    @Test
    public void twoPurchasesStartedBeforeTheFirstAnswerRemoveBothStadiums() throws Exception {
        logIn();
        GameState.User mario = server.state().user("mario@example.com");
        // With 2000 coins both stadiums, 200 + 1200, are affordable, leaving 600 once both are
        // bought.
        mario.coins = 2000;
        MyStadiumActivity a = myStadiums(menu(main, 6, MyStadiumActivity.class), "Campo Comunale", 1);
        a.findViewById(R.id.stadium_store).performClick();
        StadiumStoreActivity store = next(a, StadiumStoreActivity.class);
        RecyclerView rv = store.findViewById(R.id.rv);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        View second = item(store, 1);

        item(store, 0).findViewById(R.id.btn_buy).performClick();
        confirm();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to about five seconds, 500 polls of 10 ms, for the server to charge the first
        // purchase.
        for (int i = 0; i < 500 && mario.coins == 2000; i++) Thread.sleep(10);
        // the first purchase is answered but not yet shown when the second is confirmed
        second.findViewById(R.id.btn_buy).performClick();
        confirm();
        waitUntil(() -> mario.coins == 2000 - 200 - 1200 && rv.getAdapter().getItemCount() == 0);
    }
}
