// Replacement for the scraper library, which can't be had here: a video's stream urls by quality.
package scraper;

import java.util.Map;

public class ScrapeResult {
    private final Map<String, String> links;

    public ScrapeResult(Map<String, String> links) {
        this.links = links;
    }

    public Map<String, String> getLinks() {
        return links;
    }
}
