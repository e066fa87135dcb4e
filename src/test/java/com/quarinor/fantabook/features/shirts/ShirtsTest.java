/*
 * Exercises the shirt screens reached from menu entry 5 against the test server's game state. The
 * my-shirts screen shows the official shirt apart from a list of the others, and it restarts
 * itself after a change, so each step waits on a fresh activity through myShirts. The store
 * refuses purchases the user's coins cannot cover and removes bought shirts from its list. On
 * return through the toolbar it hands its result back so my shirts reload. Two tests also check
 * that overlapping purchases and late image loads land on the right rows.
 */
package com.quarinor.fantabook.features.shirts;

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

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubserver.GameState;

/** My shirts from the menu, setting the official one, and the shirt store. */
public class ShirtsTest extends LoggedInTest {

    /**
     * Polls until the official shirt's name and the number of other shirts both match, then
     * returns the same activity so calls can be chained on it.
     */
    private MyShirtActivity myShirts(MyShirtActivity a, String official, int others) throws Exception {
        RecyclerView rv = a.findViewById(R.id.rv);
        waitUntil(() -> text(a, R.id.shirt_name).equals(official) && rv.getAdapter().getItemCount() == others);
        return a;
    }

    /**
     * Reads the shirt name shown in row i of the activity's list.
     */
    private static String name(Activity a, int i) {
        return text(row((RecyclerView) a.findViewById(R.id.rv), i), R.id.shirt_name);
    }

    @Test
    public void showsOfficialShirtAndSetsAnotherAsOfficial() throws Exception {
        logIn();
        MyShirtActivity a = myShirts(menu(main, 5, MyShirtActivity.class), "Maglia Classica", 1);
        assertEquals("20", text(a, R.id.income1));
        assertEquals("2", text(a, R.id.possessions));
        // 65 agrees with 20 + 45, the incomes the two owned shirts show when each is official.
        assertEquals("65", text(a, R.id.total_income));
        assertEquals("Maglia a Righe", name(a, 0));
        // the official shirt's image is the stand-in's 16 px PNG
        ImageView img = a.findViewById(R.id.shirt_img);
        // The image arrives asynchronously, so the test waits for a decoded bitmap of the expected
        // width rather than checking at once.
        waitUntil(() -> img.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 16);

        row((RecyclerView) a.findViewById(R.id.rv), 0).findViewById(R.id.btn_set_as_official).performClick();
        // Setting a shirt official starts a new my-shirts activity, so the checks move to it; the
        // former official shirt now heads the list.
        MyShirtActivity again = myShirts(next(a, MyShirtActivity.class), "Maglia a Righe", 1);
        assertEquals("45", text(again, R.id.income1));
        assertEquals("Maglia Classica", name(again, 0));
    }

    @Test
    public void storeRefusesWithTooFewCoinsBuysAndReloadsOnReturn() throws Exception {
        logIn();
        MyShirtActivity a = myShirts(menu(main, 5, MyShirtActivity.class), "Maglia Classica", 1);
        a.findViewById(R.id.shirt_store).performClick();
        ShirtStoreActivity store = next(a, ShirtStoreActivity.class);
        RecyclerView rv = store.findViewById(R.id.rv);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("Maglia Verde", name(store, 0));
        assertEquals("Maglia d'Oro", name(store, 1));
        GameState.User mario = server.state().user("mario@example.com");
        // Read before any purchase, so the refusal text and the later deduction can be checked
        // against it.
        int coins = mario.coins;

        row(rv, 1).findViewById(R.id.btn_buy).performClick();
        confirm();
        // Row 1 costs 900 and is refused; the list keeps both shirts.
        snackbar(store, "Gettoni insufficienti: ne servono 900, ne hai " + coins);
        assertEquals(2, rv.getAdapter().getItemCount());

        row(rv, 0).findViewById(R.id.btn_buy).performClick();
        confirm();
        waitUntil(() -> "Acquisto avvenuto con successo!".equals(snackbarText(store)));
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Maglia d'Oro", name(store, 0));
        // Buying row 0 takes 150 coins on the server and drops that shirt from the store.
        assertEquals(coins - 150, mario.coins);

        // back through the toolbar: the store answers RESULT_OK and my shirts reload
        up(store);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent,
                shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        // Once the result is received, the reloaded list holds two other shirts, with the bought
        // one second.
        MyShirtActivity reloaded = myShirts(next(a, MyShirtActivity.class), "Maglia Classica", 2);
        assertEquals("3", text(reloaded, R.id.possessions));
        assertEquals("Maglia Verde", name(reloaded, 1));
    }

    private ShirtStoreActivity store() throws Exception {
        MyShirtActivity a = myShirts(menu(main, 5, MyShirtActivity.class), "Maglia Classica", 1);
        a.findViewById(R.id.shirt_store).performClick();
        return next(a, ShirtStoreActivity.class);
    }

    @Test
    public void twoPurchasesStartedBeforeTheFirstAnswerRemoveBothShirts() throws Exception {
        logIn();
        GameState.User mario = server.state().user("mario@example.com");
        // 2000 coins cover both shirts, 150 + 900, so neither purchase is refused and 950 must
        // remain.
        mario.coins = 2000;
        ShirtStoreActivity store = store();
        RecyclerView rv = store.findViewById(R.id.rv);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        // Captured before any purchase, so the second click hits the view that showed the second
        // shirt even if rows rebind later.
        View second = row(rv, 1);

        row(rv, 0).findViewById(R.id.btn_buy).performClick();
        confirm();
        shadowOf(Looper.getMainLooper()).idle();
        // Polls the server's coins for up to 500 × 10 ms, about five seconds, until the first
        // purchase has been charged.
        for (int i = 0; i < 500 && mario.coins == 2000; i++) Thread.sleep(10);
        // the first purchase is answered but not yet shown when the second is confirmed
        second.findViewById(R.id.btn_buy).performClick();
        confirm();
        waitUntil(() -> mario.coins == 2000 - 150 - 900 && rv.getAdapter().getItemCount() == 0);
    }

    @Test
    public void storeRowBoundToAnotherShirtShowsThatShirtsImage() throws Exception {
        logIn();
        holdBackgroundWork();
        ShirtStoreActivity store = store();
        RecyclerView rv = store.findViewById(R.id.rv);
        // Both rows are bound and at least two pieces of background work are held before any is
        // allowed to run.
        waitUntil(() -> rv.getChildCount() == 2 && held.size() >= 2);
        // The earlier work is set aside and run only after the newer work, so it finishes last.
        List<Runnable> earlier = new ArrayList<>(held);
        held.clear();

        // buying the first shirt binds its row to the other one while the first images still load
        rv.getChildAt(0).findViewById(R.id.btn_buy).performClick();
        confirm();
        waitUntil(() -> rv.getChildCount() == 1 && text(rv.getChildAt(0), R.id.shirt_name).equals("Maglia d'Oro"));
        runHeld();
        earlier.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView img = rv.getChildAt(0).findViewById(R.id.shirt_img);
        // The reused row must show the remaining shirt's image, compared by its first pixel's ARGB
        // value, even though the older loads finished after the rebinding.
        assertEquals(0xfff9a825, ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(0, 0));
    }
}
