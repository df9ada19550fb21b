/*
 * Shows bundled and downloaded border images in a three-column grid and returns the one the user
 * taps. loadBorders takes entries from the cached meta_data JSON when the network is up and the
 * JSON has a non-null border key. It then adds the entries in the border.json asset. A tap on a
 * cell with a non-empty tag returns that path as border_path with RESULT_OK. The cancel image and
 * the back key return RESULT_CANCELED.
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
import com.vallenia.photomontage.adapter.BorderAdapter;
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

public class BorderActivity extends AdHostActivity {

    private String logTag = "BorderActivity";
    /**
     * Rebuilt by loadBorders before the adapter receives it. Metadata entries come first and asset
     * entries after, with duplicates kept: metadata [b1] and asset [b1, b2] give [b1, b1, b2].
     */
    private ArrayList<String> borderPaths = new ArrayList<>();
    /**
     * Stays null if ImageLoader.getInstance throws. The adapter is given the value as is.
     */
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_border);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        initImageLoader();
        // Runs before setItems so the adapter receives the filled list.
        loadBorders();

        RecyclerView gridView = (RecyclerView) findViewById(R.id.list_border);
        gridView.setLayoutManager(new GridLayoutManager(getHostActivity(), 3));
        BorderAdapter borderAdapter = new BorderAdapter(getHostActivity(), imageLoader);
        gridView.setAdapter(borderAdapter);
        borderAdapter.setItems(borderPaths);
        gridView.setHasFixedSize(true);
        borderAdapter.setOnItemClickListener(new BorderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                String path = (String) v.getTag();
                // Null or empty tags are ignored, so the screen stays open.
                if (path != null && path.length() != 0) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("border_path", path);
                    setResult(Activity.RESULT_OK, returnIntent);
                    BorderActivity.this.finish();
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

        // Ads are requested only with a reported connection.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            showAd();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super finishes the activity, so the caller receives an explicit cancel.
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
     * Returns the asset text decoded as UTF-8, or null on any IOException. The buffer size comes
     * from available() and one read call fills it.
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

    private void loadBorders() {
        borderPaths.clear();
        // Without a reported connection the cached metadata is skipped entirely, even though it is
        // only read from stored preferences.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            if (AppUtils.getString(getHostActivity(), "meta_data", "").length() != 0) {

                String response = AppUtils.getString(getHostActivity(), "meta_data", "");
                AppLog.debug(logTag, "meta_data:" + response);

                JSONObject metaDataCategoryObj = null;
                try {
                    metaDataCategoryObj = new JSONObject(response);

                    // The whole response is mapped onto MetaDataCategory by Gson only when border
                    // is present and not null. A JSONException here is printed and leaves just the
                    // asset entries.
                    if (!metaDataCategoryObj.isNull("border")) {
                        Type type = new TypeToken<MetaDataCategory>() {
                        }.getType();
                        Gson gson = new Gson();
                        MetaDataCategory metaDataCategory = gson.fromJson(response, type);
                        if (metaDataCategory != null) {
                            if (metaDataCategory.bordersDatas != null && !metaDataCategory.bordersDatas.isEmpty()) {
                                AppLog.debug(logTag, "borderArrayList:" + metaDataCategory.bordersDatas.size());
                                borderPaths.addAll(metaDataCategory.bordersDatas);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The bundled list is read whether or not the network is available.
        String response = readAssetFile("border.json");

        if (response != null && response.length() > 0) {
            AppLog.debug(logTag, "loadBorder response:" + response);
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            Gson gson = new Gson();
            ArrayList<String> borderArrayList = gson.fromJson(response, type);

            // A null or empty parse result adds nothing.
            if (borderArrayList != null && !borderArrayList.isEmpty()) {
                AppLog.debug(logTag, "borderArrayList:" + borderArrayList.size());
                borderPaths.addAll(borderArrayList);
            }
        }
    }


}
