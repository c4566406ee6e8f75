package com.wellaren.helper;

import android.content.Context;

import java.util.Locale;

public final class LocaleHelper {
    private LocaleHelper() {
    }

    // The Accept-Language header for the app's locale, such as "en-US,en;q=0.8"
    public static String getAcceptLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.toLanguageTag() + "," + locale.getLanguage() + ";q=0.8";
    }
}
