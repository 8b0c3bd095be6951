/*
 * Checks for duplicates in one linear pass by url string equality; the label is ignored, so the
 * same url with another quality counts as already present.
 */
package com.obvitec.xvideozz.util;

import com.obvitec.xvideozz.model.VideoItem;

import java.util.ArrayList;

public class VideoListUtils {

    /**
     * True when a video with the same url is listed already.
     */
    public static boolean contains(ArrayList<VideoItem> videos, VideoItem video) {
        for (VideoItem item : videos) {
            if (item.getUrl().equals(video.getUrl())) {
                return true;
            }
        }
        return false;
    }
}
