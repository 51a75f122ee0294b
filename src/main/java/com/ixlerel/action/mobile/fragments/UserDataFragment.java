/*
 * Shows the stored user's profile in six text fields, sends profile and password changes to the
 * server, and opens a seller sign-up page in an external viewer. onCreateView finds the views and
 * creates the local DBConHelper. It then fills the fields from the stored user record through
 * setData and attaches the click handlers in setClick and beSeller. On update, the profile goes
 * out through Fast Android Networking and, when a new password was typed, a password change goes
 * through the shared Volley queue. Each reply can rewrite the local user record. The progress
 * dialogs pDialog1 and pDialog2 belong to the profile and password requests and are hidden by
 * their callbacks, and the password fields are hidden when a Facebook access token is present.
 */
package com.ixlerel.action.mobile.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.facebook.AccessToken;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.tools.AppSingleton;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class UserDataFragment extends Fragment {

    private Button updtBtn, beSalBtn;
    private EditText etArr[];
    /**
     * Source of the stored user and language records; the click handler and the profile reply
     * replace it with a new helper, so later reads go through the newest instance.
     */
    private DBConHelper db;
    /**
     * pDialog1 tracks the profile request and pDialog2 the password request; each is created in
     * the update click handler.
     */
    private SweetAlertDialog pDialog1, pDialog2, pDialog3;
    private StringRequest profileReq, passReq, sellerReq;
    private TextView barTitle;
    /**
     * url and url1 hold the profile and password endpoints for the current update, and url2 the
     * seller page built when the seller button is pressed.
     */
    private String url, url1, url2, updateProfileURL = "https://shop.example/index.php/en/appdata/member/editprofile",
            updatePassURL = "https://shop.example/index.php/en/appdata/index/changepassword",
            beSalesmanURL = "https://shop.example/index.php/en/customer/account/login";
    /**
     * TAG labels log lines; REQUEST_TAG is passed with each Volley request added to the shared
     * queue.
     */
    public static final String TAG = "updateProfile", REQUEST_TAG = "USERDATA";

    public UserDataFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_user_data, container, false);
        // Index order is relied on throughout: 0 first name, 1 last name, 2 email, 3 mobile, 4 new
        // password, 5 confirm password; setData and the update handler address the fields only by
        // these indexes.
        etArr = new EditText[6];
        etArr[0] = v.findViewById(R.id.fNameOt);
        etArr[1] = v.findViewById(R.id.lNameOt);
        etArr[2] = v.findViewById(R.id.emailOt);
        etArr[3] = v.findViewById(R.id.mobilOt);
        etArr[4] = v.findViewById(R.id.ps1Qt);
        etArr[5] = v.findViewById(R.id.ps2Qt);
        try {
            // With a Facebook token both password fields are hidden and stay empty, so the match
            // check passes and the update handler never queues the password request.
            if (isLoggedIn()) {
                etArr[4].setVisibility(View.GONE);
                etArr[5].setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updtBtn = v.findViewById(R.id.updateBtn);
        // The title view lives in the hosting activity's layout, not this fragment's, so it is
        // looked up through getActivity().
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_user_data));
        functions.setTitleSize(getActivity(), barTitle);
        beSalBtn = v.findViewById(R.id.beSalBtn);
        db = new DBConHelper(getActivity());
        // db must exist before these three calls, because setData and both click handlers read the
        // stored user from it.
        setData();
        setClick();
        beSeller();
        return v;
    }

    /**
     * Treats any current Facebook access token as a login; an exception from the SDK is printed
     * and counts as not logged in.
     */
    public boolean isLoggedIn() {
        boolean isFbLogin = false;
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            isFbLogin = accessToken != null;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFbLogin;
    }

    /**
     * Splits the stored username at single spaces: the first word fills first name and the second,
     * if present, fills last name. For example "word1 word2 word3" gives first "word1" and last
     * "word2", and the third word is not shown. Any exception is printed, and the fields after the
     * failing one stay unset.
     */
    void setData() {
        try {
            etArr[0].setText(db.getUser().get("username").toString().split(" ")[0]);
            etArr[1].setText(db.getUser().get("username").toString().contains(" ") ? db.getUser().get("username").toString().split(" ")[1] : "");
            etArr[2].setText(db.getUser().get("email").toString());
            etArr[3].setText(db.getUser().get("mobile").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs the two lists by position into a string-to-string map by calling toString on every key
     * and value. The value list needs at least as many entries as the key list, a null entry
     * throws NullPointerException, and a repeated key keeps the later value.
     */
    private Map toMap(List key, List value) {
        Map m = new HashMap();
        for (int i = 0; i < key.size(); i++) {
            m.put(key.get(i).toString(), value.get(i).toString());
        }
        return m;
    }

    public void setClick() {
        updtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two password fields are compared first; when both are empty, because no
                // change was wanted or the user logged in with Facebook, they match and the update
                // goes ahead.
                if (!etArr[4].getText().toString().equals(etArr[5].getText().toString())) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.alert)
                            .content(R.string.not_match_msg)
                            .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                            .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                            .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                            .cancelable(true)
                            .positiveText(R.string.dialog_ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .show();
                } else {
                    // The query-string form of the profile update is built only for the log line;
                    // the request below sends the same values as body parameters.
                    url = updateProfileURL + "?customer_id=" + db.getUser().get("customer_id") +
                            "&email=" + etArr[2].getText().toString() + "&fname=" + etArr[0].getText().toString() +
                            "&lname=" + etArr[1].getText().toString() + "&mobile=" + etArr[3].getText().toString();
                    Log.i(TAG, url.toString());
                    url1 = updatePassURL;
                    final Map<String, String> passParams = new HashMap<>();
                    // The current password comes from the local user record, not from the screen;
                    // only the new and confirmed passwords are typed by the user.
                    passParams.put("customer_id", String.valueOf(db.getUser().get("customer_id")));
                    passParams.put("currpass", String.valueOf(db.getUser().get("password")));
                    passParams.put("newpass", etArr[4].getText().toString());
                    passParams.put("confirmpass", etArr[5].getText().toString());
                    // Only the language segment of the path is swapped, not the user's input
                    passReq = new StringRequest(Request.Method.POST, url1.replace("/en/", "/" + new DBConHelper(getActivity()).getLang().get("lang_name").toString() + "/"), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A reply can arrive after the fragment is detached; getActivity()
                            // then returns null, and the handler stops before touching the
                            // database or building a dialog.
                            if (getActivity() == null) return;
                            try {
                                Log.i(TAG, response);
                                JSONObject jsonObject = new JSONObject(response);
                                // On success the stored password is replaced with the confirmed
                                // one, so a later change sends it as currpass.
                                if (jsonObject.getInt("success") == 1) {
                                    Map user = new DBConHelper(getActivity()).getUser();
                                    user.put("password", etArr[5].getText().toString());
                                    new DBConHelper(getActivity()).insertUser(user);
                                    new MaterialDialog.Builder(getActivity())
                                            .title(R.string.alert)
                                            .content(jsonObject.getString("message"))
                                            .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                                            .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                                            .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                                            .cancelable(true)
                                            .positiveText(R.string.dialog_ok)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                }
                                            })
                                            .show();
                                } else {
                                    new MaterialDialog.Builder(getActivity())
                                            .title(R.string.alert)
                                            .content(jsonObject.getString("message"))
                                            .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                                            .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                                            .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                                            .cancelable(true)
                                            .positiveText(R.string.dialog_ok)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                }
                                            })
                                            .show();
                                }
                                // Reached after both the success and the failure dialog, so the
                                // progress dialog closes either way once the reply parses.
                                pDialog2.hide();
                            } catch (final JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The dialog is hidden before the detachment check, so a network error
                            // always closes it.
                            pDialog2.hide();
                            if (getActivity() == null) return;
                            new MaterialDialog.Builder(getActivity())
                                    .title(R.string.alert)
                                    .content(R.string.neterr_msg)
                                    .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                                    .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                                    .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                                    .cancelable(true)
                                    .positiveText(R.string.dialog_ok)
                                    .show();

                        }
                    }) {
                        // Volley calls this to form-encode the POST body, so the four password
                        // fields travel in the body rather than in the URL.
                        @Override
                        protected Map<String, String> getParams() {
                            return passParams;
                        }
                    };

                    url = updateProfileURL + "?customer_id=" + db.getUser().get("customer_id") +
                            "&email=" + etArr[2].getText().toString() + "&fname=" + etArr[0].getText().toString() +
                            "&lname=" + etArr[1].getText().toString() + "&mobile=" + etArr[3].getText().toString();
                    // The profile update bypasses the Volley queue and is sent at once,
                    // independently of the password request queued further down.
                    AndroidNetworking.post(updateProfileURL)
                            .addBodyParameter("customer_id", db.getUser().get("customer_id").toString())
                            .addBodyParameter("email", etArr[2].getText().toString())
                            .addBodyParameter("fname", etArr[0].getText().toString())
                            .addBodyParameter("lname", etArr[1].getText().toString())
                            .addBodyParameter("mobile", etArr[3].getText().toString())
                            .setTag("test")
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        Log.i(TAG, response.toString());
                                        // Rebuilds the local user record from profileDetails.
                                        // customer_id and password are carried over from the old
                                        // record, and username is first and last name joined by
                                        // one space. mobile is read from the top level of the
                                        // reply, not from profileDetails.
                                        if (response.getInt("success") == 1) {
                                            JSONObject jInfo = response.getJSONObject("profileDetails");
                                            List insertInfo = new ArrayList();
                                            List insertValue = new ArrayList();
                                            insertInfo.add("customer_id");
                                            insertInfo.add("username");
                                            insertInfo.add("email");
                                            insertInfo.add("password");
                                            insertInfo.add("mobile");
                                            insertValue.add(db.getUser().get("customer_id"));
                                            insertValue.add(jInfo.getString("firstname") + " " + jInfo.getString("lastname"));
                                            insertValue.add(jInfo.getString("email"));
                                            insertValue.add(db.getUser().get("password"));
                                            insertValue.add(response.getString("mobile"));
                                            // Deleting the database file drops the language record
                                            // as well, which is why it is written again below
                                            // after the new user record.
                                            getActivity().deleteDatabase("actionData.db");
                                            DBConHelper dBConHelper = new DBConHelper(getActivity());
                                            dBConHelper.insertUser(toMap(insertInfo, insertValue));
                                            List langInfo = new ArrayList();
                                            List langValue = new ArrayList();
                                            langInfo.add("lang_name");
                                            // The language is reset to the device locale's
                                            // language code, for example "en", not to the value
                                            // stored before the update.
                                            langValue.add(Locale.getDefault().getLanguage());
                                            dBConHelper.insertLang(toMap(langInfo, langValue));
                                            // db is switched to the helper that wrote the new
                                            // records, so later reads use it.
                                            db = dBConHelper;
                                            pDialog1.hide();
                                        } else {
                                            pDialog1.hide();
                                            new MaterialDialog.Builder(getActivity())
                                                    .title(R.string.alert)
                                                    .content(response.getString("message"))
                                                    .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                                                    .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                                                    .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                                                    .cancelable(true)
                                                    .positiveText(R.string.dialog_ok)
                                                    .show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Any JSON or database failure in the reply still closes
                                        // the loading dialog.
                                        pDialog1.hide();
                                    }
                                }

                                @Override
                                public void onError(ANError anError) {
                                    pDialog1.hide();
                                    if (getActivity() == null) return;
                                    new MaterialDialog.Builder(getActivity())
                                            .title(R.string.alert)
                                            .content(R.string.neterr_msg)
                                            .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                                            .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                                            .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                                            .cancelable(true)
                                            .positiveText(R.string.dialog_ok)
                                            .show();

                                }
                            });

                    // pDialog1 is assigned here, after the profile request has been submitted; the
                    // callbacks above refer to it when they run.
                    pDialog1 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                    pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    pDialog1.setTitleText(getString(R.string.loading_msg));
                    // An exception from show() is printed and the update continues without a
                    // visible dialog.
                    try {
                        pDialog1.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    pDialog2 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                    pDialog2.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    pDialog2.setTitleText(getString(R.string.loading_msg));

                    // The password dialog and request depend only on the confirm field being
                    // non-empty; the match check above ensures the new-password field holds the
                    // same text.
                    if (!etArr[5].getText().toString().equals("")) {
                        try {
                            pDialog2.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (!etArr[5].getText().toString().equals(""))
                        AppSingleton.getInstance(getActivity()).addToRequestQueue(passReq, REQUEST_TAG);
                    db = new DBConHelper(getActivity());
                }
            }
        });
    }

    public void updateProfile() {

    }

    /**
     * Opens the seller page for the current customer by appending "/id/" and the customer id to
     * the seller URL; for example customer 42 gives a path ending in "/id/42", handed to whatever
     * app handles ACTION_VIEW.
     */
    void beSeller() {
        beSalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url2 = beSalesmanURL + "/id/" + db.getUser().get("customer_id");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
                startActivity(intent);
            }
        });
    }
}
