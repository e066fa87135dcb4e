/*
 * Signs a user in. onCreate first jumps to MainActivity when preferences already name a logged-in
 * email with a stored User; otherwise it builds the form. login checks the fields, posts email and
 * password under the anonymous token and shows a spinner until the reply. A successful reply
 * stores the session token on the User, records the email as logged in and in the user list, notes
 * whether the profile is complete, commits and opens MainActivity; any failure shows a red
 * snackbar.
 */
package com.quarinor.fantabook.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.config.Prefix;
import com.quarinor.fantabook.data.ComplexPreferences;
import com.quarinor.fantabook.data.User;
import com.quarinor.fantabook.data.UserList;
import com.quarinor.fantabook.home.MainActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.quarinor.fantabook.config.Config.ANONYMOUS_TOKEN;
import static com.quarinor.fantabook.config.Config.LOGIN_USER;
import static com.quarinor.fantabook.config.Config.getActiveServer;
import static com.quarinor.fantabook.config.Prefix.AUTHORIZATION;
import static com.quarinor.fantabook.config.Prefix.TOKEN_PREFIX;

public class LoginActivity extends AppCompatActivity {

    private EditText _emailText;
    private EditText _passwordText;
    private CoordinatorLayout _coordinator;
    private ProgressDialog progressDialog;
    private FantaBook app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (FantaBook) getApplication();
        ComplexPreferences complexPreference = app.getComplexPreference();
        // Prefix.IS_LOGGED holds the email of the last signed-in user; both it and a User stored
        // under that email must exist to skip the form.
        String loggedIn = complexPreference.getObject(Prefix.IS_LOGGED, String.class);
        if (loggedIn != null && complexPreference.getObject(loggedIn, User.class) != null) {
            openMain();
            // Returning before setContentView leaves the view fields and progressDialog unset;
            // openMain has already called finish.
            return;
        }
        setContentView(R.layout.activity_login);
        _coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);
        _emailText = (EditText) findViewById(R.id.input_email);
        _passwordText = (EditText) findViewById(R.id.input_password);
        ((Button) findViewById(R.id.btn_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        ((TextView) findViewById(R.id.link_signup)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SignUpActivity.class));
            }
        });
        progressDialog = new ProgressDialog(this);
    }

    /**
     * funzione che implementa la logica di accesso utente
     */
    public void login() {
        final String email = _emailText.getText().toString();
        final String password = _passwordText.getText().toString();
        // Empty fields stop here without a network call; whitespace-only input is not treated as
        // empty.
        if (email.isEmpty() || password.isEmpty()) {
            showError(getString(R.string.empty_fields));
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put(SignUpActivity.KEY_EMAIL, email);
        params.put(SignUpActivity.KEY_PASSWORD, password);

        // No method is given, so Volley picks POST because the JSON body is non-null.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(getActiveServer() + LOGIN_USER,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                try {
                    ComplexPreferences complexPreference = app.getComplexPreference();
                    User user = complexPreference.getObject(email, User.class);
                    // A first login on this device has no stored User, so one is built from the
                    // typed credentials; later logins update the existing object.
                    if (user == null)
                        user = new User(email, password, false, null, false);
                    // A reply without a "token" string throws here before anything is stored, and
                    // the catch shows the generic auth error instead of opening MainActivity.
                    user.setToken(response.getString("token"));
                    user.setThisUserActive();
                    complexPreference.putObject(email, user);
                    // This is the entry onCreate checks on the next launch to skip the login form.
                    complexPreference.putObject(Prefix.IS_LOGGED, email);

                    UserList existingUsers = complexPreference.getObject(Prefix.USER_LIST, UserList.class);
                    if (existingUsers == null)
                        existingUsers = new UserList();
                    // Each email is kept once: logging in twice with the same address adds no
                    // second entry.
                    if (!existingUsers.getUsers().contains(email))
                        existingUsers.getUsers().add(email);
                    complexPreference.putObject(Prefix.USER_LIST, existingUsers);

                    // When "profile_complete" is false the email is stored under PROFILE_NOT_OKAY,
                    // otherwise that key is removed; a missing flag throws, so commit is skipped
                    // and the generic error shows.
                    if (response.getBoolean("profile_complete"))
                        complexPreference.removeObject(Prefix.PROFILE_NOT_OKAY);
                    else
                        complexPreference.putObject(Prefix.PROFILE_NOT_OKAY, email);
                    complexPreference.commit();
                    openMain();
                } catch (JSONException e) {
                    showError(getString(R.string.auth_err));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // Falls back to the generic message when there is no response body or the body is
                // not JSON with an "error" field.
                String message = getString(R.string.auth_err);
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        message = new JSONObject(new String(error.networkResponse.data)).getString("error");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showError(message);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Before login no user token exists, so the anonymous token is sent.
                params.put(AUTHORIZATION, TOKEN_PREFIX + ANONYMOUS_TOKEN);
                return params;
            }
        };

        RequestQueue queue = FantaBook.getRequestQueue(this);
        queue.add(jsObjRequest);
        // Showing the dialog after queuing still comes before any callback, because Volley
        // delivers responses on the main thread, which is busy until login returns; so dismiss
        // always follows show.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.login_in_progress));
        progressDialog.show();
    }

    /**
     * Long red snackbar on the coordinator, used for local validation errors and server errors
     * alike.
     */
    private void showError(String message) {
        Snackbar snackbar = Snackbar.make(_coordinator, message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(Color.RED);
        snackbar.show();
    }

    /**
     * Finishing removes the login screen, so Back from MainActivity does not return here.
     */
    private void openMain() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
