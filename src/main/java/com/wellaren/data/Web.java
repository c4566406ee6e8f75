package com.wellaren.data;

// What a web module shows: a "Link" loads its URL, any other type is HTML.
public final class Web {
    private final String type, data;

    public Web(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
