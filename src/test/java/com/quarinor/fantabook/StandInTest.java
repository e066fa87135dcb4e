package com.quarinor.fantabook;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.quarinor.fantabook.data.ComplexPreferences;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GameServer;

/** Runs each test against a fresh stand-in game server and fresh app preferences. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected GameServer server;

    @Before
    public void startServer() throws Exception {
        server = new GameServer();
        server.start();
        System.setProperty("fantabook.server", server.url());
        Field f = ComplexPreferences.class.getDeclaredField("complexPreferences");
        f.setAccessible(true);
        f.set(null, null);
        // Material's snackbar queue is a singleton too: a snackbar left current by an earlier
        // test would hold back every later one.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("fantabook.server");
    }

    /** Runs the main looper until cond holds; fails after about 10 s. */
    protected void waitUntil(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met within 10 s");
            Thread.sleep(20);
        }
    }

    /** The text of the snackbar an activity shows, or null. */
    protected static String snackbarText(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
