package com.calnorex.newtl;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps the context that TLHelper uses for its connectivity check and toasts.
 */
public class G extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is the application context, so keeping it static holds no activity alive.
        context = getApplicationContext();
    }
}
