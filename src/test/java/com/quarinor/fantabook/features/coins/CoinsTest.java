/*
 * Exercises CoinsActivity, reached from Home's more-coins button. It covers becoming VIP for 200
 * coins, buying a coin package through the billing client, exchanging coins for Fanta€ on the
 * second tab, an exchange answered after its tab is left, and the free-video reward screen.
 * Results are checked against the server's GameState user, whose fields some tests set before
 * logging in, and against the User saved in prefs. coins waits for the coin total to be filled.
 * rows waits until the list shows an exact number of rows, advancing the main looper on each poll.
 */
package com.quarinor.fantabook.features.coins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.StandInTest;
import com.quarinor.fantabook.data.User;
import com.quarinor.fantabook.home.MainActivity;

import java.text.NumberFormat;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GameState;

/** CoinsActivity from Home's "more coins" button, its two tabs and the free-coins screen. */
@Config(qualifiers = "w360dp-h900dp")
public class CoinsTest extends StandInTest {

    /**
     * Returns the CoinsActivity started by more_coins, but only once its total is filled, so later
     * reads of the header see server data.
     */
    private CoinsActivity coins(String email, String password) throws Exception {
        MainActivity main = logIn(email, password);
        main.findViewById(R.id.more_coins).performClick();
        CoinsActivity coins = next(main, CoinsActivity.class);
        waitUntil(() -> text(coins, R.id.coins_total).length() > 0);
        return coins;
    }

    /**
     * Polls until the list is shown with exactly count child views; getChildAt reaches only
     * laid-out rows, so rows are indexed only after this.
     */
    private ListView rows(CoinsActivity coins, int count) throws Exception {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            ListView list = coins.findViewById(R.id.listview);
            return list != null && list.isShown() && list.getChildCount() == count;
        });
        return coins.findViewById(R.id.listview);
    }

    @Test
    public void becomesVip() throws Exception {
        GameState.User mario = server.state().user("mario@example.com");
        // teamOk is set on the server before login so the VIP request can succeed;
        // vipNeedsSubscribedTeam covers the case without it.
        mario.teamOk = true;
        CoinsActivity coins = coins("mario@example.com", "password1");
        int before = mario.coins;
        // The header total must equal the server's coin count read after login.
        assertEquals(String.valueOf(before), text(coins, R.id.coins_total));
        assertEquals("Diventa VIP per 200 gettoni", text(coins, R.id.become_vip));
        coins.findViewById(R.id.become_vip).performClick();
        assertEquals("Vuoi usare 200 gettoni per diventare VIP?", confirm());
        waitUntil(() -> "Complimenti! Sei un giocatore VIP adesso!".equals(snackbarText(coins)));
        assertTrue(mario.vip);
        assertEquals(before - 200, mario.coins);
        // The VIP flag must also be saved on the prefs copy of the user, stored under the email.
        assertTrue(prefs().getObject("mario@example.com", User.class).isVip());

        // A fresh activity built from the same intent must read the VIP state, show the VIP label
        // and make the button not clickable.
        CoinsActivity again = Robolectric.buildActivity(CoinsActivity.class, coins.getIntent()).setup().get();
        waitUntil(() -> text(again, R.id.become_vip).equals("Sei un giocatore VIP!"));
        assertFalse(again.findViewById(R.id.become_vip).isClickable());
    }

    @Test
    public void vipNeedsSubscribedTeam() throws Exception {
        // luigi's team is not set as subscribed, so the server refuses the request and his vip
        // flag stays false.
        CoinsActivity coins = coins("luigi@example.com", "password2");
        coins.findViewById(R.id.become_vip).performClick();
        confirm();
        waitUntil(() -> snackbarText(coins) != null);
        assertEquals("Iscrivi la squadra al campionato prima di diventare VIP!", snackbarText(coins));
        assertFalse(server.state().user("luigi@example.com").vip);
    }

    @Test
    public void buysPackageOnlyWhenStorePays() throws Exception {
        GameState.User mario = server.state().user("mario@example.com");
        CoinsActivity coins = coins("mario@example.com", "password1");
        ListView list = rows(coins, 3);
        // Row 1 of the three is the 4,99€ package of 550 coins.
        assertEquals("4,99€", text(list.getChildAt(1), R.id.coins));
        assertEquals("550 Gettoni", text(list.getChildAt(1), R.id.eur));
        int before = mario.coins;

        list.getChildAt(1).findViewById(R.id.exchange).performClick();
        assertEquals("Vuoi acquistare il pacchetto da 4,99€?", confirm());
        // No purchase has been prepared for tests, so the store does not pay; after a pause and an
        // idle the coin count is unchanged.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, mario.coins);

        // Makes the billing client complete the next purchase, and only then are the 550 coins
        // credited.
        BillingClient.setNextPurchaseForTests(true);
        list.getChildAt(1).findViewById(R.id.exchange).performClick();
        confirm();
        waitUntil(() -> mario.coins == before + 550);
    }

    @Test
    public void exchangesCoinsForEuros() throws Exception {
        GameState.User mario = server.state().user("mario@example.com");
        CoinsActivity coins = coins("mario@example.com", "password1");
        // Tab 1 lists exchanges of coins for Fanta€.
        tab(coins, 1);
        ListView list = rows(coins, 3);
        NumberFormat nf = NumberFormat.getIntegerInstance();
        // The struck-through 3500 is shown beside the 5000 actually granted; the confirmation and
        // the balance both use 5000.
        TextView fake = list.getChildAt(1).findViewById(R.id.fake_eur);
        assertEquals("Costo 100", text(list.getChildAt(1), R.id.cost));
        assertEquals("Ricevi €" + nf.format(3500), fake.getText().toString());
        assertTrue((fake.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("Ricevi €" + nf.format(5000), text(list.getChildAt(1), R.id.eur));
        int coinsBefore = mario.coins, eurBefore = mario.eur;

        list.getChildAt(1).findViewById(R.id.exchange).performClick();
        assertEquals("Vuoi usare 100 gettoni in cambio di " + nf.format(5000) + " Fanta€?", confirm());
        // A successful exchange finishes the activity, and the next CoinsActivity is checked with
        // the reduced total.
        waitUntil(coins::isFinishing);
        snackbarGone();
        assertEquals(coinsBefore - 100, mario.coins);
        assertEquals(eurBefore + 5000, mario.eur);

        CoinsActivity again = next(coins, CoinsActivity.class);
        waitUntil(() -> text(again, R.id.coins_total).equals(String.valueOf(coinsBefore - 100)));
        tab(again, 1);
        // Row 2 costs more than the coins left, so the server refuses it and the count stays at
        // coinsBefore - 100.
        rows(again, 3).getChildAt(2).findViewById(R.id.exchange).performClick();
        confirm();
        waitUntil(() -> snackbarText(again) != null);
        assertEquals("Non hai abbastanza gettoni per questo scambio", snackbarText(again));
        assertEquals(coinsBefore - 100, mario.coins);
    }

    @Test
    public void exchangeAnsweredAfterLeavingItsTab() throws Exception {
        GameState.User mario = server.state().user("mario@example.com");
        CoinsActivity coins = coins("mario@example.com", "password1");
        tab(coins, 1);
        ListView list = rows(coins, 3);
        int eurBefore = mario.eur;
        // Collects the URLs of answered requests, so the test can wait for one particular answer.
        List<String> answered = answered();

        list.getChildAt(1).findViewById(R.id.exchange).performClick();
        confirm();
        tab(coins, 0); // the exchange tab is gone before its answer arrives
        // The wait ends when coins/exchange is answered with the exchange tab gone; the euros must
        // still be credited.
        waitUntil(() -> answered.stream().anyMatch(u -> u.endsWith("coins/exchange")));
        assertEquals(eurBefore + 5000, mario.eur);
    }

    @Test
    public void showsFreeVideoAndReward() throws Exception {
        CoinsActivity coins = coins("mario@example.com", "password1");
        coins.findViewById(R.id.get_free_coins).performClick();
        GetFreeCoinsActivity free = next(coins, GetFreeCoinsActivity.class);
        waitUntil(() -> text(free, R.id.video1_status).startsWith("Video disponibile"));
        free.findViewById(R.id.video1).performClick();
        // The reward dialog is the latest one shown, and its message reports the 10 coins.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Hai appena ricevuto 10 gettoni!", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // After the reward, the video status returns to available.
        waitUntil(() -> text(free, R.id.video1_status).startsWith("Video disponibile"));
    }
}
