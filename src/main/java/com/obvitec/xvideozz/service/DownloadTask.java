/*
 * Downloads one url to a file in the downloads folder as an AsyncTask. The constructor picks a
 * free file name and prepares a notification. doInBackground copies the stream into the file while
 * publishing whole percents, and the main-thread callbacks show these as notification progress and
 * finally as done or failed. The running flag is true from onPreExecute until onPostExecute. The
 * no-argument constructor sets no field, so its running flag stays false.
 */
package com.obvitec.xvideozz.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.aritech.xvideozz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one video into the downloads folder, named from the page title, with its progress in
 * a notification whose id is the download id. new DownloadTask() is the idle one.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

    private static final String CHANNEL = "downloads";
    public boolean running;
    private Context context;
    private int id;
    private String url;
    private File file;
    private NotificationManager manager;
    private NotificationCompat.Builder notification;

    public DownloadTask() {
    }

    public DownloadTask(Context context, int id, String title, String url) {
        this.context = context.getApplicationContext();
        this.id = id;
        this.url = url;
        // Characters not allowed in file names (backslash, slash, colon, asterisk, question mark,
        // quote, angle brackets, bar) become underscores, and a null or blank title gives video.
        String name = title == null ? "" : title.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        if (name.isEmpty()) {
            name = "video";
        }
        file = new File(getDownloadFolder(), name + ".mp4");
        // Existing files are never overwritten: if name.mp4 is taken it tries name (1).mp4, then
        // name (2).mp4, until one is free.
        for (int i = 1; file.exists(); i++) {
            file = new File(getDownloadFolder(), name + " (" + i + ").mp4");
        }
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Build.VERSION_CODES.O on; below that the builder's channel id
        // is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.downloads), NotificationManager.IMPORTANCE_LOW));
        }
        notification = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(file.getName());
    }

    /**
     * The one folder that downloads go to and that the Downloads screen lists.
     */
    public static File getDownloadFolder() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/Xvideozz");
    }

    @Override
    protected void onPreExecute() {
        running = true;
        // Called directly so that the notification shows 0 percent before any byte arrives.
        onProgressUpdate(0);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        file.getParentFile().mkdirs();
        try {
            URLConnection connection = new URL(url).openConnection();
            // getContentLength gives -1 when the size is unknown, which turns off the progress
            // updates below.
            long length = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read, percent = 0;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Publishes only when the whole percent rises: with length 20000 and 8192-byte
                    // reads, done 8192 gives 40, 16384 gives 81 and 20000 gives 100.
                    if (length > 0 && done * 100 / length > percent) {
                        publishProgress(percent = (int) (done * 100 / length));
                    }
                }
            }
            return true;
        } catch (IOException e) {
            // The partial file is removed before failure is reported.
            file.delete();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        notification.setContentText(context.getString(R.string.downloading))
                .setProgress(100, progress[0], false)
                .setOngoing(true);
        manager.notify(id, notification.build());
    }

    @Override
    protected void onPostExecute(Boolean done) {
        running = false;
        // The same id replaces the progress notification, and setProgress(0, 0, false) removes its
        // bar.
        notification.setContentText(context.getString(done ? R.string.download_done : R.string.download_failed))
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setSmallIcon(android.R.drawable.stat_sys_download_done);
        manager.notify(id, notification.build());
        if (done) {
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        }
    }
}
