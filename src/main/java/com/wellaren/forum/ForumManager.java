package com.wellaren.forum;

import com.wellaren.core.ErrorHandler;
import com.wellaren.data.DbManager;
import com.wellaren.entity.forum.Account;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Scanner;
import java.util.Map;

// Talks to the forum server of a forum module (JSON over HTTP, the session in a cookie). It
// serves one forum at a time: the one whose account was asked for last.
public final class ForumManager {
    public String session;
    public String cookies;
    private final DbManager dbManager;
    private final Map<Long, Account> accounts = new HashMap<Long, Account>();
    private Account current;

    public ForumManager(DbManager dbManager) {
        this.dbManager = dbManager;
    }

    public synchronized Account getAccount(long moduleId) {
        current = accounts.get(moduleId);
        if (current == null) {
            current = new Account(moduleId, dbManager.getModule(moduleId).getData());
            accounts.put(moduleId, current);
        }
        return current;
    }

    public boolean isAuthenticated() {
        return session != null;
    }

    public void loadForumConfig(long moduleId) throws Exception {
        Account account = getAccount(moduleId);
        JSONObject json = request("GET", "/config", null);
        Account.ForumConfig config = new Account.ForumConfig();
        config.signUpEnabled = json.optString("signUpEnabled", null);
        config.peopleEnabled = json.optString("peopleEnabled", null);
        config.guestSearchEnabled = json.optString("guestSearchEnabled", null);
        config.messagingEnabled = json.optString("messagingEnabled", null);
        config.conversationEnabled = json.optString("conversationEnabled", null);
        account.forumConfig = config;
    }

    public void signIn(String username, String password) throws Exception {
        request("POST", "/signin", new JSONObject().put("username", username).put("password", password));
    }

    public void loadCurrentUser(long moduleId) throws Exception {
        Account account = getAccount(moduleId);
        JSONObject json = request("GET", "/user", null);
        Account.User user = new Account.User();
        user.userId = json.getLong("userId");
        user.userName = json.getString("userName");
        user.avatarUrl = json.optString("avatarUrl", null);
        user.restricted = json.optBoolean("restricted");
        account.user = user;
    }

    // True when the server ended the session
    public boolean signOut(long moduleId) {
        try {
            getAccount(moduleId);
            request("POST", "/signout", null);
            return true;
        } catch (Exception ex) {
            ErrorHandler.handle(ex);
            return false;
        }
    }

    private synchronized JSONObject request(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(current.url + path).openConnection();
        try {
            connection.setRequestMethod(method);
            if (cookies != null) {
                connection.setRequestProperty("Cookie", cookies);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(method + " " + path + ": HTTP " + connection.getResponseCode());
            }
            String setCookie = connection.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                HttpCookie cookie = HttpCookie.parse(setCookie).get(0);
                cookies = cookie.toString();
                session = cookie.getValue();
            }
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                return new JSONObject(in.useDelimiter("\\A").next());
            }
        } finally {
            connection.disconnect();
        }
    }
}
