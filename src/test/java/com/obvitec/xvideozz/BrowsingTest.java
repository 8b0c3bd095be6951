/*
 * Drives MainActivity end to end through AppTestBase. Each test registers pages on the loopback
 * server and types or clicks as a user would. It then waits on the main looper until the WebView,
 * preferences, database, dialogs or toasts show the expected result. Pages are fetched over real
 * HTTP, while page events come from Robolectric's WebView shadow, which the tests either fire by
 * hand or let run on load.
 */
package com.obvitec.xvideozz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.aritech.xvideozz.R;
import com.facebook.ads.AdView;
import com.obvitec.xvideozz.activity.MainActivity;
import com.obvitec.xvideozz.database.HisBookDatabase;
import com.obvitec.xvideozz.util.AppActions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start, the address bar, the home cards, page tracking, bookmark, refresh and back. */
public class BrowsingTest extends AppTestBase {

    /** Types the address of a served page; the WebView hands out its page events as it loads. */
    private String loadPage(String path) throws InterruptedException {
        // Switched on before typing so that the shadow WebView fires its page-start and
        // page-finish callbacks when the page loads; the wait for the WebView to become visible
        // then stands for the page being shown.
        shadowOf(activity.webView).performSuccessfulPageLoadClientCallbacks();
        String page = serve(path, "text/html", "<html></html>".getBytes());
        typeAddress(page);
        await(() -> activity.webView.getVisibility() == View.VISIBLE);
        return page;
    }

    /**
     * A fresh start shows the home cards, a running blink animation and the ad banner, with the
     * page-only menu items hidden; no permission dialog appears because AppTestBase granted both
     * permissions.
     */
    @Test
    public void startShowsHomeWithCardsAndHiddenPageMenu() {
        assertEquals(View.VISIBLE, activity.homeLayout.getVisibility());
        assertEquals("Facebook", ((TextView) ((android.view.ViewGroup) activity.findViewById(R.id.cardView_fk)).getChildAt(0)).getText().toString());
        assertTrue(activity.findViewById(R.id.textView_Blink).getAnimation().hasStarted());
        Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        assertFalse(menu.findItem(R.id.action_bookmark).isVisible());
        assertFalse(menu.findItem(R.id.action_refresh_page).isVisible());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(((ViewGroup) activity.findViewById(R.id.banner_container2)).getChildAt(0) instanceof AdView);
    }

    /**
     * Start-up page setting 1 opens the stored home page url.
     */
    @Test
    public void startUpPageSettingOpensTheHomePage() throws Exception {
        String page = serve("/start", "text/html", "<html></html>".getBytes());
        activity.getSharedPreferences("video_downloader_settings", 0).edit()
                .putInt("settings_start_up_page", 1).putString("settings_home_page_url", page).commit();
        // The activity already running has read its settings, so only a new one sees the values
        // just written.
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> page.equals(shadowOf(fresh.webView).getLastLoadedUrl()));
    }

    /**
     * With both permissions denied, start-up shows two dialogs and requests the storage
     * permission; denying it under request code 1 finishes the activity.
     */
    @Test
    public void withoutPermissionsTheStartAsksAndADenialCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(AppActions.requiredPermission,
                AppActions.optionalPermission);
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(AppActions.requiredPermission, shadowOf(fresh).getLastRequestedPermission().requestedPermissions[0]);
        fresh.onRequestPermissionsResult(1, new String[]{AppActions.requiredPermission},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(fresh.isFinishing());
    }

    /**
     * The rate card opens the rate dialog, and its positive button starts a view intent for the
     * store listing of this app's package.
     */
    @Test
    public void rateCardOpensTheStorePage() {
        activity.findViewById(R.id.cardView_rate).performClick();
        latestDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a main-thread handler message, so the looper
        // is drained before the started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.aritech.xvideozz", intent.getDataString());
    }

    @Test
    public void typedAddressLoadsWhenItAnswersElseASearch() throws Exception {
        String page = serve("/page", "text/html", "<html></html>".getBytes());
        // Removing the scheme and padding with spaces checks that the app trims the input and adds
        // the scheme before loading.
        typeAddress(" " + page.substring("http://".length()) + " ");
        await(() -> page.equals(loadedUrl()));
        assertEquals(View.GONE, activity.homeLayout.getVisibility());
        typeAddress("cute cats");
        await(() -> "https://www.google.com/search?q=cute+cats".equals(loadedUrl()));
    }

    /**
     * Only part of the loaded url is matched, so the exact scheme and path the card uses stay
     * free.
     */
    @Test
    public void homeCardOpensItsSite() throws Exception {
        activity.findViewById(R.id.cardView_dmtn).performClick();
        await(() -> loadedUrl() != null && loadedUrl().contains("dailymotion.com"));
    }

    /**
     * A finished page sets the address bar and becomes a history entry; starting a m.youtube.com
     * page instead shows the war_youtube message and sends the WebView to a google.com address.
     */
    @Test
    public void finishedPageUpdatesTheBarAndHistoryAndYoutubeIsRefused() throws Exception {
        String page = loadPage("/tracked");
        assertEquals(page, activity.urlEdit.getText().toString());
        // The database was reset before this test, so this page is its only history entry.
        assertEquals(page, HisBookDatabase.getInstance(activity).getHistory().get(0).getUrl());

        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // onPageStarted alone is enough for the refusal; that address is never loaded by the test.
        client.onPageStarted(activity.webView, "https://m.youtube.com/watch?v=1", null);
        assertEquals(activity.getString(R.string.war_youtube),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        await(() -> loadedUrl().contains("google.com"));
    }

    /**
     * onPageStarted alone already puts the url in the address bar before any title exists; the
     * served page at /status is then tracked like any other.
     */
    @Test
    public void pageWithNoTitleYetOrATitleEndingInStatusIsTracked() throws Exception {
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, "http://example.com/", null);
        assertEquals("http://example.com/", activity.urlEdit.getText().toString());
        String page = loadPage("/status");
        assertEquals(page, activity.urlEdit.getText().toString());
    }

    /**
     * With settings_save_history set to 0, a finished page adds no history; onPostResume is called
     * so that the running activity picks up the new setting.
     */
    @Test
    public void historySettingOffSavesNoHistory() throws Exception {
        activity.getSharedPreferences("video_downloader_settings", 0).edit().putInt("settings_save_history", 0).commit();
        activity.onPostResume();
        activity.webView.loadUrl("http://example.com/");
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, "http://example.com/");
        assertTrue(HisBookDatabase.getInstance(activity).getHistory().isEmpty());
    }

    /**
     * Choosing bookmark twice on the same page stores one row and shows one toast, so the second
     * choice adds nothing and says nothing.
     */
    @Test
    public void bookmarkIsStoredOnce() throws Exception {
        String page = serve("/bookmarked", "text/html", "<html></html>".getBytes());
        typeAddress(page);
        await(() -> page.equals(loadedUrl()));
        shadowOf(activity).clickMenuItem(R.id.action_bookmark);
        shadowOf(activity).clickMenuItem(R.id.action_bookmark);
        assertEquals(1, HisBookDatabase.getInstance(activity).getBookmarks().size());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * Refresh reloads the last page even after the WebView moved on; back goes back in the WebView
     * when it can, and otherwise returns to home without finishing.
     */
    @Test
    public void refreshReloadsAndBackGoesBackOrHome() throws Exception {
        String page = loadPage("/refreshed");
        // Loading about:blank changes the last loaded url, so the wait below passes only if
        // refresh loaded the page again.
        activity.webView.loadUrl("about:blank");
        shadowOf(activity).clickMenuItem(R.id.action_refresh_page);
        await(() -> page.equals(loadedUrl()));

        shadowOf(activity.webView).setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        shadowOf(activity.webView).setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, activity.homeLayout.getVisibility());
        assertFalse(activity.isFinishing());
    }

    /**
     * Back pressed right after typing, before any page has finished, shows the cant_back toast
     * instead of leaving.
     */
    @Test
    public void backWhileLoadingSaysSo() {
        typeAddress("cute cats");
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.cant_back), ShadowToast.getTextOfLatestToast());
    }
}
