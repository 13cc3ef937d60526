/*
 * Builds a photo frame picture: a full-screen frame bitmap is shown in two stacked views, and a
 * user photo can be added as a draggable overlay. The photo comes from the camera or the gallery
 * and is first sent to CropRotateActivity. The cropped file is then loaded with ImageLoader and
 * added to the canvas. The frame can be swapped by picking one in BackGroundActivity, and
 * onActivityResult routes each step by request code (4, 200, 201, 202). Saving brings the frame
 * view to the front and snapshots canvasLayout. When an interstitial ad is loaded, the save waits
 * until the ad is closed.
 */
package com.tordaria.march23.photo.frames;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appintex.photocommon.MenuActivityHelper;
import com.appintex.photocommon.PhotoConstant;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tordaria.march23.photo.frames.constant.Constant;
import com.tordaria.march23.photo.frames.constant.SaveToStorageUtil;
import com.tordaria.march23.photo.frames.dragView.DraggableBitmap;
import com.tordaria.march23.photo.frames.dragView.DraggableImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class MainActivity extends Activity implements View.OnClickListener {

    //--image view button......
    private ImageView phoneGalleryBtn, categoryBtn, saveBtn, resetBtn, cameraBtn;

    //--draggable canvas holding frame and user photo......
    private static DraggableImageView canvasImage;

    /**
     * Holds the same scaled frame bitmap as canvasImage but no overlays; bringing it to the front
     * puts the frame over the user photo.
     */
    private static ImageView bgImageView;

    private static RelativeLayout canvasLayout;

    /**
     * Snapshot of canvasLayout made by saveImage and passed to SaveToStorageUtil.
     */
    public Bitmap finalBitmap;

    //--load BackGround Bitmap.........
    private Bitmap frameBgBitmap = null;

    //--number of image added......
    private static HashMap<String, Integer> replaceMap = new HashMap<>();

    //--screen height width......
    private static int screenWidth, screenHeight;

    //--anychange photo throw canvas......
    private boolean anyChange = false;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView so the layout is inflated full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        if (savedInstanceState != null) {
            mCurrentPhotoUri = savedInstanceState.getParcelable("photoUri");
        }
        // The crop result is loaded with ImageLoader, which must be initialised once first.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }

        // These dimensions size every frame bitmap, so the frame fills the whole display.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intersial));
        requestNewInterstitial();
        // Closing the ad both preloads the next one and performs the save that the save button
        // deferred while the ad was shown.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                saveImage();
                super.onAdClosed();
            }
        });

        cameraBtn = findViewById(R.id.cameraBtn);
        phoneGalleryBtn = findViewById(R.id.phoneGalleryBtn);
        categoryBtn = findViewById(R.id.categoryBtn);
        saveBtn = findViewById(R.id.saveBtn);
        resetBtn = findViewById(R.id.resetBtn);
        canvasImage = findViewById(R.id.canvasImage);
        bgImageView = findViewById(R.id.bgImageView);
        canvasLayout = findViewById(R.id.canvasLayout);

        try {
            initialValue();
            if (frameBgBitmap != null) {
                // createScaledBitmap stretches to the exact screen size without keeping aspect
                // ratio, e.g. an 800x1200 frame on a 1080x1920 screen becomes 1080x1920.
                frameBgBitmap = Bitmap.createScaledBitmap(frameBgBitmap, screenWidth,
                        screenHeight, true);
                canvasImage.setImageBitmap(frameBgBitmap);
                bgImageView.setImageBitmap(frameBgBitmap);
            } else {
                // Fallback when the random decode returned null: frame index 0 is used instead.
                frameBgBitmap = BitmapFactory.decodeResource(getResources(),
                        Constant.framesImg[0]);
                frameBgBitmap = Bitmap.createScaledBitmap(frameBgBitmap, screenWidth,
                        screenHeight, true);
                canvasImage.setImageBitmap(frameBgBitmap);
                bgImageView.setImageBitmap(frameBgBitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        cameraBtn.setOnClickListener(this);
        phoneGalleryBtn.setOnClickListener(this);
        categoryBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    //--set Initial Frame........
    private Bitmap initialValue() throws IOException {
        // nextInt gives an index from 0 to length-1, so the startup frame is random but always a
        // valid entry.
        Random r = new Random();
        int frameIndex = r.nextInt(Constant.framesImg.length);
        frameBgBitmap = BitmapFactory.decodeResource(getResources(),
                Constant.framesImg[frameIndex]);
        return frameBgBitmap;
    }

    /**
     * Puts the frame-only view above the draggable canvas and invalidates the parent so it
     * redraws; needs onCreate to have assigned the static views.
     */
    public static void showVisible(Context ct) {
        bgImageView.bringToFront();
        MainActivity.canvasLayout.invalidate();
    }

    /**
     * Puts the draggable canvas back on top so the overlay can be moved again.
     */
    public static void showInvisible(Context ct) {
        MainActivity.canvasImage.bringToFront();
        MainActivity.canvasLayout.invalidate();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cameraBtn:
                // The helper is called before each new capture or gallery pick.
                MenuActivityHelper.deleteFolder(MainActivity.this);
                dispatchTakePictureIntent();
                break;
            case R.id.phoneGalleryBtn:
                MenuActivityHelper.deleteFolder(MainActivity.this);
                MenuActivityHelper.callGalleryApp(MainActivity.this);
                break;
            case R.id.categoryBtn:
                Intent intent = new Intent(MainActivity.this, BackGroundActivity.class);
                // Request code 4 is handled by case 4 in onActivityResult.
                startActivityForResult(intent, 4);
                break;
            case R.id.saveBtn:
                // The frame view is raised before the snapshot so the saved image shows the frame
                // over the photo, not the bare canvas.
                bgImageView.bringToFront();
                canvasLayout.invalidate();
                // With an ad ready, saving is left to onAdClosed; otherwise it happens at once, so
                // each press saves exactly once.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    saveImage();
                }
                break;
            case R.id.resetBtn:
                if (anyChange) {
                    removeImage();
                } else {
                    Toast.makeText(getApplicationContext(), "Nothing happens to reset",
                            Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 4:
                    if (data != null) {
                        // A missing extra falls back to frame 0.
                        int frameNo = data.getIntExtra("FrameImageIndex", 0);
                        Bitmap frameBitmap = readImages(frameNo);
                        if (frameBitmap != null) {
                            // Both views are cleared before the new frame is set so the old
                            // bitmaps are no longer referenced.
                            canvasImage.setImageBitmap(null);
                            canvasImage.destroyDrawingCache();
                            bgImageView.setImageBitmap(null);
                            bgImageView.destroyDrawingCache();
                            // frameBgBitmap is not updated here, so a reset later restores the
                            // startup frame rather than this one.
                            frameBitmap = Bitmap.createScaledBitmap(frameBitmap, screenWidth,
                                    screenHeight, true);
                            canvasImage.setImageBitmap(frameBitmap);
                            bgImageView.setImageBitmap(frameBitmap);
                            // The draggable canvas goes on top so the user photo can be moved on
                            // the new frame.
                            canvasImage.bringToFront();
                            anyChange = true;
                        }
                    }
                    break;

                case 201:
                    if (data != null && data.getData() != null) {
                        // The gallery result intent is reused with its data Uri and retargeted at
                        // the crop screen, which reports back as 202.
                        data.setClass(MainActivity.this, CropRotateActivity.class);
                        startActivityForResult(data, 202);
                    }
                    break;
                // The camera writes to the EXTRA_OUTPUT Uri, so the stored Uri is used instead of
                // data. It is kept in the saved state while the camera app is open.
                case 200:
                    try {
                        if (mCurrentPhotoUri != null) {
                            Intent intent = new Intent(MainActivity.this, CropRotateActivity.class);
                            intent.setData(mCurrentPhotoUri);
                            startActivityForResult(intent, 202);
                        } else {
                            // With no stored Uri no crop screen is started; the exception is only
                            // logged.
                            throw new Exception();
                        }
                    } catch (Exception e) {
                        Log.v("", e.toString());
                    }
                    break;
                case 202:
                    String imgUrl = null;
                    // The crop screen's output path comes from the helper and is turned into a
                    // file URI string, the form passed to ImageLoader here.
                    String cropImagePath = MenuActivityHelper.getCropImgPath();
                    if (cropImagePath != null) {
                        Uri fileImgUri = Uri.parse("file:///" + cropImagePath);
                        imgUrl = fileImgUri.toString();
                    }
                    if (imgUrl != null) {
                        // Loading is asynchronous; the callbacks below run after onActivityResult
                        // has returned.
                        ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                PhotoConstant.errorAlert(MainActivity.this);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // The first photo is added as a new overlay and recorded in
                                // replaceMap; later photos replace overlay 0, so the canvas holds
                                // at most one user photo.
                                DraggableBitmap stamp = new DraggableBitmap(loadedImage);
                                if (!replaceMap.containsKey("UserPhoto")) {
                                    replaceMap.put("UserPhoto", 0);
                                    canvasImage.addOverlayBitmap(stamp);
                                } else {
                                    canvasImage.replaceOverlayBitmap(stamp, 0);
                                }
                                anyChange = true;
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
                    }
                    break;
            }
        }
    }


    //--read frame Images from resources.........
    private Bitmap readImages(final int position) {
        // Returns null if decoding throws anything, including OutOfMemoryError, and case 4 checks
        // for null before using it.
        Bitmap images = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // ARGB_8888 keeps the frame's transparency, so the photo shows through it.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A sample size of 1 decodes at full resolution; the bitmap is scaled to the screen
            // afterwards.
            options.inSampleSize = 1;
            images = BitmapFactory.decodeResource(getResources(), Constant.framesImg[position], options);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return images;
    }

    //--remove changes layout added......
    private void removeImage() {

        // Discarding only happens after the user confirms with Yes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Remove Change!");
        builder.setMessage("Are you sure you want to discard all changes?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Overlays are dropped, both views are reset to the startup frame, and the photo
                // marker and change flag are cleared so the next photo is added fresh.
                if (frameBgBitmap != null) {
                    canvasImage.removeAll();

                    bgImageView.setImageBitmap(null);
                    bgImageView.destroyDrawingCache();
                    canvasImage.setImageBitmap(frameBgBitmap);
                    bgImageView.setImageBitmap(frameBgBitmap);
                    replaceMap = new HashMap<>();
                    anyChange = false;
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //--save image to storage...........
    private void saveImage() {
        try {
            // The cache is copied with createBitmap before being disabled, because disabling the
            // drawing cache discards the cached bitmap.
            canvasLayout.setDrawingCacheEnabled(true);
            finalBitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());
            canvasLayout.setDrawingCacheEnabled(false);
            SaveToStorageUtil.saveReal(finalBitmap, MainActivity.this);
            Toast.makeText(getApplicationContext(), "Saved Successfully...", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Any failure in capture or storage ends in this toast instead of a crash.
            Toast.makeText(getApplicationContext(), "Error..", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uri given to the camera as EXTRA_OUTPUT; case 200 reads the photo from here, and
     * onSaveInstanceState keeps it across recreation.
     */
    private Uri mCurrentPhotoUri;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", mCurrentPhotoUri);
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Only starts the capture if some app can handle ACTION_IMAGE_CAPTURE.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // If the file cannot be created photoFile stays null and the camera is not
                // started.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created

            if (photoFile != null) {
                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mCurrentPhotoUri = FileProvider.getUriForFile(this,
                                "com.tordaria.march23.photo.frames.provider", photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
                        startActivityForResult(takePictureIntent, 200);
                    } else {
                        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Older versions accept a plain file Uri.
                        mCurrentPhotoUri = Uri.fromFile(photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
                        startActivityForResult(takePictureIntent, 200);
                    }
                } catch (Exception ex) {
                    ex.toString();
                }
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // App-specific external pictures directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(timeStamp, ".jpg", storageDir);
        return image;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the overlays and static replaceMap because static fields outlive this instance
        // and would otherwise carry into the next activity; System.gc only asks for a collection.
        if (frameBgBitmap != null) {
            canvasImage.removeAll();
            bgImageView.setImageBitmap(null);
            bgImageView.destroyDrawingCache();
            canvasImage.setImageBitmap(frameBgBitmap);
            bgImageView.setImageBitmap(frameBgBitmap);
            replaceMap = new HashMap<>();
            anyChange = false;
            System.gc();
        }
    }
}
