/*
 * Lists the categories of one shayari language and relays the chosen shayari back to its caller.
 * onCreate reads the language key and fills a vertical list from the bundled JSON. A row tap
 * starts ShayariListActivity with the language and the row's category_id. onActivityResult copies
 * that screen's shayari_path and shayari_category into this screen's own result and finishes, so
 * the caller gets the pick in one step. If the list screen is left without a pick, this list stays
 * open for another choice.
 */
package com.vallenia.photomontage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.objects.StickerCategoryData;
import com.google.gson.Gson;
import com.nameeditorinstyle.nameart.R;
import com.vallenia.photomontage.adapter.CategoryListAdapter;
import com.vallenia.photomontage.analytics.AnalyticsTracker;
import com.google.gson.reflect.TypeToken;
import com.vallenia.photomontage.util.AppLog;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Lists the shayari categories of one language ("shayari_category": ShayariEng or ShayariHindi),
 * read from the bundled shayari_category.json. A row opens ShayariListActivity for that category
 * (request 888), and its pick is handed back as this screen's result.
 */
public class ShayariCategoryActivity extends AdHostActivity {
    /**
     * Null when the extra is missing; loadCategories then returns an empty list.
     */
    private String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shayari_category);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("shayari_category")) {
            category = getIntent().getExtras().getString("shayari_category");
        }
        AnalyticsTracker.trackScreen(getHostActivity(), "Shayari Category");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_shayari_category);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false));
        CategoryListAdapter categoryAdapter = new CategoryListAdapter(getHostActivity());
        recyclerView.setAdapter(categoryAdapter);
        categoryAdapter.setItems(loadCategories());
        categoryAdapter.setOnItemClickListener(new CategoryListAdapter.CategoryClickListener() {
            @Override
            public void onItemClick(int position, View inView) {
                // The tag is set when the adapter binds the row; a row without one is ignored.
                StickerCategoryData categoryData = (StickerCategoryData) inView.getTag();
                if (categoryData != null) {
                    try {
                        Intent intent = new Intent(getHostActivity(), ShayariListActivity.class);
                        intent.putExtra("shayari_category", category);
                        intent.putExtra("category_id", categoryData.category_id);
                        // 888 pairs with the check in onActivityResult.
                        startActivityForResult(intent, 888);
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                }
            }
        });
    }

    /** The categories listed under the language's key of shayari_category.json; empty if it has none. */
    private ArrayList<StickerCategoryData> loadCategories() {
        ArrayList<StickerCategoryData> categories = new ArrayList<>();
        try {
            // The file holds every language under its own key, for example {"ShayariEng": [...],
            // "ShayariHindi": [...]}, and only the array under category is used.
            InputStream is = getAssets().open("shayari_category.json");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            // Decoded explicitly as UTF-8 rather than the platform default, so non-ASCII category
            // names read correctly.
            JSONObject root = new JSONObject(new String(buffer, "UTF-8"));
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // leaves the list empty.
            if (category != null && !root.isNull(category)) {
                // Gson maps each array element onto StickerCategoryData by field name, so the JSON
                // objects need category_id and category_name keys.
                ArrayList<StickerCategoryData> read = new Gson().fromJson(root.getJSONArray(category).toString(),
                        new TypeToken<ArrayList<StickerCategoryData>>() {
                        }.getType());
                categories.addAll(read);
            }
        } catch (Exception e) {
            // A missing file or malformed JSON is logged and leaves the list empty.
            AppLog.error(e);
        }
        return categories;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All the checked keys must be present. A result missing either extra is ignored, and this
        // screen stays open.
        if (requestCode == 888 && resultCode == RESULT_OK && data != null && data.getExtras() != null
                && data.getExtras().containsKey("shayari_path") && data.getExtras().containsKey("shayari_category")) {
            Intent intent = new Intent();
            // The language is taken from the list screen's result, not from this screen's field,
            // so the caller gets what that screen reports.
            intent.putExtra("shayari_category", data.getStringExtra("shayari_category"));
            intent.putExtra("shayari_path", data.getStringExtra("shayari_path"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
