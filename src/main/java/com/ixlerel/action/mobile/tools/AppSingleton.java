/*
 * Keeps one Volley request queue, and an image loader built on it, in a static instance.
 * getInstance rebuilds both whenever it is called with a different application context. Requests
 * enter through addToRequestQueue with a tag. Images are looked up in a small in-memory cache
 * before the loader fetches them.
 */
package com.ixlerel.action.mobile.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The application's one Volley request queue and image loader, made on first use with the
 * application context. AppController and CustomVolleyRequestQueue hand out this same loader.
 */
public class AppSingleton {
    private static AppSingleton mInstance;
    private final Context mAppContext;
    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private AppSingleton(Context context) {
        // Holding the application context instead of the caller's keeps an Activity from being
        // held by the static instance.
        mAppContext = context.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(mAppContext);
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // With the default sizeOf, LruCache counts entries rather than bytes. At most 20
            // bitmaps are kept, and the twenty-first put evicts the least recently used one.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized AppSingleton getInstance(Context context) {
        // This is an identity check: a new Application object replaces the queue and cache, and
        // the old queue is simply dropped.
        if (mInstance == null || mInstance.mAppContext != context.getApplicationContext()) {
            mInstance = new AppSingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // The tag lets a group of requests be cancelled together through the queue's cancelAll.
        req.setTag(tag);
        mRequestQueue.add(req);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
