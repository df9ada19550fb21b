/*
 * Renders a piece of text in a language-specific typeface and turns it into an image. onCreate
 * fills the TextView from the extras. The done button captures that view as a bitmap, writes it as
 * a PNG and returns the file path.
 */
package com.vallenia.photomontage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nameeditorinstyle.nameart.R;
import com.vallenia.photomontage.analytics.AnalyticsTracker;
import com.vallenia.photomontage.util.AppLog;
import com.vallenia.photomontage.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows "edttext_path" (the text itself) in the typeface of "shayari_category". Done draws the
 * shown text into a PNG in the app's files and returns its path as "text_path".
 */
public class TextActivity extends AdHostActivity {
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        AnalyticsTracker.trackScreen(getHostActivity(), "Text");

        // Used when the intent has no extras: no text, and the English typeface is chosen below.
        String text = "";
        String category = "";
        if (getIntent() != null && getIntent().getExtras() != null) {
            text = getIntent().getExtras().getString("edttext_path", "");
            category = getIntent().getExtras().getString("shayari_category", "");
        }
        textView = (TextView) findViewById(R.id.txt_text);
        // Only ShayariHindi, in any letter case, selects the Hindi typeface; every other or
        // missing value gets English.
        textView.setTypeface("ShayariHindi".equalsIgnoreCase(category)
                ? AppUtils.getHindiTypeface(getHostActivity()) : AppUtils.getEnglishTypeface(getHostActivity()));
        textView.setText(text);

        findViewById(R.id.img_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Null until the text has been laid out; the tap is then ignored.
                    Bitmap bitmap = AppUtils.captureLayout(textView);
                    if (bitmap != null) {
                        // A fixed name in internal storage, so each done overwrites the last image
                        // and the returned path always names the latest capture.
                        File file = new File(getFilesDir(), "text_image.png");
                        FileOutputStream out = new FileOutputStream(file);
                        // PNG is lossless and keeps any transparency; the quality value 100 has no
                        // effect for PNG.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                        Intent intent = new Intent();
                        intent.putExtra("text_path", file.getAbsolutePath());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (Exception e) {
                    // After a write failure the error is only logged, and the activity stays open
                    // with no result set.
                    AppLog.error(e);
                }
            }
        });
    }
}
