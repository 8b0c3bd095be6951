/*
 * Opens the bookmarks, history and downloads screens by clicking MainActivity's cards, and checks
 * their lists against data each test seeds first: database rows or files in the download folder.
 * Each screen is built from the intent MainActivity started, rows come straight from the list's
 * adapter, and a tapped row's result goes back to MainActivity, which must then load the tapped
 * address.
 */
package com.obvitec.xvideozz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aritech.xvideozz.R;
import com.obvitec.xvideozz.activity.BookmarksActivity;
import com.obvitec.xvideozz.activity.DownloadActivity;
import com.obvitec.xvideozz.activity.HistoryActivity;
import com.obvitec.xvideozz.database.HisBookDatabase;
import com.obvitec.xvideozz.model.Bookmark;
import com.obvitec.xvideozz.model.Video;
import com.obvitec.xvideozz.service.DownloadTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

/** The bookmarks, history and downloads screens, opened from MainActivity's cards. */
public class ScreensTest extends AppTestBase {

    /**
     * Fails if the card started no activity (the shadow gives null, so getComponent throws) or
     * started a different screen; otherwise it runs the screen to resumed with MainActivity's own
     * intent.
     */
    private <T extends Activity> T open(int card, Class<T> screen) {
        activity.findViewById(card).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.list_view);
    }

    /**
     * Asks the adapter for a new view rather than reading a laid-out child, so rows are reachable
     * without measuring the list; each call binds a fresh view, which is why tests fetch rows
     * again after the data changes.
     */
    private static View row(Activity screen, int position) {
        return list(screen).getAdapter().getView(position, null, list(screen));
    }

    /**
     * Only the row's details area is tapped; the screen must finish, and its result code and
     * intent are then delivered to MainActivity as the answer to its screenClass request.
     */
    private void tapAndReturn(Activity screen, Class<?> screenClass) {
        row(screen, 0).findViewById(R.id.linear_details).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(new Intent(activity, screenClass), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    @Test
    public void bookmarksListTapLoadsAndDeleteRemoves() throws Exception {
        HisBookDatabase database = HisBookDatabase.getInstance(activity);
        String page = serve("/saved", "text/html", "<html></html>".getBytes());
        // The third argument picks the list: rows with 1 come back from getBookmarks and rows with
        // 0 from getHistory, as the history test's counts show.
        database.insertItem(new Bookmark("Saved", page, 1));
        database.insertItem(new Bookmark("Other", "http://example.com/", 1));
        BookmarksActivity screen = open(R.id.cardView_bookmark, BookmarksActivity.class);
        assertEquals("Other", ((TextView) row(screen, 1).findViewById(R.id.txt_title)).getText().toString());
        // Deleting "Other" at position 1 leaves "Saved" as row 0, so the tap in tapAndReturn lands
        // on the served page.
        row(screen, 1).findViewById(R.id.relative_delete).performClick();
        assertEquals(1, list(screen).getAdapter().getCount());
        assertEquals(1, database.getBookmarks().size());
        tapAndReturn(screen, BookmarksActivity.class);
        await(() -> page.equals(loadedUrl()));
    }

    @Test
    public void historyListTapLoadsAndClearEmptiesIt() throws Exception {
        HisBookDatabase database = HisBookDatabase.getInstance(activity);
        String page = serve("/visited", "text/html", "<html></html>".getBytes());
        database.insertItem(new Bookmark("Visited", page, 0));
        database.insertItem(new Bookmark("Kept", page, 1));
        HistoryActivity screen = open(R.id.cardView_history, HistoryActivity.class);
        // Only the type-0 row is listed, though both rows share one address.
        assertEquals(1, list(screen).getAdapter().getCount());
        tapAndReturn(screen, HistoryActivity.class);
        await(() -> page.equals(loadedUrl()));
        shadowOf(screen).clickMenuItem(R.id.action_clear_history);
        assertEquals(0, list(screen).getAdapter().getCount());
        assertTrue(database.getHistory().isEmpty());
        // Clearing history leaves the bookmark with the same address in place.
        assertEquals(1, database.getBookmarks().size());
    }

    @Test
    public void downloadsListPlaysSharesAndDeletes() throws Exception {
        File folder = DownloadTask.getDownloadFolder();
        // Made because the folder may not exist yet.
        folder.mkdirs();
        File video = new File(folder, "A video whose title is longer than thirty characters.mp4");
        Files.write(video.toPath(), new byte[100]);
        Files.write(new File(folder, "short.mp4").toPath(), new byte[100]);
        // Only the long file gets a duration: 3725000 ms is 3725 s, which is 1 h 2 min 5 s, shown
        // as "1:02:05"; the other file has none and shows "0:00".
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        DownloadActivity screen = open(R.id.cardView_download, DownloadActivity.class);
        assertEquals(2, list(screen).getAdapter().getCount());
        // The folder's listing order is not fixed, so the long file's row is found by path and the
        // other row is 1 - position.
        int position = ((Video) list(screen).getAdapter().getItem(0)).getPath().equals(video.getPath()) ? 0 : 1;
        View row = row(screen, position);
        // The name is cut to its first 30 characters, trailing space included.
        assertEquals("A video whose title is longer ", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("1:02:05", ((TextView) row.findViewById(R.id.txt_duration)).getText().toString());
        assertEquals("0:00", ((TextView) row(screen, 1 - position).findViewById(R.id.txt_duration)).getText().toString());

        row.findViewById(R.id.roundimage_thumb).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // Playing uses a content address under the downloads path with the name encoded (spaces
        // become %20), and the intent must grant read access to it.
        assertEquals("content://com.aritech.xvideozz.provider/downloads/" + Uri.encode(video.getName()), play.getDataString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        row.findViewById(R.id.image_share).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT holds the send intent carrying the same
        // content address as EXTRA_STREAM.
        Uri shared = shadowOf(screen).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.aritech.xvideozz.provider/downloads/" + Uri.encode(video.getName()), shared.toString());
        row.findViewById(R.id.image_delete).performClick();
        // Delete removes the file from disk as well as its row.
        assertFalse(video.exists());
        assertEquals(1, list(screen).getAdapter().getCount());
    }
}
