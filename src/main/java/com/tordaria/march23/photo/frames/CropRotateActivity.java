/*
 * Loads the photo named by the intent's data Uri into an ImageView, lets the user turn it in
 * quarter turns and drag out a rectangle, then writes the chosen part through
 * MenuActivityHelper.saveCropImg and finishes with RESULT_OK. The rectangle is kept in view
 * coordinates on a drawable in the view's overlay, so onClick maps it through the inverse of the
 * image matrix before cutting. If the photo cannot be decoded, an alert is shown and no listeners
 * are set, so the buttons and the touch area do nothing.
 */
package com.tordaria.march23.photo.frames;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.appintex.photocommon.MenuActivityHelper;
import com.appintex.photocommon.PhotoConstant;

import java.io.InputStream;

/**
 * Shows the photo of the intent's Uri; rotate turns it a quarter turn, a finger dragged over it
 * marks the crop rectangle, and done hands the cropped photo to MenuActivityHelper.
 */
public class CropRotateActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    private ImageView cropImage;

    /**
     * Replaced by each rotation; done always crops the current one.
     */
    private Bitmap photo;

    //--the marked rectangle, in view coordinates, drawn over the photo......
    private final GradientDrawable cropMark = new GradientDrawable();
    private float startX, startY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_rotate);
        cropImage = findViewById(R.id.cropImage);
        // In the overlay the mark is drawn above the photo without touching the image, and its
        // bounds start empty, meaning "no mark".
        cropMark.setStroke(4, Color.RED);
        cropImage.getOverlay().add(cropMark);
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            photo = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // An unreadable stream and bytes that do not decode both end as null and take the
            // alert path below.
            photo = null;
        }
        if (photo == null) {
            PhotoConstant.errorAlert(this);
            return;
        }
        cropImage.setImageBitmap(photo);
        cropImage.setOnTouchListener(this);
        findViewById(R.id.rotateBtn).setOnClickListener(this);
        findViewById(R.id.doneBtn).setOnClickListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a down sets the anchor; each later event stretches the rectangle from it to the
        // finger, and min and max keep it positive for any direction: down at (50,80) and up at
        // (10,20) gives bounds (10,20,50,80).
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            startY = event.getY();
        }
        cropMark.setBounds(Math.round(Math.min(startX, event.getX())), Math.round(Math.min(startY, event.getY())),
                Math.round(Math.max(startX, event.getX())), Math.round(Math.max(startY, event.getY())));
        return true;
    }

    @Override
    public void onClick(View v) {
        Matrix matrix = new Matrix();
        if (v.getId() == R.id.rotateBtn) {
            matrix.postRotate(90);
            photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
            cropImage.setImageBitmap(photo);
            // The old mark no longer lines up with the turned photo, so it is reset to empty and
            // done would take the whole photo.
            cropMark.setBounds(0, 0, 0, 0);
            return;
        }
        // The mark is mapped from the view back onto the photo; none marked keeps the whole photo.
        Rect crop = new Rect(0, 0, photo.getWidth(), photo.getHeight());
        if (!cropMark.getBounds().isEmpty()) {
            RectF marked = new RectF(cropMark.getBounds());
            // The image matrix maps photo pixels to view pixels, so its inverse takes the mark
            // back: with scale 2 and offset 10, a mark from 30 to 50 becomes pixels 10 to 20.
            cropImage.getImageMatrix().invert(matrix);
            matrix.mapRect(marked);
            marked.round(crop);
            // Clamping keeps a mark dragged past the photo's edge inside the bitmap, so
            // createBitmap gets a valid region.
            crop.intersect(0, 0, photo.getWidth(), photo.getHeight());
        }
        try {
            MenuActivityHelper.saveCropImg(this, Bitmap.createBitmap(photo, crop.left, crop.top,
                    crop.width(), crop.height()));
            setResult(RESULT_OK);
        } catch (Exception e) {
            PhotoConstant.errorAlert(this);
            return;
        }
        finish();
    }
}
