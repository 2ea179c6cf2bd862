/*
 * Creates one process-wide preference store when the application starts and exposes it through a
 * static getter. Preference wraps the private SharedPreferences file named after the package:
 * string reads return null for missing keys, and writes are applied asynchronously.
 */
package com.meldaro.washindia.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class App extends Application {

    private static final String TAG = App.class.getSimpleName();
    private static Preference preference;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so getPref returns null only
        // when called before this line.
        preference = new Preference(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE));
    }

    public static Preference getPref() {
        return preference;
    }

    public static class Preference {
        private SharedPreferences sharedPreferences;

        public Preference(SharedPreferences sharedPreferences) {
            this.sharedPreferences = sharedPreferences;
        }

        public String getString(String key) {
            return sharedPreferences.getString(key, null);
        }

        public void put(String key, String value) {
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a getString right after put already sees the new value.
            sharedPreferences.edit().putString(key, value).apply();
        }

        public void remove(String key) {
            sharedPreferences.edit().remove(key).apply();
        }
    }
}
