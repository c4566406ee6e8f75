package com.wellaren.helper;

// Runs what a screen has to release when it is destroyed.
public final class CleanupHandler {
    private final Runnable cleanup;

    public CleanupHandler(Runnable cleanup) {
        this.cleanup = cleanup;
    }

    public void release() {
        cleanup.run();
    }
}
