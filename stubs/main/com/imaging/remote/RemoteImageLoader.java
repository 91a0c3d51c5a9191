/*
 * Stand-in for the outside image loading library com.imaging.remote, which no registry serves: it loads
 * the bitmap at a URL into an ImageView off the main thread, showing a placeholder first, retrying a
 * failed download the given number of times, then telling the callback how it went.
 */
package com.imaging.remote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public final class RemoteImageLoader {

    /** Told on the main thread whether the image at url was loaded. */
    public interface Callback {
        void onResult(String url, boolean loaded);
    }

    public static void loadImage(final ImageView view, final String url, int placeholderResId, final int retryCount,
            final Callback callback, final Animation animation) {
        view.setImageResource(placeholderResId);
        // A recycled view may be asked for another image before this one arrives.
        view.setTag(url);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                for (int attempt = 0; attempt <= retryCount && bitmap == null; attempt++) {
                    try (InputStream in = new URL(url).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        bitmap = null;
                    }
                }
                final Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && url.equals(view.getTag())) {
                            view.setImageBitmap(result);
                            if (animation != null) {
                                view.startAnimation(animation);
                            }
                        }
                        if (callback != null) {
                            callback.onResult(url, result != null);
                        }
                    }
                });
            }
        });
    }
}
