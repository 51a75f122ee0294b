/*
 * Shows a splash screen and makes sure a language is stored, then after a delay opens either
 * MainActivity or AppLangActivity. onCreate picks the target. The first launch, tracked in the
 * "first_time" preferences, goes to the language screen unless the intent says the language was
 * already set; otherwise MainActivity opens with the incoming extras. A background thread waits
 * timeSpl milliseconds: 2000 normally, or 7000 on the first run tracked in "mypref", where it also
 * turns notifications on and plays a sound. It then starts the target and finishes.
 */
package com.ixlerel.action.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;

import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SplashActivity extends AppCompatActivity {
    private Context context;
    private Intent main;
    private DBConHelper db;
    private SharedPreferences sharedpreferences;
    /**
     * The "mypref" file marks the first run by the presence of the isFirstTime key, whose stored
     * value is the key's own name. It is separate from the "first_time" file that onCreate reads.
     */
    public static final String mypreference = "mypref";
    public static final String isFirstTime = "isFirstTime";
    private Thread thread;
    private MediaPlayer mp;
    PackageInfo packageInfo;
    /**
     * Becomes "1" through the "setLangDone" extra; any other value leaves the decision to the
     * first-launch flag.
     */
    private String setLangDone = "0";
    private Boolean firstTime = null;
    String key = null;
    private int timeSpl;
    private static final int INSTRUCTIONS_CODE = 1235;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_splash);
        // Called for its log output; the returned hash is not kept.
        printKeyHash(this);
        try {
            sharedpreferences = getSharedPreferences(mypreference,
                    Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        timeSpl = 2000;

        db = new DBConHelper(SplashActivity.this);

        // On an empty language table, the device's language code (for example "en") is stored as
        // lang_name and the face id is reset to "0". RegActivity later reads lang_name back.
        if(db.getLang().isEmpty() ){
            List<String> k = new ArrayList<String>();
            List<String> va = new ArrayList<String>();
            k.add("lang_name");
            va.add(Locale.getDefault().getLanguage());
            db.insertLang(toMap(k, va));
            functions.saveFaceId(this,"0");
        }
        Bundle b = getIntent().getExtras();
        if (b != null && b.getString("setLangDone") != null)
            setLangDone = b.getString("setLangDone");
        SharedPreferences pref = getSharedPreferences("first_time", MODE_PRIVATE);
        // Defaults to true when the flag has never been written.
        firstTime = pref.getBoolean("firstTime", true);

        // On a first launch without extras, setLangDone is "0" and firstTime is true, so the else
        // branch runs. A later launch reads false and goes to MainActivity.
        if (setLangDone.equals("1") || !firstTime) {
            main = new Intent(SplashActivity.this, MainActivity.class);
            // A notification tapped in the tray starts this screen with its data: MainActivity reads it.
            if (b != null) main.putExtras(b);
        } else {

            // firstTime is true whenever this branch runs, so the flag is written as false here,
            // before the language screen opens.
            if (firstTime) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("firstTime", false);
                editor.commit();
            }

            main = new Intent(SplashActivity.this, AppLangActivity.class);
        }
        // Sleeping on a separate thread keeps the UI thread free while the splash shows.
        // startActivity and finish are called from this thread after the wait.
        thread = new Thread() {

            @Override
            public void run() {
                try {
                    try {

                        // A missing key means the first run, so the wait grows to 7000 ms while
                        // the sound plays. If sharedpreferences is null, the exception is caught
                        // and the wait stays at 2000 ms.
                        if (!sharedpreferences.contains(isFirstTime)) {


                            functions.saveNotification(SplashActivity.this, true);
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString(isFirstTime, isFirstTime);
                            editor.commit();
                            timeSpl = 7000;
                            mp = MediaPlayer.create(SplashActivity.this, R.raw.ring);
                            mp.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An interrupt during the sleep skips startActivity and finish, so the splash
                    // stays open.
                    Thread.sleep(timeSpl);

                    startActivity(main);
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();

    }

    /**
     * Same pairing as RegActivity's toMap. va must be at least as long as k, and a repeated key
     * keeps its later value.
     */
    private Map toMap(List k, List va) {
        Map mp = new HashMap();
        for (int i = 0; i < k.size(); i++) {
            mp.put(k.get(i).toString(), va.get(i).toString());
        }
        return mp;
    }

    /**
     * Logs and returns a Base64 SHA digest of each signing certificate. Only the last one is
     * returned; null comes back if lookup or hashing fails. Base64.DEFAULT ends the text with a
     * line feed.
     */
    public static String printKeyHash(Activity context) {
        PackageInfo packageInfo;
        String key = null;
        try {
            //getting application package name, as defined in manifest
            String packageName = context.getApplicationContext().getPackageName();

            //Retrieving package info
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            Log.e("Package Name=", context.getApplicationContext().getPackageName());


            for (Signature signature : packageInfo.signatures) {
                // "SHA" is the standard alias for SHA-1. Its 20-byte digest encodes to 28 Base64
                // characters plus the line feed.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = new String(Base64.encode(md.digest(), Base64.DEFAULT));

                Log.e("Key Hash=", key);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("Name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        return key;
    }
}
