package com.wellaren.core;

import android.content.Context;
import android.preference.PreferenceManager;

// The user's settings, kept in the default shared preferences.
public final class Settings {
    private final Context context;

    public Settings(Context context) {
        this.context = context;
    }

    public boolean isDownloadWifiOnly() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("DownloadWifiOnly", false);
    }
}
