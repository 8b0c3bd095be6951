/*
 * Shows a dialog whose positive button opens this app's page in system settings, built as a
 * package: uri from the running app's name, and whose cancel button only closes it. Nothing is
 * returned, so a caller sees a new grant only when it checks again.
 */
package com.obvitec.xvideozz.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.aritech.xvideozz.R;

public class SettingsHelper {

    /**
     * Offers the app's system settings screen, where the optional permission is granted.
     */
    public static void checkSettings(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.settings_message)
                .setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
