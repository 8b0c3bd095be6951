/*
 * Names the permissions that the start-up flow checks: the required one for writing downloads to
 * shared storage and an optional one for notifications, given as a plain string. showRateDialog
 * opens the store page through a market: view intent; the cancel button has no listener, so it
 * only closes the dialog.
 */
package com.obvitec.xvideozz.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.aritech.xvideozz.R;

public class AppActions {

    // Downloads are written to shared storage.
    public static final String requiredPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    // Download progress is shown in a notification.
    public static final String optionalPermission = "android.permission.POST_NOTIFICATIONS";

    /**
     * Asks for a rating; the positive button opens this app's store page.
     */
    public static void showRateDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The address is built from getPackageName when the button is clicked, so
                        // it always points at the running app's own listing.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
