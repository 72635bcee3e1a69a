/*
 * Loads an image from a URL into an ImageView: downloaded off the main thread, decoded, kept in a
 * small memory cache by URL and set on the main thread, unless the view has since been given
 * another URL. A failed download leaves the view as it was.
 */
package com.obvivan.sdkplugin.sdkimpl.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.ThreadUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class UrlImageViewHelper {

    /**
     * Without a sizeOf override the LruCache counts entries, so it keeps up to 16 bitmaps whatever
     * their pixel size.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(16);
    /**
     * Holds the latest URL asked for each view; weak keys let a collected view drop out, and every
     * access locks the map because WeakHashMap is not thread-safe.
     */
    private static final Map<ImageView, String> PENDING = new WeakHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void setUrlDrawable(final ImageView imageView, final String url) {
        if (imageView == null || url == null || url.isEmpty()) {
            return;
        }
        Bitmap cached = CACHE.get(url);
        if (cached != null) {
            // A cache hit is set right away on the calling thread, which touches the view.
            imageView.setImageBitmap(cached);
            return;
        }
        synchronized (PENDING) {
            // A later call for the same view replaces this URL, which is what the check before
            // setting compares against.
            PENDING.put(imageView, url);
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                // Cached even if the view has moved on, so a later request for this URL is a hit.
                CACHE.put(url, bitmap);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (PENDING) {
                            // If a view asked for A and then B, and A finishes first, the map
                            // holds B, so A's bitmap is not set on it.
                            if (!url.equals(PENDING.get(imageView))) {
                                return;
                            }
                            PENDING.remove(imageView);
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                // decodeStream returns null for undecodable data, which the caller treats like a
                // failed download.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            GfLogUtil.e("image " + url + " not loaded: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
