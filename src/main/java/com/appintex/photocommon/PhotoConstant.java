/*
 * Shows an Error alert with one OK button that only dismisses it, for use when a photo cannot be
 * read or saved.
 */
package com.appintex.photocommon;

import android.app.Activity;
import android.app.AlertDialog;

public class PhotoConstant {

    //--tell the user that the photo could not be loaded......
    public static void errorAlert(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Error")
                .setMessage("The photo could not be loaded.")
                .setPositiveButton("OK", null)
                .show();
    }
}
