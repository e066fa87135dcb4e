/*
 * Logs in and drives three paths to the ad screen: Home's Inserisci card, the formation tab's
 * insert button, and Home's Modifica card. The Modifica card first switches to the formation tab,
 * whose edit button then starts the ad. adThenFormation checks each path: AdColonyActivity must
 * carry nextMove "formation", finish by itself and start FormationActivity. Buttons are found by a
 * depth-first walk of the window's views that matches only shown buttons by their exact label.
 */
package com.quarinor.fantabook.features.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.StandInTest;
import com.quarinor.fantabook.features.formation.FormationActivity;
import com.quarinor.fantabook.home.MainActivity;

import java.time.Duration;

import org.junit.Test;

/** The ad shown before a formation, from Home's cards and the formation tab's buttons. */
public class AdColonyTest extends StandInTest {

    /**
     * Returns the first shown Button in depth-first order whose label equals text, or null when
     * none matches; buttons that are not shown are never returned.
     */
    private static Button button(View v, String text) {
        if (v instanceof Button && v.isShown() && ((Button) v).getText().toString().equals(text)) return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }

    private Button await(Activity a, String text) throws Exception {
        // The one-slot array lets the lambda hand the found button out, since a captured local
        // variable cannot be reassigned.
        Button[] found = new Button[1];
        waitUntil(() -> {
            // Each poll advances the paused main looper by 20 ms so posted work can run before the
            // tree is searched again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return (found[0] = button(a.getWindow().getDecorView(), text)) != null;
        });
        return found[0];
    }

    private Button shown(Activity a, int id) throws Exception {
        // Waits until the view both exists and is shown; findViewById can return a view that is
        // present but not visible.
        waitUntil(() -> a.findViewById(id) != null && a.findViewById(id).isShown());
        return a.findViewById(id);
    }

    /** Clicks the button, runs the ad it starts and checks the ad opens FormationActivity. */
    private void adThenFormation(MainActivity main, Button b) throws Exception {
        b.performClick();
        AdColonyActivity activity = next(main, AdColonyActivity.class);
        assertEquals("formation", activity.getIntent().getStringExtra("nextMove"));
        // The ad activity finishes on its own, and only after that is FormationActivity checked as
        // started from it.
        waitUntil(activity::isFinishing);
        started(activity, FormationActivity.class);
    }

    @Test
    public void adOpensFormation() throws Exception {
        MainActivity main = logIn("mario@example.com", "password1");
        TabLayout tabs = main.findViewById(R.id.tab_layout);

        adThenFormation(main, await(main, "Inserisci"));
        tabs.getTabAt(2).select();
        adThenFormation(main, shown(main, R.id.insert));

        tabs.getTabAt(0).select();
        // Home's Modifica card does not start the ad; it selects tab 2, which the next assertion
        // checks before the edit button is used.
        await(main, "Modifica").performClick();
        assertEquals(2, tabs.getSelectedTabPosition());
        adThenFormation(main, shown(main, R.id.edit));
    }
}
