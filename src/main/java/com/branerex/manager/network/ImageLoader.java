/*
 * Loads remote pictures into ImageViews. display first looks in an in-memory LRU of decoded
 * bitmaps keyed by the trimmed URL. On a miss it shows the placeholder and hands the URL to a
 * three-thread pool, where load reads the bytes from a disk file named after the URL or downloads
 * and saves them, then decodes a downsampled bitmap. The result is posted back to the main thread
 * and put in the memory cache, and it is shown only if the ImageView still asks for that URL,
 * which is tracked in a weak map. One lazily built instance owns the caches, the pool and that
 * map.
 */
package com.branerex.manager.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.branerex.util.TmbLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures from http(s) URLs into ImageViews, with a memory cache and a disk cache in the
 * app's cache directory. displayImage must be called on the main thread.
 *
 * While a picture loads, and when it fails, the placeholder shows: in the default view when one
 * is given (the view is shown and the ImageView cleared), otherwise as the ImageView's own image.
 * On success the picture (or what the listener returns for it) is set and the default view hidden.
 * A recycled ImageView only ever gets the picture of the last URL asked for it.
 */
public class ImageLoader {

    /**
     * Both callbacks run on the main thread: onLoadingFailed from display or from the posted
     * result, and onLoadingComplete from showBitmap on every memory-cache hit as well as after a
     * load.
     */
    public interface OnImageLoadingListener {
        void onLoadingFailed(ImageView imageView);

        /**
         * @return the bitmap to show (may be a transformed copy); null shows the loaded one.
         */
        Bitmap onLoadingComplete(ImageView imageView, Bitmap bitmap);
    }

    private static final TmbLogger sLogger = TmbLogger.getInstance(ImageLoader.class.getSimpleName());
    private static final int TIMEOUT_MS = 20000;
    private static final int MAX_SIDE_PX = 1280;
    private static final String DISK_DIR = "images";

    /**
     * Built on the first getInstance call and kept for the life of the process.
     */
    private static ImageLoader sInstance;

    private final Context mContext;
    private final LruCache<String, Bitmap> mMemoryCache;
    private final ExecutorService mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The URL last asked for each ImageView; main thread only.
     */
    private final Map<ImageView, String> mRequested = new WeakHashMap<ImageView, String>();

    private ImageLoader(Context context) {
        // The application context is kept, so the singleton does not hold on to the Activity of
        // whoever called first.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The budget is in KB and is an eighth of the maximum heap. For example, a 256 MB heap
        // gives 32768 KB; the floor below is 1024 KB.
        int cacheKb = (int) Math.min(Runtime.getRuntime().maxMemory() / 1024 / 8, Integer.MAX_VALUE);
        mMemoryCache = new LruCache<String, Bitmap>(Math.max(cacheKb, 1024)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // The size is in KB and is at least 1, so even tiny bitmaps count against the
                // budget. For example, a 1280x960 ARGB_8888 bitmap is 4,915,200 bytes, which is
                // 4800 KB.
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
        // Three worker threads run downloads, decodes and cache clearing. newThread is
        // synchronized because the pool may create threads from several threads at once.
        mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
            private int mCount;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "ImageLoader-" + (++mCount));
                t.setDaemon(true);
                return t;
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; later context arguments
     * are ignored.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageLoader(context);
        }
        return sInstance;
    }

    public static void displayImage(String url, ImageView imageView, int placeholderResId) {
        displayImage(url, imageView, placeholderResId, null, null);
    }

    public static void displayImage(String url, ImageView imageView, int placeholderResId, View defaultView) {
        displayImage(url, imageView, placeholderResId, defaultView, null);
    }

    public static void displayImage(String url, ImageView imageView, int placeholderResId, View defaultView,
                                    OnImageLoadingListener listener) {
        // A null view is dropped without any listener call.
        if (imageView == null) {
            return;
        }
        getInstance(imageView.getContext()).display(url, imageView, placeholderResId, defaultView, listener);
    }

    /**
     * Empties the memory cache and deletes the pictures on disk.
     */
    public void clearCache() {
        mMemoryCache.evictAll();
        // The files are deleted on the pool, off the calling thread, and may run alongside loads
        // that are already in flight.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File[] files = diskDir().listFiles();
                if (files != null) {
                    for (File f : files) {
                        f.delete();
                    }
                }
            }
        });
    }

    private void display(final String url, final ImageView imageView, final int placeholderResId, final View defaultView,
                         final OnImageLoadingListener listener) {
        // A null URL becomes the empty key. That key skips the memory lookup and fails the scheme
        // check below, so the placeholder shows and the listener hears of a failure.
        final String key = url != null ? url.trim() : "";
        // The request is recorded before any return, so an older load still pending for this view
        // sees the mismatch and leaves the view alone.
        mRequested.put(imageView, key);

        Bitmap cached = key.length() > 0 ? mMemoryCache.get(key) : null;
        if (cached != null) {
            showBitmap(imageView, cached, defaultView, listener);
            return;
        }

        showPlaceholder(imageView, placeholderResId, defaultView);
        // Only http and https are fetched; any other string counts as an immediate failure.
        if (!key.startsWith("http://") && !key.startsWith("https://")) {
            if (listener != null) {
                listener.onLoadingFailed(imageView);
            }
            return;
        }

        // Requests are not merged: two views asking for the same uncached URL each run load.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(key);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            // The bitmap is cached even if the view has moved on, so the next
                            // request for this URL hits memory.
                            mMemoryCache.put(key, bitmap);
                        }
                        // The view was reused for another picture meanwhile.
                        if (!key.equals(mRequested.get(imageView))) {
                            return;
                        }
                        if (bitmap != null) {
                            showBitmap(imageView, bitmap, defaultView, listener);
                        } else {
                            showPlaceholder(imageView, placeholderResId, defaultView);
                            if (listener != null) {
                                listener.onLoadingFailed(imageView);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * A placeholder id of 0 means none. When there is a default view, the placeholder goes only
     * into a default view that is an ImageView.
     */
    private static void showPlaceholder(ImageView imageView, int placeholderResId, View defaultView) {
        if (defaultView != null) {
            imageView.setImageDrawable(null);
            if (defaultView instanceof ImageView && placeholderResId != 0) {
                ((ImageView) defaultView).setImageResource(placeholderResId);
            }
            defaultView.setVisibility(View.VISIBLE);
        } else if (placeholderResId != 0) {
            imageView.setImageResource(placeholderResId);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * The listener's bitmap is shown but not cached; the memory cache keeps the original, so the
     * listener runs again on every hit.
     */
    private static void showBitmap(ImageView imageView, Bitmap bitmap, View defaultView, OnImageLoadingListener listener) {
        Bitmap shown = bitmap;
        if (listener != null) {
            Bitmap b = listener.onLoadingComplete(imageView, bitmap);
            if (b != null) {
                shown = b;
            }
        }
        imageView.setImageBitmap(shown);
        if (defaultView != null) {
            // INVISIBLE keeps the default view's layout space.
            defaultView.setVisibility(View.INVISIBLE);
        }
    }

    //
    // Worker thread
    //

    private Bitmap load(String url) {
        // The file name is the hex MD5 of the URL, which is 32 characters.
        File file = new File(diskDir(), keyForUrl(url));
        try {
            byte[] bytes = null;
            if (file.isFile()) {
                bytes = readFile(file);
            }
            // A missing or empty file triggers a download. The bytes are saved before decoding, so
            // a later load can skip the network.
            if (bytes == null || bytes.length == 0) {
                bytes = download(url);
                if (bytes == null) {
                    return null;
                }
                writeFile(file, bytes);
            }
            Bitmap bitmap = decode(bytes);
            if (bitmap == null) {
                // Bytes that do not decode are deleted, so the next load downloads them again
                // instead of failing from disk forever.
                file.delete();
            }
            return bitmap;
        } catch (IOException | RuntimeException e) {
            sLogger.debug("%s", "image not loaded: " + url + ": " + e);
            return null;
        }
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        try {
            http.setConnectTimeout(TIMEOUT_MS);
            http.setReadTimeout(TIMEOUT_MS);
            http.setInstanceFollowRedirects(true);
            // Any status other than 200 yields null, and nothing is written to disk.
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readStream(http.getInputStream());
        } finally {
            http.disconnect();
        }
    }

    private static Bitmap decode(byte[] bytes) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        int sample = 1;
        // The sample size doubles while the halved image would still be at least 1280 on a side.
        // For 4000x3000: 2000 ≥ 1280 gives 2, then 1000 and 750 stop the loop, so the decode is
        // about 2000x1500. If the header cannot be read, the sample stays 1.
        while (bounds.outWidth / (sample * 2) >= MAX_SIDE_PX || bounds.outHeight / (sample * 2) >= MAX_SIDE_PX) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    private File diskDir() {
        // The directory is created on demand at every call, so clearCache and load work even after
        // it was removed.
        File dir = new File(mContext.getCacheDir(), DISK_DIR);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static String keyForUrl(String url) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff keeps negative bytes from sign-extending, so each byte is exactly two hex
                // digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // This fallback gives a shorter, collision-prone name taken from the string hash.
            return Integer.toHexString(url.hashCode());
        }
    }

    private static byte[] readFile(File file) throws IOException {
        // readStream closes the file stream.
        return readStream(new FileInputStream(file));
    }

    private static void writeFile(File file, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /**
     * Closes the stream it is given, also when reading fails.
     */
    private static byte[] readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
