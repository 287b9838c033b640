/*
 * Displays network images in ImageViews. A cached bitmap is shown at once; otherwise the
 * placeholder is set, and a new thread downloads and decodes the image, caches it and posts it
 * back to the main thread. The view's tag holds the requested address, so a reply for an earlier
 * request is dropped once the view has been reused.
 */
package android.fly.com.flytruckuser.imageloader;

import android.fly.com.flytruckuser.inc.ApiRequest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** Shows an image from the network: the default drawable at once, the image once loaded off the main thread; kept in memory. */
public class ImageLoader {

    /**
     * Unbounded and shared between the main thread and loader threads, so every access locks on
     * it.
     */
    private final Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
    private final Handler myHandler = new Handler(Looper.getMainLooper());

    public void displayImage(final ImageView imageView, final String url, int defaultImage) {
        // Tagging first means the latest call wins: the posted runnable checks this tag before
        // setting its bitmap.
        imageView.setTag(url);
        Bitmap cached;
        synchronized (memoryCache) {
            cached = memoryCache.get(url);
        }
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(defaultImage);
        new Thread(new Runnable() {
            public void run() {
                final Bitmap bitmap = load(url);
                // On failure nothing is cached and the placeholder stays, so the next call for
                // that address tries again.
                if (bitmap == null) return;
                synchronized (memoryCache) {
                    memoryCache.put(url, bitmap);
                }
                myHandler.post(new Runnable() {
                    public void run() {
                        if (url.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }, "ImageLoader").start();
    }

    private static Bitmap load(String url) {
        HttpURLConnection connection = null;
        try {
            // hostUrl may redirect the address; the connection waits up to 10 s and each read up
            // to 30 s.
            connection = (HttpURLConnection) new URL(ApiRequest.hostUrl(url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
