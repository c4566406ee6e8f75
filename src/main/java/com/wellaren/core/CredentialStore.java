package com.wellaren.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.Account;

// Keeps the forum credentials of each account; a null value forgets it.
public final class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    public String getUsername(Account account) {
        return preferences.getString("username_" + account.moduleId, null);
    }

    public String getPassword(Account account) {
        return preferences.getString("password_" + account.moduleId, null);
    }

    public void setUsername(Account account, String username) {
        preferences.edit().putString("username_" + account.moduleId, username).apply();
    }

    public void setPassword(Account account, String password) {
        preferences.edit().putString("password_" + account.moduleId, password).apply();
    }
}
