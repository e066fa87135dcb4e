package com.quarinor.fantabook.auth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.StandInTest;
import com.quarinor.fantabook.data.ComplexPreferences;
import com.quarinor.fantabook.data.User;
import com.quarinor.fantabook.data.UserList;
import com.quarinor.fantabook.home.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher's form, logging in and out. */
public class StartTest extends StandInTest {

    private LoginActivity login(String email, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.input_email)).setText(email);
        ((EditText) a.findViewById(R.id.input_password)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    /** README's start command: prints the first screen's texts and draws it to target/login-screen.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void showsLoginScreen() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("First screen:" + texts);
        assertTrue(texts.toString().contains("Accedi"));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/login-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View v, StringBuilder texts) {
        if (v instanceof TextView && v.isShown())
            texts.append("\n  ").append(((TextView) v).getText()).append(" ").append(((TextView) v).getHint() == null ? "" : "[" + ((TextView) v).getHint() + "]");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collectTexts(((ViewGroup) v).getChildAt(i), texts);
    }

    @Test
    public void loginStoresActiveUserAndSkipsFormNextTime() throws Exception {
        LoginActivity a = login("nuovo@example.com", "password4");
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        ComplexPreferences prefs = ((FantaBook) a.getApplication()).getComplexPreference();
        assertEquals("nuovo@example.com", prefs.getObject("logged_in", String.class));
        assertEquals(server.state().user("nuovo@example.com").token,
                prefs.getObject("nuovo@example.com", User.class).getToken());
        assertTrue(prefs.getObject("users_list", UserList.class).getUsers().contains("nuovo@example.com"));
        assertNotNull(prefs.getObject("not_ok_profile", String.class));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedLoginsShowSnackbarAndStoreNothing() throws Exception {
        String[][] cases = {{"mario@example.com", "sbagliata", "E-mail o password errati"},
                {"attesa@example.com", "password5", "Account non confermato"}};
        for (String[] c : cases) {
            LoginActivity a = login(c[0], c[1]);
            waitUntil(() -> c[2].equals(snackbarText(a)));
            ComplexPreferences prefs = ((FantaBook) a.getApplication()).getComplexPreference();
            assertNull(prefs.getObject("logged_in", String.class));
            assertNull(prefs.getObject(c[0], User.class));
        }
        LoginActivity empty = login("", "");
        waitUntil(() -> empty.getString(R.string.empty_fields).equals(snackbarText(empty)));
    }

    @Test
    public void logoutReturnsToTheForm() throws Exception {
        LoginActivity a = login("mario@example.com", "password1");
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        shadowOf(main).clickMenuItem(100);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(((FantaBook) main.getApplication()).getComplexPreference().getObject("logged_in", String.class));
        Activity form = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(form.isFinishing());
        assertNotNull(form.findViewById(R.id.btn_login));
    }
}
