/*
 * Logs in, opens the help screen from the main menu and checks the exact text of the about and
 * rules blocks once they have loaded.
 */
package com.quarinor.fantabook.features;

import static org.junit.Assert.assertEquals;

import com.quarinor.fantabook.R;
import com.quarinor.fantabook.features.rankings.LoggedInTest;

import org.junit.Test;

/** The help screen from the menu, its HTML shown as text. */
public class FAQTest extends LoggedInTest {

    @Test
    public void showsAboutAndRulesAsText() throws Exception {
        logIn();
        // Menu entry 8 starts FAQActivity, and menu hands back the started activity.
        FAQActivity faq = menu(main, 8, FAQActivity.class);
        // The rules text is filled later than the screen opens, so both views are read only after
        // it appears.
        waitUntil(() -> text(faq, R.id.rules).length() > 0);
        // trim removes the whitespace around the rendered text, and paragraph breaks come out as
        // blank lines.
        assertEquals("FantaBook\n\nIl fantacalcio da giocare con i tuoi amici.", text(faq, R.id.about).trim());
        assertEquals("Regole\n\nIl campionato ha 38 giornate. Moduli ammessi: 3-4-3, 4-4-2, 4-3-3, 3-5-2.", text(faq, R.id.rules).trim());
    }
}
