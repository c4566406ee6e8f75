package com.wellaren.data;

// A module of the app: its kind ("web" or "forum") picks the screen that shows it.
public final class Module {
    private final long id;
    private final String kind, guid, title, data;

    public Module(long id, String kind, String guid, String title, String data) {
        this.id = id;
        this.kind = kind;
        this.guid = guid;
        this.title = title;
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public String getGuid() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    // A web module's link or HTML, a forum module's server address
    public String getData() {
        return data;
    }
}
