/*
 * Turns milliseconds into clock text in whole seconds, dropping the remainder: 3723999 ms gives
 * 1:02:03, and 59999 ms gives 0:59.
 */
package com.obvitec.xvideozz.util;

import java.util.Locale;

public class DurationFormatter {

    /**
     * A duration in milliseconds as m:ss, or as h:mm:ss from an hour on.
     */
    public static String format(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
