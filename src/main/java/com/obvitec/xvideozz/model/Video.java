/*
 * Plain holder for one Downloads row, filled once by DownloadActivity; the date is already
 * formatted text, and the duration is raw milliseconds.
 */
package com.obvitec.xvideozz.model;

/**
 * A downloaded video file: its title, path, date and duration in milliseconds.
 */
public class Video {

    private String title;
    private String path;
    private String date;
    private long duration;

    public Video(String title, String path, String date, long duration) {
        this.title = title;
        this.path = path;
        this.date = date;
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public String getShortTitle(int length) {
        // Cuts to the first length characters with no ellipsis; a 40-character title with length
        // 25 keeps characters 0 to 24.
        return title.length() > length ? title.substring(0, length) : title;
    }

    public String getPath() {
        return path;
    }

    public String getDate() {
        return date;
    }

    public long getDuration() {
        return duration;
    }
}
