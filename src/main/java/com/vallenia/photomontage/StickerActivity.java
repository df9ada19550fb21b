/*
 * Shows a sticker picker, with a horizontal category strip above a three-column grid, and returns
 * the tapped sticker's path to the caller as the "sticker_path" extra with RESULT_OK, or
 * RESULT_CANCELED on back or the cancel icon. Sticker entries come from two places: the
 * "meta_data" string read through AppUtils, used only while the network is available, and the
 * bundled asset stickers.json. Both are merged into the shared stickers list that the grid adapter
 * shows. Categories are parsed once in onCreate. If none are found the strip is hidden and every
 * sticker is listed; otherwise the first category is shown and each tap on the strip filters the
 * list again.
 */
package com.vallenia.photomontage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.objects.MetaDataCategory;
import com.android.objects.StickerCategoryData;
import com.google.gson.Gson;
import com.nameeditorinstyle.nameart.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallenia.photomontage.adapter.CategoryListAdapter;
import com.vallenia.photomontage.adapter.StickerGridAdapter;
import com.vallenia.photomontage.util.AppLog;
import com.vallenia.photomontage.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerActivity extends AdHostActivity {
    private String logTag = "StickerActivity";
    /**
     * Created in onCreate; loadStickers and filterStickers both call setItems on it, so neither
     * may run before it exists.
     */
    private StickerGridAdapter stickerAdapter;
    /**
     * Shared result list: each load clears it, then adds the meta_data entries followed by the
     * asset entries, then hands it to the grid adapter.
     */
    private ArrayList<String> stickers = new ArrayList<>();
    /**
     * Filled only by loadStickerCategories, and left empty when offline, when meta_data is empty
     * or when it holds no categories; an empty list hides the category strip.
     */
    private ArrayList<StickerCategoryData> stickerCategories = new ArrayList<>();

    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);

        // A transparent window background plus a match-parent layout lets the activity cover the
        // whole screen.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // getSupportActionBar returns null when the theme has no action bar, hence the check
        // before hiding.
        if(getSupportActionBar()!=null) {
            getSupportActionBar().hide();
        }

        // This must run before the grid adapter is built, because that adapter receives
        // imageLoader. If getInstance throws, imageLoader stays null.
        initImageLoader();

        // Must run before the category adapter receives the list at setItems and before the size
        // check below, both of which read stickerCategories.
        loadStickerCategories();

        RecyclerView categoryRecyclerView = (RecyclerView)findViewById(R.id.list_sticker_category);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false);
        categoryRecyclerView.setLayoutManager(linearLayoutManager);
        CategoryListAdapter categoryListAdapter=new CategoryListAdapter(getHostActivity());
        categoryRecyclerView.setAdapter(categoryListAdapter);
        categoryListAdapter.setItems(stickerCategories);
        categoryRecyclerView.setHasFixedSize(true);

        categoryListAdapter.setOnItemClickListener(new CategoryListAdapter.CategoryClickListener() {

            @Override
            public void onItemClick(int position, View inView) {
                // The tapped view's tag is read as the category; a null tag makes the tap do
                // nothing.
                StickerCategoryData stickerCategoryData=(StickerCategoryData)inView.getTag();
                if(stickerCategoryData!=null) {
                    AppLog.debug(logTag, "stickerCategoryData category_id:" + stickerCategoryData.category_id);
                    AppLog.debug(logTag, "stickerCategoryData category_name:" + stickerCategoryData.category_name);
                    filterStickers(stickerCategoryData.category_id);
                }
            }
        });

        RecyclerView stickersRecyclerView=(RecyclerView)findViewById(R.id.list_sticker);

        stickersRecyclerView.setLayoutManager(new GridLayoutManager(getHostActivity(), 3));
        stickerAdapter=new StickerGridAdapter(getHostActivity(), imageLoader);
        stickersRecyclerView.setAdapter(stickerAdapter);
        stickersRecyclerView.setHasFixedSize(true);

        stickerAdapter.setOnItemClickListener(new StickerGridAdapter.StickerClickListener() {
            @Override
            public void onItemClick(int position, View inView) {
                // The tag is taken as the sticker path; a null or empty path is ignored and the
                // activity stays open.
                String path=(String)inView.getTag();
                if(path!=null&&path.length()!=0) {
                    Intent intent = new Intent();
                    intent.putExtra("sticker_path", path);
                    // The result is set before finish so the caller receives the chosen path.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // This block sits after the grid adapter is built because both branches end in
        // stickerAdapter.setItems. For example, with categories A, B and Default, the grid opens
        // showing only A's stickers.
        if(stickerCategories.size()!=0) {
            RecyclerView recyclerView_sticker_category = (RecyclerView) findViewById(R.id.list_sticker_category);
            recyclerView_sticker_category.setVisibility(View.VISIBLE);
            filterStickers(stickerCategories.get(0).category_id);
        } else {
            RecyclerView recyclerView_sticker_category = (RecyclerView) findViewById(R.id.list_sticker_category);
            recyclerView_sticker_category.setVisibility(View.GONE);

            // With no categories, every entry from both sources is listed without filtering.
            loadStickers();
        }

        ImageView cancelImageView=(ImageView)findViewById(R.id.img_cancel);

        cancelImageView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if(AppUtils.isNetworkAvailable(getHostActivity())) {
            showDirectAdOrFallback();
        }
    }


    @Override
    public void onBackPressed(){
        // The cancel icon also routes here, so both exits report RESULT_CANCELED before the
        // activity closes.
        setResult(RESULT_CANCELED);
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
     * Returns the whole asset as UTF-8 text, or null when opening or reading throws IOException;
     * callers check for null and for empty text.
     */
    private String readAssetFile(String fileName){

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


    /**
     * Adds categories only when the network is available, meta_data is non-empty, the JSON has a
     * non-null "stickers_category" key and Gson yields a non-empty stickers_categoryDatas. With
     * two downloaded categories the list ends with three entries, Default last. Malformed
     * meta_data is caught as a JSONException and leaves the list empty.
     */
    private void loadStickerCategories() {
        if(AppUtils.isNetworkAvailable(getHostActivity())) {
            if(AppUtils.getString(getHostActivity(), "meta_data", "").length()!=0) {
                String response=AppUtils.getString(getHostActivity(), "meta_data", "");
                AppLog.debug(logTag, "meta_data:" + response);

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // The JSONObject is used only to test the key; the category list itself comes
                    // from Gson parsing the same text into MetaDataCategory.
                    if(!jsonObject.isNull("stickers_category")) {
                        Type type =new TypeToken<MetaDataCategory>(){}.getType();
                        Gson gson=new Gson();
                        MetaDataCategory metaDataCategories =gson.fromJson(response, type);
                        if(metaDataCategories !=null&&metaDataCategories.stickers_categoryDatas !=null&&!metaDataCategories.stickers_categoryDatas.isEmpty()) {
                            AppLog.debug(logTag, "stickers_categoryDatas:" + metaDataCategories.stickers_categoryDatas.size());

                            // A "Default" category is appended after the downloaded ones
                            StickerCategoryData stickerCategoryData_default = new StickerCategoryData();
                            stickerCategories.addAll(metaDataCategories.stickers_categoryDatas);
                            // filterStickers uses this id as a substring to match against sticker
                            // paths.
                            stickerCategoryData_default.category_id="sticker_default";
                            stickerCategoryData_default.category_name="Default";

                            stickerCategories.add(stickerCategoryData_default);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lists every sticker without filtering: meta_data entries first when online, then the asset
     * entries.
     */
    private void loadStickers() {
        // Clearing first keeps repeated calls from duplicating entries in the shared list.
        stickers.clear();
        if(AppUtils.isNetworkAvailable(getHostActivity())) {
            if(AppUtils.getString(getHostActivity(), "meta_data", "").length()!=0) {
                String response=AppUtils.getString(getHostActivity(), "meta_data", "");
                AppLog.debug(logTag, "meta_data:" + response);

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // Only the presence of the "stickers" key is tested here; the entries are
                    // taken from stickersDatas after Gson parses the whole string.
                    if(!jsonObject.isNull("stickers")) {
                        Type type =new TypeToken<MetaDataCategory>(){}.getType();
                        Gson gson=new Gson();
                        MetaDataCategory metaDataCategories =gson.fromJson(response, type);
                        if(metaDataCategories !=null&&metaDataCategories.stickersDatas !=null&&!metaDataCategories.stickersDatas.isEmpty()) {
                            AppLog.debug(logTag, "stickersArrayList:" + metaDataCategories.stickersDatas.size());

                            stickers.addAll(metaDataCategories.stickersDatas);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The asset is read whatever the network state, so offline users still get the bundled
        // stickers.
        String json=readAssetFile("stickers.json");
        if(json!=null&&json.length()>0) {
            AppLog.debug(logTag, "loadstickers response:" + json);
            Type type= new TypeToken<ArrayList<String>>(){}.getType();
            Gson gson=new Gson();
            ArrayList<String> stickersArrayList =gson.fromJson(json, type);
            if(stickersArrayList !=null&&!stickersArrayList.isEmpty()) {
                AppLog.debug(logTag, "stickersArrayList:" + stickersArrayList.size());
                stickers.addAll(stickersArrayList);
            }
        }

        // A list left empty by both sources gives an empty grid.
        stickerAdapter.setItems(stickers);
    }

    /**
     * Keeps only the entries whose text contains category, checked with a case-sensitive
     * String.contains over both sources in the same order as loadStickers. For example, the
     * Default id "sticker_default" keeps an entry only if that substring appears somewhere in its
     * path.
     */
    private void filterStickers(String category) {
        stickers.clear();
        if(AppUtils.isNetworkAvailable(getHostActivity())) {
            if(AppUtils.getString(getHostActivity(), "meta_data", "").length()!=0) {
                String response=AppUtils.getString(getHostActivity(), "meta_data", "");
                AppLog.debug(logTag, "meta_data:" + response);

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    if(!jsonObject.isNull("stickers")) {
                        Type type =new TypeToken<MetaDataCategory>(){}.getType();
                        Gson gson=new Gson();
                        MetaDataCategory metaDataCategories =gson.fromJson(response, type);
                        if(metaDataCategories !=null&&metaDataCategories.stickersDatas !=null&&!metaDataCategories.stickersDatas.isEmpty()) {
                            AppLog.debug(logTag, "stickersArrayList:" + metaDataCategories.stickersDatas.size());


                            for(int i=0;i< metaDataCategories.stickersDatas.size();i++) {
                                // This is a substring test, not equality, so a category id that
                                // also appears inside another category's paths matches those
                                // stickers too.
                                if(metaDataCategories.stickersDatas.get(i).contains(category)) {
                                    stickers.add(metaDataCategories.stickersDatas.get(i));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The asset list is read on every call, including each category tap, and filtered by the
        // same substring rule.
        String json=readAssetFile("stickers.json");
        if(json!=null&&json.length()>0) {
            AppLog.debug(logTag, "loadstickers response:" + json);
            Type type= new TypeToken<ArrayList<String>>(){}.getType();
            Gson gson=new Gson();
            ArrayList<String> stickersArrayList =gson.fromJson(json, type);
            if(stickersArrayList !=null&&!stickersArrayList.isEmpty()) {
                AppLog.debug(logTag, "stickersArrayList:" + stickersArrayList.size());

                for(int i=0;i< stickersArrayList.size();i++) {
                    if(stickersArrayList.get(i).contains(category)) {
                        stickers.add(stickersArrayList.get(i));
                    }
                }
            }
        }

        // The same list object goes to the adapter; when no entry matches, the grid shows nothing.
        stickerAdapter.setItems(stickers);

    }

}
