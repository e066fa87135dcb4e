package com.quarinor.fantabook.features.team;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.StandInTest;
import com.quarinor.fantabook.auth.LoginActivity;
import com.quarinor.fantabook.data.ComplexPreferences;
import com.quarinor.fantabook.data.FormationList;
import com.quarinor.fantabook.home.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Logs in through the app's form to the main screen (tall, so whole lists lay out). */
@Config(qualifiers = "w360dp-h8000dp")
public abstract class ScreenTest extends StandInTest {

    protected ActivityController<MainActivity> mainController;
    protected MainActivity main;

    /** Logs in and waits for Home to store the profile and the formation days. */
    protected void logIn(String email, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText(email);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        main = mainController.get();
        waitUntil(() -> prefs().getObject("sent_formations", FormationList.class) != null);
    }

    protected static ComplexPreferences prefs() {
        return ((FantaBook) RuntimeEnvironment.getApplication()).getComplexPreference();
    }

    protected <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The message of the showing dialog, answered with its positive button. */
    protected static String confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message;
    }

    /** The text of the newest snackbar on the screen, or null. */
    protected static String snackbar(Activity a) {
        List<View> found = all(a.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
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

    /** The shown row of a list whose view with nameId reads name, or null. */
    protected static View row(ViewGroup list, int nameId, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            TextView t = r.findViewById(nameId);
            if (t != null && t.getText().toString().equals(name)) return r;
        }
        return null;
    }

    /** The texts of the views with the id among a list's shown rows. */
    protected static List<String> texts(ViewGroup list, int id) {
        List<String> out = new ArrayList<>();
        for (View v : all(list, id)) out.add(((TextView) v).getText().toString());
        return out;
    }
}
