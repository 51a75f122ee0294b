/*
 * Runs Google sign-in and the account steps that follow it. googlePlusLogin starts sign-in.
 * handleGooglePluseSignIn turns the account into RegData and asks for a mobile number, which
 * vifReq sends before opening VerificationFacebookActivity. regGoogle posts RegData to the
 * localized Google login endpoint; on success the user row is stored, updateRegId sends the
 * Firebase token and MainActivity opens. The context, db and RegData fields carry state between
 * these asynchronous steps.
 */
package com.ixlerel.action.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginPresenter implements GooglePlusContract.View {
    
    
    private final LoginContract.View view;
    private Context context;
    public final String TAG = "VerificationPresenter";
    /**
     * Static copy of the last Google photo URL set by setRegData, or empty when the account has
     * none. The same value is saved to the GoogleImg preferences.
     */
    public static String google_img = "";
    private DBConHelper db;
    /**
     * Account fields: setRegData fills the keys id, firstname, lastname, email, password,
     * confirmation, mobile, FCM_ID and PhotoUrl, and regGoogle replaces the whole map with its
     * argument.
     */
    private Map<String, String> RegData;
    private JSONObject jsOb;
    private SweetAlertDialog pDialog1;
    private StringRequest objReqV;
    /**
     * Verification code from vifReq's reply, passed on as the code extra.
     */
    private String codeText;
    /**
     * Prefix joined to the typed number in vifReq after its plus sign is removed.
     */
    private String codeTxt = "+962";
    
    private String mobileNumber = "";
    /**
     * regGoogle swaps googleLoginURL's en path segment for the stored language code.
     */
    private String googleLoginURL = "https://shop.example/index.php/en/appdata/index/loginsocialgoogle", vifURL = "https://shop.example/index.php/en/appdata/index/varcod";
    
    public LoginPresenter(LoginContract.View view) {
        this.view = view;
    }
    
    /**
     * Must run first, because it sets the context and db fields that the later callbacks use. It
     * starts sign-in with this presenter as the GooglePlusContract view.
     */
    public void googlePlusLogin(Context context) {
        try {
            this.context = context;
            db = new DBConHelper(context);
            Log.i(TAG, db.getLang().toString());
            RegData = LoginActivity.RegData;
            //Google Plus
            GooglePlusPresenter googlePlusPresenter = new GooglePlusPresenter(this);
            googlePlusPresenter.loginGooglePlus(context);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * setRegData and getMobileNumber use the context field set by googlePlusLogin, so that call
     * has to happen first. getResult throws ApiException when sign-in failed; the exception is
     * caught, and no dialog appears.
     */
    public void handleGooglePluseSignIn(Context context, Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Password, confirmation and mobile start empty, and the mobile is filled in from the
            // dialog later. A missing photo becomes the text "null" through the string
            // concatenation, and setRegData checks for that text.
            setRegData(account.getId(), account.getDisplayName(), account.getFamilyName(), account.getEmail(), "", "", "", account.getPhotoUrl() + "");
            getMobileNumber();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Posts the account to the Google login endpoint in the stored language, with firstname sent
     * as both name and first_name, plus the current Firebase token. The JSON reply goes to
     * onResponse_regGoogle.
     */
    public void regGoogle(Context context, Map<String, String> RegData) {
        this.context = context;
        this.RegData = RegData;
        Log.i("AndroidNetworking2", RegData.toString());
        try {
            String FCM_ID = FirebaseInstanceId.getInstance().getToken();
            DBConHelper db = new DBConHelper(this.context);
            // replace changes every "en" in the string. This URL has only the /en/ segment, so a
            // stored "ar" gives .../index.php/ar/appdata/... .
            String url_my = googleLoginURL.replace("en", db.getLang().get("lang_name").toString());
            AndroidNetworking.post(url_my).addBodyParameter("id", RegData.get("id")).addBodyParameter("name", RegData.get("firstname")).addBodyParameter("email", RegData.get("email")).addBodyParameter("first_name", RegData.get("firstname")).addBodyParameter("last_name", RegData.get("lastname")).addBodyParameter("mobile", RegData.get("mobile")).addBodyParameter("FCM_ID", FCM_ID).setTag("test").setPriority(Priority.HIGH).build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(final JSONObject response) {
                    onResponse_regGoogle(response);
                }
                
                @Override
                public void onError(final ANError anError) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Success 1 reads customer_id from userdata, and success 2 reads it from the top level of the
     * reply. Both branches store the user row with an empty password and then call updateRegId.
     * Any other success value shows the login_invalid alert.
     */
    private void onResponse_regGoogle(JSONObject jsOb) {
        try {
            Log.i(TAG, "here google");
            this.jsOb = jsOb;
            Log.i(TAG, this.jsOb.toString());
            if (this.jsOb.getInt("success") == 1) {
                Log.i(TAG, "here 1");
                JSONObject jsonObject = this.jsOb.getJSONObject("userdata");
                // The Google id is saved first and then overwritten by customer_id. If userdata
                // has no mobile, the inner catch skips both saves below and the Google id stays.
                functions.saveFaceId(context, RegData.get("id"));
                try {
                    functions.saveMobile(context, jsonObject.getString("mobile"));
                    functions.saveFaceId(context, jsonObject.getString("customer_id"));
                    
                } catch (Exception e) {
                }
                
                // Insert user data
                
                List<String> keys = new ArrayList<>();
                List<String> values = new ArrayList<>();
                
                keys.add("customer_id");
                keys.add("username");
                keys.add("email");
                keys.add("password");
                keys.add("mobile");
                
                values.add(jsonObject.getString("customer_id"));
                values.add(jsonObject.getString("firstname") + " " + jsonObject.getString("lastname"));
                values.add(jsonObject.getString("email"));
                values.add("");
                // optString leaves the mobile empty when it is missing. The success-2 branch uses
                // getString instead and falls to the outer catch without storing the user.
                values.add(jsonObject.optString("mobile"));
                // A new helper is needed because regGoogle keeps its db in a local variable, while
                // updateRegId reads this field.
                db = new DBConHelper(context);
                db.insertUser(toMap(keys, values));
                updateRegId();
                
            } else if (this.jsOb.getInt("success") == 2) {
                Log.i(TAG, "here 2");
                JSONObject jsonObject = this.jsOb.getJSONObject("userdata");
                
                try {
                    functions.saveMobile(context, jsonObject.getString("mobile"));
                    // Unlike the first branch, customer_id comes from the top-level reply, and no
                    // Google id is saved beforehand.
                    functions.saveFaceId(context, this.jsOb.getString("customer_id"));
                    
                } catch (Exception e) {
                }
                
                // Insert user data
                
                List<String> keys = new ArrayList<>();
                List<String> values = new ArrayList<>();
                
                keys.add("customer_id");
                keys.add("username");
                keys.add("email");
                keys.add("password");
                keys.add("mobile");
                
                values.add(this.jsOb.getString("customer_id"));
                values.add(jsonObject.getString("firstname") + " " + jsonObject.getString("lastname"));
                values.add(jsonObject.getString("email"));
                values.add("");
                values.add(jsonObject.getString("mobile"));
                db = new DBConHelper(context);
                db.insertUser(toMap(keys, values));
                updateRegId();
                
            } else {
                new MaterialDialog.Builder(context)
                        .title(R.string.alert)
                        .content(R.string.login_invalid)
                        .contentColor(ContextCompat.getColor(context, R.color.black))
                        .buttonRippleColor(ContextCompat.getColor(context, R.color.white))
                        .backgroundColor(ContextCompat.getColor(context, R.color.white))
                        .cancelable(true)
                        .positiveText(R.string.dialog_ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                
                            }
                        }).show();
                
            }
            
        } catch (Exception e) {
            // A missing key in either success branch ends up here, so no user row is stored and
            // updateRegId is not called.
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
    
    
    /**
     * Pairs keys with values by index; fewer values than keys throws IndexOutOfBoundsException.
     */
    private Map toMap(List<String> keys, List<String> values) {
        Map map = new HashMap();
        for (int i = 0; i < keys.size(); i++) {
            map.put(keys.get(i).toString(), values.get(i).toString());
        }
        return map;
    }
    
    
    /**
     * Builds RegData from scratch, so the entries copied from LoginActivity.RegData in
     * googlePlusLogin are discarded. It needs the context field to reach SharedPreferences.
     */
    void setRegData(String id, String firstname, String lastname, String email, String pass, String conpass, String mobnum, String PhotoUrl) {
        RegData = new HashMap<>();
        RegData.put("id", id);
        RegData.put("firstname", firstname);
        RegData.put("lastname", lastname);
        RegData.put("email", email);
        RegData.put("password", pass);
        RegData.put("confirmation", conpass);
        RegData.put("mobile", mobnum);
        RegData.put("FCM_ID", FirebaseInstanceId.getInstance().getToken());
        // The caller passes the photo as uri + "", so a null photo arrives as the string "null".
        // In that case RegData, google_img and the GoogleImg preference all get empty strings.
        if (!PhotoUrl.toString().equals("null")) {
            RegData.put("PhotoUrl", PhotoUrl);
            // put returns the value previously mapped to the key, which is the URL stored just
            // above, so google_img equals PhotoUrl.
            google_img = RegData.put("PhotoUrl", PhotoUrl);
            SharedPreferences img = context.getSharedPreferences("GoogleImg", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = img.edit();
            editor.putString("GoogleImg", PhotoUrl);
            editor.apply();
            
        } else {
            RegData.put("PhotoUrl", "");
            google_img = "";
            SharedPreferences img = context.getSharedPreferences("GoogleImg", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = img.edit();
            editor.putString("GoogleImg", "");
            editor.apply();
        }
        
        Log.i(TAG, RegData.get("mobile"));
    }
    
    
    /**
     * Sends the stored user's customer_id with the current Firebase token. It reads this.db, so a
     * user row must already exist.
     */
    public void updateRegId() {
        try {
            String url = "https://shop.example/mobileApp/shop-API/shop/api/api.php?type=api&action=updateRegId&token_id=YOUR_TOKEN_ID";
            AndroidNetworking.post(url).addBodyParameter("user_id", db.getUser().get("customer_id").toString()).addBodyParameter("FCM_ID", FirebaseInstanceId.getInstance().getToken()).setTag("test").setPriority(Priority.HIGH).build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    
                    // Any reply opens MainActivity, whatever its content; a network error opens
                    // nothing.
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent = new Intent(context, MainActivity.class);
                    context.startActivity(intent);
                }
                
                @Override
                public void onError(ANError error) {
                
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Shows a numeric input dialog prefilled with the cnt_code string that accepts exactly 12
     * characters, then drops the first three before verification.
     */
    void getMobileNumber() {
        MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .title(R.string.enter_mobile).inputType(InputType.TYPE_CLASS_NUMBER).inputRange(12, 12).input("", context.getString(R.string.cnt_code), new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
                try {
                    // Example: a 12-digit entry of 123456789012 leaves 456789012, which is stored
                    // as the RegData mobile and passed to vifReq.
                    mobileNumber = (String) input.toString().subSequence(3, input.toString().length());
                    Log.i(TAG, mobileNumber);
                    RegData.put("mobile", mobileNumber);
                    vifReq(mobileNumber);
                    Log.i("objReqV", String.valueOf(objReqV));
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).show();
    }
    
    /**
     * Posts the number to vifURL both in the query string and as a mobile_number form field. A
     * reply that contains mobile_number opens VerificationFacebookActivity; a reply without it
     * shows the aldrd_acc alert.
     */
    public void vifReq(String mobileNumber) {
        try {
            // With the example above, the number sent is 962 followed by 456789012, because only
            // the plus sign is removed from codeTxt.
            objReqV = new StringRequest(com.android.volley.Request.Method.POST, vifURL + "?mobile=" + codeTxt.replace("+", "") + mobileNumber, new Response.Listener<String>() {
                
                @Override
                public void onResponse(String response) {
                    Log.i("ss", response);
                    
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        try {
                            codeText = jsonObject.getString("mobile_number");
                            Intent intent = new Intent(context, VerificationFacebookActivity.class);
                            intent.putExtra("code", codeText);
                            intent.putExtra("login", "Google");
                            Bundle args = new Bundle();
                            // RegData goes as a Serializable inside a nested Bundle under
                            // FaceData; the HashMap built by setRegData satisfies the cast.
                            args.putSerializable("FaceData", (Serializable) RegData);
                            intent.putExtra("FaceData", args);
                            context.startActivity(intent);
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MaterialDialog.Builder(context).title(R.string.alert).content(R.string.aldrd_acc).contentColor(ContextCompat.getColor(context, R.color.black)).buttonRippleColor(ContextCompat.getColor(context, R.color.white)).backgroundColor(ContextCompat.getColor(context, R.color.white)).cancelable(true).positiveText(R.string.dialog_ok).onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                }
                            }).show();
                        }
                    } catch (Exception e) {
                        // A reply that is not JSON is only printed, and no dialog is shown.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    // The error text is shown through the Facebook SDK's application context, not
                    // the stored context.
                    Toast.makeText(FacebookSdk.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }) {
                
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("mobile_number", codeTxt.replace("+", "") + mobileNumber);
                    return params;
                }
            };
            // Each call creates a new request queue.
            Volley.newRequestQueue(context).add(objReqV);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
}
