/*
 * Single no-argument hook the advertisement dialog calls when its item is tapped.
 */
package com.ixlerel.action.mobile.utils;

public interface CustomAdvertisementDialogCallback {
    void callback();
}
