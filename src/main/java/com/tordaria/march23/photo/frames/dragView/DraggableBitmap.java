/*
 * Pairs a bitmap with a matrix from its pixels to view coordinates, which DraggableImageView both
 * draws through and inverts for hit tests.
 */
package com.tordaria.march23.photo.frames.dragView;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A photo on the canvas with its own placement: position, scale and rotation in its matrix.
 */
public class DraggableBitmap {

    public final Bitmap bitmap;

    public final Matrix matrix = new Matrix();

    public DraggableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
