package com.wellaren.core;

import android.util.Log;

// Reports an error that the app recovers from.
public final class ErrorHandler {
    private ErrorHandler() {
    }

    public static void handle(Throwable ex) {
        Log.e("WellaRen", String.valueOf(ex.getMessage()), ex);
    }
}
