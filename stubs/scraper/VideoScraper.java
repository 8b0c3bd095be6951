// Replacement for the scraper library, which can't be had here. From a Vimeo page address it takes
// the video id, fetches that video's player config (JSON) and maps each progressive stream's
// quality ("720p") to its url. The config address is the system property scraper.vimeo.config,
// a format whose %s is the id.
package scraper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoScraper {
    private static final Pattern VIMEO_ID = Pattern.compile("vimeo\\.com/(?:.*/)?(\\d+)");
    private static final VideoScraper instance = new VideoScraper();

    public static VideoScraper getInstance() {
        return instance;
    }

    /** Scrapes on a thread of its own and answers the callback there. */
    public void fetchVideo(final String url, final String referrer, final ScrapeCallback callback) {
        new Thread() {
            public void run() {
                try {
                    callback.onResult(new ScrapeResult(fetchLinks(url, referrer)));
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        }.start();
    }

    private Map<String, String> fetchLinks(String url, String referrer) throws Exception {
        Matcher id = VIMEO_ID.matcher(url);
        if (!id.find()) {
            throw new IllegalArgumentException("No Vimeo video id in " + url);
        }
        String config = String.format(System.getProperty("scraper.vimeo.config",
                "https://player.vimeo.com/video/%s/config"), id.group(1));
        URLConnection connection = new URL(config).openConnection();
        if (referrer != null) {
            connection.setRequestProperty("Referer", referrer);
        }
        String body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        JSONArray streams = new JSONObject(body).getJSONObject("request").getJSONObject("files")
                .getJSONArray("progressive");
        Map<String, String> links = new HashMap<>();
        for (int i = 0; i < streams.length(); i++) {
            JSONObject stream = streams.getJSONObject(i);
            links.put(stream.getString("quality"), stream.getString("url"));
        }
        return links;
    }
}
