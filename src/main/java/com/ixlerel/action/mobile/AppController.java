package com.ixlerel.action.mobile;

import com.android.volley.toolbox.ImageLoader;
import com.facebook.FacebookSdk;
import com.ixlerel.action.mobile.tools.AppSingleton;
import com.ixlerel.action.mobile.utils.faceApp;

/**
 * The application: faceApp's Facebook activation, and the app-wide image loader of AppSingleton.
 */
public class AppController extends faceApp {
    private static AppController mInstance;

    @Override
    public void onCreate() {
        // On a device the Facebook SDK's init provider has done this before the application starts;
        // a host that starts no providers first (Robolectric) needs it before faceApp's activation.
        FacebookSdk.sdkInitialize(getApplicationContext());
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        return AppSingleton.getInstance(this).getImageLoader();
    }
}
