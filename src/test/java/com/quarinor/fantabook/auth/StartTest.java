package com.quarinor.fantabook.auth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
        started(sendLogin("nuovo@example.com", "password4"), MainActivity.class);
        ComplexPreferences prefs = prefs();
        assertEquals("nuovo@example.com", prefs.getObject("logged_in", String.class));
        assertEquals(server.state().user("nuovo@example.com").token,
                prefs.getObject("nuovo@example.com", User.class).getToken());
        assertTrue(prefs.getObject("users_list", UserList.class).getUsers().contains("nuovo@example.com"));
        assertNotNull(prefs.getObject("not_ok_profile", String.class));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        started(again, MainActivity.class);
    }

    @Test
    public void refusedLoginsShowSnackbarAndStoreNothing() throws Exception {
        String[][] cases = {{"mario@example.com", "sbagliata", "E-mail o password errati"},
                {"attesa@example.com", "password5", "Account non confermato"}};
        for (String[] c : cases) {
            LoginActivity a = sendLogin(c[0], c[1]);
            snackbar(a, c[2]);
            assertNull(prefs().getObject("logged_in", String.class));
            assertNull(prefs().getObject(c[0], User.class));
        }
        LoginActivity empty = sendLogin("", "");
        waitUntil(() -> empty.getString(R.string.empty_fields).equals(snackbarText(empty)));
    }

    @Test
    public void logoutReturnsToTheForm() throws Exception {
        MainActivity main = logIn("mario@example.com", "password1");
        shadowOf(main).clickMenuItem(100);
        started(main, LoginActivity.class);
        assertNull(prefs().getObject("logged_in", String.class));
        Activity form = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(form.isFinishing());
        assertNotNull(form.findViewById(R.id.btn_login));
    }
}
