package com.quarinor.fantabook.features.user;

import android.content.Context;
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
import com.quarinor.fantabook.config.Config;
import com.quarinor.fantabook.config.Prefix;
import com.quarinor.fantabook.data.ComplexPreferences;
import com.quarinor.fantabook.data.User;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditMyProfileActivity extends AppCompatActivity {

    private EditText _teamName;
    private EditText _city;
    private CoordinatorLayout _coordinator;
    private FantaBook app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_profile);
        app = (FantaBook) getApplication();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Il mio profilo");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        _coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);
        _teamName = (EditText) findViewById(R.id.input_team_name);
        _city = (EditText) findViewById(R.id.input_city);
        // HomeFragment stores the values it got from the server last time
        _teamName.setText(app.getComplexPreference().getObject(Prefix.TEAM_NAME, String.class));
        _city.setText(app.getComplexPreference().getObject(Prefix.CITY_NAME, String.class));

        Button save = (Button) findViewById(R.id.btn_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
    }

    private void saveProfile() {
        Map<String, String> params = new HashMap<>();
        params.put("team_name", _teamName.getText().toString());
        params.put("city", _city.getText().toString());

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Config.getActiveServer() + Config.EDIT_PROFILE,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ComplexPreferences pref = app.getComplexPreference();
                    JSONObject city = response.getJSONObject("city");
                    pref.putObject(Prefix.TEAM_NAME, response.getString("team_name"));
                    pref.putObject(Prefix.CITY_NAME, city.getString("name"));
                    pref.putObject(Prefix.CITY_ID, city.getString("id"));
                    pref.removeObject(Prefix.PROFILE_NOT_OKAY);
                    pref.commit();
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    try {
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
                String key = app.getComplexPreference().getObject(Prefix.IS_LOGGED, String.class);
                headers.put(Prefix.AUTHORIZATION, Prefix.TOKEN_PREFIX + app.getComplexPreference().getObject(key, User.class).getToken());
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
