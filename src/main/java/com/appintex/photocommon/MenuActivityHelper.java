/*
 * Keeps cropped photos in a crop folder under the app's files directory and remembers, in one
 * static field, the absolute path of the latest one written. deleteFolder empties the folder and
 * forgets that path. saveCropImg writes a PNG and records its path, which getCropImgPath hands
 * back. callGalleryApp only starts the gallery picker, whose answer comes back under request code
 * 201.
 */
package com.appintex.photocommon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the folder of cropped photos in the app's own storage, and the path of the last one.
 */
public class MenuActivityHelper {

    /**
     * Null until saveCropImg succeeds, and null again after deleteFolder; one value is shared by
     * every caller in the process.
     */
    private static String cropImgPath;

    private static File cropFolder(Context context) {
        return new File(context.getFilesDir(), "crop");
    }

    //--empty the crop folder before a new photo......
    public static void deleteFolder(Context context) {
        File[] files = cropFolder(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        cropImgPath = null;
    }

    //--pick an image from the gallery, for result 201......
    public static void callGalleryApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, 201);
    }

    //--write the crop screen's result in the folder and remember it......
    public static void saveCropImg(Context context, Bitmap bitmap) throws IOException {
        File folder = cropFolder(context);
        folder.mkdirs();
        File file = new File(folder, "crop_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path is set only after the stream has closed without an exception, so a failed write
        // leaves the previous path in place.
        cropImgPath = file.getAbsolutePath();
    }

    public static String getCropImgPath() {
        return cropImgPath;
    }
}
