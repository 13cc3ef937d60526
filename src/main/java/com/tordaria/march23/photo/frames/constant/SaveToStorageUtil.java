/*
 * Writes a bitmap as a quality-100 JPEG into a folder named after the app under the shared
 * Pictures directory. It then asks the media scanner to index the file so that the gallery lists
 * it.
 */
package com.tordaria.march23.photo.frames.constant;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.tordaria.march23.photo.frames.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveToStorageUtil {

    //--save the picture in Pictures/<app name> and let the gallery scan it......
    public static void saveReal(Bitmap bitmap, Context context) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
        // An existing folder is used as it is. Creating it is tried only when it is missing, and a
        // failure becomes an IOException before any file is opened.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File file = new File(dir, "Frame_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }
}
