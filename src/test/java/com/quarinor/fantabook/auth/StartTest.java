package com.quarinor.fantabook.auth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quarinor.fantabook.R;
import com.quarinor.fantabook.StandInTest;
import com.quarinor.fantabook.home.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends StandInTest {

    @Test
    public void logsInToHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText("mario@example.com");
        ((EditText) login.findViewById(R.id.input_password)).setText("password1");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
        Intent next = shadowOf(login).peekNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(login, MainActivity.class)).setup().get();
        waitUntil(() -> ((TextView) main.findViewById(R.id.team_name)).getText().length() > 0);
        System.out.println("TEAM " + ((TextView) main.findViewById(R.id.team_name)).getText());
    }
}
