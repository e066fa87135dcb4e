/*
 * Collects name, surname, email and password from a sign-up screen and registers the account with
 * one Volley JSON request. A click on the register button calls signup. signup runs validate first
 * and sends the request only when every check passes; otherwise it calls onSignupFailed. The
 * request carries the anonymous token header. Its success callback saves a local User under the
 * email key, appends the email to the stored user list, commits, and opens ConfirmAccountActivity
 * with the email as an extra. The progressDialog field is shared: signup shows it, and both
 * callbacks dismiss it.
 */
package com.quarinor.fantabook.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import static com.quarinor.fantabook.config.Config.ANONYMOUS_TOKEN;
import static com.quarinor.fantabook.config.Config.REGISTER_USER;
import static com.quarinor.fantabook.config.Config.getActiveServer;
import static com.quarinor.fantabook.config.Prefix.AUTHORIZATION;
import static com.quarinor.fantabook.config.Prefix.TOKEN_PREFIX;

public class SignUpActivity extends AppCompatActivity{

    /**
     * Log tag used by signup's debug line and by the error callback's generic log line.
     */
    private static final String TAG = "SignupActivity";

    /**
     * These keys name the fields of the JSON request body; KEY_EMAIL also names the Intent extra
     * passed to ConfirmAccountActivity.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PASSWORD = "password";
    /**
     * UI References. Views.
     */
    private EditText _nameText;
    private EditText _surnameText;
    private EditText _emailText;
    private EditText _passwordText;
    private Button _signupButton;
    private FantaBook app;

    /**
     * Anchor view for every Snackbar shown by validate and by the error callback.
     */
    CoordinatorLayout _coordinator;
    /**
     * Created once in onCreate and reused for each attempt, so a later tap shows the same dialog
     * again.
     */
    ProgressDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        app = (FantaBook) getApplication();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The toolbar's up arrow runs the normal back handling and then calls finish explicitly.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                finish();
            }
        });
        toolbar.canShowOverflowMenu();
        _coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);
        _nameText = (EditText) findViewById(R.id.input_name);
        _surnameText = (EditText) findViewById(R.id.input_surname);
        _emailText = (EditText) findViewById(R.id.input_email);
        _passwordText = (EditText) findViewById(R.id.input_password);
        _signupButton = (Button) findViewById(R.id.btn_register);
        _signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup();
            }
        });
        // Built here so that signup and the response callbacks always find a non-null dialog; it
        // stays hidden until a request is queued.
        progressDialog = new ProgressDialog(this);
    }

    /**
     * funzione che implementa la logica di registrazione utente
     */
    public void signup() {
        Log.d(TAG, "Signup");

        // A failed validation stops before any network call, and validate has already shown its
        // own Snackbar.
        if (!validate()) {
            onSignupFailed();
            return;
        }

        String name = _nameText.getText().toString();
        String surname = _surnameText.getText().toString();
        final String password = _passwordText.getText().toString();
        final String email = _emailText.getText().toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_PASSWORD, password);
        params.put(KEY_EMAIL, email);
        // Name and surname are joined with one space into a single name field, e.g. "Jo" and "Doe"
        // become "Jo Doe"; validate has already rejected an empty surname, so the space always
        // sits between two non-empty parts.
        params.put(KEY_NAME, name + " " + surname);

        // The URL is the active server base followed by the relative registration path; because a
        // non-null JSON body is passed, Volley sends it as a POST.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(getActiveServer() + REGISTER_USER,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed only when it reports itself as showing.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                Log.i("LOGIN: ", response.toString());
                // Success handling writes both the user entry and the updated list to the app-wide
                // ComplexPreferences, and commit runs once after both writes.
                ComplexPreferences complexPreference = app.getComplexPreference();
                // first, create the user
                User user = new User(email, password, false, ANONYMOUS_TOKEN, false);
                // The new user holds the anonymous token and goes through unconfirmUser before it
                // is stored with the email as its key.
                user.unconfirmUser();
                // store user data
                complexPreference.putObject(email, user);

                // A missing list is replaced by an empty one, so the first registered email starts
                // a new list.
                UserList existingUsers = complexPreference.getObject(Prefix.USER_LIST, UserList.class);
                if (existingUsers == null)
                    existingUsers = new UserList();

                // The stored list is removed, extended in memory and written back under the same
                // key; nothing checks whether the email is already present, so registering the
                // same address twice lists it twice.
                complexPreference.removeObject(Prefix.USER_LIST);
                List<String> usernames = existingUsers.getUsers();
                usernames.add(email);
                complexPreference.putObject(Prefix.USER_LIST, existingUsers);

                complexPreference.commit();
                Intent intent = new Intent(getApplicationContext(), ConfirmAccountActivity.class);
                intent.putExtra(KEY_EMAIL, email);
                startActivity(intent);
                // finish removes the sign-up screen from the back stack, so going back from the
                // confirmation screen does not return here.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                // Volley reports 401 and 403 responses as AuthFailureError, and this branch
                // answers them with the double_mail message on a red Snackbar; every other error
                // is only logged, so the user sees no message for it.
                if (error instanceof AuthFailureError) {
                    Snackbar snackbar = Snackbar.make(_coordinator, R.string.double_mail, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(Color.RED);
                    snackbar.show();
                } else {
                    Log.e(TAG, "ERROREGENERICO");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put(AUTHORIZATION, TOKEN_PREFIX + ANONYMOUS_TOKEN);
                return params;
            }
        };

        // The request is queued before the dialog is shown. Volley delivers its callbacks on the
        // main thread, the same thread that runs signup, so neither callback can run before show
        // below, and the dismiss calls find the dialog displayed.
        RequestQueue queue = FantaBook.getRequestQueue(this);
        queue.add(jsObjRequest);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.login_in_progress));
        progressDialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that views inflated by this activity pass
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * funzione di fallimento registrazione
     */
    public void onSignupFailed() {
        // Re-enables the register button so the user can retry after correcting the fields.
        _signupButton.setEnabled(true);
    }


    /**
     * funzione di validazione dei campi.
     */
    public boolean validate() {
        // All three checks always run, so valid is false if any of them fails, while the isShown
        // guards aim at one message per call.
        boolean valid = true;

        String name = _nameText.getText().toString();
        String surname = _surnameText.getText().toString();
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();
        // This Snackbar is never shown; it only gives the isShown checks a starting value, so the
        // first failing check shows its own message.
        Snackbar snackbar = Snackbar.make(_coordinator, "Errore di registrazionee", Snackbar.LENGTH_LONG);

        // Example: an empty name, a well-formed email and the password "abc" fail this check and
        // the length check, so the empty_fields message shows first and the method returns false.
        if (name.isEmpty() || surname.isEmpty() || password.isEmpty() || email.isEmpty()) {
            if (!snackbar.isShown()) {
                snackbar = Snackbar.make(_coordinator, R.string.empty_fields, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(Color.RED);
                snackbar.show();
            }
            valid = false;
        }
        // Patterns.EMAIL_ADDRESS must match the whole string, so any extra text around an address
        // fails.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            if (!snackbar.isShown()) {
                snackbar = Snackbar.make(_coordinator, R.string.not_valid_mail, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(Color.RED);
                snackbar.show();
            }
            valid = false;
        }
        // The minimum length is 6 characters: "abcde" fails and "abcdef" passes.
        if (password.isEmpty() || password.length() < 6) {
            if (!snackbar.isShown()) {
                snackbar = Snackbar.make(_coordinator, R.string.non_valid_psw_error, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(Color.RED);
                snackbar.show();
            }
            valid = false;
        }
        return valid;
    }

}
