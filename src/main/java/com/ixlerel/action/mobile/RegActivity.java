/*
 * Collects a sign-up form, asks the server for a verification code for the entered mobile number,
 * and posts the full registration once the number is confirmed. The sign-up button runs vifReq. On
 * a reply carrying "mobile_number", vifReq fills mData through setMData and opens
 * VerificationActivity with the code and the form. When the screen is started with an int extra
 * "isReg" equal to 1, onCreate takes mData from the extras and sends regReq at once; a successful
 * reply leads to LoginActivity. Both requests share one progress dialog, pDialog, and both go on
 * the app's shared Volley queue under the tag "REG".
 */
package com.ixlerel.action.mobile;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;
import com.ixlerel.action.mobile.constant.countryCode;
import com.ixlerel.action.mobile.tools.AppSingleton;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends AppCompatActivity {
    /**
     * Form inputs by index: 0 first name, 1 last name, 2 email, 3 password, 4 local phone number
     * without dial code. setMData and vifReq read the inputs by these positions, so reordering the
     * array changes what is sent.
     */
    private EditText[] etArr;
    /**
     * Holds the dial code chosen in the country picker, for example "+44". Its text, minus the
     * "+", is put in front of etArr[4] to form the full mobile number.
     */
    private TextView codeTxt;
    private StringRequest objReq;
    private SweetAlertDialog pDialog;
    private Button signUpBtn;
    private DBConHelper db;
    Map<String,String> regMp;
    String regURL = "https://shop.example/index.php/en/appdata/index/register";
    public static final String TAG="RQGTAG";
    /**
     * Form fields that regReq's getParams sends as the registration body. setMData fills it after
     * a verification reply, or onCreate takes it from the "mData" extra when isReg is 1. The same
     * map is handed on to VerificationActivity and LoginActivity.
     */
    private Map<String, String> mData;
    private Map<String, String> map;
    private List<String> userData;
    private TextView toSignUp;
    private TextView toSignIn;
    private Intent vifIntent;
    private Intent signInIntent;
    private StringRequest objReqV;
    /**
     * Value of "mobile_number" from the last verification reply, forwarded to VerificationActivity
     * as the "code" extra.
     */
    private String codeText;
    private String REQUEST_TAG;
    String vifURL = "https://shop.example/index.php/en/appdata/index/varcod";
    /**
     * Configuration.setLocale needs API 17, hence the annotation. Applies the stored language,
     * prefills the form from an optional "userData" list, and wires the sign-in link, country
     * picker and sign-up button. When started with isReg equal to 1, it also sends the
     * registration straight away.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new DBConHelper(this);
        mData = new HashMap<>();
        Resources resources =getApplicationContext().getResources();

        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // Expects the language table to hold "lang_name"; SplashActivity inserts it on first run.
        // The name is lowercased, so "EN" becomes "en", before it is applied to the application's
        // resources.
        Locale locale = new Locale(db.getLang().get("lang_name").toString().toLowerCase());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, displayMetrics);


        setContentView(R.layout.activity_reg);
        REQUEST_TAG = "REG";

        vifIntent=new Intent(this,VerificationActivity.class);
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            signUpBtn = findViewById(R.id.signUpBtn);
            codeTxt = findViewById(R.id.codeTxt);
            db=new DBConHelper(this);
        etArr = new EditText[5];
        etArr[0] = findViewById(R.id.firstName);
        etArr[1] = findViewById(R.id.lastName);
        etArr[2] = findViewById(R.id.Email);
        etArr[3] = findViewById(R.id.signPass);
        etArr[4] = findViewById(R.id.signPhoneNum);
        try {

                // "userData" index 1 is a full name split at spaces, and index 2 is an email. With
                // a one-word name such as "Sam", etArr[0] gets "Sam", then index [1] throws and
                // the email is left empty. A missing extra throws NullPointerException instead.
                // Both cases are caught, and the form keeps whatever was filled before the throw.
                userData = (List<String>) getIntent().getExtras().getSerializable("userData");
                Log.i(TAG,userData.toString());
                etArr[0].setText(userData.get(1).split(" ")[0]);
                etArr[1].setText(userData.get(1).split(" ")[1]);
                etArr[2].setText(userData.get(2));
            } catch (Exception e) {
                e.printStackTrace();
            }

        regMp = new HashMap<String, String>();
        toSignIn = findViewById(R.id.toSignIn);
        toSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signInIntent = new Intent(RegActivity.this, LoginActivity.class);
                startActivity(signInIntent);
            }
        });
        // Opens a picker limited to the countries from countryCode. The chosen dial code replaces
        // codeTxt's text, and the picker closes itself.
        codeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countryCode contCode=new countryCode();
                final CountryPicker picker = CountryPicker.newInstance(getString(R.string.cnt_num));
                picker.setCountriesList(contCode.getCnt());
                picker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                        Log.i("Code",code);
                        Log.i("Code",dialCode);
                        codeTxt.setText(dialCode);
                        picker.dismiss();
                    }
                });
                picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
            }
        });
        try {
            // getExtras returns null when the screen starts without extras; the exception is
            // caught and the screen just waits for input. regReq must run before the queue call,
            // because regReq is what assigns objReq.
            if (getIntent().getExtras().getInt("isReg") == 1) {
                // mData arrives nested: a Bundle under "mData" that holds a Serializable map under
                // the same key. vifReq builds this same shape for VerificationActivity.
                mData = (Map<String, String>) getIntent().getExtras().getBundle("mData").getSerializable("mData");
                Log.i(TAG, "af"+mData.get("mobile"));
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                pDialog.setTitleText(getString(R.string.loading_msg));
                pDialog.setCancelable(false);
                pDialog.show();
                regReq();
                AppSingleton.getInstance(this).addToRequestQueue(objReq, REQUEST_TAG);
            }
        }catch (Exception e){e.printStackTrace();}
        signUpBtn .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                pDialog.setTitleText(getString(R.string.loading_msg));
                pDialog.setCancelable(false);
                pDialog.show();
                // vifReq rebuilds objReqV from the current inputs, so it has to run before the
                // request is queued. Each tap sends a fresh request.
                vifReq();
                AppSingleton.getInstance(RegActivity.this).addToRequestQueue(objReqV, REQUEST_TAG);
            }
        });

    }
    /**
     * Builds objReq without sending it: a POST of mData as form fields. When "success" is 1, it
     * shows a confirmation and saves the mobile and "customer_id" values through functions. It
     * then opens LoginActivity with "lg" set to 1 plus mData, and finishes this screen. Any other
     * success value shows the server's "message"; a network error shows the generic alert.
     */
    void regReq(){

         // the "en" path segment is swapped for the stored app language
         objReq = new StringRequest(Request.Method.POST,
                regURL.replace("en", new DBConHelper(this).getLang().get("lang_name").toString()), new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, response);
                try {
                    JSONObject obj = new JSONObject(response);

                    // A body that is not JSON, or that lacks a numeric "success", ends in the
                    // JSONException catch below.
                    if (obj.getInt("success") == 1 ) {

                        MaterialDialog _dialogV = new MaterialDialog.Builder(RegActivity.this)
                                .title(R.string.alert)
                                .content(R.string.reg_valid)
                                .contentColor(ContextCompat.getColor(RegActivity.this, R.color.black))
                                .buttonRippleColor(ContextCompat.getColor(RegActivity.this, R.color.white))
                                .backgroundColor(ContextCompat.getColor(RegActivity.this, R.color.white))
                                .cancelable(true)
                                .positiveText(R.string.dialog_ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    }
                                }).show();
                        List<String> colsT = new ArrayList<String>();
                        List<String> valT = new ArrayList<String>();
                        colsT.add("customer_id");
                        colsT.add("username");
                        colsT.add("email");
                        colsT.add("password");
                        colsT.add("mobile");

                        // Failures while saving are swallowed, so the move to LoginActivity still
                        // happens.
                        try {
                            functions.saveMobile(RegActivity.this,mData.get("mobile"));
                            functions.saveFaceId(RegActivity.this,mData.get("customer_id"));


                        }catch (Exception e){}

                        valT.add(mData.get("customer_id"));
                        valT.add(mData.get("username"));
                        valT.add(mData.get("email"));
                        valT.add(mData.get("password"));
                        valT.add(mData.get("mobile"));

                        final Intent intent = new Intent(RegActivity.this, LoginActivity.class);
                        intent.putExtra("lg", 1);
                        intent.putExtra("mData",(Serializable) mData);
                        startActivity(intent);
                        // finish removes this screen from the back stack, so Back from
                        // LoginActivity does not return to the filled form.
                        finish();
                    }
                    else{
                        SweetAlertDialog sw=new SweetAlertDialog(RegActivity.this)
                                .setTitleText(obj.getString("message").replace("\"",""));
                        sw.show();
                        pDialog.hide();
                    }
                    pDialog.hide();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new com.android.volley.Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error )
                    {
                        pDialog.hide();
                        MaterialDialog _dialogE = new MaterialDialog.Builder(RegActivity.this)
                                .title(R.string.alert)
                                .content(R.string.neterr_msg)
                                .contentColor(ContextCompat.getColor(RegActivity.this, R.color.black))
                                .buttonRippleColor(ContextCompat.getColor(RegActivity.this, R.color.white))
                                .backgroundColor(ContextCompat.getColor(RegActivity.this, R.color.white))
                                .cancelable(true)
                                .positiveText(R.string.dialog_ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    }
                                }).show();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls getParams when it builds the body at send time, so mData is read
                // then, not when regReq runs.
                return mData;
            }
            };
    }
    /**
     * Builds objReqV, a POST that carries the full number both as the "mobile" query value and as
     * the "mobile_number" form field. With codeTxt "+44" and etArr[4] "7700900123", both hold
     * "447700900123". A reply with "mobile_number" stores that value in codeText, refreshes mData
     * from the form, keeps the local number in LoginActivity.mobileNumber and opens
     * VerificationActivity. A reply without it shows the aldrd_acc alert.
     */
    void vifReq(){
        objReqV = new StringRequest(Request.Method.POST,
                vifURL+ "?mobile=" + codeTxt.getText().toString().replace("+", "") + etArr[4].getText().toString(),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i(TAG, response);
                        try {

                            JSONObject obj = new JSONObject(response);
                            try {
                                // getString throws JSONException when the key is missing, which
                                // routes to the alert in the inner catch.
                                codeText =obj.getString("mobile_number");

                                // Running setMData here means mData reflects the form as it is
                                // when the reply arrives, not when the button was tapped.
                                setMData();
                                // LoginActivity keeps the number without its dial code in a static
                                // field.
                                LoginActivity.mobileNumber = etArr[4].getText().toString();
                                vifIntent.putExtra("code",codeText);
                                Bundle bundle=new Bundle();
                                // Wrapping mData in a Bundle under "mData" gives the shape that
                                // onCreate unpacks when isReg is 1.
                                bundle.putSerializable("mData", (Serializable) mData);
                                vifIntent.putExtra("mData",bundle);
                                pDialog.hide();
                                startActivity(vifIntent);

                            }catch(Exception e){e.printStackTrace();

                                pDialog.hide();

                                MaterialDialog _dialogA= new MaterialDialog.Builder(RegActivity.this)
                                        .title(R.string.alert)
                                        .content(R.string.aldrd_acc)
                                        .contentColor(ContextCompat.getColor(RegActivity.this, R.color.black))
                                        .buttonRippleColor(ContextCompat.getColor(RegActivity.this, R.color.white))
                                        .backgroundColor(ContextCompat.getColor(RegActivity.this, R.color.white))
                                        .cancelable(true)
                                        .positiveText(R.string.dialog_ok)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                            }
                                        }).show();

                            }



                        } catch (Exception e) {
                            // A body that is not JSON is only logged.
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.hide();
                        MaterialDialog _dialogE = new MaterialDialog.Builder(RegActivity.this)
                                .title(R.string.alert)
                                .content(R.string.neterr_msg)
                                .contentColor(ContextCompat.getColor(RegActivity.this, R.color.black))
                                .buttonRippleColor(ContextCompat.getColor(RegActivity.this, R.color.white))
                                .backgroundColor(ContextCompat.getColor(RegActivity.this, R.color.white))
                                .cancelable(true)
                                .positiveText(R.string.dialog_ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    }
                                }).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {


                    Map<String, String> params = new HashMap<String, String>();
                    // Same value as the query string, recomputed from the views when Volley builds
                    // the body.
                    params.put("mobile_number", codeTxt.getText().toString().replace("+", "") + etArr[4].getText().toString());

                    return params;

            }

        };

    }
    /**
     * Pairs k and va by index into a raw map, calling toString on both elements. va needs at least
     * k.size() elements, or get throws. A repeated key keeps its later value, and a null element
     * throws NullPointerException.
     */
    private Map toMap(List k,List va){
        Map mp=new HashMap();
        for(int i=0;i<k.size();i++){
            mp.put(k.get(i).toString(),va.get(i).toString());
        }
        return  mp;
    }
    /**
     * Builds the register form from the inputs. The password goes out twice, as "password" and
     * "confirmation". The mobile number uses the same format as vifReq. FCM_ID is the current
     * Firebase token, which is empty before one has been issued.
     */
    void setMData(){
        // A new map replaces the old one, so entries that came from the "mData" extra are dropped.
        mData=new HashMap<String, String>();
        mData.put("firstname",etArr[0].getText().toString());
        mData.put("lastname",etArr[1].getText().toString());
        mData.put("email",etArr[2].getText().toString());
        mData.put("password",etArr[3].getText().toString());
        mData.put("confirmation",etArr[3].getText().toString());
        mData.put("mobile",codeTxt.getText().toString().replace("+", "") + etArr[4].getText().toString());
        String token = FirebaseInstanceId.getInstance().getToken();
        mData.put("FCM_ID", token == null ? "" : token);
        Log.i(TAG,mData.get("mobile"));
    }
}
