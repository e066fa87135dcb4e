package com.quarinor.fantabook.features.team;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.fantabook.StandInTest;
import com.quarinor.fantabook.data.FormationList;
import com.quarinor.fantabook.home.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Logs in through the app's form to the main screen (tall, so whole lists lay out). */
@Config(qualifiers = "w360dp-h8000dp")
public abstract class ScreenTest extends StandInTest {

    protected ActivityController<MainActivity> mainController;
    protected MainActivity main;

    /** Logs in and waits for Home to store the profile and the formation days. */
    protected void openHome(String email, String password) throws Exception {
        mainController = logInController(email, password);
        main = mainController.get();
        waitUntil(() -> prefs().getObject("sent_formations", FormationList.class) != null);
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
