/*
 * Application subclass that starts Facebook app-event logging once, when the process starts.
 */
package com.ixlerel.action.mobile.utils;

import android.app.Application;

import com.facebook.appevents.AppEventsLogger;

public class faceApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        AppEventsLogger.activateApp(this);
    }
}
