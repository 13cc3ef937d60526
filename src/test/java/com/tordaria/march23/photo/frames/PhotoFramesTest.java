/*
 * Drives the app's screens under Robolectric as a user would. The editor MainActivity is set up
 * before each test and torn down after it. Helpers start the activities it requests, feed their
 * results back, supply fake gallery photos through content Uris and wait for background decoding.
 * Tests cover the launch chain, the gallery and camera paths through the crop screen, cropping and
 * rotating, dragging and pinching, choosing a frame, saving and reset.
 */
package com.tordaria.march23.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.appintex.photocommon.MenuActivityHelper;
import com.tordaria.march23.photo.frames.constant.Constant;
import com.tordaria.march23.photo.frames.dragView.DraggableBitmap;
import com.tordaria.march23.photo.frames.dragView.DraggableImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PhotoFramesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> editor;
    private MainActivity main;
    private DraggableImageView canvas;
    /**
     * Set by crop and kept so that a test can send a second answer to the same request.
     */
    private Intent cropRequest;
    private int photos;

    @Before
    public void openEditor() {
        openEditor(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /**
     * Also swaps in a new editor, as after recreate or after following the menu, so the fields
     * always point at the live activity.
     */
    private void openEditor(ActivityController<MainActivity> controller) {
        editor = controller;
        main = controller.get();
        canvas = main.findViewById(R.id.canvasImage);
    }

    @After
    public void closeEditor() {
        editor.pause().stop().destroy();
    }

    // Starts what `from` asked for, as the system would.
    private <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent out of the queue, so each request can be
        // followed only once; where the intent is needed first, it is peeked.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    private void reply(Intent request, Activity from) {
        // Hands the other activity's result code and intent to the editor as the answer to
        // request, the way onActivityResult would receive them.
        shadowOf(main).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private Uri galleryPhoto(int width, int height) {
        // The pre-increment makes every Uri distinct, so a new registration never reuses an
        // earlier photo's Uri.
        Uri uri = Uri.parse("content://media/external/images/media/" + ++photos);
        // The supplier makes a fresh stream on each open, so the crop screen and later readers can
        // each read the same Uri.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg(width, height)));
        return uri;
    }

    // The crop screen that the editor opened, done at once.
    private void crop() {
        // Peeked rather than taken, so follow can still take the intent from the queue.
        cropRequest = shadowOf(main).peekNextStartedActivity();
        CropRotateActivity crop = follow(main, CropRotateActivity.class).get();
        crop.findViewById(R.id.doneBtn).performClick();
        reply(cropRequest, crop);
    }

    private DraggableBitmap pickFromGallery(Uri photo) throws Exception {
        main.findViewById(R.id.phoneGalleryBtn).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // The previous overlay, if any, lets the wait tell a new photo apart from the old one
        // still on the canvas.
        DraggableBitmap before = canvas.overlays.isEmpty() ? null : canvas.overlays.get(0);
        crop();
        await(() -> !canvas.overlays.isEmpty() && canvas.overlays.get(0) != before);
        // A second pick replaces the first rather than adding to it, so exactly one overlay is
        // expected.
        assertEquals(1, canvas.overlays.size());
        return canvas.overlays.get(0);
    }

    // ImageLoader decodes on its own thread and answers on the main looper.
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds; each round lets posted main-thread work
        // run before the condition is checked again.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Bitmap shown(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    private static MotionEvent touch(int action, float... xy) {
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < at.length; i++) {
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // Pointer ids 0 and 1 cover up to two fingers. The action is passed as given, so a
        // pointer-down must carry its index in the action bits.
        return MotionEvent.obtain(0, 0, action, at.length, new int[]{0, 1}, at, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void launcherOpensSplashThenMenuThenEditorWithAFrame() throws Exception {
        // The editor opened by the set-up step is closed first so that the chain can open its own.
        closeEditor();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        // The splash's next intent may appear only later, so the test waits for it rather than
        // checking once.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        MenuClass menu = follow(splash, MenuClass.class).get();
        menu.findViewById(R.id.startBtn).performClick();
        openEditor(follow(menu, MainActivity.class));
        Bitmap frame = shown(canvas);
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // The frame is expected at full screen size, with the same bitmap shown in the background
        // view.
        assertEquals(screen.widthPixels, frame.getWidth());
        assertEquals(screen.heightPixels, frame.getHeight());
        assertEquals(frame, shown(main.findViewById(R.id.bgImageView)));
    }

    @Test
    public void galleryPhotoLandsOnCanvasASecondReplacesItAndAFailedLoadAlerts() throws Exception {
        // The photos are 40x20 and then 30x60. Each check reads a size that differs between the
        // two, so a stale overlay would fail.
        assertEquals(40, pickFromGallery(galleryPhoto(40, 20)).bitmap.getWidth());
        DraggableBitmap photo = pickFromGallery(galleryPhoto(30, 60));
        assertEquals(60, photo.bitmap.getHeight());

        // Deleting the saved crop and answering the old request again makes the editor's reload
        // fail; that must raise an alert and leave the current photo in place.
        new File(MenuActivityHelper.getCropImgPath()).delete();
        shadowOf(main).receiveResult(cropRequest, Activity.RESULT_OK, null);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(photo, canvas.overlays.get(0));
    }

    @Test
    public void cameraPhotoGoesThroughCropOntoCanvas() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        main.findViewById(R.id.cameraBtn).performClick();
        Intent capture = shadowOf(main).getNextStartedActivity();
        // Recreating the editor while the camera is out means the result must reach a rebuilt
        // activity that still knows the output Uri.
        openEditor(editor.recreate());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // Acts as the camera by writing a 24x32 JPEG to the Uri the editor handed out.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(jpeg(24, 32));
        }
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        crop();
        // The crop screen must be asked to load the camera's own output Uri.
        assertEquals(output, cropRequest.getData());
        await(() -> canvas.overlays.size() == 1);
        assertEquals(32, canvas.overlays.get(0).bitmap.getHeight());
    }

    @Test
    public void cropScreenRotatesCropsToTheMarkedRectangleAndAlertsOnAnUnreadablePhoto() {
        Intent intent = new Intent(app, CropRotateActivity.class).setData(galleryPhoto(40, 20));
        CropRotateActivity crop = Robolectric.buildActivity(CropRotateActivity.class, intent).setup().get();
        View photo = crop.findViewById(R.id.cropImage);
        crop.findViewById(R.id.rotateBtn).performClick();
        assertEquals(20, shown(photo).getWidth());
        assertEquals(40, shown(photo).getHeight());
        // Photo pixels (2,5) and (12,35) are mapped into view coordinates. Once the crop screen
        // maps them back, the saved crop should be 10 by 30.
        float[] corners = {2, 5, 12, 35};
        ((ImageView) photo).getImageMatrix().mapPoints(corners);
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, corners[0], corners[1]));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, corners[2], corners[3]));
        crop.findViewById(R.id.doneBtn).performClick();
        Bitmap saved = BitmapFactory.decodeFile(MenuActivityHelper.getCropImgPath());
        assertEquals(10, saved.getWidth());
        assertEquals(30, saved.getHeight());

        // A file Uri to a file that does not exist fails to open, which must show the alert.
        Robolectric.buildActivity(CropRotateActivity.class, intent.setData(Uri.parse("file:///no.jpg"))).setup();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void dragMovesThePhotoAboveTheFrameAndPinchScalesIt() throws Exception {
        DraggableBitmap photo = pickFromGallery(galleryPhoto(40, 20));
        ViewGroup layout = main.findViewById(R.id.canvasLayout);
        // The centre of the 40x20 photo, mapped into the view, is a point that lies on the photo.
        float[] point = {20, 10};
        photo.matrix.mapPoints(point);
        float x = point[0], y = point[1];
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        // While a finger is down the canvas is expected as the second child, drawn above the
        // background; after the lift the background view takes that place again.
        assertEquals(canvas, layout.getChildAt(1));
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 30, y + 40));
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 30, y + 40));
        assertEquals(R.id.bgImageView, layout.getChildAt(1).getId());
        point = new float[]{20, 10};
        photo.matrix.mapPoints(point);
        // A one-finger move by (30,40) must shift the photo by exactly that amount.
        assertEquals(x + 30, point[0], 0.01);
        assertEquals(y + 40, point[1], 0.01);

        // For this matrix mapRadius(1) gives the current scale factor.
        float scale = photo.matrix.mapRadius(1);
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        // The second finger, 20 to the right, is announced with its pointer index in the action.
        // Moving it to 40 doubles the spacing and so the scale.
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, x + 20, y));
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y, x + 40, y));
        assertEquals(2 * scale, photo.matrix.mapRadius(1), 0.01);
    }

    private int frameColour(int index) {
        // The top-left pixel serves as a fingerprint of a frame.
        return BitmapFactory.decodeResource(app.getResources(), Constant.framesImg[index]).getPixel(0, 0);
    }

    @Test
    public void chosenFrameShowsOnCanvasAndFrameView() {
        // Picks a frame other than the one already shown, so the checks pass only if the choice
        // took effect.
        int index = frameColour(0) == shown(canvas).getPixel(0, 0) ? 1 : 0;
        main.findViewById(R.id.categoryBtn).performClick();
        Intent request = shadowOf(main).peekNextStartedActivity();
        BackGroundActivity frames = follow(main, BackGroundActivity.class).get();
        GridView grid = frames.findViewById(R.id.framesGrid);
        assertEquals(30, grid.getCount());
        grid.performItemClick(null, index, index);
        reply(request, frames);
        assertEquals(frameColour(index), shown(canvas).getPixel(0, 0));
        assertEquals(frameColour(index), shown(main.findViewById(R.id.bgImageView)).getPixel(0, 0));
    }

    @Test
    public void saveWritesTheCanvasToPictures() throws Exception {
        pickFromGallery(galleryPhoto(40, 20));
        main.findViewById(R.id.saveBtn).performClick();
        assertEquals("Saved Successfully...", ShadowToast.getTextOfLatestToast());
        // Looks where SaveToStorageUtil writes, Pictures/<app name>; exactly one file is expected
        // there.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.app_name)).listFiles();
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        View layout = main.findViewById(R.id.canvasLayout);
        // The saved picture must have the canvas layout's pixel size.
        assertEquals(layout.getWidth(), picture.getWidth());
        assertEquals(layout.getHeight(), picture.getHeight());
    }

    private static void answer(int button) {
        // Idling the looper lets the button's handler run before the result is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void resetAsksBeforeDiscardingThePhoto() throws Exception {
        Bitmap start = shown(canvas);
        main.findViewById(R.id.resetBtn).performClick();
        // With no photo on the canvas, reset only shows a toast.
        assertEquals("Nothing happens to reset", ShadowToast.getTextOfLatestToast());

        pickFromGallery(galleryPhoto(40, 20));
        main.findViewById(R.id.resetBtn).performClick();
        assertEquals("Remove Change!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Cancel must keep the photo; confirm must clear the overlays and bring back the starting
        // frame.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, canvas.overlays.size());
        main.findViewById(R.id.resetBtn).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(canvas.overlays.isEmpty());
        assertEquals(start, shown(canvas));
        // A pick after reset must still place a photo; pickFromGallery checks this.
        pickFromGallery(galleryPhoto(10, 10));
    }
}
