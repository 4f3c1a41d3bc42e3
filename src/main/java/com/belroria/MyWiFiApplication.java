package com.belroria;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

/**
 * Custom Android Application that extends the default Android Application base class
 */
public class MyWiFiApplication extends Application {
    /**
     * Application overridden methods
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Must run before isEmulator() or any other Config getter, which throw until init has set
        // the instance.
        Config.init(this);
        // Crash reporting is skipped when the EMULATOR meta-data flag is true.
        if (!Config.isEmulator()) {
            Crashlytics.start(this);
        }
    }
}
