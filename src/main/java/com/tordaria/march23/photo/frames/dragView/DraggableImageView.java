/*
 * Draws the frame as the view's own image, then each overlay bitmap through its matrix, later
 * entries on top. A touch down picks the topmost overlay under the finger. Each move turns the
 * change between two gesture snapshots (centre, finger spacing, angle) into a translation, scale
 * and rotation of that overlay's matrix. MainActivity.showInvisible and showVisible are told when
 * a touch starts and ends.
 */
package com.tordaria.march23.photo.frames.dragView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tordaria.march23.photo.frames.MainActivity;

import java.util.ArrayList;

/**
 * Shows the frame as its image and the overlay photos over it. One finger drags the photo under
 * it, two fingers scale and rotate it.
 */
public class DraggableImageView extends ImageView {

    /**
     * Index 0 is drawn first and so lies at the bottom; callers read this list directly.
     */
    public final ArrayList<DraggableBitmap> overlays = new ArrayList<>();

    //--the photo being moved, and the last gesture: x, y, spacing, angle, pointer count......
    private DraggableBitmap active;
    private float[] last;

    public DraggableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOverlayBitmap(DraggableBitmap overlay) {
        overlays.add(fit(overlay));
        invalidate();
    }

    public void replaceOverlayBitmap(DraggableBitmap overlay, int index) {
        overlays.set(index, fit(overlay));
        invalidate();
    }

    public void removeAll() {
        overlays.clear();
        invalidate();
    }

    //--centre the photo and fit it inside the view......
    private DraggableBitmap fit(DraggableBitmap overlay) {
        // Uses the view's current size, so it must run after layout. Example: a 40x20 photo in a
        // 400x600 view gets scale 10, becomes 400x200 and is offset to (0,200).
        float scale = Math.min((float) getWidth() / overlay.bitmap.getWidth(),
                (float) getHeight() / overlay.bitmap.getHeight());
        overlay.matrix.setScale(scale, scale);
        overlay.matrix.postTranslate((getWidth() - overlay.bitmap.getWidth() * scale) / 2,
                (getHeight() - overlay.bitmap.getHeight() * scale) / 2);
        return overlay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DraggableBitmap overlay : overlays) {
            canvas.drawBitmap(overlay.bitmap, overlay.matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] now = gesture(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                active = overlayAt(event.getX(), event.getY());
                MainActivity.showInvisible(getContext());
                break;
            case MotionEvent.ACTION_MOVE:
                // A change in the number of fingers only starts a new gesture.
                if (active != null && last[4] == now[4]) {
                    // Example: fingers 100 apart spreading to 150 multiply the scale by 1.5 about
                    // the new centre. With one finger the spacing stays 1 and the angle 0, so only
                    // the translation has an effect.
                    active.matrix.postTranslate(now[0] - last[0], now[1] - last[1]);
                    active.matrix.postScale(now[2] / last[2], now[2] / last[2], now[0], now[1]);
                    active.matrix.postRotate(now[3] - last[3], now[0], now[1]);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                active = null;
                MainActivity.showVisible(getContext());
                break;
        }
        // Stored on every event, including the down, so the first move is measured from the down
        // position.
        last = now;
        return true;
    }

    private static float[] gesture(MotionEvent event) {
        float x = event.getX(0), y = event.getY(0);
        // Only the first two pointers are measured; a third finger changes just the count, which
        // starts a new gesture.
        if (event.getPointerCount() < 2) {
            return new float[]{x, y, 1, 0, 1};
        }
        float dx = event.getX(1) - x, dy = event.getY(1) - y;
        return new float[]{x + dx / 2, y + dy / 2, (float) Math.hypot(dx, dy),
                (float) Math.toDegrees(Math.atan2(dy, dx)), event.getPointerCount()};
    }

    //--the topmost overlay under the point......
    private DraggableBitmap overlayAt(float x, float y) {
        Matrix inverse = new Matrix();
        // Walks from the end so that the topmost overlay wins; the point is mapped back into
        // bitmap pixels and tested against the bitmap's bounds.
        for (int i = overlays.size() - 1; i >= 0; i--) {
            DraggableBitmap overlay = overlays.get(i);
            float[] point = {x, y};
            overlay.matrix.invert(inverse);
            inverse.mapPoints(point);
            if (point[0] >= 0 && point[1] >= 0 && point[0] < overlay.bitmap.getWidth()
                    && point[1] < overlay.bitmap.getHeight()) {
                return overlay;
            }
        }
        return null;
    }
}
