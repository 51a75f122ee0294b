package com.ixlerel.action.mobile.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.fragments.CartFragment;
import com.ixlerel.action.mobile.tools.AppSingleton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Static helpers for the app. Every value lives in the private "mypref" SharedPreferences file,
 * and each getter must use the same key string as its saver. Getters swallow exceptions and fall
 * back to their default.
 */
public class functions {

    public static final String TAG = "Fun";

    /**
     * Set title size
     *
     * @param c Context
     * @param t TextView to setup the size
     */
    public static final void setTitleSize(final Context c, TextView t) {
        // Splitting on the empty pattern gives about one element per character. Text longer than
        // about ten characters gets the small style and shorter text gets the large one. Empty
        // text splits to a single element.
        if (t.getText().toString().split("").length > 10) {
            // The two-argument setTextAppearance is deprecated from API 23 (M), and the
            // one-argument form exists only from API 23, so the call branches on the SDK level.
            if (android.os.Build.VERSION.SDK_INT <android.os.Build.VERSION_CODES.M)
                t.setTextAppearance(c, R.style.TextAppearance_AppCompat_Small);
            else
                t.setTextAppearance(R.style.TextAppearance_AppCompat_Small);
        } else {
            if (android.os.Build.VERSION.SDK_INT <android.os.Build.VERSION_CODES.M)
                t.setTextAppearance(c, R.style.TextAppearance_AppCompat_Large);
            else
                t.setTextAppearance(R.style.TextAppearance_AppCompat_Large);

        }
    }

    /**
     * Buy code
     *
     * @param c Context
     */
    public static final void wantToBuyCode(final Context c) {
        final DBConHelper db = new DBConHelper(c);
        new SweetAlertDialog(c, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(c.getString(R.string.dnt_have))
                .setContentText(c.getString(R.string.need_code))
                .setConfirmText(c.getString(R.string.by_nw))
                .setCancelText(c.getString(R.string.no))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // The dialog is dismissed before the request starts, and buyCodeApi shows
                        // its own progress dialog.
                        buyCodeApi(c, db);
                    }
                })
                .show();
    }

    /**
     * Buy code request
     *
     * @param c  Context
     * @param db DatabaseHelper
     */
    public static final void buyCodeApi(final Context c, final DBConHelper db) {
        try {
            final SweetAlertDialog p = new SweetAlertDialog(c, SweetAlertDialog.PROGRESS_TYPE);
            p.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            p.setTitleText(c.getString(R.string.loading_msg));
            // show can throw if the host window is gone. The catch lets the request still be sent
            // without a visible progress dialog.
            try {
                p.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String URL = "https://shop.example/index.php/en/appdata/index/ordercode";
            // String.replace swaps every "en" in the URL, not only the language segment, so the
            // base URL must contain "en" only in that slot. The same holds in CheckCode.
            URL = URL.replace("en", new DBConHelper(c).getLang().get("lang_name").toString());
            URL = URL + "?castomer_id=" + functions.getUserId(c);

            Log.i("REQCODE", URL);
            StringRequest productRequest = new StringRequest(Request.Method.POST, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // hide keeps the dialog instance but takes it off screen. It runs only
                            // on success here; the error listener hides it as well.
                            p.hide();


                            // The response body is only logged. A body that is not JSON, or has no
                            // "product" field, is swallowed here, and the cart is still opened
                            // below.
                            try {
                                JSONObject responseObject = new JSONObject(response);
                                Log.i("REQCODE", responseObject.getString("product"));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            CartFragment fragobj = new CartFragment();
                            Bundle args = new Bundle();
                            args.putInt("isCheckout", 0);

                            // The flag is written synchronously before the cart fragment is
                            // committed, so it is already stored when the transaction runs.
                            functions.saveCodeCart(c, true);
                            fragobj.setArguments(args);
                            // This runs later on the main thread, outside the surrounding try, so
                            // c must be a FragmentActivity whose layout has R.id.fragment_cont.
                            // Any other Context throws ClassCastException here.
                            FragmentManager fm = ((FragmentActivity) c).getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fm.beginTransaction();
                            fragmentTransaction.replace(R.id.fragment_cont, fragobj);
                            fragmentTransaction.addToBackStack("CARTFRAG6");
                            fragmentTransaction.commit();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            p.hide();
                            Toast.makeText(c, R.string.neterr_msg, Toast.LENGTH_LONG).show();

                        }
                    });

            AppSingleton.getInstance(c).addToRequestQueue(productRequest, "SET_AUC_BID_CODE");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Enter code dialog
     *
     * @param c Context
     */
    public static final void EnterCode(final Context c) {
        new MaterialDialog.Builder(c)
                .content(c.getString(R.string.req_bid))
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .inputRange(6, 6)
                .contentColor(ContextCompat.getColor(c, R.color.black))
                .input("code", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        CheckCode(c, input.toString());
                    }
                }).show();
    }

    /**
     * Enter code request
     *
     * @param c    Context
     * @param code Code
     */
    public static final void CheckCode(final Context c, final String code) {
        try {
            final DBConHelper db = new DBConHelper(c);

            final SweetAlertDialog p = new SweetAlertDialog(c, SweetAlertDialog.PROGRESS_TYPE);
            p.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            p.setTitleText(c.getString(R.string.loading_msg));
            try {
                p.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String URL = "https://shop.example/index.php/en/appdata/index/getcode";
            URL = URL.replace("en", new DBConHelper(c).getLang().get("lang_name").toString());
            // The customer id here comes from the database user record, not from the "idKey"
            // preference that buyCodeApi reads. The code is appended without URL encoding, so
            // callers must pass digits only, as EnterCode does.
            URL = URL + "?castomer_id=" + db.getUser().get("customer_id") + "&code=" + code;

            StringRequest productRequest = new StringRequest(Request.Method.POST, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            p.hide();


                            try {

                                Log.i("REQCODEE", response);

                                JSONObject responseObject = new JSONObject(response);
                                // getInt is called twice on the same field. The value used by the
                                // branch below is the second read.
                                Log.i("REQCODEE", String.valueOf(responseObject.getInt("product")));
                                Log.i("REQCODEE", code);

                                // A "product" of 0 means the server rejected the code. Any other
                                // integer stores it. If the field is missing or not an int, getInt
                                // throws, the catch below swallows it, and no toast is shown.
                                if (responseObject.getInt("product") == 0)
                                    Toast.makeText(c, R.string.worng_code_msg, Toast.LENGTH_LONG).show();
                                else {
                                    functions.saveCode(c, code);
                                    Toast.makeText(c, R.string.correct_code, Toast.LENGTH_LONG).show();
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            p.hide();
                            Toast.makeText(c, R.string.neterr_msg, Toast.LENGTH_LONG).show();

                        }
                    });

            AppSingleton.getInstance(c).addToRequestQueue(productRequest, "SET_AUC_BID_GETCODE");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Get saved code
     *
     * @param c Context
     * @return Saved code
     */
    public static final String getSavedCode(Context c) {
        try {
            SharedPreferences prefs = c
                    .getSharedPreferences("mypref", Context.MODE_PRIVATE);
            // A missing key returns "". The code is set only after the server accepts it in
            // CheckCode.
            if (prefs.contains("codeKey")) {
                return prefs.getString("codeKey", "");
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Save code
     *
     * @param c    Context
     * @param code Code to save
     */
    public static final void saveCode(Context c, String code) {
        try {
            SharedPreferences.Editor editor = c.getSharedPreferences("mypref",
                    Context.MODE_PRIVATE).edit();
            editor.putString("codeKey", code);
            // commit writes to disk synchronously on the calling thread. Its boolean result is
            // ignored, so a failed write goes unnoticed. The same applies to every saver below.
            editor.commit(); // commit changes
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save id
     *
     * @param c      Context
     * @param userId User ID to save
     */
    public static final void saveUserId(Context c, String userId) {
        try {
            SharedPreferences.Editor editor = c.getSharedPreferences("mypref",
                    Context.MODE_PRIVATE).edit();
            editor.putString("idKey", userId);
            editor.commit(); // commit changes
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get user id
     *
     * @param c Context
     * @return the saved user id
     */
    public static final String getUserId(Context c) {
        try {
            SharedPreferences prefs = c
                    .getSharedPreferences("mypref", Context.MODE_PRIVATE);
            // A missing id returns "". buyCodeApi then sends an empty castomer_id.
            if (prefs.contains("idKey")) {
                return prefs.getString("idKey", "");
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Find exact matched value in string array
     *
     * @param arr   The string array
     * @param value The value to search about
     * @return The position for the value
     */
    public static final int getIndex(String[] arr, String value) {
        // The result is 0 both when the first element matches and when nothing matches, so callers
        // cannot tell the two apart. A null array also yields 0. A null element throws
        // NullPointerException, which is caught, and the result is still 0 unless an earlier
        // element matched.
        int k = 0;
        try {
            for (int i = 0, len = arr.length; i < len; ++i) {
                if (arr[i].equals(value)) {
                    k = i;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return k;
    }

    /**
     * Make call to specific number
     *
     * @param c           Context
     * @param phoneNumler Number to start call
     */
    public static final void sendCall(Context c, String phoneNumler) {
        try {
            Log.i("sendCall", phoneNumler);
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumler));
            // ACTION_DIAL opens the dialer with the number filled in. The user still has to
            // confirm the call.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int permissionCheck = ContextCompat.checkSelfPermission(c,
                    Manifest.permission.CALL_PHONE);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // The result for request code 5462 arrives in the activity's
                // onRequestPermissionsResult. ACTION_DIAL needs no permission, so the dialer opens
                // at once. A Context that is not an Activity fails this cast, and the outer catch
                // swallows it.
                ActivityCompat.requestPermissions((Activity) c,
                        new String[]{Manifest.permission.CALL_PHONE},
                        5462);
                c.startActivity(intent);
            } else {
                try {
                    c.startActivity(intent);
                } catch (java.lang.SecurityException e) {

                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get saved comp flag
     *
     * @param c Context
     * @return saved flag
     */
    public static final boolean isComp(Context c) {
        try {
            SharedPreferences prefs = c
                    .getSharedPreferences("mypref", Context.MODE_PRIVATE);
            // Boolean flags here and below read false when the key was never saved, so "never set"
            // and "saved as false" look the same.
            if (prefs.contains("isComp")) {
                return prefs.getBoolean("isComp", false);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Save comp flag
     *
     * @param c   Context
     * @param val flag value
     */
    public static final void saveComp(Context c, Boolean val) {
        try {
            SharedPreferences.Editor editor = c.getSharedPreferences("mypref",
                    Context.MODE_PRIVATE).edit();
            // val is a Boolean, so a null argument fails to unbox and the catch leaves the stored
            // flag unchanged. saveWallet, saveNotification and saveAuctionCode behave the same.
            editor.putBoolean("isComp", val);
            editor.commit(); // commit changes
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save cat id
     *
     * @param c Context
     * @param s Cat Id
     */
    public static final void saveCatId(Context c, String s) {
        try {
            SharedPreferences.Editor editor = c.getSharedPreferences("mypref",
                    Context.MODE_PRIVATE).edit();
            editor.putString("catId", s);
            editor.commit(); // commit changes
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get saved tab title
     *
     * @param c Context
     * @return saved tab title
     */
    public static final String getTabTitle(Context c) {
        try {
            // String getters in this group return "0" when the key is missing or reading fails.
            // getMessageType and getMessageTypeId return "" instead.
            String catTitle = "0";
            SharedPreferences prefs = c
                    .getSharedPreferences("mypref", Context.MODE_PRIVATE);
            if (prefs.contains("TabTitle")) {
                catTitle = prefs.getString("TabTitle", "0");
            } else {
                catTitle = "0";
            }
            return catTitle;
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Save tab title
     *
     * @param c Context
     * @param s title
     */
    public static final void saveTabTitle(Context c, String s) {
        try {
            SharedPreferences.Editor editor = c.getSharedPreferences("mypref",
                    Context.MODE_PRIVATE).edit();
            editor.putString("TabTitle", s);
            editor.commit(); // commit changes
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get saved cat id
     *
     * @param c Context
     * @return cat id
     */
    public static final String getCatId(Context c) {
        try {
            String catId = "0";
            SharedPreferences prefs = c
                    .getSharedPreferences("mypref", Context.MODE_PRIVATE);
            if (prefs.contains("catId")) {
                catId = prefs.getString("catId", "0");
            } else {
                catId = "0";
            }
            return catId;
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Save fb id
     *
     * @param c  Context
     * @param id FB id
     */
    public static final void saveFaceId(Context c, String id) {
        try {
            SharedPreferences.Editor editor = c.getSharedPreferences("mypref",
                    Context.MODE_PRIVATE).edit();
            editor.putString("FaceId", id);
            editor.commit(); // commit changes
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save fb profile image id
     *
     * @param c  Context
     * @param id FB profile image id
     */
    public static final void saveFB_ProfImage(Context c, String id) {
        try {
            SharedPreferences.Editor editor = c.getSharedPreferences("mypref",
                    Context.MODE_PRIVATE).edit();
            editor.putString("FB_ProfImageId", id);
            editor.commit(); // commit changes
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save mobile
     *
     * @param c      Context
     * @param mobile Mobile number
     */
    public static final void saveMobile(Context c, String mobile) {
        try {
            SharedPreferences.Editor editor = c.getSharedPreferences("mypref",
                    Context.MODE_PRIVATE).edit();
            editor.putString("Mobile", mobile);
            editor.commit(); // commit changes
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save promo code
     *
     * @param c         Context
     * @param promoCode Promo code
     */
    public static final void savePromoCode(Context c, String promoCode) {
        try {
            SharedPreferences.Editor editor = c.getSharedPreferences("mypref",
                    Context.MODE_PRIVATE).edit();
            editor.putString("PromoCode", promoCode);
            editor.commit(); // commit changes
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get saved mobile
     *
     * @param c Context
     * @return mobile
     */
    public static final String getMobile(Context c) {
        try {
            String mobile = "0";
            SharedPreferences prefs = c
                    .getSharedPreferences("mypref", Context.MODE_PRIVATE);
            if (prefs.contains("Mobile")) {
                mobile = prefs.getString("Mobile", "0");
            } else {
                mobile = "0";
            }
            return mobile;
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Get saved promo code
     *
     * @param c Context
     * @return promo code
     */
    public static final String getPromoCode(Context c) {
        try {
            String promoCode = "0";
            SharedPreferences prefs = c
                    .getSharedPreferences("mypref", Context.MODE_PRIVATE);
            if (prefs.contains("PromoCode")) {
                promoCode = prefs.getString("PromoCode", "0");
            } else {
                promoCode = "0";
            }
            return promoCode;
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Get saved fb id
     *
     * @param c Context
     * @return fb id
     */
    public static final String getFaceId(Context c) {
        try {
            String faceId = "0";
            SharedPreferences prefs = c
                    .getSharedPreferences("mypref", Context.MODE_PRIVATE);
            if (prefs.contains("FaceId")) {
                faceId = prefs.getString("FaceId", "0");
            } else {
                faceId = "0";
            }
            return faceId;
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Get saved fb profile image id
     *
     * @param c Context
     * @return fb profile image id
     */
    public static final String getFB_ProfImageId(Context c) {
        try {
            String profImageId = "0";
            SharedPreferences prefs = c
                    .getSharedPreferences("mypref", Context.MODE_PRIVATE);
            if (prefs.contains("FB_ProfImageId")) {
                profImageId = prefs.getString("FB_ProfImageId", "0");
            } else {
                profImageId = "0";
            }
            return profImageId;
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Check is allow purchase by wallet
     *
     * @param c Context
     * @return is allow
     */
    public static final boolean isWallet(Context c) {
        try {
            SharedPreferences prefs = c
                    .getSharedPreferences("mypref", Context.MODE_PRIVATE);
            if (prefs.contains("isWallet")) {
                return prefs.getBoolean("isWallet", false);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Save value about allowing purchase by wallet
     *
     * @param c   Context
     * @param val is allow
     */
    public static final void saveWallet(Context c, Boolean val) {
        try {
            SharedPreferences.Editor editor = c.getSharedPreferences("mypref",
                    Context.MODE_PRIVATE).edit();
            editor.putBoolean("isWallet", val);
            editor.commit(); // commit changes
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check is allow Notification
     *
     * @param c Context
     * @return is allow
     */
    public static final boolean isNotification(Context c) {
        try {
            SharedPreferences prefs = c
                    .getSharedPreferences("mypref", Context.MODE_PRIVATE);
            if (prefs.contains("isNotification")) {
                return prefs.getBoolean("isNotification", false);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Save value about allowing Notification
     *
     * @param c   Context
     * @param val is allow
     */
    public static final void saveNotification(Context c, Boolean val) {
        try {
            SharedPreferences.Editor editor = c.getSharedPreferences("mypref",
                    Context.MODE_PRIVATE).edit();
            editor.putBoolean("isNotification", val);
            editor.commit(); // commit changes
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check is allow auction code
     *
     * @param c Context
     * @return is allow
     */
    public static final boolean isAuctionCode(Context c) {
        try {
            SharedPreferences prefs = c
                    .getSharedPreferences("mypref", Context.MODE_PRIVATE);
            if (prefs.contains("isAuctionCode")) {
                return prefs.getBoolean("isAuctionCode", false);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Save value about allowing auction code
     *
     * @param c   Context
     * @param val is allow
     */
    public static final void saveAuctionCode(Context c, Boolean val) {
        try {
            SharedPreferences.Editor editor = c.getSharedPreferences("mypref",
                    Context.MODE_PRIVATE).edit();
            editor.putBoolean("isAuctionCode", val);
            editor.commit(); // commit changes
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * This function is to show the date time sent or receive ago
     *
     * @param dateObj date
     * @return time sent or receive ago
     */
    public static final String getTimeAgo(String dateObj) {
        String dateSet = "";
        try {

            // The server string must be exactly "yyyy-MM-dd HH:mm:ss" and is read in the device's
            // default time zone. A null or unparsable input returns "".
            SimpleDateFormat serverformat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            serverformat.setTimeZone(TimeZone.getDefault());

            Date input = serverformat.parse(dateObj);

            // Minute granularity: a timestamp three minutes before now gives a localized string
            // such as "3 minutes ago".
            dateSet = DateUtils.getRelativeTimeSpanString(input.getTime(),
                    System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
                    .toString();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dateSet;

    }

    /**
     * Get saved notification type
     *
     * @param c Context
     * @return notification type
     */
    public static final String getMessageType(Context c) {
        try {
            String messageType = "0";
            SharedPreferences prefs = c
                    .getSharedPreferences("mypref", Context.MODE_PRIVATE);
            if (prefs.contains("MessageType")) {
                messageType = prefs.getString("MessageType", "0");
            } else {
                // A missing key gives "", not "0". The "0" default passed to getString is
                // unreachable because contains was checked first.
                messageType = "";
            }
            return messageType;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Save notification
     *
     * @param c           Context
     * @param messageType Notification type
     */
    public static final void saveMessageType(Context c, String messageType) {
        try {
            SharedPreferences.Editor editor = c.getSharedPreferences("mypref",
                    Context.MODE_PRIVATE).edit();
            editor.putString("MessageType", messageType);
            editor.commit(); // commit changes
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get saved tab notification type
     *
     * @param c Context
     * @return tab notification type
     */
    public static final String getMessageTypeId(Context c) {
        try {
            String messageTypeId = "0";
            SharedPreferences prefs = c
                    .getSharedPreferences("mypref", Context.MODE_PRIVATE);
            if (prefs.contains("MessageTypeId")) {
                messageTypeId = prefs.getString("MessageTypeId", "0");
            } else {
                // Same rule as getMessageType: a missing key gives "" and an error gives "".
                messageTypeId = "";
            }
            return messageTypeId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Save tab notification type
     *
     * @param c             Context
     * @param messageTypeId Tab Notification type
     */
    public static final void saveMessageTypeId(Context c, String messageTypeId) {
        try {
            SharedPreferences.Editor editor = c.getSharedPreferences("mypref",
                    Context.MODE_PRIVATE).edit();
            editor.putString("MessageTypeId", messageTypeId);
            editor.commit(); // commit changes
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save whether the cart has the auction code
     *
     * @param c      Context
     * @param status cart has code or not
     */
    public static final void saveCodeCart(Context c, boolean status) {
        try {
            SharedPreferences.Editor editor = c.getSharedPreferences("mypref",
                    Context.MODE_PRIVATE).edit();
            // Only buyCodeApi sets this to true, after a successful purchase response.
            editor.putBoolean("isCodeCart", status);
            editor.commit(); // commit changes
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check cart have the auction code
     *
     * @param c Context
     * @return have code or not
     */
    public static final boolean isCodeCart(Context c) {
        try {
            SharedPreferences prefs = c
                    .getSharedPreferences("mypref", Context.MODE_PRIVATE);
            if (prefs.contains("isCodeCart")) {
                return prefs.getBoolean("isCodeCart", false);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
