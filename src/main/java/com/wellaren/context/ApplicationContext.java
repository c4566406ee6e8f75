package com.wellaren.context;

import android.app.Application;
import android.webkit.WebSettings;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.core.ConfigManager;
import com.wellaren.core.CredentialStore;
import com.wellaren.core.FileManager;
import com.wellaren.core.MediaManager;
import com.wellaren.core.ModuleTracker;
import com.wellaren.core.Settings;
import com.wellaren.core.ThemeManager;
import com.wellaren.data.DbManager;
import com.wellaren.forum.ForumManager;

// The application: creates every manager that the screens reach through it.
public class ApplicationContext extends Application {
    public ConfigManager configManager;
    public ThemeManager themeManager;
    public DbManager dbManager;
    public ForumManager forumManager;
    public CredentialStore credentialStore;
    public String userAgent;
    public FileManager fileManager;
    public Settings settings;
    public ModuleTracker moduleTracker;
    public MediaManager mediaManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        configManager = new ConfigManager(this);
        themeManager = new ThemeManager(configManager.config);
        dbManager = new DbManager(this);
        forumManager = new ForumManager(dbManager);
        credentialStore = new CredentialStore(this);
        userAgent = WebSettings.getDefaultUserAgent(this);
        fileManager = new FileManager();
        settings = new Settings(this);
        moduleTracker = new ModuleTracker();
        mediaManager = new MediaManager();
    }
}
