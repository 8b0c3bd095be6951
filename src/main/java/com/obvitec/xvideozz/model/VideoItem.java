/*
 * Value built by TopVideoTask from each entry of the reply; VideoListUtils compares items by url
 * alone, so the label plays no part in finding duplicates.
 */
package com.obvitec.xvideozz.model;

/**
 * A video found on a page: its address and the label shown for it (a size or a quality).
 */
public class VideoItem {

    private String url;
    private String label;

    public VideoItem(String url, String label) {
        this.url = url;
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }
}
