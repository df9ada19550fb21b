/*
 * Lets the user pick a background image from a three-column grid and hands the choice back to the
 * caller. onCreate reads the optional background_path extra, then loadBackgrounds builds the list.
 * The extra comes first, then paths from the cached meta_data JSON when the network is up, then
 * the paths bundled in background.json. Tapping a cell returns its path as background_path with
 * RESULT_OK. The cancel image and the back key return RESULT_CANCELED with no data.
 */
package com.vallenia.photomontage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.objects.MetaDataCategory;
import com.google.gson.Gson;
import com.nameeditorinstyle.nameart.R;
import com.vallenia.photomontage.adapter.BackgroundAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.vallenia.photomontage.util.AppLog;
import com.vallenia.photomontage.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundActivity extends AdHostActivity {

    private String logTag = "BackgroundActivity";
    /**
     * Filled only by loadBackgrounds, which clears it first. Duplicates across the three sources
     * are kept: extra a, metadata [m1, a] and asset [x] give [a, m1, a, x].
     */
    private ArrayList<String> backgroundPaths = new ArrayList<>();
    /**
     * Stays null when the extra is absent. An empty string is also skipped when the list is built.
     */
    private String backgroundPath;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backgrounds);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        initImageLoader();

        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("background_path")) {
                    backgroundPath = getIntent().getExtras().getString("background_path");
                }
            }
        }

        // Must follow the extra lookup above, because the current background is put at the head of
        // the list.
        loadBackgrounds();

        RecyclerView gridView = (RecyclerView) findViewById(R.id.list_background);
        gridView.setLayoutManager(new GridLayoutManager(getHostActivity(), 3));
        // imageLoader is set by initImageLoader above and stays null if getInstance
        // throws.
        BackgroundAdapter backgroundAdapter = new BackgroundAdapter(getHostActivity(), imageLoader);
        gridView.setAdapter(backgroundAdapter);
        backgroundAdapter.setItems(backgroundPaths);
        gridView.setHasFixedSize(true);
        backgroundAdapter.setOnItemClickListener(new BackgroundAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                String path = (String) v.getTag();
                // A cell whose tag is null or empty is ignored and the screen stays open.
                if (path != null && path.length() != 0) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("background_path", path);
                    setResult(Activity.RESULT_OK, returnIntent);
                    BackgroundActivity.this.finish();
                }
            }
        });

        ImageView btnCancel = (ImageView) findViewById(R.id.img_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The ad is requested only when a network connection is reported.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            showAd();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super, which finishes the activity, so the caller receives an explicit
        // cancel.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Returns the whole asset decoded as UTF-8, or null if it cannot be opened or read. The buffer
     * is sized from available() and filled with one read call.
     */
    private String readAssetFile(String fileName) {
        String json = null;
        try {
            InputStream is = getHostActivity().getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    private void loadBackgrounds() {
        backgroundPaths.clear();
        if (backgroundPath != null && backgroundPath.length() != 0) {
            backgroundPaths.add(backgroundPath);
        }

        // Remote entries are taken only from the stored meta_data string, and only while a network
        // connection is reported. The bundled list below is added either way.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {

            if (AppUtils.getString(getHostActivity(), "meta_data", "").length() != 0) {

                String response = AppUtils.getString(getHostActivity(), "meta_data", "");
                AppLog.debug(logTag, "meta_data:" + response);

                JSONObject metaDataCategoryObj = null;
                try {
                    metaDataCategoryObj = new JSONObject(response);

                    // Gson parses the whole response into MetaDataCategory only when the
                    // background key is present and not null. Malformed JSON throws JSONException,
                    // which is printed and skips only this source.
                    if (!metaDataCategoryObj.isNull("background")) {
                        Type type = new TypeToken<MetaDataCategory>() {
                        }.getType();
                        Gson gson = new Gson();
                        MetaDataCategory metaDataCategory = gson.fromJson(response, type);

                        if (metaDataCategory != null) {

                            if (metaDataCategory.backgroundsDatas != null && !metaDataCategory.backgroundsDatas.isEmpty()) {
                                AppLog.debug(logTag, "backgroundArrayList:" + metaDataCategory.backgroundsDatas.size());
                                backgroundPaths.addAll(metaDataCategory.backgroundsDatas);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // A missing or empty asset leaves just the entries gathered above.
        String response = readAssetFile("background.json");

        if (response != null && response.length() > 0) {
            AppLog.debug(logTag, "loadBackgrounds response:" + response);
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            Gson gson = new Gson();
            ArrayList<String> backgroundArrayList = gson.fromJson(response, type);

            if (backgroundArrayList != null && !backgroundArrayList.isEmpty()) {
                AppLog.debug(logTag, "backgroundArrayList:" + backgroundArrayList.size());
                backgroundPaths.addAll(backgroundArrayList);
            }
        }
    }


}
