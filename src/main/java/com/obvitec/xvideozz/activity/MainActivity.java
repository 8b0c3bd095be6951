/*
 * Runs an in-app browser that watches the pages it shows for video links and offers to download or
 * open them, with a home screen of shortcut cards. onCreate sets up ads, the history and bookmark
 * database and the views, then restores a start page. Every address typed, picked from a card or
 * returned by the bookmark and history screens goes through navigateTo, which probes it in
 * VideoUrlCheckTask before the WebView loads it. While a page loads, the WebViewClient callbacks
 * collect candidate videos into the shared videoOptions list from four sources: probed resource
 * URLs, injected scripts calling FacebookJsBridge, TopVideoTask and VideoScraper. The download
 * button turns that list into a notice, a single dialog or a picker, and startDownload hands the
 * chosen URL to a new DownloadTask.
 */
package com.obvitec.xvideozz.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aritech.xvideozz.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.obvitec.xvideozz.model.Bookmark;
import com.obvitec.xvideozz.model.DownloadEntry;
import com.obvitec.xvideozz.model.VideoItem;
import com.obvitec.xvideozz.databinding.BaseMainBinding;
import com.obvitec.xvideozz.database.HisBookDatabase;
import com.obvitec.xvideozz.listener.VideoListener;
import com.obvitec.xvideozz.task.TopVideoTask;
import com.obvitec.xvideozz.service.DownloadTask;
import com.obvitec.xvideozz.util.ActivityHelper;
import com.obvitec.xvideozz.util.AppActions;
import com.obvitec.xvideozz.util.PermissionDialogs;
import com.obvitec.xvideozz.util.PermissionUtils;
import com.obvitec.xvideozz.util.SettingsHelper;
import com.obvitec.xvideozz.util.UrlUtils;
import com.obvitec.xvideozz.util.VideoListUtils;

import scraper.ScrapeCallback;
import scraper.ScrapeResult;
import scraper.VideoScraper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Serves as the VideoListener that receives TopVideoTask results, and as the click handler for
 * every home card; onResume registers it on the cards.
 */
public class MainActivity extends AppCompatActivity implements VideoListener, View.OnClickListener {

    /**
     * Reference to the activity itself, passed to helpers and used inside listeners.
     */
    MainActivity activity;
    /**
     * Static counter shared by every instance. startDownload increments it before each use, so the
     * first download gets id 201.
     */
    public static int downloadId = 200;
    /**
     * True while the home screen is the intended view. onBackPressed passes back to the system
     * while it is set, and clearHomeFlag clears it on navigation.
     */
    public static boolean homeShown = true;
    /**
     * Static record of every download started in this process, appended to by startDownload.
     */
    public static ArrayList<DownloadEntry> downloads = new ArrayList<>();
    BaseMainBinding binding;
    public MenuItem refreshMenuItem , bookmarkMenuItem;
    private CardView facebookCard, instagramCard, dailymotionCard, bookmarkCard, downloadCard, historyCard, rateCard;
    public RelativeLayout homeLayout;
    private ArrayList<Bookmark> bookmarks;
    private HisBookDatabase hisBookDatabase;
    public DownloadTask downloadTask;
    public EditText urlEdit;
    public WebView webView;
    public ProgressBar progressBar;
    public FrameLayout webContainer;
    private TextView blinkText;
    private Animation blinkAnimation;
    private FloatingActionButton downloadFab;
    /**
     * Candidate videos for the current page, written from several background threads. Every writer
     * locks on this list itself. handlePageStart and fetchQualityLinks empty it so that one page's
     * videos are not offered on the next.
     */
    public ArrayList<VideoItem> videoOptions = new ArrayList<>();
    /**
     * Address of the page on screen. The WebViewClient callbacks keep it in step with the URL bar,
     * and the host tests in onLoadResource and FacebookJsBridge read it.
     */
    public String currentUrl = "";
    /**
     * Last addresses passed to fetchTopVideos and fetchQualityLinks. A repeated history update for
     * the same URL then starts no second fetch.
     */
    public String lastDetectedUrl = "";
    public String lastVimeoUrl = "";
    private String pageTitle = "";
    private String pendingUrl = "";
    /**
     * onProgressChanged sets this to 100 once a page finishes. onBackPressed returns to home only
     * when it holds 100, so the other values written elsewhere never allow that.
     */
    private int pageCode;
    /**
     * Read from settings in onPostResume. When false, onPageLoaded writes no history rows.
     */
    private boolean saveHistory = true;
    private InterstitialAd interstitialAd;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. initViews must run before resetToHome and restoreStartPage, because
        // both use the WebView, URL bar, button and home layout that it looks up. The database
        // must also exist before resetToHome reloads the bookmarks.
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        activity = this;

        ActivityHelper.initializeAds(this);
        ActivityHelper.loadBanner(activity, binding.bannerContainer2);

        loadInterstitialAd();


        hisBookDatabase = HisBookDatabase.getInstance(this);
        initViews();
        resetToHome();
        restoreStartPage();

        // onRequestPermissionsResult checks request code 1 and closes the activity if storage
        // write access is refused.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        if(!PermissionUtils.hasPermission(activity, AppActions.requiredPermission)){
            PermissionDialogs.showPermissionDialog(activity);
        }
        if(!PermissionUtils.hasPermission(activity, AppActions.optionalPermission)){
            SettingsHelper.checkSettings(activity);
        }
    }

    /**
     * Clears the whole main preferences file, then stores only the current address. commit writes
     * it synchronously, so start-up option 2 in restoreStartPage can reopen it.
     */
    private void saveLastPageUrl() {
        SharedPreferences.Editor editor = getSharedPreferences("video_downloader_main",
                Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.putString("settings_last_page_url", currentUrl);
        editor.commit();
    }

    /**
     * Stops any load in progress, empties the URL bar and refreshes the in-memory bookmark list
     * from the database.
     */
    private void resetToHome() {
        homeShown = true;
        this.webView.stopLoading();
        this.urlEdit.setText("");
        reloadBookmarks();
    }

    /**
     * Shows the interstitial only when it has finished loading; otherwise the call does nothing.
     * loadAd is called only once, in loadInterstitialAd.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded())
            interstitialAd.show();
    }

    private void addBookmarkEntry(Bookmark bookmark) {
        bookmarks.add(bookmark);
    }

    /**
     * A blank address is ignored. A result from insertItem above -1 counts as success, and only
     * then is the toast shown and the in-memory list updated. Type 1 marks a bookmark, while
     * onPageLoaded writes type 0 history rows.
     */
    private void addCurrentBookmark() {
        if (!currentUrl.trim().equals("")){
                if  (hisBookDatabase.insertItem(new Bookmark(pageTitle, currentUrl, 1)) > -1){
                    Toast.makeText(this, getString(R.string.add_bookmark_success),
                            Toast.LENGTH_SHORT).show();
                    addBookmarkEntry(new Bookmark(pageTitle, currentUrl, 1));
                }

        }
    }

    /**
     * Builds one label per video in the same order, so the clicked row position indexes straight
     * into videos. The dialog is created before the item listener is set, so the listener can
     * close it after calling showVideoDialog for the chosen entry.
     */
    private void showVideoPicker(final ArrayList<VideoItem> videos) {
        ArrayList<String> labels = new ArrayList<String>();
        for (int i = 0; i < videos.size(); i++) {
            labels.add(pageTitle + " - "
                    + videos.get(i).getLabel());
        }
        ListView qualityList = new ListView(this);
        qualityList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.pick_video));
        builder.setView(qualityList);
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog dialog = builder.create();
        qualityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long i) {
                showVideoDialog(videos.get(position));
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.notice));
        builder.setMessage(getResources().getString(R.string.tv_notice));
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Start-up setting 0, the default, leaves the home screen in place. Setting 1 opens the saved
     * home page, which defaults to about:blank. Setting 2 reopens the address that saveLastPageUrl
     * stored on the last pause, or an empty string if nothing was stored.
     */
    private void restoreStartPage() {
        SharedPreferences settingsPrefs = getSharedPreferences("video_downloader_settings",
                Context.MODE_PRIVATE);
        String homePageUrl = settingsPrefs.getString("settings_home_page_url",
                "about:blank");
        int startUpPage = settingsPrefs.getInt("settings_start_up_page", 0);
        if (startUpPage == 1) {
            navigateTo(homePageUrl);
        }
        if (startUpPage == 2) {
            SharedPreferences prefs = getSharedPreferences("video_downloader_main",
                    Context.MODE_PRIVATE);
            String lastPageUrl = prefs.getString("settings_last_page_url", "");
            navigateTo(lastPageUrl);
        }
    }

    private void clearHomeFlag() {
        homeShown = false;
    }


    private void reloadBookmarks() {
        this.bookmarks = hisBookDatabase.getBookmarks();
    }

    private void initViews() {
        // Gives the field a task before any download exists, because the download card reads its
        // running flag.
        downloadTask = new DownloadTask();

        this.blinkText = (TextView) findViewById(R.id.textView_Blink);
        this.blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        this.blinkText.startAnimation(this.blinkAnimation);

        this.homeLayout = (RelativeLayout) findViewById(R.id.relative_home);

        this.facebookCard = (CardView) findViewById(R.id.cardView_fk);
        this.instagramCard = (CardView) findViewById(R.id.cardView_itgm);
        this.rateCard = (CardView) findViewById(R.id.cardView_rate);
        this.dailymotionCard = (CardView) findViewById(R.id.cardView_dmtn);
        this.bookmarkCard = (CardView) findViewById(R.id.cardView_bookmark);
        this.downloadCard = (CardView) findViewById(R.id.cardView_download);
        this.historyCard = (CardView) findViewById(R.id.cardView_history);


        urlEdit = (EditText) findViewById(R.id.editView_web);

        // The URL bar starts out non-focusable so the keyboard does not open on its own. The first
        // touch makes it focusable, and returning false lets that same touch place the cursor.
        // hideKeyboard makes it non-focusable again.
        urlEdit.setFocusableInTouchMode(false);
        urlEdit.setFocusable(false);
        urlEdit.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                urlEdit.setFocusableInTouchMode(true);
                urlEdit.setFocusable(true);
                return false;
            }
        });


        this.urlEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // A hardware Enter key arrives with a KeyEvent, while the keyboard's Done action
                // arrives with event set to null, so both cases are tested. Returning false keeps
                // the default editor handling.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    pageCode = 6;
                    hideKeyboard(MainActivity.this, urlEdit);
                    currentUrl = urlEdit.getText().toString();
                    navigateTo(currentUrl);
                }
                return false;

            }
        });

        downloadFab = (FloatingActionButton) findViewById(R.id.fabDownload);
        downloadFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDownloadClicked(videoOptions);
            }
        });

        this.webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Exposes the bridge to page scripts under the name FBDownloader, which is the name the
        // injected scripts below call.
        this.webView.addJavascriptInterface(new FacebookJsBridge(this), "FBDownloader");
        if (!pendingUrl.equals("") && pendingUrl != null) {
            webView.loadUrl(pendingUrl);
        }

        webContainer = (FrameLayout) findViewById(R.id.frameLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // DOM storage, database and app cache are switched on through reflection
            try {
                WebSettings.class.getMethod("setDomStorageEnabled", Boolean.TYPE).invoke(settings, true);
                WebSettings.class.getMethod("setDatabaseEnabled", Boolean.TYPE).invoke(settings, true);
                WebSettings.class.getMethod("setDatabasePath", String.class).invoke(settings, "/data/data/" + getPackageName() + "/databases/");
                // Each setter is looked up by name. If one is missing or throws, the catch ends
                // the block, so the setters after it are skipped and setup carries on. 8388608
                // bytes is 8 MiB.
                WebSettings.class.getMethod("setAppCacheMaxSize", Long.TYPE).invoke(settings, 8388608);
                WebSettings.class.getMethod("setAppCachePath", String.class).invoke(settings, "/data/data/" + getPackageName() + "/cache/");
                WebSettings.class.getMethod("setAppCacheEnabled", Boolean.TYPE).invoke(settings, true);
            } catch (NoSuchMethodException e) {
            } catch (InvocationTargetException e2) {
            } catch (IllegalAccessException e3) {
            }
        }
        // Every progress step shows the bar. At 100 the page view replaces the loading container,
        // and pageCode becomes 100, which onBackPressed needs before it will return home.
        this.webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                if (progress == 100) {
                    webView.setVisibility(View.VISIBLE);
                    webContainer.setVisibility(View.GONE);
                    pageCode = progress;
                }
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                updatePageInfo(url, view.getTitle());
                // Trims the title to the text after "status" plus two more characters. For
                // example, "abc status: hello" has the marker at index 4, so the text starts at 12
                // and reads "hello". Math.min stops an index past the end.
                if (url.contains("twitter.com") && view.getTitle().contains("status")) {
                    int index = view.getTitle().indexOf("status");
                    if (index != -1) {
                        updatePageInfo(url, view.getTitle().substring(Math.min(index + 6 + 2, view.getTitle().length()), view.getTitle().length()));
                    }
                }
                // Pages on these hosts go to the remote listing task and vimeo pages go to the
                // scraper. Each fetch runs once per distinct consecutive address.
                if ((url.contains("dailymotion.com") || url.contains("soundcloud.com") ||
                        url.contains("imgur.com") || url.contains("9gag.com"))
                        && !lastDetectedUrl.equals(url)) {
                    lastDetectedUrl = url;
                    fetchTopVideos(url);
                }
                if (url.contains("vimeo.com") && !lastVimeoUrl.equals(url)) {
                    lastVimeoUrl = url;
                    fetchQualityLinks(url);
                }
            }

            // Runs for every resource the page requests. Pages on the listed hosts are skipped
            // here because the other paths handle them. On facebook.com pages the hook script is
            // injected again, so elements added later also get hooked. On any other page, each
            // resource URL is probed on its own thread.
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (!currentUrl.contains("youtube.com") && !currentUrl
                        .equals("soundcloud.com")
                        && !currentUrl.contains("dailymotion.com")
                        && !currentUrl.contains("vimeo.com")
                        && !currentUrl.contains("soundcloud.com")) {

                    if (currentUrl.contains("facebook.com")) {
                        // The script finds elements whose data-sigil contains inlineVideo and
                        // deletes that attribute so the same element is never hooked twice. It
                        // then parses the element's data-store JSON and sets an onClick that
                        // passes the src and videoID fields to the bridge.
                        webView.loadUrl("javascript:(function prepareVideo() { var el = document.querySelectorAll('div[data-sigil]');for(var i=0;i<el.length; i++){var sigil = el[i].dataset.sigil;if(sigil.indexOf('inlineVideo') > -1){delete el[i].dataset.sigil;console.log(i);var jsonData = JSON.parse(el[i].dataset.store);el[i].setAttribute('onClick', 'FBDownloader.processVideo(\"'+jsonData['src']+'\",\"'+jsonData['videoID']+'\");');}}})()");
                        webView.loadUrl("javascript:( window.onload=prepareVideo;)()");
                    } else {
                        detectVideoFromUrl(url);
                    }

                }
            }

            // Fires once the new page's content is about to be drawn, so the URL bar and title
            // change before loading finishes. A title containing "status" is trimmed as in
            // doUpdateVisitedHistory.
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                if (view.getTitle().contains("status")) {
                    int index = view.getTitle().indexOf("status");
                    if (index != -1) {
                        updatePageInfo(url, view.getTitle().substring(Math.min(index + 6 + 2, view.getTitle().length())));
                    }
                } else {
                    updatePageInfo(url, view.getTitle());
                }
            }

            // onPageLoaded first records the page with the full title. If the title contains
            // "status", a second call stores the trimmed title, which writes another history row
            // when saving is on. On facebook.com pages the one-argument hook script is then
            // injected.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageLoaded(url, view.getTitle());
                if (view.getTitle().contains("status")) {
                    int index = view.getTitle().indexOf("status");
                    if (index != -1) {
                        onPageLoaded(url, view.getTitle().substring(Math.min(index + 6 + 2, view.getTitle().length())));
                    }
                }
                if (currentUrl.contains("facebook.com")) {
                    webView.loadUrl("javascript:(function() { var el = document.querySelectorAll('div[data-sigil]');for(var i=0;i<el.length; i++){var sigil = el[i].dataset.sigil;if(sigil.indexOf('inlineVideo') > -1){delete el[i].dataset.sigil;var jsonData = JSON.parse(el[i].dataset.store);el[i].setAttribute('onClick', 'FBDownloader.processVideo(\"'+jsonData['src']+'\");');}}})()");
                }
            }

            // The title can still be null when a page starts, so only this callback tests for
            // null.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (view.getTitle() != null && view.getTitle().contains("status")) {
                    int index = view.getTitle().indexOf("status");
                    if (index != -1) {
                        handlePageStart(url, view.getTitle().substring(Math.min(index + 6 + 2, view.getTitle().length())));
                    }
                } else {
                    handlePageStart(url, view.getTitle());
                }

            }

            // Shows the loading container for link navigation inside the page, and
            // onProgressChanged hides it again at 100. Returning the default result lets the
            // WebView load the link itself.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webContainer.setVisibility(View.VISIBLE);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * A missing key reads as 1, so history is saved unless the setting was turned off.
     */
    private void loadSaveHistoryPref() {
        if (getSharedPreferences("video_downloader_settings",
                Context.MODE_PRIVATE).getInt("settings_save_history",
                1) == 1) {
            saveHistory = true;
        } else {
            saveHistory = false;
        }
    }

    /**
     * For a youtube.com address this shows a warning, redirects through navigateTo and returns
     * before any state changes. Otherwise it empties videoOptions so the previous page's videos
     * are not offered, then records the new title and address.
     */
    public void handlePageStart(String url, String title) {
        if (url.toLowerCase().contains("youtube.com")) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.war_youtube))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
            navigateTo("https://google.com");
            return;
        }
        synchronized (videoOptions) {
            videoOptions.clear();
        }
        pageTitle = title;
        currentUrl = url;
        urlEdit.setText(url);
    }

    @Override
    public void addDetectedVideos(ArrayList<VideoItem> items) {
        synchronized (videoOptions) {
            for (int i = 0; i < items.size(); i++) {
                if (!VideoListUtils.contains(videoOptions, items.get(i))) {
                    videoOptions.add(items.get(i));
                }
            }
        }
    }

    @Override
    public void onMessage(String message) {
    }

    /**
     * Does network I/O, so callers run it off the main thread. The size is truncated to one
     * decimal of MiB. For example, 5300000 bytes gives 50.5, cut to 50, then 5.0 MB. An unknown
     * length of -1 becomes 0.0, and anything under 0.2 MB ends at 0.1 or less and is dropped.
     */
    public void addVideoWithSize(String url) {
        try {
            URL videoUrl = new URL(url);
            URLConnection u = videoUrl.openConnection();
            double videoSizeFloat = (int) (u.getContentLength() / 1048576.0d * 10.0d);
            double videoSizeFloat2 = videoSizeFloat / 10.0d;
            if (videoSizeFloat2 <= 0.1d) {
                return;
            }


            VideoItem newVideo = new VideoItem(url, videoSizeFloat2 + " MB");
            synchronized (videoOptions) {
                if (!VideoListUtils.contains(videoOptions, newVideo)) {
                    videoOptions.add(newVideo);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread for every resource the page loads. Reading the Content-Type header
     * makes the connection. Only responses whose type mentions "video" are sized, and that happens
     * after the byte-range suffix is removed, so the whole file is measured and offered. The size
     * rule is the same as in addVideoWithSize.
     */
    public void detectVideoFromUrl(final String url) {
        new Thread() {
            public void run() {
                URLConnection u = null;
                try {
                    u = new URL(url).openConnection();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    u = null;
                }
                if (u != null) {
                    String contentType = u.getHeaderField("Content-Type");
                    if (contentType == null || !contentType.contains("video")) {
                    } else {
                        try {
                            String strippedUrl = stripByteRange(url);
                            double videoSizeFloat = (int) (new URL(strippedUrl).openConnection().getContentLength() / 1048576.0d * 10.0d);
                            videoSizeFloat /= 10.0d;
                            if (videoSizeFloat <= 0.1d) {
                                return;
                            }
                            VideoItem newVideo = new VideoItem(strippedUrl, videoSizeFloat + " MB");
                            synchronized (videoOptions) {
                                if (!VideoListUtils.contains(videoOptions, newVideo)) {
                                    videoOptions.add(newVideo);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Cuts the address at the first "&bytestart", dropping everything after it. For example,
     * "v.mp4?a=1&bytestart=0&byteend=99" becomes "v.mp4?a=1". An address without that marker is
     * returned unchanged.
     */
    public String stripByteRange(String url) {
        int bytestart = url.indexOf("&bytestart");
        if (bytestart != -1) {
            url = url.substring(0, bytestart);
        }
        return url;
    }

    /**
     * Used by the script bridge, so the message holds the page title with no quality label.
     * Download starts a DownloadTask, and Open passes the URL to an external video player.
     */
    public void showDownloadDialog(final String url) {
        String message = pageTitle + " - ";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.ask_download));
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.download),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startDownload(url);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.open),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openVideoExternally(url);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Same choices as showDownloadDialog, but the message adds the item's label, such as a
     * resolution or a size in MB.
     */
    public void showVideoDialog(VideoItem videoItem) {
        final String url = videoItem.getUrl();
        String message = pageTitle + " - " + videoItem.getLabel();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.ask_download));
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.download),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startDownload(url);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.open),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openVideoExternally(url);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    /**
     * Each download gets a fresh id and its own task on the shared thread pool, so several
     * downloads can run at once. The downloadTask field then holds only the newest task, and the
     * download card checks only that task's running flag.
     */
    public void startDownload(String url) {
        downloadId++;
        downloadTask = new DownloadTask(this, downloadId, pageTitle, url);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        downloads.add(new DownloadEntry(downloadTask, downloadId));
    }

    /**
     * Updates the title, address and URL bar when a load finishes, and writes a type 0 history row
     * when saveHistory is on.
     */
    public void onPageLoaded(String url, String title) {
        this.pageTitle = title;
        this.currentUrl = url;
        this.urlEdit.setText(url);
        if (saveHistory) {
            hisBookDatabase.insertItem(new Bookmark(pageTitle, currentUrl, 0));
        }
    }


    /**
     * Request code 1 is the bookmark screen and 2 is the history screen. Each returns its chosen
     * address under its own extra key, and a null or cancelled result changes nothing.
     */
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String result = returnedIntent.getStringExtra("resultUrlBookmarks");
                if (result != null) {
                    currentUrl = result;
                    navigateTo(currentUrl);
                }
            }
        }
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                String result = returnedIntent.getStringExtra("resultUrlHistory");
                if (result != null) {
                    currentUrl = result;
                    navigateTo(currentUrl);
                }
            }
        }
    }

    /**
     * When home is showing, the system handles back and leaves the activity. After a completed
     * load, the page is swapped for the home layout and the page-only menu items and button are
     * hidden. During a load, back only shows a toast.
     */
    public void onBackPressed() {
        if (homeShown || this.homeLayout.getVisibility() != View.GONE) {
            super.onBackPressed();
        } else if (this.pageCode == 100) {
            refreshMenuItem.setVisible(false);
            bookmarkMenuItem.setVisible(false);
            homeLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            urlEdit.setText("");
            downloadFab.setVisibility(View.GONE);
        }else {
            Toast.makeText(this, getString(R.string.cant_back),
                    Toast.LENGTH_SHORT).show();

        }
    }

    public void onClick(View v) {
        // Every card except rate shows the interstitial first. The bookmark and history screens
        // are opened for a result, and onActivityResult then navigates to the address they return.
        switch (v.getId()) {
            case R.id.cardView_bookmark:
                showInterstitialAd();
                startActivityForResult(new Intent(this,
                        BookmarksActivity.class), 1);
                return;
            case R.id.cardView_download:
                showInterstitialAd();
                if (downloadTask.running) {
                    Toast.makeText(this, "Downloading please wait", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, DownloadActivity.class);
                    startActivity(intent);
                }
                return;
            case R.id.cardView_fk:
                pageCode = 1;
                showInterstitialAd();
                navigateTo("https://m.facebook.com");
                return;
            case R.id.cardView_itgm:
                pageCode = 2;
                showInterstitialAd();
                navigateTo("https://www.instagram.com");
                return;
            case R.id.cardView_dmtn:
                pageCode =4;
                showInterstitialAd();
                navigateTo("https://www.dailymotion.com");
                return;
            case R.id.cardView_history:
                showInterstitialAd();
                startActivityForResult(new Intent(this, HistoryActivity.class), 2);
                return;
            case R.id.cardView_rate:
                AppActions.showRateDialog(activity);
                return;

            default:
                return;
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            onBackPressed();
        }
        return true;
    }

    /**
     * Refresh navigates again to the text in the URL bar through navigateTo and its probe, rather
     * than reloading the WebView. Any edits in the bar are therefore loaded.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_bookmark:
                addCurrentBookmark();
                break;
            case R.id.action_refresh_page:
                hideKeyboard(this, urlEdit);
                currentUrl = urlEdit.getText().toString();
                navigateTo(currentUrl);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the current address on every pause so start-up option 2 can restore it.
     */
    public void onPause() {
        super.onPause();
        saveLastPageUrl();
        if (currentUrl.contains("youtube.com")) {
            pendingUrl = this.webView.getUrl();
            this.webView.loadUrl("https://m.youtube.com");
            return;
        }
        pendingUrl = "";
    }

    /**
     * Reloads the history setting each time the activity returns to the front, so a change made on
     * another screen takes effect.
     */
    public void onPostResume() {
        super.onPostResume();
        loadSaveHistoryPref();
    }

    /**
     * Caches the menu items for navigateTo and onBackPressed. They stay null until the menu is
     * first prepared, which is why navigateTo tests for null. While home is visible, refresh and
     * bookmark are hidden.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        refreshMenuItem = menu.findItem(R.id.action_refresh_page);
        bookmarkMenuItem = menu.findItem(R.id.action_bookmark);
        if (this.homeLayout.getVisibility() == View.VISIBLE) {
            refreshMenuItem.setVisible(false);
            bookmarkMenuItem.setVisible(false);
        }
        return true;
    }

    /**
     * Handles only the storage request made in onCreate. An empty or denied result closes the
     * activity.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            }
        }
    }

    /**
     * Registers the activity as click handler for every card. Repeating this on each resume
     * replaces the same listener, so it has no further effect.
     */
    public void onResume() {
        super.onResume();
        facebookCard.setOnClickListener(this);
        instagramCard.setOnClickListener(this);
        rateCard.setOnClickListener(this);
        dailymotionCard.setOnClickListener(this);
        bookmarkCard.setOnClickListener(this);
        downloadCard.setOnClickListener(this);
        historyCard.setOnClickListener(this);
    }

    /**
     * Sizing the URL needs network access, so it runs on a new thread rather than the caller's.
     */
    @JavascriptInterface
    public void processVideo(final String url) {
        new Thread(new Runnable() {
            public void run() {
                addVideoWithSize(url);
            }
        }).start();
    }

    /**
     * The WebView calls these methods on a background thread, not the main thread, so the dialog
     * is posted back with runOnUiThread.
     */
    public class FacebookJsBridge {
        FacebookJsBridge(Context context) {
        }

        @JavascriptInterface
        public void processVideo(String url, String id) {
            // Pages on other hosts can call FBDownloader as well, so the dialog appears only while
            // currentUrl is an http or https address on facebook.com.
            if (!isFacebookPage(currentUrl)) {
                return;
            }
            runOnUiThread(() -> showDownloadDialog(url));
        }

        @JavascriptInterface
        public void processVideo(String url) {
            processVideo(url, null);
        }

        /**
         * Accepts facebook.com itself or any subdomain, with the host compared in lower case. For
         * example, m.facebook.com passes, while notfacebook.com and facebook.com.example.org fail
         * because a subdomain must end in ".facebook.com". A missing scheme or host fails too.
         */
        private boolean isFacebookPage(String pageUrl) {
            if (pageUrl == null) {
                return false;
            }
            Uri uri = Uri.parse(pageUrl);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (scheme == null || host == null
                    || !(scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("http"))) {
                return false;
            }
            host = host.toLowerCase();
            return host.equals("facebook.com") || host.endsWith(".facebook.com");
        }
    }

    // Loads the address if it answers 200 over http or https, otherwise the fallback address
    private class VideoUrlCheckTask extends AsyncTask<String, Void, Boolean> {
        /**
         * The address that is finally loaded, plus the text as given, which goes to the search
         * fallback when no probe succeeds.
         */
        private String url = "";
        private String originalUrl = "";

        private VideoUrlCheckTask() {
        }

        /**
         * Tries the normalised address with a one-second connect timeout. If that does not answer
         * 200, a leading http: is changed to https: and the address is tried once more. An
         * IOException at either step ends the probe with false and skips any remaining attempt.
         */
        public Boolean doInBackground(String... params) {
            Boolean valid = false;
            this.originalUrl = params[0];
            this.url = params[0];
            try {
                this.url = UrlUtils.normalizeUrl(this.url);
                HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
                connection.setConnectTimeout(1000);
                connection.connect();
                if (connection.getResponseCode() == 200) {
                    return true;
                }
                this.url = this.url.replaceFirst("^http:", "https:");
                connection = (HttpURLConnection) new URL(this.url).openConnection();
                connection.setConnectTimeout(1000);
                connection.connect();
                if (connection.getResponseCode() == 200) {
                    return true;
                }
                return valid;
            } catch (IOException e) {
                e.printStackTrace();
                return valid;
            }
        }

        /**
         * Runs on the main thread. On success it loads the address that answered, otherwise the
         * search URL built from the original input.
         */
        public void onPostExecute(Boolean isValid) {
            super.onPostExecute(isValid);
            if (isValid) {
                webView.loadUrl(this.url);
            } else {
                webView.loadUrl(UrlUtils.buildSearchUrl(this.originalUrl));
            }
        }
    }

    /**
     * Closes the soft keyboard for the view's window and makes the view non-focusable again,
     * restoring the state set up in initViews.
     */
    public void hideKeyboard(Activity activity, View v) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        v.setFocusableInTouchMode(false);
        v.setFocusable(false);
    }

    /**
     * Sends the page address, URL-encoded, as a query parameter to the remote listing service. The
     * activity is the listener, so results come back through the VideoListener callbacks such as
     * addDetectedVideos.
     */
    public void fetchTopVideos(String url) {
        String apiUrl = "http://topvideodownloader.com/?url=" + Uri.encode(url);
        TopVideoTask topVideoTask = new TopVideoTask();
        topVideoTask.setListener(this);
        topVideoTask.execute(apiUrl);
    }

    /**
     * The list is emptied before the request, so only this page's qualities remain. Found links
     * are added in the order 1080p, 720p, 540p, 360p, which puts the highest first in the picker.
     * Missing resolutions are skipped, and an error adds nothing.
     */
    public void fetchQualityLinks(String url) {
        synchronized (videoOptions) {
            videoOptions.clear();
        }
        VideoScraper.getInstance().fetchVideo(url, null, new ScrapeCallback() {
            @Override
            public void onResult(ScrapeResult result) {
                String url1080 = result.getLinks().get("1080p");
                String url720 = result.getLinks().get("720p");
                String url540 = result.getLinks().get("540p");
                String url360 = result.getLinks().get("360p");
                synchronized (videoOptions) {
                    VideoItem item;
                    if (url1080 != null) {
                        item = new VideoItem(url1080, "1080p");
                        if (!VideoListUtils.contains(videoOptions, item)) {
                            videoOptions.add(item);
                        }
                    }
                    if (url720 != null) {
                        item = new VideoItem(url720, "720p");
                        if (!VideoListUtils.contains(videoOptions, item)) {
                            videoOptions.add(item);
                        }
                    }
                    if (url540 != null) {
                        item = new VideoItem(url540, "540p");
                        if (!VideoListUtils.contains(videoOptions, item)) {
                            videoOptions.add(item);
                        }
                    }
                    if (url360 != null) {
                        item = new VideoItem(url360, "360p");
                        if (!VideoListUtils.contains(videoOptions, item)) {
                            videoOptions.add(item);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }


    /**
     * Updates the title, address and URL bar without writing history. Only onPageLoaded records
     * visits.
     */
    public void updatePageInfo(String url, String title) {
        this.pageTitle = title;
        this.currentUrl = url;
        this.urlEdit.setText(url);
    }

    /**
     * Receives the live videoOptions list. With no entries it shows the notice, with one it asks
     * about that video directly, and with more it shows the picker.
     */
    public void onDownloadClicked(ArrayList<VideoItem> videos) {
        if (videos.size() <= 0) {
            showNoticeDialog();
        } else if (videos.size() == 1) {
            showVideoDialog(videos.get(0));
        } else {
            showVideoPicker(videos);
        }
    }

    /**
     * Asks the system for any app that can view the URL as a video.
     */
    public void openVideoExternally(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        startActivity(intent);
    }

    /**
     * Shows the page controls and hides home before loading. A youtube.com address shows a warning
     * and recurses once with a fallback address instead. On m.facebook.com the download button
     * stays hidden, since those videos are offered through the injected script instead. The
     * address is then probed in VideoUrlCheckTask before it loads.
     */
    public void navigateTo(String url) {
        if (refreshMenuItem != null) {
            refreshMenuItem.setVisible(true);
            bookmarkMenuItem.setVisible(true);
        }
        downloadFab.setVisibility(View.VISIBLE);

        this.homeLayout.setVisibility(View.GONE);
        if (url.toLowerCase().contains("youtube.com")) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.war_youtube))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
            navigateTo("https://google.com");
            return;
        }
        if (url.toLowerCase().contains("https://m.facebook.com")) {
            downloadFab.setVisibility(View.GONE);
        }
        clearHomeFlag();
        new VideoUrlCheckTask().execute(url);
    }

    /**
     * Creates and starts loading the single interstitial shown by showInterstitialAd. The listener
     * only logs events, and a load error is ignored, so showInterstitialAd then finds no ad ready.
     */
    public void loadInterstitialAd() {
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_placement_id_interstitial));

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e("ContentValues", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("ContentValues", "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("ContentValues", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("ContentValues", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("ContentValues", "Interstitial ad impression logged!");
            }
        });

        interstitialAd.loadAd();
    }
}
