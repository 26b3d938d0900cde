package ru.drasazo.marketplace;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

public class MyApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // FirebaseInitProvider is not run under every host, so Firebase starts here.
        FirebaseApp.initializeApp(this);
    }
}
