/*
 * Edits one string and hands it back. onCreate seeds the field from the intent, and the done
 * button packs the field's text into the result and finishes. The window is shrunk to its content
 * over a transparent background, so the screen appears as a floating box over its caller.
 */
package com.vallenia.photomontage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;

import com.nameeditorinstyle.nameart.R;
import com.vallenia.photomontage.analytics.AnalyticsTracker;
import com.vallenia.photomontage.util.AppLog;
import com.vallenia.photomontage.util.AppUtils;

/**
 * Dialog-sized text entry. It shows "edit_text" for editing; done returns the field's text as
 * "edttext_path" with RESULT_OK, and back cancels.
 */
public class EditTextDialogActivity extends AdHostActivity {
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text_dialog);
        // A transparent window background together with the WRAP_CONTENT size below makes the
        // activity look like a dialog instead of a full screen.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        AnalyticsTracker.trackScreen(getHostActivity(), "Edit Text");

        editText = (EditText) findViewById(R.id.edt_text);
        editText.setTypeface(AppUtils.getEnglishTypeface(getHostActivity()));
        // The extra is optional. With no extras, or without the key, the field starts empty.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("edit_text")) {
            String text = getIntent().getExtras().getString("edit_text");
            // A null value stored under the key is skipped, so append never receives null.
            if (text != null) {
                editText.append(text);
            }
        }

        findViewById(R.id.img_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent();
                    // The text is returned even when it is empty; the caller decides what an empty
                    // string means.
                    intent.putExtra("edttext_path", editText.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    AppLog.error(e);
                }
            }
        });
    }
}
