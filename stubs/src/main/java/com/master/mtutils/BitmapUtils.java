// Stand-in for the com.master.mtutils library: loads images (http(s) URL or file path) into ImageViews off the main thread, with a memory cache.
package com.master.mtutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.master.mtutils.bitmap.BitmapCommonUtils;
import com.master.mtutils.bitmap.BitmapSize;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "mtutils-bitmap");
        t.setDaemon(true);
        return t;
    });
    private final LruCache<String, Bitmap> memoryCache;
    private int loadingImage;
    private int loadFailedImage;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private BitmapSize maxSize;

    public BitmapUtils(Context context) {
        maxSize = BitmapCommonUtils.getScreenSize(context);
        int cacheBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16L * 1024 * 1024);
        memoryCache = new LruCache<String, Bitmap>(cacheBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
        return this;
    }

    public BitmapUtils configDefaultBitmapMaxSize(BitmapSize size) {
        maxSize = size;
        return this;
    }

    public void clearMemoryCache() {
        memoryCache.evictAll();
    }

    /** Shows the loading image, then the picture at uri, or the failed image on error. */
    public void display(ImageView view, String uri) {
        view.setTag(uri);
        Bitmap cached = uri == null ? null : memoryCache.get(uri);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (loadingImage != 0) view.setImageResource(loadingImage);
        if (uri == null || uri.isEmpty()) {
            if (loadFailedImage != 0) view.setImageResource(loadFailedImage);
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = decode(read(uri));
            } catch (IOException | RuntimeException e) {
                android.util.Log.w("BitmapUtils", "load failed: " + uri + " " + e);
            }
            Bitmap result = bitmap;
            if (result != null) memoryCache.put(uri, result);
            main.post(() -> {
                if (!uri.equals(view.getTag())) return;
                if (result != null) {
                    view.setImageBitmap(result);
                } else if (loadFailedImage != 0) {
                    view.setImageResource(loadFailedImage);
                }
            });
        });
    }

    private static byte[] read(String uri) throws IOException {
        InputStream in;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() >= 300) throw new IOException("HTTP " + conn.getResponseCode());
            in = conn.getInputStream();
        } else {
            in = new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri);
        }
        return HttpUtils_2.readAll(in);
    }

    /** Decodes with a power-of-two sample size so the bitmap fits maxSize. */
    private Bitmap decode(byte[] data) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int sample = 1;
        if (maxSize != null && maxSize.getWidth() > 0 && maxSize.getHeight() > 0) {
            while (opts.outWidth / sample > maxSize.getWidth() || opts.outHeight / sample > maxSize.getHeight()) {
                sample *= 2;
            }
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        opts.inPreferredConfig = bitmapConfig;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }
}
