/*
 * Shows the help screen. onCreate sets up the toolbar with a back arrow, finds the two text views
 * and the container, then calls getHelpContent. That method sends an authenticated Volley request
 * to the server's help endpoint; the about and rules HTML from the reply are rendered into the
 * text views, while an auth failure shows a red snackbar. The request header reads the logged-in
 * key from ComplexPreferences and then the User stored under that key, so a user must be logged in
 * before this screen opens.
 */
package com.quarinor.fantabook.features;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.config.Config;
import com.quarinor.fantabook.data.User;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FAQActivity extends AppCompatActivity {
    /**
     * The application object, cast in onCreate and used by the request headers to reach the stored
     * preferences.
     */
    FantaBook app;
    TextView about, rules;
    /**
     * Anchor view for the error snackbar.
     */
    View container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faq);
        app = (FantaBook) getApplication();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Serve aiuto?");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        about = (TextView) findViewById(R.id.about);
        rules = (TextView) findViewById(R.id.rules);
        container = findViewById(R.id.faq_container);

        // Must run after the text views are found, because the response callback writes into them.
        getHelpContent();


    }

    private void getHelpContent(){
        // A null body makes Volley send a GET; the URL is the active server's base address
        // followed by the help path.
        JsonObjectRequest request = new JsonObjectRequest(Config.getActiveServer() + "mobile_api/v1/help", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws JSONException when a key is missing, so a reply without
                    // about or rules leaves both views unchanged and only prints the stack trace.
                    String aboutHtml = response.getString("about");
                    String rulesHtml = response.getString("rules");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // the two-argument fromHtml is available since API 24
                        about.setText(Html.fromHtml(aboutHtml, Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE));
                        rules.setText(Html.fromHtml(rulesHtml, Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE));
                    } else {
                        // older API levels only have the single-argument fromHtml
                        about.setText(Html.fromHtml(aboutHtml));
                        rules.setText(Html.fromHtml(rulesHtml));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only an AuthFailureError is shown to the user; every other Volley error is just
                // logged.
                if (error instanceof AuthFailureError) {
                    Log.e("ERRORE LOGIN", error.getClass().toString());
                    Snackbar snackbar = Snackbar.make(container, R.string.auth_err, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(Color.RED);
                    snackbar.show();
                } else {
                    Log.e("errore volley", "ERROREGENERICO");
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Two lookups: logged_in holds the key under which the User object itself is
                // stored. A missing User entry gives null, and the getToken call then throws.
                String key_logged = app.getComplexPreference().getObject("logged_in", String.class);
                // The header value has the form "Token token=" followed by the user's token.
                String token = "Token token=" + app.getComplexPreference().getObject(key_logged, User.class).getToken();
                headers.put("Authorization", token);

                return headers;
            }
        };
        Log.e("REQUEST", request.toString());
        // The request runs asynchronously on the app-wide queue, and Volley delivers the listener
        // callbacks later on the main thread.
        FantaBook.getRequestQueue(this).add(request);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }
}
