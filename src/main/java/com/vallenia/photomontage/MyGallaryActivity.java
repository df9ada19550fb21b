/*
 * Shows the images the app has saved in a grid, opens the share screen for a tapped image, and
 * deletes a long-pressed one after confirmation. loadSavedImages rebuilds the list by posting work
 * to handler: it clears imagePaths, refills it from AppUtils.getSavedImagePaths only when storage
 * permissions are granted, and hands that same list to the adapter. A successful delete calls
 * loadSavedImages again, so the grid tracks the files on storage. A RESULT_OK from the share
 * screen closes the gallery as well.
 */
package com.vallenia.photomontage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.progressview.ProgressDialogThread;
import com.nameeditorinstyle.nameart.R;
import com.vallenia.photomontage.adapter.ImageGridAdapter;
import com.vallenia.photomontage.alert.AlertHelper;
import com.vallenia.photomontage.analytics.AnalyticsTracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallenia.photomontage.util.AdSettings2;
import com.vallenia.photomontage.util.AppLog;
import com.vallenia.photomontage.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class MyGallaryActivity extends AdHostActivity {

    /**
     * Created on first use by showProgress and reused for later loads.
     */
    ProgressDialogThread progress;
    private GridView gridView;
    private ImageGridAdapter imageAdapter;
    /**
     * At most one confirmation dialog is kept; confirmDelete closes the old one before building a
     * new one.
     */
    private AlertDialog deleteDialog;
    /**
     * Stays null if ImageLoader.getInstance throws, and the adapter then receives null.
     */
    ImageLoader imageLoader;
    private String logTag = getClass().getSimpleName();
    /**
     * Shows the offline message and is dismissed when a launched screen returns.
     */
    private AlertHelper messageHelper = new AlertHelper();

    /**
     * When online, records the tap and opens the app rating flow; offline it shows the connection
     * message.
     */
    View.OnClickListener rateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (!AppUtils.isNetworkAvailable(getHostActivity())) {
                    messageHelper.showMessage(getHostActivity(), getString(R.string.msg_connection_not_available));
                } else {
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Dashboard", getString(R.string.btn_rate_us));
                    AdSettings2.rateApp(getHostActivity());
                }
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Records that the downloads screen was viewed.
        AnalyticsTracker.trackScreen(getHostActivity(), "Downloads");

        // Must run before setupViews, which passes imageLoader to the adapter. If
        // getInstance throws, the adapter gets null.
        initImageLoader();
        setupViews();
        // Tells the user that a long press deletes an image.
        Toast.makeText(getHostActivity(), R.string.hint_image_delete, Toast.LENGTH_LONG).show();

        // Ads are requested only when a network is available.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            showBanner();
            showDirectAdOrFallback();
        }
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Binds the grid to a new adapter and wires both item listeners before the first load, so taps
     * on loaded items are handled.
     */
    private void setupViews() {
        ImageView imgRate = (ImageView) findViewById(R.id.img_rate);
        imgRate.setOnClickListener(rateClickListener);
        gridView = (GridView) findViewById(R.id.gridview);
        imageAdapter = new ImageGridAdapter(getHostActivity(), imageLoader);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnItemLongClickListener(itemLongClickListener);

        loadSavedImages();
    }

    /**
     * Dismisses the dialog if it is showing, cancels it and drops the reference, so the next
     * confirmDelete starts fresh; errors are only logged.
     */
    private void dismissDeleteDialog() {
        try {
            if (deleteDialog != null) {
                if (deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
                deleteDialog.cancel();
                deleteDialog = null;
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Builds a new confirmation dialog for path; the positive button handler keeps that path for
     * the delete.
     */
    public void confirmDelete(final String path) {
        try {
            dismissDeleteDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getHostActivity()));
            builder.setTitle(R.string.title_image_delete);
            builder.setMessage(R.string.msg_image_delete);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_del,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (dialog != null)
                                    dialog.dismiss();

                                // The media store entry and the grid are updated only when
                                // AppUtils.deleteFile reports success; otherwise the grid stays as
                                // it was.
                                if (AppUtils.deleteFile(getHostActivity(), path)) {
                                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Image Views", "Delete");
                                    // remove file from image gallery
                                    final File imgfile = new File(path);
                                    AppUtils.removeFromMediaStore(getHostActivity(), imgfile);

                                    // reload the image list
                                    loadSavedImages();
                                }

                            } catch (Exception e) {
                                AppLog.error(e);
                            }
                        }
                    });

            builder.setNegativeButton(R.string.btn_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (dialog != null) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    AppLog.error(e);
                                }
                            }
                        }
                    });

            deleteDialog = builder.create();
            deleteDialog.show();
            // Button colors are set after show because AlertDialog creates its buttons when it is
            // shown, and getButton returns null before that.
            deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
            deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /*Long click listener for image*/
    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            try {
                // Looks up the path for the pressed position; a null or empty path opens no
                // dialog.
                final String imagePath = imageAdapter.getImagePath(position);
                if (imagePath != null && imagePath.length() != 0) {
                    confirmDelete(imagePath);

                }
            } catch (Exception e) {
                AppLog.error(e);
            }
            // Returning true consumes the long press, so the item click listener does not also
            // open the share screen.
            return true;
        }
    };

    /*Click listener for image*/
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            try {
                // A null or empty path does nothing; otherwise the path goes to ShareActivity.
                String imagePath = imageAdapter.getImagePath(position);
                if (imagePath != null && imagePath.length() != 0) {

                    Intent intent = new Intent(getHostActivity(), ShareActivity.class);
                    intent.putExtra("image_uri", imagePath);
                    intent.putExtra("from_main", false);
                    // The share screen starts with request 666 and from_main false;
                    // onActivityResult reads the 666 result.
                    startActivityWithAd(getHostActivity(), intent, 666);
                }
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
    };

    /**
     * One list reused for every load; the adapter receives this same instance each time.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();

    public void loadSavedImages() {

        // The spinner shows at once; the refresh runs later as a message on handler, and that
        // message also hides the spinner.
        showProgress(true);
        handler.post(new Runnable() {

            @Override
            public void run() {

                imagePaths.clear();

                // Without storage permissions the list stays empty and the grid shows nothing.
                if (hasStoragePermissions())
                    imagePaths.addAll(AppUtils.getSavedImagePaths());

                showProgress(false);
                imageAdapter.setImagePaths(imagePaths);
            }
        });
    }

    /**
     * Creates the progress dialog once and reuses it; hiding before it exists does nothing. Any
     * failure goes to AppLog.reportError, with a second attempt if the first report throws.
     */
    private void showProgress(boolean toShowSpinner) {
        try {
            if (toShowSpinner) {
                if (progress == null)
                    progress = new ProgressDialogThread(getHostActivity());

                progress.setBarColor(R.color.progress_loader);
                progress.run();
            } else {
                if (progress != null)
                    progress.dismiss();
            }
        } catch (Exception e) {
            try {
                AppLog.reportError(getHostActivity(), logTag, e);
            } catch (Exception e2) {
                AppLog.reportError(getHostActivity(), logTag, e2);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            // Clears any spinner or message left from before the launched screen opened.
            showProgress(false);
            messageHelper.dismiss();
        } catch (Exception e) {
            AppLog.error(e);
        }
        if (requestCode == 666) {
            // A RESULT_OK from the share screen closes the gallery as well.
            if (resultCode == RESULT_OK) {
                MyGallaryActivity.this.finish();
            }
        } else if (requestCode == 108) {
            // Request 108 only triggers the direct ad, or its fallback, again.
            showDirectAdOrFallback();
        }
    }

    @Override
    public void onBackPressed() {

        // A back press reports cancellation to the screen that opened the gallery.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
