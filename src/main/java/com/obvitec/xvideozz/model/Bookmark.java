/*
 * Immutable value read back in HisBookDatabase lists; isBookmark counts only kind 1 as a bookmark,
 * so any other kind, not just 0, reads as history.
 */
package com.obvitec.xvideozz.model;

/**
 * A stored page: a bookmark (kind 1) or a history entry (kind 0).
 */
public class Bookmark {

    private String title;
    private String url;
    private int kind;

    public Bookmark(String title, String url, int kind) {
        this.title = title;
        this.url = url;
        this.kind = kind;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isBookmark() {
        return kind == 1;
    }
}
