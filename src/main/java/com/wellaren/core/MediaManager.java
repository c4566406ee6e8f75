package com.wellaren.core;

// The media that the media player plays next.
public final class MediaManager {
    public String url;
    public String title;
    public boolean autoPlay;

    public void setMedia(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }
}
