package com.quarinor.fantabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkDispatcher;
import com.facebook.FacebookSdk;
import com.google.android.material.tabs.TabLayout;
import com.quarinor.fantabook.auth.LoginActivity;
import com.quarinor.fantabook.data.ComplexPreferences;
import com.quarinor.fantabook.data.User;
import com.quarinor.fantabook.home.MainActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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
        // The Facebook SDK keeps the application it was first started with, here an earlier
        // test's; as on a device, it is to be this one's (Home sends a request through it).
        Field facebook = FacebookSdk.class.getDeclaredField("applicationContext");
        facebook.setAccessible(true);
        facebook.set(null, RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        // The app's queue outlives the test: an answer still on its way would reach the next
        // test's main thread, where this test's screens would read that test's preferences.
        FantaBook.getRequestQueue(RuntimeEnvironment.getApplication()).cancelAll(request -> true);
        server.stop();
        System.clearProperty("fantabook.server");
    }

    /**
     * Runs the main looper until cond holds, moving its clock on while it waits (so that
     * animations end and a queued snackbar follows the one before it); fails after about 10 s.
     */
    protected void waitUntil(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met within 10 s");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    protected static ComplexPreferences prefs() {
        return ((FantaBook) RuntimeEnvironment.getApplication()).getComplexPreference();
    }

    /** The launcher's form, filled in and sent. */
    protected static LoginActivity sendLogin(String email, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.input_email)).setText(email);
        ((EditText) a.findViewById(R.id.input_password)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    /** Logs in through the form, sets up the main screen it starts and lets Home's daily-bonus snackbar go. */
    protected ActivityController<MainActivity> logInController(String email, String password) throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                started(sendLogin(email, password), MainActivity.class)).setup();
        waitUntil(() -> snackbarText(main.get()) != null);
        snackbarGone();
        return main;
    }

    protected MainActivity logIn(String email, String password) throws Exception {
        return logInController(email, password).get();
    }

    /** Waits for the intent the activity starts and checks it opens type. */
    protected Intent started(Activity from, Class<?> type) throws Exception {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Picks an item of the options menu and returns the screen it opens. */
    protected <T extends Activity> T menu(Activity a, int item, Class<T> type) throws Exception {
        shadowOf(a).clickMenuItem(item);
        return next(a, type);
    }

    protected static void tab(Activity a, int i) {
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(i).select();
    }

    /** Waits for the main screen to show a fragment of type and returns it. */
    protected <F extends Fragment> F content(MainActivity main, Class<F> type) throws Exception {
        waitUntil(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.home_container)));
        return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.home_container));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Answers the latest dialog with its positive button; returns "title: message", or the message. */
    protected static String confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        String text = (title.length() == 0 ? "" : title.getText() + ": ") + ((TextView) dialog.findViewById(android.R.id.message)).getText();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return text;
    }

    /**
     * Lets the shown snackbar time out. Material holds a snackbar queued behind a shown one only
     * weakly, so a garbage collection can drop it: a test lets one go before it looks for the next.
     */
    protected static void snackbarGone() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Waits for a snackbar reading text, then lets it go. */
    protected void snackbar(Activity a, String text) throws InterruptedException {
        waitUntil(() -> text.equals(snackbarText(a)));
        snackbarGone();
    }

    /** The text of the newest snackbar on the screen, or null. */
    protected static String snackbarText(Activity activity) {
        List<View> found = all(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return found.isEmpty() ? null : ((TextView) found.get(found.size() - 1)).getText().toString();
    }

    /** Views under root with the id, in drawing order. */
    protected static List<View> all(View root, int id) {
        List<View> out = new ArrayList<>();
        if (root.getId() == id) out.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                out.addAll(all(((ViewGroup) root).getChildAt(i), id));
        return out;
    }

    protected static <V extends View> V find(View v, Class<V> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** Clicks the toolbar's up button. */
    protected static void up(Activity a) {
        find(a.findViewById(R.id.toolbar), ImageButton.class).performClick();
    }

    /** Visible texts of a view and its children, "|"-separated. */
    protected static String shown(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(shown(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** The shown texts of each of a list's shown rows. */
    protected static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) rows.add(shown(list.getChildAt(i)));
        return rows;
    }

    /** Volley's network threads now running; each request queue starts its own. */
    protected static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Background (AsyncTask) work the app started, held back until the test runs it. */
    protected final List<Runnable> held = new ArrayList<>();

    protected void holdBackgroundWork() {
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /** Runs the held work on this thread; what it hands to the main thread stays queued there. */
    protected void runHeld() {
        while (!held.isEmpty()) held.remove(0).run();
    }

    /** Spoils the logged-in user's stored token: the server then refuses the app's requests (401). */
    protected static void spoilToken() {
        String email = prefs().getObject("logged_in", String.class);
        User user = prefs().getObject(email, User.class);
        user.setToken("scaduto");
        prefs().putObject(email, user);
        prefs().commit();
    }

    /** The URLs of the app's requests answered from now on, as its queue finishes them. */
    protected static List<String> answered() {
        List<String> urls = new ArrayList<>();
        FantaBook.getRequestQueue(RuntimeEnvironment.getApplication()).addRequestFinishedListener(r -> urls.add(r.getUrl()));
        return urls;
    }
}
