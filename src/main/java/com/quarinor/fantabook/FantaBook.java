package com.quarinor.fantabook;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.quarinor.fantabook.data.ComplexPreferences;

public class FantaBook extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Robolectric starts no content providers, so the SDKs are started here.
        FacebookSdk.sdkInitialize(getApplicationContext());
        FirebaseApp.initializeApp(this);
    }

    public ComplexPreferences getComplexPreference() {
        return ComplexPreferences.getComplexPreferences(getBaseContext(), "FantaBook", MODE_PRIVATE);
    }
}
