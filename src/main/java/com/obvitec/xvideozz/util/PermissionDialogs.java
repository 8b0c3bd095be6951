/*
 * Shows an explanation that can't be cancelled, whose only button asks for the storage permission
 * with request code 1. The answer arrives in the activity's onRequestPermissionsResult, which has
 * to check that same code.
 */
package com.obvitec.xvideozz.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.aritech.xvideozz.R;

public class PermissionDialogs {

    /**
     * Says why the required permission is needed, then asks for it with the request code that
     * MainActivity.onRequestPermissionsResult checks.
     */
    public static void showPermissionDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.permission_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{AppActions.requiredPermission}, 1);
                    }
                })
                .show();
    }
}
