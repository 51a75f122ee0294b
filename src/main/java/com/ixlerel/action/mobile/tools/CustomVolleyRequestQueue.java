package com.ixlerel.action.mobile.tools;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;

/**
 * Another name for the app's one Volley queue: its image loader is AppSingleton's.
 */
public class CustomVolleyRequestQueue {
    private final Context context;

    private CustomVolleyRequestQueue(Context context) {
        this.context = context;
    }

    public static CustomVolleyRequestQueue getInstance(Context context) {
        return new CustomVolleyRequestQueue(context);
    }

    public ImageLoader getImageLoader() {
        return AppSingleton.getInstance(context).getImageLoader();
    }
}
