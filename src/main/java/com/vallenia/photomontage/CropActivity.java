/*
 * Lets the user crop, rotate and switch between square and free crop modes on one image. The crop
 * is then saved as a PNG in the app's files directory and both paths are returned to the caller.
 * onCreate takes the image from the image_uri extra. setupViews wires the buttons and loads the
 * image either straight from disk through ImageLoader, for paths containing the package name, or
 * through a media scan that yields a content Uri for CropImageView. Loading and saving share one
 * progress dialog through showProgress. Done saves on an AsyncTask, sets RESULT_OK with image_path
 * and crop_path, and finishes.
 */
package com.vallenia.photomontage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.android.progressview.ProgressDialogThread;
import com.isseiaoki.simplecropview.CropImageView;
import com.nameeditorinstyle.nameart.R;
import com.vallenia.photomontage.alert.AlertHelper;
import com.vallenia.photomontage.analytics.AnalyticsTracker;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.vallenia.photomontage.callback.ImageLoadCallback;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.vallenia.photomontage.util.AdSettings2;
import com.vallenia.photomontage.util.AppLog;
import com.vallenia.photomontage.util.AppUtils;
import com.vallenia.photomontage.util.PermissionCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends AdHostActivity {

    /**
     * Shared ImageLoader instance, left null if getInstance throws. loadImage uses its disk and
     * memory caches.
     */
    ImageLoader imageLoader;
    private CropImageView cropImageView;
    private String logTag = getClass().getSimpleName();
    private String imagePath;
    /**
     * Assigned in the save task just before saveCroppedImage, which writes to it and returns its
     * path.
     */
    private File croppedFile;
    /**
     * Created on the first showProgress(true) and reused for every later show and hide.
     */
    private ProgressDialogThread progressView;
    private AlertHelper alertHelper = new AlertHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropphoto);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Without the extra, finish() only schedules closing, and the rest of onCreate still runs
        // with imagePath null.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
        } else {
            finish();
        }

        AnalyticsTracker.trackScreen(getHostActivity(), "Cropper");
        initImageLoader();
        setupViews();

        if (AppUtils.isNetworkAvailable(getHostActivity())) {

            showBanner();

            // The interstitial is requested only when the stored id, or the default given here, is
            // non-empty. previous_load_add_data is reset to false first.
            String interstitialId = AppUtils.getString(getHostActivity(), "google_interstitial_id", "ca-app-pub-0000000000000000/0000000000");

            if (interstitialId.length() != 0) {
                AppUtils.putBoolean(getHostActivity(), "previous_load_add_data", false);
                showAd();
            }
        }

    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    private void setupViews() {
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        // Square is the starting mode, matching squareCropListener. Handles are always drawn;
        // guide lines appear only while touching.
        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);

        ImageView btnRate = (ImageView) findViewById(R.id.img_rate);
        btnRate.setOnClickListener(rateClickListener);

        ImageView btnDone = (ImageView) findViewById(R.id.img_crop_done);
        btnDone.setOnClickListener(doneClickListener);

        ImageView btnCropFree = (ImageView) findViewById(R.id.img_crop_free);
        btnCropFree.setOnClickListener(freeCropListener);

        ImageView btnCropSquare = (ImageView) findViewById(R.id.img_crop_square);
        btnCropSquare.setOnClickListener(squareCropListener);

        // rotateLeftListener turns the image by minus 90 degrees and is attached to
        // img_rotate_clockwise. rotateRightListener turns it by plus 90 and goes to
        // img_rotate_counter_clockwise.
        ImageView btnRotateLeft = (ImageView) findViewById(R.id.img_rotate_clockwise);
        btnRotateLeft.setOnClickListener(rotateLeftListener);

        ImageView btnRotateRight = (ImageView) findViewById(R.id.img_rotate_counter_clockwise);
        btnRotateRight.setOnClickListener(rotateRightListener);

        try {
            // Paths that contain the package name are taken as the app's own files and are loaded
            // directly, but only if they exist. Any other path goes through a media scan first. A
            // null imagePath throws here and is logged by the catch below.
            if (imagePath.contains(getPackageName())) {
                File imageFile = new File(imagePath);
                if (imageFile.exists()) {
                    String file_path = "file:///" + imageFile.getAbsolutePath();
                    loadImage(file_path);
                }
            } else {
                scanAndLoadImage();
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    View.OnClickListener rateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Without a connection only a message is shown. Otherwise the tap is tracked and
                // AdSettings2.rateApp is called.
                if (!AppUtils.isNetworkAvailable(getHostActivity())) {
                    alertHelper.showMessage(getHostActivity(), getString(R.string.msg_connection_not_available));
                } else {
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Cropper", getString(R.string.btn_rate_us));
                    AdSettings2.rateApp(getHostActivity());
                }
            } catch (Exception exception) {
                AppLog.error(exception);
            }
        }
    };

    /**
     * Loads a file URI through ImageLoader and places the decoded bitmap in cropImageView. The
     * progress dialog shows on start and closes on completion, failure or cancel.
     */
    private void loadImage(String filePath) {

        AppLog.debug(logTag, "file_path:" + filePath);
        // Drop any cached copy so the file is decoded again
        DiskCacheUtils.removeFromCache(filePath, imageLoader.getDiskCache());
        MemoryCacheUtils.removeFromCache(filePath, imageLoader.getMemoryCache());

        imageLoader.loadImage(filePath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                AppLog.debug(logTag, "onLoadingStarted");
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                AppLog.debug(logTag, "onLoadingFailed");
                showProgress(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                AppLog.debug(logTag, "Image Loaded");
                showProgress(false);
                // On failure or cancel nothing is placed, so the crop view keeps whatever it
                // showed before.
                cropImageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                AppLog.debug(logTag, "onLoadingCancelled");
                showProgress(false);
            }
        });
    }

    View.OnClickListener rotateLeftListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (cropImageView != null) {
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                }
            } catch (Exception exception) {
                AppLog.error(exception);
            }
        }
    };

    View.OnClickListener rotateRightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (cropImageView != null) {
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                }
            } catch (Exception exception) {
                AppLog.error(exception);
            }
        }
    };

    /**
     * Switches to free-form cropping; squareCropListener switches back.
     */
    View.OnClickListener freeCropListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (cropImageView != null) {
                    cropImageView.setCropMode(CropImageView.CropMode.FREE);
                }
            } catch (Exception exception) {
                AppLog.error(exception);
            }
        }
    };

    View.OnClickListener squareCropListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (cropImageView != null) {
                    cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                }
            } catch (Exception exception) {
                AppLog.error(exception);
            }
        }
    };

    /**
     * Without storage permission the tap only asks for it and saves nothing, so the user must tap
     * again after granting. With permission, the save runs on an AsyncTask while the progress
     * dialog is shown.
     */
    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            boolean fail = false;
            if (!hasStoragePermissions()) {
                fail = true;
                requestStoragePermissions(PermissionCodes.STORAGE_REQUEST_CODE);
            }

            if (!fail) {
                try {

                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();

                            // Shown on the UI thread before the background save starts.
                            showProgress(true);
                        }

                        @Override
                        protected Void doInBackground(Void... params) {


                            try {
                                // Seconds since the epoch name the file, so 5000 ms gives
                                // cropped_5.png. Two saves within the same second reuse one name,
                                // and the later overwrites the earlier.
                                String filename = "cropped_" + System.currentTimeMillis() / 1000 + ".png";

                                // Create a new File.
                                croppedFile = new File(getFilesDir(), filename);

                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("image_path", imagePath);
                                returnIntent.putExtra("crop_path", saveCroppedImage());
                                // The result is set from the background thread before finish()
                                // runs in onPostExecute, so the caller gets both the source path
                                // and the crop path.
                                setResult(Activity.RESULT_OK, returnIntent);
                            } catch (Exception e) {
                                // If building the file or saving throws, no result is set here and
                                // the activity still finishes in onPostExecute.
                                AppLog.reportError(getHostActivity(), "cropped_", e);
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            showProgress(false);
                            // Closes the screen after both success and failure.
                            finish();
                        }

                    }.execute();
                } catch (Exception e) {
                    AppLog.reportError(getHostActivity(), "cropped_", e);
                }
            }
        }
    };

    /**
     * Takes the current crop from cropImageView, writes it as PNG to croppedFile and returns its
     * absolute path. croppedFile must already be set, as the Done task does.
     */
    private String saveCroppedImage() {
        Bitmap bitmapCropped = cropImageView.getCroppedBitmap();

        try {
            FileOutputStream out = new FileOutputStream(croppedFile);
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmapCropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            // The path is still returned when the file could not be written.
            e.printStackTrace();
        }

        AppUtils.scanMediaFile(getHostActivity(), croppedFile);

        AppLog.debug(logTag, "crop_path:" + croppedFile.getAbsolutePath());

        return croppedFile.getAbsolutePath();
    }

    @Override
    public void onBackPressed() {
        // Cancel is set before super finishes the activity.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();

    }

    /**
     * Used for images outside the app's files. The scan turns the path into a content Uri, which
     * CropImageView.startLoad then reads.
     */
    private void scanAndLoadImage() {
        AppLog.debug(logTag, "file_path:" + imagePath);
        try {
            showProgress(true);
            File file = new File(imagePath);
            // Only a regular file is scanned. The loader shown above is dismissed by the load
            // callbacks, a scan without a Uri, a path that is no file, or a caught exception.
            if (file.isFile()) {
                MediaScannerConnection.scanFile(getHostActivity(), new String[]{file.toString()}, null
                        , new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, final Uri uri) {

                                // A null Uri means the scan produced no entry, so nothing is
                                // loaded and the loader closes.
                                if (uri != null) {
                                    try {
                                        // startLoad works on a view, so it is posted to the UI
                                        // thread.
                                        getHostActivity().runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                AppLog.debug(logTag, "picUri : " + String.valueOf(uri));

                                                try {
                                                    // Both callbacks close the progress dialog; only
                                                    // onError also shows the failure message.
                                                    cropImageView.startLoad(uri, new ImageLoadCallback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            showProgress(false);
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            showProgress(false);
                                                            alertHelper.showMessage(getHostActivity(), getString(R.string.msg_fail_to_load_image));
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    AppLog.reportError(getHostActivity(), logTag, e);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        // If posting fails, the dialog is closed and the failure
                                        // message shown here.
                                        AppLog.reportError(getHostActivity(), logTag, e);
                                        showProgress(false);
                                        alertHelper.showMessage(getHostActivity(), getString(R.string.msg_fail_to_load_image));
                                    }
                                } else {
                                    showProgress(false);
                                }
                            }
                        });
            } else {
                showProgress(false);
                alertHelper.showMessage(getHostActivity(), getString(R.string.msg_fail_to_load_image));
            }
        } catch (Exception e) {
            AppLog.reportError(getHostActivity(), logTag, e);
            showProgress(false);
            alertHelper.showMessage(getHostActivity(), getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * Shows or hides the single shared progress dialog. A show sets the bar color again before
     * displaying, and a hide dismisses only if the dialog was ever created.
     */
    private void showProgress(final boolean show) {

        try {

            if (show) {
                // Created lazily, so repeated shows reuse one dialog instead of stacking several.
                if (progressView == null) {
                    progressView = new ProgressDialogThread(getHostActivity());
                }
                progressView.setBarColor(ContextCompat.getColor(getHostActivity(), R.color.progress_loader));
                // run() is called rather than start(), so no thread is started. The show is only
                // posted to the UI thread and appears once that task runs.
                progressView.run();
            } else {
                if (progressView != null) {
                    // Before any show, hiding does nothing.
                    progressView.dismiss();
                }
            }
        } catch (Exception e) {
            AppLog.reportError(getHostActivity(), logTag, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning result closes a progress dialog that may still be open.
        showProgress(false);
    }


}
