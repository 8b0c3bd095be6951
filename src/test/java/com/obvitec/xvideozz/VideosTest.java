/*
 * Checks how MainActivity collects downloadable videos into videoOptions and saves them. Videos
 * arrive from resources the WebView client reports, from visited page addresses (a top-video
 * lookup, or Vimeo's player config through the scraper), from the Facebook JavaScript bridge, or
 * directly through addDetectedVideos; the download button then offers them, and the download runs
 * as an AsyncTask that writes the file and updates a notification.
 */
package com.obvitec.xvideozz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.aritech.xvideozz.R;
import com.obvitec.xvideozz.activity.MainActivity;
import com.obvitec.xvideozz.model.VideoItem;
import com.obvitec.xvideozz.service.DownloadTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Finding the videos of a page and downloading them. */
public class VideosTest extends AppTestBase {

    /**
     * Every served video body is this one buffer, so a saved file can be compared byte for byte;
     * the fixed seed keeps its contents the same on every run, and its 300000 bytes are what the
     * first test expects labelled "0.2 MB".
     */
    private static final byte[] VIDEO = new byte[300000];

    static {
        new Random(7).nextBytes(VIDEO);
    }

    /**
     * Taken from Robolectric's shadow so tests can call the client's callbacks by hand instead of
     * loading real pages.
     */
    private WebViewClient client() {
        return shadowOf(activity.webView).getWebViewClient();
    }

    private String dialogMessage() {
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Skips detection: each label gets its own served mp4 and is also the item's label, which the
     * confirmation dialog shows as " - label".
     */
    private void found(String... labels) {
        ArrayList<VideoItem> items = new ArrayList<>();
        for (String label : labels) {
            items.add(new VideoItem(serve("/" + label + ".mp4", "video/mp4", VIDEO), label));
        }
        activity.addDetectedVideos(items);
    }

    @Test
    public void loadedVideoResourceIsListedWithItsSize() throws Exception {
        // A stylesheet comes first and must not be listed.
        client().onLoadResource(activity.webView, serve("/style.css", "text/css", VIDEO));
        String video = serve("/clip.mp4", "video/mp4", VIDEO) + "?id=1";
        // The bytestart part is dropped: the listed address is the one ending in "?id=1".
        client().onLoadResource(activity.webView, video + "&bytestart=100");
        await(() -> activity.videoOptions.size() == 1);
        // Waits past the first match so that a late duplicate, or the stylesheet, would show up as
        // a second entry.
        Thread.sleep(200);
        assertEquals(1, activity.videoOptions.size());
        assertEquals(video, activity.videoOptions.get(0).getUrl());
        assertEquals("0.2 MB", activity.videoOptions.get(0).getLabel());
    }

    @Test
    public void topVideoServiceListsThePageVideos() throws Exception {
        String page = serve("/dailymotion.com/video/x1", "text/html",
                "<video controls><source src=\"/media/top.mp4\" type=\"video/mp4\"></video>".getBytes());
        client().doUpdateVisitedHistory(activity.webView, page, false);
        await(() -> activity.videoOptions.size() == 1);
        // The relative src must come back resolved against the page's address and labelled by its
        // file name.
        assertEquals(page.replace("/dailymotion.com/video/x1", "/media/top.mp4"), activity.videoOptions.get(0).getUrl());
        assertEquals("top.mp4", activity.videoOptions.get(0).getLabel());
    }

    @Test
    public void vimeoQualitiesComeFromThePlayerConfig() throws Exception {
        String config = serve("/config/76979871", "application/json", ("{\"request\":{\"files\":{\"progressive\":["
                + "{\"quality\":\"360p\",\"url\":\"http://cdn.test/360.mp4\"},"
                + "{\"quality\":\"1080p\",\"url\":\"http://cdn.test/1080.mp4\"}]}}}").getBytes());
        // Points the scraper's config fetch at the served JSON; %s takes the id 76979871.
        System.setProperty("scraper.vimeo.config", config.replace("76979871", "%s"));
        client().doUpdateVisitedHistory(activity.webView, "https://vimeo.com/76979871", false);
        await(() -> activity.videoOptions.size() == 2);
        // Highest quality comes first, though the scraper's HashMap gives its entries in no fixed
        // order.
        assertEquals("1080p", activity.videoOptions.get(0).getLabel());
        assertEquals("http://cdn.test/360.mp4", activity.videoOptions.get(1).getUrl());
    }

    @Test
    public void facebookVideoTapOffersItsDialogOnFacebookOnly() throws Exception {
        MainActivity.FacebookJsBridge bridge =
                (MainActivity.FacebookJsBridge) shadowOf(activity.webView).getJavascriptInterface("FBDownloader");
        // With no Facebook page open, a bridge call must give no dialog, even after the main
        // looper runs whatever was posted.
        bridge.processVideo("https://video.test/v.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        String page = "https://m.facebook.com/story.php";
        activity.webView.loadUrl(page);
        client().onPageStarted(activity.webView, page, null);
        // The page's script calls the bridge on a thread of the WebView's.
        Thread tap = new Thread(() -> bridge.processVideo("https://video.test/v.mp4"));
        tap.start();
        tap.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button starts an ACTION_VIEW intent for the video address.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://video.test/v.mp4", open.getDataString());
    }

    @Test
    public void downloadButtonGivesNoticeDialogOrPicker() {
        View fab = activity.findViewById(R.id.fabDownload);
        fab.performClick();
        // With no videos found, the button only shows the notice.
        assertEquals(activity.getString(R.string.tv_notice), dialogMessage());

        found("720p");
        fab.performClick();
        assertEquals(activity.getString(R.string.download),
                latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(" - 720p", dialogMessage());

        found("360p");
        fab.performClick();
        // With two videos, the AppCompat dialog holds a list in its custom panel; picking position
        // 1, the second added, confirms 360p.
        ListView picker = (ListView) ((ViewGroup) latestDialog().findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        assertEquals(2, picker.getAdapter().getCount());
        picker.performItemClick(null, 1, 1);
        assertEquals(" - 360p", dialogMessage());
    }

    @Test
    public void downloadSavesTheServedBytesWithItsNotification() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // Queues AsyncTask work instead of running it, so the test can look at the app while the
        // download is still pending.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        found("movie");
        activity.findViewById(R.id.fabDownload).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.cardView_download).performClick();
        // While the download is pending, the downloads card only shows a toast and starts no
        // screen.
        assertEquals("Downloading please wait", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        background.forEach(Runnable::run);
        // Runs the queued download, then idles the main looper so that work posted back to the
        // main thread also runs.
        shadowOf(Looper.getMainLooper()).idle();
        File[] files = DownloadTask.getDownloadFolder().listFiles();
        assertEquals(1, files.length);
        assertArrayEquals(VIDEO, Files.readAllBytes(files[0].toPath()));
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(MainActivity.downloadId);
        assertEquals(activity.getString(R.string.download_done), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        activity.findViewById(R.id.cardView_download).performClick();
        // The regex keeps what follows the last dot, so ".activity.DownloadActivity" becomes
        // "DownloadActivity".
        assertEquals("DownloadActivity", shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
    }

    @Test
    public void failedDownloadLeavesNoFile() throws Exception {
        // Serves missing.mp4 but asks for absent.mp4, a path with nothing served.
        activity.startDownload(serve("/missing.mp4", "video/mp4", VIDEO).replace("missing", "absent"));
        await(() -> !activity.downloadTask.running);
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(MainActivity.downloadId);
        assertEquals(activity.getString(R.string.download_failed), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        File[] files = DownloadTask.getDownloadFolder().listFiles();
        // A null listing, when the folder was never made, counts as no files.
        assertEquals(0, files == null ? 0 : files.length);
    }
}
