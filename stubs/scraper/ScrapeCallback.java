// Replacement for the scraper library, which can't be had here: what a scrape hands back.
package scraper;

public interface ScrapeCallback {
    void onResult(ScrapeResult result);

    void onError(Throwable error);
}
