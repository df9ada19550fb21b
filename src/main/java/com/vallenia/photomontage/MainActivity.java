/*
 * Runs one photo-montage editing screen: a background bitmap in an ImageView inside a frame, with
 * sticker views, a draggable snap text, a magic-brush drawing layer and an optional foreground
 * border stacked on top, and the whole frame captured and saved on request. Most tools open
 * another activity with a request code, and onActivityResult sends each returned path to a loader.
 * Backgrounds go through loadBackground and showImage, which scale the bitmap to the frame and
 * then blur it; text and sticker images become StickerViews; borders become the frame's
 * foreground. The blur, filter and brush panels are toggled through hideAllViews, so opening one
 * closes the others, and blur and filter both start from baseBitmap, so each replaces the other's
 * result on screen. The edited flag, set by nearly every change, decides whether Back asks to save
 * or leaves at once.
 */
package com.vallenia.photomontage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dragSnapTextView.DragSnapTextView;
import com.android.dragSnapTextView.SnapListener;
import com.android.magicBrushView.BrushProvider;
import com.android.magicBrushView.MagicBrushView;
import com.android.objects.MetaDataCategory;
import com.android.progressview.ProgressDialogThread;
import com.google.gson.Gson;
import com.nameeditorinstyle.nameart.R;
import com.vallenia.photomontage.adapter.BrushAdapter;
import com.vallenia.photomontage.adapter.FilterAdapter;
import com.vallenia.photomontage.alert.AlertHelper;
import com.vallenia.photomontage.analytics.AnalyticsTracker;
import com.vallenia.photomontage.blur.BlurHelper;
import com.vallenia.photomontage.colorpicker.ColorChangeListener;
import com.vallenia.photomontage.colorpicker.ColorPickerOptions;
import com.vallenia.photomontage.colorpicker.builder.ColorPickerBuilder;
import com.vallenia.photomontage.colorpicker.builder.ColorPickerOkListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.gson.reflect.TypeToken;
import com.vallenia.photomontage.sticker.StickerView;
import com.vallenia.photomontage.util.AdCallback;
import com.vallenia.photomontage.util.AdSettings2;
import com.vallenia.photomontage.util.AppLog;
import com.vallenia.photomontage.util.AppUtils;
import com.vallenia.photomontage.util.BitmapLoader;
import com.vallenia.photomontage.util.MediaPathResolver;
import com.vallenia.photomontage.util.PermissionCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

import net.alhazmy13.imagefilter.ImageFilter;

import org.json.JSONObject;

/**
 * Every child screen is started through startActivityWithAd or startActivityForResult with a
 * request code, and the same code picks the branch in onActivityResult: 311 sticker, 312 border,
 * 313 background, 315 gallery, 292 system image picker, 393 crop, 444 text image, 555 snap text,
 * 666 share, 888 text type.
 */
public class MainActivity extends AdHostActivity {
    /**
     * Both come from launch extras. The background is built from cropPath only when both are
     * non-empty; imagePath itself is only checked and logged.
     */
    private String imagePath, cropPath;
    private String textPath;
    private ImageLoader imageLoader;
    private FrameLayout mainFrame;
    private ImageView bgImage;
    /**
     * Maps a brush adapter position to a brush resource for brushView. It is loaded once in
     * setupViews.
     */
    private BrushProvider brushProvider;
    /**
     * The drawing layer. Its public brushDisabled flag is set to true by hideAllViews, by the
     * close button and by Back, and set to false only after a brush item is picked.
     */
    private MagicBrushView brushView;

    //stickers edits
    private RelativeLayout stickerLayout;
    private LinearLayout filtersLayout;
    private ImageView closeFiltersButton;

    private LinearLayout blurLayout;
    private ImageView closeBlurButton;
    private ImageView magicBrushButton, blurButton, filterButton;
    private ImageView brushDeleteButton, brushUndoButton, closeBrushButton;
    private LinearLayout brushLayout;
    private DragSnapTextView snapTextView;

    private ProgressDialogThread progressView;
    private BrushAdapter brushAdapter;
    private String logTag = this.getClass().getSimpleName();
    private AlertHelper messageHelper = new AlertHelper();

    /**
     * Set by almost every change to the picture. onBackPressed uses it to choose between the
     * save-changes dialog and leaving with RESULT_CANCELED.
     */
    boolean edited = false;
    private AlertDialog dialog;
    /**
     * The colour the picker opens with. Each OK in showColorPicker replaces it, so the next pick
     * starts from the last chosen colour.
     */
    private int textColor = -2130728849;
    private ArrayList<String> brushPaths = new ArrayList<>();
    private boolean brushesLoaded = false;
    /**
     * The sticker that is currently in edit mode. deselectSticker turns edit mode off but keeps
     * this reference, so selectSticker later switches it off again harmlessly.
     */
    private StickerView selectedSticker;
    /**
     * The background exactly as loaded, before scaling. computeScaledBitmap reads it.
     */
    private Bitmap sourceBitmap;
    /**
     * baseBitmap is the frame-sized copy that blur and every filter start from. filteredBitmap
     * holds the last filter result and is reset to baseBitmap by each new background.
     */
    private Bitmap baseBitmap, filteredBitmap;
    /**
     * Filled from mainFrame's measured size on the first scaling and kept afterwards, because
     * showImage then resizes mainFrame to the scaled bitmap.
     */
    private int containerHeight, containerWidth;
    private Bitmap blurredBitmap;
    private FilterAdapter filterAdapter;
    File selectedFile;
    /**
     * A file URI of background.jpg after a crop or gallery choice. It is passed on to the
     * background and gallery screens when set; a result from request 313 loads its own path
     * without updating it.
     */
    private String backgroundPath;

    /**
     * Reads the optional launch extras, then builds the views and loads the first background.
     * initImageLoader must run before setupViews, because setupViews hands imageLoader to both
     * adapters and starts a background load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Each extra is read only when its key is present; a missing key leaves the field null,
        // which setupViews treats the same as an empty path.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_path"))
            imagePath = getIntent().getExtras().getString("image_path");

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("crop_path"))
            cropPath = getIntent().getExtras().getString("crop_path");

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("text_path"))
            textPath = getIntent().getExtras().getString("text_path");

        AppLog.debug(logTag, "text_path::" + textPath);
        AppLog.debug(logTag, "image_path::" + imagePath);
        AppLog.debug(logTag, "crop_path::" + cropPath);
        AppLog.debug(logTag, "text_path::" + textPath);

        AnalyticsTracker.trackScreen(getHostActivity(), "Dashboard");
        initImageLoader();
        setupViews(textPath);

        // Banner and direct ads are requested only when a network is available at creation.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            showBanner();
            showDirectAdOrFallback();
        }
    }


    /**
     * Takes the image loader's shared instance. A failure is only logged and leaves imageLoader
     * null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Binds every toolbar button to its listener, prepares the brush and filter lists, hides the
     * three tool panels and the snap text, then loads the launch text image as a sticker and the
     * first background.
     */
    private void setupViews(String text_path) {
        ((ImageView) findViewById(R.id.imagerate)).setOnClickListener(rateListener);
        ((ImageView) findViewById(R.id.imagesave)).setOnClickListener(saveListener);
        ((ImageView) findViewById(R.id.img_add_bg_background)).setOnClickListener(bgListener);
        ((ImageView) findViewById(R.id.img_add_bg_color)).setOnClickListener(bgColorListener);
        magicBrushButton=(ImageView)findViewById(R.id.img_add_magic_brush);
        magicBrushButton.setOnClickListener(brushClickListener);
        brushDeleteButton=(ImageView)findViewById(R.id.img_brush_delete);
        brushDeleteButton.setOnClickListener(brushClickListener);
        brushUndoButton=(ImageView)findViewById(R.id.img_brush_undo);
        brushUndoButton.setOnClickListener(brushClickListener);
        closeBrushButton=(ImageView)findViewById(R.id.img_close_brush);
        closeBrushButton.setOnClickListener(brushClickListener);
        brushLayout=(LinearLayout)findViewById(R.id.layout_brush);
        // The panels start GONE, so the first tap on each tool button takes the show branch of its
        // toggle.
        brushLayout.setVisibility(View.GONE);
        RecyclerView brushRecyclerView=(RecyclerView)findViewById(R.id.list_brush);
        brushRecyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false));
        brushAdapter=new BrushAdapter(getHostActivity(),imageLoader);
        brushRecyclerView.setAdapter(brushAdapter);
        // A brush item is used only when its view tag holds a non-empty string; the adapter
        // position picks the brush resource.
        brushAdapter.setOnItemClickListener(new BrushAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, View clickedView) {
                String data = (String) clickedView.getTag();
                if (data != null && data.length() != 0) {
                    // The brush is applied 500 ms later on the main thread. It also sets edited
                    // and re-enables drawing, which hideAllViews switched off when the panel
                    // opened.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            edited = true;
                            brushView.setMagicBrushRes(brushProvider.getBrushRes(getHostActivity(), position));
                            brushView.brushDisabled=false;

                        }
                    }, 500);

                }
            }
        });
        ((ImageView) findViewById(R.id.img_add_sticker)).setOnClickListener(stickerListener);
        ((ImageView) findViewById(R.id.img_add_text)).setOnClickListener(addTextListener);
        ((ImageView) findViewById(R.id.img_add_border)).setOnClickListener(borderClickListener);
        // Clearing both the layout and stickerViews makes the sticker list and the views on screen
        // start out in agreement.
        stickerLayout = (RelativeLayout) findViewById(R.id.lay_sticker_edit);
        stickerLayout.removeAllViews();
        stickerViews.clear();
        mainFrame = (FrameLayout) findViewById(R.id.frm_main);
        bgImage=(ImageView)findViewById(R.id.img_bg);
        ((ImageView) findViewById(R.id.img_add_phoho)).setOnClickListener(addPhotoListener);
        ((ImageView) findViewById(R.id.img_add_flip)).setOnClickListener(flipListener);
        brushProvider=new BrushProvider(getHostActivity()).load(getHostActivity());
        brushView=(MagicBrushView)findViewById(R.id.magic_brush_view);
        blurLayout=(LinearLayout)findViewById(R.id.layout_blur);
        blurLayout.setVisibility(View.GONE);
        closeBlurButton=(ImageView)findViewById(R.id.img_close_blur);
        closeBlurButton.setOnClickListener(blurClickListener);
        // The listener stores the level on every move but recomputes the blur only when the finger
        // is lifted.
        SeekBar blurSeekBar=(SeekBar)findViewById(R.id.seek_bar_blur);
        blurSeekBar.setOnSeekBarChangeListener(blurSeekListener);
        blurButton=(ImageView)findViewById(R.id.img_add_poto_blur);
        blurButton.setOnClickListener(blurClickListener);
        filterButton=(ImageView)findViewById(R.id.img_add_photo_filter);
        filterButton.setOnClickListener(filterClickListener);
        filtersLayout=(LinearLayout)findViewById(R.id.layout_filters);
        filtersLayout.setVisibility(View.GONE);
        closeFiltersButton=(ImageView)findViewById(R.id.img_close_filters);
        closeFiltersButton.setOnClickListener(filterClickListener);
        RecyclerView filterRecyclerView=(RecyclerView)findViewById(R.id.list_filters);
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false));
        filterAdapter=new FilterAdapter(getHostActivity(),imageLoader);
        filterRecyclerView.setAdapter(filterAdapter);
        // The clicked position is used directly as the filter number in applyFilter, so the order
        // of names in filters.json lines up with the switch cases: position 0 is the unfiltered
        // base, 1 is GRAY, and so on.
        filterAdapter.setOnItemClickListener(new FilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, View clickedView) {
                String data = (String) clickedView.getTag();
                if (data != null && data.length() != 0) {
                    try {
                        edited=true;
                        // FilterTask does the pixel work off the main thread and shows the
                        // progress view while it runs.
                        new FilterTask(position).execute();
                    } catch (Exception e) {

                        AppLog.error(e);
                    }
                }
            }
        });
        ((ImageView) findViewById(R.id.img_add_snaptext)).setOnClickListener(addSnapTextListener);
        // The snap text starts empty and invisible. Only a non-empty result for request 555 makes
        // it visible.
        snapTextView=(DragSnapTextView)findViewById(R.id.drag_snap_txt_view);
        snapTextView.settextandaddview("");
        snapTextView.setVisibility(View.INVISIBLE);
        snapTextView.setSnapListener(snapTextListener);
        // A text image passed at launch becomes a selected sticker. A null path, a path that
        // cannot be decoded, or any exception leaves no sticker and no message.
        if (text_path != null) {
            try {
                if (text_path.length() != 0) {
                    try {
                        Bitmap textBitmap = BitmapFactory.decodeFile(text_path);
                        if(textBitmap!=null) {
                            AppLog.debug(logTag, "decodeFile getHeight is " + textBitmap.getHeight());
                            AppLog.debug(logTag, "decodeFile getHeight is " + textBitmap.getWidth());
                            addStickerView(textBitmap);
                        }
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (cropPath != null && cropPath.length() != 0 && imagePath != null && imagePath.length() != 0) {
            AppLog.debug(logTag, "crop_path::" + cropPath);
            AppLog.debug(logTag, "image_path::" + imagePath);
                try {
                    // The old background.jpg is removed first and then rewritten under the same
                    // name by saveBitmapToFile; loadBackground clears the cached copy of that path
                    // before loading it again.
                    deleteInternalFile(backgroundFileName);
                    Bitmap tempBitmap = BitmapLoader.getInstance().loadFromFile(getHostActivity(), cropPath);
                    if (tempBitmap != null) {
                        backgroundPath  = "file:///" + saveBitmapToFile(tempBitmap, backgroundFileName);
                        loadBackground(backgroundPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        } else {
            loadBackground("drawable://" + R.drawable.default_background);
        }
    }

   /**
    * Opens the border picker with request 312. Its result is drawn as the frame's foreground by
    * loadBorderImage.
    */
   View.OnClickListener borderClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            deselectSticker();
            Intent intent = new Intent(getHostActivity(), BorderActivity.class);
            startActivityWithAd(getHostActivity(), intent, 312);
        }
    };

    /**
     * Stores the level on every move and blurs on release. Levels below 2 are stored as 1: a
     * progress of 0 gives 1 and a progress of 25 gives 25, so BlurHelper is never asked for a
     * level of 0.
     */
    SeekBar.OnSeekBarChangeListener blurSeekListener=new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            int progress = 0;
            if (i <= 1) {
                progress = 1;
            } else{
                progress = i;
            }
            blurLevel = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                edited = true;
                // The blur always starts from baseBitmap, not from what is shown, so it replaces
                // any filter or flip on screen and does not stack with them.
                blurredBitmap = BlurHelper.blur(getHostActivity(), baseBitmap, blurLevel);
                bgImage.setImageBitmap(blurredBitmap);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getHostActivity(), R.string.msg_fail_to_load_image, Toast.LENGTH_SHORT).show();
            }
        }
    };

   /**
    * Toggles the blur panel. hideAllViews first closes the other panels and disables the brush; a
    * visible panel is then closed, otherwise it opens after the ad callback.
    */
   View.OnClickListener blurClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == blurButton) {
                deselectSticker();
                hideAllViews(blurLayout);
                if (blurLayout.getVisibility() == View.VISIBLE) {
                    blurLayout.setVisibility(View.GONE);
                } else {

                    showDirectAdThen(new AdCallback() {
                        @Override
                        public void onComplete(boolean adShown) {
                            // If the direct ad was not shown, showAd is called instead; the panel
                            // opens either way.
                            if(!adShown)
                                showAd();
                            blurLayout.setVisibility(View.VISIBLE);

                        }
                    });
                }
            } else if (view == closeBlurButton) {
                // The close button only hides the panel and leaves the current blur on screen.
                if (blurLayout.getVisibility() == View.VISIBLE) {
                    blurLayout.setVisibility(View.GONE);
                }
            }
        }
    };

   /**
    * Toggles the filter panel the same way as the blur panel, loading the filter names on the
    * first open.
    */
   View.OnClickListener filterClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == filterButton) {
                try {
                    // filtersLoaded is set only after loadFilters returns, so if it throws the
                    // flag stays false and the next tap tries again.
                    if(!filtersLoaded) {
                        loadFilters();
                        filtersLoaded=true;
                    }
                } catch (Exception e) {
                    AppLog.error(e);
                }
                deselectSticker();
                hideAllViews(filtersLayout);
                if (filtersLayout.getVisibility() == View.VISIBLE) {
                    filtersLayout.setVisibility(View.GONE);
                } else {
                    showDirectAdThen(new AdCallback() {
                        @Override
                        public void onComplete(boolean adShown) {
                            if(!adShown)
                                showAd();
                            filtersLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } else if (view == closeFiltersButton) {
                if (filtersLayout.getVisibility() == View.VISIBLE) {
                    filtersLayout.setVisibility(View.GONE);
                }
            }
        }
    };

   /**
    * Long press asks whether to delete the snap text. A tap reopens the text editor filled with
    * the current text, and the result comes back as request 555.
    */
   SnapListener snapTextListener=new SnapListener() {
        @Override
        public void onLongPress() {
            showDeleteSnapTextDialog(getHostActivity());
        }

        @Override
        public void onTextClick(TextView textView) {
            try {
                edited=true;
                Intent intent = new Intent(getHostActivity(), EditTextDialogActivity.class);
                intent.putExtra("edit_text", snapTextView.getSnapText());
                intent.putExtra("drag_snap_text", true);
                startActivityWithAd(getHostActivity(), intent, 555);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

   /**
    * Opens the same editor as a tap on the snap text. edited is set before the editor returns, so
    * even a cancelled edit counts as a change when Back is pressed.
    */
   View.OnClickListener addSnapTextListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                deselectSticker();
                hideAllViews(null);
                edited=true;
                Intent intent = new Intent(getHostActivity(), EditTextDialogActivity.class);
                intent.putExtra("edit_text", snapTextView.getSnapText());
                intent.putExtra("drag_snap_text", true);
                startActivityWithAd(getHostActivity(), intent, 555);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

   /**
    * Starts the text flow: the type dialog returns a path and category (888), TextActivity renders
    * it (444), and the returned image file becomes a sticker.
    */
   View.OnClickListener addTextListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                deselectSticker();
                hideAllViews(null);
                edited = true;
                Intent intent = new Intent(getHostActivity(), ShayariTypeDialogActivity.class);
                startActivityWithAd(getHostActivity(), intent, 888);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

   /**
    * Goes to the gallery or the system picker through chooseShayariGallery, which first checks the
    * storage permission.
    */
   View.OnClickListener addPhotoListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                deselectSticker();//set deselect in edit mode
                hideAllViews(null);
                chooseShayariGallery();
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
    };

   /**
    * Mirrors the bitmap currently shown, whether blurred or filtered. The result is not stored in
    * baseBitmap, so the next blur or filter starts again from the unflipped base.
    */
   View.OnClickListener flipListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                deselectSticker();//set deselect in edit mode
                hideAllViews(null);
                edited = true;
                // The cast needs a BitmapDrawable in bgImage; any failure here is only printed.
                Bitmap source = ((BitmapDrawable) bgImage.getDrawable()).getBitmap();
                bgImage.setImageBitmap(flipBitmap(source, FLIP_HORIZONTAL));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

   /**
    * Closes the panels, then shows the colour picker after the ad callback, whichever way the ad
    * step ended.
    */
   View.OnClickListener bgColorListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
               deselectSticker();//set deselect in edit mode
               hideAllViews(null);
                showDirectAdThen(new AdCallback() {
                    @Override
                    public void onComplete(boolean adShown) {
                        if(!adShown)
                            showAd();
                        showColorPicker();
                    }
                });
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
    };

   /**
    * Opens the background picker with request 313, passing the current background file when there
    * is one. The panels are not hidden here.
    */
   View.OnClickListener bgListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
              deselectSticker();//set deselect in edit mode
                Intent intent = new Intent(getHostActivity(), BackgroundActivity.class);
                if (backgroundPath != null && backgroundPath.length() != 0) {
                    intent.putExtra("background_path", backgroundPath);
                }
                startActivityWithAd(getHostActivity(), intent, 313);
        }
    };

   /**
    * One listener serves four buttons and tells them apart by identity: the tool button toggles
    * the panel, delete and undo act on the brush strokes, and close hides the panel and stops
    * drawing.
    */
   View.OnClickListener brushClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view==magicBrushButton){
                try {
                    // The brush list is filled once. brushesLoaded is set only after loadBrushes
                    // returns normally.
                    if(!brushesLoaded) {
                        loadBrushes();
                        brushesLoaded=true;
                    }
                } catch (Exception e) {
                    AppLog.error(e);
                }
               deselectSticker();
               hideAllViews(brushLayout);
                if (brushLayout.getVisibility() == View.VISIBLE) {
                    brushLayout.setVisibility(View.GONE);
                } else {
                    showDirectAdThen(new AdCallback() {
                        @Override
                        public void onComplete(boolean adShown) {
                            if(!adShown)
                                showAd();
                            brushLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }else if(view==brushDeleteButton){
                // Delete and undo change only the brush layer and do not touch edited.
                brushView.clearAll();
            }
            else if(view==brushUndoButton){
                brushView.undo();
            }
            else if(view == closeBrushButton){
                brushView.brushDisabled=true;
                if (brushLayout.getVisibility() == View.VISIBLE) {
                    brushLayout.setVisibility(View.GONE);
                }
            }
        }
    };

   View.OnClickListener rateListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                deselectSticker();//set deselect in edit mode
                hideAllViews(null);
                // Without a network only a message is shown and the rate action is skipped.
                if (!AppUtils.isNetworkAvailable(getHostActivity())) {
                    messageHelper.show(getHostActivity(), getString(R.string.msg_connection_not_available));
                } else {
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Dashboard", getString(R.string.btn_rate_us));
                    AdSettings2.rateApp(getHostActivity());
                }
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
    };

   /**
    * Saves the whole of mainFrame, including its children and its foreground border, through
    * SaveImageTask, which shows the share screen once a path comes back.
    */
   View.OnClickListener saveListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
               deselectSticker();//set deselect in edit mode
                hideAllViews(null);
                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Dashboard", "Save");
                new SaveImageTask().execute(mainFrame);
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
    };

    /**
     * Save settings passed to AppUtils.saveImage: quality 100 and the jpg format.
     */
    private int jpegQuality = 100;
    private String imageFormat = "jpg";
    /**
     * Computed once when the activity is created: milliseconds divided by 1000L gives whole
     * seconds, for example 1234567 ms gives 1234. Every save from one instance therefore uses the
     * same name.
     */
    private String fileName = "Name editor in style_" + System.currentTimeMillis() / 1000L;

    View.OnClickListener stickerListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
              deselectSticker();//set deselect in edit mode
              hideAllViews(null);
                Intent intent = new Intent(getHostActivity(), StickerActivity.class);
                startActivityWithAd(getHostActivity(), intent, 311);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Kept in step with stickerLayout's children: addStickerView adds to both and each sticker's
     * onRemove takes it out of both.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();
    private ArrayList<String> stickerPaths = new ArrayList<>();

    /**
     * Asks whether to keep the edits. Save runs SaveImageTask and Discard finishes the activity;
     * dismissDialog first makes sure only one dialog is held in the dialog field.
     */
    public void showSaveChangesDialog() {
        try {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getHostActivity()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                        AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Dashboard", getString(R.string.save));
                        new SaveImageTask().execute(mainFrame);
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                        AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Dashboard", getString(R.string.discard));
                        getHostActivity().finish();
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                }
            });
           dialog = builder.create();
            dialog.show();
            // The button colours are set after show(), because AlertDialog.getButton returns the
            // buttons only once the dialog has been created.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Creates the progress view on first use and reuses it afterwards. Hiding before it was ever
     * shown does nothing, since progressView is still null.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                if (progressView == null) {
                    progressView = new ProgressDialogThread(getHostActivity());
                }

                progressView.setBarColor(R.color.progress_loader);
                progressView.run();
            } else {
                if (progressView != null)
                    progressView.dismiss();
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * A circular colour picker with density 6. Live colour changes are ignored; only OK applies a
     * colour.
     */
    private void showColorPicker() {
        try {
            ColorPickerBuilder
                    .with(getHostActivity())
                    .setTitle(R.string.title_choose_color)
                    .setInitialColor(textColor)
                    .setShape(ColorPickerOptions.ShapeType.CIRCLE)
                    .setDensity(6)
                    .setChangeListener(new ColorChangeListener() {
                        @Override
                        public void onColorChanged(int color) {
                        }
                    }).setPositiveButton(R.string.btn_ok, new ColorPickerOkListener() {
                @Override
                public void onOk(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                    dialog.dismiss();
                    textColor = selectedColor;
                    AppLog.debug("check", "in textcolor text" + textColor);
                    try {
                        // The solid-colour bitmap goes through showImage like any photo, so it is
                        // scaled to the frame, becomes baseBitmap and is blurred at the current
                        // blurLevel.
                        showImage(AppUtils.createColorBitmap(textColor));
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a whole asset into a byte array sized by available() and decodes it as UTF-8. It
     * returns null when opening or reading throws IOException, and loadFilters checks for that.
     */
    public String readAssetText(String strAssetName) {
        String strResponse = null;
        try {
            InputStream is = getHostActivity().getAssets().open(strAssetName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            strResponse = new String(buffer, "UTF-8");

        } catch (IOException e) {
            e.printStackTrace();
        }
        return strResponse;
    }

    /**
     * Fills the brush list with 20 asset paths in a fixed order and hands it to the adapter. The
     * list is cleared first, so a second call does not duplicate entries.
     */
    private void loadBrushes() {
        try {
            brushPaths.clear();
            brushPaths.add("assets://MagicBrush/brush_w_a.png");
            brushPaths.add("assets://MagicBrush/brush_w_b.png");
            brushPaths.add("assets://MagicBrush/brush_w_c.png");
            brushPaths.add("assets://MagicBrush/brush_w_d.png");
            brushPaths.add("assets://MagicBrush/brush_w_e.png");
            brushPaths.add("assets://MagicBrush/brush_w_f.png");
            brushPaths.add("assets://MagicBrush/brush_w_g.png");
            brushPaths.add("assets://MagicBrush/brush_w_h.png");
            brushPaths.add("assets://MagicBrush/brush_a.png");
            brushPaths.add("assets://MagicBrush/brush_b.png");
            brushPaths.add("assets://MagicBrush/brush_c.png");
            brushPaths.add("assets://MagicBrush/brush_d.png");
            brushPaths.add("assets://MagicBrush/brush_e.png");
            brushPaths.add("assets://MagicBrush/brush_f.png");
            brushPaths.add("assets://MagicBrush/brush_g.png");
            brushPaths.add("assets://MagicBrush/brush_h.png");
            brushPaths.add("assets://MagicBrush/brush_i.png");
            brushPaths.add("assets://MagicBrush/brush_j.png");
            brushPaths.add("assets://MagicBrush/brush_k.png");
            brushPaths.add("assets://MagicBrush/brush_l.png");
            brushAdapter.setItems(brushPaths);
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Clears the disk and memory cache entries for the path before loading, so a file rewritten
     * under the same path is read afresh. The loaded image becomes mainFrame's foreground; on
     * failure or cancel only the progress is hidden.
     */
    private void loadBorderImage(String file_path) {
        AppLog.debug(logTag, "file_path:" + file_path);
        DiskCacheUtils.removeFromCache(file_path, imageLoader.getDiskCache());
        MemoryCacheUtils.removeFromCache(file_path, imageLoader.getMemoryCache());
        imageLoader.loadImage(file_path, new ImageLoadingListener() {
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
                setForegroundBitmap(loadedImage);

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                AppLog.debug(logTag, "onLoadingCancelled");
                showProgress(false);
            }
        });
    }

    /**
     * A FrameLayout draws its foreground drawable above its children, so the border covers the
     * background, stickers and snap text. A null bitmap is ignored.
     */
    private void setForegroundBitmap(Bitmap loadedImage) {
        if (loadedImage != null) {
            try {
                edited = true;
                BitmapDrawable drawable = new BitmapDrawable(getResources(), loadedImage);
                mainFrame.setForeground(drawable);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The dialog is not cancelable, so only Delete or Cancel closes it. Delete empties the snap
     * text view, hides it and marks the picture as edited.
     */
    public void showDeleteSnapTextDialog(Activity activity) {
        try {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(activity));
            builder.setMessage(R.string.msg_delete_snap_text_view);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_del, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                        Toast.makeText(getHostActivity(), R.string.msg_deleted_successfully, Toast.LENGTH_SHORT).show();

                        snapTextView.removeAllViews();
                        snapTextView.invalidate();
                        if(snapTextView.getVisibility()==View.VISIBLE)
                            snapTextView.setVisibility(View.INVISIBLE);
                        edited=true;
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialogInterface != null) {
                        try {
                            dialogInterface.dismiss();
                        } catch (Exception e) {
                            AppLog.error(e);
                        }
                    }
                }
            });
            dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.bg_theme_system));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.bg_theme_system));
        } catch (Exception e) {
            AppLog.error(e);
        }

    }


    private static final int FLIP_VERTICAL = 1;
    private static final int FLIP_HORIZONTAL = 2;

    /**
     * Mirrors the bitmap with a scale matrix: FLIP_VERTICAL uses (1, -1) and FLIP_HORIZONTAL uses
     * (-1, 1). Bitmap.createBitmap returns a new bitmap of the same size, for example 800x600
     * stays 800x600; any other flip type returns null.
     */
    public Bitmap flipBitmap(Bitmap source, int flip_type) {
        Matrix matrix = new Matrix();
        if (flip_type == FLIP_VERTICAL) {
            matrix.preScale(1, -1);
        } else if (flip_type == FLIP_HORIZONTAL) {
            matrix.preScale(-1, 1);
        } else {
            return null;
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Closes and forgets the dialog held in the dialog field, so a new dialog can take its place.
     * Errors are only logged.
     */
    private void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /*********** CHOOSE IMAGE ********************/
    private void chooseShayariGallery() {
        // Without storage permission it only makes the request; onRequestPermissionsResult then
        // opens the system picker.
        if (!hasStoragePermissions()) {
            requestStoragePermissions(PermissionCodes.REQUEST_STORAGE_PERMISSION);
        } else {
            // The gallery screen opens only when stored meta_data is non-empty, a network is
            // available, the JSON has a non-null shayari_gallery entry and Gson finds at least one
            // gallery item. Each other case opens the system picker, and a parse exception is only
            // logged.
            if (AppUtils.getString(getHostActivity(), "meta_data", "").length() != 0&& AppUtils.isNetworkAvailable(getHostActivity())) {
                String meta_data = AppUtils.getString(getHostActivity(), "meta_data", "");
                AppLog.debug(logTag, "meta_data:" + meta_data);
                try {
                    JSONObject rootObject = new JSONObject(meta_data);
                    if(!rootObject.isNull("shayari_gallery")) {
                        Type listType = new TypeToken<MetaDataCategory>() {
                        }.getType();
                        MetaDataCategory response = new Gson().fromJson(meta_data, listType);
                        if (response != null && response.shayariGalleryDatas != null && !response.shayariGalleryDatas.isEmpty() ) {
                            Intent intent = new Intent(getHostActivity(), ShayariGalleryActivity.class);
                            if (backgroundPath != null && backgroundPath.length() != 0) {
                                intent.putExtra("background_path", backgroundPath);
                            }
                            startActivityWithAd(getHostActivity(), intent, 315);
                        } else {
                            openImagePicker();
                        }
                    } else {
                        openImagePicker();
                    }
                } catch (Exception e) {
                    AppLog.error(e);
                }
            } else {
                openImagePicker();
            }
        }
    }

    /**
     * When storage permission is granted this goes straight to the system picker, without the
     * gallery check that chooseShayariGallery makes.
     */
    @Override
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
        if (reqCode == PermissionCodes.REQUEST_STORAGE_PERMISSION) {
            if (hasStoragePermissions()) {
                openImagePicker();
            }
        }
    }


    /**
     * Each Back press closes at most one open panel, checked in the order brush, blur, filters.
     * With none open, an edited picture asks to save, and an unedited one leaves with
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (brushLayout.getVisibility() == View.VISIBLE) {
            brushLayout.setVisibility(View.GONE);
            brushView.brushDisabled=true;
        }
        else if (blurLayout.getVisibility() == View.VISIBLE) {
            blurLayout.setVisibility(View.GONE);
        }
        else if (filtersLayout.getVisibility() == View.VISIBLE) {
            filtersLayout.setVisibility(View.GONE);
        }
        else if (edited) {
            deselectSticker();
            showSaveChangesDialog();
        }
        else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }
    /**
     * Always disables brush drawing, then hides every panel that is visible except exceptView,
     * whose own visibility is left for the caller to toggle. Passing null hides all three.
     */
    public void hideAllViews(View exceptView){
            if(exceptView!=null) {
                brushView.brushDisabled=true;
                if (exceptView != filtersLayout&&filtersLayout.getVisibility()==View.VISIBLE)
                    filtersLayout.setVisibility(View.GONE);
                if (exceptView != blurLayout&&blurLayout.getVisibility()==View.VISIBLE)
                    blurLayout.setVisibility(View.GONE);
                if (exceptView != brushLayout&&brushLayout.getVisibility()==View.VISIBLE)
                    brushLayout.setVisibility(View.GONE);
            }else {
                brushView.brushDisabled=true;
                if (filtersLayout.getVisibility()==View.VISIBLE)
                    filtersLayout.setVisibility(View.GONE);
                if (blurLayout.getVisibility()==View.VISIBLE)
                    blurLayout.setVisibility(View.GONE);
                if (brushLayout.getVisibility()==View.VISIBLE)
                    brushLayout.setVisibility(View.GONE);
            }

    }
    /**
     * Wraps the bitmap in a StickerView, adds it on top of stickerLayout, records it in
     * stickerViews and makes it the selected sticker. A null bitmap adds nothing.
     */
    public void addStickerView(Bitmap loadedImage) {
        if (loadedImage != null) {
            try {
                edited = true;
                final StickerView stickerView = new StickerView(this);
                stickerView.setBitmap(loadedImage);
                stickerView.setOperationListener(new StickerView.OperationListener() {

                    @Override
                    public void onRemove() {
                        stickerViews.remove(stickerView);
                        stickerLayout.removeView(stickerView);

                    }

                    @Override
                    public void onSelected(StickerView stickerView) {
                        // Moves edit mode from the previously selected sticker to the one just
                        // touched.
                        selectedSticker.setInEdit(false);
                        selectedSticker = stickerView;
                        edited = true;
                        selectedSticker.setInEdit(true);

                    }
                });

                // Each sticker fills the whole sticker layout and is centred in it, so stickers
                // are stacked in the order they were added.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                stickerLayout.addView(stickerView, lp);
                stickerViews.add(stickerView);
                selectSticker(stickerView);
            } catch (Exception e) {
                AppLog.error(e);
            }


        }
    }

    /**
     * Turns off edit mode on the old selection before switching it on for the new one, so only one
     * sticker shows its edit state at a time.
     */
    private void selectSticker(StickerView stickerView) {
        try {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            selectedSticker = stickerView;
            selectedSticker.setInEdit(true);
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    public void deselectSticker() {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
    }

    /**
     * Loads a sticker image and adds it as a selected sticker. Unlike backgrounds and borders, the
     * cache is not cleared for this path first.
     */
    public void loadSticker(String sticker_path) {
        AppLog.debug(logTag, "sticker_path:" + sticker_path);
        imageLoader.loadImage(sticker_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showProgress(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap photoImg) {
                showProgress(false);
                if (photoImg != null) {
                    AppLog.debug(logTag, " photoImg.getHeight():" + photoImg.getHeight());
                    AppLog.debug(logTag, "photoImg.getWidth():" + photoImg.getWidth());
                    addStickerView(photoImg);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showProgress(false);
            }
        });
    }
    /**
     * Clears the cached copies of the path, then loads it. On success showImage scales and blurs
     * it; on failure or cancel only the progress view is hidden.
     */
    private void loadBackground(String file_path) {
        AppLog.debug(logTag, "file_path:" + file_path);
        DiskCacheUtils.removeFromCache(file_path, imageLoader.getDiskCache());
        MemoryCacheUtils.removeFromCache(file_path, imageLoader.getMemoryCache());
        imageLoader.loadImage(file_path, new ImageLoadingListener() {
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
                showImage(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                AppLog.debug(logTag, "onLoadingCancelled");
                showProgress(false);
            }
        });
    }
    /**
     * The blur strength used by showImage and by the seek bar. The seek listener never stores a
     * value below 1.
     */
    private int blurLevel = 1;

    /**
     * Keeps the loaded bitmap as sourceBitmap, then does the scaling 1500 ms later on the main
     * thread. computeScaledBitmap reads mainFrame's measured size, which is 0 until layout has
     * run.
     */
    private void showImage(Bitmap loadedImage) {
        if (loadedImage != null) {
            try {
                edited = true;
                sourceBitmap=loadedImage;
                showProgress(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                        // Order matters: scale first, resize the frame and the image view to the
                        // scaled size and centre them, reset filteredBitmap, then show the blurred
                        // copy and fade it in.
                        baseBitmap = computeScaledBitmap();
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(baseBitmap.getWidth(), baseBitmap.getHeight());
                        params.gravity = Gravity.CENTER;
                        mainFrame.setLayoutParams(params);
                        bgImage.setLayoutParams(params);
                        filteredBitmap=baseBitmap;
                        bgImage.setImageBitmap(baseBitmap);
                        blurredBitmap = BlurHelper.blur(getHostActivity(), baseBitmap, blurLevel);
                        bgImage.setImageBitmap(blurredBitmap);
                        bgImage.startAnimation(AnimationUtils.loadAnimation(getHostActivity(), R.anim.fadeout));
                    }
                }, 1500);

            } catch (Exception e) {
                showProgress(false);
                e.printStackTrace();
                Toast.makeText(getHostActivity(), R.string.msg_fail_to_load_image, Toast.LENGTH_SHORT).show();
            }
        }
    }



    /**
     * Fits sourceBitmap inside the cached container size while keeping its aspect ratio, using
     * integer division. The wider side is fitted first, and the result is shrunk again if the
     * other side would overflow.
     */
    public Bitmap computeScaledBitmap() {
        int imageHeight = sourceBitmap.getHeight();
        int imageWidth = sourceBitmap.getWidth();
        if(containerHeight==0)
            containerHeight = mainFrame.getHeight();
        if(containerWidth==0)
            containerWidth  = mainFrame.getWidth();
        int maxHeight = containerHeight;
        int maxWidth  = containerWidth;

        int scaledWidth = imageWidth;
        int scaledHeight = imageHeight;

        // Landscape or square example in a 1080x1500 frame: a 4000x3000 image gives height
        // 1080*3000/4000 = 810 and width 1080, and 810 fits. In a 1080x600 frame a 3000x2000 image
        // first gives 1080x720, then the width becomes 600*1080/720 = 900 with height 600.
        if (imageWidth >= imageHeight) {
            scaledHeight = maxWidth * imageHeight / imageWidth;
            scaledWidth = maxWidth;
            if (scaledHeight > maxHeight) {
                scaledWidth = maxHeight * scaledWidth / scaledHeight;
                scaledHeight = maxHeight;
            }
        } else {
            // Portrait example in a 1080x1500 frame: a 2000x4000 image gives width 1500*2000/4000
            // = 750 and height 1500, and 750 is within 1080, so no second step is needed.
            scaledWidth = maxHeight * imageWidth / imageHeight;
            scaledHeight = maxHeight;
            if (scaledWidth > maxWidth) {
                scaledHeight = maxWidth * scaledHeight / scaledWidth;
                scaledWidth = maxWidth;
            }
        }
        // Passing false to createScaledBitmap turns off bilinear filtering during scaling.
        return Bitmap.createScaledBitmap(sourceBitmap, scaledWidth, scaledHeight, false);
    }

    boolean shown = false;

    /**
     * Routes each returned result by its request code. Any result hides the progress view first,
     * since the picker and several loaders show it before leaving the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showProgress(false);
        // TextActivity's rendered text image is decoded from its file and added as a sticker. An
        // undecodable file is skipped without a message.
        if (444 == requestCode) {
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("text_path")) {
                final String text_path = data.getStringExtra("text_path");
                if (text_path != null && text_path.length() != 0) {
                    try {
                        Bitmap textBitmap = BitmapFactory.decodeFile(text_path);
                        if(textBitmap!=null) {
                            AppLog.debug(logTag, "decodeFile getHeight is " + textBitmap.getHeight());
                            AppLog.debug(logTag, "decodeFile getHeight is " + textBitmap.getWidth());
                            addStickerView(textBitmap);
                        }
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                }
            }
        } else if (888 == requestCode) {
            // Both the path and the category must be non-empty. They are forwarded to
            // TextActivity, whose result comes back as 444 with a text_path.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null
                    && data.getExtras().containsKey("shayari_path") && data.getExtras().containsKey("shayari_category")) {
                final String shayari_category = data.getStringExtra("shayari_category");
                final String shayari_path = data.getStringExtra("shayari_path");
                if (shayari_category != null && shayari_category.length() != 0 && shayari_path != null && shayari_path.length() != 0)

                    try {
                        AppLog.debug(logTag, "shayari_path:" + shayari_path);
                        AppLog.debug(logTag, "shayari_category:" + shayari_category);
                        Intent intent = new Intent(getHostActivity(), TextActivity.class);
                        intent.putExtra("edttext_path", shayari_path);
                        intent.putExtra("shayari_category", shayari_category);
                        startActivityWithAd(getHostActivity(), intent, 444);
                    } catch (Exception e) {
                        AppLog.error(e);
                    }

            }
        } else if (292 == requestCode) {

            // The picked URI is resolved to a file path. startCropActivity is called even when no
            // path was resolved, and it shows a message when selectedFile is null or does not
            // exist.
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    Uri fileUri = data.getData();
                    AppLog.debug(logTag, "tmp_fileUri : " + fileUri.getPath());
                    String selectedImagePath = MediaPathResolver.resolvePath(getHostActivity(), fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        AppLog.debug(logTag, "selectedImagePath : " + selectedImagePath);
                        selectedFile = new File(selectedImagePath);
                        AppLog.debug(logTag, "fileUri : " + selectedFile.getAbsolutePath());

                    }
                }
                startCropActivity();
            }
        } else if (393 == requestCode) {
            // The crop result is copied into background.jpg, and then loaded, by the same steps as
            // a crop passed at launch.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null
                    && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                final String crop_path = data.getStringExtra("crop_path");
                final String image_path = data.getStringExtra("image_path");
                if (crop_path != null && crop_path.length() != 0 && image_path != null && image_path.length() != 0) {

                        try {
                            deleteInternalFile(backgroundFileName);
                            Bitmap tempBitmap = BitmapLoader.getInstance().loadFromFile(getHostActivity(), crop_path);
                            if (tempBitmap != null) {
                                backgroundPath  = "file:///" + saveBitmapToFile(tempBitmap, backgroundFileName);
                                loadBackground(backgroundPath);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                }
            }
        } else if (315 == requestCode) {
            // A gallery result may hold either a ready default image or a crop;
            // default_shayari_gallery is checked first, and both go through background.jpg.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                if(data.getExtras().containsKey("default_shayari_gallery")) {
                    final String default_shayari_gallery = data.getStringExtra("default_shayari_gallery");
                    if (default_shayari_gallery != null && default_shayari_gallery.length() != 0) {
                        AppLog.debug(logTag, "default_shayari_gallery::" + default_shayari_gallery);
                            try {
                                deleteInternalFile(backgroundFileName);
                                Bitmap tempBitmap = BitmapLoader.getInstance().loadFromFile(getHostActivity(), default_shayari_gallery);
                                if (tempBitmap != null) {
                                    backgroundPath  = "file:///" + saveBitmapToFile(tempBitmap, backgroundFileName);
                                    loadBackground(backgroundPath);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                    }
                } else if (data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                    final String crop_path = data.getStringExtra("crop_path");
                    final String image_path = data.getStringExtra("image_path");
                    if (crop_path != null && crop_path.length() != 0 && image_path != null && image_path.length() != 0) {
                        AppLog.debug(logTag, "crop_path::" + crop_path);
                        AppLog.debug(logTag, "image_path::" + image_path);
                        try {
                            deleteInternalFile(backgroundFileName);
                            Bitmap tempBitmap = BitmapLoader.getInstance().loadFromFile(getHostActivity(), crop_path);
                            if (tempBitmap != null) {
                                backgroundPath  = "file:///" + saveBitmapToFile(tempBitmap, backgroundFileName);
                                loadBackground(backgroundPath);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }else if (555 == requestCode) {
            // A non-empty edited text is shown in the snap view along with a hint toast; an empty
            // one hides the view.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null
                    && data.getExtras().containsKey("edttext_path")) {
                final String snaptext_path = data.getStringExtra("edttext_path");
                try {
                    if (snaptext_path != null && snaptext_path.length() != 0) {
                        Toast.makeText(getHostActivity(), "Long Press To Delete Snap Text", Toast.LENGTH_SHORT).show();
                        if(snapTextView.getVisibility()==View.INVISIBLE)
                        snapTextView.setVisibility(View.VISIBLE);
                        snapTextView.settextandaddview(snaptext_path);
                    }else{
                        snapTextView.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    AppLog.error(e);

                }
            }
        } else if (311 == requestCode) {
            // The sticker path is loaded by the image loader and becomes a new selected sticker.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null
                    && data.getExtras().containsKey("sticker_path")) {
                final String sticker_path = data.getStringExtra("sticker_path");
                if (sticker_path != null && sticker_path.length() != 0) {
                    AppLog.debug(logTag, "sticker_path::" + sticker_path);
                    loadSticker(sticker_path);
                }
            }
        } else if (312 == requestCode) {
            // The border image is loaded and set as the frame's foreground.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null
                    && data.getExtras().containsKey("border_path")) {
                final String border_path = data.getStringExtra("border_path");
                if (border_path != null && border_path.length() != 0) {
                    AppLog.debug(logTag, "border_path::" + border_path);
                    loadBorderImage(border_path);
                }
            }
        } else if (313 == requestCode) {
            // The returned path is loaded directly, without copying it into background.jpg or
            // updating backgroundPath.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null
                    && data.getExtras().containsKey("background_path")) {
                final String background_path = data.getStringExtra("background_path");
                if (background_path != null && background_path.length() != 0) {
                    AppLog.debug(logTag, "background_path::" + background_path);
                   loadBackground(background_path);
                }

            }
        }
        else if (666 == requestCode) {
            // A successful return from the share screen finishes this editor as well.
            if (resultCode == RESULT_OK) {
               finish();
            }
        }else if (108 == requestCode) {
            // Any result for request 108 triggers another direct-ad attempt.
            showDirectAdOrFallback();
        }
    }

    


    /**
     * Shows the progress view before handing off to any app that can return an image;
     * onActivityResult hides it when control returns.
     */
    public void openImagePicker() {
        try {
            showProgress(true);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 292);
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Sends the chosen file's absolute path to the crop screen with request 393. Without an
     * existing file it only shows a message.
     */
    public void startCropActivity() {

        if (selectedFile != null && selectedFile.exists()) {
            String path = selectedFile.getAbsolutePath();
            AppLog.debug(logTag, "file_path::" + path);
            try {
                Intent intent = new Intent(getHostActivity(), CropActivity.class);
                intent.putExtra("image_uri", path);
                startActivityWithAd(getHostActivity(), intent, 393);
            } catch (Exception e) {

                e.printStackTrace();
            }
        } else {
            messageHelper.show(getHostActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }

    }

    //Filters
    private ArrayList<String> filterNames = new ArrayList<>();
    /**
     * filterNames is filled once through loadFilters; this flag guards that single call.
     */
    boolean filtersLoaded=false;

    /**
     * Parses filters.json as a JSON array of strings and appends the names. The adapter is given
     * the list even when the asset is missing or empty, in which case the list stays empty.
     */
    private void loadFilters() {
        String response = readAssetText("filters.json");
        if (response != null && response.length() > 0) {
            AppLog.debug(logTag, "loadFilters response:" + response);
            Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> filtersArrayList = new Gson().fromJson(response, listType);
            if (filtersArrayList != null && !filtersArrayList.isEmpty()) {
                AppLog.debug(logTag, "filtersArrayList:" + filtersArrayList.size());
                filterNames.addAll(filtersArrayList);
            }
        }
        filterAdapter.setItems(filterNames);
    }


    /**
     * Captures and saves the frame off the main thread, with the progress view shown from
     * onPreExecute until onSaved.
     */
    private class SaveImageTask extends AsyncTask<FrameLayout, Void, String> {


        @Override
        protected String doInBackground(FrameLayout... params) {
            return saveLayout(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onSaved(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        /**
         * Only the first frame passed in is captured. Any error is reported and turns into a null
         * result.
         */
        protected String saveLayout(FrameLayout... params) {
            String output = null;
            try {
                Bitmap newBitmap = AppUtils.captureLayout(params[0]);
                if (newBitmap != null) {
                    output = AppUtils.saveImage(getHostActivity(), newBitmap, fileName, jpegQuality, imageFormat);
                }

            } catch (Exception e) {
                AppLog.reportError(getHostActivity(), "SaveFilesTask", e);
            }
            return output;
        }

        /**
         * A non-empty path opens the share screen with request 666. A null or empty path only
         * hides the progress; the toast appears only if starting the share screen throws.
         */
        protected void onSaved(final String path) {
            super.onPostExecute(path);
            try {
                showProgress(false);
                if (path != null && path.length() != 0) {
                    Intent intent = new Intent(getHostActivity(), ShareActivity.class);
                    intent.putExtra("image_uri", path);
                    intent.putExtra("from_main", true);
                    startActivityWithAd(getHostActivity(), intent, 666);
                }
            } catch (Exception e) {
                Toast.makeText(getHostActivity(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
                AppLog.error(e);
            }


        }
    }

    /**
     * Applies one filter to baseBitmap in the background and shows the result on bgImage when
     * done.
     */
    private class FilterTask extends AsyncTask<Void, Void, Bitmap> {
        int filterType = 0;

        /**
         * The adapter position, used as the filter number by applyFilter.
         */
        FilterTask(int filterType) {
            this.filterType = filterType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        /**
         * Writes the outer filteredBitmap field and returns it. Number 0 uses baseBitmap as is; if
         * applyFilter throws, the previous filteredBitmap is returned and shown instead.
         */
        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                if (filterType == 0) {
                    AppLog.debug(logTag, "filter:: original");
                    filteredBitmap=baseBitmap;
                } else {
                    AppLog.debug(logTag, "filter::not null");
                    filteredBitmap=applyFilter(baseBitmap, filterType);
                }
            } catch (Exception e) {
                AppLog.error(e);
            }
            return filteredBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap filteredBitmap) {
            onFilterApplied(filteredBitmap);
        }

        /**
         * A null result leaves bgImage unchanged and does not mark the picture as edited.
         */
        protected void onFilterApplied(Bitmap filteredBitmap) {
            super.onPostExecute(filteredBitmap);
            showProgress(false);
            if (filteredBitmap != null) {
                AppLog.debug(logTag, "filter::applay");
                edited=true;
                bgImage.setImageBitmap(filteredBitmap);
            } else {
                AppLog.debug(logTag, "filter::not applay");
            }
        }
    }

    // Unknown filter types return the source bitmap unchanged
    private Bitmap applyFilter(Bitmap sourceBitmap, int filterType) {
        // The parameter hides the field of the same name; callers pass baseBitmap. For case 12 on
        // a 1080x810 image the light sits at (540, 405) with radius min(540, 405) = 405.
        Bitmap outputBitmap = sourceBitmap;
        switch (filterType) {
            case 0:
                break;
            case 1:
                outputBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.GRAY);
                break;
            case 2:
                outputBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.RELIEF);
                break;
            case 3:
                outputBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.AVERAGE_BLUR, 9);
                break;
            case 4:
                outputBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.OIL, 10);
                break;
            case 5:
                outputBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.NEON, 200, 50, 100);
                break;
            case 6:
                outputBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.PIXELATE, 9);
                break;
            case 7:
                outputBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.TV);
                break;
            case 8:
                outputBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.INVERT);
                break;
            case 9:
                outputBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.BLOCK);
                break;
            case 10:
                outputBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.OLD);
                break;
            case 11:
                outputBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.SHARPEN);
                break;
            case 12:
                int width = sourceBitmap.getWidth();
                int height = sourceBitmap.getHeight();
                outputBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.LIGHT, width / 2, height / 2, Math.min(width / 2, height / 2));
                break;
            case 13:
                width = sourceBitmap.getWidth();
                // Integer arithmetic before the widening to double: width 1080 gives 540 * 95 =
                // 51300, then 51300 / 100 = 513, so the radius is 513.0.
                double radius = (width / 2) * 95 / 100;
                outputBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.LOMO, radius);
                break;
            case 14:
                outputBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.HDR);
                break;
            case 15:
                outputBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.GAUSSIAN_BLUR, 1.2);
                break;
            case 16:
                outputBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.SOFT_GLOW, 0.6);
                break;
            case 17:
                outputBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.SKETCH);
                break;
            case 18:
                outputBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.MOTION_BLUR, 5, 1);
                break;
            case 19:
                outputBitmap = ImageFilter.applyFilter(sourceBitmap, ImageFilter.Filter.GOTHAM);
                break;
        }
        return outputBitmap;
    }

    /**
     * Removes a file from the app's internal files directory if it exists. Failures are only
     * printed.
     */
    private void deleteInternalFile(String fileName) {
        try {
            File fileToDelete = new File(getFilesDir(), fileName);
            if (fileToDelete.exists())
                fileToDelete.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One shared name for the background copy, so each new background overwrites the last; that
     * reuse of the same path is why loadBackground clears the cache first.
     */
    public String backgroundFileName="background.jpg";

    /**
     * Writes the bitmap as JPEG at quality 100 to internal storage under fileName, replacing any
     * earlier file. It then passes the file to AppUtils.scanMediaFile and returns its absolute path.
     */
    private String saveBitmapToFile(Bitmap bmpOut, String fileName) {
        File mfile = new File(getFilesDir(), fileName);
        try {
            FileOutputStream out = new FileOutputStream(mfile);
            bmpOut.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The absolute path is returned even when writing threw IOException, and the caller builds
        // its file URI from it either way.
        AppUtils.scanMediaFile(getHostActivity(), mfile);
        AppLog.debug(logTag, "save_path:" + mfile.getAbsolutePath());
        return mfile.getAbsolutePath();
    }
}
