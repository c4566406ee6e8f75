package com.wellaren.core;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Scanner;

// Holds the theme config bundled as assets/config.json.
public final class ConfigManager {
    public final Config config = new Config();

    public ConfigManager(Context context) {
        try {
            JSONObject json = new JSONObject(readAsset(context, "config.json"));
            config.PrimaryBgColor = json.getString("PrimaryBgColor");
            config.ActionBarBgColor = json.getString("ActionBarBgColor");
        } catch (Exception ex) {
            throw new IllegalStateException("The bundled config can't be read", ex);
        }
    }

    public static String readAsset(Context context, String name) throws IOException {
        try (Scanner in = new Scanner(context.getAssets().open(name), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    public static final class Config {
        // "DARK" for the dark theme, anything else for the light one
        public String PrimaryBgColor;
        // A colour that Color.parseColor reads, such as "#90CAF9"
        public String ActionBarBgColor;
    }
}
