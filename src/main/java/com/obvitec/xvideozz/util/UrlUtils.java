package com.obvitec.xvideozz.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {

    /**
     * The typed text, trimmed, with http:// in front when it names no scheme.
     */
    public static String normalizeUrl(String url) {
        url = url.trim();
        return url.contains("://") ? url : "http://" + url;
    }

    /**
     * A web search for the typed text.
     */
    public static String buildSearchUrl(String text) {
        try {
            return "https://www.google.com/search?q=" + URLEncoder.encode(text.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this is never reached.
            throw new IllegalStateException(e);
        }
    }
}
