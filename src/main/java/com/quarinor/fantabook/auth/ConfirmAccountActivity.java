/*
 * Lets a newly registered user confirm their account with a code. onCreate reads the email passed
 * in by SignUpActivity and wires the confirm button; confirmAccount posts the email and code to
 * the server under the anonymous token. On success the User stored locally under that email is
 * marked confirmed and saved, then LoginActivity replaces this screen. On failure the server's
 * error message, when one is sent, appears in a red snackbar.
 */
package com.quarinor.fantabook.auth;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.data.ComplexPreferences;
import com.quarinor.fantabook.data.User;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.quarinor.fantabook.config.Config.ANONYMOUS_TOKEN;
import static com.quarinor.fantabook.config.Config.CONFIRM_USER;
import static com.quarinor.fantabook.config.Config.getActiveServer;
import static com.quarinor.fantabook.config.Prefix.AUTHORIZATION;
import static com.quarinor.fantabook.config.Prefix.TOKEN_PREFIX;

public class ConfirmAccountActivity extends AppCompatActivity {

    private EditText _codeText;
    private CoordinatorLayout _coordinator;
    private FantaBook app;
    /**
     * Email of the account being confirmed, taken from the launching intent; it is both the
     * request's email field and the preferences key under which the User object is stored.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_account);
        app = (FantaBook) getApplication();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Conferma account");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                finish();
            }
        });

        // Read once here, so the activity expects to be started with the SignUpActivity.KEY_EMAIL
        // extra.
        email = getIntent().getStringExtra(SignUpActivity.KEY_EMAIL);
        _coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);
        _codeText = (EditText) findViewById(R.id.input_code);
        Button confirm = (Button) findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmAccount();
            }
        });
    }

    private void confirmAccount() {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        // The code is sent exactly as typed, with no local check, so the server alone decides
        // whether an empty or wrong code is accepted.
        params.put("code", _codeText.getText().toString());

        // POST to the active server's confirm path with a body like {"email": ..., "code": ...};
        // Volley runs both listeners below on the main thread, so they can touch views and start
        // activities.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, getActiveServer() + CONFIRM_USER,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Loads the stored User, marks it confirmed and writes it back under the same
                // email key; commit persists the change, so the login screen later sees the
                // confirmed user.
                ComplexPreferences complexPreference = app.getComplexPreference();
                User user = complexPreference.getObject(email, User.class);
                user.confirmUser();
                complexPreference.putObject(email, user);
                complexPreference.commit();
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                // Finishing removes this screen, so Back from the login screen does not return
                // here.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                // Only a response with a body can carry a message; a timeout or lost connection
                // has no networkResponse, so nothing is shown in that case.
                if (response != null && response.data != null) {
                    try {
                        // The body is expected to be JSON with an "error" string; any other body
                        // only prints a stack trace.
                        JSONObject errObj = new JSONObject(new String(response.data));
                        Snackbar snackbar = Snackbar.make(_coordinator, errObj.getString("error"), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(Color.RED);
                        snackbar.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // No session token exists before confirmation, so the header carries the shared
                // anonymous token after the token prefix.
                headers.put(AUTHORIZATION, TOKEN_PREFIX + ANONYMOUS_TOKEN);
                return headers;
            }
        };
        FantaBook.getRequestQueue(this).add(jsObjRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
