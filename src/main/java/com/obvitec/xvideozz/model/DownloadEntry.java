/*
 * Pairs a DownloadTask with its id, so the task and its notification are found by one number; both
 * fields are final.
 */
package com.obvitec.xvideozz.model;

import com.obvitec.xvideozz.service.DownloadTask;

/**
 * A started download: its task and its id, which is also the id of its notification.
 */
public class DownloadEntry {

    public final DownloadTask task;
    public final int id;

    public DownloadEntry(DownloadTask task, int id) {
        this.task = task;
        this.id = id;
    }
}
