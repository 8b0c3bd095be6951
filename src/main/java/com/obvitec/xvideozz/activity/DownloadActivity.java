/*
 * Builds the Downloads screen from the files in DownloadTask's download folder. onCreate turns
 * each file into a Video with its name, path, last-modified day and a duration read from the
 * file's media metadata. It then hands the list to DownloadAdapter in the shared list layout.
 */
package com.obvitec.xvideozz.activity;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.aritech.xvideozz.R;
import com.obvitec.xvideozz.adapter.DownloadAdapter;
import com.obvitec.xvideozz.model.Video;
import com.obvitec.xvideozz.service.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Lists the videos in the downloads folder. Each row plays, shares or deletes its file.
 */
public class DownloadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ArrayList<Video> videos = new ArrayList<>();
        File[] files = DownloadTask.getDownloadFolder().listFiles();
        // listFiles gives null when the folder is missing or unreadable, which leaves the list
        // empty instead of failing.
        if (files != null) {
            // One formatter serves every row, day first; rows keep listFiles order, which the code
            // does not sort.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            for (File file : files) {
                videos.add(new Video(file.getName(), file.getPath(),
                        dateFormat.format(new Date(file.lastModified())), readDuration(file)));
            }
        }
        ((ListView) findViewById(R.id.list_view)).setAdapter(new DownloadAdapter(this, videos));
    }

    // The duration in milliseconds, or 0 when the file can't be read as a video.
    private long readDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            // A missing duration key also gives 0, and a non-numeric value throws
            // NumberFormatException, a RuntimeException that is caught below.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException | IOException e) {
            return 0;
        }
    }
}
