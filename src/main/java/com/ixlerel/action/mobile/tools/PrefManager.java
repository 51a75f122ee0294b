/*
 * Stores and reads one first-launch flag in a private SharedPreferences file, using one editor
 * that the constructor creates and each write reuses.
 */
package com.ixlerel.action.mobile.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    int PRIVATE_MODE = 0;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    private static final String PREF_NAME = "androidhive-welcome";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    public PrefManager(Context context)
    {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean tag)
    {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, tag);
        // commit writes synchronously on the calling thread and returns only after the value is
        // saved.
        editor.commit();
    }

    public boolean isFirstTimeLaunch()
    {
        // Defaults to true, so a fresh install reports a first launch until
        // setFirstTimeLaunch(false) has been stored.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

}
