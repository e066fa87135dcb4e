/*
 * Opens the bank from the main menu as mario and checks its labels against the balances held in
 * the server state. It exchanges millions of Fanta€ for Fanta$ at 1 to 2. shown waits for the max
 * line to be filled, then asserts every label. It is reused on the new bank screen started after a
 * successful exchange. Invalid amounts must leave the euro balance untouched.
 */
package com.quarinor.fantabook.features.bank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.quarinor.fantabook.R;
import com.quarinor.fantabook.StandInTest;

import java.text.NumberFormat;

import org.junit.Test;

import stubserver.GameState;

/** The bank, opened from MainActivity's menu. */
public class ChangeDollarsTest extends StandInTest {

    private GameState.User mario() {
        return server.state().user("mario@example.com");
    }

    private ChangeDollarsActivity bank() throws Exception {
        // Menu entry 2 starts ChangeDollarsActivity.
        return shown(menu(logIn("mario@example.com", "password1"), 2, ChangeDollarsActivity.class));
    }

    private ChangeDollarsActivity shown(ChangeDollarsActivity bank) throws Exception {
        waitUntil(() -> text(bank, R.id.max).length() > 0);
        NumberFormat nf = NumberFormat.getIntegerInstance();
        assertEquals("Tasso di cambio: 1 milione = 2 Fanta$", text(bank, R.id.change_rate));
        assertEquals("Fanta€: " + nf.format(mario().eur), text(bank, R.id.fantaEuros));
        assertEquals("Fanta$: " + nf.format(mario().usd), text(bank, R.id.fantaDollars));
        assertEquals("Puoi cambiare al massimo 5000 milioni", text(bank, R.id.max));
        return bank;
    }

    private static void change(ChangeDollarsActivity bank, String millions) {
        ((EditText) bank.findViewById(R.id.millions)).setText(millions);
        bank.findViewById(R.id.make_exchange).performClick();
    }

    @Test
    public void changesEurosIntoDollars() throws Exception {
        ChangeDollarsActivity bank = bank();
        // Balances are captured first so the deltas can be checked: 100 millions costs 100 Fanta€
        // and, at 2 per million, adds 200 Fanta$.
        int eur = mario().eur, usd = mario().usd;
        change(bank, "100");
        // A successful exchange finishes this screen and starts a fresh one, which shown checks
        // against the updated balances.
        waitUntil(bank::isFinishing);
        assertEquals(eur - 100, mario().eur);
        assertEquals(usd + 200, mario().usd);
        shown(next(bank, ChangeDollarsActivity.class));
    }

    @Test
    public void refusesInvalidAmounts() throws Exception {
        ChangeDollarsActivity bank = bank();
        int eur = mario().eur;
        // Empty, non-numeric and over-limit inputs (5001 is above 5000) all give the same generic
        // message.
        for (String millions : new String[]{"", "dieci", "5001"}) {
            change(bank, millions);
            // A fixed pause and then idling the main looper let the snackbar appear, and
            // snackbarGone dismisses it so the next round reads its own message.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Inserisci un numero valido per il cambio.", snackbarText(bank));
            snackbarGone();
        }
        assertEquals(eur, mario().eur);

        // Zero parses as a number, so it gets the 1 to 5000 range message instead, and the screen
        // stays open with the balance unchanged.
        change(bank, "0");
        waitUntil(() -> "Puoi cambiare da 1 a 5000 milioni".equals(snackbarText(bank)));
        assertFalse(bank.isFinishing());
        assertEquals(eur, mario().eur);
    }
}
