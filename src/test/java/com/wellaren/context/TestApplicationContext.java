package com.wellaren.context;

import forum.ForumServer;

// Robolectric's application for the tests and the start: Robolectric leaves nativeLibraryDir
// null, where Fresco's SoLoader needs a folder; the forum server stand-in runs beside the app.
public class TestApplicationContext extends ApplicationContext {
    @Override
    public void onCreate() {
        // Set before super.onCreate, so the startup code in it finds the folder.
        getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        try {
            // start returns at once when the server is already running, so every test's
            // application shares one server on port 8765.
            ForumServer.start(8765);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
        super.onCreate();
    }
}
