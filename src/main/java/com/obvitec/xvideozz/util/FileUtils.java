/*
 * Counts a file that was already missing as deleted, so deleting twice still returns true.
 */
package com.obvitec.xvideozz.util;

import java.io.File;

public class FileUtils {

    /**
     * Deletes the file; true when it is gone.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.delete() || !file.exists();
    }
}
