/*
 * Shows the settings screen with two pairs of toggle buttons, one for the app language (English or
 * Arabic) and one for turning notifications on or off, plus a change-password button shown only
 * when a user is stored. onCreateView reads the stored language through DBConHelper and checks the
 * matching buttons in setLang before setOnClick attaches listeners, so the initial state triggers
 * none of them. Within each pair the listeners keep the two buttons opposite; a language switch
 * ends in changeLang, which stores the other language and relaunches the app, while a notification
 * switch is saved in swNot. sw and swNot repaint the selected button of each pair.
 */
package com.ixlerel.action.mobile.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixlerel.action.mobile.MainActivity;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SettingFragment extends Fragment {
    View Root;
    private static final String TAG = "SETTINGSFRAG";
    private Button ChangePass;
    private TextView barTitle;
    /**
     * 0 paints English as selected, 1 paints Arabic.
     */
    private int langIndex = 0;
    /**
     * 0 means notifications on, 1 means off.
     */
    private int notIndex = 0;
    String CurrentLang;

    final int version = Build.VERSION.SDK_INT;

    private DBConHelper db;
    private ToggleButton enBtn;
    private ToggleButton arBtn;
    private ToggleButton enableTogl;
    private ToggleButton disableTogl;

    ToggleButton tg;
    private TableRow tableLang;
    private TableRow tableNot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Root = inflater.inflate(R.layout.fragment_setting, container, false);
        // Any failure while wiring the screen is logged and the inflated root is still returned.
        try {
            enBtn = Root.findViewById(R.id.enTogl);
            arBtn = Root.findViewById(R.id.arTogl);
            enableTogl = Root.findViewById(R.id.enableTogl);
            disableTogl = Root.findViewById(R.id.disableTogl);
            ChangePass = Root.findViewById(R.id.ChangePass);

            barTitle = getActivity().findViewById(R.id.barTitle);
            barTitle.setText(getString(R.string.bar_title_Setting));
            functions.setTitleSize(getActivity(), barTitle);

            db = new DBConHelper(getActivity());

            CurrentLang = db.getLang().get("lang_name").toString();

            try {
                // INVISIBLE hides the button but keeps its space in the layout.
                if (db.getUser().isEmpty()) {
                    ChangePass.setVisibility(View.INVISIBLE);
                } else {
                    ChangePass.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Must run before setOnClick: with listeners attached, checking a button here would
            // fire them and changeLang would restart the app at once.
            setLang();

            setOnClick();

            // Runs after the listeners are attached, so any state change it makes goes through
            // them.
            setClick();

            // langIndex starts at 0, so this paints English as selected; for Arabic the layout's
            // own styling is kept.
            if (CurrentLang.equals("en")) {
                sw();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Root;
    }

    void setLang() {
        Log.i(TAG, CurrentLang);
        if (CurrentLang.equals("en")) {
            enBtn.setChecked(true);
        } else {
            arBtn.setChecked(true);
        }

        if (functions.isNotification(getActivity())) {
            enableTogl.setChecked(true);
        } else {
            disableTogl.setChecked(true);
        }
    }

    void setClick() {
        if (enBtn.isChecked()) {
            arBtn.setChecked(false);
        }
        if (arBtn.isChecked()) {
            enBtn.setChecked(false);
        }

        if (enableTogl.isChecked()) {
            disableTogl.setChecked(false);
        }
        if (disableTogl.isChecked()) {
            enableTogl.setChecked(false);
        }
    }

    void setOnClick() {
        // Checking Arabic when English is current runs arBtn's listener, which unchecks enBtn and
        // so runs this one with b false; this listener is the one that calls changeLang in both
        // directions. The nested setChecked on the button that started the change does nothing,
        // since its state already matches.
        enBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                arBtn.setChecked(!b);
                langIndex = 0;
                sw();
                changeLang();
            }
        });

        arBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                enBtn.setChecked(!b);
                // When this listener started the change, this assignment and sw() run after the
                // nested enBtn listener has already called changeLang.
                langIndex = 1;
                sw();
            }
        });

        enableTogl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Trace for checking enable: disable's listener runs first and saves false, then
                // this listener continues with notIndex 0 and saves true, so the outer listener's
                // value is the one kept.
                disableTogl.setChecked(!b);
                notIndex = 0;
                swNot();
            }
        });

        disableTogl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                enableTogl.setChecked(!b);
                notIndex = 1;
                swNot();
            }
        });

        ChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    UserDataFragment userDataFragment = new UserDataFragment();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_cont, userDataFragment);
                    // The back stack entry lets Back return to the settings screen.
                    fragmentTransaction.addToBackStack("profileFg11");
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the opposite of the current stored language, "en" becomes "ar" and anything else
     * becomes "en", no matter which button was pressed.
     */
    void changeLang() {
        // ---- save Lang in DB ----
        List<String> keys = new ArrayList<>();
        List<String> values = new ArrayList<>();
        keys.add("lang_name");
        if (db.getLang().get("lang_name").equals("en")) {
            values.add("ar");
        } else {
            values.add("en");
        }
        db.insertLang(toMap(keys, values));

        // ----- End Save Lang in DB -----

        try {
            // The app's launch intent with FLAG_ACTIVITY_CLEAR_TOP restarts it from its entry
            // screen, and the "setLangDone" extra set to "1" marks the restart; finishing this
            // activity removes the old screen. Any failure is only logged.
            Intent mStartActivity = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mStartActivity.putExtra("setLangDone", "1");
            startActivity(mStartActivity);
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pairs keys.get(i) with values.get(i); values needs at least as many entries as keys.
     */
    private Map toMap(List<String> keys, List<String> values) {
        Map m = new HashMap();
        for (int i = 0; i < keys.size(); i++) {
            m.put(keys.get(i).toString(), values.get(i).toString());
        }
        return m;
    }

    /**
     * The selected button gets white text on toggle_btn, the other black text on toggle1_btn.
     */
    void sw() {
        if (langIndex == 0) {
            arBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            enBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            arBtn.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.toggle1_btn, null));
            enBtn.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.toggle_btn, null));

            if (CurrentLang.equals("ar")) {
            }
        } else {
            arBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            enBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            arBtn.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.toggle_btn, null));
            enBtn.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.toggle1_btn, null));
        }
    }

    /**
     * Repaints the notification pair with the same scheme as sw and also saves the choice through
     * functions.saveNotification.
     */
    void swNot() {
        if (notIndex == 0) {
            disableTogl.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            enableTogl.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            disableTogl.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.toggle1_btn, null));
            enableTogl.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.toggle_btn, null));
            functions.saveNotification(getActivity(), true);

            if (CurrentLang.equals("ar")) {
            }
        } else {
            functions.saveNotification(getActivity(), false);
            disableTogl.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            enableTogl.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            disableTogl.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.toggle_btn, null));
            enableTogl.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.toggle1_btn, null));
        }
    }

    /**
     * Runs when set is true or the stored language is not "en": forces the English locale on the
     * default locale and the activity resources, then starts MainActivity and finishes the current
     * activity.
     */
    void setLocal(boolean set) {
        Log.i(TAG, "this Lang" + getResources().getConfiguration().locale.toString());
        if (set || !CurrentLang.equals("en")) {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getActivity().getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());

            Intent intent = new Intent(getActivity(), MainActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Paints Arabic as selected, the same look sw gives for langIndex 1.
     */
    void setColor() {
        arBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        enBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        arBtn.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.toggle_btn, null));
        enBtn.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.toggle1_btn, null));
    }
}
