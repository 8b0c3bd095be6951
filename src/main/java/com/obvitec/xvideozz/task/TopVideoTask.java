/*
 * Fetches one url and parses its JSON reply into VideoItems in doInBackground, then reports on the
 * main thread in onPostExecute. A null result means failure, with the exception text kept in error
 * for onMessage. setListener has to be called before execute, since onPostExecute uses the
 * listener without a check.
 */
package com.obvitec.xvideozz.task;

import android.os.AsyncTask;

import com.obvitec.xvideozz.listener.VideoListener;
import com.obvitec.xvideozz.model.VideoItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Asks the top-video service which videos a page holds. The reply lists them as
 * {"videos":[{"url":"...","label":"..."}]}; they go to the listener, a failure to its onMessage.
 */
public class TopVideoTask extends AsyncTask<String, Void, ArrayList<VideoItem>> {

    private VideoListener listener;
    private String error;

    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<VideoItem> doInBackground(String... urls) {
        try {
            // The \A delimiter makes next() return the whole stream as one token; an empty body
            // throws NoSuchElementException, which is caught below like every parse error.
            String body = new Scanner(new URL(urls[0]).openStream(), "UTF-8").useDelimiter("\\A").next();
            JSONArray videos = new JSONObject(body).getJSONArray("videos");
            ArrayList<VideoItem> items = new ArrayList<>();
            for (int i = 0; i < videos.length(); i++) {
                JSONObject video = videos.getJSONObject(i);
                // A missing url or label key throws JSONException, which fails the whole list
                // instead of skipping the entry.
                items.add(new VideoItem(video.getString("url"), video.getString("label")));
            }
            return items;
        } catch (Exception e) {
            error = e.toString();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<VideoItem> items) {
        if (items != null) {
            listener.addDetectedVideos(items);
        } else {
            listener.onMessage(error);
        }
    }
}
