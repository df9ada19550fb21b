/*
 * Displays one saved image file and offers two actions: share sends the file through the system
 * chooser, and home ends with RESULT_OK. imagePath is read once in onCreate and then used by both
 * the image load and the share listener.
 */
package com.vallenia.photomontage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nameeditorinstyle.nameart.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallenia.photomontage.analytics.AnalyticsTracker;
import com.vallenia.photomontage.util.AppLog;

import java.io.File;

/**
 * Shows a saved picture ("image_uri", its file path) and shares it. The home button returns
 * RESULT_OK, which closes the caller (the editor or the gallery) as well; back returns
 * RESULT_CANCELED. "from_main" tells that the editor has just saved the picture.
 */
public class ShareActivity extends AdHostActivity {

    private String imagePath;

    View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Share", "Share Image");
                // ACTION_SEND with an image MIME type and EXTRA_STREAM lets any app that accepts
                // images receive the file. The chooser asks for a pick every time instead of using
                // a remembered default.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                startActivity(Intent.createChooser(share, getString(R.string.title_share_via)));
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
    };

    View.OnClickListener homeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // No data is attached; the result code alone tells the caller to close as well.
            setResult(Activity.RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        AnalyticsTracker.trackScreen(getHostActivity(), "Share");

        imagePath = getIntent().getStringExtra("image_uri");
        // Defaults to false, so openings from anywhere other than the editor show no toast.
        if (getIntent().getBooleanExtra("from_main", false))
            Toast.makeText(getHostActivity(), R.string.msg_image_saved, Toast.LENGTH_SHORT).show();

        findViewById(R.id.img_home).setOnClickListener(homeListener);
        findViewById(R.id.img_share_image).setOnClickListener(shareListener);

        try {
            // The editor saves over the same file name, so the picture is read afresh, not cached.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .build();
            ImageLoader.getInstance().displayImage("file://" + imagePath, (ImageView) findViewById(R.id.img_saved), options);
        } catch (Exception e) {
            AppLog.error(e);
        }
    }
}
