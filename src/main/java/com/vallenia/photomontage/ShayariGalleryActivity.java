/*
 * Shows a three-column grid of images and returns a chosen image to the caller as a file path.
 * loadGalleryItems fills the grid with a fixed tile that opens the device picker, an optional
 * background path from the launching intent, and the gallery entries parsed from the stored
 * "meta_data" JSON. Tapping a remote entry runs loadImage, whose listener hands the bitmap to
 * SaveWallpaperTask; that task writes a PNG into app-private storage and then calls
 * returnSelectedPath to finish with RESULT_OK. Tapping the tile instead goes through the
 * storage-permission check, the system content picker and CropActivity, and the crop result is
 * passed back with both paths.
 */
package com.vallenia.photomontage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.android.objects.MetaDataCategory;
import com.google.gson.Gson;
import com.nameeditorinstyle.nameart.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.vallenia.photomontage.adapter.ImageGridAdapter2;
import com.vallenia.photomontage.util.AppLog;
import com.vallenia.photomontage.util.AppUtils;
import com.vallenia.photomontage.util.MediaPathResolver;
import com.vallenia.photomontage.util.PermissionCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShayariGalleryActivity extends AdHostActivity {
	private String logTag = ShayariGalleryActivity.class.getSimpleName();
	/**
	 * Image URIs shown by the grid, in order. loadGalleryItems clears and refills it, and index 0
	 * is always the drawable tile.
	 */
	private ArrayList<String> galleryItems = new ArrayList<String>();
	ImageLoader imageLoader;
	private ProgressDialog progressDialog;
	/**
	 * Optional path taken from the "background_path" extra. When it is non-empty it becomes the
	 * second grid entry.
	 */
	private String backgroundPath;
	/**
	 * PNG most recently written by SaveWallpaperTask. It is assigned on the background thread.
	 */
	File savedFile;
	/**
	 * File resolved from a picker result. startCropActivity reads it, so onActivityResult must set
	 * it before calling that method.
	 */
	File selectedFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shayari_gallery);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		
		if(getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().containsKey("background_path"))
		{
			backgroundPath=getIntent().getExtras().getString("background_path");
		}

		// The loader is fetched before the adapter is built, because the adapter receives it.
		// Items are loaded before setItems so the grid starts filled.
		initImageLoader();
		loadGalleryItems();

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_shayari_gallery);
		recyclerView.setLayoutManager(new GridLayoutManager(getHostActivity(), 3));
		ImageGridAdapter2 galleryAdapter = new ImageGridAdapter2(getHostActivity(), imageLoader);
		recyclerView.setAdapter(galleryAdapter);
		galleryAdapter.setItems(galleryItems);
		recyclerView.setHasFixedSize(true);

		galleryAdapter.setOnItemClickListener(new ImageGridAdapter2.OnItemClickListener() {
			@Override
			public void onItemClick(int position, View v) {
				try {
					// The path comes from the clicked view's tag, not from the position. A null or
					// empty tag is ignored.
					String imagePath = (String) v.getTag();
					if (imagePath != null && imagePath.length() != 0) {
						// The drawable tile opens the device gallery
						if (imagePath.startsWith("drawable://")) {
							openDeviceGallery();
						} else {
							loadImage(imagePath);
						}
					}
				} catch (Exception e) {
					AppLog.error(e);
				}
			}
		});

		((ImageView) findViewById(R.id.img_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The ad is attempted only when a network is available.
		if (AppUtils.isNetworkAvailable(getHostActivity())) {
			showDirectAdOrFallback();
		}
	}

	@Override
	public void onBackPressed() {
		// RESULT_CANCELED tells the caller that no image was chosen. Both the back key and the
		// cancel image end here.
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

	private void loadGalleryItems() {
		galleryItems.clear();
        // The tile is added first, so the grid always begins with the picker entry, even when no
        // metadata is stored.
        galleryItems.add("drawable://" + R.drawable.gallery_tile);

        if(backgroundPath!=null && backgroundPath.length()!=0)
        {
        	galleryItems.add(backgroundPath);
        }
        

		// The stored "meta_data" string is used only when it is non-empty. Otherwise the grid
		// keeps only the tile and the optional background.
		if (AppUtils.getString(getHostActivity(), "meta_data", "").length() != 0) {
			String response = AppUtils.getString(getHostActivity(), "meta_data", "");
			AppLog.debug(logTag, "meta_data:" + response);

			try {
				JSONObject jsonObject = new JSONObject(response);
				// The JSON check only gates the parse. Gson then maps the whole response onto
				// MetaDataCategory, and its shayariGalleryDatas list is appended after the fixed
				// entries. A missing or null "shayari_gallery" key adds nothing.
				if (!jsonObject.isNull("shayari_gallery")) {
					Type type = new TypeToken<MetaDataCategory>() {
					}.getType();
					MetaDataCategory metaDataCategory = new Gson().fromJson(response, type);
					if (metaDataCategory != null && metaDataCategory.shayariGalleryDatas != null && !metaDataCategory.shayariGalleryDatas.isEmpty()) {
						AppLog.debug(logTag, "shayari_gallery ArrayList:" + metaDataCategory.shayariGalleryDatas.size());

						galleryItems.addAll(metaDataCategory.shayariGalleryDatas);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows or hides one shared spinner dialog. The dialog is built once, so the message passed on
	 * the first show is kept for later shows. Hiding a dialog that is missing or already hidden
	 * does nothing.
	 */
	private void showProgress(boolean flag, String message) {
		if (flag) {
			try {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(getHostActivity());
					progressDialog.setCancelable(false);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(message);
				}

				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.show();
				}
			} catch (Exception e) {
				AppLog.error(e);
			}
		} else {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				AppLog.error(e);
			}
		}
	}

	/**
	 * Removes the URL from the loader's disk and memory caches first, so the image is fetched
	 * fresh and not served from a cached copy. The spinner shows when loading starts. A failure, a
	 * cancel or a null bitmap hides it, while a loaded bitmap leaves it up until the save task
	 * finishes.
	 */
	public void loadImage(final String url) {
		AppLog.debug(logTag, "url_path:" + url);

		DiskCacheUtils.removeFromCache(url, imageLoader.getDiskCache());
		MemoryCacheUtils.removeFromCache(url, imageLoader.getMemoryCache());
		imageLoader.loadImage(url, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				String message = getString(R.string.please_wait);
				showProgress(true, message);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				showProgress(false, "");
				permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_no_images_found));
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					// The spinner stays visible here; showSavedResult dismisses it once the file
					// has been written.
					new SaveWallpaperTask(url, loadedImage).execute();
				} else {
					showProgress(false, "");
					permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_no_images_found));
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				showProgress(false, "");
			}
		});
	}

	/**
	 * Writes the loaded bitmap to a PNG in the app files directory off the main thread. It hands
	 * the absolute path, or null on any failure, to onPostExecute.
	 */
	private class SaveWallpaperTask extends AsyncTask<String, String, String> {
		private String sourceUrl;
		private Bitmap bitmap;
		String outputName = "";

		public SaveWallpaperTask(final String sourceUrl, final Bitmap bitmap) {
			this.sourceUrl = sourceUrl;
			this.bitmap = bitmap;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			String sdcardPath = null;

			try {
				// The file name puts AppUtils.getNameFromUrl(sourceUrl) between a fixed prefix and
				// suffix. A file with the same name in the files directory is overwritten, because
				// FileOutputStream truncates it.
				outputName = "Name editor in style_" + AppUtils.getNameFromUrl(sourceUrl) + "Default_Gallery_Image.png";

				if (bitmap != null) {
					FileOutputStream fos = null;
					try {
						savedFile = new File(getFilesDir(), outputName);
						fos = new FileOutputStream(savedFile);
						// sdcardPath is set only after compress returns without throwing, so an
						// exception here leaves the result null.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						sdcardPath = savedFile.getAbsolutePath();
					} catch (Exception e) {
						AppLog.reportError(getHostActivity(), "SaveFilesTask", e);
					} finally {
						if (fos != null) {
							// Closing in finally releases the stream on both paths. An exception
							// from close falls to the outer catch, and the method still returns
							// whatever path was already set.
							fos.close();
						}
					}
				}

			} catch (Exception e) {
				AppLog.error(e);
			}
			return sdcardPath;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			showSavedResult(result);
		}

		/**
		 * Always hides the spinner first. A path to an existing file is returned to the caller. A
		 * path whose file is gone is removed from the media store and a not-found message is
		 * shown. A null or empty path shows the save-failed message.
		 */
		protected void showSavedResult(final String result) {
			try {
				showProgress(false, "");
				if (result != null && result.length() != 0) {
					AppLog.debug(logTag, "Wallpaper has been download successfully.");
					File tmpFile = new File(result);
					if (tmpFile.exists()) {
						returnSelectedPath(result);
					} else {
						AppUtils.removeFromMediaStore(getHostActivity(), tmpFile);
						permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_no_images_found));
					}
				} else {
					permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_failed_to_save_image));
				}
			} catch (Exception e) {
				permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_failed_to_save_image));
				AppLog.error(e);
			}
		}
	}

	/**
	 * Clears the loader caches for the saved path so the new image is not shown stale, has the
	 * media scanner process the file, and finishes with the path under "default_shayari_gallery".
	 * A null or empty path leaves the activity open.
	 */
	public void returnSelectedPath(String sdcardPath) {
		if (sdcardPath != null && sdcardPath.length() > 0) {
			DiskCacheUtils.removeFromCache(sdcardPath, imageLoader.getDiskCache());
			MemoryCacheUtils.removeFromCache(sdcardPath, imageLoader.getMemoryCache());

			AppLog.debug("sdcardPath", sdcardPath);
			File sdcardImgFile = new File(sdcardPath);
			AppUtils.scanMediaFile(getHostActivity(), sdcardImgFile);

			Intent intent = new Intent();
			intent.putExtra("default_shayari_gallery", sdcardPath);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void openDeviceGallery() {
		// Without storage permission this only requests it with PermissionCodes.STORAGE; it does
		// not open the picker itself.
		if (hasStoragePermissions()) {
			openImagePicker();
		} else {
			requestStoragePermissions(PermissionCodes.STORAGE);
		}
	}

	public void openImagePicker() {
		try {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			// Request code 292 must match the check in onActivityResult.
			startActivityForResult(intent, 292);
		} catch (Exception e) {
			AppLog.error(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 292) {
			if (resultCode == RESULT_OK) {
				// An earlier pick's file must not stand in for a pick that resolves to no path.
				selectedFile = null;
				if (data != null && data.getData() != null) {
					Uri selectedImageUri = data.getData();
					AppLog.debug(logTag, "tmp_fileUri : " + selectedImageUri.getPath());

					String selectedImagePath = MediaPathResolver.resolvePath(getHostActivity(), selectedImageUri);
					if (selectedImagePath != null && selectedImagePath.length() != 0) {
						AppLog.debug(logTag, "selectedImagePath : " + selectedImagePath);
						selectedFile = new File(selectedImagePath);
						AppLog.debug(logTag, "fileUri : " + selectedFile.getAbsolutePath());
					}
				}
				// startCropActivity runs after every successful pick. If no path was resolved,
				// selectedFile is still null and it shows the not-found message.
				startCropActivity();
			}
		} else if (requestCode == 393) {
			// The crop result is accepted only when both extras are present and non-empty. It is
			// then forwarded unchanged to this activity's caller.
			if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
				String cropPath = data.getStringExtra("crop_path");
				String imagePath = data.getStringExtra("image_path");

				if (cropPath != null && cropPath.length() != 0 && imagePath != null && imagePath.length() != 0) {
					AppLog.debug(logTag, "crop_path::" + cropPath);
					AppLog.debug(logTag, "image_path::" + imagePath);

					try {
						Intent intent = new Intent();
						intent.putExtra("image_path", imagePath);
						intent.putExtra("crop_path", cropPath);
						setResult(RESULT_OK, intent);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Passes the absolute path as "image_uri" to CropActivity under request code 393, which
	 * onActivityResult matches. A null or deleted file shows a message instead.
	 */
	public void startCropActivity() {
		if (selectedFile != null && selectedFile.exists()) {
			String path = selectedFile.getAbsolutePath();
			AppLog.debug(logTag, "file_path::" + path);
			Intent intent = new Intent(getHostActivity(), CropActivity.class);
			intent.putExtra("image_uri", path);
			startActivityForResult(intent, 393);
		} else {
			permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
		}
	}
}
