/*
 * Callback pair that TopVideoTask calls on the main thread: one method gets the found videos, the
 * other an error text.
 */
package com.obvitec.xvideozz.listener;

import com.obvitec.xvideozz.model.VideoItem;

import java.util.ArrayList;

/**
 * Receives the videos that a background lookup found on a page, or why it found none.
 */
public interface VideoListener {

    void addDetectedVideos(ArrayList<VideoItem> items);

    void onMessage(String message);
}
