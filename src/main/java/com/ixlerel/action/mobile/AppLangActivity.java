/*
 * Lets the user pick English or Arabic for the app and saves the choice in DBConHelper's language
 * record. onCreate fills that record from the device language on first run, or applies the stored
 * locale to the app resources. It then inflates the layout, checks the toggle that matches the
 * stored code and wires the listeners. Checking or unchecking either toggle opens a confirmation
 * dialog; confirming saves "en" or "ar" and relaunches the app from its launch intent. Tapping the
 * skip area opens MainActivity and leaves the stored language unchanged.
 */
package com.ixlerel.action.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ixlerel.action.mobile.utils.DBConHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppLangActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private DBConHelper db;
    private static final String TAG = "AppLangActivity";
    private ToggleButton enBtn,arBtn;
    View Root;
    private MaterialDialog builderEn,builderAr;
    /**
     * Stored language code, read once in onCreate; setLang and updateToggleStyles both key off it,
     * not off the pending choice.
     */
    String CurrentLang;
    private LinearLayout skipLayout;
    ToggleButton toggle;
    /**
     * Set only by the confirm callbacks, just before changeLang reads it.
     */
    private int pendingLangIndex = 0; // 0=EN, 1=AR

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        db = new DBConHelper(this);
        // An empty language record means first run, so the device's language code is stored as the
        // first choice and the lang_name read further down finds a value.
        if (db.getLang().isEmpty()) {
            List<String> keys = new ArrayList<>();
            List<String> values = new ArrayList<>();
            keys.add("lang_name");
            values.add(Locale.getDefault().getLanguage());
            db.insertLang(toMap(keys, values));
        } else {
            // Otherwise the stored code is applied to the application resources before
            // setContentView, so the layout inflates with strings for that locale.
            Resources res = getApplicationContext().getResources();
            // Change locale settings in the app.
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.setLocale(new Locale(db.getLang().get("lang_name").toString().toLowerCase()));
            res.updateConfiguration(conf, dm);
        }
        setContentView(R.layout.activity_app_lang);
        db = new DBConHelper(this);
        // Get token
        String token = FirebaseInstanceId.getInstance().getToken();
        // Joining the token with an empty string logs a null token as the text "null" instead of
        // passing null.
        Log.i("token", token + "");
        enBtn = findViewById(R.id.enTogl);
        arBtn = findViewById(R.id.arTogl);
        skipLayout = findViewById(R.id.skipLayout);
        skipLayout.setOnClickListener(this);
        CurrentLang = db.getLang().get("lang_name").toString();
        // Order matters: setLang checks a toggle before setOnClick attaches the listeners, so the
        // starting state opens no confirmation dialog.
        setLang();
        setOnClick();
        setClick();
        updateToggleStyles();
    }
    void setLang(){
        Log.i(TAG,CurrentLang);
        // Only "en" checks the English toggle; any other code, such as a device default of "fr"
        // stored on first run, checks the Arabic one.
        if(CurrentLang.equals("en")){
            enBtn.setChecked(true);

        }else {
            arBtn.setChecked(true);
        }
    }

    /**
     * Keeps at most one toggle checked, and English wins if both are. This runs after the
     * listeners exist, so any uncheck here opens a confirmation dialog.
     */
    void setClick() {
        if (enBtn.isChecked()) {
            arBtn.setChecked(false);
        }
        if (arBtn.isChecked()) {
            enBtn.setChecked(false);
        }
    }

    void setOnClick() {
        // The listener ignores the new checked state, so checking and unchecking English both open
        // the dialog. Only the positive button acts; cancelling leaves the toggle in its new
        // state.
        enBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                builderEn = new MaterialDialog.Builder(context)
                        .title(R.string.confirm_chang_lang)
                        .content(R.string.confirm)
                        .contentColor(ContextCompat.getColor(context, R.color.black))
                        .buttonRippleColor(ContextCompat.getColor(context, R.color.white))
                        .backgroundColor(ContextCompat.getColor(context, R.color.white))
                        .cancelable(true)
                        .positiveText(R.string.done)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Index 0 makes changeLang store "en".
                                pendingLangIndex = 0;
                                updateToggleStyles();
                                changeLang();
                            }
                        })
                        .show();
            }
        });
        // Works the same as the English listener, except that confirming selects index 1, which is
        // stored as "ar".
        arBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                builderAr = new MaterialDialog.Builder(context)
                        .title(R.string.confirm_chang_lang)
                        .content(R.string.confirm)
                        .contentColor(ContextCompat.getColor(context, R.color.black))
                        .buttonRippleColor(ContextCompat.getColor(context, R.color.white))
                        .backgroundColor(ContextCompat.getColor(context, R.color.white))
                        .positiveText(R.string.done)
                        .cancelable(true)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                pendingLangIndex = 1;
                                updateToggleStyles();
                                changeLang();
                            }
                        })
                        .show();
            }
        });
    }
    /**
     * Saves the pending code through insertLang, then starts the app's launch intent with
     * CLEAR_TOP and a setLangDone extra of "1" and finishes this screen.
     */
    void changeLang(){
        List<String> keys = new ArrayList<>();
        List<String> values = new ArrayList<>();
        keys.add("lang_name");
        if(pendingLangIndex == 1){
            values.add("ar");
        }else {
            values.add("en");
        }
        db.insertLang(toMap(keys,values));
        try {
            // getLaunchIntentForPackage can return null. Any exception here is printed, and this
            // screen stays open with the new code already saved.
            Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName() );
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("setLangDone", "1");
            startActivity(i);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Pairs keys with values by index: extra values are ignored, and fewer values than keys throws
     * IndexOutOfBoundsException.
     */
    private Map toMap(List<String> keys, List<String> values) {
        Map hashMap = new HashMap();
        for (int i = 0; i < keys.size(); i++) {
            hashMap.put(keys.get(i).toString(), values.get(i).toString());
        }
        return hashMap;
    }

    /**
     * The toggle for CurrentLang gets black text and the toggle1_btn background, the other gets
     * white text and toggle_btn. Any code other than "ar" highlights English.
     */
    void updateToggleStyles() {
        if(CurrentLang.equals("ar")){
            arBtn.setTextColor(ContextCompat.getColor(this, R.color.black));
            enBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
            arBtn.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.toggle1_btn, null));
            enBtn.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.toggle_btn, null));
        }else{
            arBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
            enBtn.setTextColor(ContextCompat.getColor(this, R.color.black));
            arBtn.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.toggle_btn, null));
            enBtn.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.toggle1_btn, null));
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skipLayout:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }
}
