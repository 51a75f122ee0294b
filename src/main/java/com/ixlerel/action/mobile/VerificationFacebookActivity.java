/*
 * Checks a verification code for a sign-in that came through Facebook or Google: the layout and
 * locale handling follow the plain verification screen, and vif compares the typed text with the
 * "code" extra. On a match toReg starts LoginActivity with isReg set to 1, the received "FaceData"
 * bundle and a "login" value copied from the launching intent; on a mismatch any active Facebook
 * session is ended before the alert is shown. resend posts the number taken from
 * LoginActivity.mobileNumber to the verification endpoint, so that static must already hold the
 * number.
 */
package com.ixlerel.action.mobile;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class VerificationFacebookActivity extends AppCompatActivity {

    private EditText phoneEditText;
    private DBConHelper db;

    private Intent mainIntent;
    /**
     * Stored with its plus sign, which is stripped whenever it is joined to the number.
     */
    private String codeTxt = "+962";
    String vifURL = "https://market-app.example/index.php/en/appdata/index/varcod";
    public static final String TAG = "RQGTAG";
    private StringRequest objReqV;

    String mobileNumber;
    private Intent reqInt;
    private Map<String, String> FaceData;



    /**
     * setLocale needs API 17; applying it before setContentView makes the layout inflate in the
     * stored language.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new DBConHelper(this);
        Resources resources = getApplicationContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        Locale locale = new Locale(db.getLang().get("lang_name").toString().toLowerCase());
        config.setLocale(locale);
        resources.updateConfiguration(config, dm);
        setContentView(R.layout.activity_verification);


        // A correct code leads back to LoginActivity, carrying the sign-in data with it.
        reqInt = new Intent(VerificationFacebookActivity.this, LoginActivity.class);
        phoneEditText = findViewById(R.id.phoneEditText);


        Button resendBtn = findViewById(R.id.resendBtn);
        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from resend is swallowed here; its message is read and discarded,
                // so the user sees nothing beyond the toast resend may already have shown.
                try {
                    resend();
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        });

    }

    public void vif(View view){
        // Exact string equality; extra spaces, or an absent "code" extra, make the check fail.
        if(phoneEditText.getText().toString().equals(getIntent().getExtras().getString("code"))){
            toReg();
        }else{
            // wrong code: sign out of Facebook
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
                // Runs only when a Facebook access token exists, and records "0" through
                // functions.saveFaceId alongside the logout.
                functions.saveFaceId(this,"0");
            }




            new MaterialDialog.Builder(VerificationFacebookActivity.this)
                    .title(R.string.alert)
                    .content(R.string.vif_invalid)
                    .contentColor(ContextCompat.getColor(VerificationFacebookActivity.this, R.color.black))
                    .buttonRippleColor(ContextCompat.getColor(VerificationFacebookActivity.this, R.color.white))
                    .backgroundColor(ContextCompat.getColor(VerificationFacebookActivity.this, R.color.white))
                    .cancelable(true)
                    .positiveText(R.string.dialog_ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        }
                    })
                    .show();
        }
    }

    /**
     * Builds the forward intent; the separate try blocks let a missing or unreadable "FaceData"
     * entry pass without blocking the rest.
     */
    void toReg() {
        reqInt.putExtra("isReg", 1);

        try {
            FaceData = (Map<String, String>)getIntent().getExtras().getBundle("FaceData").getSerializable("FaceData");

        }catch (Exception e){
            e.printStackTrace();

        }
        try {
            reqInt.putExtra("FaceData", getIntent().getExtras().getBundle("FaceData"));
        }catch (Exception e){
            e.printStackTrace();
        }

        // The "login" extra must be present since its value is dereferenced; only "Facebook" or
        // "Google" is copied, and any other value forwards no "login" extra.
        if (getIntent().getExtras().getString("login").equals("Facebook")) {
            reqInt.putExtra("login", "Facebook");
        } else if (getIntent().getExtras().getString("login").toString().equals("Google")) {
            reqInt.putExtra("login", "Google");
        }

        startActivity(reqInt);
    }


    public void resend(){
        Toast.makeText(
                getApplicationContext(),
                "Done",
                Toast.LENGTH_LONG).show();



        mobileNumber = LoginActivity.mobileNumber;
        // With codeTxt "+962" and mobileNumber "5551234", the query and the body field both carry
        // "9625551234".
        objReqV = new StringRequest(Request.Method.POST,vifURL+"?mobile="+codeTxt.replace("+","")+mobileNumber,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.i(TAG,response);
                        JSONObject obj = null;
                        try {
                            // The reply is only logged and parsed; parse errors are printed and
                            // the result is not used further.
                            obj = new JSONObject(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {


                        Toast.makeText(
                                getApplicationContext(),
                                error.getMessage(),
                                Toast.LENGTH_LONG).show();


                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile_number", codeTxt.replace("+","")+mobileNumber);
                return params;
            }
        };

        // Each press builds its own request queue.
        RequestQueue cusqueu = Volley.newRequestQueue(VerificationFacebookActivity.this);
        cusqueu.add(objReqV);
    }



}
