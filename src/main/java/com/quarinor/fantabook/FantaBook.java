package com.quarinor.fantabook;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.quarinor.fantabook.data.ComplexPreferences;

/**
 * Application subclass holding app-wide state: one Volley request queue, and the preference store
 * shared by every screen.
 */
public class FantaBook extends Application {

    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Robolectric starts no content providers, so the SDKs are started here.
        FacebookSdk.sdkInitialize(getApplicationContext());
        FirebaseApp.initializeApp(this);
    }

    /**
     * Every caller reads and writes the same private "FantaBook" store, so email keys, IS_LOGGED
     * and USER_LIST share one namespace.
     */
    public ComplexPreferences getComplexPreference() {
        return ComplexPreferences.getComplexPreferences(getBaseContext(), "FantaBook", MODE_PRIVATE);
    }

    /** The app's one request queue: each queue starts threads that run until it is stopped. */
    public static RequestQueue getRequestQueue(Context context) {
        FantaBook app = (FantaBook) context.getApplicationContext();
        // Created on first use. Going through getApplicationContext lets any Context, such as an
        // Activity, reach the one queue.
        if (app.requestQueue == null)
            app.requestQueue = Volley.newRequestQueue(app);
        return app.requestQueue;
    }
}
