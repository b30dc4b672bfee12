/*
 * Shows remote images in ImageViews using three tiers: a process-wide LRU map of decoded bitmaps
 * keyed by size and url, files in the external cache dir named by the url's MD5, and a network
 * fetch. DisplayImage answers from memory at once. Otherwise it queues load on a shared
 * three-thread pool, which reuses or downloads the file, decodes it, caches the bitmap and posts
 * it back to the main thread. A per-loader view-to-key map ensures only the latest request bound
 * to a view is shown.
 */
package com.dalvenor.app.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread, keeping them in memory and in &lt;external storage&gt;/dalvenor/cache/images
 * (which clear cache deletes).
 * The SharedPreferences passed in (the app uses "images") record, per url, when the file
 * was fetched; a url missing there (e.g. after "clear cache") is fetched again.
 */
public class ImageLoader {
    /**
     * Access-ordered, so a get counts as use and the least recently used bitmap goes once there
     * are more than 40. The synchronized wrapper matters because even get reorders entries. Being
     * static, it is shared by all loaders.
     */
    private static final Map<String, Bitmap> memory = Collections.synchronizedMap(
            new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                    return size() > 40;
                }
            });
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * Results are posted here because views may only be touched on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the latest key asked for per view; weak keys let discarded views be collected, and a
     * late result for an older key is dropped.
     */
    private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final File dir;

    public ImageLoader(Context context) {
        dir = new File(Environment.getExternalStorageDirectory(), "dalvenor/cache/images");
        dir.mkdirs();
    }

    /** Shows the image at its own size. */
    public void DisplayImage(String url, ImageView imageView, SharedPreferences prefs) {
        DisplayImage(url, imageView, prefs, 0);
    }

    /** Shows the image, decoded no smaller than size pixels on each side (0 = full size). */
    public void DisplayImage(final String url, final ImageView imageView, final SharedPreferences prefs, final int size) {
        // Size is part of the key, so "0:u" and "200:u" are separate bitmaps that share one file.
        final String key = size + ":" + url;
        // Recorded before the memory check, so a still pending load for this view's previous key
        // no longer matches and is not shown.
        views.put(imageView, key);
        Bitmap bitmap = memory.get(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageDrawable(null);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = load(url, prefs, size);
                // On failure the view stays empty and nothing is cached, so a later call tries
                // again.
                if (loaded == null) {
                    return;
                }
                memory.put(key, loaded);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(views.get(imageView))) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    /** The image from the file cache, or null when it was never loaded. */
    public Bitmap getCachedImage(String url, int size) {
        // Reads only the file tier: no memory lookup, no prefs check, no download.
        File file = file(url);
        return file.exists() ? decode(file, size) : null;
    }

    public void clearCache() {
        memory.clear();
        // Prefs are left alone; load refetches anyway once the file is gone. Leftover .part files
        // are deleted too.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File file(String url) {
        return new File(dir, Utilities.md5(url));
    }

    private Bitmap load(String url, SharedPreferences prefs, int size) {
        File file = file(url);
        try {
            // Refetched when the file is missing or prefs no longer holds a timestamp for the url.
            if (!file.exists() || !prefs.contains(url)) {
                dir.mkdirs();
                // Downloads into a .part file and renames it into place, so a decode never sees a
                // half-written image. The timestamp is written only after the rename succeeds.
                File part = new File(dir, file.getName() + ".part");
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(part);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
                if (!part.renameTo(file)) {
                    return null;
                }
                prefs.edit().putLong(url, System.currentTimeMillis()).commit();
            }
            return decode(file, size);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decode(File file, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int scale = 1;
        // Doubles the sample size while both halved sides still reach size. For 1000x800 with size
        // 200: scale 2 fits (500x400), scale 4 fits (250x200), 8 fails (125), so it decodes at
        // 250x200. Size 0 keeps scale 1.
        while (size > 0 && options.outWidth / (scale * 2) >= size && options.outHeight / (scale * 2) >= size) {
            scale *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
