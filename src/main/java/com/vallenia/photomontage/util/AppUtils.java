/*
 * Static helpers used across the app. Every preference read and write goes through one private
 * file reached through the application context, so all screens and AdScheduler see the same
 * values. The picture helpers work together: captureLayout makes a bitmap, saveImage writes it
 * into the pictures folder and has the media scanner index it, getSavedImagePaths lists that
 * folder, and deleteFile with removeFromMediaStore undo a save. Typefaces are loaded from assets
 * once and cached in static fields.
 */
package com.vallenia.photomontage.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Helpers shared by the screens: the one preferences file, network state, dates, typefaces,
 * saving a layout as a picture and the media store.
 */
public class AppUtils {
    public static final String PREFERENCES = "name_art_preferences";
    /** Folder under the public pictures folder that saved pictures go to. */
    public static final String SAVE_FOLDER = "NameArt";
    public static final String HINDI_FONT = "fonts/Lohit-Devanagari.ttf";
    public static final String ENGLISH_FONT = "fonts/DejaVuSans.ttf";

    /**
     * Loaded on first request and then kept for the life of the process, so later calls skip
     * reading the asset.
     */
    private static Typeface hindiTypeface, englishTypeface;

    /**
     * Going through the application context gives the same file whichever activity or service
     * calls.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a put already sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return preferences(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return preferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return preferences(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String formatDate(long timeMillis, String pattern) {
        // Locale.US keeps digits and month names the same whatever the device language.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMillis));
    }

    /** Rewrites a date from one pattern to another; a date that does not parse is returned as it is. */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            // Parses with fromPattern and formats with toPattern, e.g. from dd-MM-yyyy to
            // yyyy-MM-dd; a parse failure is logged and the input comes back unchanged.
            return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (Exception e) {
            AppLog.error(e);
            return date;
        }
    }

    /** Whole days from one yyyy-MM-dd date to another; 0 when either does not parse. */
    public static int getDayDifference(String fromDate, String toDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            long millis = format.parse(toDate).getTime() - format.parse(fromDate).getTime();
            // Rounding to the nearest day absorbs an hour lost or gained across a clock change,
            // e.g. 82800000 ms is 0.958 days and rounds to 1; a later fromDate gives a negative
            // count.
            return (int) Math.round(millis / (double) TimeUnit.DAYS.toMillis(1));
        } catch (Exception e) {
            AppLog.error(e);
            return 0;
        }
    }

    /** Milliseconds from one time in milliseconds, as text, to another; 0 when either is not a number. */
    public static long timeDifference(String fromMillis, String toMillis) {
        try {
            // e.g. "1000" and "4500" give 3500; null or non-numeric text throws
            // NumberFormatException, which is logged and gives 0.
            return Long.parseLong(toMillis) - Long.parseLong(fromMillis);
        } catch (Exception e) {
            AppLog.error(e);
            return 0;
        }
    }

    /** The context that dialogs are built on: the activity itself. */
    public static Context getDialogContext(Context context) {
        // Returns its argument unchanged.
        return context;
    }

    public static Typeface getHindiTypeface(Context context) {
        if (hindiTypeface == null) {
            hindiTypeface = Typeface.createFromAsset(context.getAssets(), HINDI_FONT);
        }
        return hindiTypeface;
    }

    public static Typeface getEnglishTypeface(Context context) {
        if (englishTypeface == null) {
            englishTypeface = Typeface.createFromAsset(context.getAssets(), ENGLISH_FONT);
        }
        return englishTypeface;
    }

    /** Draws the view, at its laid-out size, into a new bitmap; null before it has a size. */
    public static Bitmap captureLayout(View view) {
        // A view that has not been laid out yet has width or height 0, and Bitmap.createBitmap
        // throws for a zero size, so such a view gives null.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view and its children onto the bitmap as they look now; the parent's
        // background is not drawn.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static File getSaveFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SAVE_FOLDER);
    }

    /**
     * Writes the bitmap as name.format ("jpg" or "jpeg" as JPEG, anything else as PNG) into the
     * save folder, tells the media store and returns the file's path.
     */
    public static String saveImage(Context context, Bitmap bitmap, String name, int quality, String format) throws Exception {
        File folder = getSaveFolder();
        // The folder may already exist; an exception is thrown only when it is missing and cannot
        // be created.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new java.io.IOException("Cannot create " + folder);
        }
        // FileOutputStream truncates, so a picture with the same name and format is overwritten.
        File file = new File(folder, name + "." + format);
        // The test ignores case, e.g. "JPG" gives JPEG while "webp" gives PNG data in a file that
        // still ends in .webp.
        Bitmap.CompressFormat compressFormat = format.equalsIgnoreCase("jpg") || format.equalsIgnoreCase("jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        OutputStream out = new FileOutputStream(file);
        try {
            // For PNG, which is lossless, the quality value is ignored.
            bitmap.compress(compressFormat, quality, out);
        } finally {
            // The stream is closed even when compress throws, and the exception then reaches the
            // caller.
            out.close();
        }
        // Indexing the new file makes it show up in gallery apps without a rescan of the whole
        // folder.
        scanMediaFile(context, file);
        return file.getAbsolutePath();
    }

    /** The saved pictures, newest first. */
    public static ArrayList<String> getSavedImagePaths() {
        ArrayList<String> paths = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be read, which gives an
        // empty list.
        File[] files = getSaveFolder().listFiles();
        if (files == null) {
            return paths;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long ta = a.lastModified(), tb = b.lastModified();
                // Compares rather than subtracts, so no long-to-int cast can overflow; newer files
                // sort first.
                return ta < tb ? 1 : (ta > tb ? -1 : 0);
            }
        });
        for (File file : files) {
            // Lowercasing lets ".PNG" and ".Jpg" match; folders and other file types are skipped.
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    public static boolean deleteFile(Context context, String path) {
        File file = new File(path);
        // Gives false both when the file is missing and when the delete fails; the media store row
        // is left for removeFromMediaStore.
        return file.exists() && file.delete();
    }

    public static void scanMediaFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    public static void removeFromMediaStore(Context context, File file) {
        try {
            // Deletes the rows whose DATA column equals this path; any exception is logged and
            // swallowed.
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not visible as
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getVersionCode(Context context) {
        try {
            // Falls back to 0 should the app's own package not be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static Bitmap createColorBitmap(int color) {
        // Always 720 by 720 pixels, filled with the one color.
        Bitmap bitmap = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The last path segment of a url without its extension, e.g. "a/b/c.png" gives "c". */
    public static String getNameFromUrl(String url) {
        // Only the path is used, so a query is dropped, e.g. "a/b/c.png?x=1" gives "c"; a url with
        // no path segment gives "".
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that only starts with a dot whole, and only the last extension is
        // cut, e.g. "a.tar.gz" gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Timeouts for the app's requests; with retry a failed request is tried twice more. */
    public static void setupHttpClient(Context context, AsyncHttpClient client, boolean retry) {
        // 20 seconds for the connection and the response; with retry on there are 2 further tries,
        // 1000 ms apart.
        client.setTimeout(20 * 1000);
        client.setMaxRetriesAndTimeout(retry ? 2 : 0, 1000);
    }
}
