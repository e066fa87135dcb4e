package com.quarinor.fantabook.auth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.quarinor.fantabook.R;
import com.quarinor.fantabook.StandInTest;
import com.quarinor.fantabook.data.User;
import com.quarinor.fantabook.data.UserList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignUpTest extends StandInTest {

    private SignUpActivity fill(String name, String email, String password) {
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.input_name)).setText(name);
        ((EditText) a.findViewById(R.id.input_surname)).setText(name.isEmpty() ? "" : "Bianchi");
        ((EditText) a.findViewById(R.id.input_email)).setText(email);
        ((EditText) a.findViewById(R.id.input_password)).setText(password);
        a.findViewById(R.id.btn_register).performClick();
        return a;
    }

    @Test
    public void invalidFieldsShowTheirSnackbarAndSendNothing() throws Exception {
        int users = server.state().users.size();
        String[][] cases = {{"", "", "", "empty_fields"},
                {"Carla", "carla-at-example", "segreto1", "not_valid_mail"},
                {"Carla", "carla@example.com", "abc", "non_valid_psw_error"}};
        for (String[] c : cases) {
            SignUpActivity a = fill(c[0], c[1], c[2]);
            int res = a.getResources().getIdentifier(c[3], "string", a.getPackageName());
            snackbar(a, a.getString(res));
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        Thread.sleep(200);
        assertEquals(users, server.state().users.size());
    }

    @Test
    public void registersStoresUnconfirmedUserAndRefusesTheSameMailTwice() throws Exception {
        SignUpActivity a = fill("Carla", "carla@example.com", "segreto1");
        Intent next = started(a, ConfirmAccountActivity.class);
        assertEquals("carla@example.com", next.getStringExtra("email"));
        assertFalse(prefs().getObject("carla@example.com", User.class).isConfirmed());
        assertTrue(prefs().getObject("users_list", UserList.class).getUsers().contains("carla@example.com"));
        assertNotNull(server.state().confirmationCode("carla@example.com"));

        SignUpActivity again = fill("Carla", "carla@example.com", "segreto1");
        waitUntil(() -> again.getString(R.string.double_mail).equals(snackbarText(again)));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void confirmCodeConfirmsStoredUserAndWrongCodeShowsServerError() throws Exception {
        SignUpActivity a = fill("Carla", "carla@example.com", "segreto1");
        ConfirmAccountActivity c = next(a, ConfirmAccountActivity.class);
        ((EditText) c.findViewById(R.id.input_code)).setText("000");
        c.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> "Codice di conferma non valido".equals(snackbarText(c)));
        assertFalse(server.state().user("carla@example.com").confirmed);

        ((EditText) c.findViewById(R.id.input_code)).setText(server.state().confirmationCode("carla@example.com"));
        c.findViewById(R.id.btn_confirm).performClick();
        started(c, LoginActivity.class);
        assertTrue(server.state().user("carla@example.com").confirmed);
        assertTrue(prefs().getObject("carla@example.com", User.class).isConfirmed());
    }
}
